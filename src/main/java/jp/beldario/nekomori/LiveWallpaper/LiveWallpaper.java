/*
 * Runs a live wallpaper whose engine draws a character bitmap from a plugin loader over a scaled
 * background, with an optional clock, blind strip, status overlay and long-press gauge. The engine
 * starts work in onSurfaceChanged: it picks a "vertical_" or "horizontal_" preference prefix, runs
 * Init to read settings and rebuild helpers, builds the background, and registers the battery
 * receiver and sensor listeners. onVisibilityChanged starts drawFrame, which reposts itself
 * through the Handler about every mMainInterval ms while visible. Each frame calls checkClock,
 * which decides redraws, polls network and storage, retries plugin loading every 15 seconds and
 * trims the shared static log. The receiver, sensor listener, touch handler and preference
 * listener only write engine fields that the next frame reads.
 */
package jp.beldario.nekomori.LiveWallpaper;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LiveWallpaper extends WallpaperService {
	public static String debug = "";
	/**
	 * Log shared by every engine, since it is static. checkClock appends plugin-load messages to
	 * it and trims it, and drawInformation shows its newest lines when the error view is on.
	 */
	public static ArrayList<String> error = new ArrayList<String>();
	/**
	 * Preference file name, used for both reading and writing every setting below.
	 */
	public static final String SHARED_PREFS_NAME = "jp.beldario.nekomori.LiveWallpaper";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each engine gets the service as its context and the service resources for the blind and
		// the clock.
		return (new DrawEngine(this, getResources()));
	}

	/**
	 * One wallpaper instance. It owns all drawing state and reacts to preference changes once its
	 * surface has been set up.
	 */
	class DrawEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private Resources mResources;
		private Context mContext;

		/**
		 * Built while the engine is constructed, so it posts to that thread's looper; the
		 * drawFrame loop and its cancellation both go through it.
		 */
		private final Handler mHandler = new Handler();
		private DrawClock mDrawClock = null;
		private DrawBlind mDrawBlind = null;
		private DrawBackground mDrawBackground = null;
		private PluginLoader mPluginLoader = null;
		private SensorManager mSensorManager;
		private DrawGraph mDrawGraph = null;

		private Canvas mInfoCanvas;
		private Bitmap mInfoBitmap;

		private boolean mPluginStatus = false;
		private long mStartTime = 0;
		private long mFrameCount = 0;
		private String mFps = "0.0 FPS";
		/**
		 * Either "vertical_" or "horizontal_", set in onSurfaceChanged. Most layout keys get this
		 * prefix, so portrait and landscape keep separate settings.
		 */
		private String mPrefsHeader = "";

		private boolean mVisibleFlag;
		private boolean mFirstDraw = true;
		private boolean mRedraw = true;
		private int mWidth;
		private int mHeight;
		/**
		 * Rest position of the character along x. mOffsetX is the current position, and
		 * mMoveLength is the per-frame step drawFrame uses to ease mOffsetX back here; 0 means it
		 * has settled.
		 */
		private int mCenterPosX = 0;
		private int mOffsetX = mCenterPosX;
		private int mOffsetY = 0;
		private int mMoveLength = 0;
		/**
		 * Pixel scroll of the home screen, taken from onOffsetsChanged, used to shift the
		 * background source rectangle.
		 */
		private int mScreenOffsetX = 0;
		private int mTextLine = 0;
		private int mMemoryTotal = 0;
		private int mMemoryFree = 0;
		private File[] mExternalFilesDirs = null;
		private String mSdcardPath = "";
		private int mSdcardTotal = 0;
		private int mSdcardFree = 0;
		private int mStorageTotal = 0;
		private int mStorageFree = 0;
		private int mExStorageTotal = 0;
		private int mExStorageFree = 0;
		private int mBatteryInfo = 100;
		private float mBatteryTemp = 0;
		/**
		 * Charging code from the battery broadcast: 1 charging, 2 discharging, 3 full, 0 not
		 * charging, 4 unknown. Only 1 makes the text overlay show the plug type.
		 */
		private int mBatteryCharging = 0;
		private String mBatteryPlugged = "";
		private String mBatteryHealth = "";
		private boolean mLowMemory = true;
		private String mWifiSSID = "";
		private String mWifiBSSID = "";
		private int mWifiLinkspeed = 0;
		private String mWifiIpAddress = "";
		private int mWifiLevel = 0;
		private boolean mSleepFlag = false;
		private int mClockPosX = 0;
		private int mClockPosY = 0;
		private int mCharOffsX = 0;
		private int mCharOffsY = 0;

		private int mBlindPos = 0;
		private int mLoadBackground = 0;
		private int mBackgroundColor = 0;

		private float mCharSize = 1;
		private boolean mRealtimeSensor = false;
		private boolean mReflection = false;
		private boolean mClockVisible = true;
		private boolean mInfoVisible = false;
		private boolean mGraphicalInfo = false;
		private boolean mWifiVisible = false;
		private boolean mSensorVisible = false;
		private boolean mErrorVisible = false;
		private boolean mCharScroll = false;
		private boolean mScrollControl = false;
		private boolean mBackScroll = true;
		private boolean mBlindVisible = false;
		private boolean mCharExpression = true;
		private boolean mR18Mode = false;
		private boolean mGaugeVisible = false;
		/**
		 * Target frame period in ms. It is read from "char_interval" and also passed to the plugin
		 * loader.
		 */
		private int mMainInterval = 50;
		private String mPluginDir = "";
		private String mPluginFile = "";
		private boolean mPluginFullpath = false;
		/**
		 * True from the first onSurfaceChanged until onSurfaceDestroyed. It gates receiver and
		 * sensor registration and whether preference changes run Init.
		 */
		private boolean mInitFlag = false;
		private boolean mSurfaceChange = false;
		/**
		 * Tremor state: mTremorCount swings back and forth by mTremorStep each frame while the
		 * setting is on.
		 */
		private boolean mTremor = false;
		private float mTremorCount = 0;
		private float mTremorStep = 0.5f;
		private String mClockFont = "";
		Paint mPaintFilter = null;

		private boolean mDrawBackimage = true;

		private KeyguardManager mKgMan;
		/**
		 * 9999 can never match a real second or hour, so the first checkClock treats both as
		 * changed.
		 */
		private int mOldSecond = 9999;
		private int mOldHour = 9999;
		private boolean mIsTemperature = false;
		private boolean mIsMagSensor = false;
		private boolean mIsAccSensor = false;
		private float[] mTemperatureValues = new float[3];
		private float[] mOrientationValues = new float[3];
		private float[] mMagneticValues = new float[3];
		private float[] mAccelerometerValues = new float[3];
		/**
		 * Set when Init sees a new plugin file. checkClock waits 15000 ms after this before trying
		 * to load; 0 means no wait.
		 */
		private long mPluginUnloadTime = 0;
		private boolean mClickFlag = false;
		private boolean mClickMoveFlag = false;
		private int mClickX = 0;
		private int mClickY = 0;
		/**
		 * Uptime of an accepted ACTION_DOWN, or 0 when no press is active. It drives both the
		 * gauge and the five-second castOff check.
		 */
		private long mClickStartTime = 0;
		/**
		 * Uptime of the last castOff. drawFrame calls castOn 60 s later and resets this to 0.
		 */
		private long mCastOffTime = 0;

		/**
		 * Posted to mHandler rather than run on its own thread, so every frame runs on the
		 * handler's looper.
		 */
		private final Runnable mDrawThread = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {

				if (_intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					int scale = _intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
					int level = _intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					// Scales the level to a percentage, e.g. level 45 of scale 50 gives 90. When
					// scale is 0, the float division gives NaN or infinity, which the int cast
					// turns into 0 or Integer.MAX_VALUE.
					mBatteryInfo = (int) (((float) level / (float) scale) * 100);
					if( mPluginStatus ) mPluginLoader.setBatteryInfo(mBatteryInfo);

					int status = _intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
					switch (status) {
					case BatteryManager.BATTERY_STATUS_CHARGING:
						mBatteryCharging = 1;
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						mBatteryCharging = 2;
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						mBatteryCharging = 3;
						break;
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						mBatteryCharging = 0;
						break;
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						mBatteryCharging = 4;
						break;
					}

					// Only AC and USB are mapped. Any other plug value leaves the previous string
					// in place.
					int plugged = _intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
						mBatteryPlugged = "AC";
					} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
						mBatteryPlugged = "USB";
					}

					int health = _intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
					switch (health) {
					case BatteryManager.BATTERY_HEALTH_DEAD:
						mBatteryHealth = "Dead";
						break;
					case BatteryManager.BATTERY_HEALTH_GOOD:
						mBatteryHealth = "Good";
						break;
					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						mBatteryHealth = "Overheat";
						break;
					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						mBatteryHealth = "Over voltage";
						break;
					case BatteryManager.BATTERY_HEALTH_UNKNOWN:
						mBatteryHealth = "Unknown";
						break;
					case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
						mBatteryHealth = "Unspecified failure";
						break;
					}

					// The extra is in tenths of a degree, so 312 becomes 31.2.
					mBatteryTemp = _intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
				}
			}
		};
		/**
		 * Keeps the latest raw readings from each sensor type and derives orientation from them.
		 * The values are read by drawInformation.
		 */
		private SensorEventListener mSensorEventListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent _event) {
				switch (_event.sensor.getType()) {
				case Sensor.TYPE_MAGNETIC_FIELD:
					mMagneticValues = _event.values.clone();
					break;
				case Sensor.TYPE_ACCELEROMETER:
					mAccelerometerValues = _event.values.clone();
					break;
				case Sensor.TYPE_AMBIENT_TEMPERATURE:
					mTemperatureValues = _event.values.clone();
					break;

				}

				// Orientation is recomputed after any sensor event from the latest accelerometer
				// and magnetic arrays. Until both sensors have reported, those arrays still hold
				// their initial zeros.
				if (mMagneticValues != null && mAccelerometerValues != null) {
					float[] inR = new float[16];
					float[] outR = new float[16];
					float[] I = new float[16];
					SensorManager.getRotationMatrix(inR, I, mAccelerometerValues, mMagneticValues);
					// Remapping X and Z gives angles for a device held upright rather than lying
					// flat. The results are radians, which radianToDegree converts for display.
					SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
					SensorManager.getOrientation(outR, mOrientationValues);
				}

			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		/**
		 * A field initializer, so it runs before the constructor body and mPrefs is ready when the
		 * listener is registered there.
		 */
		private SharedPreferences mPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		Runtime mRuntime = Runtime.getRuntime();
		/**
		 * The onSharedPreferenceChanged call here does nothing because mInitFlag is still false.
		 * The real settings load waits for onSurfaceChanged, since it needs the screen size.
		 */
		public DrawEngine(Context context, Resources r) {
			super();
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs, null);
			mContext = context;
			mResources = r;
			mDrawBlind = new DrawBlind(r);
			mKgMan = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
			mMemoryTotal = getTotalMemory();
			// Index 1, when present, is later treated as a secondary storage volume in
			// checkMemorySize.
			mExternalFilesDirs = getExternalFilesDirs(null);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			// Fetched here so it exists before onSurfaceChanged registers the sensor listeners.
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		}

		/**
		 * Replaces any current loader with one for mPluginDir/mPluginFile. Only when the new
		 * loader reports success does it apply the size, expression, mode and interval settings,
		 * start it and refresh its body. The background is rebuilt only if the plugin asks for
		 * one; otherwise drawFrame skips the background.
		 */
		private void loadPlugin() {
			if (mPluginLoader != null) {
				mPluginLoader.Clear();
			}
			System.gc();
			String PluginFullPath = mPluginDir + "/" + mPluginFile;
			mPluginLoader = new PluginLoader(PluginFullPath);

			mPluginStatus = mPluginLoader.getStatus();

			if (mPluginStatus) {
				int charWidth = mPluginLoader.getCharWidth();
				int charHeight = mPluginLoader.getCharHeight();

				setCharPosition(charWidth, charHeight);
				mPluginLoader.setExpressionFlag(mCharExpression);
				mPluginLoader.setR18ModeFlag(mR18Mode);
				mPluginLoader.setInterval(mMainInterval);
				mPluginLoader.Start();
				mPluginLoader.updateBody();
				mDrawBackimage = mPluginLoader.getBackgroundFlag();
				if (mDrawBackimage) {
					createBackground();
				}
			} 
		}

		/**
		 * Always builds a fresh background from the current screen size, plugin path, load
		 * priority and color. It needs mWidth and mHeight, so it is only meaningful after
		 * onSurfaceChanged.
		 */
		private void createBackground() {
			if (mDrawBackground != null) {
				mDrawBackground.Clear();
				mDrawBackground = null;
			}
			mDrawBackground = new DrawBackground();
			mDrawBackground.setScreenSize(mWidth, mHeight);
			mDrawBackground.setPluginDir(mPluginDir);
			mDrawBackground.setPluginFile(mPluginFile);
			mDrawBackground.setPathPriority(mLoadBackground);
			mDrawBackground.setColor(mBackgroundColor);
			mDrawBackground.createBackgroundBitmap();
		}
		/**
		 * One frame of the loop. On the lock screen it only draws the day or night background once
		 * and polls every 100 ms. Otherwise it eases the character, runs checkClock, draws when
		 * something changed, and schedules the next frame to hold mMainInterval. Synchronized, so
		 * a direct call from onVisibilityChanged and a posted run never overlap.
		 */
		private synchronized void drawFrame() {
			boolean redraw = false;
			long execTime = SystemClock.uptimeMillis();
			if (mKgMan.inKeyguardRestrictedInputMode()) {
				// Draws only once on entering the lock screen, or again after a surface change, so
				// the locked state does not redraw every poll.
				if (!mSleepFlag || mSurfaceChange) {
					if (mDrawBackimage) {
						long time = System.currentTimeMillis();
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(time);
						int hour = calendar.get(Calendar.HOUR_OF_DAY);

						// Hours 6 through 17 select flag 1 and the rest select flag 2.
						if (hour >= 6 && hour < 18) {
							mDrawBackground.setBackFlag(1);
						} else {
							mDrawBackground.setBackFlag(2);
						}
					}
			
					SurfaceHolder holder = getSurfaceHolder();
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// Crops the background to the screen's aspect ratio in bitmap pixels. For
						// example, with bitmap height 1600 on a 1080x1920 screen, dest_width is
						// 900; a scroll offset of -540 gives adjust_x -450, so the source
						// rectangle spans x 450 to 1350.
						int dest_width = (int) ((float) mDrawBackground.getBitmapHeight() * (float) mWidth / (float) mHeight);
						int adjust_x = (int) ((float) mDrawBackground.getBitmapHeight() * (float) mScreenOffsetX / (float) mHeight);
						canvas.drawBitmap(mDrawBackground.getBitmap(), new Rect(0 - adjust_x, 0, dest_width - adjust_x, mDrawBackground.getBitmapHeight()), new Rect(0, 0, mWidth, mHeight), null);

						holder.unlockCanvasAndPost(canvas);
					}
					mSurfaceChange = false;
				}
				// Keeps polling while visible, so leaving the lock screen is noticed within about
				// 100 ms.
				mHandler.removeCallbacks(mDrawThread);
				if (mVisibleFlag) {
					mHandler.postDelayed(mDrawThread, 100);
				}
				// Forces a full redraw on the first unlocked frame.
				mFirstDraw = true;
				mSleepFlag = true;
			} else {
				// Eases the character back toward mCenterPosX after a drag, clamping so it never
				// overshoots. For example, with offset 100, center 0 and step 30, it goes 70, 40,
				// 10, 0.
				if (mCharScroll && !mClickMoveFlag) {
					if (mOffsetX > mCenterPosX) {
						mOffsetX = mOffsetX - mMoveLength;
						if (mOffsetX <= mCenterPosX) {
							mOffsetX = mCenterPosX;
						}
					} else if (mOffsetX < mCenterPosX) {
						mOffsetX = mOffsetX + mMoveLength;
						if (mOffsetX >= mCenterPosX) {
							mOffsetX = mCenterPosX;
						}
					}
				}

				// checkClock is evaluated first so it runs every frame, even when a redraw is
				// already pending.
				mRedraw = checkClock() || mRedraw;
				if (mPluginLoader != null) {
					mPluginStatus = mPluginLoader.getStatus();
				}
				if (mPluginStatus) {
					// drawExpression is also called before the OR so the plugin advances every
					// frame.
					mRedraw = mPluginLoader.drawExpression(false) || mRedraw;
					// Reverses a castOff from the touch handler once 60 s have passed.
					if (mCastOffTime > 0 && (execTime - mCastOffTime) > 60000) {
						mPluginLoader.castOn();
						mCastOffTime = 0;
						mRedraw = true;
					}
				}

				// Shows the long-press gauge only after a press has been held more than a second
				// in this mode.
				if (mR18Mode && mGaugeVisible && mPluginStatus && mClickFlag && (execTime - mClickStartTime) > 1000) {
					redraw = true;
				}
				// When none of these hold, the canvas is not locked, but the loop below still
				// reschedules.
				if (mFirstDraw || mRedraw || mSleepFlag || mMoveLength != 0 || mClickMoveFlag || mRealtimeSensor || redraw || mTremor) {
					SurfaceHolder holder = getSurfaceHolder();
					Canvas canvas = holder.lockCanvas();
					if( canvas != null ){
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// Without a loaded plugin, the background is always drawn.
						if (mDrawBackimage || !mPluginStatus) {
							int dest_width = (int) ((float) mDrawBackground.getBitmapHeight() * (float) mWidth / (float) mHeight);
							int adjust_x = (int) ((float) mDrawBackground.getBitmapHeight() * (float) mScreenOffsetX / (float) mHeight);
							canvas.drawBitmap(mDrawBackground.getBitmap(), new Rect(0 - adjust_x, 0, dest_width - adjust_x, mDrawBackground.getBitmapHeight()), new Rect(0, 0, mWidth, mHeight), mPaintFilter);
						}
						int tremor = 0;
						// mTremorCount moves between plus and minus (int)(charHeight*0.005), and
						// the step after each reversal is 0.4 scaled by interval/66. For example,
						// with charHeight 2000 the bound is 10; at a 66 ms interval, the count
						// climbs by 0.5 to 10, then falls by 0.4 to -10. The top edge moves by the
						// full tremor and the bottom by half of it, so the character stretches and
						// squashes.
						if (mTremor && mPluginStatus) {
							float charHeight = mPluginLoader.getCharHeight();
							float factor = mMainInterval / 66f;
							
							mTremorCount += mTremorStep;
							if (mTremorStep > 0) {
								if (mTremorCount >= (int) (charHeight * 0.005f)) {
									mTremorStep = -0.4f * factor;
								}
							} else {
								if (mTremorCount <= ((int) (charHeight * 0.005f) * -1)) {
									mTremorStep = 0.4f * factor;
								}
							}
							tremor = (int) (mTremorCount * mCharSize);
						} else {
							mTremorCount = 0;
						}

						if (mPluginStatus) {
							// Mirrors the canvas around the screen center. The x rectangle
							// therefore uses +mOffsetX where the normal path uses -mOffsetX, and
							// setCharPosition negates mCenterPosX to match.
							if (mReflection) {
								int init_state = canvas.getSaveCount();
								canvas.save();
								canvas.scale(-1f, 1f, mWidth / 2, mHeight / 2);
								canvas.drawBitmap(mPluginLoader.getBitmap(), new Rect(0, 0, mPluginLoader.getCharWidth(), mPluginLoader.getCharHeight()), new Rect(mOffsetX - mCharOffsX, mOffsetY + mCharOffsY - tremor, (int) Math.floor(mPluginLoader.getCharWidth() * mCharSize) + mOffsetX - mCharOffsX, (int) Math.floor(mPluginLoader.getCharHeight() * mCharSize) + mOffsetY + mCharOffsY + (tremor / 2)), mPaintFilter);

								// Restores to the saved count so the flip does not affect the
								// overlays drawn after it.
								canvas.restoreToCount(init_state);
							} else {
								canvas.drawBitmap(mPluginLoader.getBitmap(), new Rect(0, 0, mPluginLoader.getCharWidth(), mPluginLoader.getCharHeight()), new Rect(0 - mOffsetX + mCharOffsX, mOffsetY + mCharOffsY - tremor, (int) Math.floor(mPluginLoader.getCharWidth() * mCharSize) - mOffsetX + mCharOffsX, (int) Math.floor(mPluginLoader.getCharHeight() * mCharSize) + mOffsetY + mCharOffsY + (tremor / 2)), mPaintFilter);
							}
						}

						if (mBlindVisible) {
							// Stretches a 10-pixel-wide strip, mBlindPos rows tall, across the
							// full width at the bottom of the screen.
							canvas.drawBitmap(mDrawBlind.getBitmap(), new Rect(0, 0, 10, mBlindPos), new Rect(0, mHeight - mBlindPos, mWidth, mHeight), null);
						}
						if (mClockVisible && mDrawClock != null) {
							canvas.drawBitmap(mDrawClock.getBitmap(), mClockPosX, mClockPosY, null);
						}
						if (mInfoVisible) {
							// These conditions match the ones Init uses to choose between building
							// mInfoBitmap and building mDrawGraph.
							if( mErrorVisible || !mGraphicalInfo ) {
								canvas.drawBitmap(mInfoBitmap, 0, 60, null);
							} else {
								drawGraphicalInfo( canvas );
							}
						}
						if( redraw ){
							drawLongtapGauge( canvas, mClickX, mClickY, execTime - mClickStartTime );
						}
						// The exception is printed and swallowed, so the reschedule below still
						// runs.
						try {
							holder.unlockCanvasAndPost(canvas);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			
				// Once the character reaches its rest position, the step is cleared so mMoveLength
				// no longer forces redraws.
				if (mOffsetX == mCenterPosX) {
					mMoveLength = 0;
				}

				checkFPS();
				mSleepFlag = false;
				mFirstDraw = false;
				mRedraw = false;
				mSurfaceChange = false;
				mHandler.removeCallbacks(mDrawThread);
				if (mVisibleFlag) {
					// Subtracts the time this frame took from the target period, with a minimum of
					// 1 ms. For example, with a 50 ms target, 12 ms of work gives a 38 ms delay
					// and 70 ms of work gives 1 ms.
					execTime = SystemClock.uptimeMillis() - execTime;
					int interval = 1;
					if(execTime < mMainInterval) {
						interval = (int) (mMainInterval - execTime);
					}
					mHandler.postDelayed(mDrawThread, interval);
					
				}
			}
		}

		/**
		 * Scales the matrix, then overwrites its translation with absolute positions, so earlier
		 * translations are discarded while the scale is kept.
		 */
		public Matrix setZoomMatrix(Matrix _matrix, float _zoom, float _posX, float _posY) {
			_matrix.postScale(_zoom, _zoom);
			float[] val = new float[9];
			_matrix.getValues(val);
			val[Matrix.MTRANS_X] = _posX;
			val[Matrix.MTRANS_Y] = _posY;
			_matrix.setValues(val);
			return _matrix;
		}
		/**
		 * Stacks the graph bitmaps downward from (10, 60), leaving half the graph size between
		 * panels. Storage panels appear only when their totals are above zero. In landscape with
		 * both WiFi and sensor panels on, those two start a second column to the right of the FPS
		 * panel.
		 */
		private void drawGraphicalInfo( Canvas _canvas ){
			int offset_x = 10;
			int offset_y = 60;
			int margin = mDrawGraph.getSize() / 2;

			_canvas.drawBitmap( mDrawGraph.getFPS(), offset_x, offset_y, null);
			offset_y += mDrawGraph.getFPS().getHeight() + margin;
			if (mMemoryTotal > 0) {
				_canvas.drawBitmap( mDrawGraph.getMemory(), offset_x, offset_y, null);
				offset_y += mDrawGraph.getMemory().getHeight() + margin;
			}
			if (mStorageTotal > 0) {
				_canvas.drawBitmap( mDrawGraph.getStorage(), offset_x, offset_y, null);
				offset_y += mDrawGraph.getStorage().getHeight() + margin;
			}
			if (mExStorageTotal > 0) {
				_canvas.drawBitmap( mDrawGraph.getExStorage(), offset_x, offset_y, null);
				offset_y += mDrawGraph.getExStorage().getHeight() + margin;
			}
			if (mSdcardTotal > 0) {
				_canvas.drawBitmap( mDrawGraph.getSdcard(), offset_x, offset_y, null);
				offset_y += mDrawGraph.getSdcard().getHeight() + margin;
			}
			
			_canvas.drawBitmap( mDrawGraph.getBattery(), offset_x, offset_y, null);
			offset_y += mDrawGraph.getBattery().getHeight() + margin;
			if( mWidth > mHeight ){
				if (mWifiVisible && mSensorVisible ){
					offset_x = 10 + mDrawGraph.getFPS().getWidth() + margin;
					offset_y = 60 + mDrawGraph.getFPS().getHeight() + margin;
				}
			}

			if (mWifiVisible) {
				_canvas.drawBitmap( mDrawGraph.getWifi(), offset_x, offset_y, null);
				offset_y += mDrawGraph.getWifi().getHeight() + margin;
			}

			if (mSensorVisible) {
				_canvas.drawBitmap( mDrawGraph.getSensor(), offset_x, offset_y, null);
				offset_y += mDrawGraph.getSensor().getHeight() + margin;
			}
		}
		/**
		 * Refreshes overlay content in one of three modes: the log, pushing values into
		 * mDrawGraph, or plain text into mInfoBitmap. Line spacing is 18 px because drawTextLine
		 * uses text size 16 plus 2.
		 */
		private void drawInformation() {
			mTextLine = 0;
			if( mErrorVisible ){
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setTextSize(16);
				int num = error.size();
				// Leaves one line for the header. For example, with a screen height of 1920,
				// (1820/18)-1 gives 100 log lines, and the loop shows the newest ones.
				if ( num > ((mHeight - 100) / 18) - 1) num = ((mHeight - 100) / 18) - 1;
				mInfoCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				drawTextLine(mInfoCanvas, ":: Plugin Log Viewer [ Dalvik Heap Total: " + String.valueOf((int) (mRuntime.totalMemory() / 1024)) + "KB Free: " + String.valueOf((int) (mRuntime.freeMemory() / 1024)) + "KB ]", paint);
				for( int x = error.size() - num; x < error.size(); x++ ){
					drawTextLine( mInfoCanvas, error.get(x), paint );
				}
			} else if( mGraphicalInfo ){
				mDrawGraph.setFPS(mFps);
				if( mMemoryTotal > 0){
					mDrawGraph.setMemory( mMemoryTotal, mMemoryFree );
				}
				if( mStorageTotal > 0){
					mDrawGraph.setStorage( mStorageTotal, mStorageFree );
				}									
				if( mExStorageTotal > 0){
					mDrawGraph.setExStorage( mExStorageTotal, mExStorageFree );
				}									
				if( mSdcardTotal > 0){
					mDrawGraph.setSdcard( mSdcardTotal, mSdcardFree );
				}									
				mDrawGraph.setBattery( mBatteryInfo, mBatteryTemp, mBatteryPlugged, mBatteryHealth );
				if( mWifiVisible ){
					mDrawGraph.setWifi( mWifiSSID, mWifiLinkspeed, mWifiIpAddress, mWifiLevel );
				}
				if( mSensorVisible ){
					mDrawGraph.setSensor( mTemperatureValues[0], radianToDegree( mOrientationValues[0] ), radianToDegree( mOrientationValues[1] ), radianToDegree( mOrientationValues[2] ) );
				}
			} else {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setTextSize(16);

				mInfoCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				drawTextLine(mInfoCanvas, mFps + " [" + String.valueOf(mWidth) + "x" + String.valueOf(mHeight) + "]", paint);

				drawTextLine(mInfoCanvas, "Memory: " + mMemoryFree + " KB Free", paint);
				drawTextLine(mInfoCanvas, "Storage: " + (mStorageFree / 1024) + " / " + (mStorageTotal / 1024) + " MB Free", paint);
				if (mExStorageTotal > 0) {
					drawTextLine(mInfoCanvas, "ExStorage: " + (mExStorageFree / 1024) + " / " + (mExStorageTotal / 1024) + " MB Free", paint);
				}
				if (mSdcardTotal > 0) {
					drawTextLine(mInfoCanvas, "SD Card: " + (mSdcardFree / 1024) + " / " + (mSdcardTotal / 1024) + " MB Free", paint);
				}

				if (mBatteryCharging == 1) {
					drawTextLine(mInfoCanvas, "Battery: " + mBatteryInfo + " % [" + mBatteryPlugged + "] [" + mBatteryHealth + "]", paint);
				} else {
					drawTextLine(mInfoCanvas, "Battery: " + mBatteryInfo + " % [" + mBatteryHealth + "]", paint);
				}
				drawTextLine(mInfoCanvas, "B-Temp: " + mBatteryTemp + " ℃", paint);
				if (mWifiVisible) {
					// Each extra increment leaves a blank line before a section header.
					mTextLine++;
					drawTextLine(mInfoCanvas, "[WiFi]", paint);
					drawTextLine(mInfoCanvas, "SSID: " + mWifiSSID, paint);
					drawTextLine(mInfoCanvas, "LinkSpeed: " + mWifiLinkspeed + " Mbps", paint);
					drawTextLine(mInfoCanvas, "IP Addr: " + mWifiIpAddress, paint);
				}
				if (mSensorVisible) {
					mTextLine++;
					drawTextLine(mInfoCanvas, "[Sensors]", paint);
					drawTextLine(mInfoCanvas, "Temperature: " + mTemperatureValues[0] + " ℃", paint);
					drawTextLine(mInfoCanvas, "Orientation1: " + radianToDegree(mOrientationValues[0]) + " °", paint);
					drawTextLine(mInfoCanvas, "Orientation2: " + radianToDegree(mOrientationValues[1]) + " °", paint);
					drawTextLine(mInfoCanvas, "Orientation3: " + radianToDegree(mOrientationValues[2]) + " °", paint);
				}
			}
		}

		/**
		 * Floors the angle, so -0.5 rad (about -28.6°) shows as -29.
		 */
		private int radianToDegree(float _rad) {
			return (int) Math.floor(Math.toDegrees(_rad));
		}

		/**
		 * Advances the line counter first, so line n has its baseline at n*(textSize+2); the first
		 * line sits at y 18.
		 */
		private void drawTextLine(Canvas _canvas, String _line, Paint _paint) {
			mTextLine++;
			drawText(_canvas, 5, (int) (_paint.getTextSize() + 2) * mTextLine, _line, _paint);
		}
		/**
		 * Draws a black copy one pixel down and right, then white on top, so the text reads on any
		 * background.
		 */
		private void drawText(Canvas _canvas, int _margin_x, int _margin_y, String _string, Paint _paint) {
			_paint.setColor(Color.BLACK);
			_canvas.drawText(_string, _margin_x + 1, _margin_y + 1, _paint);
			_paint.setColor(Color.WHITE);
			_canvas.drawText(_string, _margin_x, _margin_y, _paint);
		}

		/**
		 * Draws a 40-radius ring 100 px above the touch point. A translucent white full circle is
		 * overlaid, starting from the top, by an arc proportional to press time, capped at 5000
		 * ms, where the color turns green. The five-second cap matches the threshold ACTION_UP
		 * uses for castOff. For example, 2500 ms draws 180° and the label "2.50 sec.", centered in
		 * the 80 px width.
		 */
		private void drawLongtapGauge( Canvas _canvas, int _posx, int _posy, long _time /* ms */) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(30);
			int draw_posy = _posy - 100;
			int r = 40;
			RectF oval = new RectF( _posx - r, draw_posy - r, _posx + r, draw_posy + r);
			paint.setColor(Color.argb(128, 255, 255, 255));
			_canvas.drawArc( oval, 270, 360, false, paint);
			if( _time > 5000 ) {
				_time = 5000;
				paint.setColor(Color.argb(128, 0, 255, 128));
			} else {
				paint.setColor(Color.argb(128, 0, 128, 255));
			}
			_canvas.drawArc( oval, 270, (int) ((float)_time / 5000f * 360f), false, paint);
			String str_buff = String.format("%.2f", (float)_time / 1000f) + " sec.";
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(1);
			paint.setTextSize(20);

			paint.setColor(Color.BLACK);
			int textlength = (int) paint.measureText(str_buff);
			_canvas.drawText(str_buff, _posx - r + ( ( ( r * 2 ) - textlength ) / 2) + 1, draw_posy + 8 + 1, paint);
			paint.setColor(Color.WHITE);
			_canvas.drawText(str_buff, _posx - r + ( ( ( r * 2 ) - textlength ) / 2), draw_posy + 8, paint);
		}
		/**
		 * Runs every unlocked frame, but most work happens only when the wall-clock second
		 * changes. It returns true when the clock or the overlay content changed and needs
		 * drawing.
		 */
		private boolean checkClock() {
			boolean result = false;
			long time = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			if (second != mOldSecond) {
				if (mClockVisible && mDrawClock != null) {
					mDrawClock.checkTimeFlags(year, month, day, dayofweek, hour, minute, second);
					result = true;
				}
			}
			// Refreshes the plugin body once per hour change.
			if (hour != mOldHour) {
				if (mPluginStatus) {
					mPluginLoader.updateBody();
				}
			}

			// Polls network and storage at seconds 0, 15, 30 and 45, and on a first draw while the
			// character is not moving.
			if ((second != mOldSecond && second % 15 == 0) || (mFirstDraw && mMoveLength == 0 && !mClickMoveFlag)){
				checkNetwork();
				if (mInfoVisible) {
					checkMemorySize();
				}
			}

			if (second != mOldSecond && second % 15 == 0) {
				// Heap headroom in KB: what the VM may still allocate beyond its current heap,
				// plus the free part of that heap.
				int heap_size = (int) (mRuntime.maxMemory() - mRuntime.totalMemory() + mRuntime.freeMemory()) / 1024;
				// Retries loading every 15 s while no plugin is active but a file is configured.
				// It waits 15000 ms after a plugin change and needs at least 4096 KB of headroom.
				// A missing file is logged and also clears the wait.
				if (!mPluginStatus && !mPluginFile.equals("")) {
					if( SystemClock.uptimeMillis() - mPluginUnloadTime > 15000 || mPluginUnloadTime == 0){
						if (heap_size >= 4096) {
							String PluginFullPath = mPluginDir + "/" + mPluginFile;
							File pluginFile = new File(PluginFullPath);
							if (pluginFile.exists()) {
								loadPlugin();
							} else {
								error.add( "! ERROR: [PluginFile Not Found] FileName \"" + mPluginFile + "\"" );
							}
							mPluginUnloadTime = 0;
						} else {
							error.add( "  INFO: [Skip LoadPlugin] Low Heap Size \"" + heap_size + "KB Free\"" );
							// Runs garbage collection only when the low-heap check falls on second
							// 0, so at most once a minute.
							if( second % 60 == 0){
								error.add( "  INFO: Trying To Run The Garbage Collection." );
								System.gc();
							}
						}
					} else {
						error.add( "  INFO: [Skip LoadPlugin] Waiting 15,000 msec" );
					}
				}
			}

			// Once a minute, it refreshes the background's external check and day/night flag. It
			// also rebuilds the clock if the font setting no longer matches the path mDrawClock
			// reports.
			if (second != mOldSecond && second % 60 == 0) {
				if (mDrawBackimage) {
					mDrawBackground.checkExternal();
				}
				if (mDrawBackimage) {
					if (hour >= 6 && hour < 18) {
						mDrawBackground.setBackFlag(1);
					} else {
						mDrawBackground.setBackFlag(2);
					}
				}
				if( mDrawClock != null ){
					if( !mClockFont.equals(mDrawClock.getFont()) ){
						initClock();
					}
				}
			}
			// keep only the newest log lines that fit on the screen
			if (second != mOldSecond && second % 15 == 10) {
				// Runs at seconds 10, 25, 40 and 55, away from the load attempts. It keeps
				// (mHeight-200)/18 entries, e.g. 95 at a screen height of 1920.
				synchronized( error ){
					int num = (mHeight - 200) / 18;
					if ( error.size() > num ){
						String errlog_tmp[] = new String[num];
						
						for( int x = 0; x < num; x++ ){
							errlog_tmp[x] = error.get(error.size() - num + x);
						}
						error.clear();

						for( int x = 0; x < num; x++ ){
							error.add( errlog_tmp[x] );
						}
					}
				}
			}
			// Overlay content is rebuilt every 5 s, on a settled first draw, or every frame when
			// realtime sensors are on.
			if( (second != mOldSecond && (second % 5 == 0 || (mFirstDraw && mMoveLength == 0 && !mClickMoveFlag)) && mInfoVisible) || mRealtimeSensor ){
				drawInformation();
				result = true;
			}
			// Stored last, so every check above compares against the previous frame's time.
			mOldHour = hour;
			mOldSecond = second;
			return result;
		}

		/**
		 * Counts loop ticks over 5-second windows, including ticks that skipped drawing. For
		 * example, 140 ticks give "28.0 FPS". The tick that closes a window starts the next one
		 * without being counted.
		 */
		private void checkFPS() {
			long now = SystemClock.uptimeMillis();
			if (mStartTime == 0) {
				mStartTime = now;
				mFrameCount = 0;
			} else {
				long interval = now - mStartTime;
				if (interval >= 5000) {
					mFps = String.valueOf((float) mFrameCount / 5) + " FPS";
					mStartTime = now;
					mFrameCount = 0;
				} else {
					mFrameCount++;
				}
			}
		}

		/**
		 * Recomputes memory and storage figures in KB, zeroing all totals first so volumes that
		 * disappeared read 0. The primary external volume counts as SD if removable, or as
		 * ExStorage if neither removable nor emulated. An SD path found by reflection overrides
		 * the SD figures.
		 */
		private void checkMemorySize() {

	      	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    	ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	    	activityManager.getMemoryInfo(mi);
	
			mMemoryFree = (int)  (mi.availMem / 1024);
			mLowMemory = mi.lowMemory;

			mStorageTotal = 0;
			mStorageFree = 0;
			mExStorageTotal = 0;
			mExStorageFree = 0;
			mSdcardTotal = 0;
			mSdcardFree = 0;

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				final File path = Environment.getExternalStorageDirectory();
				final StatFs stat = new StatFs(path.getPath());

				if (Environment.isExternalStorageRemovable()) {
					mSdcardTotal = (int) (stat.getTotalBytes() / 1024);
					mSdcardFree = (int) (stat.getFreeBytes() / 1024);
				} else {
					if (!Environment.isExternalStorageEmulated()) {
						mExStorageTotal = (int) (stat.getTotalBytes() / 1024);
						mExStorageFree = (int) (stat.getFreeBytes() / 1024);
					}
				}

			}

			// mStorageTotal was just zeroed, so the data directory is measured on every call.
			if (mStorageTotal == 0) {
				File internalMemPath = Environment.getDataDirectory();
				if( internalMemPath != null ){
					StatFs fs = new StatFs(internalMemPath.getPath());

					mStorageTotal = (int) (fs.getTotalBytes() / 1024);
					mStorageFree = (int) (fs.getFreeBytes() / 1024);
				}
			}
			

			// An empty mSdcardPath means "not looked up yet". Once the lookup returns null, the
			// path stays null and it is never tried again.
			if( mSdcardPath != null ){
				if(mSdcardPath.length() == 0 ){
					mSdcardPath = getSdcardPath();
				}
				if( mSdcardPath != null ){
					File SdcardDir = new File(mSdcardPath);
					if (SdcardDir.exists()) {
						StatFs fs = new StatFs(mSdcardPath);

						mSdcardTotal = (int) (fs.getTotalBytes() / 1024);
						mSdcardFree = (int) (fs.getFreeBytes() / 1024);
					}
				}
			}

			// The second app files directory counts as ExStorage only when its size differs from
			// the SD total, so the same volume is not shown twice.
			if( mExternalFilesDirs.length > 1 && mExternalFilesDirs[1] != null ){
				File exStorageDir = new File(mExternalFilesDirs[1].getPath());

				if (exStorageDir.exists()) {
					StatFs fs = new StatFs(mExternalFilesDirs[1].getPath());
					if( mSdcardTotal != (int) (fs.getTotalBytes() / 1024) ){
						mExStorageTotal = (int) (fs.getTotalBytes() / 1024);
						mExStorageFree = (int) (fs.getFreeBytes() / 1024);
					}
				}
			}
		}
		
	    /**
	     * Total device RAM in KB. It runs in the constructor, which is why it uses mContext.
	     */
	    private int getTotalMemory(){
	    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    	ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    	am.getMemoryInfo(mi);
	    	return (int) (mi.totalMem / 1024);
	    }
		/**
		 * Uses reflection on StorageManager's volume list and returns the first removable volume
		 * whose path exists. It returns null if none matches or any reflective step fails.
		 */
		private String getSdcardPath() {

			final StorageManager sm = (StorageManager) getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
			Method getVolumeList;
			try {

				getVolumeList = sm.getClass().getDeclaredMethod("getVolumeList");
				final Object[] volumeList = (Object[]) getVolumeList.invoke(sm);
				for (final Object volume : volumeList) {
					final Method getPath = volume.getClass().getDeclaredMethod("getPath");
					final Method isRemovable = volume.getClass().getDeclaredMethod("isRemovable");
					final String path = (String) getPath.invoke(volume);
					final boolean removable = (Boolean) isRemovable.invoke(volume);
					if (removable) {
						File SdcardDir = new File(path);
						if (SdcardDir.exists()) {
							return path;
						}
					}
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Updates the WiFi fields from each WiFi entry and tells the plugin whether WiFi is
		 * available. The fields are cleared first, so an unavailable network shows empty values.
		 */
		private void checkNetwork() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] networkinfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : networkinfo) {
				if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
					mWifiSSID = "";
					mWifiBSSID = "";
					mWifiLinkspeed = 0;
					mWifiIpAddress = "";
					mWifiLevel = 0;

					if (ni.isAvailable()) {

						if( mPluginStatus ){
							mPluginLoader.setWifiFlag(true);
						}
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wInfo = wifiManager.getConnectionInfo();
						if (wInfo.getSSID() != null) {
							mWifiSSID = wInfo.getSSID();
							mWifiBSSID = wInfo.getBSSID();
							mWifiLinkspeed = wInfo.getLinkSpeed();
	
							int ipAdr = wInfo.getIpAddress();
							mWifiIpAddress = String.format("%d.%d.%d.%d", (ipAdr >> 0 & 0xff), (ipAdr >> 8 & 0xff), (ipAdr >> 16 & 0xff), (ipAdr >> 24 & 0xff));
	
							// Maps RSSI onto 10 levels, 0 to 9.
							mWifiLevel = WifiManager.calculateSignalLevel(wInfo.getRssi(), 10);
						}
					} else {
						if( mPluginStatus ){
							mPluginLoader.setWifiFlag(false);
						}
					}
				} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				}
			}
		}

		/**
		 * Drives character dragging, the fling-back step and the long-press castOff.
		 */
		@Override
		public void onTouchEvent(MotionEvent _event) {
			super.onTouchEvent(_event);

			switch (_event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if( mClickFlag && mCharScroll ){
						mClickMoveFlag = true;
						// Drags by the finger's travel from the down point, clamped to plus or
						// minus the screen width. For example, with center 0, down at x 500 and
						// the finger at 300, the offset is 200 and the normal draw shifts the
						// character 200 px left. mMoveLength 1 keeps frames redrawing.
						int pos = mCenterPosX + mClickX - (int) _event.getX();
						if( pos > mWidth ){
							pos = mWidth;
						} else if( pos < mWidth * -1 ){
							pos = mWidth * -1;
						}
						mOffsetX = pos;
						mMoveLength = 1;
					}
				break;
				case MotionEvent.ACTION_DOWN:
					// With scroll control on, presses in the bottom 100 px are ignored.
					if ( (_event.getY() < mHeight - 100) || (mScrollControl == false) ) {
						mClickFlag = true;
						mClickMoveFlag = false;
						mClickX = (int) _event.getX();
						mClickY = (int) _event.getY();
						mClickStartTime = SystemClock.uptimeMillis();
					}
				break;
				case MotionEvent.ACTION_UP:
					if( mClickMoveFlag && mCharScroll ){
						int pos = mCenterPosX + mClickX - (int) _event.getX();
						if( pos > mWidth ){
							pos = mWidth;
						} else if( pos < mWidth * -1 ){
							pos = mWidth * -1;
						}
						mOffsetX = pos;
						// The return step is the drag distance divided by 5, made positive and at
						// least 1. For example, a 300 px drag eases back 60 px per frame.
						mMoveLength = (int) Math.floor(((float)mClickX - _event.getX() ) / 5);
						if (mMoveLength < 0 ) {
							mMoveLength = mMoveLength * -1;
						} else if ( mMoveLength == 0 ) {
							mMoveLength = 1;
						}
					}
					// Requires an accepted press held at least 5 s, matching where the gauge turns
					// green.
					if( mClickStartTime > 0 && (SystemClock.uptimeMillis() - mClickStartTime) >= 5000 && mPluginStatus && mR18Mode ) {
						mPluginLoader.castOff();
						mCastOffTime = SystemClock.uptimeMillis();
					}
					mRedraw = true;
					mClickFlag = false;
					mClickMoveFlag = false;
					mClickX = 0;
					mClickY = 0;
					mClickStartTime = 0;
				break;
				case MotionEvent.ACTION_CANCEL:
					mClickFlag = false;
					mClickMoveFlag = false;
					mClickX = 0;
					mClickY = 0;
					mClickStartTime = 0;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawThread);
		}
		/**
		 * A visible wallpaper draws at once, and that frame schedules the rest. Hiding it cancels
		 * the pending frame; drawFrame also checks mVisibleFlag before reposting.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisibleFlag = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawThread);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mWidth = width;
			mHeight = height;

			// A square surface counts as horizontal.
			if (mHeight > mWidth) {
				mPrefsHeader = "vertical_";
				
			} else {
				mPrefsHeader = "horizontal_";
			}
			Init();
			// Always rebuilt here, because the background depends on the new size.
			createBackground();

			// The battery receiver and the sensor listeners are registered only on the first
			// surface change after the surface is created. Later orientation changes only run
			// Init again.
			if( !mInitFlag ){
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

				registerReceiver(mBroadcastReceiver, intentFilter);
				List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
				for (Sensor sensor : sensors) {
					if (sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
						mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
						mIsTemperature = true;
					}
					if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
						mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
						mIsMagSensor = true;
					}
					if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
						mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
						mIsAccSensor = true;
					}
				}
			}
			// Set after the registration block, so a later change skips it until
			// onSurfaceDestroyed clears the flag.
			mInitFlag = true;
			
			mFirstDraw = true;
			// Makes the next frame redraw fully, including the lock-screen background.
			mSurfaceChange = true;
		}

		/**
		 * Treats a missing or empty value as unset, writes the default back with commit, and
		 * returns it. This engine listens to the same preferences, so once mInitFlag is set the
		 * write reaches onSharedPreferenceChanged and runs Init again; that second pass finds the
		 * stored value.
		 */
		private String getPrefs( SharedPreferences prefs, String key, String def ){
			String result_str = prefs.getString(key, "");
			String out_str = def;

			if ( result_str.equals("") ) {
				prefs.edit().putString( key, def ).commit();
			} else {
				out_str = result_str;
			}
			return out_str;
		}
		/**
		 * Reloads every setting for the current orientation prefix and rebuilds what depends on
		 * it. Order matters: the clock is built before its position is computed from its size, and
		 * mReflection is read before setCharPosition uses it.
		 */
		private void Init() {

			mPluginDir = getPrefs( mPrefs, "plugin_dir", "/plugins" );

			mPluginFullpath = mPrefs.getBoolean("plugin_fullpath", false);
			// A relative directory, "/plugins" by default, is placed under the external storage
			// root.
			if ( !mPluginFullpath ) {
				mPluginDir = Environment.getExternalStorageDirectory().getAbsolutePath() + mPluginDir;
			}

			String PluginSetFilePath = getPrefs( mPrefs, "plugin", "" );

			// Only a changed file drops the current loader. The new file is loaded later by
			// checkClock, after the 15 s wait recorded here.
			if (!PluginSetFilePath.equals("")) {
				if (!mPluginFile.equals(PluginSetFilePath)) {
					mPluginFile = PluginSetFilePath;
					if( mPluginLoader != null){
						mPluginLoader.Clear();
						mPluginLoader = null;
					}
					mPluginStatus = false;
					mDrawBackimage = true;

					mPluginUnloadTime = SystemClock.uptimeMillis();
				}
			} else {
				// With no plugin set, the background is always drawn.
				if( mPluginLoader != null){
					mPluginLoader.Clear();
					mPluginLoader = null;
				}
				mPluginStatus = false;
				mDrawBackimage = true;
				mPluginFile = "";
			 	createBackground();
			}
			int old_loadBackground = mLoadBackground;
			int old_backgroundColor = mBackgroundColor;

			mLoadBackground = Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "load_background", "0" ) );
			mBackgroundColor = Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "background_color", "4" ) );

			if(old_loadBackground != mLoadBackground || old_backgroundColor != mBackgroundColor) {
				createBackground();
			}

			// Without a plugin, the screen size stands in for the character size in the layout
			// below.
			int charWidth = mWidth;
			int charHeight = mHeight;
			if (mPluginStatus) {
				charWidth = mPluginLoader.getCharWidth();
				charHeight = mPluginLoader.getCharHeight();
			}

			mInfoVisible = mPrefs.getBoolean("info_visible", false);
			if(mInfoVisible){
				mSensorVisible = mPrefs.getBoolean("sensor_visible", false);
				mErrorVisible = mPrefs.getBoolean("error_visible", false);
				mWifiVisible = mPrefs.getBoolean("wifi_visible", false);
				mGraphicalInfo = mPrefs.getBoolean("graphical_info", false);
				mRealtimeSensor = mPrefs.getBoolean("realtime_sensor", false);
			} else {
				mSensorVisible = false;
				mErrorVisible = false;
				mWifiVisible = false;
				mGraphicalInfo = false;
				mRealtimeSensor = false;
			}

			mClockVisible = mPrefs.getBoolean(mPrefsHeader + "clock_visible", false);
			
			initClock();

			int clockposX = 0;
			int clockposY = 0;
			if (mDrawClock != null) {
				clockposX = mDrawClock.getWidth();
				clockposY = mDrawClock.getHeight();
			}
			// A stored integer is used as is. Otherwise it defaults to 4 px from the right edge
			// and is saved.
			if( mPrefs.getString(mPrefsHeader + "clock_pos_x", "").matches("-?\\d+")) {
				mClockPosX = Integer.valueOf( mPrefs.getString(mPrefsHeader + "clock_pos_x", "") );
			} else {
				mClockPosX = mWidth - clockposX - 4;
				mPrefs.edit().putString(mPrefsHeader + "clock_pos_x", String.valueOf(mClockPosX) ).commit();
			}
			if( mPrefs.getString(mPrefsHeader + "clock_pos_y", "").matches("-?\\d+")) {
				mClockPosY = Integer.valueOf( mPrefs.getString(mPrefsHeader + "clock_pos_y", "") );
			} else {
				mClockPosY = mHeight / 2;
				mPrefs.edit().putString(mPrefsHeader + "clock_pos_y", String.valueOf(mClockPosY) ).commit();
			}

			// "0" or unset keeps the x/y values above. Values 1 to 9 pick a 3x3 grid cell, row by
			// row from the top left. For example, case 2 with width 1080 and a 400 px clock gives
			// x 340, y 60.
			if( mPrefs.getString( mPrefsHeader + "clock_pos", "").equals("")) {
				mPrefs.edit().putString( mPrefsHeader + "clock_pos", "0" ).commit();
			} else {
				int left_margin = 4;
				int up_margin = 60;
				int right_margin = 4;
				int down_margin = mHeight / 5;
				if( mHeight <= mWidth ){
					left_margin = 10;
					up_margin = 60;
					right_margin = 20;
					down_margin = 20;
				}
				switch ( Integer.valueOf(mPrefs.getString(mPrefsHeader + "clock_pos", ""))) {
				case 1:
					mClockPosX = left_margin;
					mClockPosY = up_margin;
					break;
				case 2:
					mClockPosX = (mWidth - clockposX ) / 2;
					mClockPosY = up_margin;
					break;
				case 3:
					mClockPosX = mWidth - clockposX - right_margin;
					mClockPosY = up_margin;
					break;
				case 4:
					mClockPosX = left_margin;
					mClockPosY = (mHeight - clockposY ) / 2 ;
					break;
				case 5:
					mClockPosX = (mWidth - clockposX ) / 2 ;
					mClockPosY = (mHeight - clockposY ) / 2;
					break;
				case 6:
					mClockPosX = mWidth - clockposX - right_margin;
					mClockPosY = (mHeight - clockposY ) / 2 ;
					break;
				case 7:
					mClockPosX = left_margin;
					mClockPosY = mHeight - clockposY - down_margin;
					break;
				case 8:
					mClockPosX = (mWidth - clockposX ) / 2 ;
					mClockPosY = mHeight - clockposY - down_margin;
					break;
				case 9:
					mClockPosX = mWidth - clockposX - right_margin;
					mClockPosY = mHeight - clockposY - down_margin;
					break;
				}
			}

			// The filtering paint is used for both the background and the character bitmaps.
			if (mPrefs.getBoolean(mPrefsHeader + "char_quality", false)) {
				mPaintFilter = new Paint();
				mPaintFilter.setFilterBitmap(true);
			} else {
				mPaintFilter = null;
			}

			mReflection = mPrefs.getBoolean(mPrefsHeader + "reflection", false);
			mTremor = mPrefs.getBoolean(mPrefsHeader + "tremor", false);
			
			setCharPosition( charWidth, charHeight );

			if( mPrefs.getString(mPrefsHeader + "char_x_offs", "").matches("-?\\d+")) {
				mCharOffsX = Integer.valueOf( mPrefs.getString(mPrefsHeader + "char_x_offs", "") );
			} else {
				mCharOffsX = 0;
				mPrefs.edit().putString(mPrefsHeader + "char_x_offs", String.valueOf(mCharOffsX) ).commit();
			}
			if( mPrefs.getString(mPrefsHeader + "char_y_offs", "").matches("-?\\d+")) {
				mCharOffsY = Integer.valueOf( mPrefs.getString(mPrefsHeader + "char_y_offs", "") );
			} else {
				mCharOffsY = 0;
				mPrefs.edit().putString(mPrefsHeader + "char_y_offs", String.valueOf(mCharOffsY) ).commit();
			}

			mScrollControl = mPrefs.getBoolean(mPrefsHeader + "scroll_control", false);

			// The value "1" turns expressions off; any other value turns them on.
			if ( Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "char_expression", "0" ) ) == 1 ) {
				mCharExpression = false;
			} else {
				mCharExpression = true;
			}
			if(mPluginStatus)mPluginLoader.setExpressionFlag(mCharExpression);

			mBlindVisible = mPrefs.getBoolean(mPrefsHeader + "blind_visible", false);
			if ( mPrefs.getString( mPrefsHeader + "blind_type", "").equals("")) {
				mDrawBlind.setBlindType(0);
				mPrefs.edit().putString(mPrefsHeader + "blind_type", "0").commit();
			} else {
				mDrawBlind.setBlindType(Integer.valueOf(mPrefs.getString( mPrefsHeader + "blind_type", "")));
			}
			if( mPrefs.getString(mPrefsHeader + "blind_pos", "").matches("-?\\d+")) {
				mBlindPos = Integer.valueOf( mPrefs.getString(mPrefsHeader + "blind_pos", "") );
			} else {
				mBlindPos = 200;
				mPrefs.edit().putString(mPrefsHeader + "blind_pos", String.valueOf(mBlindPos)).commit();
			}
			if( mBlindVisible ){
				mDrawBlind.setBlindBitmap();
			}
			// The plugin is told only when the mode actually changes, and then its body is
			// refreshed.
			boolean old_r18 = mR18Mode;
			if ( Integer.valueOf( getPrefs(mPrefs, "r18_mode", "0") ) == 1 ) {
				mR18Mode = true;
			} else {
				mR18Mode = false;
			}
			if( old_r18 != mR18Mode ){
				if(mPluginStatus){
					mPluginLoader.setR18ModeFlag(mR18Mode);
					mPluginLoader.updateBody();
				}
			}

			mGaugeVisible = mPrefs.getBoolean("gauge_visible", false);

			mMainInterval = Integer.valueOf( getPrefs(mPrefs, "char_interval", "50") );
			if(mPluginStatus)mPluginLoader.setInterval( mMainInterval );

			// Overlay surfaces are rebuilt on each Init, because their size and mode follow the
			// current settings.
			if( mInfoBitmap != null ){
				mInfoBitmap.recycle();
				mInfoBitmap = null;
			}
			if( mDrawGraph != null ){
				mDrawGraph.clean();
				mDrawGraph = null;
			}
			if (mInfoVisible) {
				if( mErrorVisible ){
					// Matches the log line limit in drawInformation and is drawn at y 60.
					mInfoBitmap = Bitmap.createBitmap(mWidth, mHeight - 100, Bitmap.Config.ARGB_8888);
					mInfoCanvas = new Canvas(mInfoBitmap);
				} else if( mGraphicalInfo ) {
					int size = 30;
					if( mPrefs.getString("graphical_info_size", "").equals("")) {
						mPrefs.edit().putString( "graphical_info_size", "30" ).commit();
					} else {
						size = Integer.valueOf( mPrefs.getString("graphical_info_size", "") );
					}
					mDrawGraph = new DrawGraph( mWidth, mHeight, size );
					mDrawGraph.setSensorFlag( mSensorVisible );
					mDrawGraph.setWifiFlag( mWifiVisible );
				} else {
					// The height follows 18 px lines: 110 holds the base lines, and each section
					// adds its blank line, header and values.
					int width = 300;
					int height = 110;
					if ( mSensorVisible ) {
						height = height + 110;
					}
					if( mWifiVisible ) {
						height = height + 100;
					}
					mInfoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					mInfoCanvas = new Canvas(mInfoBitmap);
				}
			}		
		}
		/**
		 * Builds mDrawClock from the prefixed style settings, or sets it to null when the clock is
		 * hidden. Custom font names resolve under the plugin's font folder, and mClockFont keeps
		 * that full path for the once-a-minute comparison with getFont.
		 */
		private void initClock(){
			int clock_style_size = 0;
			int clock_style_type = 0;
			int clock_style_week = 0;
			int clock_style_effect = 0;
			int clock_style_color = 0;
			int clock_style_opacity = 0;

			// A non-numeric size defaults to 100 and is saved.
			if( mPrefs.getString(mPrefsHeader + "clock_style_size", "").matches("-?\\d+")) {
				clock_style_size = Integer.valueOf( mPrefs.getString(mPrefsHeader + "clock_style_size", "30") );
			} else {
				clock_style_size = 100;
				mPrefs.edit().putString(mPrefsHeader + "clock_style_size", String.valueOf(clock_style_size) ).commit();
			}
			clock_style_type = Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "clock_style_type", "0" ) ) ;
			clock_style_week = Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "clock_style_week", "0" ) ) ;
			clock_style_effect = Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "clock_style_effect", "0" ) ) ;
			clock_style_color = Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "clock_style_color", "0" ) ) ;
			clock_style_opacity = Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "clock_style_opacity", "100" ) ) ;

			mDrawClock = null;
			if (mClockVisible) {
				mClockFont = mPrefs.getString("clock_style_font", "");
				if (mClockFont.equals("")) {
					mDrawClock = new DrawClock(mResources, "", clock_style_size, clock_style_type, clock_style_week, clock_style_effect, clock_style_color, clock_style_opacity);
				} else if (mClockFont.equals("default")) {
					mDrawClock = new DrawClock(mResources, "default", clock_style_size, clock_style_type, clock_style_week, clock_style_effect, clock_style_color, clock_style_opacity);
				} else {
					mDrawClock = new DrawClock(mResources, mPluginDir + "/font/" + mClockFont, clock_style_size, clock_style_type, clock_style_week, clock_style_effect, clock_style_color, clock_style_opacity);
					mClockFont = mPluginDir + "/font/" + mClockFont;
				}
			}
		}
		/**
		 * Sets the character scale, its rest x and bottom-aligned y, and which layers scroll. A
		 * char_size of 0 means auto-size: mode 1 fits width, mode 2 fits height but no wider than
		 * the screen, and other modes fit height. The ratio is truncated to hundredths and then
		 * multiplied by the scale setting.
		 */
		private void setCharPosition(int _charWidth, int _charHeight) {
			int auto_mode = 0;
			if( mPrefs.getString(mPrefsHeader + "char_autosize", "").matches("-?\\d+")) {
				auto_mode = Integer.valueOf( mPrefs.getString(mPrefsHeader + "char_autosize", "") );
			} else {
				mPrefs.edit().putString(mPrefsHeader + "char_autosize", "0").commit();
			}
			float auto_mode_scale = Float.valueOf( getPrefs( mPrefs, mPrefsHeader + "char_autosize_scale", "1.0" ) ) ;
			mCharSize = Float.valueOf( getPrefs( mPrefs, mPrefsHeader + "char_size", "1.0" ) ) ;
			if (mCharSize == 0) {
				float charSize = 1;
				switch (auto_mode) {
				case 1:
					charSize = (float) ((int) ((float) mWidth / (float) _charWidth * 100));
					mCharSize = charSize / 100;
					break;
				case 2:
					// For example, on a 1080x1920 screen with a 1500x2400 character, the height
					// fit gives 0.8. That is 1200 px wide, more than 1080, so the scale drops to
					// 0.72.
					charSize = (float) ((int) ((float) mHeight / (float) _charHeight * 100));
					mCharSize = charSize / 100;
					if (_charWidth * mCharSize > mWidth) {
						charSize = (float) ((int) ((float) mWidth / (float) _charWidth * 100));
						mCharSize = charSize / 100;
					}
					break;
				default:
					charSize = (float) ((int) ((float) mHeight / (float) _charHeight * 100));
					mCharSize = charSize / 100;
				}
				mCharSize = mCharSize * auto_mode_scale;
			}
			// The normal draw subtracts mCenterPosX from x, so positive values move the character
			// left. Case 0 is left, case 2 is right, and others are centered: a 1200 px character
			// on a 1080 px screen gets 60, centering it. The reflected draw adds the offset after
			// mirroring, hence the flipped signs.
			switch (Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "char_pos", "1" ) ) ) {
			case 0:
				if( mReflection ){
					mCenterPosX = ( 0 - ( mWidth - (int) Math.floor(_charWidth * mCharSize)) ) * -1;
				} else {
					mCenterPosX = 0;
				}
				break;
			case 2:
				if( mReflection ){
					mCenterPosX = 0;
				} else {
					mCenterPosX = 0 - (mWidth - (int) Math.floor(_charWidth * mCharSize));
				}
				break;

			default:
				if( mReflection ){
					mCenterPosX = (int) Math.floor(((_charWidth * mCharSize) - mWidth) / 2) * -1;
				} else {
					mCenterPosX = (int) Math.floor(((_charWidth * mCharSize) - mWidth) / 2);
				}
			}
			mOffsetX = mCenterPosX;
			mOffsetY = (int) Math.floor(mHeight - _charHeight * mCharSize);

			// Case 1 scrolls only the character, case 2 only the background, case 3 neither, and
			// others both. The background offset is reset when the background stops scrolling.
			switch (Integer.valueOf( getPrefs( mPrefs, mPrefsHeader + "char_scroll", "0" ) ) ) {
			case 1:
				mCharScroll = true;
				mBackScroll = false;
				mScreenOffsetX = 0;
				break;
			case 2:
				mCharScroll = false;
				mBackScroll = true;
				break;
			case 3:
				mCharScroll = false;
				mBackScroll = false;
				mScreenOffsetX = 0;
				break;
			default:
				mCharScroll = true;
				mBackScroll = true;
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		/**
		 * Stops the loop and releases the receiver and sensors. Clearing mInitFlag makes the next
		 * surface change register them again and stops preference changes from running Init
		 * meanwhile.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisibleFlag = false;
			mHandler.removeCallbacks(mDrawThread);
			unregisterReceiver(mBroadcastReceiver);
			mInitFlag = false;

			if (mIsTemperature || mIsMagSensor || mIsAccSensor) {
				mSensorManager.unregisterListener(mSensorEventListener);
				mIsTemperature = false;
				mIsMagSensor = false;
				mIsAccSensor = false;
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			if (mBackScroll) {
				// Only stored, and the frame redrawn, when the background scrolls with the home pages.
				mScreenOffsetX = xPixelOffset;
				mRedraw = true;
			}
		}

		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences _sharedPreferences, String _key) {
			// This does nothing until the first surface change, nor once the surface is destroyed,
			// because Init needs mWidth, mHeight and mPrefsHeader. The call in the constructor is
			// therefore a no-op.
			if( mInitFlag ){
				Init();
				// Forces the next frame to redraw everything with the new settings.
				mFirstDraw = true;
			}
		}
	}
}
