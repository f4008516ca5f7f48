/*
 * Launches MainActivity as the home screen would, renders its window into a PNG, and prints the
 * toolbar title and the visible drawer items. It is written as a JUnit test so Robolectric can
 * host it. NATIVE graphics mode makes draw() produce real pixels, and the qualifiers fix a 360 by
 * 640 dp screen at xhdpi, so the image is 720 by 1280 pixels.
 */
package com.milanor.material;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.milanor.material.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (README's start command): saves target/screens/main.png and
 * prints the toolbar title and the drawer's items. Not a test; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.milanor.material", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        // Idling lets posted layout work finish. A decor view with zero width or height would make
        // createBitmap throw IllegalArgumentException.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        // Creates target/screens when it is missing. The result is ignored, so an existing
        // directory is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.fragment_toolbar)).getTitle());
        printItems(((NavigationView) activity.findViewById(R.id.main_navigationview)).getMenu(), "");
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printItems(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items are not printed, but their submenus are still walked below.
            if (item.isVisible()) {
                System.out.println(indent + "- " + item.getTitle());
            }
            if (item.hasSubMenu()) {
                // Each submenu level indents by two more spaces.
                printItems(item.getSubMenu(), indent + "  ");
            }
        }
    }
}
