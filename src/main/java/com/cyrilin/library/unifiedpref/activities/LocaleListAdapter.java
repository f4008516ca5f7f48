/*
 * Renders each Locale as one list row showing its name in its own language. The row whose locale
 * matches checkedLocale is drawn in bold with a visible check image. Because rows are recycled
 * through convertView, non-checked rows reset both the style and the check image. setCheckedLocale
 * must be called before any row is drawn, because getView calls checkedLocale.toString().
 */
package com.cyrilin.library.unifiedpref.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrilin.library.unifiedabout.AppResources;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class LocaleListAdapter extends ArrayAdapter<Locale> {

	private Locale  checkedLocale;
	private Context context;
	private int     itemLayout;
	/**
	 * Background resource id for the row's RelativeLayout; a value of zero or less leaves the
	 * inflated background unchanged.
	 */
	private int     background;

	public LocaleListAdapter(Context context, int layoutId, Locale[] locales, int selectorBackground) {

		super(context, layoutId, locales);

		this.context    = context;
		this.itemLayout = layoutId;
		this.background = selectorBackground;

	}

	public final void setCheckedLocale(Locale locale) {

		this.checkedLocale = locale;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the inflated root's layout parameters from the XML are not
			// applied.
			rowView = inflater.inflate(this.itemLayout, null);

		}

		Locale locale = getItem(position);

		if (locale != null) {

			if (this.background > 0) {
				RelativeLayout rowLayout = (RelativeLayout) rowView.findViewById(AppResources.Ids.listitem_relativelayout);
				rowLayout.setBackgroundResource(this.background);
			}

			TextView textViewItem = (TextView) rowView.findViewById(AppResources.Ids.listitem_changelanguage);

			if (textViewItem != null) {
				// Shows the locale name in that same locale, then replaces the Taiwan and China
				// region words with the words for traditional and simplified script.
				textViewItem.setText(locale.getDisplayName(locale)
								.replace("台灣", "繁體")
								.replace("中国", "简体"));
			}

			// Compares the toString forms ignoring case, so separate Locale instances with the
			// same language and country match.
			if(locale.toString().equalsIgnoreCase(this.checkedLocale.toString())) {
				textViewItem.setTypeface(null, Typeface.BOLD);

				ImageView checked = (ImageView) rowView.findViewById(AppResources.Ids.listitem_checked);
				checked.setVisibility(View.VISIBLE);
			} else {
				// Recycled rows may still carry the bold style of a checked row
				if (textViewItem != null) {
					textViewItem.setTypeface(null, Typeface.NORMAL);
				}

				ImageView checked = (ImageView) rowView.findViewById(AppResources.Ids.listitem_checked);
				checked.setVisibility(View.INVISIBLE);
			}

		}

		return rowView;

	}
}
