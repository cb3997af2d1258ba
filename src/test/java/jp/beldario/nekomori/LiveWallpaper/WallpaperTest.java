/*
 * Runs LiveWallpaper through WallpaperHost on a 240x400 surface and checks pixels of
 * host.surface.bitmap. Each test first writes preferences with settings, then starts the host,
 * advances the looper or real clock, and compares frames. The frame counter shows drawing stops
 * when the engine is hidden or destroyed. Pixel checks cover the background gradient and scrolling
 * image, the keyguard view, clocks, the blind and the information overlay. assertColor compares
 * channels within a tolerance, differing counts changed pixels in a rectangle, and the @After
 * method tears down whatever a test left started.
 */
package jp.beldario.nekomori.LiveWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.Calendar;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper as the host runs it, without a plugin: frames, background, clock, blind and information overlay. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * Test coordinates, such as the blind row at H - 120, assume this size.
	 */
	static final int W = 240, H = 400;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	final WallpaperHost host = new WallpaperHost();

	static void settings(String... pairs) {
		Properties p = new Properties();
		for (String pair : pairs) {
			// The limit of 2 splits at the first '=' only, so "plugin_dir=/a=b" keeps "/a=b" as
			// the value; a pair without '=' throws on kv[1].
			String[] kv = pair.split("=", 2);
			p.setProperty(kv[0], kv[1]);
		}
		WallpaperHost.writeSettings(p);
	}

	static boolean day() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 6 through 17 count as day.
		return hour >= 6 && hour < 18;
	}

	static void assertColor(int expected, int actual, int tolerance) {
		// Each channel, alpha included, may differ by tolerance: expected (128,128,196) with 6
		// accepts red 122 to 134.
		assertTrue(String.format("expected %08x, got %08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
						&& Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance
						&& Math.abs(Color.alpha(expected) - Color.alpha(actual)) <= tolerance);
	}

	/**
	 * The rectangle is half-open, [x0,x1) by [y0,y1), and both bitmaps must cover it or getPixel
	 * throws.
	 */
	static int differing(Bitmap a, Bitmap b, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
			}
		}
		return n;
	}

	@After
	public void stop() {
		// Skipped when start never got as far as creating the engine.
		if (host.controller != null && host.engine != null) {
			host.stop();
		}
	}

	@Test
	public void framesAreDrawnEveryIntervalUntilHiddenOrDestroyed() throws Exception {
		// A 100 ms interval gives about ten frames per idled second; the 9 to 11 range allows a
		// tick at either edge. first leaves out frames drawn during start.
		settings("char_interval=100", "vertical_tremor=true");
		host.start(W, H);
		int first = host.surface.frames;
		host.idle(1000);
		int shown = host.surface.frames - first;
		assertTrue("frames in 1 s at 100 ms: " + shown, shown >= 9 && shown <= 11);

		host.engine.onVisibilityChanged(false);
		int hidden = host.surface.frames;
		// Hidden, the engine draws nothing for a full second.
		host.idle(1000);
		assertEquals(hidden, host.surface.frames);

		host.engine.onVisibilityChanged(true);
		host.idle(1000);
		assertTrue(host.surface.frames - hidden >= 10);

		// A surface destroyed and created again, twice: each destroy finds the receiver registered.
		SurfaceHolder holder = host.engine.getSurfaceHolder();
		for (int i = 0; i < 2; i++) {
			host.engine.onSurfaceDestroyed(holder);
			host.engine.onSurfaceCreated(holder);
			host.engine.onSurfaceChanged(holder, 0, W, H);
			host.engine.onVisibilityChanged(true);
		}
		// Counted only after the last recreate, so the ten frames must come from the restarted
		// drawing.
		int recreated = host.surface.frames;
		host.idle(1000);
		assertTrue(host.surface.frames - recreated >= 10);
		host.engine.onDestroy();
		int destroyed = host.surface.frames;
		// After onDestroy no frame is drawn, even with the looper idling.
		host.idle(1000);
		assertEquals(destroyed, host.surface.frames);
	}

	@Test
	public void defaultBackgroundIsTheBlueGradientOfThisTimeOfDay() throws Exception {
		host.start(W, H);
		// Day expects bottom (128,128,196) and top (0,64,128); night expects bottom (0,64,128) and
		// top black.
		int bottom = day() ? Color.rgb(128, 128, 196) : Color.rgb(0, 64, 128);
		int top = day() ? Color.rgb(0, 64, 128) : Color.BLACK;
		assertColor(bottom, host.surface.bitmap.getPixel(W / 2, H - 1), 6);
		assertColor(top, host.surface.bitmap.getPixel(W / 2, 0), 6);
	}

	@Test
	public void backgroundImageScrollsWithHomeScreenOffsets() throws Exception {
		File dir = folder.newFolder("plugins");
		// Left half red, right half green; the screen shows a 240-wide window of it.
		Bitmap back = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
		back.eraseColor(Color.RED);
		android.graphics.Canvas c = new android.graphics.Canvas(back);
		c.clipRect(240, 0, 480, 400);
		c.drawColor(Color.GREEN);
		// Both names get the same image. JPEG shifts colors, hence the tolerance of 12 below.
		for (String name : new String[] {"back1.jpg", "back2.jpg"}) {
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, name))) {
				back.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
		}
		settings("plugin_fullpath=true", "plugin_dir=" + dir, "vertical_load_background=1");
		host.start(W, H);
		// At the start offset the center pixel (120,200) falls in the red left half.
		assertColor(Color.RED, host.surface.bitmap.getPixel(W / 2, H / 2), 12);

		// A pixel offset of -240 moves the image one screen width left, so the center shows image
		// x 360, in the green half.
		host.engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -240, 0);
		host.idle(200);
		assertColor(Color.GREEN, host.surface.bitmap.getPixel(W / 2, H / 2), 12);
	}

	@Test
	public void keyguardShowsOnlyTheBackground() throws Exception {
		settings("vertical_clock_visible=true", "vertical_clock_pos=1", "vertical_blind_visible=true");
		KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		// The Robolectric shadow reports the keyguard as up, so the first frame is the locked one;
		// the copy keeps it, since bitmap is overwritten.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		host.start(W, H);
		Bitmap locked = host.surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);

		shadowOf(keyguard).setinRestrictedInputMode(false);
		host.idle(200);
		Bitmap open = host.surface.bitmap;
		// The clock band and the bottom 200 rows change once unlocked, while rows 140 to 190 hold
		// only background and match exactly.
		assertTrue(differing(locked, open, 4, 60, 244 - 4, 130) > 1000);
		assertTrue(differing(locked, open, 0, H - 200, W, H) > 1000);
		assertEquals(0, differing(locked, open, 0, 140, W, 190));
	}

	@Test
	public void builtInClockShowsAtThePresetPosition() throws Exception {
		settings("vertical_clock_visible=true", "vertical_clock_pos=1");
		host.start(W, H);
		Bitmap frame = host.surface.bitmap;
		// Position 1 is the top left, 4 px in and 60 px down; the minutes' tens digit is the big
		// glyph at x 104, y 25 of the clock.
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		// The drawable is picked by adding the tens digit to system_big_0: minute 37 adds 3. Glyph
		// pixel (5,5) is compared with frame pixel (113,90), which is 4+104+5 and 60+25+5.
		Bitmap glyph = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.system_big_0 + minute / 10);
		assertEquals(glyph.getPixel(5, 5), frame.getPixel(4 + 104 + 5, 60 + 25 + 5));
	}

	@Test
	public void fontClockUsesTheFontFromThePluginFolder() throws Exception {
		File dir = folder.newFolder("plugins");
		PluginFixture.font(new File(dir, "font/serif.ttf"));
		settings("plugin_fullpath=true", "plugin_dir=" + dir, "vertical_clock_visible=true", "vertical_clock_pos=1",
				"vertical_clock_style_size=40", "clock_style_font=default");
		host.start(W, H);
		// The frame with the default font, copied before the setting changes.
		Bitmap system = host.surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);

		// A font picked while the wallpaper runs reaches it through the preferences listener.
		settings("clock_style_font=serif.ttf");
		// Real time as well as looper time passes, so the listener can act and a redraw lands;
		// over 50 pixels must differ in rows 60 to 120.
		host.run(1100);
		assertTrue(differing(system, host.surface.bitmap, 4, 60, W, 120) > 50);
	}

	@Test
	public void blindCoversTheBottomAtItsHeight() throws Exception {
		settings("vertical_blind_visible=true", "vertical_blind_type=2", "vertical_blind_pos=120");
		host.start(W, H);
		// Type 2 is matched exactly at y 280 (H - 120), and row 279 above it differs, so the
		// blind's top edge is H minus its position.
		assertColor(Color.rgb(70, 120, 200), host.surface.bitmap.getPixel(W / 2, H - 120), 0);
		assertNotEquals(Color.rgb(70, 120, 200), host.surface.bitmap.getPixel(W / 2, H - 121));
	}

	@Test
	public void informationOverlayShowsTextGraphsOrThePluginLog() throws Exception {
		host.start(W, H);
		// Baseline with no overlay, kept before the next settings are written.
		Bitmap plain = host.surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		host.stop();

		settings("info_visible=true", "wifi_visible=true", "sensor_visible=true");
		host.start(W, H);
		Bitmap full = host.surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		// Level 42 of scale 100, charging on USB power.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", 100).putExtra("level", 42)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
		RuntimeEnvironment.getApplication().sendBroadcast(battery);
		// 5.1 s crosses the 5-second refresh tick.
		host.run(5100);
		Bitmap text = host.surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		assertTrue(differing(plain, text, 0, 60, W, 380) > 500);
		// The panel is refreshed on a 5-second tick: the battery line now reads 42 % and names the USB plug.
		assertTrue(differing(full, text, 0, 60, W, 380) > 20);
		host.stop();

		settings("graphical_info=true", "graphical_info_size=30");
		host.start(W, H);
		Bitmap graphs = host.surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		// The graphs must differ both from the plain frame and from the text panel.
		assertTrue(differing(plain, graphs, 0, 60, W, H) > 500);
		assertTrue(differing(text, graphs, 0, 60, W, H) > 500);
		host.stop();

		settings("error_visible=true");
		host.start(W, H);
		Bitmap header = host.surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		// With error_visible the header fills rows 60 to 80; the log line added next must show in
		// rows 80 to 100 after the tick.
		assertTrue(differing(plain, header, 0, 60, W, 80) > 100);
		LiveWallpaper.error.add("! ERROR: a line of the plugin log");
		host.run(5100);
		assertTrue(differing(header, host.surface.bitmap, 0, 80, W, 100) > 100);

		// WiFi graphs turned off and on again are drawn again, with the same readings.
		DrawGraph graph = new DrawGraph(W, H, 30);
		graph.setWifiFlag(true);
		graph.setWifi("home", 54, "", 5);
		graph.setWifiFlag(false);
		graph.setWifiFlag(true);
		graph.setWifi("home", 54, "", 5);
		Bitmap wifi = graph.getWifi();
		Bitmap blank = Bitmap.createBitmap(wifi.getWidth(), wifi.getHeight(), wifi.getConfig());
		assertTrue(differing(blank, wifi, 0, 0, wifi.getWidth(), wifi.getHeight()) > 100);
	}
}
