package com.obvetix.wms.constant;

public final class R {

    public static final class mipmap {
        private mipmap() {
        }

        public static final int luncher = 2131558400;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int arrow = 2131165269;

        public static final int back = 2131165272;

        public static final int home = 2131165291;

        public static final int ic_arrow_drop_down_black_24dp = 2131165293;

        public static final int pic_fill = 2131165351;

        public static final int selector = 2131165359;

        public static final int spinner_drawable = 2131165360;

        public static final int toast_shape = 2131165364;
    }

    public static final class style {
        private style() {
        }

        /**
         * Application theme.
         */
        public static final int Theme_Wmssaasapp = 2131755474;
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 2131689499;
    }

    public static final class color {
        private color() {
        }

        public static final int drawer_bg = 2131034202;

        public static final int green = 2131034207;

        public static final int black = 2131034145;
        public static final int blue = 2131034146;

        public static final int main_bg_color = 2131034210;

        public static final int menu_bg = 2131034245;

        public static final int purple_500 = 2131034307;

        public static final int red = 2131034309;

        public static final int text_hint = 2131034324;

        public static final int toolbarColor = 2131034325;

        public static final int white = 2131034328;

        public static final int yellow = 2131034329;
    }
}
