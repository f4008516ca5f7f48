/*
 * Builds the selectable colour list for the theme builder: three fixed entries (black, white,
 * grey) followed by every palette colour from MaterialDatabase, each shown as a coloured row with
 * labels and a check mark on the selected colour. loadPalette fills five parallel arrays once from
 * the constructor, and bindHolder reads them by position. Clicks go to ThemeBuilderFragment
 * through a weak reference, so the adapter does not keep the fragment alive. The selection is
 * tracked by colour value, not position: setSelection stores it without rebinding anything,
 * bindHolder marks each row whose colour equals it and getSelectedIndex returns the first such
 * position.
 */
package com.milanor.material.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milanor.material.R;
import com.milanor.material.database.MaterialDatabase;
import com.milanor.material.fragments.ThemeBuilderFragment;

import java.lang.ref.WeakReference;

/**
 * Adapter class for palette selection grid/list
 */
public class PaletteAdapter extends RecyclerView.Adapter<PaletteHolder>{

    private Context context;
    private WeakReference<ThemeBuilderFragment> listener;

    private final String[] groupNames;
    private String[] names;
    private int[] ids;
    private int[] groupIds;
    private boolean[] darkText;

    /**
     * Only stored by setSelection and returned by getSelectionMode; nothing in this adapter
     * branches on it.
     */
    private int selectionMode = 1;
    /**
     * A colour value compared against colors[], not a position.
     */
    private int selectedColor = 0;
    private int[] colors;

    private boolean useDatabase = true;
    private MaterialDatabase database;

    public PaletteAdapter(Context context, ThemeBuilderFragment listener) {
        this.listener = new WeakReference<ThemeBuilderFragment>(listener);
        this.context = context;
        this.groupNames = context.getResources().getStringArray(R.array.palette);
        loadPalette();
    }

    /**
     * Load palette data
     */
    private final void loadPalette(){
        // A new database helper is created on each load.
        database = new MaterialDatabase(context);
        if (database != null){
            try{
                database.openDatabase();

                if (useDatabase){
                    Cursor allPalettes = database.queryAllPalettes();
                    // Three extra slots at the front hold the fixed black, white and grey entries,
                    // so database rows start at index 3.
                    int totalPalettes = allPalettes.getCount() + 3;
                    ids = new int[totalPalettes];
                    colors = new int[totalPalettes];
                    groupIds = new int[totalPalettes];
                    names = new String[totalPalettes];
                    darkText = new boolean[totalPalettes];

                    // Negative ids mark the three fixed entries.
                    ids[0] = -3;
                    ids[1] = -2;
                    ids[2] = -1;
                    colors[0] = Color.BLACK;
                    // Subtracting 16777216 (2^24) from a 24-bit RGB value sets the alpha byte to
                    // ff in two's complement: 0xffffff becomes -1, that is 0xffffffff opaque
                    // white, and 0xe5e5e5 becomes 0xffe5e5e5.
                    colors[1] = Integer.parseInt("ffffff", 16) - 16777216;
                    colors[2] = Integer.parseInt("e5e5e5", 16) - 16777216;
                    darkText[0] = false;
                    darkText[1] = true;
                    darkText[2] = true;
                    names[0] = "";
                    names[1] = "";
                    names[2] = "";

                    int i = 3;
                    if(allPalettes.moveToFirst()){
                        do{
                            // Expected columns: 0 id, 1 group id, 2 shade name, 3 six-digit hex
                            // colour, 4 text colour flag.
                            ids[i] = allPalettes.getInt(0);
                            groupIds[i] = allPalettes.getInt(1);
                            colors[i] = Integer.parseInt(allPalettes.getString(3), 16) - 16777216;
                            // A flag of "W" in any case means white labels, so darkText is false;
                            // any other value gives dark labels.
                            if (allPalettes.getString(4).equalsIgnoreCase("W")){
                                darkText[i] = false;
                            } else {
                                darkText[i] = true;
                            }
                            names[i] = allPalettes.getString(2);
                            i++;
                        } while(allPalettes.moveToNext());
                    }
                    allPalettes.close();
                }
                database.close();
            }catch(Exception e){
                e.printStackTrace();
                database.close();
            }
        }
    }

    public final int getSelectionMode() { return selectionMode; }

    public final int getColorAt(int i){ return colors[i]; }

    public PaletteHolder createHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_allpalettemenu, null);

        return new PaletteHolder(view);
    }

    public final void setSelection(int mode, int color){
        selectionMode = mode;
        selectedColor = color;
    }

    public void bindHolder(PaletteHolder holder, final int position){
        holder.position = position;
        holder.itemContainer.setBackgroundColor(colors[position]);
        holder.itemContainer.setClickable(true);
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeBuilderFragment fragment = listener.get();
                if (fragment != null){
                    // Only the position is passed; the fragment can read the colour back through
                    // getColorAt and isDarkColor.
                    fragment.onPaletteItemClicked(position);
                }
            }
        });

        //check if this is selection color
        boolean isSelectedItem = false;
        // If several rows share the selected colour, all of them get the mark, while
        // getSelectedIndex reports only the first.
        if (selectedColor == colors[position]){
            isSelectedItem = true;
        }

        //text color
        if(darkText[position]){
            holder.leftLabel.setTextColor(context.getResources().getColor(R.color.material_black_text));
            holder.rightLabel.setTextColor(context.getResources().getColor(R.color.material_black_text));
            holder.selectedMark.setTextColor(context.getResources().getColor(R.color.material_black_text));
        } else{
            holder.leftLabel.setTextColor(context.getResources().getColor(R.color.material_white_text));
            holder.rightLabel.setTextColor(context.getResources().getColor(R.color.material_white_text));
            holder.selectedMark.setTextColor(context.getResources().getColor(R.color.material_white_text));
        }

        //grid selection
        if (isSelectedItem){
            holder.selectedMark.setText("\u2713");
        } else {
            holder.selectedMark.setText("");
        }

        //label
        if (position >= 3){
            holder.leftLabel.setText(groupNames[groupIds[position] -1]);
            holder.rightLabel.setText(names[position]);
        } else{
            switch(position){
                case 0:
                    //black
                    holder.leftLabel.setText(context.getString(R.string.tagBlack));
                    holder.rightLabel.setText("");
                    break;
                case 1:
                    //white
                    holder.leftLabel.setText(context.getString(R.string.tagWhite));
                    holder.rightLabel.setText("");
                    break;
                case 2:
                    //grey
                    holder.leftLabel.setText(context.getString(R.string.tagGGrey));
                    holder.rightLabel.setText("");
                    break;
            }
        }
    }

    /**
     * Determine and return the position of the current selection
     * @return Position of the selected item
     */
    public final int getSelectedIndex(){
        // Stays 0, the black entry, when no colour matches.
        int selectedPosition = 0;
        int n = colors.length;
        for(int i = 0; i < n; i++){
            if (selectedColor == colors[i]){
                selectedPosition = i;
                break;
            }
        }
        return selectedPosition;
    }

    /**
     * Check if the given color position in the palette is shown with white text
     *
     * @param index the index of the position
     * @return <b>true</b> if its labels use white text, <b>false</b> otherwise
     */
    public final boolean isDarkColor(int index){
        // The inverse of darkText: true when the colour's labels are drawn in white.
        return !darkText[index];
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(PaletteHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public PaletteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is always 0.
        return createHolder(parent, viewType);
    }
}
