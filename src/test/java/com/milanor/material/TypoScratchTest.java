package com.milanor.material;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypoScratchTest {
    @Test
    public void t() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView v = new TextView(a);
        v.setText("hello");
        a.setContentView(v);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("SIZE " + v.getWidth() + "x" + v.getHeight());
        v.setDrawingCacheEnabled(true);
        Bitmap b = v.getDrawingCache();
        System.out.println("CACHE " + b);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        org.robolectric.Shadows.shadowOf(a.getContentResolver()).setNextDatabaseIdForInserts(7);
        org.robolectric.Shadows.shadowOf(a.getContentResolver()).registerOutputStream(android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 8), out);
        System.out.println("INS " + a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new android.content.ContentValues()));
        try {
            System.out.println("URI " + MediaStore.Images.Media.insertImage(a.getContentResolver(), bm, "t", null));
        } catch (Throwable e) { e.printStackTrace(System.out); }
        System.out.println("BYTES " + out.size() + " " + org.robolectric.Shadows.shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
