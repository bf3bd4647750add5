/*
 * Gathers the program's fixed values in one singleton: a shared sentinel object, an event name,
 * and nested objects that group menu ids, camelCase view attribute keys, integer view type codes,
 * settings and upper-case translation keys. There is no behavior and no mutable state; every
 * member is a read-only val set from a literal or, for NULL, a single new object. Each nested
 * object is its own class and is initialized on first access, apart from Constant itself. None of
 * the values is declared const, so they cannot be annotation arguments, and Java callers reach
 * them through each object's INSTANCE getter rather than a static field.
 */
package com.obvetix.wms.constant

/**
 * Top-level members are read as Constant.NULL and Constant.EVENT_MAIN_MENU; everything else also
 * needs the nested object's name, as in Constant.ViewKey.TEXT or Constant.Config.autoLogin.
 */
object Constant {
    /**
     * Created once when Constant is first loaded. Any keeps identity equality, so == against NULL
     * is true only for this very object, and never for Kotlin null or for another Any(). It can
     * therefore fill a non-null slot and still be told apart from real data by a plain comparison.
     */
    val NULL = Any()

    /**
     * 返回主菜单的事件名
     */
    val EVENT_MAIN_MENU = "event_to_main_menu"

    /**
     * Holds two lowercase ids. TITLE has the same text as ViewKey.TITLE, so a lookup keyed by the
     * raw string "title" cannot tell which object it came from. Inside ViewKey the bare name ID
     * means ViewKey.ID, the string "id", so Constant.ID is needed there to reach this object.
     */
    object ID{
        val MENU = "menu"
        val TITLE = "title"
    }
    /**
     * Keys stored as strings, most in camelCase; the string value, not the Kotlin property name,
     * is the key, and the two do not always match in spelling. Reordering members changes nothing,
     * but editing a value changes the key that every reader of that property sees.
     */
    object ViewKey {
        val TEXT_SIZE = "textSize"
        val TEXT_COLOR = "textColor"
        val HINT_COLOR = "hintColor"
        val TEXT = "text"
        val TEXT_HINT = "hint"
        val MIN_WIDTH = "minWidth"
        val MIN_HEIGHT = "minHeight"
        val ITEM = "item"
        val GRAVITY = "gravity"
        val URL = "url"
        val BACKGROUND = "background"
        val COLOR = "color"
        val TITLE = "title"
        val REGEX = "regex"
        val HIDE_IF_NULL = "hideIfNull"
        val KEY = "key"
        val DATS = "dats"
        val ID = "id"
        /**
         * Only the name of a setting; the number 50 in Config.TEXT_MAX_LENGTH is a separate
         * constant, and nothing in this file links the two.
         */
        val MAX_LENGTH = "maxLength"
        val LENGTH_OUT_MSG = "lengthOutMsg"
        val INDEX = "index"
        val ERR_MSG = "errMsg"
        val METHOD = "method"
        val LEFT = "left"
        val RIGHT = "right"
        val TOP = "top"
        val ISIZE = "isize"
        val ICOLOR = "icolor"
        /**
         * Same text as GRAVITY, "gravity", so both names stand for one key; changing either value
         * alone would split them into two keys.
         */
        val GTY = "gravity"
        /**
         * Event-style keys such as onClick and onEnter are strings like the others; this object
         * attaches no handler to them.
         */
        val ON_CLICK = "onClick"
        val ON_LONG_CLICK = "onLongClick"
        val ON_ENTER = "onEnter"
        val ON_TEXT_CHANGED = "onTextChanged"
        /**
         * ON_CHANGED and ON_CHANGE below differ only by the final d; they are two separate keys,
         * and an entry stored under one is not found under the other.
         */
        val ON_CHANGED = "onChanged"
        val ON_CHANGE = "onChange"
        val ON_LOAD = "onLoad"
        val SUBMIT = "submit"
        val CHECKED = "checked"
        /**
         * The value is "cBackground", not a camelCase copy of the property name, so searching the
         * code for "cornerBackground" will not find it.
         */
        val CORNER_BACKGROUND = "cBackground"
        val NAME = "name"
        val ACTION = "action"
        /**
         * The value "transKey" is a separate key from TEXT's "text"; nothing here makes one fall
         * back to the other.
         */
        val TRANS_KEY = "transKey"
        val TYPE = "type"
        val WEIGHT = "weight"
        val SINGLE = "single"
        val MSGKEY = "msgKey"
        /**
         * Differs from LENGTH_OUT_MSG only by the Key suffix, and MSGKEY's "msgKey" likewise
         * stands apart from ERR_MSG's "errMsg"; each pair names two separate entries.
         */
        val LENGTH_OUT_MSG_KEY = "lengthOutMsgKey"
    }


    //布局控件号
    object ViewSignId{
        /**
         * Int codes from 2002 to 2023, with each of the 21 values distinct, so a code maps back to
         * at most one name; a new entry needs a number not already listed, since a repeat would
         * make two names indistinguishable by code. Plain vals can still appear as when branch
         * conditions, because those accept any expression.
         */
        val Text = 2002
        val Edit = 2003
        val Img = 2004
        val Title = 2005
        val Space = 2006
        /**
         * List here is an Int property, not a type; in type positions List still means Kotlin's
         * collection interface, because types and values live in separate namespaces.
         */
        val List = 2007
        val Spinner = 2008
        val Btn = 2009
        val LinkEdit = 2010
        val Line = 2011
        val AutoEdit = 2012
        val Display = 2013
        val Input = 2014
        val BigImg = 2015
        val Verify = 2016
        val Body = 2017
        val Menu = 2018
        val Switch = 2019
        /**
         * Numbering jumps from Switch at 2019 to 2021; 2020 is not assigned to any name in this
         * object.
         */
        val ScrollerLayout = 2021
        val MoreMenu = 2022
        val Field = 2023
    }

