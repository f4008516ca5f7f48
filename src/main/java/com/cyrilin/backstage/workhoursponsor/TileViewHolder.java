/*
 * Holds the card, message text and name views of one inflated tile. They are looked up once when
 * the holder is created, so the adapter can bind new data to a recycled view without searching its
 * layout again.
 */
package com.cyrilin.backstage.workhoursponsor;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrilin.library.unifiedabout.AppResources;

public class TileViewHolder extends RecyclerView.ViewHolder {
    public int position = -1;
    CardView card;
    TextView text;
    TextView name;

    public TileViewHolder(View itemView) {
        super(itemView);
        card = (CardView) itemView.findViewById(AppResources.Ids.masonry_card);
        text = (TextView) itemView.findViewById(AppResources.Ids.masonry_text);
        name = (TextView) itemView.findViewById(AppResources.Ids.masonry_name);
    }
}
