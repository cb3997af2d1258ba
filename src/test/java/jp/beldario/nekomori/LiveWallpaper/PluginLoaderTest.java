/*
 * Robolectric tests of PluginLoader on archives built by PluginFixture. load() parses an archive
 * and getStatus() reports whether it was accepted, while started() also calls Start() and
 * updateBody() so a bitmap is drawn. Checks read part colours at fixed pixels or look for exact
 * lines in the shared LiveWallpaper.error log, which is cleared before each test and before each
 * case. The face tests call drawExpression repeatedly and collect the colours they see, because
 * the choice of expression and eye state involves randomness.
 */
package jp.beldario.nekomori.LiveWallpaper;

import static jp.beldario.nekomori.LiveWallpaper.PluginFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** plugin.ini parsing, its checks, and the layers and face that PluginLoader draws. */
@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The smallest accepted ini: lower-case section names, a size, one body and one dress item.
	 */
	static final String MINIMAL = String.join("\n", "[plugin]", "name:min", "[base]", "width:100", "height:200",
			"[body]", "item:0,body.png,0,0", "[dress]", "item:0,dress.png,0,100");

	/**
	 * The error log is a static list shared by all tests, so it is cleared before each one.
	 */
	@Before
	public void clearLog() {
		LiveWallpaper.error.clear();
	}

	/**
	 * Gives every archive in a test its own name (p0.zip, p1.zip, …), so a second load never
	 * overwrites the first.
	 */
	int archives = 0;

	PluginLoader load(PluginFixture fixture) throws Exception {
		// Parsing happens when the loader is built; getStatus() can be checked right away.
		return new PluginLoader(fixture.write(new File(folder.getRoot(), "p" + archives++ + ".zip")).getPath());
	}

	PluginLoader started(PluginFixture fixture) throws Exception {
		PluginLoader p = load(fixture);
		// The log is the failure message, so a rejected plugin shows why.
		assertTrue(LiveWallpaper.error.toString(), p.getStatus());
		p.Start();
		// Start() must come first; updateBody() then draws the layers for the current time.
		p.updateBody();
		return p;
	}

	/**
	 * Started with the face following a battery at 20 %. A long interval shortens every hold to
	 * no frames, so each eye cycle picks an expression.
	 */
	PluginLoader batteryFace(PluginFixture fixture) throws Exception {
		PluginLoader p = load(fixture);
		p.setExpressionFlag(false);
		p.setInterval(66000);
		p.setBatteryInfo(20);
		p.Start();
		p.updateBody();
		return p;
	}

	static PluginFixture minimal(String... timetable) {
		// Timetable lines go after the minimal ini; only body and dress images are supplied.
		return new PluginFixture().ini(MINIMAL + "\n" + String.join("\n", timetable))
				.png("body.png", 100, 200, BODY).png("dress.png", 100, 40, DRESS);
	}

	static int weekday() {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7; subtracting 1 gives the 0 to 6 that daily() uses.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
	}

	@Test
	public void standardPluginDrawsItsLayersAndFaceForToday() throws Exception {
		PluginLoader p = started(standard());
		assertEquals(100, p.getCharWidth());
		assertEquals(200, p.getCharHeight());
		assertTrue(p.getBackgroundFlag());
		// Spaces are dropped from every line, so "name: Test Cat" is logged as TestCat.
		assertTrue(LiveWallpaper.error.contains("  INFO: Name = TestCat"));
		Bitmap b = p.getBitmap();
		assertEquals(BODY, b.getPixel(50, 30));
		assertEquals(DRESS, b.getPixel(50, 110));
		assertEquals(UNDERWEAR, b.getPixel(50, 150));
		assertEquals(ACCESSORY, b.getPixel(10, 10));
		// WiFi starts off; command layers stay hidden while dressed, so body shows at 10,190.
		assertEquals(WIFI_OFF, b.getPixel(90, 10));
		assertEquals(BODY, b.getPixel(10, 190));
		// Today's daily accessory, with a grey that depends on the weekday.
		assertEquals(daily(weekday()), b.getPixel(50, 10));
		assertTrue(Arrays.asList(EYEBROW[0], EYEBROW[1]).contains(b.getPixel(50, 42)));
		assertTrue(Arrays.asList(EYE[0], EYE[1], EYE[2]).contains(b.getPixel(50, 53)));
		assertTrue(Arrays.asList(MOUTH[0], MOUTH[1], MOUTH[2]).contains(b.getPixel(50, 73)));
	}

	@Test
	public void wifiCastAndR18StatesChooseTheLayers() throws Exception {
		PluginLoader p = started(standard());
		Bitmap b = p.getBitmap();
		// The same bitmap is redrawn in place, so the change shows without calling updateBody.
		p.setWifiFlag(true);
		assertEquals(WIFI_ON, b.getPixel(90, 10));

		// The first cast-off removes the dress, showing body, underwear and command1; the second
		// removes the underwear and shows command2; castOn restores the dress and hides the
		// command layer.
		p.castOff();
		assertEquals(BODY, b.getPixel(50, 110));
		assertEquals(UNDERWEAR, b.getPixel(50, 150));
		assertEquals(COMMAND1, b.getPixel(10, 190));
		p.castOff();
		assertEquals(BODY, b.getPixel(50, 150));
		assertEquals(COMMAND2, b.getPixel(10, 190));
		assertEquals(WIFI_ON, b.getPixel(90, 10));
		p.castOn();
		assertEquals(DRESS, b.getPixel(50, 110));
		assertEquals(BODY, b.getPixel(10, 190));

		// R18 mode uses the 18 tables, which have no accessory, so body shows at 10,10 while the
		// dress stays.
		p.setR18ModeFlag(true);
		p.updateBody();
		assertEquals(BODY, b.getPixel(10, 10));
		assertEquals(DRESS, b.getPixel(50, 110));

		// underwear:no hides underwear while dressed; wificastoff:1 hides WiFi items once cast off.
		PluginFixture f = standard();
		// Replacing the ini line keeps every part image but changes three flags.
		f.ini(STANDARD.replace("background:yes", "background:no\nunderwear:no\nwificastoff:1"));
		p = started(f);
		b = p.getBitmap();
		assertFalse(p.getBackgroundFlag());
		assertEquals(BODY, b.getPixel(50, 150));
		assertEquals(WIFI_OFF, b.getPixel(90, 10));
		p.castOff();
		assertEquals(UNDERWEAR, b.getPixel(50, 150));
		assertEquals(BODY, b.getPixel(90, 10));
	}

	@Test
	public void timetableEntryFollowsTheHourAndTheKindOfDay() throws Exception {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		StringBuilder weekday = new StringBuilder("[weekday]");
		StringBuilder weekend = new StringBuilder("[weekend]");
		for (int h = 0; h < 24; h++) {
			// Only the current hour differs: a weekday gives body and dress, a weekend gives body
			// alone.
			weekday.append("\n").append(h).append(h == hour ? ":body0,dress0" : ":none");
			weekend.append("\n").append(h).append(h == hour ? ":body0" : ":dress0");
		}
		Bitmap b = started(minimal(weekday.toString(), weekend.toString())).getBitmap();
		// Monday to Friday are 1 to 5.
		boolean isWeekday = weekday() >= 1 && weekday() <= 5;
		assertEquals(BODY, b.getPixel(50, 30));
		assertEquals(isWeekday ? DRESS : BODY, b.getPixel(50, 110));
	}

	@Test
	public void badTimetablesAndExpressionsStopThePlugin() throws Exception {
		// Each case pairs ini lines added to MINIMAL with the error line they must log.
		String[][] cases = {
				{"[weekday]\n0:body25", "! ERROR: [Weekday] Out Of Range \"body25\""},
				{"[weekday]\n0:Dress3", "! ERROR: [Weekday] Item Not Found \"Dress3\""},
				{"[weekend]\n0:,", "! ERROR: [Weekend] Timetable Empty"},
				{"[dailyaccessory2]\nitem:0,d.png,0,0\nitem:1,d.png,0,0\n[weekday18]\n3:body0,dailyaccessory2",
						"! ERROR: [Weekday18] DailyAccessory2 Item Not Found"},
				{"[expression]\nid:0\neyebrow:eb.png,0,0\n[batteryexpression]\nbattery1:0\nbattery2:5\nbattery3:0",
						"! ERROR: [BatteryExpression] Battery2 Expression ID Error"},
				{"[expression]\nid:0\neyebrow:eb.png,0,0\n[batteryexpression]\nbattery1:0\nbattery3:0",
						"! ERROR: [BatteryExpression] Battery2 Empty"},
		};
		for (String[] c : cases) {
			LiveWallpaper.error.clear();
			PluginLoader p = load(minimal(c[0]));
			assertFalse(c[0], p.getStatus());
			assertTrue(LiveWallpaper.error.toString(), LiveWallpaper.error.contains(c[1]));
			assertTrue(LiveWallpaper.error.contains("  INFO: Stop Plugin"));
			// A rejected plugin logs "Stop Plugin" and has no bitmap.
			assertEquals(null, p.getBitmap());
		}

		LiveWallpaper.error.clear();
		// A width that is not a number fails the [Base] check.
		assertFalse(load(new PluginFixture().ini(MINIMAL.replace("width:100", "width:wide"))).getStatus());
		assertTrue(LiveWallpaper.error.contains("! ERROR: [Base] Size Error"));

		LiveWallpaper.error.clear();
		assertFalse(new PluginLoader(folder.getRoot() + "/missing.zip").getStatus());
		assertTrue(LiveWallpaper.error.contains("! ERROR: PluginFile Not Found"));

		LiveWallpaper.error.clear();
		// An archive without plugin.ini cannot be read as a script.
		assertFalse(load(new PluginFixture().png("body.png", 1, 1, BODY)).getStatus());
		assertTrue(LiveWallpaper.error.contains("! ERROR: ScriptFile Load Error"));
	}

	@Test
	public void warningsLeaveThePluginRunning() throws Exception {
		PluginLoader p = load(minimal("[weekday]", "0:body0,hat0", "24:body0", "[expression]", "id:20"));
		assertTrue(p.getStatus());
		Set<String> log = new HashSet<>(LiveWallpaper.error);
		assertTrue(log.contains("* WARNING: [Weekday] Unknown Item Found \"hat0\""));
		assertTrue(log.contains("* WARNING: [Line 12] ID Out Of Range"));
		assertTrue(log.contains("* WARNING: [Line 14] ID Out Of Range"));
		assertTrue(log.contains("* WARNING: [Weekend] ID:5 Not Found \"Use Default (None)\""));
		assertTrue(log.contains("* WARNING: [Expression] Empty"));
		assertTrue(log.contains("* WARNING: [BatteryExpression] Battery1 Empty"));
	}

	@Test
	public void missingPartImageStopsThePluginWhenDrawn() throws Exception {
		PluginFixture f = standard();
		// The ini still parses, so loading succeeds and the status only drops once updateBody
		// needs the missing image.
		f.entries.remove("dress.png");
		PluginLoader p = started(f);
		assertFalse(p.getStatus());
		assertTrue(LiveWallpaper.error.contains("! ERROR: [GraphicLoader] GraphicFile Load Error"));
		assertTrue(LiveWallpaper.error.contains("  INFO: dress.png"));

		// A part that is not an image stops it the same way.
		f = standard();
		f.entries.put("dress.png", "not an image".getBytes());
		LiveWallpaper.error.clear();
		assertFalse(started(f).getStatus());
		assertTrue(LiveWallpaper.error.contains("  INFO: dress.png"));
	}

	@Test
	public void faceBlinksAndFollowsTheBatteryWhenAsked() throws Exception {
		PluginLoader p = started(standard());
		Bitmap b = p.getBitmap();
		Set<Integer> eyes = new HashSet<>();
		// 300 draws give every eye state a chance to appear; the mouth must be one of the three
		// states on every draw.
		for (int i = 0; i < 300; i++) {
			p.drawExpression(false);
			eyes.add(b.getPixel(50, 53));
			assertTrue(Arrays.asList(MOUTH[0], MOUTH[1], MOUTH[2]).contains(b.getPixel(50, 73)));
		}
		assertEquals(new HashSet<>(Arrays.asList(EYE[0], EYE[1], EYE[2])), eyes);

		p = batteryFace(standard());
		b = p.getBitmap();
		// At 20 % battery the face shows expression 1; after switching to 90 %, eight draws are
		// enough to reach expression 0.
		assertEquals(EYEBROW[1], b.getPixel(50, 42));
		p.setBatteryInfo(90);
		for (int i = 0; i < 8; i++) p.drawExpression(false);
		assertEquals(EYEBROW[0], b.getPixel(50, 42));

		// Expression ids 0, 1 and 5: random picks stay among the ids counted from 0.
		PluginFixture gap = standard();
		gap.ini(STANDARD.replace("id:1", "id:1,5"));
		p = started(gap);
		p.setInterval(66000);
		b = p.getBitmap();
		for (int i = 0; i < 200; i++) {
			p.drawExpression(false);
			assertTrue(Arrays.asList(EYEBROW[0], EYEBROW[1]).contains(b.getPixel(50, 42)));
		}

		// An eyebrow missing from the archive leaves the stand-in, drawn again each time it comes back.
		PluginFixture missing = standard();
		missing.entries.remove("eb1.png");
		p = batteryFace(missing);
		b = p.getBitmap();
		// 90 first shows expression 0; 20 brings expression 1 back, whose eyebrow image is
		// missing, so body colour remains at 50,42.
		for (int battery : new int[] {90, 20}) {
			p.setBatteryInfo(battery);
			for (int i = 0; i < 8; i++) p.drawExpression(false);
		}
		assertEquals(BODY, b.getPixel(50, 42));
	}
}
