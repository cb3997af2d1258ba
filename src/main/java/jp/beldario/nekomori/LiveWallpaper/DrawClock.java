/*
 * Renders a clock face into one ARGB bitmap that callers fetch with getBitmap after each
 * checkTimeFlags call. With an empty font path it pastes prepared digit and sign images at fixed
 * pixel positions. Otherwise it draws the time with a Paint and a loaded typeface, centered, with
 * an optional date line and a shadow or outline effect. After drawing, checkTimeFlags may fade the
 * whole bitmap to the chosen opacity. For effect 3 it also mirrors the lower part of the clock
 * below itself as a fading reflection, using the lowest visible row found on the first call.
 */
package jp.beldario.nekomori.LiveWallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import java.io.File;

/**
 * Font, type, effect, colors and opacity are set only in the constructor, and the bitmap size is
 * fixed there, so changing any of them needs a new instance.
 */
public class DrawClock {

	private Resources res = null;

	//Variables for clock bitmap.
	private Bitmap bmpBig0;
	/**
	 * Digit and sign images, big for the time and small for the date and seconds, are decoded only
	 * when the font path is empty and are left null otherwise.
	 */
	private Bitmap bmpBig1;
	private Bitmap bmpBig2;
	private Bitmap bmpBig3;
	private Bitmap bmpBig4;
	private Bitmap bmpBig5;
	private Bitmap bmpBig6;
	private Bitmap bmpBig7;
	private Bitmap bmpBig8;
	private Bitmap bmpBig9;
	private Bitmap bmpBigC;
	private Bitmap bmpBigS;
	private Bitmap bmpBigPO;
	private Bitmap bmpBigPC;
	private Bitmap bmpSmall0;
	private Bitmap bmpSmall1;
	private Bitmap bmpSmall2;
	private Bitmap bmpSmall3;
	private Bitmap bmpSmall4;
	private Bitmap bmpSmall5;
	private Bitmap bmpSmall6;
	private Bitmap bmpSmall7;
	private Bitmap bmpSmall8;
	private Bitmap bmpSmall9;
	private Bitmap bmpSmallC;
	private Bitmap bmpSmallS;
	private Bitmap bmpSmallPC;
	private Bitmap bmpSmallPO;
	/**
	 * Replaced by drawWeek on every system-font draw; a week value outside 1 to 7 keeps the
	 * previous image.
	 */
	private Bitmap bmpWeek;

    /**
     * Cached visible size used by the reflection; 0 and 0 means not yet measured, so the scan runs
     * on the first checkTimeFlags call only.
     */
    private int clockWidth = 0;
    private int clockHeight = 0;

	//Variables for clock style.
	private Bitmap bmpClock;
	/**
	 * Draws into bmpClock, so everything painted here shows up in getBitmap.
	 */
	private Canvas clockCanvas;
	private int clockEffect;
	private String clockFont;
	private int clockType;
	private int clockWeek;
	/**
	 * Percent; any value below 100 makes each redraw end with changeOpacity.
	 */
	private int clockOpacity;
	private int clockColor;
	
	/**
	 * Used only by drawText, so they matter only for the typeface path; backColor is the
	 * half-transparent shadow or outline color.
	 */
	private int foreColor = Color.argb(255,255,255,255);
    private int backColor = Color.argb(128,0,0,0);

	/**
	 * Indexed by the week argument from 1 to 7, with index 0 blank.
	 */
	private static final String jWeek[] =
	{
		"",
		"日",
		"月",
		"火",
		"水",
		"木",
		"金",
		"土"
	};
	private static final String eWeek[] =
	{
		"",
		"Sun",
		"Mon",
		"Tue",
		"Wed",
		"Thu",
		"Fri",
		"Sat"
	};
	private static final String eWeekShort[] =
	{
		"",
		"Su",
		"Mo",
		"Tu",
		"We",
		"Th",
		"Fr",
		"Sa"
	};

