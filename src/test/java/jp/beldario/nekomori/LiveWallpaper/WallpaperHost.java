/*
 * Drives LiveWallpaper under Robolectric as the system would, through shared state that start sets
 * up: controller, engine and the bitmap-backed surface. Every other instance method needs start to
 * have run first. writeSettings fills the wallpaper's SharedPreferences before start creates the
 * service. start walks the engine through create, surface created, surface changed and visible;
 * run, idle and touch then advance or poke it, and stop undoes start in reverse order.
 * startFromSettings reads system properties, then either renders an activity's decor view or runs
 * the wallpaper for some seconds, saves a PNG under target/host and prints LiveWallpaper.error.
 */
package jp.beldario.nekomori.LiveWallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Stands in for Android, the host of this wallpaper: Robolectric runs the app, and this class
 * does what the phone would do and no more. It writes a settings file into the wallpaper's
 * SharedPreferences as the settings screen would, creates the service and its engine, hands the
 * engine a surface of the screen size, shows it, lets it run in real time, hides and destroys it,
 * and keeps the last frame. Given an activity instead, it opens that activity and keeps its screen.
 *
 * Not run by the default test command; the README gives the command that starts it:
 * mvn test -Dtest=WallpaperHost -Dhost.settings=FILE [-Dhost.size=WxH] [-Dhost.seconds=N]
 *     [-Dhost.activity=LiveWallpaperSettings|PluginList|FontList] [-Dhost.sample=ARCHIVE]
 * The tests drive the wallpaper through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	/** The screen's surface: what the engine locks and draws on. */
	static class HostSurface extends Surface {
		/**
		 * Every lockCanvas wraps this one bitmap, so after any frame it holds the last image
		 * drawn.
		 */
		final Bitmap bitmap;
		int frames;

		HostSurface(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Each lock counts as one frame; the tests compare this counter before and after
			// advancing the looper.
			frames++;
			return new Canvas(bitmap);
		}

		/**
		 * Drawing already landed in bitmap, so there is nothing to post.
		 */
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public boolean isValid() {
			// Always valid, so a caller that checks isValid before locking goes on to draw.
			return true;
		}
	}

	ServiceController<LiveWallpaper> controller;
	WallpaperService.Engine engine;
	HostSurface surface;

	/** Writes key=value pairs as the settings screen does: true/false as booleans. */
	static void writeSettings(Properties settings) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (String key : settings.stringPropertyNames()) {
			String value = settings.getProperty(key).trim();
			// Only the exact trimmed words become booleans: "true " is stored as true, while
			// "True" or "120" stay strings.
			if (value.equals("true") || value.equals("false")) {
				editor.putBoolean(key, Boolean.parseBoolean(value));
			} else {
				editor.putString(key, value);
			}
		}
		// commit writes synchronously, so the values are in place before start creates the
		// service.
		editor.commit();
	}

	/** Creates the service and its engine, gives it a surface and makes it visible. */
	void start(int width, int height) throws Exception {
		// The static log is cleared so lines from an earlier run in the same JVM cannot satisfy
		// waitForPlugin.
		LiveWallpaper.error.clear();
		controller = Robolectric.buildService(LiveWallpaper.class).create();
		engine = controller.get().onCreateEngine();
		surface = new HostSurface(width, height);
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		// Setting the holder's surface directly makes every lock the engine does reach
		// HostSurface.
		holder.mSurface = surface;
		holder.setSurfaceFrameSize(width, height);
		// The Engine's private mDrawingAllowed flag is set to true by reflection before any of the
		// callbacks below.
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, width, height);
		engine.onVisibilityChanged(true);
	}

	/** Lets the wallpaper run: the looper's clock and the real clock advance together. */
	void run(long millis) throws InterruptedException {
		// Each pass idles the main looper 100 ms and sleeps 100 ms of wall time, so run(1000)
		// makes about ten passes. The loop ends on the wall clock, so looper time can fall a pass
		// short.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** Waits out the plugin's 15 s delay on the looper's clock, then for its real 15-second tick. */
	boolean waitForPlugin() throws InterruptedException {
		// After the 15.1 s idle, up to 200 passes of run(100), about 20 s of real time, poll the
		// log; the return says whether the line appeared.
		idle(15100);
		for (int i = 0; i < 200 && !LiveWallpaper.error.contains("  INFO: Start Plugin"); i++) {
			run(100);
		}
		return LiveWallpaper.error.contains("  INFO: Start Plugin");
	}

	/** Idles the looper only, as if the phone had run that long. */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A touch on the screen, delivered as the host would. */
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0; the event is recycled once the
		// engine's handler returns.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	/** Hides the wallpaper and destroys its surface, engine and service. */
	void stop() {
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Reverse of start: invisible, surface gone, engine destroyed, then the service.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		controller.destroy();
	}

	static void save(Bitmap bitmap, File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Opens one of the app's activities and draws its screen. */
	static Bitmap screen(Class<? extends Activity> activity) {
		// setup creates, starts and resumes the activity, and idling runs its posted work. Its
		// decor size then comes from the qualifiers the caller set; a zero size would make
		// createBitmap throw.
		Activity a = Robolectric.buildActivity(activity).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View decor = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void startFromSettings() throws Exception {
		Properties settings = new Properties();
		// With no file, settings stays empty, writeSettings changes nothing, and the wallpaper
		// runs on what the preferences already hold.
		String file = System.getProperty("host.settings", "");
		if (!file.isEmpty()) {
			try (FileReader reader = new FileReader(file)) {
				settings.load(reader);
			}
		}
		// "720x1280" gives width 720 and height 1280; a value without an x throws on size[1].
		String[] size = System.getProperty("host.size", "720x1280").split("x");
		int width = Integer.parseInt(size[0]);
		int height = Integer.parseInt(size[1]);
		writeSettings(settings);
		String sample = System.getProperty("host.sample", "");
		if (!sample.isEmpty()) {
			// The tests' small plugin archive, for a run that wants a character to show.
			PluginFixture.standard().write(new File(sample));
		}

		String activity = System.getProperty("host.activity", "");
		File out;
		if (!activity.isEmpty()) {
			// Half the pixels in dp at xhdpi, which is twice mdpi density: 720x1280 becomes
			// w360dp-h640dp, so the decor comes out at the requested pixel size.
			RuntimeEnvironment.setQualifiers("w" + width / 2 + "dp-h" + height / 2 + "dp-xhdpi");
			// The name is resolved in this class's package, so FontList means
			// jp.beldario.nekomori.LiveWallpaper.FontList.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(getClass().getPackage().getName() + "." + activity);
			out = new File("target/host/" + activity + ".png");
			save(screen(cls), out);
		} else {
			start(width, height);
			// The default of 3 seconds gives run(3000).
			run(Long.parseLong(System.getProperty("host.seconds", "3")) * 1000);
			stop();
			out = new File("target/host/frame.png");
			// Saved after stop; the bitmap still holds the last frame drawn.
			save(surface.bitmap, out);
		}
		System.out.println("Saved " + out.getPath());
		System.out.println("LiveWallpaper.error:");
		for (String line : LiveWallpaper.error) {
			System.out.println(line);
		}
	}
}
