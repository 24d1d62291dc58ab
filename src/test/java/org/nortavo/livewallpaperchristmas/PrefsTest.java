/*
 * Checks the settings screen and the static getters that read its store. Two tests open the screen
 * through the run's helpers, tap Rotate and pick the second Background entry, then read back what
 * was stored, once from the shared preferences and once through the getters. A third walks every
 * public nested class of R and requires each id to resolve to the type and entry name of the class
 * and field it was read from.
 */
package org.nortavo.livewallpaperchristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import egl.EglTestRunner;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(EglTestRunner.class)
public class PrefsTest {

	@Test
	public void screenShowsDefaultsAndStoresChanges() {
		Prefs prefs = RunWallpaper.settings();
		CheckBoxPreference rotate = (CheckBoxPreference) prefs.findPreference("rotate");
		ListPreference background = (ListPreference) prefs.findPreference("background");
		assertEquals("Rotate", rotate.getTitle());
		assertTrue(rotate.isChecked());
		assertEquals("Background", background.getTitle());
		assertEquals("Night", background.getEntry());

		RunWallpaper.tap(prefs, 0);
		RunWallpaper.chooseBackground(prefs, 1);

		// The screen writes to the file named by Wallpaper.PREFERENCES, so reading that file shows
		// what the wallpaper would see.
		SharedPreferences stored = prefs.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE);
		assertFalse(stored.getBoolean("rotate", true));
		// List entry 1, the second one, stores the value "2".
		assertEquals("2", stored.getString("background", null));
	}

	@Test
	public void gettersReadWhatTheScreenStored() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(Prefs.getRotate(context));
		// The default background value is "1", shown as Night.
		assertEquals("1", Prefs.getBackground(context));
		Prefs prefs = RunWallpaper.settings();
		RunWallpaper.tap(prefs, 0);
		RunWallpaper.chooseBackground(prefs, 1);
		// The getters read the same store the screen wrote to, so the change shows at once.
		assertFalse(Prefs.getRotate(context));
		assertEquals("2", Prefs.getBackground(context));
	}

	/** A misordered values file would hand the wallpaper wrong textures and strings. */
	@Test
	public void everyIdInRNamesItsResource() throws IllegalAccessException {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getClasses())
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				// Expected and actual take the form "type/name", so the message names the
				// mismatched field.
				assertEquals(type.getSimpleName() + "/" + field.getName(),
						res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
			}
	}
}
