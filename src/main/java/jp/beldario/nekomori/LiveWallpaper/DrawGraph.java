/*
 * Renders system-status panels for a live wallpaper into off-screen bitmaps, one per panel: frame
 * rate, memory, internal and external storage, SD card, battery, and optionally Wi-Fi and sensors.
 * The constructor sizes the panels from one base font size and allocates the always-present
 * bitmaps, while setWifiFlag and setSensorFlag allocate or release the two optional ones. Each
 * public set method clears its canvas and calls a private draw routine. All set methods except
 * setFPS first compare the new input with the last drawn value and skip unchanged input. Callers
 * fetch the finished bitmaps through the getters and call clean to recycle them.
 */
package jp.beldario.nekomori.LiveWallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;

/**
 * DrawGraph
 *
 * システム情報ライブ壁紙用のグラフを描画するクラスです。
 */
public class DrawGraph {

	/**
	 * Indexed by how many times drawStorageGraph divides a kilobyte figure by 1024; index 5 is
	 * also the cap for anything larger.
	 */
	static final String[] STORAGE_UNIT = {"KB", "MB", "GB", "TB", "PB", "--"};
	/**
	 * The three band colors are half-transparent; each gauge paints LIGHT first and one of these
	 * over it, so the two layers blend.
	 */
	static final int RED = Color.argb(128, 255, 64, 96);
	static final int GREEN = Color.argb(128, 96, 255, 128);
	static final int BLUE = Color.argb(128, 64, 196, 255);
	/**
	 * DARK is the faint background for a full ring, disc or bar scale; LIGHT is the underlay for
	 * the filled part.
	 */
	static final int DARK = Color.argb(32, 0, 0, 0);
	static final int LIGHT = Color.argb(64, 255, 255, 255);

	int mWidth = 0;
	int mHeight = 0;
	int mSize = 0;
	int mGraphWidth = 0;
	int mSizeL = 0;
	int mSizeM = 0;
	int mSizeS = 0;
	boolean mSensorFlag = false;
	boolean mWifiFlag = false;

	Canvas mCnvFPS = null;
	Bitmap mBmpFPS = null;
	Canvas mCnvMemory = null;
	Bitmap mBmpMemory = null;
	Canvas mCnvStorage = null;
	Bitmap mBmpStorage = null;
	Canvas mCnvExStorage = null;
	Bitmap mBmpExStorage = null;
	Canvas mCnvSdcard = null;
	Bitmap mBmpSdcard = null;
	Canvas mCnvBattery = null;
	Bitmap mBmpBattery = null;
	Canvas mCnvWifi = null;
	Bitmap mBmpWifi = null;
	Canvas mCnvSensor = null;
	Bitmap mBmpSensor = null;

	/**
	 * -1 makes the first set call draw, unless the value passed is itself -1. The battery, WiFi
	 * and sensor keys hold every value drawn, and null makes their first set call draw.
	 */
	int mOldMemory = -1;
	int mOldStorage = -1;
	int mOldExStorage = -1;
	int mOldSdcard = -1;
	String mOldBattery = null;
	String mOldWifi = null;
	String mOldSensor = null;

