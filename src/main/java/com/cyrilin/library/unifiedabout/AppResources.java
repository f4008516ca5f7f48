/*
 * Gathers the resource ids that the about, preference and backstage screens look up, grouped by
 * resource type in nested classes. Each field copies the R field of the same name, so removing or
 * renaming a resource fails the build at the matching line rather than at runtime. All values are
 * plain ints and nothing checks their kind. Passing an id from the wrong group, such as a layout
 * id to getString, compiles and fails only when the resource is read.
 */
package com.cyrilin.library.unifiedabout;

/**
 * The resources the unifiedabout, unifiedpref and backstage files use, each an alias of R.
 */
public final class AppResources {
	/**
	 * Animation resource ids, for use wherever an R.anim id is expected.
	 */
	public static final class Anims {
		public static final int abc_grow_fade_in_from_bottom = R.anim.abc_grow_fade_in_from_bottom;
		public static final int karn_pushupin = R.anim.karn_pushupin;
		public static final int karn_fadein = R.anim.karn_fadein;
	}

	/**
	 * Theme attribute ids, not colors: they hold no value themselves and must be resolved against
	 * a theme, as MainActivity.getThemeColor does.
	 */
	public static final class Attrs {
		/**
		 * Resolved by MainActivity and sent to the sponsor and disclaimer screens as
		 * mVibrantColor.
		 */
		public static final int colorAccent = R.attr.colorAccent;
		public static final int colorPrimary = R.attr.colorPrimary;
		/**
		 * Resolved the same way and sent to those screens as mDarkMutedColor.
		 */
		public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
	}

	/**
	 * Color resource ids; each field holds only the id, so the ARGB value has to be read through
	 * Resources.
	 */
	public static final class Colors {
		public static final int material_black_dividers = R.color.material_black_dividers;
		public static final int material_red_800w = R.color.material_red_800w;
		public static final int material_pink_800w = R.color.material_pink_800w;
		public static final int material_purple_800w = R.color.material_purple_800w;
		public static final int material_deeppurple_800w = R.color.material_deeppurple_800w;
		public static final int material_indigo_800w = R.color.material_indigo_800w;
		public static final int material_blue_800w = R.color.material_blue_800w;
		public static final int material_lightblue_800w = R.color.material_lightblue_800w;
		public static final int material_cyan_800w = R.color.material_cyan_800w;
		public static final int material_teal_800w = R.color.material_teal_800w;
		public static final int material_green_800w = R.color.material_green_800w;
		public static final int material_lightgreen_800w = R.color.material_lightgreen_800w;
		public static final int material_orange_800w = R.color.material_orange_800w;
		public static final int material_deeporange_800w = R.color.material_deeporange_800w;
		public static final int material_brown_800w = R.color.material_brown_800w;
		public static final int material_grey_800w = R.color.material_grey_800w;
		public static final int material_bluegrey_800w = R.color.material_bluegrey_800w;
	}

	/**
	 * Dimension resource ids; the size in pixels comes from Resources at runtime and depends on
	 * the device density.
	 */
	public static final class Dimens {
		public static final int material_metric_keyline_padding = R.dimen.material_metric_keyline_padding;
		public static final int material_metric_increment_2x = R.dimen.material_metric_increment_2x;
		public static final int material_metric_increment_3x = R.dimen.material_metric_increment_3x;
		public static final int material_metric_increment_4x = R.dimen.material_metric_increment_4x;
	}

	/**
	 * Drawable resource ids; each field holds only the id, and the drawable is loaded from it
	 * where it is used.
	 */
	public static final class Drawables {
		public static final int hero_coffee = R.drawable.hero_coffee;
		public static final int hero_contents = R.drawable.hero_contents;
		public static final int hero_workhour = R.drawable.hero_workhour;
		public static final int ic_coffee_grey600_18dp = R.drawable.ic_coffee_grey600_18dp;
		public static final int ic_bug_report_grey600_36dp = R.drawable.ic_bug_report_grey600_36dp;
		public static final int ic_forum_grey600_36dp = R.drawable.ic_forum_grey600_36dp;
		public static final int ic_thumb_up_grey600_36dp = R.drawable.ic_thumb_up_grey600_36dp;
		public static final int ic_security_grey600_36dp = R.drawable.ic_security_grey600_36dp;
		/**
		 * Default returned by UnifiedAboutActivity.getListViewBgRes and sent to AboutFragment as
		 * listviewbg; overriding that method swaps it for another drawable.
		 */
		public static final int listviewbg_green = R.drawable.listviewbg_green;
	}

