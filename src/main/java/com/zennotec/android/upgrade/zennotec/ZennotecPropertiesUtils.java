package com.zennotec.android.upgrade.zennotec;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Static holder for key/value settings read from a properties file in the app's assets. It must be
 * initialised before getProperty is called.
 */
public abstract class ZennotecPropertiesUtils {
	private static final String DEFAULT_PROP_FILE_NAME = "config.properties";
	private static Properties properties;
	private static final String TAG = ZennotecPropertiesUtils.class.getSimpleName();
	private static boolean inited = false;


	/**
	 * Reads the default asset "config.properties".
	 */
	public static void init(Context context){
		init(context, DEFAULT_PROP_FILE_NAME);
	}

	/**
	 * this method can only call once
	 * 
	 * @param context
	 * @param propertiesFileName
	 */
	public synchronized static void init(Context context,String propertiesFileName){
		// Throws only when inited is already set. A second call that passes this check replaces
		// the loaded properties.
		if(inited){
			throw  new RuntimeException(TAG + "can only init once");
		}
		// A missing or unreadable asset leaves this set to an empty Properties, not null, so later
		// lookups return null rather than failing.
		properties = getProperties(context, propertiesFileName);
	}

	/**
	 *    get  property with the key
	 *    
	 * @param key the key of this property to get
	 * @return the value of this property
	 */
	public  static  String getProperty(String key){
		// Throws only while nothing has been loaded. Once init has run, even an empty file counts
		// as loaded.
		if(properties ==null && !inited){
			throw  new RuntimeException(TAG + "is not inited,please init this in the Application.onCreate");
		}
		String value = null;

		// A null or empty key skips the lookup and returns null, the same as a key that is absent
		// from the file.
		if (!TextUtils.isEmpty(key)) {
			value = properties.getProperty(key);
		}

		return value;
	}


	/**
	 * init properties with the property file
	 *            - propertiesFileName: 文件路径
	 *
	 */
	private static Properties getProperties(Context context, String propertiesFileName) {
		Properties props = new Properties();
		InputStream input = null;
		try {
			// The path is relative to the APK assets folder, not the file system.
			AssetManager assetManager = context.getAssets();
			input = assetManager.open(propertiesFileName);
			// An IOException from open or load is swallowed, so the caller gets whatever was read
			// before the failure, possibly nothing.
			props.load(input);
		} catch (IOException exception) {
		}finally{
			// The stream is closed even when loading fails. Errors on close are ignored.
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return props;
	}
}