	/**
	 * グラフ用のキャンバスと描画エリアを生成する。
	 * @param int 	横幅[px]
	 * @param int 	縦幅[px]
	 * @param int 	ベースとなるフォントサイズ[px]
	 */
	public DrawGraph(int w, int h, int size) {

		mWidth = w;
		mHeight = h;
		mSize = size;
		// Worked example for size 40: graph width 152, large text 18, medium 16, small 14 px.
		// Every bitmap is 2 px wider than mGraphWidth so the 1 px shadow that drawText and the
		// divider lines add at x+1 still fits.
		mGraphWidth = (int)(mSize * 3.8f);
		mSizeL = (int)(mSize / 2.2f);
		mSizeM = (int)(mSize / 2.4f);
		mSizeS = (int)(mSize / 2.8f);

		mBmpFPS = Bitmap.createBitmap(mGraphWidth + 2, mSizeL + 2, Bitmap.Config.ARGB_4444);
		mCnvFPS = new Canvas(mBmpFPS);

		// Gauge panels are 1.5 base sizes tall; at size 40 the ring's stroke spans y 1 to 61 and
		// the bottom text baseline is 60, inside a 62 px bitmap.
		int graphHeight = (int)(mSize * 1.5f) + 2;
		mBmpMemory = Bitmap.createBitmap(mGraphWidth + 2, graphHeight, Bitmap.Config.ARGB_4444);
		mCnvMemory = new Canvas(mBmpMemory);

		mBmpStorage = Bitmap.createBitmap(mGraphWidth + 2, graphHeight, Bitmap.Config.ARGB_4444);
		mCnvStorage = new Canvas(mBmpStorage);

		mBmpExStorage = Bitmap.createBitmap(mGraphWidth + 2, graphHeight, Bitmap.Config.ARGB_4444);
		mCnvExStorage = new Canvas(mBmpExStorage);

		mBmpSdcard = Bitmap.createBitmap(mGraphWidth + 2, graphHeight, Bitmap.Config.ARGB_4444);
		mCnvSdcard = new Canvas(mBmpSdcard);
 
		mBmpBattery = Bitmap.createBitmap(mGraphWidth + 2, graphHeight, Bitmap.Config.ARGB_4444);
		mCnvBattery = new Canvas(mBmpBattery);
	}

	/**
	 * グラフ用のキャンバスと描画エリアを削除する。
	 */
	public void clean() {
		// Releases the pixel memory of each bitmap still held, after which the getters return
		// null; the Wi-Fi and sensor bitmaps are covered too, since the null checks skip whichever
		// was never created.
		if(mBmpFPS != null) { mBmpFPS.recycle(); mBmpFPS = null; }
		if(mBmpMemory != null) { mBmpMemory.recycle(); mBmpMemory = null; }
		if(mBmpStorage != null) { mBmpStorage.recycle(); mBmpStorage = null; }
		if(mBmpExStorage != null) { mBmpExStorage.recycle(); mBmpExStorage = null; }
		if(mBmpSdcard != null) { mBmpSdcard.recycle(); mBmpSdcard = null; }
		if(mBmpBattery != null) { mBmpBattery.recycle(); mBmpBattery = null; }
		if(mBmpWifi != null) { mBmpWifi.recycle(); mBmpWifi = null; }
		if(mBmpSensor != null) { mBmpSensor.recycle(); mBmpSensor = null; }
	}

	/**
	 * センサー用のキャンバスと描画エリアを生成/削除する。
	 * @param boolean 	true = 生成する / false = 削除する
	 */
	public void setSensorFlag(boolean flag) {
		mSensorFlag = flag;
		if(mSensorFlag == true) {
			// Room for two rows of dials, each followed by a line of small caption text.
			int graphHeight = (int)(mSize * 4.0f) + (mSizeS * 2) + 2;
			mBmpSensor = Bitmap.createBitmap(mGraphWidth + 2, graphHeight, Bitmap.Config.ARGB_4444);
			mCnvSensor = new Canvas(mBmpSensor);
			// The new bitmap starts empty, so forgetting the last key forces the next setSensor
			// call to draw.
			mOldSensor = null;
		}
		else {
			if(mBmpSensor != null) { mBmpSensor.recycle(); mBmpSensor = null; }
		}
	}

	/**
	 * Wifi用のキャンバスと描画エリアを生成/削除する。
	 * @param boolean 	true = 生成する / false = 削除する
	 */
	public void setWifiFlag(boolean flag) {
		mWifiFlag = flag;
		if(mWifiFlag == true) {
			int graphHeight = (int)(mSize * 2.0f) + 2;
			mBmpWifi = Bitmap.createBitmap(mGraphWidth + 2, graphHeight, Bitmap.Config.ARGB_4444);
			mCnvWifi = new Canvas(mBmpWifi);
			// Same reset as for the sensors: the next setWifi call draws onto the fresh bitmap.
			mOldWifi = null;
		}
		else {
			if(mBmpWifi != null) { mBmpWifi.recycle(); mBmpWifi = null; }
		}
	}

	public int getSize() {return mSize;}
	public Bitmap getFPS() {return mBmpFPS;}
	public Bitmap getMemory() {return mBmpMemory;}
	public Bitmap getStorage() {return mBmpStorage;}
	public Bitmap getExStorage() {return mBmpExStorage;}
	public Bitmap getSdcard() {return mBmpSdcard;}
	public Bitmap getBattery() {return mBmpBattery;}
	public Bitmap getWifi() {return mBmpWifi;}
	public Bitmap getSensor() {return mBmpSensor;}

