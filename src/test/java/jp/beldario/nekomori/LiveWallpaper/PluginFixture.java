/*
 * Test helper that assembles plugin archives in memory and writes them as zip files. A fixture is
 * a map from entry name to bytes, filled by ini() and by image() or png(), which encode a
 * single-colour bitmap. standard() fills in the full character described above, and tests may then
 * replace or remove entries before write() lays them out in insertion order. font() copies a
 * system TrueType file for the clock and font-picker tests.
 */
package jp.beldario.nekomori.LiveWallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds small plugin archives for the tests: a plugin.ini and one-colour PNG parts.
 * The standard character is 100x200: body red, dress green at y 100, underwear blue at y 140,
 * accessory yellow at 0,0, WiFi on cyan / off magenta at 80,0, command1st white and command2nd
 * grey at y 180, a daily accessory at 40,0 whose grey level is 20 + 30 x weekday, and a face
 * (eyebrow at 40,40, eyes at 40,50, mouth at 40,70) whose parts differ per state.
 */
class PluginFixture {
	/**
	 * Part colours that the tests look for in drawn bitmaps to tell which layer is showing.
	 */
	static final int BODY = Color.RED, DRESS = Color.GREEN, UNDERWEAR = Color.BLUE, ACCESSORY = Color.YELLOW;
	static final int WIFI_ON = Color.CYAN, WIFI_OFF = Color.MAGENTA, COMMAND1 = Color.WHITE, COMMAND2 = Color.GRAY;
	/**
	 * EYE and MOUTH hold one colour per state (1 to 3); EYEBROW holds one per expression id (0 and
	 * 1).
	 */
	static final int[] EYE = {Color.rgb(250, 0, 0), Color.rgb(0, 250, 0), Color.rgb(0, 0, 250)};
	static final int[] MOUTH = {Color.rgb(200, 100, 0), Color.rgb(100, 200, 0), Color.rgb(0, 100, 200)};
	static final int[] EYEBROW = {Color.rgb(10, 10, 10), Color.rgb(60, 60, 60)};

	/**
	 * Two expressions with the same eyes and mouths but different eyebrows; battery1 maps to
	 * expression 0, battery2 and battery3 map to expression 1. Hour 0 of each timetable lists the
	 * layers, and the value-less hour lines repeat it; the 18 tables leave out the accessory, WiFi
	 * and daily layers.
	 */
	static final String STANDARD = String.join("\n",
			"// test character",
			"[Plugin]", "name: Test Cat",
			"[Base]", "width:100", "height:200", "background:yes",
			"[Expression]", "id:0", "eyebrow:eb0.png,40,40",
			"eye1:eye1.png,40,50", "eye2:eye2.png,40,50", "eye3:eye3.png,40,50",
			"mouth1:m1.png,40,70", "mouth2:m2.png,40,70", "mouth3:m3.png,40,70",
			"[Expression]", "id:1", "eyebrow:eb1.png,40,40",
			"eye1:eye1.png,40,50", "eye2:eye2.png,40,50", "eye3:eye3.png,40,50",
			"mouth1:m1.png,40,70", "mouth2:m2.png,40,70", "mouth3:m3.png,40,70",
			"[BatteryExpression]", "battery1:0", "battery2:1", "battery3:1",
			"[Body]", "item:0,body.png,0,0",
			"[Dress]", "item:0,dress.png,0,100",
			"[Underwear]", "item:0,under.png,0,140",
			"[Accessory]", "item:0,acc.png,0,0",
			"[WifiOn]", "item:0,won.png,80,0",
			"[WifiOff]", "item:0,woff.png,80,0",
			"[Command1st]", "item:0,c1.png,0,180",
			"[Command2nd]", "item:0,c2.png,0,180",
			"[DailyAccessory1]", "item:0,d0.png,40,0", "item:1,d1.png,40,0", "item:2,d2.png,40,0",
			"item:3,d3.png,40,0", "item:4,d4.png,40,0", "item:5,d5.png,40,0", "item:6,d6.png,40,0",
			"[Weekday]", "0:body0,dress0,underwear0,accessory0,wifion0,wifioff0,command1st0,command2nd0,dailyaccessory1",
			hours(1), "[Weekend]", "0:body0,dress0,underwear0,accessory0,wifion0,wifioff0,command1st0,command2nd0,dailyaccessory1",
			hours(1), "[Weekday18]", "0:body0,underwear0,dress0,command1st0,command2nd0", hours(1),
			"[Weekend18]", "0:body0,underwear0,dress0,command1st0,command2nd0", hours(1));

	/** Value-less hour lines from first to 23: each repeats the entry above it. */
	static String hours(int first) {
		StringBuilder sb = new StringBuilder();
		for (int h = first; h < 24; h++) {
			// No newline after 23, since String.join supplies the separator before the next line;
			// for example, hours(21) gives "21\n22\n23".
			sb.append(h).append(h < 23 ? "\n" : "");
		}
		return sb.toString();
	}

	/**
	 * Insertion order fixes the order of zip entries; putting an existing name replaces it, which
	 * is how tests swap plugin.ini or a part.
	 */
	final Map<String, byte[]> entries = new LinkedHashMap<>();

	PluginFixture ini(String text) {
		entries.put("plugin.ini", text.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	PluginFixture image(String name, int width, int height, int color, Bitmap.CompressFormat format) {
		entries.put(name, encode(width, height, color, format));
		return this;
	}

	/** The standard character, its parts and a thumbnail. */
	static PluginFixture standard() {
		PluginFixture f = new PluginFixture().ini(STANDARD);
		f.png("body.png", 100, 200, BODY).png("dress.png", 100, 40, DRESS).png("under.png", 100, 20, UNDERWEAR)
				.png("acc.png", 20, 20, ACCESSORY).png("won.png", 20, 20, WIFI_ON).png("woff.png", 20, 20, WIFI_OFF)
				.png("c1.png", 100, 20, COMMAND1).png("c2.png", 100, 20, COMMAND2).png("thumbnail.png", 8, 8, Color.BLUE);
		// Seven daily images, d0 to d6, one per weekday.
		for (int d = 0; d < 7; d++) {
			f.png("d" + d + ".png", 20, 20, daily(d));
		}
		for (int i = 0; i < 3; i++) {
			f.png("eye" + (i + 1) + ".png", 20, 6, EYE[i]).png("m" + (i + 1) + ".png", 20, 6, MOUTH[i]);
		}
		return f.png("eb0.png", 20, 4, EYEBROW[0]).png("eb1.png", 20, 4, EYEBROW[1]);
	}

	static int daily(int weekday) {
		// Weekday 0 gives grey 20 and 6 gives 200; for example, 3 gives 110.
		int g = 20 + 30 * weekday;
		return Color.rgb(g, g, g);
	}

	PluginFixture png(String name, int width, int height, int color) {
		return image(name, width, height, color, Bitmap.CompressFormat.PNG);
	}

	static byte[] encode(int width, int height, int color, Bitmap.CompressFormat format) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 still leaves JPEG lossy, so JPEG colours are compared with a tolerance
		// elsewhere.
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	/** A copy of a font that the machine has (Debian's fonts-dejavu-core), under the given name. */
	static File font(File file) throws Exception {
		// Creates the parent folders so paths such as "font/serif.ttf" work; REPLACE_EXISTING lets
		// the same name be written twice.
		file.getParentFile().mkdirs();
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath(), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	File write(File file) throws Exception {
		// Creates the parent folders; closing the stream at the end of the try block finishes the
		// archive.
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
		return file;
	}
}
