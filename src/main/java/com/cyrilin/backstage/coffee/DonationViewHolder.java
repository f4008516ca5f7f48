/*
 * Holds the card, message and name views of one donation tile, looked up once when the holder is
 * built so binding does not search the view tree again.
 */
package com.cyrilin.backstage.coffee;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrilin.library.unifiedabout.AppResources.Ids;

public class DonationViewHolder extends RecyclerView.ViewHolder {
	public int position = -1;

    CardView card;
    TextView messageText;
    TextView nameText;

    public DonationViewHolder(View itemView) {
        super(itemView);
        card = (CardView) itemView.findViewById(Ids.masonry_card);
        messageText = (TextView) itemView.findViewById(Ids.masonry_text);
        nameText = (TextView) itemView.findViewById(Ids.masonry_name);
    }
}
