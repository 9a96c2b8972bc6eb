/*
 * Reads and writes string settings in a SharedPreferences file named after the app's name
 * resource.
 */
package com.telletor.redcamera.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telletor.redcamera.R;

public class SettingsStore {


	private static SettingsStore instance;
	public static String appName;
	private static Context context;
	
	public static SettingsStore getInstance(Context context)
	{
		// Runs on every call, so the shared context and file name follow the latest caller even
		// when the instance already exists.
		SettingsStore.context = context;
		appName = context.getString(R.string.app_name);

		if(instance == null)
		{
			instance = new SettingsStore();
		}
	

		return instance;
	}
	

	public String getString(String key)
	{
		// A missing key, or no context yet, gives an empty string.
		String val = "";

		if(context != null)
		{
			SharedPreferences preferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);

			val =  preferences.getString(key, "");

		}

		return val;
	}
	
	public void putString(String key,String value)
	{	
		// getInstance must have run first; commit writes synchronously on the calling thread.
		SharedPreferences.Editor settingsEditor = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
		settingsEditor.putString(key, value);
		settingsEditor.commit();

	}
	
}
