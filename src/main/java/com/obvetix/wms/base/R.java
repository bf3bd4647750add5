package com.obvetix.wms.base;

/**
 * Resource ids read by the base package. A name that also stands in com.obvetix.wms.saas.R or
 * com.obvetix.wms.constant.R carries the same number here.
 */
public final class R {

    public static final class drawable {
        private drawable() {
        }

        public static final int base_bg_corner = 2131165273;

        public static final int base_selected_border = 2131165274;

        public static final int ic_cheked = 2131165295;

        public static final int ic_main = 2131165300;

        public static final int ic_setting = 2131165309;

        public static final int ic_unchecked = 2131165310;

        public static final int select_border_bottom = 2131165356;

        public static final int select_border_center = 2131165357;

        public static final int select_border_top = 2131165358;
    }

    public static final class id {
        private id() {
        }

        public static final int btn = 2131230808;

        public static final int center = 2131230812;

        public static final int container = 2131230838;

        public static final int drawer = 2131230871;

        public static final int id1 = 2131230913;

        public static final int id2 = 2131230914;

        public static final int iv = 2131230936;

        public static final int label = 2131230939;

        public static final int left = 2131230945;

        public static final int menu = 2131230980;

        public static final int notice = 2131231000;

        public static final int recyclerView = 2131231059;

        public static final int right = 2131231065;

        public static final int text = 2131231141;

        public static final int tv = 2131231176;

        public static final int tv_left = 2131231177;
    }

    public static final class layout {
        private layout() {
        }

        public static final int spinner_list_item = 2131427430;

        public static final int view_bottom_space = 2131427451;

        public static final int view_container = 2131427452;

        public static final int view_custom_input = 2131427453;

        public static final int view_display_item = 2131427454;

        public static final int view_divider = 2131427455;

        public static final int view_edit_item = 2131427456;

        public static final int view_linked_edit = 2131427457;

        public static final int view_progress = 2131427461;

        public static final int view_scroller = 2131427462;

        public static final int view_spinner = 2131427464;

        public static final int view_spinner_menu = 2131427465;

        public static final int view_switch = 2131427466;

        public static final int view_switch_reverse = 2131427467;

        public static final int view_title = 2131427468;

        public static final int view_verify = 2131427469;
    }
}