    /**
     * 配置
     */
    object Config{
        /**
         * Read-only values, so changing any setting in this group means editing the literal and
         * rebuilding; nothing here loads them from storage at run time.
         */
        val virbate = true
        /**
         * An Int of 3 with no unit stated in this file; the code that reads it decides what the 3
         * counts.
         */
        val log_retention_time = 3
        /**
         * qr_enable and autoLogin are both Boolean true; as vals in an object, they cannot be
         * switched off at run time by assignment.
         */
        val qr_enable = true
        val autoLogin = true
        /**
         * An Int limit of 50; whether 50 itself is allowed depends on the comparison made by the
         * reading code.
         */
        val TEXT_MAX_LENGTH = 50
    }

    /**
     * 国际化Key
     */
    object TrasnKey{
        /**
         * Every value in this group repeats its property name exactly, upper case with the RF_
         * prefix, so searching for either form finds both. The text is the lookup key, so renaming
         * a value, not just the property, changes which entry is looked up.
         */
        val RF_LOGIN = "RF_LOGIN"
        val RF_INSUFFICIENT_PERMISSIONS_TO_CONTINUE = "RF_INSUFFICIENT_PERMISSIONS_TO_CONTINUE"
        val RF_THE_NETWORK_IS_UNAVAILABLE = "RF_THE_NETWORK_IS_UNAVAILABLE"
        val RF_UN_KNOWN_ERROR = "RF_UN_KNOWN_ERROR"
        val RF_ILLEGAL_INPUT = "RF_ILLEGAL_INPUT"
        val RF_DATA_ERROR = "RF_DATA_ERROR"
        val RF_SUBMIT = "RF_SUBMIT"
        val RF_TEMPLETE_PARSE_ERROR = "RF_TEMPLETE_PARSE_ERROR"
        val RF_ITEMCODE = "RF_ITEMCODE"
        val RF_ITEMNAME = "RF_ITEMNAME"
        val RF_COMPANYCODE = "RF_COMPANYCODE"
        val RF_DATA_ERROR_NO_PAGE = "RF_DATA_ERROR_NO_PAGE"
        //收货菜单
        val RF_RECEIPT_BY_PIECE = "RF_RECEIPT_BY_PIECE"
        val RF_QUICK_PUTAWAY_SYS = "RF_QUICK_PUTAWAY_SYS"
        val RF_QUICK_PUTAWAY_ARTI = "RF_QUICK_PUTAWAY_ARTI"
        val RF_MANUAL_COLLECT_CONTAINERCODE = "RF_MANUAL_COLLECT_CONTAINERCODE"
        //登陆
        val RF_PLEASE_INPUT_USER = "RF_PLEASE_INPUT_USER"
        val RF_PLEASE_INPUT_PWD = "RF_PLEASE_INPUT_PWD"
        //主页
        val RF_LOGOUT = "RF_LOGOUT"
        val RF_LACK_WAREHOUSE_PERMISSIONS = "RF_LACK_WAREHOUSE_PERMISSIONS"
        val RF_PRESS_ONCE_MORE_TO_EXIT = "RF_PRESS_ONCE_MORE_TO_EXIT"
        //单件收货
        val RF_SCAN_RECEIPT_CODE = "RF_SCAN_RECEIPT_CODE"
        val RF_STANDARD_RECEIPT = "RF_STANDARD_RECEIPT"
        val RF_CONFIRM = "RF_CONFIRM"
        val RF_RECEIPT_CODE_CANT_BE_EMPTY = "RF_RECEIPT_CODE_CANT_BE_EMPTY"
        val RF_DATA_ERROR_THIS_PAGE_IS_NULL = "RF_DATA_ERROR_THIS_PAGE_IS_NULL"

