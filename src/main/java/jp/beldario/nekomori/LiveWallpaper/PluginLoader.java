/*
 * Loads a figure from a plugin zip that holds a plugin.ini script and part images, and composites
 * it into one bitmap. The constructor parses the script through loadScript and setParameter into
 * per-slot tables, checks them with validityCheck and checkTimetable, then creates two bitmaps of
 * the base size. After Start, updateBody rebuilds the body layer from the hourly timetable for the
 * current day, WiFi state and undress level, and drawExpression animates blinking, mouth and
 * expression changes. Progress and errors go to LiveWallpaper.error, and oldTimetable is shared
 * scratch for parsing, validation and drawing.
 */
package jp.beldario.nekomori.LiveWallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every table below is filled only while the constructor runs; afterwards the draw methods only
 * read them, and the public setters change just the flags and counters.
 */
public class PluginLoader {
	
	/**
	 * Becomes true only when the zip exists; each later construction stage may turn it off again,
	 * and zipToBitmap and Clear also clear it, so getStatus reports later image failures as well
	 * as the load result.
	 */
	private boolean pluginStatus = false;					// プラグイン読み込みステータス
	/**
	 * zipToBitmap reopens this path for every image it loads, so the file has to stay in place
	 * while the plugin is drawing.
	 */
	private String zipPath;									// プラグインファイルパス
	/**
	 * Base width and height come from [Base]; validityCheck requires both to be positive, and they
	 * size offScreen and bmpBody.
	 */
	private int charWidth = 0;								// 衣装幅
	private int charHeight = 0;								// 衣装高さ
	/**
	 * 1x1 fallback that zipToBitmap returns when loading fails, so draw calls always get a
	 * non-null bitmap; setExpression never recycles it.
	 */
	private Bitmap bmpDummy;								// 画像ファイル読み込み用
	/**
	 * The finished frame handed out by getBitmap: the body layer with the current eyebrow, eye and
	 * mouth images drawn over it.
	 */
	private Bitmap offScreen;								// プラグイン衣装描画用
	private Canvas offCanvas;								// プラグイン衣装描画先Canvas
	/**
	 * Body layer alone, with no face parts; drawExpression copies pixels from it back into
	 * offScreen to erase the face parts of the previous frame.
	 */
	private Bitmap bmpBody;									// プラグイン衣装共通部分描画用
	private Canvas bodyCanvas;								// プラグイン衣装共通部分描画先Canvas
	/**
	 * Comma list of slot ids from the latest id line of [Expression]; each later eyebrow, eye or
	 * mouth line is stored in every listed slot. Section headers reset it, so part lines that come
	 * before an id line are ignored.
	 */
	private String expressionID = "";						// 表情設定対象ID
	/**
	 * While parsing, the last hour list of the current timetable section; during validityCheck,
	 * the previous entry; at draw time, the lowercased list last drawn into bmpBody. Setting it to
	 * an empty string makes the next createBodyBitmap rebuild.
	 */
	private String oldTimetable = "";						// 1つ前のタイムテーブル記録
	/**
	 * Starts outside the 0 to 6 day range, so the first createBodyBitmap always sees a change of
	 * day.
	 */
	private int oldWeek = 9999;								// 1つ前の週間記録
	
	/**
	 * Expression slots run from 0 to 19; setParameter rejects ids outside this range in
	 * [Expression] and [BatteryExpression].
	 */
	private int MaxExpressionItems = 20;					// 表情可能数
	/**
	 * Each expression slot holds the raw value text "file,x,y" for its part; setExpression splits
	 * it and decodes the image only when that slot is chosen.
	 */
	private String[] sEyebrow = new String[MaxExpressionItems];
															// 眉ファイル
	private String[] sEye1 = new String[MaxExpressionItems];
															// 目ファイル (状態1)
	private String[] sEye2 = new String[MaxExpressionItems];
															// 目ファイル (状態2)
	private String[] sEye3 = new String[MaxExpressionItems];
															// 目ファイル (状態3)
	private String[] sMouth1 = new String[MaxExpressionItems];
															// 口ファイル (状態1)
	private String[] sMouth2 = new String[MaxExpressionItems];
															// 口ファイル (状態2)
	private String[] sMouth3 = new String[MaxExpressionItems];
															// 口ファイル (状態3)
	private String[] sBattery = new String[3];				// バッテリー表情
	/**
	 * Areas of offScreen covered by the face parts on the last drawn frame; they start empty and
	 * are restored from bmpBody before new parts are drawn.
	 */
	Rect oldEyebrow = new Rect(0, 0, 0, 0);					// 描画座標
	Rect oldEye = new Rect(0, 0, 0, 0);						// 描画座標
	Rect oldMouth = new Rect(0, 0, 0, 0);					// 描画座標
	/**
	 * Number of consecutive filled slots counted by validityCheck; zero turns drawExpression off.
	 */
	private int expressionItems = 0;						// 表情数
	/**
	 * Decoded images of the current expression, null until the first setExpression; any of them
	 * may be the shared bmpDummy when its file failed to load.
	 */
	private Bitmap bmpEyebrow;								// 眉Bitmap
	private Bitmap bmpEye1;									// 目Bitmap (状態1)
	private Bitmap bmpEye2;									// 目Bitmap (状態2)
	private Bitmap bmpEye3;									// 目Bitmap (状態3)
	private Bitmap bmpMouth1;								// 口Bitmap (状態1)
	private Bitmap bmpMouth2;								// 口Bitmap (状態2)
	private Bitmap bmpMouth3;								// 口Bitmap (状態3)
	
	/**
	 * Part ids in the plain item sections run from 0 to 19.
	 */
	private int MaxItems = 20;								// 衣装パーツ最大数
	/**
	 * For each item category the name array holds the image path inside the zip, and the X and Y
	 * arrays hold its top-left offset in bmpBody; a null name means that id was never defined.
	 */
	private String[] sBody = new String[MaxItems];			// 体
	private int[] sBodyX = new int[MaxItems];				// 体 X座標
	private int[] sBodyY = new int[MaxItems];				// 体 Y座標
	private String[] sDress = new String[MaxItems];			// スカート
	private int[] sDressX = new int[MaxItems];				// スカート X座標
	private int[] sDressY = new int[MaxItems];				// スカート Y座標
	private String[] sUnderwear = new String[MaxItems];		// 下着
	private int[] sUnderwearX = new int[MaxItems];			// 下着 X座標
	private int[] sUnderwearY = new int[MaxItems];			// 下着 Y座標
	private String[] sAccessory = new String[MaxItems];		// オブジェクト
	private int[] sAccessoryX = new int[MaxItems];			// オブジェクト X座標
	private int[] sAccessoryY = new int[MaxItems];			// オブジェクト Y座標
	private String[] sWifiOn = new String[MaxItems];		// WiFi ON オブジェクト
	private int[] sWifiOnX = new int[MaxItems];				// WiFi オブジェクト X座標
	private int[] sWifiOnY = new int[MaxItems];				// WiFi オブジェクト Y座標
	private String[] sWifiOff = new String[MaxItems];		// WiFi OFF オブジェクト
	private int[] sWifiOffX = new int[MaxItems];			// WiFi オブジェクト X座標
	private int[] sWifiOffY = new int[MaxItems];			// WiFi オブジェクト Y座標
	private String[] sCommand1st = new String[MaxItems];	// 1st コマンド
	private int[] sCommand1stX = new int[MaxItems];			// 1st コマンド X座標
	private int[] sCommand1stY = new int[MaxItems];			// 1st コマンド Y座標
	private String[] sCommand2nd = new String[MaxItems];	// 2nd コマンド
	private int[] sCommand2ndX = new int[MaxItems];			// 2nd コマンド X座標
	private int[] sCommand2ndY = new int[MaxItems];			// 2nd コマンド Y座標
	/**
	 * Per-day variants, indexed 0 to 6 by day of week with Sunday at 0, the same numbering as the
	 * week value computed in createBodyBitmap.
	 */
	private String[] sDailyDress1 = new String[7];			// スカート 1 (畳み)
	private int[] sDailyDress1X = new int[7];				// スカート X座標
	private int[] sDailyDress1Y = new int[7];				// スカート Y座標
	private String[] sDailyDress2 = new String[7];			// スカート 2 (畳み)
	private int[] sDailyDress2X = new int[7];				// スカート X座標
	private int[] sDailyDress2Y = new int[7];				// スカート Y座標
	private String[] sDailyDress3 = new String[7];			// スカート 3 (畳み)
	private int[] sDailyDress3X = new int[7];				// スカート X座標
	private int[] sDailyDress3Y = new int[7];				// スカート Y座標
	private String[] sDailyDress4 = new String[7];			// スカート 4 (畳み)
	private int[] sDailyDress4X = new int[7];				// スカート X座標
	private int[] sDailyDress4Y = new int[7];				// スカート Y座標
	private String[] sDailyDress5 = new String[7];			// スカート 5 (畳み)
	private int[] sDailyDress5X = new int[7];				// スカート X座標
	private int[] sDailyDress5Y = new int[7];				// スカート Y座標
	private String[] sDailyUnderwear1 = new String[7];		// 下着 1 (畳み)
	private int[] sDailyUnderwear1X = new int[7];			// 下着 X座標
	private int[] sDailyUnderwear1Y = new int[7];			// 下着 Y座標
	private String[] sDailyUnderwear2 = new String[7];		// 下着 2 (畳み)
	private int[] sDailyUnderwear2X = new int[7];			// 下着 X座標
	private int[] sDailyUnderwear2Y = new int[7];			// 下着 Y座標
	private String[] sDailyUnderwear3 = new String[7];		// 下着 3 (畳み)
	private int[] sDailyUnderwear3X = new int[7];			// 下着 X座標
	private int[] sDailyUnderwear3Y = new int[7];			// 下着 Y座標
	private String[] sDailyUnderwear4 = new String[7];		// 下着 4 (畳み)
	private int[] sDailyUnderwear4X = new int[7];			// 下着 X座標
	private int[] sDailyUnderwear4Y = new int[7];			// 下着 Y座標
	private String[] sDailyUnderwear5 = new String[7];		// 下着 5 (畳み)
	private int[] sDailyUnderwear5X = new int[7];			// 下着 X座標
	private int[] sDailyUnderwear5Y = new int[7];			// 下着 Y座標
	private String[] sDailyAccessory1 = new String[7];		// オブジェクト 1 (畳み)
	private int[] sDailyAccessory1X = new int[7];			// オブジェクト X座標
	private int[] sDailyAccessory1Y = new int[7];			// オブジェクト Y座標
	private String[] sDailyAccessory2 = new String[7];		// オブジェクト 2 (畳み)
	private int[] sDailyAccessory2X = new int[7];			// オブジェクト X座標
	private int[] sDailyAccessory2Y = new int[7];			// オブジェクト Y座標
	private String[] sDailyAccessory3 = new String[7];		// オブジェクト 3 (畳み)
	private int[] sDailyAccessory3X = new int[7];			// オブジェクト X座標
	private int[] sDailyAccessory3Y = new int[7];			// オブジェクト Y座標
	private String[] sDailyAccessory4 = new String[7];		// オブジェクト 4 (畳み)
	private int[] sDailyAccessory4X = new int[7];			// オブジェクト X座標
	private int[] sDailyAccessory4Y = new int[7];			// オブジェクト Y座標
	private String[] sDailyAccessory5 = new String[7];		// オブジェクト 5 (畳み)
	private int[] sDailyAccessory5X = new int[7];			// オブジェクト X座標
	private int[] sDailyAccessory5Y = new int[7];			// オブジェクト Y座標
	private String[] sDailyWifiOn1 = new String[7];		// WiFi ON オブジェクト 1 (畳み)
	private int[] sDailyWifiOn1X = new int[7];				// WiFi オブジェクト X座標
	private int[] sDailyWifiOn1Y = new int[7];				// WiFi オブジェクト Y座標
	private String[] sDailyWifiOn2 = new String[7];		// WiFi ON オブジェクト 2 (畳み)
	private int[] sDailyWifiOn2X = new int[7];				// WiFi オブジェクト X座標
	private int[] sDailyWifiOn2Y = new int[7];				// WiFi オブジェクト Y座標
	private String[] sDailyWifiOn3 = new String[7];		// WiFi ON オブジェクト 3 (畳み)
	private int[] sDailyWifiOn3X = new int[7];				// WiFi オブジェクト X座標
	private int[] sDailyWifiOn3Y = new int[7];				// WiFi オブジェクト Y座標
	private String[] sDailyWifiOn4 = new String[7];		// WiFi ON オブジェクト 4 (畳み)
	private int[] sDailyWifiOn4X = new int[7];				// WiFi オブジェクト X座標
	private int[] sDailyWifiOn4Y = new int[7];				// WiFi オブジェクト Y座標
	private String[] sDailyWifiOn5 = new String[7];		// WiFi ON オブジェクト 5 (畳み)
	private int[] sDailyWifiOn5X = new int[7];				// WiFi オブジェクト X座標
	private int[] sDailyWifiOn5Y = new int[7];				// WiFi オブジェクト Y座標
	private String[] sDailyWifiOff1 = new String[7];		// WiFi OFF オブジェクト 1 (畳み)
	private int[] sDailyWifiOff1X = new int[7];			// WiFi オブジェクト X座標
	private int[] sDailyWifiOff1Y = new int[7];			// WiFi オブジェクト Y座標
	private String[] sDailyWifiOff2 = new String[7];		// WiFi OFF オブジェクト 2 (畳み)
	private int[] sDailyWifiOff2X = new int[7];			// WiFi オブジェクト X座標
	private int[] sDailyWifiOff2Y = new int[7];			// WiFi オブジェクト Y座標
	private String[] sDailyWifiOff3 = new String[7];		// WiFi OFF オブジェクト 3 (畳み)
	private int[] sDailyWifiOff3X = new int[7];			// WiFi オブジェクト X座標
	private int[] sDailyWifiOff3Y = new int[7];			// WiFi オブジェクト Y座標
	private String[] sDailyWifiOff4 = new String[7];		// WiFi OFF オブジェクト 4 (畳み)
	private int[] sDailyWifiOff4X = new int[7];			// WiFi オブジェクト X座標
	private int[] sDailyWifiOff4Y = new int[7];			// WiFi オブジェクト Y座標
	private String[] sDailyWifiOff5 = new String[7];		// WiFi OFF オブジェクト 5 (畳み)
	private int[] sDailyWifiOff5X = new int[7];			// WiFi オブジェクト X座標
	private int[] sDailyWifiOff5Y = new int[7];			// WiFi オブジェクト Y座標
	/**
	 * Hourly timetables indexed by hour 0 to 23; each entry is a comma list of part tokens, and
	 * validityCheck replaces missing hours with "None".
	 */
	private String[] sWeekday = new String[24];				// 平日タイムテーブル
	private String[] sWeekend = new String[24];				// 休日タイムテーブル
	private String[] sWeekday18 = new String[24];			// R18 平日タイムテーブル
	private String[] sWeekend18 = new String[24];			// R18 休日タイムテーブル
	/**
	 * Set by the [Base] background key and only reported through getBackgroundFlag.
	 */
	private boolean drawBackground = true;					// 共通背景描画可否
	/**
	 * When false, underwear tokens are skipped only while fully dressed, that is at castFlag 0.
	 */
	private boolean drawUnderwear = true;					// 着衣時に下着を描画するか
	
