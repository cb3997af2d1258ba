/*
 * Shows the wallpaper's preference screen, storing values under LiveWallpaper.SHARED_PREFS_NAME.
 */
package jp.beldario.nekomori.LiveWallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen: R.xml.settings on the preferences that the engine reads.
 */
public class LiveWallpaperSettings extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, or the preferences would bind to the
		// default file instead.
		getPreferenceManager().setSharedPreferencesName(LiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
