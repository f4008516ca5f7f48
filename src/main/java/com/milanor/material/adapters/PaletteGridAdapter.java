/*
 * Feeds a grid of palette swatches from parallel resource arrays of names and colours, reusing
 * recycled item views. getView rebinds the swatch colour and the click listener on every call. A
 * click calls ColorCardFragment.selectPalette with the position when the grid is interactive, and
 * shows the premium dialog otherwise.
 */
package com.milanor.material.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.milanor.material.HelperUtils;
import com.milanor.material.R;
import com.milanor.material.fragments.ColorCardFragment;

import java.lang.ref.WeakReference;

public class PaletteGridAdapter extends BaseAdapter{

	private Context context;
	
	private final int[] colors;
    private final String[] names;
    /**
     * Weak so the adapter does not keep the fragment alive; get() returns null once the fragment
     * has been collected.
     */
    private final WeakReference<ColorCardFragment> listener;
	
	private final boolean interactive;
	
	public PaletteGridAdapter(Context context, boolean interactive, ColorCardFragment listener) {
		this.context = context;
		
		names = context.getResources().getStringArray(R.array.palette);
		colors = context.getResources().getIntArray(R.array.palette_hex);

		this.listener = new WeakReference<ColorCardFragment>(listener);
		
		this.interactive = interactive;
	}
	
	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
			    
		// A recycled view is reused as is; only the listener and colour are set again below.
		if (convertView == null){
			//set up each item layout
			convertView = inflater.inflate(R.layout.item_palettemenu, null);
		}
		
		//on click listener
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (interactive && listener != null){
		        	try{
                        // If the fragment is gone, get() returns null and the NullPointerException
                        // is printed and ignored, so the click does nothing.
                        listener.get().selectPalette(position);
		        	} catch(Exception e){
		        		e.printStackTrace();
		        	}
		        }else{
		        	HelperUtils.showPremiumDialog(context);
		        }
			}
		});
		
		//initialize existing view elements
		ImageView image = (ImageView) convertView.findViewById(R.id.palette_item_image);
		
		image.setBackgroundColor(colors[position]);

		return convertView;
	}
}
