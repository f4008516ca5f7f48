/*
 * Reads every stored sponsorship entry under the "workhour" node in Firebase once and shows each
 * one as a tile, newest first. loadTiles fills three parallel arrays of names, messages and unit
 * counts, then notifies the RecyclerView. getItemCount reports zero until that load finishes, and
 * again after a load fails. bindTile sizes each tile by its unit count, picks a random background
 * colour, and on a tap opens a dialog with the full message. Nothing appears until loadTiles has
 * been called.
 */
package com.cyrilin.backstage.workhoursponsor;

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
import com.cyrilin.library.unifiedabout.AppResources;

public class WorkhourTileAdapter extends RecyclerView.Adapter {
    /**
     * Sixteen colour resource ids; bindTile picks one of them at random on every bind.
     */
    final int[] tileColors = {AppResources.Colors.material_red_800w, AppResources.Colors.material_pink_800w, AppResources.Colors.material_purple_800w,
            AppResources.Colors.material_deeppurple_800w, AppResources.Colors.material_indigo_800w, AppResources.Colors.material_blue_800w,
            AppResources.Colors.material_lightblue_800w, AppResources.Colors.material_cyan_800w, AppResources.Colors.material_teal_800w,
            AppResources.Colors.material_green_800w, AppResources.Colors.material_lightgreen_800w, AppResources.Colors.material_orange_800w,
            AppResources.Colors.material_deeporange_800w, AppResources.Colors.material_brown_800w, AppResources.Colors.material_grey_800w,
            AppResources.Colors.material_bluegrey_800w};
    int[] heroContents = {AppResources.Drawables.hero_contents, AppResources.Drawables.hero_contents, AppResources.Drawables.hero_contents, AppResources.Drawables.hero_contents,
            AppResources.Drawables.hero_contents, AppResources.Drawables.hero_contents, AppResources.Drawables.hero_contents, AppResources.Drawables.hero_contents,
            AppResources.Drawables.hero_contents, AppResources.Drawables.hero_contents};

    private int colorCount;
    private Context context;
    private DatabaseReference databaseRef;

    /**
     * Parallel arrays indexed by adapter position and replaced as a whole on each successful load.
     * names decides the item count, so all three arrays must have the same length.
     */
    String[] names, messages;
    int[] unitCounts;

    public WorkhourTileAdapter(Context context){
        this.context = context;

        colorCount = tileColors.length;

        databaseRef = FirebaseDatabase.getInstance().getReference();
    }

    public TileViewHolder createTileViewHolder(ViewGroup parent, int viewType) {
        View tileView = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Layouts.backstage_masonry_tile, parent, false);

        return new TileViewHolder(tileView);
    }

    /**
     * A one-off read, not a live listener, so entries added later appear only after another call.
     */
    public final void loadTiles(){
        databaseRef
                .child("workhour")
                .orderByChild("createdAt")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot snapshot) {
                        int size = (int)snapshot.getChildrenCount();
                        names = new String[size];
                        messages = new String[size];
                        unitCounts = new int[size];
                        // Filling from the last slot backwards reverses that order: with three
                        // entries, the oldest goes to index 2 and the newest to index 0.
                        int count = size - 1;// reverse order
                        for (DataSnapshot data : snapshot.getChildren()){
                            names[count] = (String)data.child("name").getValue();
                            // A missing name becomes "", which bindTile shows as the anonymous
                            // label; a missing message stays null.
                            if(names[count] == null) names[count] = "";
                            messages[count] = (String)data.child("message").getValue();
                            // String.valueOf turns a missing product id into "null", which falls
                            // through to 1 unit like any other unknown id.
                            String pid = String.valueOf(data.child("productId").getValue());
                            if("workhour10u".equalsIgnoreCase(pid))
                                unitCounts[count] = 10;
                            else if("workhour5u".equalsIgnoreCase(pid))
                                unitCounts[count] = 5;
                            else
                                unitCounts[count] = 1;
                            count --;
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(final DatabaseError firebaseError) {
                        // Clearing names alone makes getItemCount return 0; the other arrays keep
                        // their old contents.
                        names = null;
                        notifyDataSetChanged();
                    }
                });
    }

    public void bindTile(TileViewHolder tileViewHolder, final int position) {
        // Tile height grows with the unit count: 1 unit uses the 2x increment, 5 units the 3x and
        // 10 units the 4x.
        int unitSize = AppResources.Dimens.material_metric_increment_2x;
        switch (unitCounts[position]){
            case 5: unitSize = AppResources.Dimens.material_metric_increment_3x; break;
            case 10: unitSize = AppResources.Dimens.material_metric_increment_4x; break;
            default: break;
        }

        tileViewHolder.text.setHeight(context.getResources().getDimensionPixelSize(unitSize));
        // A random number from 0 to 29746, taken modulo 16, picks the colour; for example 14873 %
        // 16 = 9. It is drawn again on every bind, so a tile's colour can change when it scrolls
        // back into view.
        tileViewHolder.text.setBackgroundColor(context.getResources().getColor(tileColors[((int) (Math.random() * 29747)) % colorCount]));
        tileViewHolder.text.setText(messages[position]);

        tileViewHolder.name.setText(("".equalsIgnoreCase(names[position])) ? context.getString(AppResources.Strings.backstage_anonymous) : names[position]);

        tileViewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog reuses the tile's name rule and shows the full message; because it is
                // not cancelable, only the OK button closes it.
                builder.setTitle(("".equalsIgnoreCase(names[position])) ? context.getString(AppResources.Strings.backstage_anonymous) : names[position]);
                builder.setMessage(messages[position])
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (names == null) ? 0 : names.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTile((TileViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTileViewHolder(parent, viewType);
    }
}
