/*
 * Robolectric tests of the background and clock drawers, checked by sampling pixels of their
 * bitmaps. background() builds a DrawBackground around a temporary folder and plugin archive and
 * reads one pixel, so that the priority setting's order of archive images, folder images and
 * gradient can be traced. The clock tests build DrawClock with the built-in glyphs or a copied
 * TrueType font, fix the time with checkTimeFlags, and then compare glyph colours, sizes, alpha
 * and counts of exact-colour pixels.
 */
package jp.beldario.nekomori.LiveWallpaper;

import static jp.beldario.nekomori.LiveWallpaper.WallpaperTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the background and clock layers. */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {
	/**
	 * A fresh folder per test for archives, back images and fonts.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The application's resources, used both to build clocks and to decode reference glyphs.
	 */
	static Resources res() {
		return RuntimeEnvironment.getApplication().getResources();
	}

	/**
	 * Setters run before createBackgroundBitmap, which draws with them; color 3 gives a gradient,
	 * and the bottom centre pixel shows which source won.
	 */
	int background(File dir, String plugin, int priority) {
		DrawBackground b = new DrawBackground();
		b.setScreenSize(100, 200);
		b.setPluginDir(dir.getPath());
		b.setPluginFile(plugin);
		b.setPathPriority(priority);
		b.setColor(3);
		b.createBackgroundBitmap();
		return b.getBitmap().getPixel(b.getBitmapWidth() / 2, b.getBitmapHeight() - 1);
	}

	@Test
	public void loadBackgroundSetsTheOrderOfArchiveFolderAndGradient() throws Exception {
		File dir = folder.newFolder();
		PluginFixture zip = new PluginFixture().ini("[plugin]");
		for (String name : new String[] {"back1.jpg", "back2.jpg"}) {
			zip.image(name, 40, 40, Color.GREEN, Bitmap.CompressFormat.JPEG);
		}
		zip.write(new File(dir, "cat.zip"));
		int gradient = background(dir, "cat.zip", 2);
		// The gradient's colour depends on WallpaperTest.day(); a tolerance of 4 allows for
		// drawing differences.
		assertColor(WallpaperTest.day() ? Color.rgb(128, 196, 128) : Color.rgb(0, 128, 64), gradient, 4);
		// Without back images in the folder, 1 falls back to the archive.
		assertColor(Color.GREEN, background(dir, "cat.zip", 1), 8);

		for (String name : new String[] {"back1.jpg", "back2.jpg"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(PluginFixture.encode(40, 40, Color.RED, Bitmap.CompressFormat.JPEG));
			}
		}
		// With green archive images and red folder images: 0 picks the archive, 1 the folder, 2
		// the gradient alone.
		assertColor(Color.GREEN, background(dir, "cat.zip", 0), 8);
		assertColor(Color.RED, background(dir, "cat.zip", 1), 8);
		// Exact equality shows that 2 ignores both image sources.
		assertEquals(gradient, background(dir, "cat.zip", 2));
		// Without a plugin the folder comes first unless 2 asks for the gradient alone.
		assertColor(Color.RED, background(dir, "", 0), 8);
		assertEquals(gradient, background(dir, "", 2));

		// Back images that are not images count as missing, in the archive and in the folder.
		PluginFixture bad = new PluginFixture().ini("[plugin]");
		for (String name : new String[] {"back1.jpg", "back2.jpg"}) {
			bad.entries.put(name, "not an image".getBytes());
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write("not an image".getBytes());
			}
		}
		bad.write(new File(dir, "bad.zip"));
		// Undecodable images fall through to the gradient in both the archive and the folder case.
		assertEquals(gradient, background(dir, "bad.zip", 0));
		assertEquals(gradient, background(dir, "", 0));
	}

	@Test
	public void builtInClockPlacesItsGlyphsAndScalesOpacity() {
		// An empty font path selects the built-in glyph clock: 240x70 at opacity 100.
		DrawClock clock = new DrawClock(res(), "", 30, 0, 0, 0, 0, 100);
		assertEquals(240, clock.getWidth());
		assertEquals(70, clock.getHeight());
		// 9:05:07 on Tuesday 15.12.2026: the hour's zero tens digit is left out.
		clock.checkTimeFlags(2026, 12, 15, 3, 9, 5, 7);
		Bitmap b = clock.getBitmap();
		// Each sample is taken 5 px inside a glyph's top-left corner; x=5 is transparent because
		// the hour's tens digit is left out.
		assertEquals(0, b.getPixel(5, 30));
		assertEquals(glyph(R.drawable.system_big_9), b.getPixel(39 + 5, 30));
		assertEquals(glyph(R.drawable.system_big_5), b.getPixel(143 + 5, 30));
		assertEquals(glyph(R.drawable.system_week_tue), b.getPixel(183 + 5, 27 + 5));
		assertEquals(glyph(R.drawable.system_small_7), b.getPixel(219 + 5, 46 + 5));
		assertEquals(glyph(R.drawable.system_small_5), b.getPixel(219 + 5, 5));

		// Opacity 50: 255 x 50 / 100 = 127.5, and the pixels are expected to hold alpha 127.
		DrawClock faded = new DrawClock(res(), "", 30, 0, 0, 0, 0, 50);
		faded.checkTimeFlags(2026, 12, 15, 3, 9, 5, 7);
		assertEquals(127, Color.alpha(faded.getBitmap().getPixel(39 + 5, 30)));
	}

	/**
	 * A reference colour taken from inside the glyph's resource bitmap.
	 */
	static int glyph(int id) {
		return BitmapFactory.decodeResource(res(), id).getPixel(2, 2);
	}

	@Test
	public void fontClockSizesByTypeAndDrawsItsEffectAndColour() throws Exception {
		File font = PluginFixture.font(new File(folder.getRoot(), "serif.ttf"));
		// With a real font at size 60, type 0 is 96 tall, type 1 is 72 and type 2 is wider than
		// type 1.
		DrawClock full = new DrawClock(res(), font.getPath(), 60, 0, 0, 0, 0, 100);
		assertEquals(font.getPath(), full.getFont());
		assertEquals(96, full.getHeight());
		DrawClock time = new DrawClock(res(), font.getPath(), 60, 1, 0, 0, 0, 100);
		assertEquals(72, time.getHeight());
		assertEquals(full.getWidth(), time.getWidth());
		DrawClock seconds = new DrawClock(res(), font.getPath(), 60, 2, 0, 0, 0, 100);
		assertTrue(seconds.getWidth() > time.getWidth());
		// A sixth argument of 3 adds 36 to the height of the type 1 clock.
		assertEquals(72 + 36, new DrawClock(res(), font.getPath(), 60, 1, 0, 3, 0, 100).getHeight());
		// A font path that does not exist is reported as "default".
		assertEquals("default", new DrawClock(res(), folder.getRoot() + "/none.ttf", 60, 0, 0, 0, 0, 100).getFont());

		// White text; the shadow effect adds the half-transparent black; colour 1 draws black text.
		assertEquals(0, count(time, Color.argb(128, 0, 0, 0)));
		assertTrue(count(time, Color.WHITE) > 100);
		assertTrue(count(new DrawClock(res(), font.getPath(), 60, 1, 0, 1, 0, 100), Color.argb(128, 0, 0, 0)) > 100);
		assertTrue(count(new DrawClock(res(), font.getPath(), 60, 1, 0, 0, 1, 100), Color.BLACK) > 100);
	}

	/**
	 * Fixes the time first so every clock draws the same text; counting only exact matches skips
	 * anti-aliased edge pixels, hence the loose thresholds above 100.
	 */
	static int count(DrawClock clock, int color) {
		clock.checkTimeFlags(2026, 12, 15, 3, 9, 5, 7);
		Bitmap b = clock.getBitmap();
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if (b.getPixel(x, y) == color) n++;
			}
		}
		return n;
	}
}
