package com.milanor.material;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.milanor.material.activities.ColorCardActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ColourShotTmp {
    static void dump(View v, String ind) {
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " a=" + v.getAlpha() + " ta=" + v.getTransitionAlpha());
        if (v instanceof ViewGroup && ind.length() < 20) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void shots() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        new PrefStore(c, c.getString(R.string.tag)).putSecureString(c, "removead", "valid");
        ColorCardActivity card = Robolectric.buildActivity(ColorCardActivity.class, new Intent(c, ColorCardActivity.class).putExtra("activecolor", 5)).setup().visible().get();
        ShadowLooper.idleMainLooper();
        dump(card.getWindow().getDecorView(), "");
    }
}
