package com.milanor.material.activities;

import android.content.Intent;

import com.milanor.material.R;
import com.cyrilin.library.unifiedpref.activities.UnifiedLangPrefActivity;

import java.util.Locale;

public class LanguageActivity extends UnifiedLangPrefActivity
{

    /**
     * Return the preference tag from string resource
     */
    @Override
    protected String getPrefTag()
    {
        return getString(R.string.tag);
    }

    /**
     * Specify debug boolean value
     */
    @Override
    protected boolean isDebug()
    {
        return getResources().getBoolean(R.bool.debug);
    }

    /**
     * Specify a list of target Locale
     */
    @Override
    protected Locale[] getLocales()
    {
        // The order of this array is the order offered to the user.
        return new Locale[]{Locale.ENGLISH, Locale.GERMAN, new Locale("ru"), Locale.KOREAN,
                Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};
    }

    /**
     * Return id integer to drawable resource of selector background
     */
    @Override
    protected int getSelectorBackground()
    {
        return R.drawable.listviewbg_blue;
    }

    @Override
    public final void finish()
    {
        // Starts MainActivity before finishing, so leaving this screen always lands in a freshly
        // started MainActivity.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, R.anim.slide_right_out);
        super.finish();
    }

}
