/*
 * Shows a fixed list of named colours as RecyclerView items, each a swatch and a label, and opens
 * ColorCardActivity for the tapped colour. The names and colours come from two parallel resource
 * arrays read once in the constructor. The item count follows the names array, so the colour array
 * must have at least as many entries. onCreateViewHolder and onBindViewHolder only delegate to
 * createHolder and bindHolder, where inflation and binding happen.
 */
package com.milanor.material.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milanor.material.R;
import com.milanor.material.activities.ColorCardActivity;

public class ColorCardAdapter extends RecyclerView.Adapter<ColorCardAdapter.ColorHolder>{

    private Context context;

    /**
     * Parallel to colors: index i of both arrays describes the same item, and i is also the value
     * sent as the "activecolor" extra.
     */
    private final String[] names;
    private final int[] colors;

    public ColorCardAdapter(Context context) {
        this.context = context;

        names = context.getResources().getStringArray(R.array.palette);
        colors = context.getResources().getIntArray(R.array.palette_hex);
    }

    public ColorHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the item root's layout_ attributes are not applied;
        // the RecyclerView gives the view default layout params when it adds it.
        View convertView = inflater.inflate(R.layout.item_colourmenu, null);
        return new ColorHolder(convertView);
    }

    /**
     * Binds the colour at the given position and opens its colour card on click
     *
     * @param holder the holder to fill
     * @param position the position of the colour
     */
    public void bindHolder(ColorHolder holder, final int position) {
        // The listener is replaced on every bind, so a recycled holder always opens the position
        // it currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, ColorCardActivity.class);
                    intent.putExtra("activecolor", position);
                    // startActivity runs before the cast, so if context is not an Activity the
                    // card still opens and only the slide transition is lost, the
                    // ClassCastException ending in the catch below.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.image.setBackgroundColor(colors[position]);
        holder.label.setText(names[position]);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is always 0.
        return createHolder(parent, viewType);
    }

    /**
     * Holds the colour menu item layout
     */
    public static class ColorHolder extends RecyclerView.ViewHolder{

        public View root;
        ImageView image;
        public TextView label;

        public ColorHolder(View itemView) {
            super(itemView);

            this.root = itemView;
            this.image = (ImageView) itemView.findViewById(R.id.grid_item_image);
            this.label = (TextView) itemView.findViewById(R.id.grid_item_label);
        }
    }
}
