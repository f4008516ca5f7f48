/*
 * Caches the views of one palette row so PaletteAdapter can bind colour, labels and check mark
 * without repeated lookups; the fields are package-private for that adapter.
 */
package com.milanor.material.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milanor.material.R;

/**
 * Holder for palette item
 */
public class PaletteHolder extends RecyclerView.ViewHolder{

    /**
     * Set to the bound position by PaletteAdapter.bindHolder; -1 means the holder has not been
     * bound yet.
     */
    public int position = -1;

    View rootView;
    TextView selectedMark;
    LinearLayout itemContainer;
    TextView leftLabel;
    TextView rightLabel;


    public PaletteHolder(View itemRoot) {
        super(itemRoot);

        this.rootView = itemRoot;
        this.selectedMark = (TextView) itemRoot.findViewById(R.id.allpalette_selected);
        this.leftLabel = (TextView) itemRoot.findViewById(R.id.allpalette_left);
        this.rightLabel = (TextView) itemRoot.findViewById(R.id.allpalette_right);
        this.itemContainer = (LinearLayout) itemRoot.findViewById(R.id.allpalette_item);
    }
}