	/**
	 * View ids looked up with findViewById. A lookup succeeds only in a layout that declares the
	 * same id, and the cast at the call site must match the view's actual type.
	 */
	public static final class Ids {
		/**
		 * Both UnifiedAboutActivity and ScrollingAdmobActivity cast this view to Toolbar, so every
		 * layout they inflate needs a Toolbar with this id.
		 */
		public static final int fragment_toolbar = R.id.fragment_toolbar;
		public static final int frame_changelanguage = R.id.frame_changelanguage;
		public static final int listitem_changelanguage = R.id.listitem_changelanguage;
		public static final int listitem_checked = R.id.listitem_checked;
		public static final int listitem_relativelayout = R.id.listitem_relativelayout;
		public static final int listview_changelanguage = R.id.listview_changelanguage;
		public static final int action_refresh = R.id.action_refresh;
		public static final int action_share = R.id.action_share;
		public static final int backstage_1unit = R.id.backstage_1unit;
		public static final int backstage_5units = R.id.backstage_5units;
		public static final int backstage_10units = R.id.backstage_10units;
		public static final int backstage_c1unit = R.id.backstage_c1unit;
		public static final int backstage_c2units = R.id.backstage_c2units;
		public static final int backstage_c4units = R.id.backstage_c4units;
		public static final int backstage_recyclerview = R.id.backstage_recyclerview;
		public static final int backstage_scrollview = R.id.backstage_scrollview;
		public static final int backstage_sponsorwall = R.id.backstage_sponsorwall;
		public static final int backstage_title = R.id.backstage_title;
		public static final int collapsing_toolbar = R.id.collapsing_toolbar;
		public static final int diagfrag_problemreport = R.id.diagfrag_problemreport;
		public static final int form_card = R.id.form_card;
		public static final int form_heading = R.id.form_heading;
		public static final int form_message = R.id.form_message;
		public static final int form_name = R.id.form_name;
		public static final int form_oid = R.id.form_oid;
		public static final int form_oid_value = R.id.form_oid_value;
		public static final int form_submit = R.id.form_submit;
		public static final int form_unit = R.id.form_unit;
		public static final int form_unit_value = R.id.form_unit_value;
		public static final int header = R.id.header;
		public static final int linearlayout_hardware = R.id.linearlayout_hardware;
		public static final int linearlayout_package = R.id.linearlayout_package;
		public static final int masonry_card = R.id.masonry_card;
		public static final int masonry_name = R.id.masonry_name;
		public static final int masonry_text = R.id.masonry_text;
		public static final int text_backstage_alternate = R.id.text_backstage_alternate;
		public static final int text_backstage_alternate2 = R.id.text_backstage_alternate2;
		public static final int text_backstage_coffee = R.id.text_backstage_coffee;
		public static final int text_backstage_coffee1 = R.id.text_backstage_coffee1;
		public static final int text_backstage_coffee2 = R.id.text_backstage_coffee2;
		public static final int text_backstage_disclaimer = R.id.text_backstage_disclaimer;
		public static final int text_backstage_how = R.id.text_backstage_how;
		public static final int text_backstage_how2 = R.id.text_backstage_how2;
		public static final int text_backstage_pleasepick = R.id.text_backstage_pleasepick;
		public static final int text_backstage_workhour = R.id.text_backstage_workhour;
		public static final int text_backstage_workhour1 = R.id.text_backstage_workhour1;
		public static final int text_backstage_workhour2 = R.id.text_backstage_workhour2;
		public static final int text_contentsponsor_1 = R.id.text_contentsponsor_1;
		public static final int about_adview = R.id.about_adview;
		public static final int about_appbanner = R.id.about_appbanner;
		public static final int about_appname = R.id.about_appname;
		public static final int about_appversion = R.id.about_appversion;
		public static final int about_menulist = R.id.about_menulist;
		public static final int about_rwcopyright = R.id.about_rwcopyright;
		public static final int button_contactus = R.id.button_contactus;
		public static final int button_fb = R.id.button_fb;
		public static final int button_gp = R.id.button_gp;
		public static final int button_privacy_google = R.id.button_privacy_google;
		public static final int button_web = R.id.button_web;
		public static final int card1 = R.id.card1;
		public static final int card2 = R.id.card2;
		/**
		 * Container in singlefragment into which UnifiedAboutActivity adds AboutFragment under tag
		 * main.
		 */
		public static final int common_fragment = R.id.common_fragment;
		public static final int contactus_card1 = R.id.contactus_card1;
		public static final int devicediag_card1 = R.id.devicediag_card1;
		public static final int devicediag_card2 = R.id.devicediag_card2;
		public static final int devicediag_card3 = R.id.devicediag_card3;
		public static final int disclaimer_card1 = R.id.disclaimer_card1;
		public static final int go_admob = R.id.go_admob;
		public static final int go_admobfeed = R.id.go_admobfeed;
		public static final int inapp_coffee1 = R.id.inapp_coffee1;
		public static final int inapp_coffee2 = R.id.inapp_coffee2;
		public static final int inapp_coffee3 = R.id.inapp_coffee3;
		public static final int inapp_coffee4 = R.id.inapp_coffee4;
		public static final int listviewmenu = R.id.listviewmenu;
		public static final int listviewmenu_icon = R.id.listviewmenu_icon;
		public static final int listviewmenu_title = R.id.listviewmenu_title;
		public static final int pager = R.id.pager;
		public static final int privacy_card1 = R.id.privacy_card1;
		public static final int privacy_card2 = R.id.privacy_card2;
		public static final int security_card1 = R.id.security_card1;
		public static final int slidingtabs = R.id.slidingtabs;
		public static final int textview_contactus = R.id.textview_contactus;
		public static final int textview_disclaimer = R.id.textview_disclaimer;
		public static final int textview_privacy = R.id.textview_privacy;
		public static final int textview_security = R.id.textview_security;
		/**
		 * Cast to LinearLayout by ScrollingAdmobActivity, which appends the banner ad as its last
		 * child; changing the view type breaks that cast.
		 */
		public static final int scrollingadmob_content = R.id.scrollingadmob_content;
	}

