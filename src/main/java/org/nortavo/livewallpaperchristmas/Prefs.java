/*
 * Shows a settings screen whose preferences are stored in the wallpaper's named preferences file,
 * and offers static readers for the rotate flag and background choice, with defaults when a key is
 * unset. Values saved here are seen on the readers' next call.
 */
package org.nortavo.livewallpaperchristmas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	private static final String OPT_ROTATE = "rotate"; //$NON-NLS-1$
	private static final boolean OPT_ROTATE_DEF = true;

	private static final String OPT_BACKGROUND = "background"; //$NON-NLS-1$
	private static final String OPT_BACKGROUND_DEF = "1"; //$NON-NLS-1$
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must come before addPreferencesFromResource so the inflated preferences read and write
	    // this file rather than the default one.
	    getPreferenceManager().setSharedPreferencesName(Wallpaper.PREFERENCES);
	    addPreferencesFromResource(R.xml.settings);
	    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onDestroy() {
		// Removes the listener registered in onCreate once the activity is destroyed.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	public static boolean getRotate(Context context){
		return context.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE).getBoolean(OPT_ROTATE, OPT_ROTATE_DEF);
	}
	
	public static String getBackground(Context context){
		return context.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE).getString(OPT_BACKGROUND, OPT_BACKGROUND_DEF);
	}
	
	/**
	 * Does nothing on a change, since readers fetch fresh values each call.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
	}
}
