package com.cyrilin.library.unifiedabout;

/**
 * The resources the unifiedabout, unifiedpref and backstage files use, each an alias of R.
 */
public final class AppResources {
	public static final class Anims {
		public static final int abc_grow_fade_in_from_bottom = R.anim.abc_grow_fade_in_from_bottom;
		public static final int karn_pushupin = R.anim.karn_pushupin;
		public static final int karn_fadein = R.anim.karn_fadein;
	}

	public static final class Attrs {
		public static final int colorAccent = R.attr.colorAccent;
		public static final int colorPrimary = R.attr.colorPrimary;
	}

	public static final class Colors {
	}

	public static final class Dimens {
	}

	public static final class Drawables {
	}

	public static final class Ids {
		public static final int fragment_toolbar = R.id.fragment_toolbar;
	}

	public static final class Integers {
	}

	public static final class Layouts {
	}

	public static final class Menus {
	}

	public static final class Strings {
	}
}