	/**
	 * Integer resource ids; the integer value itself is read through Resources.getInteger.
	 */
	public static final class Integers {
		public static final int google_play_services_version = R.integer.google_play_services_version;
	}

	/**
	 * Layout resource ids, passed to setContentView or an inflater.
	 */
	public static final class Layouts {
		public static final int activity_changelanguage = R.layout.activity_changelanguage;
		public static final int fragment_changelanguage = R.layout.fragment_changelanguage;
		public static final int listitem_changelanguage = R.layout.listitem_changelanguage;
		public static final int backstage_coffeesponsor = R.layout.backstage_coffeesponsor;
		public static final int backstage_coffeesponsored = R.layout.backstage_coffeesponsored;
		public static final int backstage_contentsponsor = R.layout.backstage_contentsponsor;
		public static final int backstage_custserv = R.layout.backstage_custserv;
		public static final int backstage_masonry_tile = R.layout.backstage_masonry_tile;
		public static final int backstage_workhoursponsor = R.layout.backstage_workhoursponsor;
		public static final int backstage_workhoursponsored = R.layout.backstage_workhoursponsored;
		public static final int fragment_contactus = R.layout.fragment_contactus;
		public static final int fragment_devicediag = R.layout.fragment_devicediag;
		public static final int fragment_disclaimer = R.layout.fragment_disclaimer;
		public static final int fragment_privacy = R.layout.fragment_privacy;
		public static final int fragment_security = R.layout.fragment_security;
		public static final int fragment_supportus = R.layout.fragment_supportus;
		public static final int fragment_unifiedaboutmain = R.layout.fragment_unifiedaboutmain;
		public static final int listitem_unifiedaboutmain = R.layout.listitem_unifiedaboutmain;
		/**
		 * Content view of UnifiedAboutActivity; it has to declare fragment_toolbar and
		 * common_fragment.
		 */
		public static final int singlefragment = R.layout.singlefragment;
		public static final int viewpager = R.layout.viewpager;
		/**
		 * Content view of ScrollingAdmobActivity; it has to declare fragment_toolbar, and
		 * scrollingadmob_content as a LinearLayout.
		 */
		public static final int activity_scrollingadmob = R.layout.activity_scrollingadmob;
	}

