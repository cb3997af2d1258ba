/*
 * Decodes one of four blind bitmaps from app resources, chosen by an integer type; setBlindType
 * stores the type, setBlindBitmap must then be called to decode it, and getBitmap returns null
 * until that first call.
 */
package jp.beldario.nekomori.LiveWallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DrawBlind {
	// ブラインドのビットマップデータ
	private Bitmap bmpBlind ;
	//リソースのハンドル
	private Resources res;
	// ブラインドの種類
	private int blindType = 0 ;
	
	
	public DrawBlind (Resources res) {
		this.res = res;
	}
	

	public Bitmap getBitmap() {
		
		// ブラインドを返す
		return bmpBlind;
	}
	
	public void setBlindBitmap() {
		
		// Any type outside 0 to 3 falls back to blind resource 0, the same as type 0.
		switch (blindType) {
		case 0:
			// ブラインドビットマップ0のデータを取得 
			bmpBlind = BitmapFactory.decodeResource(res, R.drawable.system_blind0);
			break;
		case 1:
			// ブラインドビットマップ1のデータを取得 
			bmpBlind = BitmapFactory.decodeResource(res, R.drawable.system_blind1);
			break;
		case 2:
			// ブラインドビットマップ2のデータを取得 
			bmpBlind = BitmapFactory.decodeResource(res, R.drawable.system_blind2);
			break;
		case 3:
			// ブラインドビットマップ3のデータを取得 
			bmpBlind = BitmapFactory.decodeResource(res, R.drawable.system_blind3);
			break;
		default:
			// ブラインドビットマップ0のデータを取得 
			bmpBlind = BitmapFactory.decodeResource(res, R.drawable.system_blind0);
			break;
		}
		
	}
	
	/**
	 * Only stores the type; the bitmap stays unchanged until setBlindBitmap runs again.
	 */
	public void setBlindType(int btype) {
		blindType = btype;
	}	
}
