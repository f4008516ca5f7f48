/*
 * Feeds a RecyclerView of donation tiles from the "coffee" node of Firebase Realtime Database.
 * loadDonations reads all records once, ordered by createdAt, into three parallel arrays stored
 * newest first, then triggers a redraw. Until that read finishes, the item count is 0. Each tile's
 * message height grows with the purchased size, its color is picked at random, an empty name shows
 * as anonymous, and tapping a tile opens a dialog with the full message.
 */
package com.cyrilin.backstage.coffee;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cyrilin.library.unifiedabout.AppResources.Colors;
import com.cyrilin.library.unifiedabout.AppResources.Dimens;
import com.cyrilin.library.unifiedabout.AppResources.Drawables;
import com.cyrilin.library.unifiedabout.AppResources.Layouts;
import com.cyrilin.library.unifiedabout.AppResources.Strings;

public class DonationAdapter extends RecyclerView.Adapter {

    final int[] tileColors = {
        Colors.material_red_800w,
        Colors.material_pink_800w,
        Colors.material_purple_800w,
        Colors.material_deeppurple_800w,
        Colors.material_indigo_800w,
        Colors.material_blue_800w,
        Colors.material_lightblue_800w,
        Colors.material_cyan_800w,
        Colors.material_teal_800w,
        Colors.material_green_800w,
        Colors.material_lightgreen_800w,
        Colors.material_orange_800w,
        Colors.material_deeporange_800w,
        Colors.material_brown_800w,
        Colors.material_grey_800w,
        Colors.material_bluegrey_800w,
    };

    /* private */
    private int colorCount;
    /**
     * Used to resolve dimensions, colors and strings, and as the context for each tile's dialog.
     */
    private Context context;
    private DatabaseReference donationsRef;

    int[] tilePlaceholders = {
            Drawables.hero_contents,
            Drawables.hero_contents,
            Drawables.hero_contents,
            Drawables.hero_contents,
            Drawables.hero_contents,
            Drawables.hero_contents,
            Drawables.hero_contents,
            Drawables.hero_contents,
            Drawables.hero_contents,
            Drawables.hero_contents
    };

    /**
     * Parallel arrays where one index is one donation, index 0 being the newest; a null names
     * array means nothing is loaded.
     */
    String[] names;
    String[] messages;
    int[] sizes;


    public DonationAdapter(Context context) {
        this.context = context;
        this.colorCount = tileColors.length;
        this.donationsRef = FirebaseDatabase.getInstance().getReference();
    }

    public DonationViewHolder inflateTile(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(Layouts.backstage_masonry_tile, parent, false);
        return new DonationViewHolder(rootView);
    }

    /**
     * A single-value listener, so later donations appear only if this method is called again.
     */
    public final void loadDonations() {
        donationsRef.child("coffee").orderByChild("createdAt").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                int count = (int) dataSnapshot.getChildrenCount();
                names = new String[count];
                messages = new String[count];
                sizes = new int[count];
                // The children arrive oldest first, so the index counts down from the end. With 3
                // children, the oldest goes to index 2 and the newest to index 0.
                int i = count - 1;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    names[i] = (String) child.child("name").getValue();
                    // A missing name becomes "" so binding shows the anonymous label; a missing
                    // message stays null.
                    if(names[i] == null) names[i] = "";
                    messages[i] = (String) child.child("message").getValue();
                    // String.valueOf turns a missing productId into "null", which falls through to
                    // size 1.
                    String productId = String.valueOf(child.child("productId").getValue());
                    if("coffee4".equalsIgnoreCase(productId)) {
                        sizes[i] = 4;
                    } else if("coffee2".equalsIgnoreCase(productId)) {
                        sizes[i] = 2;
                    } else {
                        sizes[i] = 1;
                    }

                    i--;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Clearing only names makes getItemCount return 0; the other arrays are left as
                // they were.
                names = null;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Position indexes all three arrays, which is valid because getItemCount reports their shared
     * length.
     */
    public void bindTile(DonationViewHolder tile, final int position) {
        switch (sizes[position]) {
            case (2):
                tile.messageText.setHeight(context.getResources().getDimensionPixelSize(Dimens.material_metric_increment_3x));
                break;

            case (4):
                tile.messageText.setHeight(context.getResources().getDimensionPixelSize(Dimens.material_metric_increment_4x));
                break;

            default:
                tile.messageText.setHeight(context.getResources().getDimensionPixelSize(Dimens.material_metric_increment_2x));
                break;
        }

        // The random product is truncated and reduced modulo colorCount, giving an index from 0 to
        // 15, so a tile may change color each time it is rebound.
        tile.messageText.setBackgroundColor(context.getResources().getColor(tileColors[((int) (Math.random() * 29747)) % colorCount]));
        tile.messageText.setText(messages[position]);
        tile.nameText.setText("".equalsIgnoreCase(names[position])?context.getString(Strings.backstage_anonymous):names[position]);

        // The dialog reads the arrays at the position captured at bind time.
        tile.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("".equalsIgnoreCase(names[position])?context.getString(Strings.backstage_anonymous):names[position]);
                builder.setMessage(messages[position]).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return names == null?0:names.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tile, int position) {
        bindTile((DonationViewHolder) tile, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateTile(parent, viewType);
    }
}
