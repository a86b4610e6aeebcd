/*
 * Keeps the launcher's current color theme in static state: item lists per wallpaper key, the
 * selected key and index, and the level, content, line and gradient colors derived from the
 * selected item. initColor must run first. It loads the built-in items, restores the saved choice
 * from shared preferences and derives colors through setColors. previewColor finds or extracts the
 * items for a wallpaper and applies the choice at once when it differs. It then notifies
 * listeners, and a background task persists the choice, broadcasts the colors and paints the
 * system wallpaper. Getters hand the derived colors and drawables to the UI.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ixlalor.hydrogen.launcher.LauncherAppState;
import com.ixlalor.hydrogen.launcher.Utilities;
import com.ixlalor.hydrogen.launcher.WallpaperChangedReceiver;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColorManager {  
	  
	/**
	 * Name of the private shared-preferences file that holds the saved selection and the last
	 * applied custom color set.
	 */
	private final static String PRE_COLOR_SET = "launcher_colors"; 
	private final static String CURRENT_PICTURE_PATH_KEY = "current_picture_path_key"; 
	private final static String CURRENT_COLOR_INDEX_KEY = "current_color_index_key"; 
	private final static String CUSTOM_PICTURE_PATH_KEY = "custom_picture_path_key"; 
	private final static String CUSTOM_COLOR_SET_KEY = "custom_color_set_key"; 
	/**
	 * Fallback key used on first start and whenever the current key has no items; setColors relies
	 * on loadPreSetColor having put it into colorMap.
	 */
	private final static String BG_DEFAULT = "widget_bg_5";
    
	  
	/**
	 * Built-in item lists plus those added by loadWallpaperColor; clearPreviewColor never evicts
	 * these keys, and saveColorToFile does not store them as custom.
	 */
	private static final Map<String, List<ColorItem>> presetColorMap = new HashMap<String, List<ColorItem>>();
	/**
	 * Every known item list by key: the preset entries (the same list objects), the restored
	 * custom set, and lists extracted from image files by previewColor or
	 * getAnalysisColorDrawables.
	 */
	private static final Map<String, List<ColorItem>> colorMap = new HashMap<String, List<ColorItem>>();
	
	/**
	 * Each wallpaper could have 5 color chooses, only one color selected by user
	 * mCurrentPicturePath : current wallpaperName
	 * mCurrentColorIndex : current selected colorIndex
	 * mPreViewColorIndex : will replace mCurrentColorIndex when apply the preview color
	 * 
	 * MainColor : gradient start color for gradient items,
	 *           : base of the level colors for pure items.
	 * mContentColor : foreground content color
	 */
	private static String mCurrentPicturePath;
	/**
	 * Non-null from a previewColor call until clearPreviewColor; saveMainColor applies nothing
	 * unless it is set.
	 */
	private static String mPreViewPicturePath;
    private static int mCurrentColorIndex;
	private static int mPreViewColorIndex;
	/**
	 * Records the clamped index last previewed for each key; clearPreviewColor empties it.
	 */
	private static Map<String,Integer> mPreViewColorIndexMap = new HashMap<String,Integer>();
	/**
	 * Derived by setColors from the selected item and read by the getters, the broadcast and the
	 * wallpaper painting.
	 */
	private static int mMainColor;
	private static int mGradientEndColor;
	private static boolean mIsGradientColor;
	private static int mContentColor;
	private static int mLineColor;
	private static float mMainColorLightness;
	private static Context mContext;

	/*
	 * mColors[0]:level0_color
	 * mColors[1]:level1_color
	 * mColors[2]:level2_color
	 * mColors[3]:level3_color
	 * mColors[4]:level4_color
	 * mColors[5]:level5_color
	 * mColors[6]:level6_color
	 */
	private final static int[] PRESET_COLORS = new int[] {
			0,
			0,
			0x03ffffff,
			0x06ffffff,
			0x09ffffff,
			0x0cffffff,
			0,
	};
	/**
	 * Level colors 0 to 6 for the selected item: copied from PRESET_COLORS for gradient items,
	 * computed by calculatePureColors otherwise; getColor indexes it directly.
	 */
	private static final int[] mColors  = new int[7];;
	

	/**
	 * Built-in keys; entry i pairs with row i of PRESET_WALLPAPERS_COLORS, so both arrays must
	 * keep the same length and order (13 entries each).
	 */
	private final static String[] PRESET_WALLPAPERS = {
			"widget_bg_5",  /*default*/
			"widget_bg_1", 
			"widget_bg_2", 
			"widget_bg_3", 
			"widget_bg_4", 
			"widget_bg_6", 
			"widget_bg_7", 
			"widget_bg_8", 
			"widget_bg_9", 
			"widget_bg_10", 
			"widget_bg_11", 
			"widget_bg_12", 
			"widget_bg_13"
	};
	
	/**
	 * One row of color sets per key; each inner array becomes one ColorItem whose kind follows its
	 * length: 1 for a plain main color, 2 for main plus content color, 3 for gradient start, end
	 * and content color.
	 */
	private final static int[][][] PRESET_WALLPAPERS_COLORS  = { 
		/*widget_bg_5*/    { {-12894372, -12498838, -10393461}, {-12894372, -11906951}, {-12737865, -12996929, -12010543}, {-12996929, -11350299},{-2605732, -2275208} },
		/*widget_bg_1*/    { {-15501938, -15300712, -14902604}, {-15435376, -14902604}, {-12540248, -13582656}, {-13883883, -11975106},{-9330528, -5778734, -7092281} },
		/*widget_bg_2*/    { {-12434347, -11249817, -10393458}, {-12894642, -12038808}, {-14802895, -13486768}, {-9144438, -8091751},{-12565933, -9934216, -9341287} },
		/*widget_bg_3*/    { {-14277082, -12895429, -11579569}, {-12895429, -12369085}, {-13487566, -10395295}, {-11645362, -7960954},{-9342607, -5000269} },
		/*widget_bg_4*/    { {-11573578, -9072664, -7887873}, {-11771478, -10191663}, {-11972002, -10460056, -8946809}, {-14135427, -13408606},{-14277082, -12895429, -11579569} },
		/*widget_bg_6*/    { {-11973489, -8362334, -7245122}, {-11907953, -11183957}, {-11907953, -13552795, -12170598}, {-13092245, -12170598},{-11842161, -7108170, -5923383} },
		/*widget_bg_7*/    { {-9799035, -8549225, -6773329}, {-10916484, -9072217}, {-13749191, -12558730}, {-8352103, -6114367},{-1875616, -27758} },
		/*widget_bg_8*/    { {-10914534, -8679601, -7098539}, {-8281545, -6304962, -5384622}, {-11441913, -8939753}, {-13951726, -11124953, -9742268},{-13293534, -11056573} },
		/*widget_bg_9*/    { {-14796182, -12955742, -12033349}, {-15582877, -15518597, -14660708}, {-12897140, -9083726, -7898935},{-8885064, -7767088},{-13610094, -13145660} },
		/*widget_bg_10*/   { {-16353625, -16415815, -15360295}, {-15822649, -12077588, -10433281}, {-15565646, -14247469}, {-13721902, -12930327},{-10729913, -8821145} },
		/*widget_bg_11*/   { {-16046258, -16304024, -15839857}, {-16431200, -15109161, -13924109}, {-16236141, -14852421}, {-16508102, -16238986},{-12285058, -12343403} },
		/*widget_bg_12*/   { {-14277082, -12895429, -11579569}, {-13487566, -12369085}, {-11645362, -10395295}, {-9342607, -7960954},{-6184543, -5000269} },
		/*widget_bg_13*/   { {-14277082, -12895429, -11579569}, {-13487566, -12369085}, {-11645362, -10395295}, {-9342607, -7960954},{-6184543, -5000269} },
	};

	/**
	 * Called synchronously on the thread that calls previewColor or clearPreviewColor;
	 * registerColorChangedListener keeps out null and duplicates.
	 */
	private static List<OnColorChangedListener> mListeners = new ArrayList<OnColorChangedListener>();
	
    /**
     * Wallpaper bitmap cache that the garbage collector may clear under memory pressure, in which
     * case setSystemWallpaper allocates a new one.
     */
    private static SoftReference<Bitmap> mSoftReferenceBitmap;
	
	
    public static void initColor() {
		// Every other method depends on mContext and the filled maps, so this must be called
		// first.
		mContext = LauncherAppState.getContext();
		// Presets go in before setColors runs, because its fallback looks BG_DEFAULT up in
		// colorMap.
		loadPreSetColor();
		ThemeManager.loadThemeWallpaper();
		boolean firstLoad = false;
		SharedPreferences sharedPreferences = 
				mContext.getSharedPreferences(PRE_COLOR_SET, Context.MODE_PRIVATE);
		mCurrentPicturePath = sharedPreferences.getString(CURRENT_PICTURE_PATH_KEY, null);
		// No saved key means nothing was ever applied, so the default is used and later persisted
		// and painted.
		if (null == mCurrentPicturePath) {
			firstLoad = true;
			mCurrentPicturePath = BG_DEFAULT;
		}
		mCurrentColorIndex = sharedPreferences.getInt(CURRENT_COLOR_INDEX_KEY, 0);
		
		// The restored custom set must be in colorMap before setColors, or a saved custom key
		// would fall back to BG_DEFAULT.
		loadCustomSetColor(sharedPreferences);
		setColors();
		
    	if(firstLoad) {
    		// Only on first start: writes the default choice to preferences, broadcasts it and
    		// paints the wallpaper.
    		runAsyncTask();
    	}
	}
        
    /**
     * Rebuilds the one custom set that saveColorToFile wrote: comma-separated decimal main colors,
     * so "-1,-2" gives two plain items. A missing path or blank string leaves colorMap unchanged,
     * and a non-numeric entry makes Integer.parseInt throw out of initColor.
     */
    private static void loadCustomSetColor(SharedPreferences sharedPreferences) {
    	String customPath = sharedPreferences.getString(CUSTOM_PICTURE_PATH_KEY, null);
    	if(customPath != null) {
    		String colorsStr = sharedPreferences.getString(CUSTOM_COLOR_SET_KEY, null);
    		if(colorsStr != null && !"".equals(colorsStr.trim())) {
    			String[] colors = colorsStr.split(",");
    			ColorItem colorItem = null;
    			List<ColorItem> colorItems = new ArrayList<ColorItem>();
    			for(String color : colors) {
    				colorItem = new ColorItem(Integer.parseInt(color));
    				colorItems.add(colorItem);
    			}
    			if(colorItems.size() > 0) {
    				colorMap.put(customPath, colorItems);
    			}
    		}
    	}
    }
    
      
    /**
     * Builds one list per built-in key, skipping inner arrays whose length is not 1 to 3, then
     * copies the same list references into colorMap.
     */
    private static void loadPreSetColor() {
    
		List<ColorItem> wallpaperColorItems = null;
		
		for(int index=0;index<PRESET_WALLPAPERS.length;index++){

			wallpaperColorItems = new ArrayList<ColorItem>();
			
			presetColorMap.put(PRESET_WALLPAPERS[index], wallpaperColorItems);
						
			int[][] colorItemSet = PRESET_WALLPAPERS_COLORS[index];

			ColorItem colorItem = null;
			for(int colorIndex=0;colorIndex<colorItemSet.length;colorIndex++){
			

				colorItem = null;
				int[] colorSet = colorItemSet[colorIndex];
				//create mainColor
				if( colorSet.length == 1){
				    colorItem = new ColorItem(colorSet[0]);
				}
				// create mainColor and content_color
				else if(colorSet.length == 2) {
					colorItem = new ColorItem(colorSet[0],colorSet[1]);
				}
				//create gradient-color and content_color
				else if(colorSet.length == 3) {
					colorItem = new ColorItem(colorSet[0],colorSet[1],colorSet[2]);	
				}
				if (colorItem != null) {
					wallpaperColorItems.add(colorItem);
				}
			}
		}
		
		colorMap.putAll(presetColorMap);
    }


    
    /**
     * Registers color sets for a named wallpaper under the same length rules as the built-in
     * table. Blank names, empty input or input with no usable set are ignored, and an existing
     * entry of that name is replaced. The entry goes into both maps, so it survives
     * clearPreviewColor and is saved as a preset.
     */
    public static void loadWallpaperColor(String wallpaperName, int[][] colorArrays) {

    	if (wallpaperName == null || "".equals(wallpaperName.trim())) {
    		return;
    	}
    	if (colorArrays == null || colorArrays.length <= 0) {
    		return;
    	}

		List<ColorItem> wallpaperColorItems = new ArrayList<ColorItem>();
					
		ColorItem colorItem;
		for(int colorIndex = 0; colorIndex < colorArrays.length; colorIndex++){
			
			colorItem = null;
			int[] colorSet = colorArrays[colorIndex];
			//create mainColor
			if( colorSet.length == 1){
			    colorItem = new ColorItem(colorSet[0]);
			}
			// create mainColor and content_color
			else if(colorSet.length == 2) {
				colorItem = new ColorItem(colorSet[0],colorSet[1]);
			}
			//create gradient-color and content_color
			else if(colorSet.length == 3) {
				colorItem = new ColorItem(colorSet[0],colorSet[1],colorSet[2]);	
			}
			
			if (colorItem != null) {				
				wallpaperColorItems.add(colorItem);
			}
		}
		if(wallpaperColorItems.size() > 0) {
			presetColorMap.put(wallpaperName, wallpaperColorItems);		
			colorMap.put(wallpaperName, wallpaperColorItems);
		}
    }
    
    /**
     * If mPreViewPicturePath is null means that user didn't changed colors.
     */
    private static void saveMainColor() {
		/**
		 * If current picture and mainColor exactly the same as the preview color.
		 * means that user didn't changed colors. no need change preference
		 */
		if(mPreViewPicturePath != null 
				&& (!mCurrentPicturePath.equals(mPreViewPicturePath)
						|| mCurrentColorIndex  != mPreViewColorIndex)) {
			// Reached only when a preview is pending and differs from the current choice in key or
			// index; previewing the current choice again does nothing.
			mCurrentPicturePath  = mPreViewPicturePath;
			mCurrentColorIndex = mPreViewColorIndex;
			setColors();
	    	// Listeners run before the background task starts, so preferences and the wallpaper
	    	// may still hold the old choice while they react.
	    	for(OnColorChangedListener listener : mListeners){
	    		listener.onColorChanged();
	    	}
			runAsyncTask();
		}
    }
    
    
    /**
     * Moves persistence, the broadcast and the wallpaper painting off the calling thread, in that
     * order. Each step reads the static color fields when it runs, so a later change may be seen
     * by an earlier task.
     */
    private static void runAsyncTask(){
    	
    	new AsyncTask<Void,Void,Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				saveColorToFile();
				notifyBackgroundChanged();
				setSystemWallpaper();
				return null;
			}
		}.execute();
    }
    
    /**
     * Set system wallpaper to the color which painted by this.
     */
    private static void setSystemWallpaper() {

    	WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext.getApplicationContext());
    	try {
    		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    		final DisplayMetrics dm = new DisplayMetrics();
    		windowManager.getDefaultDisplay().getMetrics(dm);
    		// Reuses the cached bitmap while the soft reference holds it; otherwise allocates one
    		// the size of the default display, e.g. 1080 by 1920 at 4 bytes per pixel is about 8.3
    		// million bytes.
    		if (mSoftReferenceBitmap == null || mSoftReferenceBitmap.get() == null) {
    			mSoftReferenceBitmap = 
    		    		new SoftReference<Bitmap>(Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888));
    		}
			Bitmap b = mSoftReferenceBitmap.get();
			Canvas c = new Canvas(b);
			// Paints the dark variant of the current background across the full display size;
			// dithering smooths banding in gradients.
			Drawable bgImage = getBgDarkDrawable();
			bgImage.setDither(true);
			bgImage.setBounds(0, 0, dm.widthPixels, dm.heightPixels);
			bgImage.draw(c);
	    	wallpaperManager.setBitmap(b);
	    	/**
	    	 * Clear the wallpaper recorded as changed by an application.
	    	 */
	    	WallpaperChangedReceiver.clearAppChangedWallpaper();
		} catch (Exception e) {
			// Failures such as an IOException from setBitmap are only logged; the in-memory colors
			// stay applied.
			Log.e("ColorManager", "set wallpaper fail!", e);
		}
    }
           
	/**
	 * Shorthand for choosing color item 0 of a resource wallpaper.
	 */
	public static void previewColor(int resid) {
		previewColor(resid, 0);
	}
	
	/**
	 * Shorthand for choosing color item 0 of the wallpaper stored under this key or file path.
	 */
	public static void previewColor(String picPath) {
		previewColor(picPath, 0);
	}
	
	/**
	 * Resource wallpapers are keyed by their entry name, the same form as the built-in keys such
	 * as BG_DEFAULT; an unknown id makes getResourceEntryName throw Resources.NotFoundException.
	 */
	public static void previewColor(int resid, int mainColorIndex) {
		Resources res = mContext.getResources(); 
		String cacheKey = res.getResourceEntryName(resid);
		previewColor(cacheKey, mainColorIndex);
	}
	
	public static void previewColor(String picPath, int mainColorIndex) {
		// Uses the known list or extracts one from the image file at that path and caches it; an
		// image that yields no items ends the call with nothing changed.
		List<ColorItem> colorItems = colorMap.get(picPath);
		if (colorItems == null) {
			colorItems = analyseColor(picPath);
			if (colorItems == null || 0 == colorItems.size()) {
				return;
			}
			colorMap.put(picPath, colorItems);
		}
		mPreViewColorIndex = mainColorIndex;
		mPreViewPicturePath = picPath;
		int colorCount = colorItems.size();
		// An out-of-range index, e.g. 7 with five items, falls back to 0.
		if (mPreViewColorIndex < 0 || mPreViewColorIndex >= colorCount) {
			mPreViewColorIndex = 0;
		}
		mPreViewColorIndexMap.put(picPath,mPreViewColorIndex);
		// Applies the choice immediately through saveMainColor instead of only staging it.
		saveMainColor();
	}
	
	/*
	 * Clears the preview state and notifies the listeners.
	 */
	public static void clearPreviewColor() {
		clearPreviewColor(true);
	}
	
	private static void clearPreviewColor(boolean notifyback) {
		// -1 never equals a valid current index, so a later saveMainColor sees a difference.
		mPreViewColorIndex = -1;
		mPreViewColorIndexMap.clear();
		// Evicts cached lists that are neither built-in nor current, so colors extracted from
		// browsed images do not pile up. Keys are gathered first and removed afterwards, because
		// removing from colorMap while iterating its key set would throw
		// ConcurrentModificationException.
		Set<String> keys = colorMap.keySet();
		Set<String> removeKeys = new HashSet<String>();
		Iterator<String> iterator = keys.iterator();
		String key;
		while(iterator.hasNext()) {
			key = iterator.next();
			if(!presetColorMap.containsKey(key) 
					&& !key.equals(mCurrentPicturePath)) {
				removeKeys.add(key);
			}
		}
		iterator = removeKeys.iterator();
		while(iterator.hasNext()) {
			key = iterator.next();
			colorMap.remove(key);
		}
		
		// Listeners hear of the clear only when a preview was pending and notifyback is true.
		if (null != mPreViewPicturePath) {
			if (notifyback) {
				for (OnColorChangedListener listener : mListeners) {
					listener.onClearPreviewColor();
				}
			}
			mPreViewPicturePath = null;
		}
	}
		
    /*
     * 
     * Create picture colors and convert to use in our env.
     */
    private static List<ColorItem> analyseColor(String picPath) {
    	// Extracts up to five colors from the image file and turns each into a plain item; when
    	// fewer come back, the rest are filled by reusing them with shifted lightness.
    	final List<ColorItem> colorItems = new ArrayList<ColorItem>();
    	
		BitmapFactory.Options opts = new BitmapFactory.Options();
		
		// Decodes at one eighth of the width and height, 1/64 of the pixels, which is enough for
		// color quantization and far cheaper.
		opts.inSampleSize = 8;
		
		Bitmap bm = BitmapFactory.decodeFile(picPath, opts);
		int mainColor;
        try {
    		List<int[]> colors = MMCQ.compute(bm, 5);
    		int colorSize = colors.size();
	        for (int i = 0; i < 5; i++) {
	        	// The index wraps over the extracted colors: with two colors, items 2, 3 and 4
	        	// reuse colors 0, 1 and 0.
	        	int[] rgb = colors.get(i % colorSize);
	        	// Color.rgb always yields an opaque color.
	        	mainColor = Color.rgb(rgb[0],rgb[1],rgb[2]);//mask alpha value
	        	// Filler items move lightness halfway toward a target: one color at L = 0.4 gives
	        	// items 1 to 4 lightness 0.2, 0.365, 0.535 and 0.7; with four colors, item 4
	        	// halves the first color's lightness.
	        	if ( i >= colorSize ) {
					float[] hsl = Utilities.rgbToHSL(mainColor);
					/*
					 * Missing color items are derived from an extracted color by shifting its lightness
					 */
					if(colorSize == 1) {
						if (i == 1) {
							hsl[2] = (hsl[2] + 0.00F) / 2;
						} else if (i == 2) {
							hsl[2] = (hsl[2] + 0.33F) / 2;
						} else if (i == 3) {
							hsl[2] = (hsl[2] + 0.67F) / 2;
						} else if (i == 4) {
							hsl[2] = (hsl[2] + 1.0F) / 2;
						} 
					}
					else if(colorSize == 2) {
						if (i == 2) {
							hsl[2] = (hsl[2] + 0.0F) / 2;
						} else if (i == 3) {
							hsl[2] = (hsl[2] + 0.5F) / 2;
						} else if (i == 4) {
							hsl[2] = (hsl[2] + 1.0F) / 2;
						}
					}
					else if(colorSize == 3) {
						if (i == 3) {
							hsl[2] = (hsl[2] + 0.0F) / 2;
						} else if (i == 4) {
							hsl[2] = (hsl[2] + 1.0F) / 2;
						}
					}
					else if (colorSize == 4) {
						hsl[2] = (hsl[2] + 0.0F ) / 2;
					}
					// Keeps lightness within 0 to 1 before converting back to RGB.
					if(hsl[2] > 1f) {
						hsl[2] = 1f;
					} else if (hsl[2] < 0f) {
						hsl[2] = 0f;
					}
					
					mainColor = Utilities.hslToRgb(hsl[0], hsl[1], hsl[2]);
	        	}
	        	//use 1-2-3-4-5 color NOT re-calculate colors.
	        	colorItems.add(new ColorItem(mainColor));	        	
	        }
        } catch (Exception e) {
			// Any exception, e.g. an ArithmeticException from i % colorSize when no colors come
			// back, is logged, and the items built so far are returned; callers treat an empty
			// list as failure.
			Log.e("ColorManager", "analyseColor error.", e);
        }

        return colorItems;
    }

    /*
     * Before creating mColor level0,and level_1 through 6 colors, we have to calculate
     * the HSL value of the main-color.
     * Create the level colors base on the main_color lightness. 
     */
     private static void setColors() {
    	// Falls back to BG_DEFAULT item 0 when the current key has no items, e.g. a custom image
    	// whose list was not restored, and to index 0 when the index is past the end.
    	List<ColorItem> colorItems = colorMap.get(mCurrentPicturePath);
    	if (colorItems == null || colorItems.size() == 0) {
    		mCurrentPicturePath = BG_DEFAULT;
    		mCurrentColorIndex = 0;
    		colorItems = colorMap.get(mCurrentPicturePath);
    	}
    	if(mCurrentColorIndex >= colorItems.size()) {
    		mCurrentColorIndex = 0;
    	}
    	ColorItem colorItem  = colorItems.get(mCurrentColorIndex);
		mIsGradientColor = colorItem.isGradientColor;
		mMainColor = colorItem.mainColor;
		mMainColorLightness = Utilities.rgbToHSL(mMainColor)[2];
		// Lightness 0 gives alpha 5, 0.5 gives 10 and 1 gives 15, since the cast truncates.
		int alpha = (int) (5 + 10 * mMainColorLightness);
		/*
		 * Line color is white, its alpha grows with the main color lightness.
		 */
		mLineColor = Color.argb(alpha, 0xFF, 0xFF, 0xFF);

		mGradientEndColor = colorItem.gradientEndColor;

		// Gradient items use the fixed preset levels; pure items derive their levels from the main
		// color.
		if(mIsGradientColor) {
			for (int i = 0 ; i < mColors.length;i++){
				mColors[i] = PRESET_COLORS[i];
			}
		}else {
			calculatePureColors(mMainColor);
		}
		/**
		 * @mContentColor
		 * Falls back to level6 color when the item has no content color.
		 */
		if (colorItem.contentColor != -1) {
			mContentColor = colorItem.contentColor;
		}else {
			mContentColor = mColors[6];
		}		
    }
     
     /**
	 * @param mainColor
	 * 
	 * @description
	 * Fills mColors from level_0 through level_6 based on the HSL value of the main-color.
	 * 
	 */
    private static void calculatePureColors(int mainColor){		
		// All levels share one saturation while lightness and hue climb step by step from the main
		// color.
		float[] hsl = Utilities.rgbToHSL(mainColor);
		
		float H = hsl[0];
		float S = hsl[1];
		float L = hsl[2];
		
		// The hue step shrinks as saturation grows: S = 0 gives cos(-pi/2) = 0 and a step of 0.02,
		// S = 1 gives cos(0) = 1 and no step; levels 1 to 6 add 0 to 5 steps.
		double hc = Math.cos((S * Math.PI - Math.PI)/2);
		double h_add = 20 / 1000.0f -20 / 1000.0f * hc ;
		double h1 = H;
		double h2 = h1 + h_add;
		double h3 = h2 + h_add;
		double h4 = h3 + h_add;
		double h5 = h4 + h_add;
		double h6 = h5 + h_add;

		// Saturation is S - 0.1 scaled by sqrt(sin(pi L)), which is 1 at L = 0.5 and 0 at L = 0 or
		// 1, so very dark or very light main colors give gray levels.
		double s = Math.sqrt(Math.cos(L * Math.PI - Math.PI/2)) * (S - 0.1);
		// Worked case L = 0.5: l*l = 0.5, so l1 = 0.45, l0 = 0.32, l_add = 0.015, and levels 2 to
		// 6 run from 0.465 to 0.525.
		double l = Math.cos((L * Math.PI - Math.PI)/2);
		double l1 = L -l*l*0.3 +  0.1;
		double l0 = l1 - 0.03 -l*l*0.2;
		double l_add = l*l*0.01 + 0.01;
		double l2 = l1 + l_add;
		double l3 = l2 + l_add;
		double l4 = l3 + l_add;
		double l5 = l4 + l_add;
		double l6 = l5 + l_add;
		// Level 0 keeps the original hue and sits 0.03 + 0.2 l*l below level 1 in lightness.
		mColors[0] = Utilities.hslToRgb(H, (float)s,(float)l0);
		mColors[1] = Utilities.hslToRgb((float)h1, (float)s, (float)l1);
		mColors[2] = Utilities.hslToRgb((float)h2, (float)s, (float)l2);
		mColors[3] = Utilities.hslToRgb((float)h3, (float)s, (float)l3);
		mColors[4] = Utilities.hslToRgb((float)h4, (float)s, (float)l4);
		mColors[5] = Utilities.hslToRgb((float)h5, (float)s, (float)l5);
		mColors[6] = Utilities.hslToRgb((float)h6, (float)s, (float)l6);
	}
    /**
	 * @param mainColor
	 * 
	 * @return ARGB color used as preview background for a pure color item
	 * 
	 */
    private static int calculatePureColorLevel0(int mainColor){		
		// Returns exactly what calculatePureColors stores at level 1 (hue H, the same saturation,
		// lightness l1) without touching mColors, so a preview matches the background getBgColor
		// would give.
		float[] hsl = Utilities.rgbToHSL(mainColor);
		
		float H = hsl[0];
		float S = hsl[1];
		float L = hsl[2];
		
		double s = Math.sqrt(Math.cos(L * Math.PI - Math.PI/2)) * (S - 0.1);
		double l = Math.cos((L * Math.PI - Math.PI)/2);
		double l1 = L -l*l*0.3 +  0.1;
		
		return Utilities.hslToRgb(H, (float)s,(float)l1);
	}
    
     /**
 	 * @param picPath
 	 * @param mainColorIndex
 	 * 
 	 * @return ARGB highLightMainColor
 	 * 
 	 */
     public static int getHighLightMainColor(String picPath, int mainColorIndex){
    	// The key must already be in colorMap and the index in range. Lightness goes three steps
    	// past level 1 (0.495 for L = 0.5), and the original saturation is kept.
    	List<ColorItem> colorItems = colorMap.get(picPath);
     	float[] hsl = Utilities.rgbToHSL(colorItems.get(mainColorIndex).mainColor);
 		
 		float H = hsl[0];
 		float S = hsl[1];
 		float L = hsl[2];
 		
 		double l = Math.cos((L * Math.PI - Math.PI)/2);
 		double l1 = L -l*l*0.3 +  0.1;
 		double l_add = l*l*0.01 + 0.01;
 		double l_war1 = l1 + 3 * l_add;
 		return Utilities.hslToRgb(H,S,(float) l_war1);
 	}
 	
    
    private static void saveColorToFile() {
		
		// Runs on the background task, so the synchronous commit does not block the caller of
		// previewColor.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PRE_COLOR_SET, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putString(CURRENT_PICTURE_PATH_KEY, mCurrentPicturePath);
    	editor.putInt(CURRENT_COLOR_INDEX_KEY, mCurrentColorIndex);
    	// A key that is not built in is a custom image; its colors are stored so
    	// loadCustomSetColor can rebuild the list at the next start.
    	if(!presetColorMap.containsKey(mCurrentPicturePath)) {
    		/**
    		 * Just save the latest applied custom wallpaper.
    		 */
    		String oldPath = sharedPreferences.getString(CUSTOM_PICTURE_PATH_KEY, "");
    		// When this custom key is already stored, its existing color string is kept as is.
    		if(!oldPath.equals(mCurrentPicturePath)) {
        		// Only main colors are joined, e.g. three items give "-1,-2,-3"; content and
        		// gradient colors are not kept.
        		StringBuilder sb = new StringBuilder();
        		List<ColorItem> items = colorMap.get(mCurrentPicturePath);
        		int size = items.size();
        		for(int i=0;i<size;i++) {
        			if (i != 0) {
        				sb.append(",");
        			}
        			sb.append(String.valueOf(items.get(i).mainColor));
        		}
        		editor.putString(CUSTOM_COLOR_SET_KEY, sb.toString());
        		editor.putString(CUSTOM_PICTURE_PATH_KEY, mCurrentPicturePath);
    		}
    	}
    	else {
    		// Applying a built-in key drops the stored custom path.
    		editor.putString(CUSTOM_PICTURE_PATH_KEY, null);
    		editor.putStringSet(CUSTOM_COLOR_SET_KEY, null);
    	}
    	editor.commit();
    }
    
    public static boolean isGradientColor() {
    	return mIsGradientColor;
    }
    
    public static int getLineColor(){
    	return mLineColor;
    }
        
    public static void registerColorChangedListener(
    		OnColorChangedListener onColorChangedListener){
    	if(onColorChangedListener != null 
    			&& !mListeners.contains(onColorChangedListener)) {
    		mListeners.add(onColorChangedListener);
    	}

    }
    
    /**
     * Removes the first equal entry; a listener that was never registered is ignored.
     */
    public static void unRegisterColorChangedListener(
    		OnColorChangedListener onColorChangedListener){
    	mListeners.remove(onColorChangedListener);

    }
    /**
     * Valid levels are 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static int getColor(int level) {
    	return mColors[level];
    }
    
    /**
     * Gradient items give a top-to-bottom gradient from the main color to the end color; pure
     * items give a solid level-1 color.
     */
    public static Drawable getBgDrawable() {
    	if(mIsGradientColor) {
    		GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
    				new int[] { getGradientStartColor(), getGradientEndColor()});
    		return bgDrawable;
    		
    	}else {
    		return new ColorDrawable(getBgColor());
    	}
    }
    
    /**
     * Same base as getBgDrawable with a constant-color ColorDrawable layered on top;
     * setSystemWallpaper paints this onto the wallpaper.
     */
    public static Drawable getBgDarkDrawable() {
    	Drawable bgDarkDrawable = null;

    	if (mIsGradientColor) {
    		Drawable[] drawableArray = new Drawable[2];
    		
        	GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
        			new int[] { getGradientStartColor(), getGradientEndColor()});
        	
        	drawableArray[0]=bgDrawable;
        	drawableArray[1]=new ColorDrawable(0x66000000);
        	bgDarkDrawable=new LayerDrawable(drawableArray);
    	}
    	else{
    		Drawable[] drawableArray = new Drawable[2];

        	drawableArray[0]=new ColorDrawable(getBgColor());
        	drawableArray[1]=new ColorDrawable(0x66000000);
        	bgDarkDrawable=new LayerDrawable(drawableArray);
    	}
  	
    	return  bgDarkDrawable;
    }
    
    
    public static int getBgColor() {
    	if(mIsGradientColor) {
    		// Gradient items draw from the start and end colors instead of a single background
    		// color.
    		return 0;
    	} else {
        	return  getColor(1);
    	}
    }
    
    
    public static int getGradientStartColor() {
    	if(mIsGradientColor) {
        	return  mMainColor;
    	} else {
    		return 0;
    	}

    }
    
    public static int getGradientEndColor() {
    	if(mIsGradientColor) {
        	return  mGradientEndColor;
    	} else {
    		return 0;
    	}

    }

    /**
     * @return ARGB color
     */
    public static int getContentColor(){    	
    	return mContentColor;    	
    }
      
    
    /**
     * Fades from fully transparent at the top to the end color at the bottom: the start color
     * copies the end color's RGB with alpha 0. Pure items fade to level 1.
     */
    public static Drawable getTrashAreaBg() {    	    	
    	
    	final int gradientEndColor;
    	if(mIsGradientColor) {
    		gradientEndColor = mGradientEndColor;
    	} else {
    		gradientEndColor = mColors[1];
    	}

    	final int gradientStartColor = Color.argb(0, Color.red(gradientEndColor),
    			Color.green(gradientEndColor), Color.blue(gradientEndColor));

		Drawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { gradientStartColor, gradientEndColor });
		return drawable;
    	
    }
    
    private static void notifyBackgroundChanged() {    	
    	// Broadcasts the current derived colors as intent extras; it runs on the background task
    	// after preferences are saved.
    	Intent intent = new Intent("oneplus.intent.action.launcher3.BACKGROUND_CHANGED");
    	intent.putExtra("isgradientcolor", mIsGradientColor);
    	intent.putExtra("main_color", mMainColor);
    	intent.putExtra("gradientend_color", mGradientEndColor);
    	intent.putExtra("content_color", mContentColor);
        mContext.sendBroadcast(intent);
    }

    
    /**
     * One preview drawable per color item of the key, extracting and caching from the image file
     * when the key is unknown; returns null rather than an empty list when extraction yields
     * nothing.
     */
    public static List<Drawable> getAnalysisColorDrawables(String picPath) {
    	List<Drawable> drawables = new ArrayList<Drawable>();
		List<ColorItem> colorItems = colorMap.get(picPath);
		if (colorItems == null) {
			colorItems = analyseColor(picPath);
			if (colorItems == null || 0 == colorItems.size()) {
				return null;
			}			
			colorMap.put(picPath, colorItems);
		}
    	for(int i=0;i< colorItems.size();i++) {
    		drawables.add(getPreviewBgDarkDrawable(colorItems.get(i)));
    	}
    	return drawables;
    }
    
    public static int getCurrentColorIndex() {
    	return mCurrentColorIndex;
    }
   
    
    
    /**
     * Background drawable used to preview a color item.
     */
    public static Drawable getPreviewBgDarkDrawable(ColorItem colorItem) {
    	// Unlike getBgDarkDrawable, adds no overlay layer and works from the given item rather
    	// than the current state; pure items use calculatePureColorLevel0.
    	Drawable bgDarkDrawable = null;

    	if (colorItem.isGradientColor) {
        	GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
        			new int[] { colorItem.mainColor, colorItem.gradientEndColor});
        	
        	bgDarkDrawable=bgDrawable;
    	}
    	else{
    		int level0=calculatePureColorLevel0(colorItem.mainColor);
        	bgDarkDrawable = new ColorDrawable(level0);
    	}
  	
    	return  bgDarkDrawable;
    }
    
    
    /**
     * One selectable color choice: a plain main color with an optional content color, or a
     * gradient from mainColor to gradientEndColor with a content color.
     */
    private static class ColorItem {
    	int mainColor;
    	int gradientEndColor;
    	boolean isGradientColor;
    	/**
    	 * -1 marks a missing content color, and setColors then uses level 6 instead.
    	 */
    	int contentColor = -1;
    	
    	public ColorItem(int mainColor) {
    		this.mainColor = mainColor;
    		this.isGradientColor = false;    		
    	}
    	
    	public ColorItem(int mainColor,int contentColor) {
    		this.mainColor = mainColor;
    		this.contentColor = contentColor;
    		this.isGradientColor = false;    		
    	}
    	
    	
    	public ColorItem(int mainColor,int gradientEndColor,int contentColor) {
    		this.mainColor = mainColor;
    		this.gradientEndColor = gradientEndColor;
    		this.contentColor = contentColor;
    		this.isGradientColor = true;    		
    	}
    }
    
    /**
     * Base class with empty callbacks, so a subclass overrides only what it needs; onColorChanged
     * follows an applied change, and onClearPreviewColor follows a clear that had a pending
     * preview.
     */
    public static class OnColorChangedListener {

    	public void onColorChanged(){
	    	
    	}
    	public void onClearPreviewColor(){

    	}
    }

}