	/**
	 * Menu resource ids for a MenuInflater.
	 */
	public static final class Menus {
		public static final int backstage_refresh = R.menu.backstage_refresh;
		public static final int fragment_menu = R.menu.fragment_menu;
	}

	/**
	 * String resource ids; getString resolves them for the current locale, so the text changes
	 * when the configuration locale does.
	 */
	public static final class Strings {
		public static final int actionbar_languagepref = R.string.actionbar_languagepref;
		public static final int unifiedabouthd_version = R.string.unifiedabouthd_version;
		public static final int backstage_ON = R.string.backstage_ON;
		public static final int backstage_SKU = R.string.backstage_SKU;
		public static final int backstage_alternate = R.string.backstage_alternate;
		public static final int backstage_alternate2 = R.string.backstage_alternate2;
		public static final int backstage_anonymous = R.string.backstage_anonymous;
		public static final int backstage_coffee1 = R.string.backstage_coffee1;
		public static final int backstage_contactsupport = R.string.backstage_contactsupport;
		public static final int backstage_contents = R.string.backstage_contents;
		public static final int backstage_contentsdesc1 = R.string.backstage_contentsdesc1;
		public static final int backstage_csku1 = R.string.backstage_csku1;
		public static final int backstage_csku2 = R.string.backstage_csku2;
		public static final int backstage_csku4 = R.string.backstage_csku4;
		public static final int backstage_disclaimer = R.string.backstage_disclaimer;
		public static final int backstage_how = R.string.backstage_how;
		public static final int backstage_how2 = R.string.backstage_how2;
		public static final int backstage_message = R.string.backstage_message;
		public static final int backstage_name = R.string.backstage_name;
		public static final int backstage_networkerror = R.string.backstage_networkerror;
		public static final int backstage_pleasepick = R.string.backstage_pleasepick;
		public static final int backstage_pleasewait = R.string.backstage_pleasewait;
		public static final int backstage_sku1 = R.string.backstage_sku1;
		public static final int backstage_sku10 = R.string.backstage_sku10;
		public static final int backstage_sku5 = R.string.backstage_sku5;
		public static final int backstage_sponsornow = R.string.backstage_sponsornow;
		public static final int backstage_sponsorwall = R.string.backstage_sponsorwall;
		public static final int backstage_submit = R.string.backstage_submit;
		public static final int backstage_thankyou2 = R.string.backstage_thankyou2;
		public static final int backstage_workhour1 = R.string.backstage_workhour1;
		public static final int backstage_workhour2 = R.string.backstage_workhour2;
		public static final int backstage_workhours = R.string.backstage_workhours;
		public static final int devicediag = R.string.devicediag;
		public static final int devicediag_describe = R.string.devicediag_describe;
		public static final int menu_donate = R.string.menu_donate;
		public static final int unifiedabouthd_build = R.string.unifiedabouthd_build;
		public static final int unifiedabouthd_tagSendMail = R.string.unifiedabouthd_tagSendMail;
		public static final int disclaimer_disclaimer = R.string.disclaimer_disclaimer;
		public static final int disclaimer_privacy = R.string.disclaimer_privacy;
		public static final int disclaimer_security = R.string.disclaimer_security;
		public static final int privacy_google_url = R.string.privacy_google_url;
		public static final int privacytext = R.string.privacytext;
		public static final int rwmmsurl = R.string.rwmmsurl;
		public static final int unifiedabouthd_menu_contactus = R.string.unifiedabouthd_menu_contactus;
		public static final int unifiedabouthd_menu_disclaimer = R.string.unifiedabouthd_menu_disclaimer;
		public static final int unifiedabouthd_menu_market = R.string.unifiedabouthd_menu_market;
		public static final int unifiedabouthd_menu_problemreport = R.string.unifiedabouthd_menu_problemreport;
		public static final int unifiedabouthd_menu_supportus = R.string.unifiedabouthd_menu_supportus;
		public static final int unifiedabouthd_rwlab = R.string.unifiedabouthd_rwlab;
	}
}