	/**
	 * oldMinute starts at 9999 so that the first typeface call always redraws.
	 */
	private int fontSize, oldMinute = 9999;

	/**
	 * Created only on the typeface path, so setFontFace and drawText need a non-empty font path.
	 */
	private Paint pFont;

    /**
    * コンストラクタ
    */
    public DrawClock(Resources resources, String clockFont, int fontSize, int clockType, int clockWeek, int clockEffect, int clockColor, int opacity) {

    	res = resources;

    	this.clockFont = clockFont;
    	this.fontSize = fontSize;
    	this.clockType = clockType;
    	this.clockWeek = clockWeek;
    	this.clockEffect = clockEffect;
    	this.clockColor = clockColor;
    	
    	this.clockOpacity = opacity;

    	// Size of the clock area before any room is added for the reflection.
    	int targetWidth,targetHeight;
		// An empty path selects the image glyphs; setFontFace never leaves the path empty, so this
		// test stays valid on later calls.
		if(this.clockFont.equals("")){
			//System font
			bmpBig0= BitmapFactory.decodeResource(res, R.drawable.system_big_0);
			bmpBig1= BitmapFactory.decodeResource(res, R.drawable.system_big_1);
			bmpBig2= BitmapFactory.decodeResource(res, R.drawable.system_big_2);
			bmpBig3= BitmapFactory.decodeResource(res, R.drawable.system_big_3);
			bmpBig4= BitmapFactory.decodeResource(res, R.drawable.system_big_4);
			bmpBig5= BitmapFactory.decodeResource(res, R.drawable.system_big_5);
			bmpBig6= BitmapFactory.decodeResource(res, R.drawable.system_big_6);
			bmpBig7= BitmapFactory.decodeResource(res, R.drawable.system_big_7);
			bmpBig8= BitmapFactory.decodeResource(res, R.drawable.system_big_8);
			bmpBig9= BitmapFactory.decodeResource(res, R.drawable.system_big_9);
			bmpBigC= BitmapFactory.decodeResource(res, R.drawable.system_big_c);
			bmpBigS= BitmapFactory.decodeResource(res, R.drawable.system_big_s);
			bmpBigPO= BitmapFactory.decodeResource(res, R.drawable.system_big_po);
			bmpBigPC= BitmapFactory.decodeResource(res, R.drawable.system_big_pc);
			
			bmpSmall0= BitmapFactory.decodeResource(res, R.drawable.system_small_0);
			bmpSmall1= BitmapFactory.decodeResource(res, R.drawable.system_small_1);
			bmpSmall2= BitmapFactory.decodeResource(res, R.drawable.system_small_2);
			bmpSmall3= BitmapFactory.decodeResource(res, R.drawable.system_small_3);
			bmpSmall4= BitmapFactory.decodeResource(res, R.drawable.system_small_4);
			bmpSmall5= BitmapFactory.decodeResource(res, R.drawable.system_small_5);
			bmpSmall6= BitmapFactory.decodeResource(res, R.drawable.system_small_6);
			bmpSmall7= BitmapFactory.decodeResource(res, R.drawable.system_small_7);
			bmpSmall8= BitmapFactory.decodeResource(res, R.drawable.system_small_8);
			bmpSmall9= BitmapFactory.decodeResource(res, R.drawable.system_small_9);
			bmpSmallC= BitmapFactory.decodeResource(res, R.drawable.system_small_c);
			bmpSmallS= BitmapFactory.decodeResource(res, R.drawable.system_small_s);
			bmpSmallPC= BitmapFactory.decodeResource(res, R.drawable.system_small_po);
			bmpSmallPO= BitmapFactory.decodeResource(res, R.drawable.system_small_pc);

			// Fixed size that matches the hard-coded glyph offsets in checkTimeFlags.
			targetWidth = 240;
			targetHeight = 70;
		}else{
			pFont = new Paint();
			pFont.setAntiAlias(true);
			setFontFace(clockFont);
			pFont.setTextSize(fontSize);
			// Types 0 and 1 show no seconds; types 2 and 3 add a half-size ":99". Both get 20
			// percent margin, so if "99:99" measures 150 px, type 0 is 180 px wide.
			if(clockType==0||clockType==1){
				targetWidth = (int)(pFont.measureText("99:99")*1.2f);
			}else{
				targetWidth = (int) pFont.measureText("99:99");
				pFont.setTextSize(fontSize/2);
				targetWidth+= (int) pFont.measureText(":99");
				targetWidth*=1.2f;
			}

			// Types 0 and 3 add a date line at a third of the size; with fontSize 60, type 0 gives
			// (60+20)*1.2 = 96 and type 1 gives 72.
			if(clockType==0||clockType==3){
				targetHeight = (int)((fontSize+fontSize/3)*1.2f);
			}else{
				targetHeight = (int)(fontSize*1.2f);
			}
			
			// Color 1 gives black text on a half-transparent white back color; any other value
			// gives white on half-transparent black.
			switch(this.clockColor)
			{
			case 1:
				foreColor = Color.argb(255,0,0,0);
                backColor = Color.argb(128,255,255,255);
				break;
			default:
				foreColor = Color.argb(255,255,255,255);
                backColor = Color.argb(128,0,0,0);
				break;
			}
		}
		// Effect 3 adds half the height again for the reflection, so a 96 px clock gets a 144 px
		// bitmap.
		if(this.clockEffect==3){
			bmpClock = Bitmap.createBitmap(targetWidth,targetHeight+(int)Math.floor(targetHeight*0.5f), Bitmap.Config.ARGB_8888);
		}else{
			bmpClock = Bitmap.createBitmap(targetWidth,targetHeight, Bitmap.Config.ARGB_8888);
		}
		clockCanvas = new Canvas(bmpClock);

    }
	/**
	 * Sets the typeface of the clock font; falls back to sans-serif.
	 * @param fontFilePath path of the font file
	 * 
	**/
	public void setFontFace(String fontFilePath){
		// An empty path or "default" falls back to sans-serif, as does a missing file.
		if(fontFilePath.length()>0 && !fontFilePath.equals("default")){
			File fontFile = new File(fontFilePath);
			if(fontFile.exists()){
				Typeface typeface = Typeface.createFromFile(fontFilePath);
				pFont.setTypeface(typeface);
			}else{
				pFont.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
				// Records the fallback so getFont reports "default" rather than the missing path.
				this.clockFont = "default";
			}
		}else{
			pFont.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			this.clockFont = "default";
		}
	}
	public Bitmap getBitmap(){
		return bmpClock;
	}
	public int getWidth(){
		// Includes any reflection area added for effect 3.
		return bmpClock.getWidth();
	}
	public int getHeight(){
		return bmpClock.getHeight();
	}
	public String getFont(){
		return clockFont;
	}
	/**
	 * Redraws the clock for the given time, then measures the visible height once and, for effect
	 * 3, rewrites the reflection below the clock. Week is 1 to 7 and picks the label or image.
	 */
	public void checkTimeFlags(int year, int month, int day, int week, int hour, int minute, int second) {
		int x=0,y=0;
		String clockStr;
		float w,sw;

			if(this.clockFont.equals("")){//SystemFont.
				// The canvas is cleared each time because glyphs are painted over the old frame.
				clockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				x=0;y=0;
				// The date is laid out right to left from the right edge, 22 px per digit and 15
				// px per slash; with width 240, day 25 puts 5 at x=219 and 2 at x=197.
				x=clockCanvas.getWidth()-21;
				drawSmallNum(clockCanvas,day%10,x,y);
				// A day or month below 10 draws one digit, so the slash moves right.
				if(Math.floor(day/10)>0){
					x-=22;
					drawSmallNum(clockCanvas,(int) Math.floor(day/10),x,y);
				}
				x-=15;
				drawSmallSign(clockCanvas,"/",x,y);
				x-=22;
				drawSmallNum(clockCanvas,month%10,x,y);
				if(Math.floor(month/10)>0){
					x-=22;
					drawSmallNum(clockCanvas,(int) Math.floor(month/10),x,y);
				}
				x-=15;
				drawSmallSign(clockCanvas,"/",x,y);
				x-=22;
				// The year always takes four digits; a digit outside 0 to 9 draws the 0 image.
				drawSmallNum(clockCanvas,year%10,x,y);
				x-=22;
				drawSmallNum(clockCanvas,(int) Math.floor(year%100/10),x,y);
				x-=22;
				drawSmallNum(clockCanvas,(int) Math.floor(year%1000/100),x,y);
				x-=22;
				drawSmallNum(clockCanvas,(int) Math.floor(year/1000),x,y);

				x=183;y=27;
				drawWeek(clockCanvas,week,x,y);
				
				x=0;y=25;
				// A zero tens digit of the hour is left blank, but x still advances 39 px, so the
				// minutes keep their place.
				if(Math.floor(hour/10)>0){
					drawBigNum(clockCanvas,(int) Math.floor(hour/10),x,y);
				}
				x+=39;
				drawBigNum(clockCanvas,(int)Math.floor(hour%10),x,y);

				x+=39;
				drawBigSign(clockCanvas,":",x,y);

				x+=26;
				drawBigNum(clockCanvas,(int)Math.floor(minute/10),x,y);

				x+=39;
				drawBigNum(clockCanvas,(int)Math.floor(minute%10),x,y);
				
				// Seconds go at fixed small positions to the right of the minutes.
				x = 182;y = 42 + 4;
				drawSmallSign(clockCanvas,":",x,y);

				x+=15;
				drawSmallNum(clockCanvas,(int)Math.floor(second/10),x,y);
				x+=22;
				drawSmallNum(clockCanvas,(int)Math.floor(second%10),x,y);
				// The whole canvas was cleared above, so fading it here never compounds over
				// frames.
				if(clockOpacity<100){
					changeOpacity(bmpClock,clockOpacity,0,0);
				}

			}else{
				// Without seconds the image changes only when the minute does; types 2 and 3
				// redraw on every call.
				if(oldMinute!=minute || clockType==2 || clockType==3){
				//Change image.
				x=fontSize/2;
				y=fontSize;
				clockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//clear background
				if(clockType!=0&&clockType!=1){
					// The hour is not zero-padded, so 9:05 prints as "9:05" and the pair is
					// measured before drawing to center it.
					clockStr = String.valueOf(hour)+":"+(int)Math.floor(minute/10)+""+(int)Math.floor(minute%10);
					pFont.setTextSize(fontSize);
					w = pFont.measureText(clockStr);

					pFont.setTextSize(fontSize/2);
					clockStr = ":"+(int)Math.floor(second/10)+""+(int)Math.floor(second%10);
					sw = pFont.measureText(clockStr);
					
					// The full-size time and half-size seconds are centered as one run; the
					// seconds start at x+w on the same baseline.
					x = (int) (bmpClock.getWidth()-w-sw)/2;
					clockStr = String.valueOf(hour)+":"+(int)Math.floor(minute/10)+""+(int)Math.floor(minute%10);
					pFont.setTextSize(fontSize);
					drawText(clockCanvas,clockStr,x,y,pFont,fontSize,clockEffect);
					pFont.setTextSize(fontSize/2);
					clockStr = ":"+(int)Math.floor(second/10)+""+(int)Math.floor(second%10);
					drawText(clockCanvas,clockStr,(int)(x+w),y,pFont,fontSize/2,clockEffect);
				}else{
					clockStr = String.valueOf(hour)+":"+(int)Math.floor(minute/10)+""+(int)Math.floor(minute%10);
					pFont.setTextSize(fontSize);
					w = pFont.measureText(clockStr);
					// drawText leaves the paint at the size last set, so the size is set again
					// before each measure.
					x = (int) (bmpClock.getWidth()-w)/2;
					drawText(clockCanvas,clockStr,x,y,pFont,fontSize,clockEffect);
				}
				if(clockType==0||clockType==3){//Type is full show.
					w=fontSize/3;
					// The date baseline goes below the time by 1.2 times a third of the font size;
					// with fontSize 60, y becomes 60+24 = 84.
					y+=(int)(w)*1.2;
					clockStr = year+"."+month+"."+day+" ";
					// Week style 1 gives the full English name in brackets, 2 gives two letters,
					// and any other value gives the Japanese character in parentheses.
					switch(clockWeek){
					case 1:
						clockStr += "["+eWeek[week]+"]";
						break;
					case 2:
						clockStr += "["+eWeekShort[week]+"]";
						break;
					default:
						clockStr += "("+jWeek[week]+")";
					}
					pFont.setTextSize(fontSize/3);
					w = pFont.measureText(clockStr);
					x = (int) (bmpClock.getWidth()-w)/2;
					drawText(clockCanvas,clockStr,x,y,pFont,fontSize/3,clockEffect);
				}
				if(clockOpacity<100){
					changeOpacity(bmpClock,clockOpacity,0,0);
				}
				// Set only after a real redraw, so a skipped call leaves the stored minute
				// unchanged.
				oldMinute = minute;
				}
			}

		//Find the lowest row that has a visible pixel.
		if(clockWidth==0 && clockHeight==0){
			// Because this runs only once, the first drawn frame fixes the measured height for all
			// later reflections.
			int bWidth = bmpClock.getWidth();
			int bHeight = bmpClock.getHeight();
			int[] allpixels = new int [ bWidth * bHeight ];
			bmpClock.getPixels ( allpixels, 0, bWidth, 0, 0, bWidth, bHeight );
			boolean visible = false;
			for(int yy = bHeight-1; yy >= 0; yy--){
				for(int xx = 0; xx < bWidth ; xx++){
					// A row counts as visible when any of its pixels has nonzero alpha; the scan
					// goes upward from the bottom.
					if((allpixels[ yy * bWidth + xx ] >>> 24)>0){
						visible = true;
						break;
					}
				}
				if(visible){
					clockHeight = yy;
					clockWidth = bWidth;
					break;
				}
			}
			// If nothing is visible, or only row 0 is, the full bitmap size is used instead.
			if(clockWidth==0 || clockHeight==0){
				clockWidth = bWidth;
				clockHeight = bHeight;
			}
		}
		if(this.clockEffect==3){
			//Mirror the lower half below the clock as a fading reflection.
			int zoomRange = (int)Math.floor(clockHeight*0.5f);
			// Reads a band 2*zoomRange tall centered on row clockHeight: the upper half is the
			// source and the lower half is overwritten.
			int[] allpixels = new int[ clockWidth * zoomRange * 2 ];
			bmpClock.getPixels ( allpixels, 0, clockWidth, 0, clockHeight-zoomRange, clockWidth, zoomRange * 2);
			float mod;
			int ccolor,acolor,oyy;
			// Source row yy goes to band row 2*zoomRange-1-yy; with zoomRange 20, row 19 (just
			// above clockHeight) lands at clockHeight, and row 0 lands 19 rows lower, fully faded.
			for(float yy = 0; yy < zoomRange; yy++){
				mod = yy/zoomRange;
				for(int xx = 0; xx < clockWidth; xx++){
					ccolor = allpixels[ ( (int)yy * clockWidth ) + xx ];
					acolor = ccolor>>>24;
					if(acolor>0){
						// Alpha is scaled by yy/zoomRange and halved, so alpha 200 at yy=10 of 20
						// becomes 50. It reads pixels already faded by changeOpacity.
						acolor = (int) (acolor*mod*0.5f);
					}
					oyy = (zoomRange * 2)-(int)yy - 1;
					// Shifting left then right by 8 clears the old alpha byte, so the XOR just
					// inserts the new alpha.
					allpixels[ oyy * clockWidth + xx ] = acolor << 24 ^ ( ( ccolor << 8 ) >>> 8 );
				}
			}
			
			bmpClock.setPixels ( allpixels, 0, clockWidth, 0, clockHeight-zoomRange, clockWidth, zoomRange * 2);
		}
	}
	/**
	 * Effect 1 adds a shadow, effect 2 an outline, and any other value plain text; the foreground
	 * pass always comes last and leaves the paint filled, in foreColor, with stroke 0.
	 */
	private synchronized void drawText( Canvas c, String text, int x, int y, Paint p, int fontsize, int effect ) {
		float scale = 1.0f;
		int offsx = 0;
		int offsy = 0;
		int xx, yy;
		switch(effect)
		{
			case 1:
				p.setTextSize(fontsize);
				p.setColor(backColor);
				p.setStyle(Paint.Style.FILL);
				// The shadow offset is fontsize/20 in integer division, so size 60 gives 3 px
				// right and down, while sizes below 20 give 0.
				xx = x + offsx + (int)Math.ceil(fontsize / 20);
				yy = y + offsy + (int)Math.ceil(fontsize / 20);
				c.drawText(text, xx, yy, p);
				break;
			case 2:
				scale = 1.0f;
				p.setTextSize(fontsize * scale);
				// With scale 1 the outline stroke is a tenth of the font size, for example 6 px at
				// size 60.
				p.setStrokeWidth(fontsize * (1.0f - scale + 0.1f));
				p.setColor(backColor);
				p.setStyle(Paint.Style.STROKE);
				offsx *= scale;
				offsy *= scale;
				xx = x + offsx;
				yy = y + offsy;
				c.drawText(text, xx, yy, p);
				break;
			default:
				p.setTextSize(fontsize);
		}
		p.setStrokeWidth(0.0f);
		p.setColor(foreColor);
		p.setStyle(Paint.Style.FILL);
		xx = x + offsx;
		yy = y + offsy;
		c.drawText(text, xx, yy, p);
	}
	//bitmapの透明度を変更する
	public void changeOpacity(Bitmap src, float opacity,float left,float right){
	   // Rewrites only the alpha byte of each pixel and keeps the color bits; the left and right
	   // arguments are not read.
	   int w = src.getWidth();
	   int h = src.getHeight();

	   int[] allpixels = new int [w * h ];

	   src.getPixels(allpixels,0,w,0,0,w,h);
	   int a=0;
	   for(int i = 0; i < w * h; i++){
		   a=allpixels[i];
		   a>>>=24;
		   if(a!=0){
			   // Scales every nonzero alpha by opacity/100. For example, 255 at 50 gives 127. Fully
			   // transparent pixels stay 0.
			   a=(int)(a*opacity/100);
			   if(a<0)a=0;
		   }
		   // Combines the scaled alpha with the original color bits, as in the reflection.
		   allpixels[i] = a << 24 ^ ( ( allpixels[i] << 8 ) >>> 8 );
	   }
	   src.setPixels(allpixels,0,w,0,0,w,h);
	}

