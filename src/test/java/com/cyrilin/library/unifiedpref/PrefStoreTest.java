/*
 * Checks PrefStore under Robolectric. A secure string reads back through a fresh instance and is
 * not stored as clear text, and an unset secure key reads as an empty string. A saved locale
 * persists and is applied to the context's configuration. An int falls back to its default until
 * it is written.
 */
package com.cyrilin.library.unifiedpref;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void secureStringReadsBackThroughTheCipherAndUnsetReadsEmpty() {
        PrefStore prefs = new PrefStore(context, "test");
        prefs.putSecureString(context, "removead", "valid");

        // A new instance on the same file reads the value, so it is persisted and not only held in
        // memory.
        assertEquals("valid", new PrefStore(context, "test").getSecureString(context, "removead"));
        assertEquals("", prefs.getSecureString(context, "unset"));
        // The stored text is not the clear text.
        assertEquals(false, context.getSharedPreferences("test", 0).getAll().containsValue("valid"));
    }

    @Test
    public void savedLocaleIsKeptAndApplied() {
        PrefStore prefs = new PrefStore(context, "test");
        prefs.saveLocale(new Locale("zh", "HK"));

        PrefStore again = new PrefStore(context, "test");
        assertEquals(new Locale("zh", "HK"), again.getSavedLocale());
        again.applySavedLocale(context);
        // The saved zh-HK locale is expected to be applied as Locale.TRADITIONAL_CHINESE, which is
        // zh-TW, and not as zh-HK.
        assertEquals(Locale.TRADITIONAL_CHINESE, context.getResources().getConfiguration().locale);
    }

    @Test
    public void intsReadBackWithTheirDefault() {
        PrefStore prefs = new PrefStore(context, "test");
        assertEquals(7, prefs.getInt("versionDate", 7));
        prefs.putInt("versionDate", 20261215);
        assertEquals(20261215, prefs.getInt("versionDate", 7));
    }
}
