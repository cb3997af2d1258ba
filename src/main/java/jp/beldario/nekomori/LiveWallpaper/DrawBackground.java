package jp.beldario.nekomori.LiveWallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds one background bitmap, loaded from a plugin zip, from a file in pluginDir, or drawn as a
 * gradient, chosen by pathPriority.
 */
public class DrawBackground {
	// 背景のビットマップデータ
	private Bitmap bmpBack ;
	// 背景施設ファイル選択
	private int backFlag = 1 ;
	// ファイルパス取得時の優先順位 0:拡張　1:SDCARD 2:内部のみ
	private int pathPriority = 0 ;
	// 内部生成時に使用する色の種類
	private int baseColor = 0 ;
	
	// 外部背景プラグインのパス
	private String pluginDir = "" ;
	// 外部背景ファイル
	private String pluginFile = "" ;
	// 外部背景使用中
	private boolean external = false;

	// スクリーンの横幅
	private int mWidth ;
	// スクリーンの縦幅
	private int mHeight ;
		
	public DrawBackground() {
		// 背景施設ファイルの選択
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		
		// Hours 6 through 17 select the day image (1); every other hour selects the night image
		// (2).
		if (hourOfDay >= 6 && hourOfDay < 18)
			backFlag = 1;		//明るい背景
		else
			backFlag = 2;		//暗い背景
		
	}

	public Bitmap getBitmap() {
		// 背景を返す
		return bmpBack;
	}
	
	/**
	 * Order with a plugin file set: priority 1 tries the pluginDir file, then the zip, then the
	 * gradient; 2 uses only the gradient; any other value tries the zip first. setScreenSize must
	 * come first.
	 */
	public void createBackgroundBitmap() {
		if (pluginFile.equals("")) {
			switch (pathPriority) {
			case 2:			// 初期設定のみ優先のため外部取得はスキップ
				defaultImage();							// 取得過程なく内部処理に移行
				break;
			default:
				// 外部が存在しないため本体or外部優先で選択 "拡張優先","外部優先","内部優先"
				if (!sdcardImage()) defaultImage();		// 内部のビットマップデータを取得 
				break;
			}
		} else {
			// 外部が存在するため優先順位に従って選択 "拡張優先","外部優先","内部優先"
			switch (pathPriority) {
			case 1:			// 外部優先
				if (!sdcardImage())	{
					if (!pluginImage())	defaultImage();	
				}
				break;
			case 2:			// 内部優先
				defaultImage();							// 外部取得の試行なく内部処理に移行
				break;
			default:		// 拡張優先
				if (!pluginImage())	{
					if (!sdcardImage())	{
						defaultImage();	
					}
				}
				break;
			}
		}		
	}
	