	////////////////////////////
	//Draw Methods
	////////////////////////////
	private void drawBigNum(Canvas c,int num,int x,int y){
		// Any value outside 0 to 9 draws the 0 image.
		switch(num)
		{
			case 0:
				c.drawBitmap(bmpBig0, x, y, null);
				break;
			case 1:
				c.drawBitmap(bmpBig1, x, y, null);
				break;
			case 2:
				c.drawBitmap(bmpBig2, x, y, null);
				break;
			case 3:
				c.drawBitmap(bmpBig3, x, y, null);
				break;
			case 4:
				c.drawBitmap(bmpBig4, x, y, null);
				break;
			case 5:
				c.drawBitmap(bmpBig5, x, y, null);
				break;
			case 6:
				c.drawBitmap(bmpBig6, x, y, null);
				break;
			case 7:
				c.drawBitmap(bmpBig7, x, y, null);
				break;
			case 8:
				c.drawBitmap(bmpBig8, x, y, null);
				break;
			case 9:
				c.drawBitmap(bmpBig9, x, y, null);
				break;
			default:
				c.drawBitmap(bmpBig0, x, y, null);
				break;
		}
	}

	private void drawSmallNum(Canvas c,int num,int x,int y){
		// Same mapping as drawBigNum, using the small images.
		switch(num)
		{
			case 0:
				c.drawBitmap(bmpSmall0, x, y, null);
				break;
			case 1:
				c.drawBitmap(bmpSmall1, x, y, null);
				break;
			case 2:
				c.drawBitmap(bmpSmall2, x, y, null);
				break;
			case 3:
				c.drawBitmap(bmpSmall3, x, y, null);
				break;
			case 4:
				c.drawBitmap(bmpSmall4, x, y, null);
				break;
			case 5:
				c.drawBitmap(bmpSmall5, x, y, null);
				break;
			case 6:
				c.drawBitmap(bmpSmall6, x, y, null);
				break;
			case 7:
				c.drawBitmap(bmpSmall7, x, y, null);
				break;
			case 8:
				c.drawBitmap(bmpSmall8, x, y, null);
				break;
			case 9:
				c.drawBitmap(bmpSmall9, x, y, null);
				break;
			default:
				c.drawBitmap(bmpSmall0, x, y, null);
				break;
		}
	}
	private void drawSmallSign(Canvas c,String name,int x,int y){
		// Callers pass string literals, which Java interns, so the reference comparison matches;
		// an unknown name draws nothing.
		if(name=="/"){
			c.drawBitmap(bmpSmallS, x, y, null);
		}else if(name==":"){
			c.drawBitmap(bmpSmallC, x, y, null);
		}else if(name=="("){
			c.drawBitmap(bmpSmallPO, x, y, null);
		}else if(name==")"){
			c.drawBitmap(bmpSmallPC, x, y, null);
		}
	}
	private void drawBigSign(Canvas c,String name,int x,int y){
		// Same rule as drawSmallSign, using the big images.
		if(name=="/"){
			c.drawBitmap(bmpBigS, x, y, null);
		}else if(name==":"){
			c.drawBitmap(bmpBigC, x, y, null);
		}else if(name=="("){
			c.drawBitmap(bmpBigPO, x, y, null);
		}else if(name==")"){
			c.drawBitmap(bmpBigPC, x, y, null);
		}
	}
	/**
	 * Decodes the week image from resources on every call rather than caching all seven.
	 */
	private void drawWeek(Canvas c,int num,int x,int y){
		switch(num){
			case 1:
				bmpWeek = BitmapFactory.decodeResource(res, R.drawable.system_week_sun);
				break;
			case 2:
				bmpWeek = BitmapFactory.decodeResource(res, R.drawable.system_week_mon);
				break;
			case 3:
				bmpWeek = BitmapFactory.decodeResource(res, R.drawable.system_week_tue);
				break;
			case 4:
				bmpWeek = BitmapFactory.decodeResource(res, R.drawable.system_week_wed);
				break;
			case 5:
				bmpWeek = BitmapFactory.decodeResource(res, R.drawable.system_week_thu);
				break;
			case 6:
				bmpWeek = BitmapFactory.decodeResource(res, R.drawable.system_week_fri);
				break;
			case 7:
				bmpWeek = BitmapFactory.decodeResource(res, R.drawable.system_week_sat);
				break;
			default:
				break;
		}
		// A week outside 1 to 7 draws whatever image the previous call left.
		c.drawBitmap(bmpWeek, x, y, null);
	}

}
