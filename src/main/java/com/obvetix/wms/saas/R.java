package com.obvetix.wms.saas;

public final class R {

    public static final class drawable {
        private drawable() {

        }

        public static final int clz = 2131165282;
        public static final int cycle = 2131165283;

        public static final int dock = 2131165289;

        public static final int ic_arrow=2131165292;

        public static final int ic_checking = 2131165294;

        public static final int ic_login_pic = 2131165299;

        public static final int ic_main = 2131165300;

        public static final int ic_refresh = 2131165305;

        public static final int ic_select=2131165308;

        public static final int item_select_dialog_bg = 2131165310;

        public static final int lang = 2131165311;

        public static final int lang_more = 2131165312;

        public static final int load = 2131165313;

        public static final int login_btn_corner_10 = 2131165314;

        public static final int more = 2131165326;

        public static final int other = 2131165350;

        public static final int pick = 2131165352;

        public static final int putaway = 2131165353;

        public static final int receipt = 2131165354;

        public static final int replish = 2131165355;

        public static final int stage = 2131165361;

        public static final int stock = 2131165362;
    }

    public static final class id {
        private id() {

        }

        public static final int autoComplete = 2131230798;

        public static final int btn = 2131230808;

        public static final int changeLang = 2131230816;

        public static final int changeLangZone = 2131230817;

        public static final int changeServerUrl = 2131230818;

        public static final int changeWarehouse = 2131230819;

        public static final int container = 2131230838;

        public static final int copyText = 2131230840;

        public static final int drawer = 2131230871;

        public static final int editImpl = 2131230876;

        public static final int id_btn = 2131230916;

        public static final int id_pwd = 2131230917;

        public static final int id_user = 2131230921;

        public static final int index = 2131230926;

        public static final int iv = 2131230936;

        public static final int label = 2131230939;

        public static final int label1 = 2131230940;

        public static final int lang = 2131230942;

        public static final int logOut = 2131230951;

        public static final int login = 2131230952;

        public static final int menus = 2131230981;

        public static final int recyclerView = 2131231059;

        public static final int refresh = 2131231060;
        public static final int rv = 2131231087;

        public static final int text = 2131231141;

        public static final int tv = 2131231176;

        public static final int vTitle = 2131231183;

        public static final int vtitle = 2131231190;

        public static final int warehouses = 2131231191;
    }

    public static final class style {
        private style() {

        }

        public static final int Theme_Wmssaasapp = 2131755474;
    }

    public static final class layout {
        private layout() {

        }

        public static final int activity_my = 2131427356;

        public static final int activity_wms_saas_login=2131427357;

        public static final int activity_wms_saas_main=2131427358;

        public static final int activity_wms_saas_main_menu2=2131427359;

        public static final int item_text=2131427371;
        public static final int log=2131427376;

        public static final int log_item = 2131427377;

        public static final int view_main_menu_item2=2131427459;

        public static final int view_main_menu_item=2131427458;

        public static final int view_main_warehouse_item=2131427460;

        public static final int view_dialog_lang_select=2131427445;
        public static final int view_server_input=2131427463;
    }

    public static final class xml {
        private xml(){

        }

        public static final int provider_paths = 2131886080;
    }
}
