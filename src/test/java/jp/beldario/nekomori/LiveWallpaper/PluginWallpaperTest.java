/*
 * Robolectric tests of the whole wallpaper with a plugin character, run through WallpaperHost.
 * startWith() writes the archive into a plugin folder, sets the preferences, starts the host and
 * waits for the plugin, and it returns the surface bitmap that each later frame is drawn into.
 * Tests then change settings, send touches, battery broadcasts or idle time, and read pixels of
 * that same bitmap. The host is stopped after each test that started it.
 */
package jp.beldario.nekomori.LiveWallpaper;

import static jp.beldario.nekomori.LiveWallpaper.PluginFixture.*;
import static jp.beldario.nekomori.LiveWallpaper.WallpaperTest.H;
import static jp.beldario.nekomori.LiveWallpaper.WallpaperTest.W;
import static jp.beldario.nekomori.LiveWallpaper.WallpaperTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper with a plugin character, as the host runs it: loading, face, placement and R18 mode. */
@RunWith(RobolectricTestRunner.class)
public class PluginWallpaperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One host per test; its engine stays null until start().
	 */
	final WallpaperHost host = new WallpaperHost();

	@After
	public void stop() {
		// Skips the stop when the test never started the host.
		if (host.engine != null) {
			host.stop();
		}
	}

	/** Writes the archive into a plugin folder and starts the wallpaper with it. */
	Bitmap startWith(PluginFixture fixture, String... more) throws Exception {
		File dir = folder.newFolder("plugins");
		fixture.write(new File(dir, "cat.plg"));
		// Preferences written first; extra settings from the caller are written after and may
		// override them.
		settings("plugin_fullpath=true", "plugin_dir=" + dir, "plugin=cat.plg");
		settings(more);
		host.start(W, H);
		// Until the plugin's wait is over, only the background is drawn.
		assertNotEquals(0, host.surface.bitmap.getPixel(200, 50));
		// Fails with the plugin log as the message if the plugin never loads.
		assertTrue(LiveWallpaper.error.toString(), host.waitForPlugin());
		// Lets one more frame draw with the character in place.
		host.idle(100);
		return host.surface.bitmap;
	}

	@Test
	public void pluginLoadsAfterItsWaitAndUnloadsWhenCleared() throws Exception {
		PluginFixture f = standard();
		f.ini(STANDARD.replace("background:yes", "background:no"));
		Bitmap frame = startWith(f, "vertical_char_pos=0");
		// The character stands at the bottom left; background:no leaves the rest of the screen empty.
		assertEquals(BODY, frame.getPixel(10, H - 170));
		assertEquals(DRESS, frame.getPixel(50, H - 90));
		// background:no leaves the area outside the character transparent.
		assertEquals(0, frame.getPixel(200, 50));

		// Clearing the plugin preference unloads it; the character disappears and the background
		// returns.
		settings("plugin=");
		host.idle(100);
		assertTrue(LiveWallpaper.error.contains("  INFO: Clear Plugin"));
		assertNotEquals(BODY, frame.getPixel(10, H - 170));
		assertNotEquals(0, frame.getPixel(200, 50));
	}

	@Test
	public void faceChangesOverFramesAndFollowsTheBatteryBroadcast() throws Exception {
		Bitmap frame = startWith(standard(), "vertical_char_expression=1");
		// A full battery picks [BatteryExpression] battery1, expression 0.
		int x = (W - 100) / 2 + 50, top = H - 200;
		assertEquals(EYEBROW[0], frame.getPixel(x, top + 41));

		// A level of 20 on a scale of 100 is a 20 % battery.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", 100).putExtra("level", 20);
		RuntimeEnvironment.getApplication().sendBroadcast(battery);
		Set<Integer> eyes = new HashSet<>();
		// 600 frames of 100 ms each give the eyes time to change at least once.
		for (int i = 0; i < 600; i++) {
			host.idle(100);
			eyes.add(frame.getPixel(x, top + 52));
		}
		assertTrue(eyes.size() >= 2);
		assertEquals(EYEBROW[1], frame.getPixel(x, top + 41));
	}

	@Test
	public void characterIsPlacedSizedAndDraggedAndGlidesBack() throws Exception {
		// Read through reflection to check that the engine's window accepts touches.
		Field flags = WallpaperService.Engine.class.getDeclaredField("mWindowFlags");
		flags.setAccessible(true);
		// Automatic size fits the height: 400 / 200 = 2.0, so the character is 200 wide, centred
		// 20 px in, then moved 10 px right by char_x_offs.
		Bitmap frame = startWith(standard(), "vertical_char_size=0", "vertical_char_x_offs=10");
		assertEquals(0, flags.getInt(host.engine) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		assertLeftEdge(frame, 30);

		// A 50 px drag to the right moves the left edge from 30 to 80; after release it glides
		// back within 1000 ms.
		host.touch(MotionEvent.ACTION_DOWN, 120, 200);
		host.touch(MotionEvent.ACTION_MOVE, 170, 200);
		host.idle(100);
		assertLeftEdge(frame, 80);
		host.touch(MotionEvent.ACTION_UP, 170, 200);
		host.idle(1000);
		assertLeftEdge(frame, 30);

		// scroll_control ignores touches that start in the bottom 100 px.
		settings("vertical_scroll_control=true");
		// This drag starts 50 px from the bottom, inside the ignored area, so the character stays
		// put.
		host.touch(MotionEvent.ACTION_DOWN, 120, H - 50);
		host.touch(MotionEvent.ACTION_MOVE, 170, H - 50);
		host.idle(100);
		assertLeftEdge(frame, 30);

		// Mirrored and aligned left: the accessory from the character's left edge shows at its right.
		settings("vertical_reflection=true", "vertical_char_size=1.0", "vertical_char_pos=0", "vertical_char_x_offs=0");
		host.idle(100);
		assertEquals(ACCESSORY, frame.getPixel(90, H - 190));
		assertNotEquals(ACCESSORY, frame.getPixel(10, H - 190));
		assertEquals(BODY, frame.getPixel(50, H - 170));
	}

	/**
	 * Row 60 lies inside the body at these sizes; the column before the edge must not be body
	 * colour.
	 */
	static void assertLeftEdge(Bitmap frame, int x) {
		assertNotEquals(BODY, frame.getPixel(x - 1, 60));
		assertEquals(BODY, frame.getPixel(x, 60));
	}

	@Test
	public void longPressInR18ModeCastsOffOneLayerForAMinute() throws Exception {
		// r18_mode=1 enables the long-press cast-off, and gauge_visible draws its progress ring.
		Bitmap frame = startWith(standard(), "r18_mode=1", "gauge_visible=true");
		int x = (W - 100) / 2 + 50, top = H - 200;
		assertEquals(DRESS, frame.getPixel(x, top + 110));

		host.touch(MotionEvent.ACTION_DOWN, 120, 150);
		// A copy of the frame before the press, to compare the ring area with later.
		Bitmap before = frame.copy(Bitmap.Config.ARGB_8888, false);
		host.idle(2000);
		// The gauge's ring is drawn 100 px above the finger.
		assertNotEquals(before.getPixel(80, 50), frame.getPixel(80, 50));
		host.idle(3100);
		// Released after 5100 ms of holding: one layer is cast off, showing body, underwear and
		// command1, and the ring is gone.
		host.touch(MotionEvent.ACTION_UP, 120, 150);
		host.idle(100);
		assertEquals(BODY, frame.getPixel(x, top + 110));
		assertEquals(UNDERWEAR, frame.getPixel(x, top + 150));
		assertEquals(COMMAND1, frame.getPixel(x, top + 190));
		assertEquals(before.getPixel(80, 50), frame.getPixel(80, 50));

		// After a minute the dress comes back.
		host.idle(61000);
		assertEquals(DRESS, frame.getPixel(x, top + 110));
	}
}
