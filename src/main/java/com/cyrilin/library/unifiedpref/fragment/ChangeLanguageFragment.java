/*
 * Shows the locale list given in its arguments and saves the tapped locale as the app language.
 * onCreateView reads the "prefTag", "debug", "localeList" and "selectorbg" arguments written by
 * UnifiedLangPrefActivity. It then applies the saved locale to the host activity and builds the
 * list with that locale checked. A tap saves the chosen locale through a new PrefStore, which also
 * applies it, and then finishes the host activity.
 */
package com.cyrilin.library.unifiedpref.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrilin.library.unifiedabout.AppResources;
import com.cyrilin.library.unifiedpref.PrefStore;
import com.cyrilin.library.unifiedpref.activities.LocaleListAdapter;

import java.util.Locale;

public class ChangeLanguageFragment extends Fragment {

	private ListView     listView;

	private String       prefTag;
	private PrefStore    prefStore;
	private boolean      debug;
	private Locale[]     locales;
	private int          selectorBackground;

	/**
	 * The position indexes locales directly, which works because the adapter was built from this
	 * same array.
	 */
	protected final void selectLocale(int itemPosition) {

		this.prefStore = new PrefStore(getActivity().getApplicationContext(), prefTag);
		this.prefStore.saveLocale(this.locales[itemPosition]);
		getActivity().finish();

	}

	/**
	 * getSavedLocale falls back to the default locale instead of returning null, so this block
	 * runs each time and sets both the default Locale and the context's resource configuration.
	 */
	public final void applyLocale(Context context) {

		Locale locale = this.prefStore.getSavedLocale();

		if (this.debug)
			Log.d("changeLangauge", "Destination Locale=" + locale.getDisplayLanguage());

		if (locale != null) {

			if (this.debug)
				Log.d("changeLangauge", "Before Locale=" + Locale.getDefault());

			Locale.setDefault(locale);

			if (this.debug)
				Log.d("changeLangauge", "After Locale=" + Locale.getDefault());

			Configuration config = new Configuration();
			config.locale = locale;

			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

		}

	}

	@SuppressWarnings("EmptyMethod")
	public void onClickListener(View view) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.prefTag             = this.getArguments().getString("prefTag");
		this.debug               = this.getArguments().getBoolean("debug", false);
		this.locales             = (Locale[]) this.getArguments().getSerializable("localeList");
		this.selectorBackground  = getArguments().getInt("selectorbg");
		// Must be created before applyLocale, which reads the saved locale through this.prefStore.
		this.prefStore           = new PrefStore(getActivity().getApplicationContext(), prefTag, Context.MODE_PRIVATE);

		applyLocale(getActivity());

		View rootView = inflater.inflate(AppResources.Layouts.fragment_changelanguage, container, false);

		final LocaleListAdapter localeListAdapter = new LocaleListAdapter(getActivity().getApplicationContext(), AppResources.Layouts.listitem_changelanguage, this.locales, this.selectorBackground);
		// Marks the saved locale, or the default locale when none is saved, as the checked row.
		localeListAdapter.setCheckedLocale(this.prefStore.getSavedLocale());

		this.listView = (ListView) rootView.findViewById(AppResources.Ids.listview_changelanguage);
		this.listView.setAdapter(localeListAdapter);
		this.listView.setOnItemClickListener(new ItemClickListener());

		return rootView;

	}

	/**
	 * A non-static inner class, so it can read the fragment's debug flag and call selectLocale on
	 * the enclosing fragment.
	 */
	private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

			if (debug)
				Log.d(getClass().getName(), String.format("onItemClick. position = %d", position));

			ChangeLanguageFragment.this.selectLocale(position);

		}
	}

}