	/**
	 * Top-left positions of each face part in offScreen, read from the chosen slot by
	 * setExpression.
	 */
	private int posEyebrowX = 0, posEyebrowY = 0;			// 眉位置
	private int posEye1X = 0, posEye1Y = 0;					// 目(状態1)位置
	private int posEye2X = 0, posEye2Y = 0;					// 目(状態2)位置
	private int posEye3X = 0, posEye3Y = 0;					// 目(状態3)位置
	private int posMouth1X = 0, posMouth1Y = 0;				// 口(状態1)位置
	private int posMouth2X = 0, posMouth2Y = 0;				// 口(状態2)位置
	private int posMouth3X = 0, posMouth3Y = 0;				// 口(状態3)位置
	
	/**
	 * Starting in state 3 with a zero hold makes the very first drawExpression call choose an
	 * expression, so the face images are loaded before anything draws them.
	 */
	private int eyeFlag = 3;									// 눈의 상태플래그 (1=크게뜸, 2=중간으로뜸, 3=가늘게뜸, 4=감음)
	private int eyeWeight = 0;									// 눈의 상태를 유지하는 시간(프레임수)
	private int mouthFlag = 1;									// 입의 상태플래그 (1=작게열림, 2=중간으로뜸, 3=크게뜸)
	private int mouthWeight = 0;								// 입의 상태를 유지하는 시간(프레임수)
	/**
	 * Frames left before another expression may be chosen; it counts down once per drawExpression
	 * call.
	 */
	private int expressionWait = 0;								// 표정을 유지하는 시간(프레임수)

	private boolean r18Mode = false;							// R18 재생모드
	/**
	 * Moved one step at a time by castOff and reset by castOn; createBodyBitmap reads it to decide
	 * which clothing, command and WiFi tokens to draw.
	 */
	private int castFlag = 0;									// 벗은 상태 변수 (0=기본, 1=미착용, 2=전라)
	/**
	 * Changing it through setWifiFlag rebuilds the body at once.
	 */
	private boolean wifiFlag = false;							// 와이파이 접속 유무
	/**
	 * True picks expressions at random from all slots; false picks from the battery lists by
	 * charge level.
	 */
	private boolean charExpression = true;						// 표정 설정 여부
	/**
	 * Compared against 60 and 30 when an expression is picked in battery mode.
	 */
	private int batteryInfo = 100;								// 배터리 정보
	/**
	 * drawExpression scales every hold count by 66 divided by this value, so the default 66 keeps
	 * the counts as written.
	 */
	private int drawInterval = 66;								// 묘화 주기

	/**
	 * Set by Start and cleared by Clear; updateBody and drawExpression do nothing while it is
	 * false.
	 */
	private boolean drawStart = false;							// 무희의 묘화 가능 여부
	/**
	 * Set from [Base] wificastoff and only to 0, 1 or 2: 0 draws WiFi parts at any undress level,
	 * 1 only while dressed, 2 at every level but full undress.
	 */
	private int wifiCastOff = 0;								// 벗은 상태에서 와이파이 오브젝트 묘화 조건 (0~2)

	public PluginLoader(String pluginFile) {
		// A blank line and a header mark the start of this load in the shared log list.
		LiveWallpaper.error.add(" ");
		LiveWallpaper.error.add("[[ PluginLoader Initialize ]]");

		// 스크립트 Load
		zipPath = pluginFile;
		// Only existence is checked here; a file that is not a readable zip fails later, inside
		// loadScript.
		File file = new File(zipPath);
		if (file.exists()) {		// 스크립트 파일이 존재할 경우
			pluginStatus = true;
			LiveWallpaper.error.add("  INFO: PluginFile Found");
			LiveWallpaper.error.add("  INFO: " + pluginFile);
		} else {					// 스크립트 파일이 존재하지 않을 경우
			pluginStatus = false;
			LiveWallpaper.error.add("! ERROR: PluginFile Not Found");
			LiveWallpaper.error.add("  INFO: " + pluginFile);
		}
		if (pluginStatus) {
			LiveWallpaper.error.add("  INFO: Loading ScriptFile ...");
			// loadScript fails only when the script entry cannot be opened or read; bad values
			// inside it are logged as warnings and do not fail the load.
			pluginStatus = loadScript(zipPath, "plugin.ini");
		
			// loadScript used oldTimetable as parser scratch, so it is cleared before
			// validityCheck reuses it.
			oldTimetable = "";
		}
		if (pluginStatus) {
			LiveWallpaper.error.add("  INFO: ScriptFile Load Completed");
			LiveWallpaper.error.add("  INFO: Validity Check ...");		// 유효성 검증
			pluginStatus = validityCheck();
			
			// validityCheck leaves the last checked timetable entry in oldTimetable; clearing it
			// makes the first updateBody rebuild the body layer.
			oldTimetable = "";
		}
		// 메모리 체크
		if (pluginStatus) {
			// Estimate for the two full-size ARGB_8888 bitmaps at 4 bytes per pixel: for 480 by
			// 800, (480 * 800 * 4 + 100) * 2 = 3,072,200 bytes.
			long needMem = (charWidth * charHeight * 4 + 100) * 2;					// 무희의 용도분
			// Heap still obtainable: what the runtime may still reserve up to maxMemory, plus the
			// free part of what it already holds.
			long heap = Runtime.getRuntime().maxMemory()
						- Runtime.getRuntime().totalMemory()
						+ Runtime.getRuntime().freeMemory();
			if (needMem > heap) {	// 할당할 메모리가 부족할 경우
				LiveWallpaper.error.add("! ERROR: [LowHeap] Base Size Is Too Large");
				pluginStatus = false;
			}
		}
		if (pluginStatus) {
			LiveWallpaper.error.add("  INFO: Validity Check Done");
			
			// The dummy is created before anything can call zipToBitmap, which returns it on
			// failure.
			bmpDummy = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
			// offScreen and bmpBody have the same size, which copyBitmap relies on when it moves
			// face areas between them; after any failed stage both stay null, so getBitmap returns
			// null.
			offScreen = Bitmap.createBitmap(charWidth, charHeight, Bitmap.Config.ARGB_8888);
			offCanvas = new Canvas(offScreen);
			offCanvas.setBitmap(offScreen);
			bmpBody = Bitmap.createBitmap(charWidth, charHeight, Bitmap.Config.ARGB_8888);
			bodyCanvas = new Canvas(bmpBody);
			bodyCanvas.setBitmap(bmpBody);
		} else {
			LiveWallpaper.error.add("  INFO: Stop Plugin");		// 플러그인 정지
		}
	}
	
	/**
	 * 시작 처리
	 */
	public void Start() {
		// Nothing is drawn until this flag is set, and Start itself draws nothing; the caller has
		// to call updateBody to produce the first frame.
		drawStart = true;
		LiveWallpaper.error.add("  INFO: Start Plugin");
	}

	/**
	 * 종료 처리
	 */
	public void Clear() {
		// Clearing both flags first keeps updateBody and drawExpression away from the bitmaps
		// recycled below, and makes getStatus report false.
		drawStart = false;
		pluginStatus = false;
		
		// 메모리 해제
		if (bmpDummy != null) {
			bmpDummy.recycle();
			bmpDummy = null;
		}
		if (bmpBody != null) {
			bmpBody.recycle();
			bmpBody = null;
		}
		if (offScreen != null) {
			offScreen.recycle();
			offScreen = null;
		}
		// Face images from the last setExpression; they are recycled here together with the base
		// bitmaps.
		if (bmpEyebrow != null) {
			bmpEyebrow.recycle();
			bmpEyebrow = null;
		}
		if (bmpEye1 != null) {
			bmpEye1.recycle();
			bmpEye1 = null;
		}
		if (bmpEye2 != null) {
			bmpEye2.recycle();
			bmpEye2 = null;
		}
		if (bmpEye3 != null) {
			bmpEye3.recycle();
			bmpEye3 = null;
		}
		if (bmpMouth1 != null) {
			bmpMouth1.recycle();
			bmpMouth1 = null;
		}
		if (bmpMouth2 != null) {
			bmpMouth2.recycle();
			bmpMouth2 = null;
		}
		if (bmpMouth3 != null) {
			bmpMouth3.recycle();
			bmpMouth3 = null;
		}
		
		LiveWallpaper.error.add("  INFO: Clear Plugin");
	}

