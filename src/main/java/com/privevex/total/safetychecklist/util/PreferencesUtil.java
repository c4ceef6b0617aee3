package com.privevex.total.safetychecklist.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class PreferencesUtil {

	/**
	 * Tag for log
	 */
	private static final String TAG = "PreferencesUtil";
	
    /**
     * Singleton instance
     */
    private static PreferencesUtil mInstance;
    
    /**
     * Application context
     */
    private static Context mContext;
    
    /**
     * Shared preferences object
     */
    private SharedPreferences mPreferences;

	/**
	 * Double quotes are stored escaped as this entity and turned back on read; putString and
	 * getString must stay paired.
	 */
	private final static String DOUBLE_QUOTE_CHAR = "\"";
	private final static String DOUBLE_QUOTE_CHAR_REPLACEMENT = "&#34;";
    

	/**
     * Login
     */
	public static final String LOGIN_USER_ID = "user_id";
	public static final String LOGIN_USER_NAME = "user_name";
	public static final String LOGIN_USER_PWD = "user_pwd";
	public static final String LOGIN_USER_EMAIL = "user_email";
	public static final String LOGIN_USER_PAYS_ID = "user_pays_id";
	public static final String LOGIN_USER_CAN_SEE_GIFT = "user_can_see_gift";
	public static final String LOGIN_USER_POINT = "user_point";
	public static final String LOGIN_USER_NEXT_GIFT_POINT = "user_next_gift_point";
	public static final String LOGIN_USER_NEXT_GIFT_NAME = "user_next_gift_name";
	public static final String LOGIN_USER_ENTITES_CONTROLER = "entitesControler";
	public static final String LOGIN_USER_CHECK_LIST = "checklist";


    /**
     * Constructor
     */
    private PreferencesUtil(Context context) {
        // The first caller's context is kept for the whole process, so an application context
        // avoids holding an Activity.
        mContext = context;

        // Same file name as the default preferences file, so values are shared with the default
        // store.
        final String fileName = mContext.getPackageName() + "_preferences";

        Log.d(TAG, "Loading shared preferences file : " + fileName);

        mPreferences = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Get singleton instance of Preferences
     */
    public static PreferencesUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized(PreferencesUtil.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesUtil(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Get boolean from shared preferences
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Get float from shared preferences
     */
    public float getFloat(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    /**
     * Get int from shared preferences
     */
    public int getInt(String key, int defaultValue) {
    	// A value stored as a string is parsed and written back as an int, so the next read takes
    	// the fast path. A non-numeric string throws NumberFormatException.
    	int result = 0;
    	
    	try {
    		result = mPreferences.getInt(key, defaultValue);
    	} catch (ClassCastException e) {
    		// Get integer value from string
    		result = Integer.parseInt(mPreferences.getString(key, String.valueOf(defaultValue)));
    		// Put the resulting integer in shared preferences
    		putInt(key, result);
    	}
    	
        return result;
    }

    /**
     * Get long from shared preferences
     */
    public long getLong(String key, long defaultValue) {
    	long result = 0;
    	
    	try {
    		result = mPreferences.getLong(key, defaultValue);
    	} catch (ClassCastException e) {
    		// Get long value from string
    		result = Long.parseLong(mPreferences.getString(key, String.valueOf(defaultValue)));
    		// Put the resulting long in shared preferences
    		putLong(key, result);
    	}
    	
        return result;
    }

    /**
     * Get string from shared preferences
     */
    public String getString(String key, String defaultValue) {
        // A null defaultValue with a missing key makes replace throw NullPointerException.
        String result = mPreferences.getString(key, defaultValue);  
        
        result = result.replace(DOUBLE_QUOTE_CHAR_REPLACEMENT, DOUBLE_QUOTE_CHAR);
        
        return result;
    }

    /**
     * Set boolean in shared preferences
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Set float in shared preferences
     */
    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Set int in shared preferences
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Set long in shared preferences
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Set string in shared preferences
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        
        // value must not be null.
        editor.putString(key, value.replace(DOUBLE_QUOTE_CHAR, DOUBLE_QUOTE_CHAR_REPLACEMENT));
        editor.commit();
    }

    /**
     * Check whether a key exists in the shared preferences
     */
    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    /**
     * Remove key/value from shared preferences
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Remove all values in Shared Preferences file
     */
    public void clearAll() {
        // Removes every key one by one in a single commit.
        Map<String, ?> preferencesMap = mPreferences.getAll();

        SharedPreferences.Editor editor = mPreferences.edit();

        // Remove all existing values in the preferences file
        for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {
            editor.remove(entry.getKey());
        }
        editor.commit();
    }

    /**
     * Set value in shared preference in function of the object type
     */
	public void put(String key, Object value) {
		if (value instanceof Boolean) {
			this.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			this.putString(key, (String) value);
		} else if (value instanceof Integer) {
			this.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			this.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			this.putFloat(key, (Float) value);
		} else if (value instanceof Double) {
			this.putFloat(key, ((Double) value).floatValue());
		}
	}
	
}
