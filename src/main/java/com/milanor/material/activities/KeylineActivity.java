/*
 * Presents six sample image frames of different aspect ratios, each tied to a tappable label that
 * fills its frame with a sample image and clears the rest. The labels work only for users whose
 * secure "removead" preference equals "valid", ignoring case; everyone else gets the premium
 * dialog from HelperUtils instead. loadPreferences reads the preference and the debug flag before
 * the layout is inflated in onCreate and again on every onResume. A purchase made elsewhere
 * therefore unlocks the frames without recreating the activity.
 */
package com.milanor.material.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.milanor.material.HelperUtils;
import com.milanor.material.R;
import com.cyrilin.library.uikit.imageview.SquareImageViewByWidth;
import com.cyrilin.library.unifiedpref.PrefStore;

public class KeylineActivity extends AppCompatActivity
{

    /**
     * Set in loadPreferences; the debug log in onResume runs before that call and uses the value
     * from the previous load.
     */
    private boolean debug = false;
    /**
     * Gates showKeyline: while false, taps open the premium dialog instead of a frame.
     */
    private boolean adRemoved = false;

    /**
     * Local preferences for user's preference selection
     */
    private final static class PreferenceKeys
    {
        public static final String REMOVE_AD = "removead";
    }

    private Toolbar toolbar;

    /**
     * Static, so all instances share it; each loadPreferences call replaces it.
     */
    private static PrefStore prefs;

    private final void loadPreferences()
    {
        // Same tag resource as the other activities, so they share the removead value.
        prefs = new PrefStore(getApplicationContext(), getString(R.string.tag));
        // Applied before setContentView in onCreate, so the inflated labels use the saved locale.
        prefs.applySavedLocale(getApplicationContext());

        // Preferences
        if (prefs.getSecureString(this, PreferenceKeys.REMOVE_AD).equalsIgnoreCase("valid"))
        {
            adRemoved = true;
        }
        else
        {
            adRemoved = false;
        }

        // Read here rather than in onCreate alone, so it is refreshed together with the
        // preferences.
        debug = getResources().getBoolean(R.bool.debug);
    }

    /**
     * Found by id in onCreate and used by showKeyline without null checks, so fragment_keyline
     * must contain all six.
     */
    private SquareImageViewByWidth keyline169, keyline32, keyline43, keyline11, keyline34, keyline23;
    /**
     * Used only as click targets; each label passes its frame number, 1 to 6, to showKeyline.
     */
    private View label169, label32, label43, label11, label34, label23;

    /**
     * frame 1..6 maps to the 16:9, 3:2, 4:3, 1:1, 3:4 and 2:3 frames. Every frame is cleared first,
     * so at most one shows the image; any other value leaves all six empty.
     */
    private final void showKeyline(int frame)
    {
        if (!adRemoved)
        {
            // The frames are left untouched for these users; the dialog is the only response to a
            // tap.
            HelperUtils.showPremiumDialog(KeylineActivity.this);
        }
        else
        {

            // Clearing all six first keeps a single image on screen; for example, tapping the 3:2
            // label after 16:9 empties keyline169 and fills keyline32.
            keyline169.setImageDrawable(null);
            keyline32.setImageDrawable(null);
            keyline43.setImageDrawable(null);
            keyline11.setImageDrawable(null);
            keyline34.setImageDrawable(null);
            keyline23.setImageDrawable(null);

            switch (frame)
            {
                case 1:
                    keyline169.setImageResource(R.drawable.ic_goldengate);
                    break;
                case 2:
                    keyline32.setImageResource(R.drawable.ic_goldengate);
                    break;
                case 3:
                    keyline43.setImageResource(R.drawable.ic_goldengate);
                    break;
                case 4:
                    keyline11.setImageResource(R.drawable.ic_goldengate);
                    break;
                case 5:
                    keyline34.setImageResource(R.drawable.ic_goldengate);
                    break;
                case 6:
                    keyline23.setImageResource(R.drawable.ic_goldengate);
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Runs before setContentView so the saved locale applies to the layout.
        loadPreferences();

        // setContentView first
        setContentView(R.layout.fragment_keyline);

        // Toolbar is null-checked, but the action bar calls below are not.
        toolbar = (Toolbar) findViewById(R.id.fragment_toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
        }

        keyline169 = (SquareImageViewByWidth) findViewById(R.id.keyline169);
        keyline32 = (SquareImageViewByWidth) findViewById(R.id.keyline32);
        keyline43 = (SquareImageViewByWidth) findViewById(R.id.keyline43);
        keyline11 = (SquareImageViewByWidth) findViewById(R.id.keyline11);
        keyline34 = (SquareImageViewByWidth) findViewById(R.id.keyline34);
        keyline23 = (SquareImageViewByWidth) findViewById(R.id.keyline23);

        label169 = findViewById(R.id.tv_169);
        label32 = findViewById(R.id.tv_32);
        label43 = findViewById(R.id.tv_43);
        label11 = findViewById(R.id.tv_11);
        label34 = findViewById(R.id.tv_34);
        label23 = findViewById(R.id.tv_23);

        // Each tap calls showKeyline, which reads adRemoved at that moment, so the latest value
        // from onResume decides.
        label169.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showKeyline(1);
            }
        });

        label32.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showKeyline(2);
            }
        });

        label43.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showKeyline(3);
            }
        });

        label11.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showKeyline(4);
            }
        });

        label34.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showKeyline(5);
            }
        });

        label23.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showKeyline(6);
            }
        });

        // Needs the toolbar to have been set as the action bar; otherwise getSupportActionBar
        // returns null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        onNewIntent(getIntent());
    }

    @Override
    protected final void onResume()
    {
        if (debug)
        {
            Log.d(this.getClass().getName(), "onResume");
        }

        // Re-read on every resume, so unlocking elsewhere makes the labels work without recreating
        // this activity.
        loadPreferences();

        super.onResume();

        // Clears the title; the labels identify the frames.
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // finish is not overridden in this class, so no custom slide-out animation runs here.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