	/**
	 * プラグイン読み込みステータス
	 */
	public boolean getStatus() {
		// Besides the load result, this turns false after any later image load failure and after
		// Clear.
		return pluginStatus;
	}
	
	/**
	 * 共通背景描画可否
	 */
	public boolean getBackgroundFlag() {
		return drawBackground;
	}

	/**
	 * 基本サイズ(幅)
	 */
	public int getCharWidth() {
		// The parsed [Base] value; 0 when the script gives none or gives a non-numeric one.
		return charWidth;
	}
	
	/**
	 * 基本サイズ(高さ)
	 */
	public int getCharHeight() {
		return charHeight;
	}
	
	/**
	 * プラグイン衣装Bitmap
	 */
	public Bitmap getBitmap() {
		// Null after a failed load or after Clear; otherwise the same bitmap object is updated in
		// place by updateBody and drawExpression.
		return offScreen;
	}
	
	/**
	 * 表情変化有効フラグ
	 * @param flag
	 */
	public void setExpressionFlag(boolean flag) {
		// Read only when drawExpression picks the next expression; the face on screen stays until
		// then.
		charExpression = flag;
	}
	
	/**
	 * R18モード有効フラグ
	 * @param flag
	 */
	public void setR18ModeFlag(boolean flag) {
		// Takes effect at the next updateBody, when createBodyBitmap reads the R18 tables for the
		// current hour and compares that entry with the one last drawn.
		r18Mode = flag;
	}
	
	/**
	 * WiFiフラグ
	 * @param flag
	 */
	public void setWifiFlag(boolean flag) {
		// Only a real change clears oldTimetable and redraws, because the WiFi tokens of the same
		// hour list draw differently in each state.
		if (wifiFlag != flag) {
			wifiFlag = flag;
			oldTimetable = "";
			updateBody();
		}
	}
	
	/**
	 * バッテリー
	 * @param binfo
	 */
	public void setBatteryInfo(int binfo) {
		// In battery mode, above 60 uses battery list 1, 31 to 60 list 2, and 30 or less list 3;
		// the value is read only at expression switches.
		batteryInfo = binfo;
	}
	
	
	/**
	 * 描画間隔
	 * @param i
	 */
	public void setInterval(int i) {
		// Divisor of 66 in drawExpression's scale factor: 33 doubles every hold count and 132
		// halves it.
		drawInterval = i;
	}
	
