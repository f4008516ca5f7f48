/*
 * Lists icons from the local MaterialDatabase in a RecyclerView, either one category at a time or
 * as search results, and loads each icon image over the network with Volley. loadIcons is the
 * single data path: it queries by search text or by category, copies the cursor rows into four
 * parallel arrays and updates the optional header. It runs in the constructor and again from
 * setGroup and setSearch, which then call notifyDataSetChanged. bindHolder reads the arrays by
 * position, rewrites the stored path into an image URL and starts IconDetailActivity with the icon
 * id on click. Both loadIcons and bindHolder treat a query longer than one character as search
 * mode.
 */
package com.milanor.material.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milanor.material.R;
import com.milanor.material.activities.IconDetailActivity;
import com.milanor.material.database.MaterialDatabase;
import com.cyrilin.network.VolleySingleton;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconHolder>{

    private Context context;

    private final String baseUrl;
    private final String resPath;
    private final TextView header;
    /**
     * paths, labels, ids and groupIds are parallel arrays refilled together by loadIcons; ids sets
     * the item count.
     */
    private String[] paths;
    private String[] labels;
    private final String[] groupTitles;
    private int[] ids;
    private int[] groupIds;

    /**
     * Category ids are 1-based: groupId n shows groupTitles[n - 1], so id 1 uses the first title.
     */
    private int groupId = 1;
    /**
     * null, or any query of one character or less, means category mode.
     */
    private String searchQuery = null;
    private ImageLoader imageLoader;

    private final MaterialDatabase database;


    /**
     * Constructor
     *
     * @param context a Context
     * @param groupId the icon category to show
     * @param header the header showing the category title, may be null
     */
    public IconAdapter(Context context, int groupId, TextView header) {
        database = new MaterialDatabase(context);
        this.context = context;
        this.baseUrl = context.getString(R.string.icon_base_url);
        this.groupId = groupId;
        this.resPath = context.getString(R.string.volleyres);
        this.header = header;
        this.groupTitles = context.getResources().getStringArray(R.array.icon_index);

        //load all related info
        loadIcons();
    }

    public IconHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.item_iconsample, null);

        return new IconHolder(convertView);
    }

    /**
     * Load all required info to local variable
     */
    public final void loadIcons(){
        //load all related info
        Cursor iconGroup = null;
        if (database != null){
            try{
                database.openDatabase();

                // A one-character query such as "a" fails length() > 1 and falls through to the
                // category listing, which also shows the header again.
                if (searchQuery != null && searchQuery.length() > 1){
                    //do search
                    iconGroup = database.searchIconsByDescription(searchQuery);
                    //hide category header
                    if (header != null) header.setVisibility(View.GONE);
                } else {
                    //show category header
                    iconGroup = database.queryIconsByCategory(groupId);
                    if (header != null) {
                        header.setText(groupTitles[groupId - 1]);
                        header.setVisibility(View.VISIBLE);
                    }
                }

                //check
                if(iconGroup != null){
                    // The arrays are resized to the row count and replaced only when a cursor came
                    // back; if a query throws first, the previous results stay in place.
                    int rows = iconGroup.getCount();
                    this.ids = new int[rows];
                    this.groupIds = new int[rows];
                    this.paths = new String[rows];
                    this.labels = new String[rows];
                }

                //load values
                int i = 0;
                if (iconGroup.moveToFirst()){
                    do{
                        // Both queries are read with the same column order: 0 icon id, 1 category
                        // id, 2 image path, 3 label.
                        ids[i] = iconGroup.getInt(0);
                        groupIds[i] = iconGroup.getInt(1);
                        paths[i] = iconGroup.getString(2);
                        labels[i] = iconGroup.getString(3);
                        i++;
                    } while(iconGroup.moveToNext());
                }

                //close cursor and database
                iconGroup.close();
                database.close();
            }catch(Exception e){
                e.printStackTrace();
                if (iconGroup != null) iconGroup.close();
                // The exception is printed and swallowed, leaving whatever arrays were loaded
                // before.
                database.close();
            }
        }
    }

    /**
     * Set group for this adapter
     * @param groupId the icon category to show
     */
    public final void setGroup(int groupId){
        this.groupId = groupId;
        // Clearing the search first makes loadIcons take the category branch.
        this.searchQuery = null;
        loadIcons();
        // Comes after loadIcons so the RecyclerView rebinds against the new arrays.
        this.notifyDataSetChanged();
    }

    public void bindHolder(IconHolder holder, final int position) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, IconDetailActivity.class);
                    intent.putExtra("iconid", ids[position]);
                    // startActivity runs before the cast, so a non-Activity context still opens
                    // the detail screen and only the transition is skipped.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //set category if this is a search icon
        if (searchQuery != null && searchQuery.length() > 1){
            // Search results can come from any category, so each item shows its own category
            // title, indexed as id - 1 like the header.
            holder.category.setText(groupTitles[groupIds[position] -1]);
            holder.category.setVisibility(View.VISIBLE);
        } else holder.category.setVisibility(View.GONE);

        //modify link to preferred resolution
        imageLoader = VolleySingleton.getInstance(context.getApplicationContext()).getImageLoader();
        // Joins baseUrl and the stored path, then swaps segments: "/svg/" becomes the volleyres
        // string, "_24px.svg" becomes "_black_48dp.png" and "/design/" becomes "/". replaceAll
        // takes regular expressions, so the dot in "_24px.svg" matches any character.
        String modPath = String.format("%s%s", baseUrl, paths[position])
                .replaceAll("/svg/", resPath)
                .replaceAll("_24px.svg", "_black_48dp.png")
                .replaceAll("/design/", "/");

        holder.image.setErrorImageResId(R.drawable.ic_report_problem_grey600_48dp);
        // Setting an empty URL first drops the image and request left from the holder's previous
        // position before the new one is requested.
        holder.image.setImageUrl("", imageLoader);
        holder.image.setImageUrl(modPath, imageLoader);
        holder.label.setText(labels[position]);
    }

    /**
     * Set up adapter for search results
     * @param query the search text
     */
    public final void setSearch(String query){
        this.searchQuery = query;
        loadIcons();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero until a load has filled ids.
        return ids == null ? 0 : ids.length;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the icon sample layout
     */
    public static class IconHolder extends RecyclerView.ViewHolder{

        public View root;
        public TextView category;
        public NetworkImageView image;
        public TextView label;

        public IconHolder(View itemView) {
            super(itemView);

            this.root = itemView;
            this.category = (TextView) itemView.findViewById(R.id.icon_item_cat);
            this.image = (NetworkImageView) itemView.findViewById(R.id.icon_item_image);
            this.label = (TextView) itemView.findViewById(R.id.icon_item_label);
        }
    }
}
