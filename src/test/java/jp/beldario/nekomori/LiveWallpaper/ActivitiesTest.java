/*
 * Robolectric tests of the settings screen and of the plugin and font pickers it opens.
 * Preferences are written with WallpaperTest.settings and read back through prefs(), so the
 * screen, the pickers and the running engine all share one named SharedPreferences file. Rows are
 * tapped through click() after position() finds a preference's row, which goes through the same
 * list click path a user's tap would take. The static LiveWallpaper.error log is also shared, so
 * it is cleared before any check of the messages a picker logs.
 */
package jp.beldario.nekomori.LiveWallpaper;

import static jp.beldario.nekomori.LiveWallpaper.WallpaperTest.H;
import static jp.beldario.nekomori.LiveWallpaper.WallpaperTest.W;
import static jp.beldario.nekomori.LiveWallpaper.WallpaperTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen and the two pickers. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
	/**
	 * Global keys are checked once; orientation keys are checked twice, once with the "vertical_"
	 * prefix and once with "horizontal_".
	 */
	static final String[] GLOBAL_BOOLEANS = {"plugin_fullpath", "gauge_visible", "info_visible", "wifi_visible",
			"sensor_visible", "error_visible", "graphical_info", "realtime_sensor"};
	static final String[] GLOBAL_STRINGS = {"plugin_dir", "char_interval", "r18_mode", "graphical_info_size"};
	static final String[] ORIENTATION_BOOLEANS = {"char_quality", "reflection", "tremor", "scroll_control",
			"clock_visible", "blind_visible"};
	static final String[] ORIENTATION_STRINGS = {"load_background", "background_color", "char_size", "char_autosize",
			"char_autosize_scale", "char_pos", "char_scroll", "char_expression", "char_x_offs", "char_y_offs",
			"clock_pos", "clock_pos_x", "clock_pos_y", "clock_style_size", "clock_style_type", "clock_style_week",
			"clock_style_effect", "clock_style_color", "clock_style_opacity", "blind_type", "blind_pos"};

	/**
	 * Each test gets a new folder, deleted afterwards, so plugin archives and fonts never leak
	 * between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The same file the settings screen writes, so a picker's stored choice can be read back here.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Passing a null view is enough: the list dispatches by position and id to the preference or
	 * row behind it.
	 */
	static void click(ListView list, int position) {
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/**
	 * Compares by identity because the adapter's items are the Preference objects themselves;
	 * throwing fails the test instead of clicking a wrong row.
	 */
	static int position(ListAdapter adapter, Object item) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == item) return i;
		}
		throw new AssertionError("not listed: " + item);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsScreenHoldsEverySettingAndReachesTheRunningEngine() throws Exception {
		// The engine is started before the screen opens, so its preference listener is already
		// registered when the checkbox changes.
		WallpaperHost host = new WallpaperHost();
		host.start(W, H);
		PreferenceActivity settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();

		for (String key : GLOBAL_BOOLEANS) {
			assertTrue(key, settings.findPreference(key) instanceof CheckBoxPreference);
		}
		// A set merges the global keys with both prefixed copies; each must be a list or text
		// preference.
		Set<String> strings = new HashSet<>();
		for (String key : GLOBAL_STRINGS) strings.add(key);
		for (String prefix : new String[] {"vertical_", "horizontal_"}) {
			for (String key : ORIENTATION_BOOLEANS) {
				assertTrue(prefix + key, settings.findPreference(prefix + key) instanceof CheckBoxPreference);
			}
			for (String key : ORIENTATION_STRINGS) strings.add(prefix + key);
		}
		for (String key : strings) {
			Preference p = settings.findPreference(key);
			assertTrue(key, p instanceof ListPreference || p instanceof EditTextPreference);
			if (p instanceof ListPreference) {
				// Every value offered parses as the engine parses it.
				for (CharSequence v : ((ListPreference) p).getEntryValues()) Float.valueOf(v.toString());
			}
		}

		// A change made on the screen reaches the engine's listener and shows on the next frame.
		((CheckBoxPreference) settings.findPreference("vertical_blind_visible")).setChecked(true);
		// Lets the engine draw a frame after the change.
		host.idle(100);
		// The bottom row's centre pixel is expected to turn this grey once vertical_blind_visible
		// is checked.
		assertEquals(Color.rgb(230, 230, 230), host.surface.bitmap.getPixel(W / 2, H - 1));
		// The engine is stopped before the picker clicks, which only need the activity.
		host.stop();

		ListView list = settings.getListView();
		String[][] pickers = {{"plugin_list", PluginList.class.getName()}, {"clock_font_list", FontList.class.getName()}};
		for (String[] picker : pickers) {
			// Each picker preference must start its own activity, checked by class name through
			// the shadow's started-intent record.
			click(list, position(list.getAdapter(), settings.findPreference(picker[0])));
			assertEquals(picker[1], shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void pluginPickerListsNamedArchivesAndStoresTheTappedOne() throws Exception {
		// Five files, of which the list below expects only a.plg and b.zip: c.zip has no [Plugin]
		// name, d.txt has another extension and E.PLG has an upper-case one.
		File dir = folder.newFolder("plugins");
		PluginFixture.standard().write(new File(dir, "a.plg"));
		new PluginFixture().ini("[Plugin]\nname:Second").write(new File(dir, "b.zip"));
		new PluginFixture().ini("[Base]\nwidth:1").write(new File(dir, "c.zip"));
		PluginFixture.standard().write(new File(dir, "d.txt"));
		PluginFixture.standard().write(new File(dir, "E.PLG"));
		// plugin=b.zip marks b.zip as the current choice, which is the row expected to get the
		// blue tint.
		settings("plugin_fullpath=true", "plugin_dir=" + dir, "plugin=b.zip");

		PluginList picker = Robolectric.buildActivity(PluginList.class).setup().get();
		ListView list = picker.getListView();
		ListAdapter adapter = list.getAdapter();
		// Three rows: a first row that is neither archive, plus a.plg and b.zip.
		assertEquals(3, adapter.getCount());
		int a = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.toptext)).getText().toString();
			// The standard fixture carries an 8x8 thumbnail; b.zip has none, so its row is
			// expected to show a 48 px wide icon.
			int icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth();
			int tint = ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor();
			if (name.equals("TestCat")) {
				a = i;
				assertEquals(8, icon);
			} else if (name.equals("Second")) {
				assertEquals(48, icon);
				assertEquals(Color.argb(128, 128, 196, 255), tint);
			} else {
				assertEquals(0, i);
				assertEquals(0, tint);
			}
		}
		click(list, a);
		// Only the file name is stored, not the folder, and the picker closes itself.
		assertEquals("a.plg", prefs().getString("plugin", null));
		assertTrue(picker.isFinishing());

		// The log is cleared so the warning check sees only this launch.
		LiveWallpaper.error.clear();
		settings("plugin_dir=" + dir + "/gone");
		Activity empty = Robolectric.buildActivity(PluginList.class).setup().get();
		// Even with the folder missing the list keeps its one fixed row.
		assertEquals(1, ((PluginList) empty).getListView().getAdapter().getCount());
		assertTrue(LiveWallpaper.error.contains("* WARNING: [PluginList] Plugin Folder Not Found"));
	}

	@Test
	public void fontPickerListsTtfFilesWithAPreviewAndStoresTheTappedOne() throws Exception {
		File dir = folder.newFolder("plugins");
		for (String name : new String[] {"serif.ttf", "UPPER.TTF", "serif.otf"}) {
			// Fonts sit in a "font" folder inside the plugin folder.
			PluginFixture.font(new File(dir, "font/" + name));
		}
		settings("plugin_fullpath=true", "plugin_dir=" + dir);

		FontList picker = Robolectric.buildActivity(FontList.class).setup().get();
		ListView list = picker.getListView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		// Row 2 is expected to be serif.ttf, after a row for the system default at position 1.
		View row = adapter.getView(2, null, list);
		assertEquals("serif.ttf", ((TextView) row.findViewById(R.id.toptext)).getText().toString());
		TextView preview = row.findViewById(R.id.bottomtext);
		TextView system = adapter.getView(1, null, list).findViewById(R.id.bottomtext);
		assertNotNull(preview.getTypeface());
		// The preview is drawn in the file's own typeface, so it must differ from the system
		// row's.
		assertNotEquals(system.getTypeface(), preview.getTypeface());
		// A row reused for the system default previews that font again.
		TextView reused = adapter.getView(1, row, list).findViewById(R.id.bottomtext);
		assertEquals(Typeface.DEFAULT, reused.getTypeface());

		click(list, 2);
		// The tapped font's file name is stored under clock_style_font.
		assertEquals("serif.ttf", prefs().getString("clock_style_font", null));
		assertTrue(picker.isFinishing());
	}
}
