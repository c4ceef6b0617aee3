/*
 * Measures the default display once, on the first getInstance call, and keeps the size, the
 * orientation at that moment and derived image bounds for the rest of the process. Later rotations
 * do not refresh the instance, so isLandscapeOrientation and the sizes describe the configuration
 * at creation.
 */
package com.privevex.total.safetychecklist.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSizeUtil {
    /**
     * Singleton instance
     */
    private static ScreenSizeUtil mInstance;
    
    /**
     * Orientation of the configuration when the instance was made.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    
    /**
     * Screen width and height in pixels
     */
    private int width;
    private int height;
    
    /**
     * Max width and height in pixels
     */
    private int maxWidth;
    private int imageMaxWidth;
    private int imageMaxHeight;
    private int imageMaxPreviewWidth;
    private int imageMaxPreviewHeight;
    
    /**
     * Singleton method
     */
    public static ScreenSizeUtil getInstance(Context context) {
        // Double-checked creation takes the lock only while no instance exists, and the first
        // Context passed decides the measurements.
        if (mInstance == null) {
            synchronized(ScreenSizeUtil.class) {
                if (mInstance == null) {
                    mInstance = initialize(context);
                }
            }
        }
        
        return mInstance;
    }
    
    @SuppressLint("NewApi")
    private static ScreenSizeUtil initialize(Context context) {
        WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int width, height;
        Display display = window.getDefaultDisplay();
        
        // Display.getSize exists from API 13; older versions use the deprecated getWidth and
        // getHeight. The NewApi suppression above covers this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
            height = display.getHeight();
        } else {
            Point size = new Point();
            
            display.getSize(size);
            
            width = size.x;
            height = size.y;
        }
        
        ScreenSizeUtil screenSizeUtil = new ScreenSizeUtil(width, height);
        screenSizeUtil.orientation = context.getResources().getConfiguration().orientation;
        return screenSizeUtil;
    }
    
    /**
     * Default constructor
     */
    private ScreenSizeUtil(int width, int height) {
        this.width = width;
        this.height = height;
        // For a 1080×1920 screen: imageMaxWidth 864 (80%), imageMaxHeight 576 (30%), preview
        // 540×384 (50% and 20%), and maxWidth 1920, the longer side.
        this.imageMaxWidth = (int)(0.8 * width);
        this.imageMaxHeight = (int)(0.3 * height);
        this.maxWidth = width > height ? width : height;
        this.imageMaxPreviewWidth = (int)(0.5 * width);
        this.imageMaxPreviewHeight = (int)(0.2 * height);
    }
    
    public int getHeight() {
        return this.height;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public boolean isLandscapeOrientation() {
    	return (this.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
    
    /**
     * Takes fractions, not percents, of the cached size and truncates: (0.5, 0.33) on 1080×1920
     * gives 540 and 633 (from 633.6).
     */
    public Pair<Integer, Integer> getPercentageFromScreenSize(float widthPercentage, float heightPercentage) {
    	int percentedWidth = (int) (width * widthPercentage);
    	int percentedHeight = (int) (height * heightPercentage);
    	
    	return new Pair<Integer, Integer>(percentedWidth, percentedHeight);
    }
}