        //单件上架
        val RF_SCAN_SKU = "RF_SCAN_SKU"
        val RF_ORDER_CODE = "RF_ORDER_CODE"
        //扫描收货
        val RF_RECEIPT_PLATFORM = "RF_RECEIPT_PLATFORM"
        val RF_CANCLE = "RF_CANCLE"
        val RF_DETAILS_TO_BE_RECEIVED = "RF_DETAILS_TO_BE_RECEIVED"
        val RF_ITEMCODE_CANT_BE_NULL = "RF_ITEMCODE_CANT_BE_NULL"
        /**
         * One of three page-related data error keys, along with RF_DATA_ERROR_NO_PAGE and
         * RF_DATA_ERROR_THIS_PAGE_IS_NULL; each is its own string, so they are not
         * interchangeable.
         */
        val RF_DATA_ERROR_CANT_FIND_THE_PAGE = "RF_DATA_ERROR_CANT_FIND_THE_PAGE"
        val RF_NO_DETAILS_TO_RECEIVE = "RF_NO_DETAILS_TO_RECEIVE"
        val RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE = "RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE"
        val RF_CS_WIDGET = "RF_CS_WIDGET"
        val RF_LENGTH = "RF_LENGTH"
        val RF_WIDTH = "RF_WIDTH"
        val RF_HEIGHT = "RF_HEIGHT"
        val RF_UNIT = "RF_UNIT"
        val RF_CS = "RF_CS"
        val RF_UNITQTY = "RF_UNITQTY"
        val RF_SKUCODE = "RF_SKUCODE"
        val RF_SKUNAME = "RF_SKUNAME"
        val RF_COLLECT_NOT_COMPLETE = "RF_COLLECT_NOT_COMPLETE"
        val RF_WIDGET = "RF_WIDGET"
        /**
         * Generic form; the more specific ..._CANT_BE_NULL keys around it, such as
         * RF_ITEMCODE_CANT_BE_NULL, are separate strings, so choosing one over another selects a
         * different entry.
         */
        val RF_CANT_BE_NULL = "RF_CANT_BE_NULL"
        val RF_SCAN_BY_PIECE = "RF_SCAN_BY_PIECE"
        val RF_SIZE_WIDGET = "RF_SIZE_WIDGET"
        val RF_UNITCSQTY = "RF_UNITCSQTY"
        val RF_QTY_TO_BE_RECEIPTED = "RF_QTY_TO_BE_RECEIPTED"
        val RF_SCAN_ORDER_CODE = "RF_SCAN_ORDER_CODE"
        val RF_QTY = "RF_QTY"
        val RF_TOTALQTY = "RF_TOTALQTY"
        val RF_DATA_ERROR_CANT_FIND_UNIT = "RF_DATA_ERROR_CANT_FIND_UNIT"
        val RF_DATA_ERROR_CANT_FIND_WIDGET = "RF_DATA_ERROR_CANT_FIND_WIDGET"
        /**
         * RF_RECEIPT_PIECE, RF_RECEIPT_BY_PIECE and RF_SCAN_BY_PIECE are three different strings;
         * nothing here relates one to another.
         */
        val RF_RECEIPT_PIECE = "RF_RECEIPT_PIECE"
        val RF_AGGREGATION_RECEIPT_UNITS = "RF_AGGREGATION_RECEIPT_UNITS"
        val RF_CANT_FIND_ITEM_BY_CODE = "RF_CANT_FIND_ITEM_BY_CODE"
        val RF_INVENTORYSTS = "RF_INVENTORYSTS"
        val RF_DISPOSALCODE = "RF_DISPOSALCODE"
        val RF_INVENTORYSTS_CANT_BE_NULL = "RF_INVENTORYSTS_CANT_BE_NULL"
        val RF_QTY_TO_RECEIPT_CANT_BE_ZERO = "RF_QTY_TO_RECEIPT_CANT_BE_ZERO"
        val RF_RECEIPT_COMPLETE = "RF_RECEIPT_COMPLETE"
        val RF_ATTRIBUTE_COLLECT = "RF_ATTRIBUTE_COLLECT"
        val RF_PLEASE_INPUT = "RF_PLEASE_INPUT"
        val RF_FORMATTER_ERROR = "RF_FORMATTER_ERROR"
        val RF_LENGTH_FORMATTER_ERROR = "RF_LENGTH_FORMATTER_ERROR"
        val RF_MANUFACTUREDATE_CANT_AFTER_TO_EXPIRATIONDATE = "RF_MANUFACTUREDATE_CANT_AFTER_TO_EXPIRATIONDATE"
        val RF_MANUFACTUREDATE_CANT_AFTER_TO_NOW = "RF_MANUFACTUREDATE_CANT_AFTER_TO_NOW"
        val RF_REJECT_RECEIPT_FOR_EXPIRATIONDATE = "RF_REJECT_RECEIPT_FOR_EXPIRATIONDATE"
        val RF_IF_RECEIPT_WITH_EXPIRATIONDATE = "RF_IF_RECEIPT_WITH_EXPIRATIONDATE"
        val RF_COLLECT_RECEIPT_CAONTAINER = "RF_COLLECT_RECEIPT_CAONTAINER"
        val RF_CONTAINERCODE_CANT_BE_NULL = "RF_CONTAINERCODE_CANT_BE_NULL"
        val RF_TOTAL = "RF_TOTAL"
        val RF_RECEIPT_CONTAINER_TEMPLETE = "RF_RECEIPT_CONTAINER_TEMPLETE"
        val RF_SYSTEM_PARAMETER_AUTOLOCATE_MUST_BE_OPEN = "RF_SYSTEM_PARAMETER_AUTOLOCATE_MUST_BE_OPEN"
        val RF_ACTION_SUCCESS = "RF_ACTION_SUCCESS"
        val RF_QUICK_PUTAWAY = "RF_QUICK_PUTAWAY"
        val RF_TOLOCATION = "RF_TOLOCATION"
        val RF_RECEIPT_UNIT = "RF_RECEIPT_UNIT"
        val RF_PLEASE_SELECT_SPILTE_UNIT = "RF_PLEASE_SELECT_SPILTE_UNIT"
        val RF_PUTAWAY_INDEX_TEMPLETE = "RF_PUTAWAY_INDEX_TEMPLETE"
        val RF_PUTAWAY_LOCATION_CANT_BE_NULL = "RF_PUTAWAY_LOCATION_CANT_BE_NULL"
        val RF_RECOMMEND_LOC = "RF_RECOMMEND_LOC"
        val RF_LACK_MENU_PERMISSIONS = "RF_LACK_MENU_PERMISSIONS"
        val RF_SCAN_LPN = "RF_SCAN_LPN"
        val RF_LPN_CANT_BE_NULL = "RF_LPN_CANT_BE_NULL"
        val RF_CHANGELOC = "RF_CHANGELOC"
        val RF_CONFIRM_LOC = "RF_CONFIRM_LOC"
        val RF_CONFIRM_LPN = "RF_CONFIRM_LPN"
        val RF_CANT_BE_THE_LOC = "RF_CANT_BE_THE_LOC"
        val RF_NO_ITEM_TO_RECEIVED_FOR_STD_RECEIPT = "RF_NO_ITEM_TO_RECEIVED_FOR_STD_RECEIPT"
        val RF_COLLECT = "RF_COLLECT"
        val RF_SIZE = "RF_SIZE"
        val RF_CASE_SPECIFICATION = "RF_CASE_SPECIFICATION"
        val RF_DATE_FORMATTER_ERROR = "RF_DATE_FORMATTER_ERROR"
        val RF_RECEIPT_PLATFORM_CANT_BE_NULL = "RF_RECEIPT_PLATFORM_CANT_BE_NULL"
        val RF_CONFIRM_PUTAWAY = "RF_CONFIRM_PUTAWAY"
        val RF_THELOC_AND_THELPN_CANT_SAME_TO_ORIGIN = "RF_THELOC_AND_THELPN_CANT_SAME_TO_ORIGIN"
        val RF_ISNOT_STD_PUTAWAY_TASK = "RF_ISNOT_STD_PUTAWAY_TASK"
        //拣货菜单
        val RF_SUMMARY_PICK = "RF_SUMMARY_PICK"
        val RF_PICK_VERIFY_LOC = "RF_PICK_VERIFY_LOC"
        val RF_PICK_VERIFY_ITEM = "RF_PICK_VERIFY_ITEM"
        val RF_SCAN_TASK_CODE = "RF_SCAN_TASK_CODE"
        val RF_TASK_CODE_CANT_BE_NULL = "RF_TASK_CODE_CANT_BE_NULL"
        val RF_LOCATION = "RF_LOCATION"
        val RF_SKU = "RF_SKU"
        val RF_LOC_CANT_BE_NULL = "RF_LOC_CANT_BE_NULL"
        val RF_LOC_VERIFY_ERROR = "RF_LOC_VERIFY_ERROR"
        val RF_SKU_CODE_CANT_BE_NULL = "RF_SKU_CODE_CANT_BE_NULL"
        val RF_PLANTEDQTY = "RF_PLANTEDQTY"
        val RF_PICKQTY = "RF_PICKQTY"
        val RF_PICKUNIT = "RF_PICKUNIT"
        val RF_LPN_VERIFY_ERROR = "RF_LPN_VERIFY_ERROR"
        val RF_SKIP = "RF_SKIP"
        val RF_PICK_ARTIFICIAL = "RF_PICK_ARTIFICIAL"
        val RF_ONHANDQTY = "RF_ONHANDQTY"
        val RF_SELECT_LOC = "RF_SELECT_LOC"
        val RF_MORE = "RF_MORE"
        val RF_SHORTPICK = "RF_SHORTPICK"
        val RF_SHORTPICKCONFIRM = "RF_SHORTPICKCONFIRM"
        val RF_QTY_CANT_BE_NULL = "RF_QTY_CANT_BE_NULL"
        val RF_PICKQTY_CANT_BE_ZERO = "RF_PICKQTY_CANT_BE_ZERO"
        val RF_CANT_PICK_OUT = "RF_CANT_PICK_OUT"
        val RF_SELECT_INVENTORY = "RF_SELECT_INVENTORY"
        val RF_SKU_VERIFY_ERROR = "RF_SKU_VERIFY_ERROR"
        val RF_LOT = "RF_LOT"
        val RF_MANUFACTUREDATE = "RF_MANUFACTUREDATE"
        val RF_EXPIRATIONDATE = "RF_EXPIRATIONDATE"
        val RF_AGINGDATE = "RF_AGINGDATE"
        val RF_NO_AVIVABLE_INV_LOC = "RF_NO_AVIVABLE_INV_LOC"
        val RF_WIDGET_ERROR = "RF_WIDGET_ERROR"
        val RF_PLEASE_SELECT_LOC = "RF_PLEASE_SELECT_LOC"
        val RF_PLEASE_SCAN_SKU = "RF_PLEASE_SCAN_SKU"
        val RF_JOBMODE = "RF_JOBMODE"
        val RF_TASK_BY_PLAID_CAR_ARTI = "RF_TASK_BY_PLAID_CAR_ARTI"
        val RF_TASK_BY_PLAID_CAR_SYS = "RF_TASK_BY_PLAID_CAR_SYS"
        val RF_TASK_BY_PICK_TASK_CODE = "RF_TASK_BY_PICK_TASK_CODE"
        val RF_SCAN_PLAID = "RF_SCAN_PLAID"
        val RF_PLAID_CANT_BE_NULL = "RF_PLAID_CANT_BE_NULL"
        val RF_POCCODE = "RF_POCCODE"
        val RF_PICK_DISTRIBUTE = "RF_PICK_DISTRIBUTE"
        //库存移库
        val RF_STOCK_QUERY = "RF_STOCK_QUERY"
        val RF_OWNER = "RF_OWNER"
        val RF_TRANSFER = "RF_TRANSFER"
        val RF_TRANSFER_QTY= "RF_TRANSFER_QTY"
        val RF_ORIGIN_LOC= "RF_ORIGIN_LOC"
        val RF_ORIGIN_LOC_CANT_BE_NULL= "RF_ORIGIN_LOC_CANT_BE_NULL"
        val RF_INV_QUERY_PAMARAS_CANT_BE_NULL= "RF_INV_QUERY_PAMARAS_CANT_BE_NULL"
        val RF_PLEASE_AT_LEAST_INPUT_ONE_OF= "RF_PLEASE_AT_LEAST_INPUT_ONE_OF"
        /**
         * Differs from RF_PLEASE_AT_LEAST_INPUT_ONE_OF only by the trailing 1; both exist as
         * separate keys, and each must be used by its own name.
         */
        val RF_PLEASE_AT_LEAST_INPUT_ONE_OF1= "RF_PLEASE_AT_LEAST_INPUT_ONE_OF1"
        val RF_LOCTRANSFER= "RF_LOCTRANSFER"
        val RF_INTRANSITQTY= "RF_INTRANSITQTY"
        val RF_ALLOCATEDQTY= "RF_ALLOCATEDQTY"
        val RF_LOCKEDQTY= "RF_LOCKEDQTY"
        val RF_FROZENQTY= "RF_FROZENQTY"
        val RF_ONHANDQTY_NOT_ENOUGH= "RF_ONHANDQTY_NOT_ENOUGH"
        val RF_AVAILIABLEQTY= "RF_AVAILIABLEQTY"
        val RF_SHORTPICKQTY_MUST_LESS_THAN_SYSQTY= "RF_SHORTPICKQTY_MUST_LESS_THAN_SYSQTY" //短拣数量必须小于系统数量
        val RF_RESET= "RF_RESET"
        val RF_PICK_TASK_COMPLETE= "RF_PICK_TASK_COMPLETE"
        //移动
        val RF_TARGET_LOC= "RF_TARGET_LOC"
        val RF_STOCK_QUERY_TRANSFER= "RF_STOCK_QUERY_TRANSFER"
        //查询库存
        val RF_SHELFLIFESTS= "RF_SHELFLIFESTS"
        /**
         * Two underscores follow RF in both the property and the value, so a key typed with one
         * underscore is a different string.
         */
        val RF__401_ERROR= "RF__401_ERROR" //鉴权失败, 账号/密码, 登录状态,请退出后重新登录!
        //波次补货
        val RF_WAVE_REPLISH_PICK= "RF_WAVE_REPLISH_PICK"
        val RF_WAVE_REPLISH= "RF_WAVE_REPLISH"
        val RF_LEISURE_REPLISH= "RF_LEISURE_REPLISH"
        val RF_DATA_ERROR_TASK_EMPTY= "RF_DATA_ERROR_TASK_EMPTY"
        val RF_CONFIRMANDCHANGELPN= "RF_CONFIRMANDCHANGELPN"
        val RF_CHANGELPN= "RF_CHANGELPN"
        val RF_CONFIRMANDSTARTPUT= "RF_CONFIRMANDSTARTPUT"
        val RF_WAVE_REPLISH_PUT= "RF_WAVE_REPLISH_PUT"
        val RF_SCAN_TASK_CODE_OR_LPN= "RF_SCAN_TASK_CODE_OR_LPN"
        val RF_TASKCODE_LPN_CANT_BE_NULL= "RF_TASKCODE_LPN_CANT_BE_NULL"
        /**
         * Separate from RF_QTY_TO_RECEIPT_CANT_BE_ZERO and RF_PICKQTY_CANT_BE_ZERO; the three
         * zero-quantity keys are distinct strings.
         */
        val RF_QTY_CANT_BE_ZERO= "RF_QTY_CANT_BE_ZERO"
        val RF_CANT_FIND_THE_LPN= "RF_CANT_FIND_THE_LPN"
        //ABC循环
        val RF_CYCLE_STD= "RF_CYCLE_STD"
        val RF_SCAN_LOC= "RF_SCAN_LOC"
        val RF_TASK_LIST_EMPTY= "RF_TASK_LIST_EMPTY"
        val RF_ADD_STOCK= "RF_ADD_STOCK"
        val RF_CYCLED_DIFF_ITEMS= "RF_CYCLED_DIFF_ITEMS"
        val RF_CYCLEDQTY= "RF_CYCLEDQTY"
        val RF_PLEASE_CHECK_QTY= "RF_PLEASE_CHECK_QTY"
        val RF_TO_CYCLE_ITEMS= "RF_TO_CYCLE_ITEMS"
        val RF_RE_CYCLE= "RF_RE_CYCLE"
        val RF_SYSQTY= "RF_SYSQTY"
        val RF_CYCLED_QTY= "RF_CYCLED_QTY"
        val RF_SYS= "RF_SYS"
        val RF_PLEASE_SELECT_COMPANY= "RF_PLEASE_SELECT_COMPANY"
        val RF_PLEASE_INPUT_SKU= "RF_PLEASE_INPUT_SKU"
        val RF_DIFF_ITEMS="RF_DIFF_ITEMS"
        val RF_CYCLE_ALL_ASZERO= "RF_CYCLE_ALL_ASZERO"
        val RF_STARTCYCLE= "RF_STARTCYCLE"
        /**
         * RF_CYCLE_ALL_ASZERO above and RF_IF_CYCLE_ALL_AS_ZERO further down are different strings
         * from this one; only an underscore or the IF_ prefix tells the three apart.
         */
        val RF_CYCLE_ALL_AS_ZERO= "RF_CYCLE_ALL_AS_ZERO"
        val RF_YES= "RF_YES"
        val RF_NO= "RF_NO"
        val RF_PLEASE_SELECT_ITEM= "RF_PLEASE_SELECT_ITEM"
        val RF_PLEASE_SELECT_ITEMS= "RF_PLEASE_SELECT_ITEMS"
        val RF_CYCLE_TODO_ITEMS= "RF_CYCLE_TODO_ITEMS"
        val RF_SAME_SKU_DIFF_ATTR= "RF_SAME_SKU_DIFF_ATTR"
        val RF_CYCLE_AS_EMPTY_LOC= "RF_CYCLE_AS_EMPTY_LOC"
        val RF_THE_LAST_CYCLE_TASK= "RF_THE_LAST_CYCLE_TASK"
        //按单拣货
        val RF_PICK_BY_ORDER= "RF_PICK_BY_ORDER"
        val RF_LABEL_PICK= "RF_LABEL_PICK"
        val RF_SCAN_CONTAINER_LPN= "RF_SCAN_CONTAINER_LPN"
        val RF_IF_QUICK_PICK= "RF_IF_QUICK_PICK"
        val RF_SCAN_CONTAINER_CODE= "RF_SCAN_CONTAINER_CODE"
        val RF_BIND2TRANSCONT= "RF_BIND2TRANSCONT"
        val RF_CONTAINER_PICK= "RF_CONTAINER_PICK"
        val RF_SCAN_TRANSCONT_CODE= "RF_SCAN_TRANSCONT_CODE"
        val RF_CONTAINER= "RF_CONTAINER"
        val RF_GROUPCARTCODE= "RF_GROUPCARTCODE"
        val RF_CART_CODE_CANT_BE_NULL= "RF_CART_CODE_CANT_BE_NULL"
        val RF_POSCODE= "RF_POSCODE"
        val RF_POSCODE_CANT_BE_NULL= "RF_POSCODE_CANT_BE_NULL"
        //周转箱收货
        val RF_GROUP_RECEIPT= "RF_GROUP_RECEIPT"
        val RF_SCAN_CART_CODE= "RF_SCAN_CART_CODE"
        val RF_SUM_QUERY= "RF_SUM_QUERY"
        val RF_SCAN_CART= "RF_SCAN_CART"
        val RF_CART_CODE_LEGHT_OUT_OF= "RF_CART_CODE_LEGHT_OUT_OF" //周转箱查询的条码长度过长
        val RF_CONTAINER_CODE_LEGHT_OUT_OF= "RF_CONTAINER_CODE_LEGHT_OUT_OF" //收货箱号码长度过长
        val RF_LPN_LEGHT_OUT_OF= "RF_LPN_LEGHT_OUT_OF" //LPN号码长度过长
        val RF_PLEASE_SELECT_UNIT= "RF_PLEASE_SELECT_UNIT"
        val RF_QTY_OUT_OF= "RF_QTY_OUT_OF" //数量超出上限
        val RF_LEISURE_REPLISH_PICK= "RF_LEISURE_REPLISH_PICK"
        val RF_LEISURE_REPLISH_PUT= "RF_LEISURE_REPLISH_PUT"
        val RF_NO_ITEM_TO_RECEIVED_FOR_CART_RECEIPT= "RF_NO_ITEM_TO_RECEIVED_FOR_CART_RECEIPT"
        val RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE= "RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE"
        val RF_IF_CYCLE_ALL_AS_ZERO= "RF_IF_CYCLE_ALL_AS_ZERO"
        val RF_IDENTIFY= "RF_IDENTIFY"
        val RF_THE_LOC_IS_EMPTY= "RF_THE_LOC_IS_EMPTY"
        //单件收货
        val RF_RECEIPT_CAONTAINER= "RF_RECEIPT_CAONTAINER"
        val RF_AUTO_CONFIRM_BY_LAST_ATTR_AND_NOT_ASK= "RF_AUTO_CONFIRM_BY_LAST_ATTR_AND_NOT_ASK"
        val RF_CANT_FIND_THE_RECEIPT_CONTAINER= "RF_CANT_FIND_THE_RECEIPT_CONTAINER"
        /**
         * Uses the CONTAINER form, while RF_SCAN_RECEIPT_CAONTAINER later in this group uses
         * CAONTAINER; they are distinct keys, and each must match letter for letter.
         */
        val RF_SCAN_RECEIPT_CONTAINER_CODE= "RF_SCAN_RECEIPT_CONTAINER_CODE"
        val RF_LPN_RECEIPT= "RF_LPN_RECEIPT"
        val RF_NO_ITEM_TO_RECEIVED_FOR_LPN_RECEIPT= "RF_NO_ITEM_TO_RECEIVED_FOR_LPN_RECEIPT"
        val RF_DETAILS_RECEIVED= "RF_DETAILS_RECEIVED"
        val RF_RECEIPT_CONTAINER_REPEATED= "RF_RECEIPT_CONTAINER_REPEATED"
        val RF_NO_DETAILS_RECEIVED= "RF_NO_DETAILS_RECEIVED"
        val RF_SCANDED_CONTAINERS= "RF_SCANDED_CONTAINERS"
        val RF_PLEASE_SCAN_CONTAINER_AT= "RF_PLEASE_SCAN_CONTAINER_AT"
        val RF_ANTI_SCAN= "RF_ANTI_SCAN"
        val RF_PLEASE_FIRST_SELECT_TO_BE_RECEIPT_CONTAINERS= "RF_PLEASE_FIRST_SELECT_TO_BE_RECEIPT_CONTAINERS"
        val RF_SUMMARY_CONTAINER_COUNT= "RF_SUMMARY_CONTAINER_COUNT"
        val RF_LPN_BATCH_RECEIPT_PUTAWAY_INDEX_TEMPLETE= "RF_LPN_BATCH_RECEIPT_PUTAWAY_INDEX_TEMPLETE"
        val RF_LACK_ACTION_PERMISSIONS= "RF_LACK_ACTION_PERMISSIONS"
        /**
         * RF_LACK_WAREHOUSE_PERMISSIONS, RF_LACK_MENU_PERMISSIONS, RF_LACK_ACTION_PERMISSIONS and
         * this key are four separate strings, alongside the general
         * RF_INSUFFICIENT_PERMISSIONS_TO_CONTINUE.
         */
        val RF_LACK_NAV_PERMISSIONS= "RF_LACK_NAV_PERMISSIONS"
        val RF_CONTAINERS_TO_BE_CLOSED= "RF_CONTAINERS_TO_BE_CLOSED"
        val RF_CONFIRMANDCLOSECONTAINER= "RF_CONFIRMANDCLOSECONTAINER"
        val RF_NO_CONTAINER_DATA_TO_CLOSE= "RF_NO_CONTAINER_DATA_TO_CLOSE"
        val RF_UNCLOSED_CONTAINES_DETAILS= "RF_UNCLOSED_CONTAINES_DETAILS"
        val RF_CONTINUE_RECEIPT= "RF_CONTINUE_RECEIPT"
        val RF_CLOSE_CONTAINER= "RF_CLOSE_CONTAINER"
        val RF_CANCLE_RECEIPT= "RF_CANCLE_RECEIPT"
        val RF_RECEIPTCONTAINER_CARTCODE= "RF_RECEIPTCONTAINER_CARTCODE"
        val RF_REJECT_REASON= "RF_REJECT_REASON"
        val RF_SCAN_RECEIPT_CAONTAINER= "RF_SCAN_RECEIPT_CAONTAINER"
        val RF_REJECT_RECEIPT= "RF_REJECT_RECEIPT"
        val RF_LOC_STATUS_DISABLE= "RF_LOC_STATUS_DISABLE"
        val RF_ITEM= "RF_ITEM"
        val RF_NO_ITEM_TO_RECEIVED_FOR_MIX_RECEIPT= "RF_NO_ITEM_TO_RECEIVED_FOR_MIX_RECEIPT"
        val RF_IF_CLOSE_CONTAINER= "RF_IF_CLOSE_CONTAINER"
        val RF_EXIST_UN_CLOSED_CONTAINER= "RF_EXIST_UN_CLOSED_CONTAINER"
        val RF_MIX_RECEIPT= "RF_MIX_RECEIPT"
        val RF_NO_ITEM_TO_REJECT= "RF_NO_ITEM_TO_REJECT"
        val RF_RECEIPT_CONTAINER_UNEXIST_OR_RECEIPTED= "RF_RECEIPT_CONTAINER_UNEXIST_OR_RECEIPTED"
        val RF_NO_NEXT_PAGE_TO_START= "RF_NO_NEXT_PAGE_TO_START"
        val RF_CANT_START_NEXT_PAGE_WITH_ID_IS_EMPTY= "RF_CANT_START_NEXT_PAGE_WITH_ID_IS_EMPTY"
        val RF_LPN_BATCH_RECEIPT= "RF_LPN_BATCH_RECEIPT"
        val RF_OPENQTY= "RF_OPENQTY"
        val RF_CHANGESERVERURL= "RF_CHANGESERVERURL"
        val RF_SERVER_URL_CANT_BE_EMPTY= "RF_SERVER_URL_CANT_BE_EMPTY"
        val RF_LPN_STAGE= "RF_LPN_STAGE"
        val RF_OUT_BOND_CONTAINER_QTY= "RF_OUT_BOND_CONTAINER_QTY"
        val RF_SCAN_TRAY= "RF_SCAN_TRAY"
        val RF_ADD_TO_TRAY= "RF_ADD_TO_TRAY"
        val RF_SCAN_ORDER_TRANSCONT_CONTAINER= "RF_SCAN_ORDER_TRANSCONT_CONTAINER"
        val RF_SCAN_ADD_QTY= "RF_SCAN_ADD_QTY"
        val RF_SCAN_REMOVE_QTY= "RF_SCAN_REMOVE_QTY"
        val RF_ADD_TO_CAGE= "RF_ADD_TO_CAGE"
        val RF_SCAN_CAGE_CODE= "RF_SCAN_CAGE_CODE"
        val RF_ANTI_SCAN_TO_CANCEL= "RF_ANTI_SCAN_TO_CANCEL"
        val RF_CUSTOMER_NAME= "RF_CUSTOMER_NAME"
        val RF_LPN_CODE= "RF_LPN_CODE"
        val RF_STAGELOC= "RF_STAGELOC"
        val RF_CONTAINER_STAGE= "RF_CONTAINER_STAGE"
        val RF_CONTAINER_CODE= "RF_CONTAINER_CODE"
        val RF_TRANSCONT_CODE= "RF_TRANSCONT_CODE"
        val RF_CHECK_BY_CARRIER= "RF_CHECK_BY_CARRIER"
        val RF_CHECK_BY_CUSTOMER= "RF_CHECK_BY_CUSTOMER"
        val RF_SHIPPING_ORDER_CODE= "RF_SHIPPING_ORDER_CODE"
        val RF_STAGE_BACK_NOTICE= "RF_STAGE_BACK_NOTICE"
        val RF_STAGELOC_CANT_BE_EMPTY= "RF_STAGELOC_CANT_BE_EMPTY"
        val RF_STAGE_LOC_USED_IF_CONTINUE= "RF_STAGE_LOC_USED_IF_CONTINUE"
        val RF_PALLET_LOAD= "RF_PALLET_LOAD"
        val RF_SCAN_LOAD_CODE= "RF_SCAN_LOAD_CODE"
        val RF_ADD= "RF_ADD"
        val RF_UNCLOSEDLOADORDER= "RF_UNCLOSEDLOADORDER"
        val RF_NEW_LOAD_ORDER= "RF_NEW_LOAD_ORDER"
        val RF_CARRIER= "RF_CARRIER"
        val RF_DRIVER= "RF_DRIVER"
        val RF_LICENSE_PLATE_NUMBER= "RF_LICENSE_PLATE_NUMBER"
        val RF_TEL= "RF_TEL"
        val RF_ENCLOSURE_CODE= "RF_ENCLOSURE_CODE"
        val RF_PLEASE_STAGE_BY_PALLET= "RF_PLEASE_STAGE_BY_PALLET"
        val RF_NO_UNCLOSED_LOAD= "RF_NO_UNCLOSED_LOAD"
        val RF_LOADED_QTY= "RF_LOADED_QTY"
        val RF_CAGE_LOAD= "RF_CAGE_LOAD"
        val RF_CONTAINER_LOAD= "RF_CONTAINER_LOAD"
        val RF_UNLOADED_QTY= "RF_UNLOADED_QTY"
        /**
         * Sits with RF_CHANGESERVERURL and RF_SERVER_URL_CANT_BE_EMPTY as distinct keys; none of
         * them holds a URL, only key text.
         */
        val RF_PLEASE_INPUT_SERVER_URL= "RF_PLEASE_INPUT_SERVER_URL"
        val RF_CHANGE_LANG= "RF_CHANGE_LANG"
        val RF_CHANGE_WAREHOUSE= "RF_CHANGE_WAREHOUSE"
        val RF_PALLET_STAGE_BACK_NOTICE= "RF_PALLET_STAGE_BACK_NOTICE"
        val RF_SCAN_ORDER_TRANSCONT_CONTAINER_WAYBILL= "RF_SCAN_ORDER_TRANSCONT_CONTAINER_WAYBILL"
        val RF_COLLECT_CS_WIDGET_CASE_SPECIFICATION= "RF_COLLECT_CS_WIDGET_CASE_SPECIFICATION"
        val RF_COLLECT_INVENTORYSTS= "RF_COLLECT_INVENTORYSTS"
        val RF_REJECT_REASON_LENGTH_OUT= "RF_REJECT_REASON_LENGTH_OUT"
        val RF_PLEASE_SCAN_SN= "RF_PLEASE_SCAN_SN"
        val RF_PLEASE_SCAN_TRACEABILITY_CODE= "RF_PLEASE_SCAN_TRACEABILITY_CODE"
        val RF_ITEM_NOT_FIND_BY_UNIT= "RF_ITEM_NOT_FIND_BY_UNIT"
        val RF_SKU_NOT_MATCH= "RF_SKU_NOT_MATCH"
        val RF_COLLECT_SN= "RF_COLLECT_SN"
        /**
         * The SN and TC keys come in pairs with the same suffix, for example RF_SN_REPEATED and
         * RF_TC_REPEATED, and each member of a pair is a separate string.
         */
        val RF_COLLECT_TC= "RF_COLLECT_TC"
        val RF_PARSE_FAILED= "RF_PARSE_FAILED"
        val RF_SN_REPEATED= "RF_SN_REPEATED"
        val RF_TC_REPEATED= "RF_TC_REPEATED"
        val RF_CANT_FIND_THE_SN= "RF_CANT_FIND_THE_SN"
        val RF_CANT_FIND_THE_TC= "RF_CANT_FIND_THE_TC"
        val RF_SN_VERIFY_FAILED= "RF_SN_VERIFY_FAILED"
        val RF_TC_VERIFY_FAILED= "RF_TC_VERIFY_FAILED"
        val RF_SERIAL_NUMBER= "RF_SERIAL_NUMBER"
        val RF_TRACKING_CODE= "RF_TRACKING_CODE"
        val RF_BACK= "RF_BACK"
        val RF_SCANDED_SNS= "RF_SCANDED_SNS"
        val RF_SERIAL_NUMBER_QTY_NOT_MATCH= "RF_SERIAL_NUMBER_QTY_NOT_MATCH"
        val RF_SERIAL_NUMBER_NOT_MATCH= "RF_SERIAL_NUMBER_NOT_MATCH"
        val RF_TRACKING_CODE_NOT_MATCH= "RF_TRACKING_CODE_NOT_MATCH"
        val RF_QTY_NOT_MATCH= "RF_QTY_NOT_MATCH"
        val RF_NUM_CANT_OUT_OF= "RF_NUM_CANT_OUT_OF"
        val RF_SERIAL_NUM_MUST_SAME_WITH_SYS= "RF_SERIAL_NUM_MUST_SAME_WITH_SYS"
        val RF_SERIAL_NUMBER_NOT_EXIST= "RF_SERIAL_NUMBER_NOT_EXIST"
        val RF_TRACKING_CODE_NOT_EXIST= "RF_TRACKING_CODE_NOT_EXIST"
        val RF_TOTAL_COLLECT_QTY= "RF_TOTAL_COLLECT_QTY"
        val RF_SN_COLLECTED_QTY_MUST_SAME_WITH_TOTAL= "RF_SN_COLLECTED_QTY_MUST_SAME_WITH_TOTAL"
        val RF_TC_COLLECTED_QTY_MUST_SAME_WITH_TOTAL= "RF_TC_COLLECTED_QTY_MUST_SAME_WITH_TOTAL"
        val RF_THE_LOC_IS_DISABLE= "RF_THE_LOC_IS_DISABLE"
        val RF_TRANSFERABLE_QTY= "RF_TRANSFERABLE_QTY"
        /**
         * RF_LENGTH_OUT_OF, RF_NUM_CANT_OUT_OF and RF_QTY_OUT_OF are separate keys with no shared
         * value.
         */
        val RF_LENGTH_OUT_OF= "RF_LENGTH_OUT_OF"
        val RF_CANT_SKIP_LOCAL= "RF_CANT_SKIP_LOCAL"
        val RF_SCAN_PLAID_ARTI= "RF_SCAN_PLAID_ARTI"
        val RF_SCAN_PLAID_SYS= "RF_SCAN_PLAID_SYS"
        val RF_RUNTIME_ERROR= "RF_RUNTIME_ERROR"
        /**
         * RF_DATA_ERROR_FIRST and RF_DATA_ERROR_LAST are plain keys like the rest; their position
         * at the end of the object carries no order or numbering in Kotlin.
         */
        val RF_DATA_ERROR_FIRST= "RF_DATA_ERROR_FIRST"
        val RF_DATA_ERROR_LAST= "RF_DATA_ERROR_LAST"
    }

}