	// --------------------------------------------------------------------------------
	// 以下のメソッドは描画のきっかけとなるものであり、描画前に現在の状態を
	// クリアし、描画済みの場合は処理をスキップする。
	// --------------------------------------------------------------------------------

	/**
	 * フレームレートのグラフを描画する。
	 * @param String 	描画データ
	 */
	public void setFPS(String fpsText) {
		// No change check here: the frame rate panel is cleared and redrawn on every call.
		mCnvFPS.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		drawFPS(mCnvFPS, fpsText);
	}

	/**
	 * 内部メモリ使用状況のグラフを描画する。
	 * @param int 	総容量[KB]
	 * @param int 	空き容量[KB]
	 */
	public void setMemory(int total, int free) {
		// Only the free amount is compared, so a call with the same free value but a different
		// total keeps the old picture.
		if(mOldMemory != free) {
			// CLEAR mode resets every pixel to transparent instead of blending over the previous
			// picture.
			mCnvMemory.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawStorageGraph(mCnvMemory, "Memory", total, free);
			mOldMemory = free;
		}
	}

	/**
	 * 内部ストレージ使用状況のグラフを描画する。
	 * @param int 	総容量[KB]
	 * @param int 	空き容量[KB]
	 */
	public void setStorage(int total, int free) {
		if(mOldStorage != free) {
			mCnvStorage.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawStorageGraph(mCnvStorage, "Storage", total, free);
			mOldStorage = free;
		}
	}

	/**
	 * 外部ストレージ使用状況のグラフを描画する。
	 * @param int 	総容量[KB]
	 * @param int 	空き容量[KB]
	 */
	public void setExStorage(int total, int free) {
		if(mOldExStorage != free) {
			mCnvExStorage.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawStorageGraph(mCnvExStorage, "ExStorage", total, free);
			mOldExStorage = free;
		}
	}

	/**
	 * SDカード使用状況のグラフを描画する。
	 * @param int 	総容量[KB]
	 * @param int 	空き容量[KB]
	 */
	public void setSdcard(int total, int free) {
		if(mOldSdcard != free) {
			mCnvSdcard.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawStorageGraph(mCnvSdcard, "SD Card", total, free);
			mOldSdcard = free;
		}
	}

	/**
	 * バッテリーステータスのグラフを描画する。
	 * @param int 		バッテリー残量[%]
	 * @param float 	温度[℃]
	 * @param String 	充電ケーブルの接続状況
	 * @param String 	バッテリーの状態
	 */
	public void setBattery(int info, float temp, String plugged, String health) {
		// Redraws only when the level, the temperature or either string changes. plugged and
		// health must be non-null.
		if(!(info + "," + temp + "," + plugged + "," + health).equals(mOldBattery)) {
			mCnvBattery.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawBatteryGraph(mCnvBattery, info, temp, plugged, health);
			mOldBattery = (info + "," + temp + "," + plugged + "," + health);
		}
	}

	/**
	 * Wifiステータスのグラフを描画する。
	 * @param String 	ワイヤレスLANアクセスポイントの名前
	 * @param int 		リンクスピード[Mbps]
	 * @param String 	IPアドレス
	 * @param int 		電波の強さ (0 ～ 10段階)
	 */
	public void setWifi(String ssid, int speed, String ipaddr, int level) {
		// Redraws only when the ssid, speed, address or level changes. mCnvWifi stays null until
		// setWifiFlag(true) has been called.
		if(!(ssid + "," + speed + "," + ipaddr + "," + level).equals(mOldWifi)) {
			mCnvWifi.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawWifiGraph(mCnvWifi, ssid, speed, ipaddr, level);
			mOldWifi = (ssid + "," + speed + "," + ipaddr + "," + level);
		}
	}

