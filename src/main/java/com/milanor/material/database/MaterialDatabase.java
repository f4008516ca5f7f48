/*
 * Keeps a read-only SQLite store of the colour palette and icon set, loaded from two CSV assets,
 * and answers cursor queries over it. On first creation onCreate makes both tables and fillTable
 * loads each file at one row per line, while onUpgrade drops both tables and rebuilds them the
 * same way. openDatabase must run before any query, and close clears the handle again. Cursors
 * returned here belong to the caller, who must close them.
 */
package com.milanor.material.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milanor.material.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's data: the Material colour palette (assets/palette.csv) and the icon set
 * (assets/icons.csv). The tables are created and filled from those files the first time the
 * database is opened.
 * <p>
 * Palette cursors (queryAllPalettes, queryPaletteByColorId), columns in this order:
 * 0 id, 1 group (1-based into R.array.palette), 2 shade name ("50" ... "900", "A100" ... "A700"),
 * 3 hex "RRGGBB", 4 text colour ("W" white, "D" dark). Shades come in file order, 50 to A700.
 * <p>
 * Icon cursors (queryIconsByCategory, searchIconsByDescription, queryIconById), columns in this
 * order: 0 id (1, 2 ... in file order), 1 category (1-based into R.array.icon_index),
 * 2 path, 3 label.
 */
public class MaterialDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "material.db";
    private static final int DATABASE_VERSION = 1;

    private static final String PALETTE_FILE = "palette.csv";
    private static final String ICONS_FILE = "icons.csv";

    private final Context context;
    /**
     * Null until openDatabase runs and again after close; every query method dereferences it.
     */
    private SQLiteDatabase database;

    public MaterialDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY and fillTable never supplies it, so SQLite assigns the rowid:
        // 1, 2 ... in insert order, which on a fresh table is file order.
        db.execSQL("CREATE TABLE palette (id INTEGER PRIMARY KEY, groupid INTEGER, name TEXT, hex TEXT, text TEXT)");
        db.execSQL("CREATE TABLE icons (id INTEGER PRIMARY KEY, category INTEGER, path TEXT, label TEXT)");
        fillTable(db, PALETTE_FILE, "palette", new String[]{"groupid", "name", "hex", "text"});
        fillTable(db, ICONS_FILE, "icons", new String[]{"category", "path", "label"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS palette");
        db.execSQL("DROP TABLE IF EXISTS icons");
        onCreate(db);
    }

    /**
     * Reads one comma separated asset file, a row a line, into the table. The last column takes
     * the rest of the line. A missing file leaves the table empty.
     */
    private final void fillTable(SQLiteDatabase db, String file, String table, String[] columns) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file), "UTF-8"));
            db.beginTransaction();
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit keeps later commas inside the last field: with 4 columns,
                // "1,500,112233,W,x" splits into 4 values and the last one is "W,x".
                String[] values = line.split(",", columns.length);
                // Lines with too few fields are skipped rather than inserted with columns missing;
                // a blank line splits into one empty value, so it is skipped too.
                if (values.length < columns.length) continue;
                ContentValues row = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    // Values are stored as trimmed strings, and SQLite's type affinity converts
                    // numeric-looking text in the INTEGER columns.
                    row.put(columns[i], values[i].trim());
                }
                db.insert(table, null, row);
            }
            // Reached only when the whole file was read; an IOException partway through skips it,
            // so this file's rows are never marked successful.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) db.endTransaction();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void openDatabase() {
        // getReadableDatabase runs onCreate or onUpgrade first when needed, so the first open can
        // take as long as loading both files.
        database = getReadableDatabase();
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    public final Cursor queryAllPalettes() {
        return database.rawQuery("SELECT id, groupid, name, hex, text FROM palette ORDER BY id", null);
    }

    /**
     * The argument is compared with groupid, so it takes the same 1-based group number as column
     * 1.
     */
    public final Cursor queryPaletteByColorId(int groupId) {
        return database.rawQuery("SELECT id, groupid, name, hex, text FROM palette WHERE groupid = ? ORDER BY id",
                new String[]{String.valueOf(groupId)});
    }

    /**
     * @param hex "RRGGBB", any case
     * @return the palette name and shade, e.g. "Blue 800", or "" when the colour is not in the palette
     */
    public final String lookupColorByHex(String hex) {
        String name = "";
        // COLLATE NOCASE matches hex in any letter case; if several rows share a hex, ORDER BY id
        // with LIMIT 1 takes the first one listed.
        Cursor cursor = database.rawQuery("SELECT groupid, name FROM palette WHERE hex = ? COLLATE NOCASE ORDER BY id LIMIT 1",
                new String[]{hex});
        if (cursor.moveToFirst()) {
            String[] groupNames = context.getResources().getStringArray(R.array.palette);
            // groupid is 1-based, hence the -1: a row with groupid 3 and name "A200" gives entry 2
            // of R.array.palette followed by " A200".
            name = groupNames[cursor.getInt(0) - 1] + " " + cursor.getString(1);
        }
        cursor.close();
        return name;
    }

    public final Cursor queryIconsByCategory(int category) {
        return database.rawQuery("SELECT id, category, path, label FROM icons WHERE category = ? ORDER BY id",
                new String[]{String.valueOf(category)});
    }

    public final Cursor searchIconsByDescription(String query) {
        // The query is wrapped in % on both sides for a substring match; SQLite LIKE ignores ASCII
        // case, and a % or _ in the query also acts as a wildcard.
        return database.rawQuery("SELECT id, category, path, label FROM icons WHERE label LIKE ? ORDER BY id",
                new String[]{"%" + query + "%"});
    }

    public final Cursor queryIconById(int id) {
        return database.rawQuery("SELECT id, category, path, label FROM icons WHERE id = ?",
                new String[]{String.valueOf(id)});
    }
}
