/*
 * Checks MaterialDatabase queries against the app's bundled data. A fresh connection is opened
 * before each test and closed after it, so no cursor or connection state carries over between
 * tests.
 */
package com.milanor.material;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.milanor.material.database.MaterialDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of MaterialDatabase the screens rest on: the palette rows as ColorCardFragment and
 * PaletteAdapter read them, the theme builder's hex lookup, and values taken as parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialDatabaseTest {
    private MaterialDatabase database;

    @Before
    public void open() {
        database = new MaterialDatabase(RuntimeEnvironment.getApplication());
        // openDatabase must run before any query here, and close() in the after-method pairs with
        // it.
        database.openDatabase();
    }

    @After
    public void close() {
        database.close();
    }

    @Test
    public void palettesHoldFourteenShadesOrTenWithoutAccents() {
        Cursor red = database.queryPaletteByColorId(1);
        assertEquals(14, red.getCount());
        // As these reads show, column 1 is the colour id, 2 the shade name, 3 the hex without '#',
        // and 4 a one-letter code. Position 5 holds shade 500.
        red.moveToPosition(5);
        assertEquals(1, red.getInt(1));
        assertEquals("500", red.getString(2));
        assertEquals("F44336", red.getString(3));
        assertEquals("W", red.getString(4));
        red.moveToLast();
        assertEquals("A700", red.getString(2));

        Cursor blueGrey = database.queryPaletteByColorId(19);
        // Blue grey, id 19, ends at 900 with no accent shades.
        assertEquals(10, blueGrey.getCount());
        blueGrey.moveToLast();
        assertEquals("900", blueGrey.getString(2));

        // An unknown id gives an empty cursor, not an error.
        assertEquals(0, database.queryPaletteByColorId(20).getCount());
        // 16 palettes of 14 and brown, grey and blue grey of 10.
        assertEquals(254, database.queryAllPalettes().getCount());
    }

    @Test
    public void hexLookupNamesPaletteAndShadeInAnyCase() {
        // The answer joins palette name and shade; lowercase hex matches too, and a miss returns
        // an empty string rather than null.
        assertEquals("Blue 800", database.lookupColorByHex("1565C0"));
        assertEquals("Deep Orange A400", database.lookupColorByHex("ff3d00"));
        assertEquals("", database.lookupColorByHex("123456"));
        // A value is a parameter, never SQL.
        assertEquals("", database.lookupColorByHex("' OR '1'='1"));
    }

    @Test
    public void iconSearchTakesTheTextAsParameter() {
        // Written into the SQL, the quote would end the string and fail.
        assertEquals(0, database.searchIconsByDescription("it's none").getCount());
    }
}