	/**
	 * センサーデータのグラフを描画する。
	 * @param float 	温度[℃]
	 * @param float 	方位角度[deg]
	 * @param float 	傾斜角[deg]
	 * @param float 	ロール角[deg]
	 */
	public void setSensor(float temp, float azimuth, float pitch, float roll) {
		// Redraws only when one of the four readings changes. mCnvSensor stays null until
		// setSensorFlag(true) has been called.
		if(!(temp + "," + azimuth + "," + pitch + "," + roll).equals(mOldSensor)) {
			mCnvSensor.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawSensorGraph(mCnvSensor, temp, azimuth, pitch, roll);
			mOldSensor = (temp + "," + azimuth + "," + pitch + "," + roll);
		}
	}

	// --------------------------------------------------------------------------------
	// 以下のメソッドは実際に描画を行う処理である。
	// --------------------------------------------------------------------------------

	/**
	 * フレームレートのグラフを描画する。
	 * @param Canvas 	描画面
	 * @param String 	描画データ
	 */
	private void drawFPS(Canvas canvas, String fpsText) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int tx, ty, w;

		// フレームレート描画 増減幅の目安
		tx = 0;
		ty = mSizeL;

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		paint.setTextSize(mSizeL);
		// The combined width is the large fps text, the small resolution label and a gap of half
		// the large size; centering that total in the bitmap places both pieces as one line.
		w = (int)paint.measureText(fpsText);
		paint.setTextSize(mSizeS);
		String samp = "[" + Integer.toString(mWidth) + "x" + Integer.toString(mHeight) +"]";
		w += (int)paint.measureText(samp) + (ty / 2);
		tx = (mBmpFPS.getWidth() - w) / 2;
		paint.setTextSize(mSizeL);
		drawText(canvas, tx, ty, fpsText, paint);