	/**
	 * 画像読み込み
	 * @param zipfile	ファイルパス
	 * @param filename	画像ファイル名
	 * @return Bitmap
	 */
	private Bitmap zipToBitmap(String zipfile, String filename) {
		// Starts from the 1x1 dummy, so a missing zip or entry, or an image that does not decode,
		// still returns a drawable bitmap.
		// The failure is recorded by setting pluginStatus to false, which getStatus then reports.
		// The zip is reopened on every call, and parts are decoded again each time they are drawn.
		Bitmap bmp = bmpDummy;
		File file = new File(zipfile);
		if (file.exists()) {
			try {
				// The entry is looked up by its exact name, and names keep the case written in the
				// script because setParameter lowercases only keys.
				ZipFile zipFile = new ZipFile(zipfile);
				ZipEntry entry = zipFile.getEntry(filename);
				if (entry == null) {
					zipFile.close();
					pluginStatus = false;
					LiveWallpaper.error.add("! ERROR: [GraphicLoader] GraphicFile Load Error");
					LiveWallpaper.error.add("  INFO: " + filename);
				} else {
					InputStream is = zipFile.getInputStream(entry);
					// decodeStream returns null for data it cannot decode, which is handled just
					// below.
					bmp = BitmapFactory.decodeStream(is);
					zipFile.close();
					if (bmp == null) {
						bmp = bmpDummy;
						pluginStatus = false;
						LiveWallpaper.error.add("! ERROR: [GraphicLoader] GraphicFile Load Error");
						LiveWallpaper.error.add("  INFO: " + filename);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				pluginStatus = false;
				LiveWallpaper.error.add("! ERROR: [GraphicLoader] GraphicFile Load Error");
				LiveWallpaper.error.add("  INFO: " + filename);
			}
		} else {
			// The constructor already checked this path, so this branch runs only if the file has
			// gone away since then.
			pluginStatus = false;
			LiveWallpaper.error.add("! ERROR: [GraphicLoader] PluginFile Not Found");
		}
		return(bmp);
	}
	
	/**
	 * 스크립트 로드 및 파라미터설정
	 * @param zipfile		파일패스
	 * @param filename	스크립트 파일명
	 * @return boolean	성공/실패유무
	 */
	private boolean loadScript(String zipfile, String filename) {
		// Counts every physical line, comments and blanks included, so warnings from setParameter
		// name the line as it stands in the file.
		int linecount = 1;			// 본문 라인수
		String line_str;			// 본문 라인내용
		String section = "";		// ini 섹션명
		try {
			// Zip내의 Script파일 Open
			ZipFile zipFile = new ZipFile(zipfile);
			ZipEntry entry = zipFile.getEntry(filename);
			if (entry == null) {
				zipFile.close();
				LiveWallpaper.error.add("! ERROR: ScriptFile Load Error");
				return false;
			}
			InputStream is = zipFile.getInputStream(entry);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			// 파일을 1행씩 읽어들인다.
			while ((line_str = reader.readLine()) != null) {
				// Spaces, tabs and ideographic spaces are removed anywhere in the line, not only
				// at the ends, so keys, values and file names cannot contain them: "item: 1, a
				// b.png" becomes "item:1,ab.png".
				line_str = line_str.replace(" ", "");
				line_str = line_str.replace("\t", "");
				line_str = line_str.replace("\u3000", "");
				// A line counts as a comment only when // is its first non-blank text; the empty
				// branch simply skips it.
				if (line_str.matches("^//.*") || line_str.length() == 0) {		// 주석&공백줄(및 내용이 없는 줄)의 경우 무시
					
				} else if (line_str.matches("\\[.*\\]")) {		// 섹션 판정
					// 해당 섹션의 변수 초기화
					section = line_str;
					// The section line keeps its brackets and original case, and setParameter
					// lowercases it. Clearing expressionID and oldTimetable here keeps an id list
					// or a repeated hour list from carrying into the next section.
					expressionID = ""; 
					oldTimetable = "";
				} else {
					// Lines before the first section header reach setParameter with an empty
					// section and are ignored there.
					setParameter(section, line_str, linecount);
				}
				linecount++;
			}
			// Cleared again so the next construction stage does not inherit parser state.
			expressionID = "";
			oldTimetable = "";
			zipFile.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			LiveWallpaper.error.add("! ERROR: ScriptFile Load Error");
			return false;
		}
	}
	
	/**
	 * 강제로 벗는다.
	 */
	public void castOff() {
		// Steps from 0 to 1 to 2 and stays at 2; each step clears oldTimetable so updateBody
		// rebuilds even within the same hour.
		if (castFlag == 0) {
			castFlag = 1;
			oldTimetable = "";
			updateBody();
		} else if (castFlag == 1) {
			castFlag = 2;
			oldTimetable = "";
			updateBody();
		}
	}
	
	/**
	 * 강제로 입는다.
	 */
	public void castOn() {
		// Returns to fully dressed from either undressed level; at 0 it does nothing.
		if (castFlag > 0) {
			castFlag = 0;
			oldTimetable = "";
			updateBody();
		}
	}
	
	/**
	 * 시간에 변화가 있을때 이미지 갱신
	 */
	public void updateBody() {
		// The body layer is rebuilt only when createBodyBitmap reports a change, but
		// drawExpression always gets true, so the face is drawn again even when the body stayed
		// the same.
		if (drawStart) {
			if (createBodyBitmap()) {
				// offScreen is wiped and replaced with the new body, which also removes the old
				// face parts; drawExpression then draws the face on top again.
				offCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				offCanvas.drawBitmap(bmpBody, 0, 0, null);
			}
			drawExpression(true);
		}
	}
	
	/**
	 * 몸 부분 작성
	 * @return boolean 변경여부
	 */
	private boolean createBodyBitmap() {
		// 시간처리
		long time = System.currentTimeMillis();
		// The current time is read afresh on every call, so a change of hour shows up at the first
		// updateBody after it.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week is 0 for Sunday
		// through 6 for Saturday, and 1 to 5 are Monday to Friday.
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// tt is never null here, because validityCheck filled every missing hour with "None".
		String tt;
		if (r18Mode) {
			if (week >= 1 && week <= 5) {	// 월~금요일(R18계 평일)
				tt = sWeekday18[hour];		// 한시간 단위의 액세서리 설정정보를 가져온다.
			} else {						// 토~일요일(R18 휴일)
				tt = sWeekend18[hour];		// 한시간 단위의 액세서리 설정정보를 가져온다.
			}
		} else {
			if (week >= 1 && week <= 5) {	// 월~금요일(평일)
				tt = sWeekday[hour];		// 한시간 단위의 액세서리 설정정보를 가져온다.
			} else {						// 토~일요일(휴일)
				tt = sWeekend[hour];		// 한시간 단위의 액세서리 설정정보를 가져온다.
			}
		}
		// A new day must rebuild even when the hour's list text is unchanged, because daily tokens
		// pick a different image for each day.
		if (oldWeek != week) {		// 요일이 바뀌엇다면?
			oldTimetable = "";
			oldWeek = week;
		}		
		// 전회와 다른 타임테이블일 경우
		if (!tt.equals(oldTimetable)) {		// 문자열의 내용을 판정
			// The whole body layer is cleared and drawn again from scratch; tokens draw in list
			// order, so later tokens cover earlier ones.
			bodyCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// Lowercasing makes tokens match regardless of case, in the same way checkTimetable
			// validated them.
			tt = tt.toLowerCase();				// 문자열을 모두 소문자로 변환한다.
			String[] stt = tt.split(",");		// 콤마로 구분된 문자열의 배열을 가져온다.
			// Tokens that match none of the patterns below are skipped silently here;
			// checkTimetable only warned about them.
			for (int i = 0; i < stt.length; i++) {
				// body부분
				if (stt[i].matches("^body\\d+")) {			// 공통부분인 body정규표현판정
					// "body12" becomes "12"; the pattern above already required the prefix to be
					// followed by digits only.
					stt[i] = stt[i].replace("body", "");
					if (stt[i].matches("-?\\d+")) {
						int id = Integer.valueOf(stt[i]);
						// These range and null checks repeat the validation, so an id that is not
						// defined draws nothing.
						if (id >= 0 && id < MaxItems) {
							if (sBody[id] != null) {
								bodyCanvas.drawBitmap(	
										zipToBitmap(zipPath, sBody[id]),
										sBodyX[id], sBodyY[id],
										null);
							}
						}
					}
				// dress부분
				} else if (stt[i].matches("^dress\\d+")) {		// 스커트정규표현 판정
					// Dresses are drawn only while fully dressed.
					if (castFlag == 0) {						// 벗었을 때 그리지 않음
						stt[i] = stt[i].replace("dress", "");
						if (stt[i].matches("-?\\d+")) {
							int id = Integer.valueOf(stt[i]);
							if (id >= 0 && id < MaxItems) {
								if (sDress[id] != null) {
									bodyCanvas.drawBitmap(	
											zipToBitmap(zipPath, sDress[id]),
											sDressX[id], sDressY[id],
											null);
								}
							}
						}
					}
				// 下着部分
				} else if (stt[i].matches("^underwear\\d+")) {		// 속옷의 정규표현판정
					// Traced: at castFlag 1 underwear is always drawn, at castFlag 0 only when
					// drawUnderwear is true, and at castFlag 2 never.
					if (castFlag < 2 
							&& (drawUnderwear || castFlag != 0)) {	// 전라일때 그리지 않음
						stt[i] = stt[i].replace("underwear", "");
						if (stt[i].matches("-?\\d+")) {
							int id = Integer.valueOf(stt[i]);
							if (id >= 0 && id < MaxItems) {
								if (sUnderwear[id] != null) {
									bodyCanvas.drawBitmap(	
											zipToBitmap(zipPath, sUnderwear[id]),
											sUnderwearX[id], sUnderwearY[id],
											null);
								}
							}
						}
					}
				// オブジェクト部分
				} else if (stt[i].matches("^accessory\\d+")) {
						// Accessories ignore castFlag and WiFi, so they appear in every state.
						stt[i] = stt[i].replace("accessory", "");
						if (stt[i].matches("-?\\d+")) {
							int id = Integer.valueOf(stt[i]);
							if (id >= 0 && id < MaxItems) {
								if (sAccessory[id] != null) {
									bodyCanvas.drawBitmap(	
											zipToBitmap(zipPath, sAccessory[id]),
											sAccessoryX[id], sAccessoryY[id],
											null);
								}
							}
						}
				// WiFi ON オブジェクト部分
				} else if (stt[i].matches("^wifion\\d+")) {
					// Drawn only while wifiFlag is true; for example, with wifiCastOff 1 and
					// castFlag 1 it is skipped, while with wifiCastOff 2 and castFlag 1 it is
					// drawn.
					if (	wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						stt[i] = stt[i].replace("wifion", "");
						if (stt[i].matches("-?\\d+")) {
							int id = Integer.valueOf(stt[i]);
							if (id >= 0 && id < MaxItems) {
								if (sWifiOn[id] != null) {
									bodyCanvas.drawBitmap(	
											zipToBitmap(zipPath, sWifiOn[id]),
											sWifiOnX[id], sWifiOnY[id],
											null);
								}
							}
						}
					}
				// WiFi OFF オブジェクト部分
				} else if (stt[i].matches("^wifioff\\d+")) {
					// Mirror of the WiFi ON case for when wifiFlag is false, under the same
					// undress rule.
					if (!wifiFlag && (
									wifiCastOff == 0												// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) { 					// 전라가 아니고 wifiCastOff가 2일때
						stt[i] = stt[i].replace("wifioff", "");
						if (stt[i].matches("-?\\d+")) {
							int id = Integer.valueOf(stt[i]);
							if (id >= 0 && id < MaxItems) {
								if (sWifiOff[id] != null) {
									bodyCanvas.drawBitmap(	
											zipToBitmap(zipPath, sWifiOff[id]),
											sWifiOffX[id], sWifiOffY[id],
											null);
								}
							}
						}
					}
				// command1st オブジェクト部分
				} else if (stt[i].matches("^command1st\\d+")) {
					// Each command group belongs to one undress level, so at most one of the two
					// groups is drawn for a given castFlag.
					if (castFlag == 1) {				// 1단계 벗은 상태일 때
						stt[i] = stt[i].replace("command1st", "");
						if (stt[i].matches("-?\\d+")) {
							int id = Integer.valueOf(stt[i]);
							if (id >= 0 && id < MaxItems) {
								if (sCommand1st[id] != null) {
									bodyCanvas.drawBitmap(	
											zipToBitmap(zipPath, sCommand1st[id]),
											sCommand1stX[id], sCommand1stY[id],
											null);
								}
							}
						}
					}
				// command2nd オブジェクト部分
				} else if (stt[i].matches("^command2nd\\d+")) {
					if (castFlag == 2) {					// 2단계 벗은 상태일 때
						stt[i] = stt[i].replace("command2nd", "");
						if (stt[i].matches("-?\\d+")) {
							int id = Integer.valueOf(stt[i]);
							if (id >= 0 && id < MaxItems) {
								if (sCommand2nd[id] != null) {
									bodyCanvas.drawBitmap(	
											zipToBitmap(zipPath, sCommand2nd[id]),
											sCommand2ndX[id], sCommand2ndY[id],
											null);
								}
							}
						}
					}
				// 曜日別 スカート部分
				} else if (stt[i].equals("dailydress1")) {
					// Daily tokens are whole words with no id; the day index picks the image, and
					// checkTimetable already required all seven days to be defined for any daily
					// token a list uses.
					if (castFlag == 0) {
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyDress1[week]),
								sDailyDress1X[week], sDailyDress1Y[week],
								null);
					}
				// 曜日別 スカート部分
				} else if (stt[i].equals("dailydress2")) {
					if (castFlag == 0) {
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyDress2[week]),
								sDailyDress2X[week], sDailyDress2Y[week],
								null);
					}
				// 曜日別 スカート部分
				} else if (stt[i].equals("dailydress3")) {
					if (castFlag == 0) {
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyDress3[week]),
								sDailyDress3X[week], sDailyDress3Y[week],
								null);
					}
				// 曜日別 スカート部分
				} else if (stt[i].equals("dailydress4")) {
					if (castFlag == 0) {
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyDress4[week]),
								sDailyDress4X[week], sDailyDress4Y[week],
								null);
					}
				// 曜日別 スカート部分
				} else if (stt[i].equals("dailydress5")) {
					if (castFlag == 0) {
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyDress5[week]),
								sDailyDress5X[week], sDailyDress5Y[week],
								null);
					}
				// 曜日別 下着部分
				} else if (stt[i].equals("dailyunderwear1")) {
					// Same undress rule as the plain underwear tokens.
					if (castFlag < 2 && (drawUnderwear || castFlag != 0)) {		// 전라일때 그리지 않음
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyUnderwear1[week]),
								sDailyUnderwear1X[week], sDailyUnderwear1Y[week],
								null);
					}
				} else if (stt[i].equals("dailyunderwear2")) {
					if (castFlag < 2 && (drawUnderwear || castFlag != 0)) {		// 전라일때 그리지 않음
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyUnderwear2[week]),
								sDailyUnderwear2X[week], sDailyUnderwear2Y[week],
								null);
					}
				} else if (stt[i].equals("dailyunderwear3")) {
					if (castFlag < 2 && (drawUnderwear || castFlag != 0)) {		// 전라일때 그리지 않음
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyUnderwear3[week]),
								sDailyUnderwear3X[week], sDailyUnderwear3Y[week],
								null);
					}
				} else if (stt[i].equals("dailyunderwear4")) {
					if (castFlag < 2 && (drawUnderwear || castFlag != 0)) {		// 전라일때 그리지 않음
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyUnderwear4[week]),
								sDailyUnderwear4X[week], sDailyUnderwear4Y[week],
								null);
					}
				} else if (stt[i].equals("dailyunderwear5")) {
					if (castFlag < 2 && (drawUnderwear || castFlag != 0)) {		// 전라일때 그리지 않음
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyUnderwear5[week]),
								sDailyUnderwear5X[week], sDailyUnderwear5Y[week],
								null);
					}
				// 曜日別 オブジェクト部分
				} else if (stt[i].equals("dailyaccessory1")) {
					// Daily accessories, like plain ones, are drawn in every state.
					bodyCanvas.drawBitmap(	
							zipToBitmap(zipPath, sDailyAccessory1[week]),
							sDailyAccessory1X[week], sDailyAccessory1Y[week],
							null);
				} else if (stt[i].equals("dailyaccessory2")) {
					bodyCanvas.drawBitmap(	
							zipToBitmap(zipPath, sDailyAccessory2[week]),
							sDailyAccessory2X[week], sDailyAccessory2Y[week],
							null);
				} else if (stt[i].equals("dailyaccessory3")) {
					bodyCanvas.drawBitmap(	
							zipToBitmap(zipPath, sDailyAccessory3[week]),
							sDailyAccessory3X[week], sDailyAccessory3Y[week],
							null);
				} else if (stt[i].equals("dailyaccessory4")) {
					bodyCanvas.drawBitmap(	
							zipToBitmap(zipPath, sDailyAccessory4[week]),
							sDailyAccessory4X[week], sDailyAccessory4Y[week],
							null);
				} else if (stt[i].equals("dailyaccessory5")) {
					bodyCanvas.drawBitmap(	
							zipToBitmap(zipPath, sDailyAccessory5[week]),
							sDailyAccessory5X[week], sDailyAccessory5Y[week],
							null);
				// 曜日別 WiFi ON オブジェクト部分
				} else if (stt[i].equals("dailywifion1")) {
					// Same WiFi and undress rule as the plain wifion tokens.
					if (wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOn1[week]),
								sDailyWifiOn1X[week], sDailyWifiOn1Y[week],
								null);
					}
				} else if (stt[i].equals("dailywifion2")) {
					if (wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOn2[week]),
								sDailyWifiOn2X[week], sDailyWifiOn2Y[week],
								null);
					}
				} else if (stt[i].equals("dailywifion3")) {
					if (wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOn3[week]),
								sDailyWifiOn3X[week], sDailyWifiOn3Y[week],
								null);
					}
				} else if (stt[i].equals("dailywifion4")) {
					if (wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOn4[week]),
								sDailyWifiOn4X[week], sDailyWifiOn4Y[week],
								null);
					}
				} else if (stt[i].equals("dailywifion5")) {
					if (wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOn5[week]),
								sDailyWifiOn5X[week], sDailyWifiOn5Y[week],
								null);
					}
				// 曜日別 WiFi OFF オブジェクト部分
				} else if (stt[i].equals("dailywifioff1")) {
					// Same rule as the plain wifioff tokens: drawn only while wifiFlag is false.
					if (!wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOff1[week]),
								sDailyWifiOff1X[week], sDailyWifiOff1Y[week],
								null);
					}
				} else if (stt[i].equals("dailywifioff2")) {
					if (!wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOff2[week]),
								sDailyWifiOff2X[week], sDailyWifiOff2Y[week],
								null);
					}
				} else if (stt[i].equals("dailywifioff3")) {
					if (!wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOff3[week]),
								sDailyWifiOff3X[week], sDailyWifiOff3Y[week],
								null);
					}
				} else if (stt[i].equals("dailywifioff4")) {
					if (!wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOff4[week]),
								sDailyWifiOff4X[week], sDailyWifiOff4Y[week],
								null);
					}
				} else if (stt[i].equals("dailywifioff5")) {
					if (!wifiFlag && (
									wifiCastOff == 0													// wifiCastOff가 0이거나
									|| (wifiCastOff == 1 && castFlag == 0)						// 벗지 않고 wifiCastOff가 1일때
									|| (wifiCastOff == 2 && castFlag < 2))) {					// 전라가 아니고 wifiCastOff가 2일때
						bodyCanvas.drawBitmap(	
								zipToBitmap(zipPath, sDailyWifiOff5[week]),
								sDailyWifiOff5X[week], sDailyWifiOff5Y[week],
								null);
					}
				// none部分
				} else if (stt[i].equals("none")) {
					// "none" ends the list: later tokens are not drawn, and "none" on its own
					// leaves the body layer empty.
					break;
				}
			}
			// Recorded so later calls can skip redrawing while the selected entry stays the same.
			oldTimetable = tt;
			
			// true tells updateBody to copy the new body layer into offScreen.
			return true;
		} else {
			// 변경 없음
			return false;
		}
	}
	
	/**
	 * 1프레임마다 표정변화
	 * @param flag
	 * @return boolean
	 */
	public boolean drawExpression(boolean flag) {
		// flag true forces a face redraw even when no animation state changes; updateBody passes
		// true. The return value tells the caller whether offScreen was changed in this call.
		boolean result = flag;
		
		// With no expressions there are no face images, so nothing is drawn and false is returned.
		if (!drawStart || expressionItems == 0)	{	// 표정 시작 불가&데이터가 없는 경우
			return false;
		}
	
		// Scale factor for hold counts: 1 at an interval of 66 and 2 at 33, so the counts grow as
		// the interval shrinks.
		float fwait = 66f / drawInterval;
		if (expressionWait > 0) {
			expressionWait--;
		} else {
			// A new expression is chosen only once the wait has run out and the eye is in state 3
			// with its hold finished; setExpression then zeroes both holds, so in this same call
			// the eye moves on to state 4 and the mouth gets a new random state.
			if (eyeFlag == 3 && eyeWeight <= 0) {
				
				if (charExpression) {
					// A value from 0 to 99 taken modulo the slot count: with 3 slots r is 0, 1 or
					// 2, all of them filled slots.
					int r = (int)Math.floor(Math.random() * 100) % expressionItems;
					// 表情切り替え
					setExpression(r);
				} else {
					// The battery lists exist whenever expressionItems is above zero, because
					// validityCheck fails the load otherwise.
					if (batteryInfo > 60) {
						// 表情切り替え
						String[] batt = sBattery[0].split(",");
						// Picks one id from the comma list: "2,5" gives index 0 or 1, and so slot
						// 2 or slot 5.
						int r = (int)Math.floor(Math.random() * 100) % batt.length;
						setExpression(Integer.valueOf(batt[r]));
					} else if (batteryInfo > 30 && batteryInfo <= 60) {
						// 表情切り替え
						String[] batt = sBattery[1].split(",");
						int r = (int)Math.floor(Math.random() * 100) % batt.length;
						setExpression(Integer.valueOf(batt[r]));
					} else {
						// 表情切り替え
						String[] batt = sBattery[2].split(",");
						int r = (int)Math.floor(Math.random() * 100) % batt.length;
						setExpression(Integer.valueOf(batt[r]));
					}
				}
				// 表情変化待ち
				double r = Math.floor(Math.random() * 500 + 200);
				// The wait is 200 to 699 frames times fwait; with fwait 2 that is 400 to 1398
				// frames.
				expressionWait = (int)(r * fwait);
				result = true;
			}
		}
		// 目処理
		if (eyeWeight > 0) {			// 目をそのまま維持
			// Each eye state holds for eyeWeight frames and then moves one step through the cycle
			// 1, 2, 3, 4 and back to 1.
			eyeWeight--;
		} else {		// 目を次へ移行
			if (eyeWeight <= 0) {
				if (eyeFlag == 2) {						// 중간에서 가늘게
					double r = Math.random() * 100;
					// In about 5 transitions out of 100 the narrow state holds 50 to 149 frames
					// instead of 2.
					if (r < 5) {							// 가끔 오래 유지한다.
						r = Math.floor(Math.random() * 100) + 50;
						eyeWeight = (int)(r * fwait);
					} else {
						eyeWeight = (int)(2 * fwait);
					}
					eyeFlag = 3;
				} else if (eyeFlag == 3) {				// 가늘게에서 눈을 감는다.
					// With fwait 1, (int)(0.5) is 0, so the closed state lasts a single frame
					// before the eye opens wide.
					eyeWeight = (int)(0.5f * fwait);
					eyeFlag = 4;
				} else if (eyeFlag == 4) {				// 눈감음에서 눈을 크게 뜸
					// Wide open holds 2 to 101 frames, times fwait.
					double r = Math.floor(Math.random() * 100) + 2;
					eyeWeight = (int)(r * fwait);
					eyeFlag = 1;
				} else {								// 크게뜸에서 중간으로
					eyeWeight = (int)(1 * fwait);
					eyeFlag = 2;
				}
			}
			// Every eye state change needs a redraw.
			result = true;
		}

		// 입처리
		if (mouthWeight > 0) {
			mouthWeight--;
		} else {
			if (mouthWeight <= 0) {
				// m is 0, 1 or 2, taken from a value between 0 and 99, and the new mouth state
				// holds 100 to 199 frames times fwait; the new state may be the same as the old
				// one.
				double r = Math.floor(Math.random() * 100);
				int m = (int)r % 3;
				r = Math.floor(Math.random() * 100) + 100;
				mouthWeight = (int)(r * fwait);
				
				if (m == 2) {
					mouthFlag = 3;
				} else if (m == 1) {
					mouthFlag = 2;
				} else {
					mouthFlag = 1;
				}
			}
			result = true;
		}
		if (result) {
			// The old face areas are restored from the clean body layer, which erases last frame's
			// parts without clearing the whole output; all three are restored before any part is
			// drawn, since the parts may overlap.
			copyBitmap(bmpBody, offScreen, oldEyebrow);				// 描画座標(복사해오기)
			copyBitmap(bmpBody, offScreen, oldMouth);				// 描画座標(복사해오기)
			copyBitmap(bmpBody, offScreen, oldEye);					// 描画座標(복사해오기)
			// Mouth first, then eye, then eyebrow, so the eyebrow lies on top wherever the parts
			// overlap.
			if (mouthFlag == 3) {									// 입이 크게 뜸
				offCanvas.drawBitmap(bmpMouth3, posMouth3X, posMouth3Y, null);
				// The rect records the full image bounds, so the next frame erases exactly this
				// area.
				oldMouth = new Rect(posMouth3X, posMouth3Y,			// 描画座標(기록해 두기)
						posMouth3X + bmpMouth3.getWidth(),
						posMouth3Y + bmpMouth3.getHeight());
			} else if (mouthFlag == 2) {							// 입이 중간정도로 뜸
				offCanvas.drawBitmap(bmpMouth2, posMouth2X, posMouth2Y, null);
				oldMouth = new Rect(posMouth2X, posMouth2Y,			// 描画座標(コピー前status)
						posMouth2X + bmpMouth2.getWidth(),
						posMouth2Y + bmpMouth2.getHeight());
			} else {												// 입이 작게 뜸
				offCanvas.drawBitmap(bmpMouth1, posMouth1X, posMouth1Y, null);
				oldMouth = new Rect(posMouth1X, posMouth1Y,			// 描画座標(コピー前status)
						posMouth1X + bmpMouth1.getWidth(),
						posMouth1Y + bmpMouth1.getHeight());
			}
			if (eyeFlag == 2 || eyeFlag == 4) {						// 눈이 중간정도로 뜸 & 눈 감음 (보이는 이미지는 중간정도로 뜬)
				offCanvas.drawBitmap(bmpEye2, posEye2X, posEye2Y, null);
				oldEye = new Rect(posEye2X, posEye2Y,				// 描画座標(コピー前status)
						posEye2X + bmpEye2.getWidth(),
						posEye2Y + bmpEye2.getHeight());
			} else if (eyeFlag == 3) {								// 눈이 가늘게 뜸
				offCanvas.drawBitmap(bmpEye3, posEye3X, posEye3Y, null);
				oldEye = new Rect(posEye3X, posEye3Y,				// 描画座標(コピー前status)
						posEye3X + bmpEye3.getWidth(),
						posEye3Y + bmpEye3.getHeight());
			} else {
				offCanvas.drawBitmap(bmpEye1, posEye1X, posEye1Y, null);
				oldEye = new Rect(posEye1X, posEye1Y,				// 描画座標(コピー前status)
						posEye1X + bmpEye1.getWidth(),
						posEye1Y + bmpEye1.getHeight());
			}
			offCanvas.drawBitmap(bmpEyebrow, posEyebrowX, posEyebrowY, null);
			oldEyebrow = new Rect(posEyebrowX, posEyebrowY,			// 描画座標(コピー前status)
					posEyebrowX + bmpEyebrow.getWidth(),
					posEyebrowY + bmpEyebrow.getHeight());
		}
		
		return(result);
	}
	
	private void copyBitmap(Bitmap src, Bitmap dest, Rect r) {
		// Moves one rectangle of pixels from src to the same place in dest through an int array of
		// width times height; the rect has to lie inside both bitmaps, since Bitmap.getPixels and
		// setPixels reject areas outside their bounds.
		int[] pixels = new int[r.width() * r.height()];
		src.getPixels(pixels, 0, r.width(), r.left, r.top, r.width(), r.height());
		dest.setPixels(pixels, 0, r.width(), r.left, r.top, r.width(), r.height());
	}
	
	/**
	 * 表情切り替え
	 * @param num
	 */
	private void setExpression(int num) {
		// The old face bitmaps are released before the new set is decoded, so the two sets are
		// never held together. A part that failed to load holds the shared dummy, which stays.
		String[] zipData;
		
		// 이미지매모리 해방
		if (bmpEyebrow != null && bmpEyebrow != bmpDummy) {
			bmpEyebrow.recycle();
			bmpEyebrow = null;
		}
		if (bmpEye1 != null && bmpEye1 != bmpDummy) {
			bmpEye1.recycle();
			bmpEye1 = null;
		}
		if (bmpEye2 != null && bmpEye2 != bmpDummy) {
			bmpEye2.recycle();
			bmpEye2 = null;
		}
		if (bmpEye3 != null && bmpEye3 != bmpDummy) {
			bmpEye3.recycle();
			bmpEye3 = null;
		}
		if (bmpMouth1 != null && bmpMouth1 != bmpDummy) {
			bmpMouth1.recycle();
			bmpMouth1 = null;
		}
		if (bmpMouth2 != null && bmpMouth2 != bmpDummy) {
			bmpMouth2.recycle();
			bmpMouth2 = null;
		}
		if (bmpMouth3 != null && bmpMouth3 != bmpDummy) {
			bmpMouth3.recycle();
			bmpMouth3 = null;
		}
		
		// 설정파일을 읽음(분석&업데이트)
		zipData = sEyebrow[num].split(",");
		// Each slot value is "file,x,y": "eb01.png,120,85" loads eb01.png from the zip and places
		// it at x 120, y 85.
		bmpEyebrow = zipToBitmap(zipPath, zipData[0]);
		posEyebrowX = Integer.valueOf(zipData[1]);
		posEyebrowY = Integer.valueOf(zipData[2]);
		zipData = sEye1[num].split(",");
		bmpEye1 = zipToBitmap(zipPath, zipData[0]);
		posEye1X = Integer.valueOf(zipData[1]);
		posEye1Y = Integer.valueOf(zipData[2]);
		zipData = sEye2[num].split(",");
		bmpEye2 = zipToBitmap(zipPath, zipData[0]);
		posEye2X = Integer.valueOf(zipData[1]);
		posEye2Y = Integer.valueOf(zipData[2]);
		zipData = sEye3[num].split(",");
		bmpEye3 = zipToBitmap(zipPath, zipData[0]);
		posEye3X = Integer.valueOf(zipData[1]);
		posEye3Y = Integer.valueOf(zipData[2]);
		zipData = sMouth1[num].split(",");
		bmpMouth1 = zipToBitmap(zipPath, zipData[0]);
		posMouth1X = Integer.valueOf(zipData[1]);
		posMouth1Y = Integer.valueOf(zipData[2]);
		zipData = sMouth2[num].split(",");
		bmpMouth2 = zipToBitmap(zipPath, zipData[0]);
		posMouth2X = Integer.valueOf(zipData[1]);
		posMouth2Y = Integer.valueOf(zipData[2]);
		zipData = sMouth3[num].split(",");
		bmpMouth3 = zipToBitmap(zipPath, zipData[0]);
		posMouth3X = Integer.valueOf(zipData[1]);
		posMouth3Y = Integer.valueOf(zipData[2]);
		// Zeroed holds make the caller's eye and mouth steps advance in the same call, so the new
		// face appears with fresh states.
		eyeWeight = 0;
		mouthWeight = 0;
	}
	
	/**
	 * iniファイルの各パラメーターの有効性を検証する
	 * @return 有効性
	 */
	private boolean validityCheck() {
		// Checks go on after an error, so every problem is logged in one pass before the result is
		// returned.
		boolean flag = true;
		// サイズチェック
		if (charWidth <= 0 || charHeight <= 0) {
			LiveWallpaper.error.add("! ERROR: [Base] Size Error");
			flag = false;
		}
		// 表情パート
		for (int i = 0; i < MaxExpressionItems; i++) {
			// Counts filled eyebrow slots from 0 up to the first empty one, with the eyebrow
			// standing in for the whole expression, so a random pick of 0 to the count - 1 always
			// finds one. When slot 0 is empty the count stays 0, and drawExpression then returns
			// early on every call.
			if (sEyebrow[i] != null) {
				expressionItems++;
			} else {
				if (i == 0) {
					LiveWallpaper.error.add("* WARNING: [Expression] Empty");
				}
				break;
			}
		}
		// Each id in a battery list must point at a slot with an eyebrow defined; setParameter
		// already checked that each id is within 0 to 19.
		for (int i = 0; i < 3; i++) {
			if (sBattery[i] != null) {
				String[] be = sBattery[i].split(",");
				for (int j = 0; j < be.length; j++) {
					if (sEyebrow[Integer.valueOf(be[j])] == null) {
						LiveWallpaper.error.add("! ERROR: [BatteryExpression] Battery" + String.valueOf(i + 1) + " Expression ID Error");
						flag = false;
					}
				}
			} else if (expressionItems <= 0) {
				// With no expressions, a missing battery list is only a warning, and the check
				// stops at the first one that is missing.
				LiveWallpaper.error.add("* WARNING: [BatteryExpression] Battery" + String.valueOf(i + 1) + " Empty");
				break;
			} else {
				// With expressions defined, all three lists are required, since drawExpression may
				// read any of them.
				LiveWallpaper.error.add("! ERROR: [BatteryExpression] Battery" + String.valueOf(i + 1) + " Empty");
				flag = false;
			}
		}
		
		// 時間パート (Weekday)
		for (int i = 0; i < 24; i++) {
			if (sWeekday[i] != null) {
				// This compares references, not text: an hour that setParameter copied from a bare
				// hour line shares the previous hour's String object and is not checked again,
				// while equal text written out on its own line is checked again.
				if (i == 0 || oldTimetable != sWeekday[i]) {
					if (!checkTimetable(sWeekday[i], "[Weekday]")) {
						flag = false;
					}
				}		// 最初の1回目または前回内容変更ありの場合、記号解析
			} else {
				// A missing hour becomes "None", which createBodyBitmap draws as an empty body
				// layer; it is only a warning.
				sWeekday[i] = "None";
				LiveWallpaper.error.add("* WARNING: [Weekday] ID:" + String.valueOf(i) + " Not Found \"Use Default (None)\"");
			}
			// oldTimetable carries the previous hour into the next step, and the last value is
			// left for the constructor to clear.
			oldTimetable = sWeekday[i];
		}
		// 時間パート (Weekend)
		for (int i = 0; i < 24; i++) {
			if (sWeekend[i] != null) {
				// Same rules as the weekday loop; oldTimetable still holds weekday hour 23 at this
				// point, but hour 0 is always checked anyway.
				if (i == 0 || oldTimetable != sWeekend[i]) {
					if (!checkTimetable(sWeekend[i], "[Weekend]")) {
						flag = false;
					}
				}		// 最初の1回目または前回内容変更ありの場合、記号解析
			} else {
				sWeekend[i] = "None";
				LiveWallpaper.error.add("* WARNING: [Weekend] ID:" + String.valueOf(i) + " Not Found \"Use Default (None)\"");
			}
			oldTimetable = sWeekend[i];
		}
		// R18時間パート (Weekday)
		for (int i = 0; i < 24; i++) {
			if (sWeekday18[i] != null) {
				if (i == 0 || oldTimetable != sWeekday18[i]) {
					if (!checkTimetable(sWeekday18[i], "[Weekday18]")) {
						flag = false;
					}
				}		// 最初の1回目または前回内容変更ありの場合、記号解析
			} else {
				sWeekday18[i] = "None";
				LiveWallpaper.error.add("* WARNING: [Weekday18] ID:" + String.valueOf(i) + " Not Found \"Use Default (None)\"");
			}
			oldTimetable = sWeekday18[i];
		}
		// R18時間パート (Weekend)
		for (int i = 0; i < 24; i++) {
			if (sWeekend18[i] != null) {
				if (i == 0 || oldTimetable != sWeekend18[i]) {
					if (!checkTimetable(sWeekend18[i], "[Weekend18]")) {
						flag = false;
					}
				}		// 最初の1回目または前回内容変更ありの場合、記号解析
			} else {
				sWeekend18[i] = "None";
				LiveWallpaper.error.add("* WARNING: [Weekend18] ID:" + String.valueOf(i) + " Not Found \"Use Default (None)\"");
			}
			oldTimetable = sWeekend18[i];
		}
		return(flag);
	}

	/**
	 * タイムテーブル記号解析
	 * @param str		記号文字列
	 * @param section	対象セクション
	 * @return boolean	有効性
	 */
	private boolean checkTimetable(String str, String section) {
		// Checks one hour list. The first bad token makes the result false and ends the scan, so
		// later tokens in that list go unchecked; unknown tokens only warn and the scan goes on.
		boolean error = false;
		int id;
		// An empty array comes only from text made of commas alone, such as ",,", because split
		// drops trailing empty strings.
		String[] stt = str.split(",");		// 読み込んだ文字列をカンマで分割する
		if (stt.length > 0) {
			for (int i = 0; i < stt.length; i++) {
				// The token is kept as written so the log shows it as it appears in the script.
				String tmp = stt[i];
				stt[i] = stt[i].toLowerCase();		// 強制的に小文字に統一する
				// body
				if (stt[i].matches("^body\\d+")) {
					// For plain parts the id must be from 0 to 19 and defined in its item section.
					stt[i] = stt[i].replace("body", "");
					if (stt[i].matches("-?\\d+")) {		// IDの存在をチェック
						id = Integer.valueOf(stt[i]);
						if (id >= 0 && id < MaxItems) {
							if (sBody[id] == null) {
								// body Item Not Found
								LiveWallpaper.error.add("! ERROR: " + section + " Item Not Found \"" + tmp + "\"");
								error = true;
								break;
							}
							// 画像ファイルの有無はロード時にチェックする
						} else {
							// body ID Out Of Range
							LiveWallpaper.error.add("! ERROR: " + section + " Out Of Range \"" + tmp + "\"");
							error = true;
							break;
						}
					} else {
						// Unknown body Item
						LiveWallpaper.error.add("! ERROR: " + section + " Unknown Body Item \"" + tmp + "\"");
						error = true;
						break;
					}
				// dress
				} else if (stt[i].matches("^dress\\d+")) {
					stt[i] = stt[i].replace("dress", "");
					if (stt[i].matches("-?\\d+")) {		// IDの存在をチェック
						id = Integer.valueOf(stt[i]);
						if (id >= 0 && id < MaxItems) {
							if (sDress[id] == null) {
								// dress Item Not Found
								LiveWallpaper.error.add("! ERROR: " + section + " Item Not Found \"" + tmp + "\"");
								error = true;
								break;
							}
							// 画像ファイルの有無はロード時にチェックする
						} else {
							// dress ID Out Of Range
							LiveWallpaper.error.add("! ERROR: " + section + " Out Of Range \"" + tmp + "\"");
							error = true;
							break;
						}
					} else {
						// Unknown dress Item
						LiveWallpaper.error.add("! ERROR: " + section + " Unknown Dress Item \"" + tmp + "\"");
						error = true;
						break;
					}
				// underwear
				} else if (stt[i].matches("^underwear\\d+")) {
					stt[i] = stt[i].replace("underwear", "");
					if (stt[i].matches("-?\\d+")) {		// IDの存在をチェック
						id = Integer.valueOf(stt[i]);
						if (id >= 0 && id < MaxItems) {
							if (sUnderwear[id] == null) {
								// underwear Item Not Found
								LiveWallpaper.error.add("! ERROR: " + section + " Item Not Found \"" + tmp + "\"");
								error = true;
								break;
							}
							// 画像ファイルの有無はロード時にチェックする
						} else {
							// underwear ID Out Of Range
							LiveWallpaper.error.add("! ERROR: " + section + " Out Of Range \"" + tmp + "\"");
							error = true;
							break;
						}
					} else {
						// Unknown underwear Item
						LiveWallpaper.error.add("! ERROR: " + section + " Unknown Underwear Item \"" + tmp + "\"");
						error = true;
						break;
					}
				// accessory
				} else if (stt[i].matches("^accessory\\d+")) {
					stt[i] = stt[i].replace("accessory", "");
					if (stt[i].matches("-?\\d+")) {		// IDの存在をチェック
						id = Integer.valueOf(stt[i]);
						if (id >= 0 && id < MaxItems) {
							if (sAccessory[id] == null) {
								// accessory Item Not Found
								LiveWallpaper.error.add("! ERROR: " + section + " Item Not Found \"" + tmp + "\"");
								error = true;
								break;
							}
							// 画像ファイルの有無はロード時にチェックする
						} else {
							// accessory ID Out Of Range
							LiveWallpaper.error.add("! ERROR: " + section + " Out Of Range \"" + tmp + "\"");
							error = true;
							break;
						}
					} else {
						// Unknown accessory Item
						LiveWallpaper.error.add("! ERROR: " + section + " Unknown Accessory Item \"" + tmp + "\"");
						error = true;
						break;
					}
				// WiFi ON
				} else if (stt[i].matches("^wifion\\d+")) {
					stt[i] = stt[i].replace("wifion", "");
					if (stt[i].matches("-?\\d+")) {		// IDの存在をチェック
						id = Integer.valueOf(stt[i]);
						if (id >= 0 && id < MaxItems) {
							if (sWifiOn[id] == null) {
								// wifiOn Item Not Found
								LiveWallpaper.error.add("! ERROR: " + section + " Item Not Found \"" + tmp + "\"");
								error = true;
								break;
							}
							// 画像ファイルの有無はロード時にチェックする
						} else {
							// wifiOn ID Out Of Range
							LiveWallpaper.error.add("! ERROR: " + section + " Out Of Range \"" + tmp + "\"");
							error = true;
							break;
						}
					} else {
						// Unknown WifiOn Item
						LiveWallpaper.error.add("! ERROR: " + section + " Unknown WifiOn Item \"" + tmp + "\"");
						error = true;
						break;
					}
				// WiFi OFF
				} else if (stt[i].matches("^wifioff\\d+")) {
					stt[i] = stt[i].replace("wifioff", "");
					if (stt[i].matches("-?\\d+")) {		// IDの存在をチェック
						id = Integer.valueOf(stt[i]);
						if (id >= 0 && id < MaxItems) {
							if (sWifiOff[id] == null) {
								// wifiOff Item Not Found
								LiveWallpaper.error.add("! ERROR: " + section + " Item Not Found \"" + tmp + "\"");
								error = true;
								break;
							}
							// 画像ファイルの有無はロード時にチェックする
						} else {
							// wifiOff ID Out Of Range
							LiveWallpaper.error.add("! ERROR: " + section + " Out Of Range \"" + tmp + "\"");
							error = true;
							break;
						}
					} else {
						// Unknown WifiOff Item
						LiveWallpaper.error.add("! ERROR: " + section + " Unknown WifiOff Item \"" + tmp + "\"");
						error = true;
						break;
					}
				// Command1st
				} else if (stt[i].matches("^command1st\\d+")) {
					stt[i] = stt[i].replace("command1st", "");
					if (stt[i].matches("-?\\d+")) {		// IDの存在チェック
						id = Integer.valueOf(stt[i]);
						if (id >= 0 && id < MaxItems) {
							if (sCommand1st[id] == null) {
								// Command1st Item Not Found
								LiveWallpaper.error.add("! ERROR: " + section + " Item Not Found \"" + tmp + "\"");
								error = true;
								break;
							}
							// 画像ファイルの有無はロード時にチェックする
						} else {
							// Command1st ID Out Of Range
							LiveWallpaper.error.add("! ERROR: " + section + " Out Of Range \"" + tmp + "\"");
							error = true;
							break;
						}
					} else {
						// Unknown Command1st Item
						LiveWallpaper.error.add("! ERROR: " + section + " Unknown Command1st Item \"" + tmp + "\"");
						error = true;
						break;
					}
				// Command2nd
				} else if (stt[i].matches("^command2nd\\d+")) {
					stt[i] = stt[i].replace("command2nd", "");
					if (stt[i].matches("-?\\d+")) {		// IDの存在チェック
						id = Integer.valueOf(stt[i]);
						if (id >= 0 && id < MaxItems) {
							if (sCommand2nd[id] == null) {
								// Command2nd Item Not Found
								LiveWallpaper.error.add("! ERROR: " + section + " Item Not Found \"" + tmp + "\"");
								error = true;
								break;
							}
							// 画像ファイルの有無はロード時にチェックする
						} else {
							// Command2nd ID Out Of Range
							LiveWallpaper.error.add("! ERROR: " + section + " Out Of Range \"" + tmp + "\"");
							error = true;
							break;
						}
					} else {
						// Unknown Command2nd Item
						LiveWallpaper.error.add("! ERROR: " + section + " Unknown Command2nd Item \"" + tmp + "\"");
						error = true;
						break;
					}
				// DailyDress1
				} else if (stt[i].equals("dailydress1")) {
					// Daily tokens need all seven days defined, because createBodyBitmap reads the
					// current day's entry directly.
					for (int j = 0; j < 7; j++) {
						if (sDailyDress1[j] == null) {
							// DailyDress1 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyDress1 Item Not Found");
							error = true;
							break;
						}
					}
					// The inner break only leaves the day loop; this break leaves the token loop.
					if (error) {
						break;
					}
				// DailyDress2
				} else if (stt[i].equals("dailydress2")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyDress2[j] == null) {
							// DailyDress2 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyDress2 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyDress3
				} else if (stt[i].equals("dailydress3")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyDress3[j] == null) {
							// DailyDress3 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyDress3 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyDress4
				} else if (stt[i].equals("dailydress4")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyDress4[j] == null) {
							// DailyDress4 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyDress4 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyDress5
				} else if (stt[i].equals("dailydress5")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyDress5[j] == null) {
							// DailyDress5 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyDress5 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOn1
				} else if (stt[i].equals("dailywifion1")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOn1[j] == null) {
							// DailyWifiOn1 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOn1 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOn2
				} else if (stt[i].equals("dailywifion2")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOn2[j] == null) {
							// DailyWifiOn2 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOn2 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOn3
				} else if (stt[i].equals("dailywifion3")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOn3[j] == null) {
							// DailyWifiOn3 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOn3 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOn4
				} else if (stt[i].equals("dailywifion4")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOn4[j] == null) {
							// DailyWifiOn4 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOn4 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOn5
				} else if (stt[i].equals("dailywifion5")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOn5[j] == null) {
							// DailyWifiOn5 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOn5 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOff1
				} else if (stt[i].equals("dailywifioff1")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOff1[j] == null) {
							// DailyWifiOff1 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOff1 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOff2
				} else if (stt[i].equals("dailywifioff2")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOff2[j] == null) {
							// DailyWifiOff2 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOff2 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOff3
				} else if (stt[i].equals("dailywifioff3")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOff3[j] == null) {
							// DailyWifiOff3 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOff3 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOff4
				} else if (stt[i].equals("dailywifioff4")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOff4[j] == null) {
							// DailyWifiOff4 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOff4 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// DailyWifiOff5
				} else if (stt[i].equals("dailywifioff5")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyWifiOff5[j] == null) {
							// DailyWifiOff5 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyWifiOff5 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyunderwear1
				} else if (stt[i].equals("dailyunderwear1")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyUnderwear1[j] == null) {
							// dailyunderwear1	Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyUnderwear1 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyunderwear2
				} else if (stt[i].equals("dailyunderwear2")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyUnderwear2[j] == null) {
							// dailyunderwear2	Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyUnderwear2 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyunderwear3
				} else if (stt[i].equals("dailyunderwear3")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyUnderwear3[j] == null) {
							// dailyunderwear3	Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyUnderwear3 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyunderwear4
				} else if (stt[i].equals("dailyunderwear4")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyUnderwear4[j] == null) {
							// dailyunderwear4	Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyUnderwear4 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyunderwear5
				} else if (stt[i].equals("dailyunderwear5")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyUnderwear5[j] == null) {
							// dailyunderwear5	Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyUnderwear5 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyaccessory1
				} else if (stt[i].equals("dailyaccessory1")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyAccessory1[j] == null) {
							// DailyAccessory1 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyAccessory1 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyaccessory2
				} else if (stt[i].equals("dailyaccessory2")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyAccessory2[j] == null) {
							// dailyaccessory2 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyAccessory2 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyaccessory3
				} else if (stt[i].equals("dailyaccessory3")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyAccessory3[j] == null) {
							// dailyaccessory3 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyAccessory3 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyaccessory4
				} else if (stt[i].equals("dailyaccessory4")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyAccessory4[j] == null) {
							// dailyaccessory4 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyAccessory4 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// dailyaccessory5
				} else if (stt[i].equals("dailyaccessory5")) {
					for (int j = 0; j < 7; j++) {
						if (sDailyAccessory5[j] == null) {
							// dailyaccessory5 Item Not Found
							LiveWallpaper.error.add("! ERROR: " + section + " DailyAccessory5 Item Not Found");
							error = true;
							break;
						}
					}
					if (error) {
						break;
					}
				// None
				} else if (stt[i].equals("none")) {
					
				// 未定義
				} else {
					// Unknown tokens leave error unset, so a list that contains them can still
					// pass.
					LiveWallpaper.error.add("* WARNING: " + section + " Unknown Item Found" + " \"" + tmp + "\"");
				}
			}
		} else {
			error = true;
			LiveWallpaper.error.add("! ERROR: " + section + " Timetable Empty");
		}
		// 成功
		return(!error);
	}
	
	/**
	 * 각 값 설정
	 * @param section	섹션
	 * @param param		항목설정
	 * @param line		라인번호
	 */
	private void setParameter(String section, String param, int line) {
		int id;
		String[] data;
		String[] SubData;
		
		// Lines before any section header are ignored.
		if (section.length() != 0) {			// 섹션이 정해진 경우만
			section = section.toLowerCase();
			// Splitting on ':' means values cannot contain a colon; most sections require exactly
			// a key and a value and silently drop lines with more or fewer parts. Only the key is
			// lowercased, so file names keep their case.
			data = param.split(":");
			if (data[0] != null) {
				data[0] = data[0].toLowerCase();
			}
			// 일반 설정 섹션
			if (section.equals("[plugin]") && data.length == 2) {
				// The plugin name is only logged.
				LiveWallpaper.error.add("  INFO: Name = " + data[1]);
			// 기본 설정 섹션
			} else if (section.equals("[base]") && data.length == 2) {
				if (data[0].equals("width")) {
					// stoi logs a warning and yields 0 for non-numeric text, which validityCheck
					// then rejects as a size error.
					charWidth = stoi(data[1], line);
				} else if (data[0].equals("height")) {
					charHeight = stoi(data[1], line);
				} else if (data[0].equals("background")) {
					// Values other than yes or no, in any case, leave the current setting.
					data[1] = data[1].toLowerCase();
					if (data[1].equals("yes")) {
						drawBackground = true;
					} else if (data[1].equals("no")) {
						drawBackground = false;
					}
				} else if (data[0].equals("wificastoff")) {
					// Values outside 0 to 2 are ignored and the previous value stays.
					if (data[1].matches("-?\\d+")) {
						int tmp = Integer.valueOf(data[1]);
						if (tmp >= 0 && tmp <= 2) {
							wifiCastOff = tmp;
						}
					}
				} else if (data[0].equals("underwear")) {
					data[1] = data[1].toLowerCase();
					if (data[1].equals("yes")) {
						drawUnderwear = true;
					} else if (data[1].equals("no")) {
						drawUnderwear = false;
					}
				}
			// 표정 설정 섹션
			} else if (section.equals("[expression]")) {
				if (data[0].equals("id")) {
					// The whole list is rejected at the first bad entry: "id:1,25" warns and sets
					// expressionID to "0", so the part lines that follow fill slot 0.
					SubData = data[1].split(",");			// idを分析&番号チェック(0<=id<MaxExpressionItems)
					for (int i = 0; i < SubData.length; i++) {
						if (SubData[i].matches("-?\\d+")) {
							if (Integer.valueOf(SubData[i]) < 0 || Integer.valueOf(SubData[i]) >= MaxExpressionItems) {
								LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
								expressionID = "0";
								return;
							}
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] Number Convert Error");
							expressionID = "0";
							return;
						}
					}
					// "id:0,3" makes the following part lines fill slots 0 and 3 with the same
					// value.
					expressionID = data[1];
				} else if (data[0].equals("eyebrow") && expressionID.length() > 0) {
					// The ids were checked when the id line was read, so they index the arrays
					// directly; part lines before any id line are dropped by the empty
					// expressionID test.
					SubData = expressionID.split(",");
					for (int i = 0; i < SubData.length; i++) {
						id = stoi(SubData[i], line);
						sEyebrow[id] = data[1];
					}
				} else if (data[0].equals("eye1") && expressionID.length() > 0) {
					SubData = expressionID.split(",");
					for (int i = 0; i < SubData.length; i++) {
						id = stoi(SubData[i], line);
						sEye1[id] = data[1];
					}
				} else if (data[0].equals("eye2") && expressionID.length() > 0) {
					SubData = expressionID.split(",");
					for (int i = 0; i < SubData.length; i++) {
						id = stoi(SubData[i], line);
						sEye2[id] = data[1];
					}
				} else if (data[0].equals("eye3") && expressionID.length() > 0) {
					SubData = expressionID.split(",");
					for (int i = 0; i < SubData.length; i++) {
						id = stoi(SubData[i], line);
						sEye3[id] = data[1];
					}
				} else if (data[0].equals("mouth1") && expressionID.length() > 0) {
					SubData = expressionID.split(",");
					for (int i = 0; i < SubData.length; i++) {
						id = stoi(SubData[i], line);
						sMouth1[id] = data[1];
					}
				} else if (data[0].equals("mouth2") && expressionID.length() > 0) {
					SubData = expressionID.split(",");
					for (int i = 0; i < SubData.length; i++) {
						id = stoi(SubData[i], line);
						sMouth2[id] = data[1];
					}
				} else if (data[0].equals("mouth3") && expressionID.length() > 0) {
					SubData = expressionID.split(",");
					for (int i = 0; i < SubData.length; i++) {
						id = stoi(SubData[i], line);
						sMouth3[id] = data[1];
					}
				}
			// 배터리별 표정 섹션
			} else if (section.equals("[batteryexpression]") && data.length == 2) {
				// 검사
				String[] ddt = data[1].split(",");
				// A list is stored only when every entry is a number from 0 to 19; one bad entry
				// discards the whole line.
				for (int i = 0; i < ddt.length; i++) {
					if (ddt[i].matches("-?\\d+")) {
						if (Integer.valueOf(ddt[i]) < 0 || Integer.valueOf(ddt[i]) >= MaxExpressionItems) {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
							return;
						}
					} else {
						LiveWallpaper.error.add("* WARNING: [Line " + line + "] Number Convert Error");
						return;
					}
				}
				
				// Keys other than battery1 to battery3 pass the check above but are not stored.
				if (data[0].equals("battery1")) {
					sBattery[0] = data[1];
				} else if (data[0].equals("battery2")) {
					sBattery[1] = data[1];
				} else if (data[0].equals("battery3")) {
					sBattery[2] = data[1];
				}
			// 몸 섹션
			} else if (section.equals("[body]") && data.length == 2) {
				if (data[0].equals("item")) {
					// An item line needs exactly four fields, id, file, x and y:
					// "item:3,b3.png,10,20" stores b3.png in slot 3, drawn at (10, 20). Lines with
					// another field count are dropped without a warning, and a repeated id
					// overwrites the earlier one.
					SubData = data[1].split(",");			// bodyはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < MaxItems) {
							sBody[id] = SubData[1];
							sBodyX[id] = stoi(SubData[2], line);
							sBodyY[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 스커트 섹션
			} else if (section.equals("[dress]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dressはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < MaxItems) {
							sDress[id] = SubData[1];
							sDressX[id] = stoi(SubData[2], line);
							sDressY[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 下着部分
			} else if (section.equals("[underwear]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// underwearはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < MaxItems) {
							sUnderwear[id] = SubData[1];
							sUnderwearX[id] = stoi(SubData[2], line);
							sUnderwearY[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 오브젝트 섹션
			} else if (section.equals("[accessory]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// accessoryはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < MaxItems) {
							sAccessory[id] = SubData[1];
							sAccessoryX[id] = stoi(SubData[2], line);
							sAccessoryY[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// WiFi ON 섹션
			} else if (section.equals("[wifion]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// WiFiはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < MaxItems) {
							sWifiOn[id] = SubData[1];
							sWifiOnX[id] = stoi(SubData[2], line);
							sWifiOnY[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// WiFi OFF 섹션
			} else if (section.equals("[wifioff]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// WiFiはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < MaxItems) {
							sWifiOff[id] = SubData[1];
							sWifiOffX[id] = stoi(SubData[2], line);
							sWifiOffY[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// Command1st 섹션
			} else if (section.equals("[command1st]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// command1stはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < MaxItems) {
							sCommand1st[id] = SubData[1];
							sCommand1stX[id] = stoi(SubData[2], line);
							sCommand1stY[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// Command2nd 섹션
			} else if (section.equals("[command2nd]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// command2ndはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < MaxItems) {
							sCommand2nd[id] = SubData[1];
							sCommand2ndX[id] = stoi(SubData[2], line);
							sCommand2ndY[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dress1
			} else if (section.equals("[dailydress1]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailydressはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						// Daily ids are day numbers 0 to 6, with 0 for Sunday as createBodyBitmap
						// counts them.
						if (id >= 0 && id < 7) {
							sDailyDress1[id] = SubData[1];
							sDailyDress1X[id] = stoi(SubData[2], line);
							sDailyDress1Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dress2
			} else if (section.equals("[dailydress2]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailydressはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyDress2[id] = SubData[1];
							sDailyDress2X[id] = stoi(SubData[2], line);
							sDailyDress2Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dress3
			} else if (section.equals("[dailydress3]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailydressはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyDress3[id] = SubData[1];
							sDailyDress3X[id] = stoi(SubData[2], line);
							sDailyDress3Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dress4
			} else if (section.equals("[dailydress4]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailydressはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyDress4[id] = SubData[1];
							sDailyDress4X[id] = stoi(SubData[2], line);
							sDailyDress4Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dress5
			} else if (section.equals("[dailydress5]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailydressはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyDress5[id] = SubData[1];
							sDailyDress5X[id] = stoi(SubData[2], line);
							sDailyDress5Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi ON 섹션
			} else if (section.equals("[dailywifion1]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifionはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOn1[id] = SubData[1];
							sDailyWifiOn1X[id] = stoi(SubData[2], line);
							sDailyWifiOn1Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi ON 섹션2
			} else if (section.equals("[dailywifion2]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifionはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOn2[id] = SubData[1];
							sDailyWifiOn2X[id] = stoi(SubData[2], line);
							sDailyWifiOn2Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi ON 섹션3
			} else if (section.equals("[dailywifion3]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifionはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOn3[id] = SubData[1];
							sDailyWifiOn3X[id] = stoi(SubData[2], line);
							sDailyWifiOn3Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi ON 섹션4
			} else if (section.equals("[dailywifion4]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifionはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOn4[id] = SubData[1];
							sDailyWifiOn4X[id] = stoi(SubData[2], line);
							sDailyWifiOn4Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi ON 섹션5
			} else if (section.equals("[dailywifion5]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifionはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOn5[id] = SubData[1];
							sDailyWifiOn5X[id] = stoi(SubData[2], line);
							sDailyWifiOn5Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi OFF 섹션1
			} else if (section.equals("[dailywifioff1]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifioffはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOff1[id] = SubData[1];
							sDailyWifiOff1X[id] = stoi(SubData[2], line);
							sDailyWifiOff1Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi OFF 섹션2
			} else if (section.equals("[dailywifioff2]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifioffはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOff2[id] = SubData[1];
							sDailyWifiOff2X[id] = stoi(SubData[2], line);
							sDailyWifiOff2Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi OFF 섹션3
			} else if (section.equals("[dailywifioff3]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifioffはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOff3[id] = SubData[1];
							sDailyWifiOff3X[id] = stoi(SubData[2], line);
							sDailyWifiOff3Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi OFF 섹션4
			} else if (section.equals("[dailywifioff4]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifioffはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOff4[id] = SubData[1];
							sDailyWifiOff4X[id] = stoi(SubData[2], line);
							sDailyWifiOff4Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別WiFi OFF 섹션5
			} else if (section.equals("[dailywifioff5]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailywifioffはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyWifiOff5[id] = SubData[1];
							sDailyWifiOff5X[id] = stoi(SubData[2], line);
							sDailyWifiOff5Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyunderwear1
			} else if (section.equals("[dailyunderwear1]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyunderwearはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyUnderwear1[id] = SubData[1];
							sDailyUnderwear1X[id] = stoi(SubData[2], line);
							sDailyUnderwear1Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyunderwear2
			} else if (section.equals("[dailyunderwear2]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyunderwearはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyUnderwear2[id] = SubData[1];
							sDailyUnderwear2X[id] = stoi(SubData[2], line);
							sDailyUnderwear2Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyunderwear3
			} else if (section.equals("[dailyunderwear3]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyunderwearはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyUnderwear3[id] = SubData[1];
							sDailyUnderwear3X[id] = stoi(SubData[2], line);
							sDailyUnderwear3Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyunderwear4
			} else if (section.equals("[dailyunderwear4]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyunderwearはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyUnderwear4[id] = SubData[1];
							sDailyUnderwear4X[id] = stoi(SubData[2], line);
							sDailyUnderwear4Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyunderwear5
			} else if (section.equals("[dailyunderwear5]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyunderwearはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyUnderwear5[id] = SubData[1];
							sDailyUnderwear5X[id] = stoi(SubData[2], line);
							sDailyUnderwear5Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyaccessory1
			} else if (section.equals("[dailyaccessory1]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyaccessoryはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyAccessory1[id] = SubData[1];
							sDailyAccessory1X[id] = stoi(SubData[2], line);
							sDailyAccessory1Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyaccessory2
			} else if (section.equals("[dailyaccessory2]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyaccessoryはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyAccessory2[id] = SubData[1];
							sDailyAccessory2X[id] = stoi(SubData[2], line);
							sDailyAccessory2Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyaccessory3
			} else if (section.equals("[dailyaccessory3]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyaccessoryはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyAccessory3[id] = SubData[1];
							sDailyAccessory3X[id] = stoi(SubData[2], line);
							sDailyAccessory3Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyaccessory4
			} else if (section.equals("[dailyaccessory4]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyaccessoryはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyAccessory4[id] = SubData[1];
							sDailyAccessory4X[id] = stoi(SubData[2], line);
							sDailyAccessory4Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 曜日別dailyaccessory5
			} else if (section.equals("[dailyaccessory5]") && data.length == 2) {
				if (data[0].equals("item")) {
					SubData = data[1].split(",");			// dailyaccessoryはid,ファイル名,x,yの4データ構成
					if (SubData.length == 4) {
						id = stoi(SubData[0], line);
						if (id >= 0 && id < 7) {
							sDailyAccessory5[id] = SubData[1];
							sDailyAccessory5X[id] = stoi(SubData[2], line);
							sDailyAccessory5Y[id] = stoi(SubData[3], line);
						} else {
							LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
						}
					}
				}
			// 평일시간 배열
			} else if (section.equals("[weekday]")) {
				// The key is the hour; a non-numeric hour becomes 0 through stoi.
				id = stoi(data[0], line);
				if (id >= 0 && id < 24) {
					// A line holding only an hour, such as "7" or "7:", reuses the previous hour
					// line of this section: after "6:body0,dress1", the line "7" stores
					// body0,dress1 for hour 7.
					if (data.length == 2) {
						sWeekday[id] = data[1];
						oldTimetable = data[1];
					} else {
						// The stored reference is the same String object as the earlier hour,
						// which lets validityCheck skip checking it again.
						sWeekday[id] = oldTimetable;
					}
				} else {
					LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
				}
			// 휴일시간 배열
			} else if (section.equals("[weekend]")) {
				// The weekend table and both R18 tables follow the same hour rules as the weekday
				// table.
				id = stoi(data[0], line);
				if (id >= 0 && id < 24) {
					if (data.length == 2) {
						sWeekend[id] = data[1];
						oldTimetable = data[1];
					} else {
						sWeekend[id] = oldTimetable;
					}
				} else {
					LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
				}
			// 평일시간 배열R18
			} else if (section.equals("[weekday18]")) {
				id = stoi(data[0], line);
				if (id >= 0 && id < 24) {
					if (data.length == 2) {
						sWeekday18[id] = data[1];
						oldTimetable = data[1];
					} else {
						sWeekday18[id] = oldTimetable;
					}
				} else {
					LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
				}
			// 휴일시간 배열R18
			} else if (section.equals("[weekend18]")) {
				id = stoi(data[0], line);
				if (id >= 0 && id < 24) {
					if (data.length == 2) {
						sWeekend18[id] = data[1];
						oldTimetable = data[1];
					} else {
						sWeekend18[id] = oldTimetable;
					}
				} else {
					LiveWallpaper.error.add("* WARNING: [Line " + line + "] ID Out Of Range");
				}
			}
		}
	}
	
	/**
	 * 데이터를 안전하게 숫자로 만듬
	 * @param s
	 * @param line
	 * @return 변환한 숫자 (실패시 0)
	 */
	private int stoi(String s, int line) {
		// Accepts only an optional minus sign followed by digits; anything else, such as a plus
		// sign or a decimal point, logs a warning with the line number and yields 0.
		int result = 0;
		if (s.matches("-?\\d+")) {
			result = Integer.valueOf(s);
		} else {
			LiveWallpaper.error.add("* WARNING: [Line " + line + "] Numeric Check Error \"Use Default Number Of ZERO\"");
		}
		return(result);
	}
	
}
