package com.b5d.android;

public final class R {
    public static final class styleable {
        public static final int[] ActionBar = {
                2130772000, 2130772031, 2130772032, 2130772033,
                2130772034, 2130772035, 2130772036, 2130772037,
                2130772038, 2130772039, 2130772040, 2130772041,
                2130772042,
                2130772043, 2130772044, 2130772045,
                2130772046,
                2130772047, 2130772048
        };
        public static final int[] ActionBarLayout = {
                16842931
        };
        public static final int[] ActionBarWindow = {
                2130772049, 2130772050,
                2130772051
        };

        public static final int[] ActionMenuItemView = {
                16843071
        };

        public static final int[] ActionMenuView = {};

        public static final int[] ActionMode = {
                2130772000, 2130772035, 2130772036, 2130772040,
                2130772042
        };

        public static final int[] ActivityChooserView = {
                2130772052, 2130772053
        };

        public static final int[] CompatTextView = {
                2130772054
        };

        public static final int[] DragSortListView = {
                2130772055, 2130772056,
                2130772057, 2130772058, 2130772059,
                2130772060, 2130772061,
                2130772062, 2130772063,
                2130772064, 2130772065, 2130772066,
                2130772067, 2130772068,
                2130772069, 2130772070,
                2130772071, 2130772072
        };

        public static final int[] DynamicTextView = {
                2130772073
        };

        public static final int[] GridLayout = {
                2130772074, 2130772075, 2130772076, 2130772077,
                2130772078, 2130772079, 2130772080
        };

        public static final int[] GridLayout_Layout = {
                16842996, 16842997,
                16842998, 16842999,
                16843000, 16843001,
                16843002,
                2130772081, 2130772082, 2130772083,
                2130772084, 2130772085
        };

        public static final int[] JazzyListView = {
                2130772086, 2130772087,
                2130772088, 2130772089, 2130772090
        };

        public static final int[] LinearLayoutICS = {
                2130772039, 2130772091, 2130772092
        };

        public static final int[] MenuGroup = {
                16842766, 16842960, 16843156,
                16843230, 16843231, 16843232
        };

        public static final int[] MenuItem = {
                16842754, 16842766, 16842960, 16843014,
                16843156, 16843230, 16843231,
                16843233, 16843234, 16843235,
                16843236, 16843237, 16843375,
                2130772093, 2130772094, 2130772095,
                2130772096
        };

        public static final int[] MenuView = {
                16842926, 16843052,
                16843053, 16843054, 16843055,
                16843056, 16843057, 16843788
        };

        public static final int[] SearchView = {
                16843039, 16843296, 16843364,
                2130772097, 2130772098
        };

        public static final int[] Spinner = {
                16842927,
                16843125, 16843126, 16843362,
                16843436, 16843437,
                2130772099, 2130772100, 2130772101,
                2130772102
        };

        public static final int[] StickyListHeadersListView = {
                16842987, 16843004,
                2130772103,
                2130772104
        };

        public static final int[] Theme = {
                2130772105,
                2130772106, 2130772107,
                2130772108, 2130772109,
                2130772110
        };

        public static final int[] View = {
                16842970,
                2130772111, 2130772112
        };

    }
}