		// 画像サイズ描画
		tx += (int)paint.measureText(fpsText);
		paint.setTextSize(mSizeS);
		samp = "[" + Integer.toString(mWidth) + "x" + Integer.toString(mHeight) +"]";
		paint.setStyle(Paint.Style.FILL);
		// The small label's baseline is raised by half the size difference, 2 px at size 40, so it
		// sits vertically centered against the large text.
		drawText(canvas, tx + (ty / 2), ty - ((mSizeL - mSizeS) / 2), samp, paint);
	}

	/**
	 * ストレージ(ストレージ/データ/SDカード)ステータスのグラフを描画する。
	 * @param Canvas 	描画面
	 * @param String 	グラフのタイトル
	 * @param int 		総容量[KB]
	 * @param int 		空き容量[KB]
	 */
	private void drawStorageGraph(Canvas canvas, String title, int total, int free) {

		int surface = 0;
		// Scales both figures by 1024 until total has at most six decimal digits, stepping up one
		// unit each time; e.g. 12,345,678 KB becomes 12,056 MB. Free is divided the same way, so
		// the percentage stays about the same.
		while(Integer.toString(total).length() > 6) {
			total = total / 1024;
			free = free / 1024;
			if(surface < 5) surface ++;
		}
		String unit = STORAGE_UNIT[surface];

		// 空き容量描画 グラフ
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		// The ring's stroke is half a base size, centered on an oval of mSize; insetting by half
		// the stroke plus 1 px keeps the stroke inside the bitmap.
		int outline = (int)(mSize / 2f);
		int tx, ty, w, h;
		int x = 0;
		int y = 0;

		int gLeft = (x + outline / 2) + 1;
		int gTop = (y + outline / 2) + 1;
		int gWidth = mSize + outline;
		int gHeight = mSize + outline;

		paint.setStrokeWidth(outline);
		RectF oval = new RectF(gLeft, gTop, (gLeft + mSize), (gTop + mSize));
		paint.setColor(DARK);
		// Android measures arc angles clockwise from 3 o'clock, so 270 starts the sweep at 12
		// o'clock.
		canvas.drawArc(oval, 270, 360, false, paint);

		// Worked example: free 3,000 of total 10,000 gives 30 percent and a 108 degree arc, drawn
		// GREEN because 30 is not below 30; below 30 is RED, 60 and up BLUE.
		int percent = (int)(((float)free / (float)total) * 100f);
		int drawpart = (int)((360 * ((float)free / (float)total)));
		paint.setColor(LIGHT);
		canvas.drawArc(oval, 270, drawpart, false, paint);
		if(percent < 30) {
			paint.setColor(RED);
		}
		else if(percent < 60) {
			paint.setColor(GREEN);
		}
		else {
			paint.setColor(BLUE);
		}
		canvas.drawArc(oval, 270, drawpart, false, paint);

		// 総容量・空き容量 文字
		paint.setStyle(Paint.Style.FILL);
		tx = (x + mGraphWidth);
		ty = y + (gHeight / 2);

		w = (int)Math.ceil(mSize / 30f);
		paint.setStrokeWidth(w);
		paint.setColor(Color.BLACK);
		// Divider from the ring's middle to the right edge at half the ring's height, drawn black
		// 1 px down-right and then white, giving a shadow.
		canvas.drawLine((gWidth / 2) + x + 1, ty + 1, tx + 1, ty + 1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawLine((gWidth / 2) + x, ty, tx, ty, paint);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		h = mSizeL;
		paint.setStrokeWidth(1);
		paint.setTextSize(h);
		tx = tx - (int)paint.measureText(title);
		// Title right-aligned above the divider; at size 40 its baseline is 18 + (30 - 18) / 3 =
		// 22.
		ty = y + h + ((gHeight / 2) - h) / 3;
		drawText(canvas, tx, ty, title, paint);

		paint.setStyle(Paint.Style.FILL);
		h = mSizeS;
		paint.setTextSize(h);

		// Groups thousands with the default locale's separator, e.g. Free: 3,000 MB; the free line
		// sits one small line above the total line, which ends at the panel's bottom.
		String rest = String.format("Free: %1$,3d ", free);
		rest += unit;
		ty = y + gHeight - h;
		tx = x + mGraphWidth;
		tx = tx - (int)paint.measureText(rest);
		drawText(canvas, tx, ty, rest, paint);

		String size = String.format("Total: %1$,3d ", total);
		size += unit;
		ty = y + gHeight;
		tx = x + mGraphWidth;
		tx = tx - (int)paint.measureText(size);
		drawText(canvas, tx, ty, size, paint);
	}

	/**
	 * バッテリーステータスのグラフを描画する。
	 * @param Canvas 	描画面
	 * @param int 		バッテリー残量[%]
	 * @param float 	温度[℃]
	 * @param String 	充電ケーブルの接続状況
	 * @param String 	バッテリーの状態
	 */
	private void drawBatteryGraph(Canvas canvas, int info, float temp, String plugged, String health) {

		// バッテリー残量描画 グラフ
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		int outline = (int)(mSize / 2f);
		int tx, ty, w, h;
		int x = 0;
		int y = 0;

		int gLeft = (x + outline / 2) + 1;
		int gTop = (y + outline / 2) + 1;
		int gWidth = mSize + outline;
		int gHeight = mSize + outline;

		paint.setStrokeWidth(outline);
		RectF oval = new RectF(gLeft, gTop, (gLeft + mSize), (gTop + mSize));
		paint.setColor(DARK);
		canvas.drawArc(oval, 270, 360, false, paint);

		// info is already a percentage, so percent equals info and 85 sweeps 306 degrees; the
		// color thresholds match the storage ring.
		int percent = (int)(((float)info / 100f) * 100f);
		int drawpart = (int)((360 * ((float)info / 100f)));
		paint.setColor(LIGHT);
		canvas.drawArc(oval, 270, drawpart, false, paint);
		if(percent < 30) {
			paint.setColor(RED);
		}
		else if(percent < 60) {
			paint.setColor(GREEN);
		}
		else {
			paint.setColor(BLUE);
		}
		canvas.drawArc(oval, 270, drawpart, false, paint);

		// バッテリー情報 文字
		paint.setStyle(Paint.Style.FILL);
		tx = (x + mGraphWidth);
		ty = y + (gHeight / 2);

		w = (int)Math.ceil(mSize / 30f);
		paint.setStrokeWidth(w);
		paint.setColor(Color.BLACK);
		canvas.drawLine((gWidth / 2) + x + 1, ty + 1, tx + 1, ty + 1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawLine((gWidth / 2) + x, ty, tx, ty, paint);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		h = mSizeL;
		paint.setStrokeWidth(1);
		paint.setTextSize(h);
		String title = "Battery";
		tx = tx - (int)paint.measureText(title);
		ty = y + h + ((gHeight / 2) - h) / 3;
		drawText(canvas, tx, ty, title, paint);

		paint.setStyle(Paint.Style.FILL);
		h = mSizeS;
		paint.setTextSize(h);

		String rest = "Health: " + health;
		ty = y + gHeight - h;
		tx = x + mGraphWidth;
		tx = tx - (int)paint.measureText(rest);
		drawText(canvas, tx, ty, rest, paint);

		String charge = "";
		// plugged must be non-null; an empty string drops the bracket, otherwise it is appended
		// after the level and temperature, as in 85 % [31.5 ℃] followed by the bracketed value.
		if(!plugged.equals("")) {
			charge = "[" + plugged + "]";
		}
		String size = Integer.toString(info) + " % [" + Float.toString(temp) + " ℃]" + charge;
		ty = y + gHeight;
		tx = x + mGraphWidth;
		tx = tx - (int)paint.measureText(size);
		drawText(canvas, tx, ty, size, paint);
	}

	/**
	 * Wi-Fiステータスのグラフを描画する。
	 * @param Canvas 	描画面
	 * @param String 	ワイヤレスLANアクセスポイントの名前
	 * @param int 		リンクスピード[Mbps]
	 * @param String 	IPアドレス
	 * @param int 		電波の強さ (0 ～ 10段階)
	 */
	private void drawWifiGraph(Canvas canvas, String ssid, int speed, String ipaddr, int level) {

		int x = 0;
		int y = 0;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(DARK);
		// All ten bars are drawn in DARK first as the empty scale; the actual level is then
		// layered in LIGHT and a band color on top.
		drawWifiAntenna(canvas, 10, paint);

		// ssid must be non-null; an empty ssid skips the level bars and replaces both name and
		// address with Not Available.
		if(!ssid.equals("")) {
			paint.setColor(LIGHT);
			drawWifiAntenna(canvas, level, paint);
			// Color bands for the 0 to 10 scale: below 3 RED, below 6 GREEN, otherwise BLUE.
			if(level < 3) {
				paint.setColor(RED);
			}
			else if(level < 6) {
				paint.setColor(GREEN);
			}
			else {
				paint.setColor(BLUE);
			}
			drawWifiAntenna(canvas, level, paint);
		}
		else {
			ssid = "Not Available";
			ipaddr = "Not Available";
		}

		// ステータス文字
		paint.setStyle(Paint.Style.FILL);
		int tx, ty, w, h;
		tx = x + mGraphWidth;
		ty = y + (int)(mSize * 0.5f);

		w = (int)Math.ceil(mSize / 30f);
		paint.setStrokeWidth(w);
		paint.setColor(Color.BLACK);
		canvas.drawLine((mSize - (mSize / 10)) + x + 1, ty + 1, tx + 1, ty + 1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawLine((mSize - (mSize / 10)) + x, ty, tx, ty, paint);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		h = mSizeL;
		paint.setStrokeWidth(1);
		paint.setTextSize(h);
		String title = "Wi - Fi";
		// Title baseline sits just above the divider at half a base size; at size 40 it is 18 +
		// (10 - 18) / 3, truncated to 15.
		ty = (int)(y + h + ((mSize * 0.5f / 2f) - h) / 3f);
		w = (int)paint.measureText(title);
		drawText(canvas, tx - w, ty, title, paint);

		paint.setStyle(Paint.Style.FILL);
		h = mSizeS;
		paint.setTextSize(h);
		// Three right-aligned small lines stacked so the last ends at the panel's bottom at two
		// base sizes: SSID, link speed, then IP address.
		ty = y + (int)(mSize * 2f) - (2 * h);
		String ssidText = "SSID: " + ssid;
		w = (int)paint.measureText(ssidText);
		drawText(canvas, tx - w, ty, ssidText, paint);

		ty = y + (int)(mSize * 2f) - h;
		String speedText = "Link Speed: " + Integer.toString(speed) + " Mbps";
		w = (int)paint.measureText(speedText);
		drawText(canvas, tx - w, ty, speedText, paint);

		ty = y + (int)(mSize * 2f);
		String ipaddrText = "IP Addr: " + ipaddr;
		w = (int)paint.measureText(ipaddrText);
		drawText(canvas, tx - w, ty, ipaddrText, paint);
	}

	/**
	 * Wifi電波強度のグラフを描画する。
	 * @param Canvas 	描画面
	 * @param int 		電波の強さ (0 ～ 10段階)
	 * @param Paint 	描画色
	 */
	private void drawWifiAntenna(Canvas canvas, int level, Paint paint) {

		int w, h;
		// Mast and bar stroke width is a fifth of the base size and stays set for the bars drawn
		// below.
		w = mSize / 5;
		paint.setStrokeWidth(w);
		canvas.drawLine(mSize * 0.5f, mSize * 0.6f, mSize * 0.5f, mSize, paint);

		Path path = new Path();
		// Filled trapezoid, narrow at mid-height and widening to 10 to 90 percent of mSize at the
		// top, sitting on the mast.
		path.moveTo(mSize / 2 - w / 2, mSize / 2);
		path.lineTo(mSize / 2 + w / 2, mSize / 2);
		path.lineTo(mSize * 0.9f, 0);
		path.lineTo(mSize * 0.1f, 0);
		path.close();
		canvas.drawPath(path, paint);

		// 強度バーの間隔
		w = (mGraphWidth - mSize) / 9;
		for(int i = 0; i < 10; i++) {
			// Draws the first level bars only; 0 or less draws none and 10 or more draws all ten.
			if(i >= level) break;

			int x = mSize + (w * i);
			int y = mSize;
			// Heights grow linearly from a tenth of mSize, e.g. 4 px for the first bar to 36 px
			// for the tenth at size 40, all standing on y = mSize.
			h = (int)(mSize * 0.9f / 10f * i + mSize * 0.1f);
			canvas.drawLine(x, y - h, x, y, paint);
		}
	}

	/**
	 * センサーデータのグラフを描画する。
	 * @param Canvas 	描画面
	 * @param float 	温度[℃]
	 * @param float 	方位角度[deg]
	 * @param float 	傾斜角[deg]
	 * @param float 	ロール角[deg]
	 */
	private void drawSensorGraph(Canvas canvas, float temp, float azimuth, float pitch, float roll) {

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		// With FILL, a 360 degree arc without center fills the whole disc as the dial background.
		paint.setStrokeWidth(mSize / 10);
		int tx = 0;
		int ty = 0;
		// Each dial is a square 48 percent of the graph width; the roll dial adds a 4 percent gap,
		// so at size 40 two dials take 72 + 6 + 72 = 150 of 152 px.
		int width = (int)(mGraphWidth * 0.48f);
		int height = (int)(mGraphWidth * 0.48f);

		RectF oval = new RectF(tx, ty, tx + width, ty + height);
		paint.setColor(DARK);
		canvas.drawArc(oval, 270, 360, false, paint);

		// 方位センサー
		float sAngle = (azimuth - 180) * -1 + 180;
		float angle = 270 + sAngle - 15;
		angle = (angle >= 360) ? angle - 360 : angle;

		paint.setColor(LIGHT);
		canvas.drawArc(oval, angle, 30, true, paint);
		paint.setColor(RED);
		canvas.drawArc(oval, angle, 30, true, paint);
		drawSensorText(canvas, "COMPASS", Float.toString(azimuth), tx, ty, width, height, paint);

		// 傾斜角
		tx = 0;
		ty = height + mSizeS;
		RectF pitchOval = new RectF(tx, ty, tx + width, ty + height);
		paint.setColor(DARK);
		canvas.drawArc(pitchOval, 270, 360, false, paint);

		// The line passes through the dial center at 90 degrees plus the tilt, so 0 draws a
		// vertical line and 90 a horizontal one. The y offset uses width / 2, equal to height / 2
		// since the dial is square.
		float len = 90f + pitch;
		float rad = (float)(len / 180 * Math.PI);
		float px = (float)(Math.cos(rad) * (width / 2));
		float py = (float)(Math.sin(rad) * (height / 2));
		float mx = px * -1;
		float my = py * -1;
		px = px + (width / 2) + tx;
		py = py + (width / 2) + ty;
		mx = mx + (width / 2) + tx;
		my = my + (width / 2) + ty;
		paint.setColor(LIGHT);
		canvas.drawLine(px, py, mx, my, paint);
		paint.setColor(GREEN);
		canvas.drawLine(px, py, mx, my, paint);
		drawSensorText(canvas, "PITCH", Float.toString(pitch), tx, ty, width, height, paint);

		// ロール角
		tx = width + (int)(mGraphWidth * 0.04f);
		ty = height + mSizeS;
		RectF rollOval = new RectF(tx, ty, tx + width, ty + height);
		paint.setColor(DARK);
		canvas.drawArc(rollOval, 270, 360, false, paint);

		len = 90f + roll;
		rad = (float)(len / 180 * Math.PI);
		px = (float)(Math.cos(rad) * (width / 2));
		py = (float)(Math.sin(rad) * (height / 2));
		mx = px * -1;
		my = py * -1;
		px = px + (width / 2) + tx;
		py = py + (width / 2) + ty;
		mx = mx + (width / 2) + tx;
		my = my + (width / 2) + ty;
		paint.setColor(LIGHT);
		canvas.drawLine(px, py, mx, my, paint);
		paint.setColor(BLUE);
		canvas.drawLine(px, py, mx, my, paint);
		drawSensorText(canvas, "ROLL", Float.toString(roll), tx, ty, width, height, paint);

		// Sensorステータス文字
		paint.setStyle(Paint.Style.FILL);
		int tmpTx, tmpTy, w, h;
		tmpTx = mGraphWidth;
		tmpTy = (int)(mSize * 0.5f);

		w = (int)Math.ceil(mSize / 30f);
		paint.setStrokeWidth(w);
		paint.setColor(Color.BLACK);
		// Divider starts at 40 percent of the width so it stays clear of the compass dial on the
		// left.
		canvas.drawLine(tmpTx * 0.4f + 1, tmpTy + 1, tmpTx + 1, tmpTy + 1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawLine(tmpTx * 0.4f, tmpTy, tmpTx, tmpTy, paint);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		h = mSizeL;
		paint.setStrokeWidth(1);
		paint.setTextSize(h);
		String title = "Sensors";
		tmpTy = (int)(h + ((mSize * 0.5f / 2f) - h) / 3f);
		w = (int)paint.measureText(title);
		drawText(canvas, tmpTx - w, tmpTy, title, paint);

		// 温度
		h = mSizeS;
		paint.setTextSize(h);
		paint.setStyle(Paint.Style.FILL);
		// Temperature line is placed just below the divider, at 0.6 base sizes plus one small text
		// height.
		tmpTy = (int)(mSize * 0.6f) + h;
		String tempText = "Temp: " + Float.toString(temp) + " ℃";
		w = (int)paint.measureText(tempText);
		drawText(canvas, tmpTx - w, tmpTy, tempText, paint);
	}

	/**
	 * センサーデータの内容を描画する。
	 * @param Canvas 	描画面
	 * @param String 	タイトル
	 * @param String 	値
	 * @param int 		描画エリアの左端[px]
	 * @param int 		描画エリアの上端[px]
	 * @param int 		描画エリアの横幅[px]
	 * @param int 		描画エリアの縦幅[px]
	 * @param Paint 	描画設定
	 */
	private void drawSensorText(Canvas canvas, String title, String value, int x, int y, int w, int h, Paint paint) {
		int tx, ty, len;

		paint.setTextSize(mSizeS);
		len = (int)paint.measureText(title);
		// Title centered horizontally with its baseline at the bottom of the dial's box; the value
		// follows in medium text just below the dial's center.
		tx = x + ((w - len) / 2);
		ty = y + h;
		drawText(canvas, tx, ty, title, paint);

		paint.setTextSize(mSizeM);
		len = (int)paint.measureText(value);
		tx = x + ((w - len) / 2);
		ty = (h / 2) + y + mSizeM;
		drawText(canvas, tx, ty, value, paint);
	}

	// 影付きで文字を描画する
	private void drawText(Canvas canvas, int x, int y, String text, Paint paint) {
		// Shadow pass: black at 1 px down-right, then white on top. It leaves the paint white,
		// which is why callers set a color again before each shape.
		paint.setColor(Color.BLACK);
		canvas.drawText(text, x + 1, y + 1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(text, x, y, paint);
	}
}
