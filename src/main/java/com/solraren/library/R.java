package com.solraren.library;

public final class R {

    public static final class attr {
        public static final int fadeEnabled = 2130771969;
        public static final int outlineColor = 2130771971;
        public static final int outlineEnabled = 2130771970;
        public static final int style = 2130771968;
    }

    public static final class drawable {
        public static final int guide_default = 2130837555;
        public static final int guide_focus = 2130837556;
        public static final int tortelio_icon = 2130837645;
    }

    public static final class id {
        public static final int accordion = 2131165195;
        public static final int cubein = 2131165186;
        public static final int cubeout = 2131165187;
        public static final int fliphorizontal = 2131165189;
        public static final int flipvertical = 2131165188;
        public static final int rotatedown = 2131165194;
        public static final int rotateup = 2131165193;
        public static final int stack = 2131165190;
        public static final int standard = 2131165184;
        public static final int tablet = 2131165185;
        public static final int zoomin = 2131165191;
        public static final int zoomout = 2131165192;
    }

    public static final class layout {
        public static final int tortelio_activity = 2130903103;
    }

    public static final class raw {
        public static final int spherical_pano = 2131099648;
    }

    public static final class string {
        public static final int tortelio_app_name = 2131230720;
    }

    public static final class styleable {
        public static final int[] JazzyViewPager = {R.attr.style, R.attr.fadeEnabled, R.attr.outlineEnabled, R.attr.outlineColor};
        public static final int JazzyViewPager_style = 0;
        public static final int JazzyViewPager_fadeEnabled = 1;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_outlineColor = 3;
    }
}
