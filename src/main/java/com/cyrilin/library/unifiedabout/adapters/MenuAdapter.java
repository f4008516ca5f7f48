/*
 * Binds rows of a menu list, each row pairing an icon and a title string resource at the same
 * position. getCount uses titleIds, so iconIds must be at least as long. Row views are recycled
 * through a ViewHolder stored in the view's tag, and every bind replays a fade-in animation.
 */
package com.cyrilin.library.unifiedabout.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrilin.library.unifiedabout.AppResources;

public class MenuAdapter extends BaseAdapter {

    private int[] iconIds, titleIds;
    private Context context;
    private int layoutId;

    public MenuAdapter(Context context, int layoutId, int[] iconIds, int[] titleIds) {
        this.iconIds = iconIds;
        this.titleIds = titleIds;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the title's string resource id, so it stays stable per entry.
        return titleIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //variables
        ViewHolder holder;
        LayoutInflater inflater;

        //check view
        if (convertView == null) {
            //get layout inflater
            inflater = ((Activity) context).getLayoutInflater();

            //inflate view
            convertView = inflater.inflate(layoutId, parent, false);

            //assign components
            holder = new ViewHolder();
            // The child views are looked up once per inflated row and cached in the holder.
            // Recycled rows reuse them through getTag.
            holder.menuLayout = (LinearLayout) convertView.findViewById(AppResources.Ids.listviewmenu);
            holder.iconView = (ImageView) convertView.findViewById(AppResources.Ids.listviewmenu_icon);
            holder.titleView = (TextView) convertView.findViewById(AppResources.Ids.listviewmenu_title);

            //set tag
            convertView.setTag(holder);
        } else {
            //get holder from tag
            holder = (ViewHolder) convertView.getTag();
        }

        //assign data
        holder.iconView.setImageResource(iconIds[position]);
        // Data is set on every bind, whether new or recycled, and then the fade-in restarts on the
        // row.
        holder.titleView.setText(context.getString(titleIds[position]));

        //animate item
        convertView.startAnimation(AnimationUtils.loadAnimation(context, AppResources.Anims.karn_fadein));

        //return view
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        LinearLayout menuLayout;
        ImageView iconView;
        TextView titleView;
    }

}