	private boolean pluginImage() {
		boolean ret = false;
		
		if(pluginDir.length() > 0 && pluginFile.length() > 0){ 
			String fullPath = pluginDir + "/" + pluginFile;
			File f = new File(fullPath);

			if(f.exists()) {
				//Zipファイルと仮定して読み込み
				ZipFile zipFile = null;
				try {
					zipFile = new ZipFile(fullPath);
					// The entry name follows backFlag, so it is "back1.jpg" or "back2.jpg". If it
					// is missing, this returns false and bmpBack is left unchanged; if it cannot be
					// decoded, this returns false too.
					ZipEntry entry = zipFile.getEntry("back" + backFlag + ".jpg");
					if (entry == null) {
						zipFile.close();
					} else {
						InputStream istream = zipFile.getInputStream(entry);
						bmpBack = BitmapFactory.decodeStream(istream);
						zipFile.close();
						ret = bmpBack != null;
						// Marks the image as loaded from a file, so checkExternal does not rebuild
						// it.
						external = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
					try {
						if (zipFile != null) zipFile.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		}

		return ret;
	}
	
	
	/**
	 * SDカードから読み込んだ画像を背景として適用
	 * @return boolean SDカードに画像が存在し、デコードできればtrue
	 */
	private boolean sdcardImage() {
		// The first decode reads only the size, so the full image is decoded just once, already
		// scaled.
		boolean ret = true;
		// フルディレクトリ名
		String fullPath = pluginDir + "/" + "back" + backFlag + ".jpg";
		File f = new File(fullPath);
		if (f.exists()) { 
			// ファイルの画像サイズを確認
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fullPath, options);

			// 横を画面幅の4倍、縦を画面高さの1倍として縮小率を計算
			int widthScale = options.outWidth/(mWidth*4) + 1;
			int heightScale = options.outHeight/(mHeight*1) + 1;

			// 大きい側を採用する
			int scale = Math.max(widthScale, heightScale);

			// 読み込み設定を変更
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			
			// 画像ファイルをデコードしてビットマップとして取得
			Clear();
			bmpBack = BitmapFactory.decodeFile(fullPath, options);	
			external = true;
			// 画像として読めないファイルは未発見と同じ扱い
			ret = bmpBack != null;
		}
		else {
			// 外部ファイル未発見
			ret = false;
		}
		return ret;
	}
	
	/**
	 * グラデーションの背景を生成して適用
	 */
	private void defaultImage(){
		Clear();
		
		// The gradient covers only the top half of the screen.
		bmpBack = Bitmap.createBitmap(mWidth, mHeight/2, Bitmap.Config.ARGB_8888);
		Canvas backCanvas = new Canvas(bmpBack);
		backCanvas.setBitmap(bmpBack);
		
		// グラデーションの開始色と終了色(添字は昼夜設定)
		int[] c1 = new int[3];
		int[] c2 = new int[3];
		
		switch (baseColor) {
		case 1: // グレーカラー
			c1[1] = Color.argb(255, 64, 64, 64);
			c2[1] = Color.argb(255, 128, 128, 128);
			c1[2] = Color.argb(255, 0, 0, 0);
			c2[2] = Color.argb(255, 64, 64, 64);
			break;
		case 2: // 赤大地系
			c1[1] = Color.argb(255, 128, 0, 64);
			c2[1] = Color.argb(255, 196, 128, 128);
			c1[2] = Color.argb(255, 0, 0, 0);
			c2[2] = Color.argb(255, 128, 0, 64);
			break;
		case 3: // 緑系
			c1[1] = Color.argb(255, 0, 128, 64);
			c2[1] = Color.argb(255, 128, 196, 128);
			c1[2] = Color.argb(255, 0, 0, 0);
			c2[2] = Color.argb(255, 0, 128, 64);
			break;
		case 4: // 青系
			c1[1] = Color.argb(255, 0, 64, 128);
			c2[1] = Color.argb(255, 128, 128, 196);
			c1[2] = Color.argb(255, 0, 0, 0);
			c2[2] = Color.argb(255, 0, 64, 128);
			break;
		default: // デフォルトカラー
			c1[1] = Color.argb(255, 196, 196, 196);
			c2[1] = Color.argb(255, 255, 255, 255);
			c1[2] = Color.argb(255, 128, 128, 128);
			c2[2] = Color.argb(255, 196, 196, 196);
			break;
		}
		
		Paint paint = new Paint();
		Shader linear =
	      new LinearGradient(0,0,0,mHeight/2,c1[backFlag],c2[backFlag], Shader.TileMode.CLAMP);
		paint.setShader(linear);
		paint.setStyle(Paint.Style.FILL);
		backCanvas.drawRect(0, 0, mWidth, mHeight/2, paint);

		external = false;
	}

	/**
	 * 外部ファイルが置き換え済みか判定し、外部データ作成の場合は再構成。
	 */
	public void checkExternal() {
		// Only a drawn gradient is replaced, once a file for the current backFlag appears.
		if (!external) {
			// フルディレクトリ名
			String fullPath = pluginDir + "/" + "back" + backFlag + ".jpg";
			File f = new File(fullPath);
			if (f.exists()) { 
				// 外部ファイルが上書きされているため再生成
				createBackgroundBitmap();
			}
		}
	}

	/**
	 * メモリを解放
	 */
	public void Clear(){
		if (bmpBack != null)
		{
			bmpBack.recycle();
			// Setting null makes repeated calls harmless; the size getters need a bitmap in place.
			bmpBack = null;
		}
	}
	
	/**
	 * 生成された背景の横幅を取得
	 * @return int バックグラウンドの横幅
	 */
	public int getBitmapWidth(){
		return bmpBack.getWidth();
	}
	
	/**
	 * 生成された背景の縦幅を取得
	 * @return int バックグラウンドの縦幅
	 */
	public int getBitmapHeight(){
		return bmpBack.getHeight();
	}
	
	/**
	 * スクリーンサイズ設定
	 * @param int w 横幅
	 * @param int h 縦幅
	 */
	public void setScreenSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	/**
	 * 外部プラグインのディレクトリ変更
	 * @param String dir ディレクトリ
	 */
	public void setPluginDir(String dir) {
		pluginDir = dir;
	}
	
	/**
	 * 外部プラグインのファイル変更
	 * @param String file ファイル名
	 */
	public void setPluginFile(String file) {
		pluginFile = file;
	}
	
	/**
	 * ファイルパス優先順位変更
	 * @param int p 0:拡張優先 1:外部優先 2:内部優先
	 */
	public void setPathPriority(int p) {
		pathPriority = p;
	}
	
	/**
	 * 基本色を設定
	 * @param int c 0:デフォルト 1:グレー 2:赤系 3:緑系 4:青系
	 */
	public void setColor(int c) {
		baseColor = c;
	}

	/**
	 * 背景の昼夜設定
	 * @param int flag 1:昼　2:夜
	 */
	public void setBackFlag(int flag) {
		// Rebuilds only when the value changes; the other setters never rebuild.
		if ( backFlag != flag ) {
			backFlag = flag;
			createBackgroundBitmap();
		}
	}	
	
}
