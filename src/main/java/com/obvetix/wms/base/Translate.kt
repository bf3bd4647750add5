/*
 * Resolves display strings by key for the app, and keeps the current language code in memory.
 * translate checks the server table transDat first, then the built-in Chinese map
 * defaultTransLate, and finally returns the key itself. The language code moves from
 * SharedPreferences into lang through init, is written back by save, and is sent as the "lang"
 * header when the activity overload of load fetches a table through Net. Login screens use a
 * separate map, loginTransDat, which syncLogin requests and transLogin reads. Call init (or
 * lang(String)) before load, because load reads lang at the moment it is called.
 */
package com.obvetix.wms.base

import android.content.Context
import android.content.SharedPreferences
import com.obvetix.wms.base.entity.LangEntityData
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.Progress
import com.obvetix.wms.constant.Constant

/**
 * As a Kotlin object there is one instance per process, so lang, loginTransDat and the lazily
 * built tables are shared by every caller. A change made from one screen is seen by all the
 * others.
 */
object Translate {
    /**
     * 通用翻译数据
     */
    val transDat by lazy(TransDatFactory)
    /**
     * 登录实时翻译数据
     */
    var loginTransDat:MutableMap<String,String>? = null
    /**
     * Built by LangsFactory on first access. enableLangs treats an empty list as not yet available
     * and only then asks the server, so whatever LangsFactory returns decides whether the first
     * enableLangs call goes to the network.
     */
    val langs by lazy(LangsFactory)

    /**
     * Starts as "zh-cn" and stays that way until init finds a stored non-empty value or
     * lang(String) is called. It lives only in memory; save is the separate step that persists a
     * code.
     */
    private var lang = "zh-cn"

    /**
     * 默认翻译数据
     */
    val defaultTransLate = mapOf(
            Constant.TrasnKey.RF_LOGIN to "登录",
            Constant.TrasnKey.RF_INSUFFICIENT_PERMISSIONS_TO_CONTINUE to "权限不足，无法继续",
            Constant.TrasnKey.RF_THE_NETWORK_IS_UNAVAILABLE to "网络不可用，请检查设置",
            Constant.TrasnKey.RF_UN_KNOWN_ERROR to "未知错误",

            Constant.TrasnKey.RF_ILLEGAL_INPUT to "不合法的输入",
            Constant.TrasnKey.RF_DATA_ERROR to "数据异常",
            Constant.TrasnKey.RF_SUBMIT to "提交",
            Constant.TrasnKey.RF_TEMPLETE_PARSE_ERROR to "模板解析出错",
            Constant.TrasnKey.RF_ITEMCODE to "货品编码",
            Constant.TrasnKey.RF_ITEMNAME to "货品名称",
            Constant.TrasnKey.RF_COMPANYCODE to "货主编码",
            Constant.TrasnKey.RF_DATA_ERROR_NO_PAGE to "数据异常，没有页面配置信息",
            Constant.TrasnKey.RF_RECEIPT_BY_PIECE to "是否逐件扫码",
            Constant.TrasnKey.RF_QUICK_PUTAWAY_SYS to "快速上架(系统)",
            Constant.TrasnKey.RF_QUICK_PUTAWAY_ARTI to "快速上架(人工)",
            Constant.TrasnKey.RF_MANUAL_COLLECT_CONTAINERCODE to "人工采集箱号",

            Constant.TrasnKey.RF_PLEASE_INPUT_USER to "请输入用户名",
            Constant.TrasnKey.RF_PLEASE_INPUT_PWD to "请输入密码",
            Constant.TrasnKey.RF_LOGOUT to "退出登录",
            Constant.TrasnKey.RF_LACK_WAREHOUSE_PERMISSIONS to "该用户未拥有仓库权限，请先配置",
            Constant.TrasnKey.RF_PRESS_ONCE_MORE_TO_EXIT to "再按一次退出应用",

            Constant.TrasnKey.RF_SCAN_RECEIPT_CODE to "扫描入库单号/外部单号",
            Constant.TrasnKey.RF_STANDARD_RECEIPT to "标准收货",
            Constant.TrasnKey.RF_CONFIRM to "确认",
            Constant.TrasnKey.RF_RECEIPT_CODE_CANT_BE_EMPTY to "入库单号不能为空",
            Constant.TrasnKey.RF_DATA_ERROR_THIS_PAGE_IS_NULL to "数据异常，找不到当前页面描述",
            Constant.TrasnKey.RF_SCAN_SKU to "扫描货品",
            Constant.TrasnKey.RF_ORDER_CODE to "单号:",
            Constant.TrasnKey.RF_RECEIPT_PLATFORM to "收货月台",
            Constant.TrasnKey.RF_CANCLE to "取消",
            Constant.TrasnKey.RF_DETAILS_TO_BE_RECEIVED to "待收明细",
            Constant.TrasnKey.RF_ITEMCODE_CANT_BE_NULL to "货品编码不能为空",
            Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_THE_PAGE to "数据异常,找不到指定页面",
            Constant.TrasnKey.RF_NO_DETAILS_TO_RECEIVE to "没有待收明细",
            Constant.TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE to "货品不存在或已收货完成",
            Constant.TrasnKey.RF_CS_WIDGET to "尺寸 &amp; 箱规",

            Constant.TrasnKey.RF_LENGTH to "长度",
            Constant.TrasnKey.RF_WIDTH to "宽度",
            Constant.TrasnKey.RF_HEIGHT to "高度",
            Constant.TrasnKey.RF_UNIT to "单位",
            Constant.TrasnKey.RF_CS to "箱",

            Constant.TrasnKey.RF_UNITQTY to  "单位数量",
            Constant.TrasnKey.RF_SKUCODE to "货品编码",
            Constant.TrasnKey.RF_SKUNAME to "货品名称",
            Constant.TrasnKey.RF_COLLECT_NOT_COMPLETE to "信息采集未完成",
            Constant.TrasnKey.RF_WIDGET to "重量",
            Constant.TrasnKey.RF_CANT_BE_NULL to  "不能为空",

            Constant.TrasnKey.RF_SCAN_BY_PIECE to "逐件扫码",
            Constant.TrasnKey.RF_SIZE_WIDGET to "尺寸&amp;重量",
            Constant.TrasnKey.RF_UNITCSQTY to "单箱数量",
            Constant.TrasnKey.RF_QTY_TO_BE_RECEIPTED to "待收数量",
            Constant.TrasnKey.RF_SCAN_ORDER_CODE to "扫描单号",
            Constant.TrasnKey.RF_QTY to "数量",
            Constant.TrasnKey.RF_TOTALQTY to "总数量",

            Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_UNIT to "数据异常，找不到换算单位",
            Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET to "数据异常,找不到控件",
            Constant.TrasnKey.RF_RECEIPT_PIECE to "逐件收货",
            Constant.TrasnKey.RF_AGGREGATION_RECEIPT_UNITS to "汇总收货拆分到单位",
            Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE to "找不到条码",
            Constant.TrasnKey.RF_INVENTORYSTS to "库存状态",
            Constant.TrasnKey.RF_DISPOSALCODE to "处置代码",
            Constant.TrasnKey.RF_INVENTORYSTS_CANT_BE_NULL to "库存状态不能为空",
            Constant.TrasnKey.RF_QTY_TO_RECEIPT_CANT_BE_ZERO to "收货数量不能为0",
            Constant.TrasnKey.RF_RECEIPT_COMPLETE to "收货完成",
            Constant.TrasnKey.RF_ATTRIBUTE_COLLECT to "采集批次属性",

            Constant.TrasnKey.RF_PLEASE_INPUT to "请输入",
            Constant.TrasnKey.RF_FORMATTER_ERROR to "格式错误",
            Constant.TrasnKey.RF_LENGTH_FORMATTER_ERROR to "{} 长度限制，最小{},最大{}",
            Constant.TrasnKey.RF_MANUFACTUREDATE_CANT_AFTER_TO_EXPIRATIONDATE to "生产日期不可大于失效日期",
            Constant.TrasnKey.RF_MANUFACTUREDATE_CANT_AFTER_TO_NOW to "生产日期不可大于当前日期",
            Constant.TrasnKey.RF_REJECT_RECEIPT_FOR_EXPIRATIONDATE to "当前箱货品已超过收货预警天数,禁止收货!",
            Constant.TrasnKey.RF_IF_RECEIPT_WITH_EXPIRATIONDATE to "当前箱货品已超过收货预警天数,请确认是否继续收货",
            Constant.TrasnKey.RF_COLLECT_RECEIPT_CAONTAINER to "采集入库箱",
            Constant.TrasnKey.RF_CONTAINERCODE_CANT_BE_NULL to "入库箱号不能为空",
            Constant.TrasnKey.RF_TOTAL to "共",
            Constant.TrasnKey.RF_RECEIPT_CONTAINER_TEMPLETE to "共 {} {} 当前第 {} {}  共 {} {}",
            Constant.TrasnKey.RF_SYSTEM_PARAMETER_AUTOLOCATE_MUST_BE_OPEN to "系统参数需开启自动定位",
            Constant.TrasnKey.RF_ACTION_SUCCESS to "操作成功",
            Constant.TrasnKey.RF_QUICK_PUTAWAY to "快速上架",
            Constant.TrasnKey.RF_TOLOCATION to "上架库位",
            Constant.TrasnKey.RF_RECEIPT_UNIT to "收货单位",
            Constant.TrasnKey.RF_PLEASE_SELECT_SPILTE_UNIT to "请选择汇总拆分单位",
            Constant.TrasnKey.RF_PUTAWAY_INDEX_TEMPLETE to "共 {} {} ,当前第 {} LPN 共 {} LPN",
            Constant.TrasnKey.RF_PUTAWAY_LOCATION_CANT_BE_NULL to "上架库位不能为空",
            Constant.TrasnKey.RF_RECOMMEND_LOC to "推荐库位",
            Constant.TrasnKey.RF_LACK_MENU_PERMISSIONS to "缺少菜单权限",

            Constant.TrasnKey.RF_SCAN_LPN to "扫描LPN",
            Constant.TrasnKey.RF_LPN_CANT_BE_NULL to "LPN不能为空",
            Constant.TrasnKey.RF_CHANGELOC to "换库位",
            Constant.TrasnKey.RF_CONFIRM_LOC to "确认库位",
            Constant.TrasnKey.RF_CONFIRM_LPN to "确认LPN",
            Constant.TrasnKey.RF_CANT_BE_THE_LOC to "不能是当前库位",
            Constant.TrasnKey.RF_NO_ITEM_TO_RECEIVED_FOR_STD_RECEIPT to "当前入库单无标准收货数据",
            Constant.TrasnKey.RF_COLLECT to "采集",
            Constant.TrasnKey.RF_SIZE to "尺寸",
            Constant.TrasnKey.RF_CASE_SPECIFICATION to "箱规",
            Constant.TrasnKey.RF_DATE_FORMATTER_ERROR to "日期格式错误",

            Constant.TrasnKey.RF_RECEIPT_PLATFORM_CANT_BE_NULL to "收货月台不能为空",
            Constant.TrasnKey.RF_CONFIRM_PUTAWAY to "确认上架",
            Constant.TrasnKey.RF_THELOC_AND_THELPN_CANT_SAME_TO_ORIGIN to "确认库位’和‘确认LPN’至少要一个和原推荐不一样",
            Constant.TrasnKey.RF_ISNOT_STD_PUTAWAY_TASK to "该任务不是“标准上架或混箱上架",
            Constant.TrasnKey.RF_SUMMARY_PICK to "汇总拣货",
            Constant.TrasnKey.RF_PICK_VERIFY_LOC to "库位校验",
            Constant.TrasnKey.RF_PICK_VERIFY_ITEM to "货品校验",
            Constant.TrasnKey.RF_SCAN_TASK_CODE to "扫描任务号",
            Constant.TrasnKey.RF_TASK_CODE_CANT_BE_NULL to "任务号不能为空",
            Constant.TrasnKey.RF_LOCATION to "库位",
            Constant.TrasnKey.RF_SKU to "货品",
            Constant.TrasnKey.RF_LOC_CANT_BE_NULL to "库位不能为空",
            Constant.TrasnKey.RF_LOC_VERIFY_ERROR to "库位校验失败",
            Constant.TrasnKey.RF_SKU_CODE_CANT_BE_NULL to "货品编码不能为空",
            Constant.TrasnKey.RF_PLANTEDQTY to "计划数量",
            Constant.TrasnKey.RF_PICKQTY to "拣货数量",
            Constant.TrasnKey.RF_PICKUNIT to "拣货单位",
            Constant.TrasnKey.RF_LPN_VERIFY_ERROR to "LPN校验失败",
            Constant.TrasnKey.RF_SKIP to  "跳过",
            Constant.TrasnKey.RF_PICK_ARTIFICIAL to "人工拣货",
            Constant.TrasnKey.RF_ONHANDQTY to "在库数量",
            Constant.TrasnKey.RF_SELECT_LOC to "选择库存",
            Constant.TrasnKey.RF_MORE to "更多",
            Constant.TrasnKey.RF_SHORTPICK to "短拣",
            Constant.TrasnKey.RF_SHORTPICKCONFIRM to "短拣确认",
            Constant.TrasnKey.RF_QTY_CANT_BE_NULL to  "数量不能为空",
            Constant.TrasnKey.RF_PICKQTY_CANT_BE_ZERO to "拣货数量不可为0，如果当前库位缺货请使用【短拣】功能",
            Constant.TrasnKey.RF_CANT_PICK_OUT to "不可进行超拣",
            Constant.TrasnKey.RF_SELECT_INVENTORY to "选择库存",
            Constant.TrasnKey.RF_SKU_VERIFY_ERROR to "货品校验失败",
            Constant.TrasnKey.RF_LOT to "批号",
            Constant.TrasnKey.RF_MANUFACTUREDATE to "生产日期",
            Constant.TrasnKey.RF_EXPIRATIONDATE to "失效日期",
            Constant.TrasnKey.RF_AGINGDATE to  "入库日期",
            Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC to "没有可用库存",
            Constant.TrasnKey.RF_WIDGET_ERROR to "控件异常",
            Constant.TrasnKey.RF_PLEASE_SELECT_LOC to "请选择库存",
            Constant.TrasnKey.RF_PLEASE_SCAN_SKU to "请扫描货品",

            Constant.TrasnKey.RF_JOBMODE to "作业方式",
            Constant.TrasnKey.RF_TASK_BY_PLAID_CAR_ARTI to "按格子车人工认领",
            Constant.TrasnKey.RF_TASK_BY_PLAID_CAR_SYS to  "按格子车自动获取",
            Constant.TrasnKey.RF_TASK_BY_PICK_TASK_CODE to "按拣货任务号",
            Constant.TrasnKey.RF_SCAN_PLAID to "扫描格子车",
            Constant.TrasnKey.RF_PLAID_CANT_BE_NULL to "格子车不能为空",
            Constant.TrasnKey.RF_POCCODE to "位置号",
            Constant.TrasnKey.RF_PICK_DISTRIBUTE to "边拣边分",
            Constant.TrasnKey.RF_STOCK_QUERY to "库存查询",
            Constant.TrasnKey.RF_OWNER to  "货主",
            Constant.TrasnKey.RF_TRANSFER to  "移库",
            Constant.TrasnKey.RF_TRANSFER_QTY to  "移库数量",
            Constant.TrasnKey.RF_ORIGIN_LOC to  "源库位",
            Constant.TrasnKey.RF_ORIGIN_LOC_CANT_BE_NULL to "源库位不能为空",
            Constant.TrasnKey.RF_INV_QUERY_PAMARAS_CANT_BE_NULL to "库存查询参数不能为空",
            Constant.TrasnKey.RF_PLEASE_AT_LEAST_INPUT_ONE_OF to "请至少输入[库位] [LPN] [货品] 中任意一个查询条件",
            Constant.TrasnKey.RF_PLEASE_AT_LEAST_INPUT_ONE_OF1 to "请至少输入[库位] [货品] 中任意一个查询条件",
            Constant.TrasnKey.RF_LOCTRANSFER to "整库位移库",
            Constant.TrasnKey.RF_INTRANSITQTY to "待入数量",
            Constant.TrasnKey.RF_ALLOCATEDQTY to "分配数量",
            Constant.TrasnKey.RF_LOCKEDQTY to "锁定数量",
            Constant.TrasnKey.RF_FROZENQTY to "冻结数量",
            Constant.TrasnKey.RF_ONHANDQTY_NOT_ENOUGH to "可用数量不足",
            Constant.TrasnKey.RF_AVAILIABLEQTY to  "可用数量",
            Constant.TrasnKey.RF_SHORTPICKQTY_MUST_LESS_THAN_SYSQTY to "短拣确认拣货数量必须小于计划数量",
            Constant.TrasnKey.RF_RESET to "重置",

            Constant.TrasnKey.RF_PICK_TASK_COMPLETE to "全部拣货完成",
            Constant.TrasnKey.RF_TARGET_LOC to "目标库位",
            Constant.TrasnKey.RF_STOCK_QUERY_TRANSFER to "库存查询-移库",
            Constant.TrasnKey.RF_SHELFLIFESTS to "效期状态",
            Constant.TrasnKey.RF__401_ERROR to "您的账号已在其它地方登录，当前的账号已退出",
            // 菜单
            Constant.TrasnKey.RF_WAVE_REPLISH_PICK to "波次补货-拣货",
            Constant.TrasnKey.RF_WAVE_REPLISH to "波次补货",
            Constant.TrasnKey.RF_LEISURE_REPLISH to "闲时补货",
            Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY to "数据异常，没有可执行任务",
            Constant.TrasnKey.RF_CONFIRMANDCHANGELPN to "确认并更换LPN",
            Constant.TrasnKey.RF_CHANGELPN to "更换LPN",
            Constant.TrasnKey.RF_CONFIRMANDSTARTPUT to "确认并开始上架",
            Constant.TrasnKey.RF_WAVE_REPLISH_PUT to "波次补货-上架",
            Constant.TrasnKey.RF_SCAN_TASK_CODE_OR_LPN to "扫描任务号/LPN",
            Constant.TrasnKey.RF_TASKCODE_LPN_CANT_BE_NULL to "任务号/LPN 不能为空",
            Constant.TrasnKey.RF_QTY_CANT_BE_ZERO to "数量不能为0",
            Constant.TrasnKey.RF_CANT_FIND_THE_LPN to "找不到该LPN",

            Constant.TrasnKey.RF_CYCLE_STD to "标准盘点",
            Constant.TrasnKey.RF_SCAN_LOC to "扫描库位",
            Constant.TrasnKey.RF_TASK_LIST_EMPTY to "没有可执行任务",
            Constant.TrasnKey.RF_ADD_STOCK to "添加库存",
            Constant.TrasnKey.RF_CYCLED_DIFF_ITEMS to "已盘差异明细",
            Constant.TrasnKey.RF_CYCLEDQTY to "实盘数量",
            Constant.TrasnKey.RF_PLEASE_CHECK_QTY to "实盘数量不等于系统数量请再次确认",
            Constant.TrasnKey.RF_TO_CYCLE_ITEMS to "待盘明细",
            Constant.TrasnKey.RF_RE_CYCLE to "重新盘点",
            Constant.TrasnKey.RF_SYSQTY to "系统数量",
            Constant.TrasnKey.RF_CYCLED_QTY to "实盘",
            Constant.TrasnKey.RF_SYS to "系统",
            Constant.TrasnKey.RF_PLEASE_SELECT_COMPANY to "请选择货主",
            Constant.TrasnKey.RF_PLEASE_INPUT_SKU to "请扫描货品",
            Constant.TrasnKey.RF_DIFF_ITEMS to  "差异明细",
            Constant.TrasnKey.RF_CYCLE_ALL_ASZERO to "全部盘0",
            Constant.TrasnKey.RF_STARTCYCLE to "开始盘点",
            Constant.TrasnKey.RF_CYCLE_ALL_AS_ZERO to "全部盘0",
            Constant.TrasnKey.RF_YES to  "是",
            Constant.TrasnKey.RF_NO to "否",
            Constant.TrasnKey.RF_PLEASE_SELECT_ITEM to "请选择一条明细",
            Constant.TrasnKey.RF_PLEASE_SELECT_ITEMS to "请先选择明细",
            Constant.TrasnKey.RF_CYCLE_TODO_ITEMS to  "待盘明细",
            Constant.TrasnKey.RF_SAME_SKU_DIFF_ATTR to "同品多批",
            Constant.TrasnKey.RF_CYCLE_AS_EMPTY_LOC to  "该库位为空,是否盘空?",
            Constant.TrasnKey.RF_THE_LAST_CYCLE_TASK to "已为最后一个盘点任务",

            Constant.TrasnKey.RF_PICK_BY_ORDER to "按单拣货",
            Constant.TrasnKey.RF_LABEL_PICK to "标签拣货",
            Constant.TrasnKey.RF_SCAN_CONTAINER_LPN to "扫描箱号/托号",
            Constant.TrasnKey.RF_IF_QUICK_PICK to "是否快速拣货",
            Constant.TrasnKey.RF_SCAN_CONTAINER_CODE to "扫描出库箱号",
            Constant.TrasnKey.RF_BIND2TRANSCONT to "绑定周转箱",
            Constant.TrasnKey.RF_CONTAINER_PICK to "拼箱拣货",
            Constant.TrasnKey.RF_SCAN_TRANSCONT_CODE to "扫描周转箱",
            Constant.TrasnKey.RF_CONTAINER to  "出库箱",
            Constant.TrasnKey.RF_GROUPCARTCODE to "组车号",
            Constant.TrasnKey.RF_CART_CODE_CANT_BE_NULL to "车号不能为空",
            Constant.TrasnKey.RF_POSCODE to "位置号",
            Constant.TrasnKey.RF_POSCODE_CANT_BE_NULL to "位置号不能为空",
            Constant.TrasnKey.RF_GROUP_RECEIPT to "组车收货",
            Constant.TrasnKey.RF_SCAN_CART_CODE to "扫描车号",
            Constant.TrasnKey.RF_SUM_QUERY to "汇总查询",
            Constant.TrasnKey.RF_SCAN_CART to "扫描车号",
            Constant.TrasnKey.RF_CART_CODE_LEGHT_OUT_OF to "车号长度过长",
            Constant.TrasnKey.RF_CONTAINER_CODE_LEGHT_OUT_OF to "入库箱号长度超出",
            Constant.TrasnKey.RF_LPN_LEGHT_OUT_OF to  "LPN长度过长",
            Constant.TrasnKey.RF_PLEASE_SELECT_UNIT to "请选择单位",
            Constant.TrasnKey.RF_QTY_OUT_OF to  "数量超出",
            Constant.TrasnKey.RF_LEISURE_REPLISH_PICK to "闲时补货-拣货",
            Constant.TrasnKey.RF_LEISURE_REPLISH_PUT to "闲时补货-上架",
            Constant.TrasnKey.RF_NO_ITEM_TO_RECEIVED_FOR_CART_RECEIPT to "当前入库单无组车收货数据",
            Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE to "此货品不在当前盘点任务",
            Constant.TrasnKey.RF_IF_CYCLE_ALL_AS_ZERO to "请确认实盘数量是否都为0",
            Constant.TrasnKey.RF_IDENTIFY to "确认",
            Constant.TrasnKey.RF_THE_LOC_IS_EMPTY to "当前库位为空",
            Constant.TrasnKey.RF_RECEIPT_CAONTAINER to "入库箱号",
            Constant.TrasnKey.RF_AUTO_CONFIRM_BY_LAST_ATTR_AND_NOT_ASK to  "默认上次收货属性，无需确认",
            Constant.TrasnKey.RF_CANT_FIND_THE_RECEIPT_CONTAINER to "找不到该入库箱",
            Constant.TrasnKey.RF_SCAN_RECEIPT_CONTAINER_CODE to "扫描入库箱",
            Constant.TrasnKey.RF_LPN_RECEIPT to "码盘收货",
            Constant.TrasnKey.RF_NO_ITEM_TO_RECEIVED_FOR_LPN_RECEIPT to "当前入库单无码盘收货数据",
            Constant.TrasnKey.RF_DETAILS_RECEIVED to "已扫明细",
            Constant.TrasnKey.RF_RECEIPT_CONTAINER_REPEATED to "入库箱号重复",
            Constant.TrasnKey.RF_NO_DETAILS_RECEIVED to "没有已扫明细",
            Constant.TrasnKey.RF_SCANDED_CONTAINERS to "已扫箱数",
            Constant.TrasnKey.RF_PLEASE_SCAN_CONTAINER_AT to "请扫描货品【{}】入库箱",
            Constant.TrasnKey.RF_ANTI_SCAN to  "反扫",
            Constant.TrasnKey.RF_PLEASE_FIRST_SELECT_TO_BE_RECEIPT_CONTAINERS to "请先扫描待收入库箱号",
            Constant.TrasnKey.RF_SUMMARY_CONTAINER_COUNT to  "汇总箱数",
            Constant.TrasnKey.RF_LPN_BATCH_RECEIPT_PUTAWAY_INDEX_TEMPLETE to "共 {} {} ,当前第 {} {}",
            Constant.TrasnKey.RF_LACK_ACTION_PERMISSIONS to "缺少操作权限",
            Constant.TrasnKey.RF_LACK_NAV_PERMISSIONS to "缺少菜单权限",
            Constant.TrasnKey.RF_CONTAINERS_TO_BE_CLOSED to "未关箱",
            Constant.TrasnKey.RF_CONFIRMANDCLOSECONTAINER to "确认并关箱",
            Constant.TrasnKey.RF_NO_CONTAINER_DATA_TO_CLOSE to "没有未关箱",
            Constant.TrasnKey.RF_UNCLOSED_CONTAINES_DETAILS to "未关入库箱-详情",
            Constant.TrasnKey.RF_CONTINUE_RECEIPT to "继续收货",
            Constant.TrasnKey.RF_CLOSE_CONTAINER to "关箱",
            Constant.TrasnKey.RF_CANCLE_RECEIPT to "取消收货",
            Constant.TrasnKey.RF_RECEIPTCONTAINER_CARTCODE to "入库箱/车号",
            Constant.TrasnKey.RF_REJECT_REASON to "拒收原因",
            Constant.TrasnKey.RF_SCAN_RECEIPT_CAONTAINER to "扫描入库箱",
            Constant.TrasnKey.RF_REJECT_RECEIPT to "拒收",
            Constant.TrasnKey.RF_LOC_STATUS_DISABLE to "库位已禁用",
            Constant.TrasnKey.RF_ITEM to "品项",
            Constant.TrasnKey.RF_NO_ITEM_TO_RECEIVED_FOR_MIX_RECEIPT to "当前入库单无混箱收货数据",

            Constant.TrasnKey.RF_IF_CLOSE_CONTAINER to "是否关箱?",
            Constant.TrasnKey.RF_EXIST_UN_CLOSED_CONTAINER to "存在未关入库箱",
            Constant.TrasnKey.RF_MIX_RECEIPT to "混箱收货",
            Constant.TrasnKey.RF_NO_ITEM_TO_REJECT to "当前入库单无可拒收数据",
            Constant.TrasnKey.RF_RECEIPT_CONTAINER_UNEXIST_OR_RECEIPTED to "入库箱不存在或已收货完成",
            Constant.TrasnKey.RF_NO_NEXT_PAGE_TO_START to "当前页面为最后一页，无法打开下一页面",
            Constant.TrasnKey.RF_CANT_START_NEXT_PAGE_WITH_ID_IS_EMPTY to "下一页面id为空，无法打开",
            Constant.TrasnKey.RF_LPN_BATCH_RECEIPT to "码盘批量收货",
            Constant.TrasnKey.RF_OPENQTY to "待收数量",
            Constant.TrasnKey.RF_CHANGESERVERURL to "切换服务器地址",
            Constant.TrasnKey.RF_SERVER_URL_CANT_BE_EMPTY to "服务器地址不能为空",
            Constant.TrasnKey.RF_LPN_STAGE to "托盘集货",
            Constant.TrasnKey.RF_OUT_BOND_CONTAINER_QTY to  "出库箱数",
            Constant.TrasnKey.RF_SCAN_TRAY to "扫描托盘号",
            Constant.TrasnKey.RF_ADD_TO_TRAY to "移入托盘",
            Constant.TrasnKey.RF_SCAN_ORDER_TRANSCONT_CONTAINER_WAYBILL to "扫描出库箱号/周转箱号/快递单号",
            Constant.TrasnKey.RF_SCAN_ORDER_TRANSCONT_CONTAINER to "扫描出库箱号/周转箱号",
            Constant.TrasnKey.RF_SCAN_ADD_QTY to "扫描移入箱数",
            Constant.TrasnKey.RF_SCAN_REMOVE_QTY to "取消移入箱数",
            Constant.TrasnKey.RF_ADD_TO_CAGE to "移入快递笼车",
            Constant.TrasnKey.RF_SCAN_CAGE_CODE to "扫描笼车号",
            Constant.TrasnKey.RF_ANTI_SCAN_TO_CANCEL to "反扫取消",
            Constant.TrasnKey.RF_CUSTOMER_NAME to "客户名称",
            Constant.TrasnKey.RF_LPN_CODE to "托盘号",
            Constant.TrasnKey.RF_STAGELOC to "集货位",
            Constant.TrasnKey.RF_CONTAINER_STAGE to "出库箱集货",
            Constant.TrasnKey.RF_CONTAINER_CODE to "出库箱号",
            Constant.TrasnKey.RF_TRANSCONT_CODE to "周转箱号",
            Constant.TrasnKey.RF_CHECK_BY_CARRIER to "按承运商检验",
            Constant.TrasnKey.RF_CHECK_BY_CUSTOMER to "按客户检验",
            Constant.TrasnKey.RF_SHIPPING_ORDER_CODE to "出库单号",
            Constant.TrasnKey.RF_STAGE_BACK_NOTICE to "当前操作未完成，如需退出请将当前扫描出库箱拿出",
            Constant.TrasnKey.RF_STAGELOC_CANT_BE_EMPTY to  "集货位不能为空",
            Constant.TrasnKey.RF_STAGE_LOC_USED_IF_CONTINUE to "当前集货库位已绑定其它客户/承运商是否继续",
            Constant.TrasnKey.RF_PALLET_LOAD to "托盘装载",
            Constant.TrasnKey.RF_SCAN_LOAD_CODE to "扫描装载单号",
            Constant.TrasnKey.RF_ADD to  "新增",

            Constant.TrasnKey.RF_UNCLOSEDLOADORDER to  "未关装载单",
            Constant.TrasnKey.RF_NEW_LOAD_ORDER to "新增装载单",
            Constant.TrasnKey.RF_CARRIER to  "承运商",
            Constant.TrasnKey.RF_DRIVER to "司机",
            Constant.TrasnKey.RF_LICENSE_PLATE_NUMBER to "车牌号",
            Constant.TrasnKey.RF_TEL to "电话",
            Constant.TrasnKey.RF_ENCLOSURE_CODE to "封箱码",
            Constant.TrasnKey.RF_PLEASE_STAGE_BY_PALLET to "请按托盘集货",
            Constant.TrasnKey.RF_NO_UNCLOSED_LOAD to "没有未关装载单",
            Constant.TrasnKey.RF_LOADED_QTY to  "扫描装载箱数:",
            Constant.TrasnKey.RF_CAGE_LOAD to "笼车装载",
            Constant.TrasnKey.RF_CONTAINER_LOAD to "出库箱装载",
            Constant.TrasnKey.RF_UNLOADED_QTY to "取消装载箱数:",
            Constant.TrasnKey.RF_PLEASE_INPUT_SERVER_URL to "请先输入服务器地址",
            Constant.TrasnKey.RF_CHANGE_LANG to "多语言切换",
            Constant.TrasnKey.RF_CHANGE_WAREHOUSE to "切换仓库",
            Constant.TrasnKey.RF_PALLET_STAGE_BACK_NOTICE to "当前操作未完成，如需退出请将当前扫描托盘拿出",

            Constant.TrasnKey.RF_COLLECT_CS_WIDGET_CASE_SPECIFICATION to "采集尺寸&重量&箱规",
            Constant.TrasnKey.RF_COLLECT_INVENTORYSTS to "采集库存状态",
            Constant.TrasnKey.RF_REJECT_REASON_LENGTH_OUT to "[拒收原因 长度不能超过 50]",
            Constant.TrasnKey.RF_PLEASE_SCAN_TRACEABILITY_CODE to "请扫描追溯码",
            Constant.TrasnKey.RF_PLEASE_SCAN_SN to "请扫描序列号",
            Constant.TrasnKey.RF_ITEM_NOT_FIND_BY_UNIT to "当前解析单位不存在",
            Constant.TrasnKey.RF_SKU_NOT_MATCH to "货品不符",
            Constant.TrasnKey.RF_COLLECT_TC to "采集追溯码",
            Constant.TrasnKey.RF_COLLECT_SN to "采集序列号",
            Constant.TrasnKey.RF_PARSE_FAILED to "解析失败",
            Constant.TrasnKey.RF_SN_REPEATED to "序列号重复",
            Constant.TrasnKey.RF_TC_REPEATED to "追溯码重复",
            Constant.TrasnKey.RF_SN_VERIFY_FAILED to "违反序列号校验规则",
            Constant.TrasnKey.RF_TC_VERIFY_FAILED to "追溯码校验失败",

            Constant.TrasnKey.RF_CANT_FIND_THE_SN to "找不到该序列号",
            Constant.TrasnKey.RF_CANT_FIND_THE_TC to "找不到该追溯码",
            Constant.TrasnKey.RF_SERIAL_NUMBER to "序列号",
            Constant.TrasnKey.RF_TRACKING_CODE to "追溯码",
            Constant.TrasnKey.RF_BACK to "返回",
            Constant.TrasnKey.RF_SCANDED_SNS to  "已扫序列号",
            Constant.TrasnKey.RF_SERIAL_NUMBER_QTY_NOT_MATCH to "序列号数量不匹配",
            Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_MATCH to "序列号不匹配",
            Constant.TrasnKey.RF_TRACKING_CODE_NOT_MATCH to "追溯码不匹配",
            Constant.TrasnKey.RF_QTY_NOT_MATCH to "数量不符！",
            Constant.TrasnKey.RF_NUM_CANT_OUT_OF to "不可超过总数量！",
            Constant.TrasnKey.RF_SERIAL_NUM_MUST_SAME_WITH_SYS to "采集序列号数量必须等于总数量",
            Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST to "序列号不存在",
            Constant.TrasnKey.RF_TRACKING_CODE_NOT_EXIST to "追溯码不存在",
            Constant.TrasnKey.RF_TOTAL_COLLECT_QTY to "采集数量",
            Constant.TrasnKey.RF_SN_COLLECTED_QTY_MUST_SAME_WITH_TOTAL to "采集序列号数量必须等于总数量",

            Constant.TrasnKey.RF_TC_COLLECTED_QTY_MUST_SAME_WITH_TOTAL to "采集追溯码数量必须等于总数量" ,
            Constant.TrasnKey.RF_THE_LOC_IS_DISABLE to "当前输入的库位不可用",
            Constant.TrasnKey.RF_TRANSFERABLE_QTY to "可移数量",
            Constant.TrasnKey.RF_LENGTH_OUT_OF to "长度超出"
    )

    /**
     * Returns the in-memory code, which is the same value load sends as its "lang" header.
     */
    fun lang(): String {
        return lang
    }

    /**
     * Only replaces the in-memory code. Nothing is written to SharedPreferences, and transDat is
     * not refetched here. Call save to persist the choice and load to bring in text for the new
     * language.
     */
    fun lang(lang: String) {
        // The object name is needed because the parameter is also called lang and shadows the
        // property. Without the qualifier, the assignment would target the parameter and fail to
        // compile.
        Translate.lang = lang
    }

    /**
     * Never returns null or an empty string; the key itself is the last fallback. Example: when
     * transDat has no entry for Constant.TrasnKey.RF_LOGIN, the result is "登录" from
     * defaultTransLate. For a key found in neither map, such as "abc", the result is "abc".
     * Templates like RF_LENGTH_FORMATTER_ERROR come back with their "{}" markers unchanged,
     * because nothing here fills them in.
     */
    fun translate(key: String):String {
        // The first call to translate touches transDat, which runs TransDatFactory at that point.
        // A lookup made early, before anything has been loaded, gets whatever that factory
        // produced.
        var value =  transDat[key]
        // isNullOrEmpty covers two cases at once: a key missing from the server table, and a key
        // that maps to "". In both cases the built-in default is used instead of showing an empty
        // label.
        if (value.isNullOrEmpty()) {
            // defaultTransLate is built with mapOf. If the same key appears twice in that list,
            // the later pair wins, so the order of entries matters when a key is repeated.
            value = defaultTransLate[key]
            // The same empty-or-missing test is applied to the built-in value before falling back
            // to the key.
            if (value.isNullOrEmpty()) {
                // Returning the key makes a missing translation visible on screen as its raw key,
                // rather than as a blank view.
                value = key
            }
        }
        // By this point value is known to be non-null and non-empty, or it is the key that was
        // passed in.
        return value
    }

    /**
     * A null or empty lang writes nothing and leaves the stored value as it was. This method does
     * not change the in-memory lang, so it is usually paired with lang(String).
     */
    fun save(lang: String?, sp: SharedPreferences?) {
        // Stops an empty code from being stored. init would treat an empty code as unset anyway.
        if (lang.isNullOrEmpty()) return

        // When a SharedPreferences object is given, the code is written to it under "lang". init
        // must later be handed the same preferences file to read the value back.
        if (sp != null) {
            // commit writes synchronously on the calling thread. The Boolean it returns is ignored
            // here, so a failed write goes unnoticed.
            sp.edit().putString("lang", lang).commit()
        } else {
            // With no preferences passed in, the "config" file from App.instance() is used in
            // private mode under the same "lang" key. init only finds this value if the caller
            // passes that same "config" file.
            App.instance().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                    .putString("lang", lang).commit()
        }
    }

    /**
     * Reads a saved code and runs func afterwards. func is called exactly once, synchronously, on
     * both paths, and always after lang has been updated. It fetches no translations, so load
     * still has to be called for the new language.
     */
    fun init(sp:SharedPreferences, func:()->Unit){
        // getString defaults to "" when the key is absent. A missing key and an explicitly empty
        // value are therefore handled the same way.
        val lg = sp.getString("lang","")
        // No usable stored code: lang keeps its current value, which is "zh-cn" unless
        // lang(String) was called earlier.
        if (lg.isNullOrEmpty()) {
            // Runs with the unchanged language.
            func()
        } else {
            // A non-empty stored value, for example "en", replaces lang, so the next load sends
            // "en" as its header.
            Translate.lang = lg
            // Runs after the stored code is in place, so func can call load and get the saved
            // language.
            func()
        }
    }

    // 可用语种
    fun enableLangs(p: Progress?, onError: (errStr: String) -> Unit, onSuccess: (langs: List<LangEntityData>) -> Unit) {
        // Touching langs here runs LangsFactory on first use. A non-empty list short-circuits the
        // request entirely.
        if (langs.isEmpty()) {
            // Fetches the list from Api.LANG_ENABLE_LIST. The request builder is kept in a
            // variable so that a progress wrapper can be attached conditionally before it runs.
            val api = Net.post().url(Api.LANG_ENABLE_LIST)
            // Progress display is optional: with a null p the request runs without any progress
            // view.
            if (p != null) api.withProgress(EnableLangsProgress(p))
            // Both callbacks go to EnableLangsCallback. That callback decides which one runs, and
            // with what.
            api.execute(EnableLangsCallback(onError, onSuccess))
        } else {
            // The cached list is passed to onSuccess straight away, within this call. onError is
            // never invoked on this path.
            onSuccess(langs)
        }
    }

    // 加载通用翻译
    fun load (f:BaseActivity?, func: () -> Unit){
        // The current language goes as a header. Call lang(String) before load, or the table is
        // fetched for the old or default language. func runs whether the load succeeds or not.
        Net.post().url(Api.TRANSLATE)
                .addHeader("lang", lang)
                .withProgress(LoadProgress(f))
                .execute(LoadMapCallback(f, func))
    }

    /**
     * Progress is handled by byF(f) rather than a LoadProgress wrapper. f is passed through
     * unchanged to both byF and LoadBaseFCallback, including when it is null.
     */
    fun load(f:BaseF?, func: () -> Unit) {
        // Unlike the activity overload, no lang header is added here, and func runs only after a
        // successful load.
        Net.post().url(Api.TRANSLATE)
                .byF(f)
                .execute(LoadBaseFCallback(f, func))
    }

    /**
     * 同步处理登录相关翻译
     */
    fun syncLogin(keys:MutableList<String>, p:Progress?, error:(errStr:String)->Unit, after:()->Unit) {
        // The old login map is emptied before the request, so transLogin returns raw keys while
        // the request is in flight and after a failure.
        loginTransDat?.clear()
        // Every call asks for the "app_system" module. keyList carries the caller's keys exactly
        // as given, so the server's answer covers only those keys.
        val api = Net.post().url(Api.LANG_GET_BY_KEY)
                .loadPamara("module", "app_system")
                .loadPamara("keyList", keys)
        // Same optional progress pattern as enableLangs: no Progress means no wrapper.
        if (p != null) api.withProgress(SyncLoginProgress(p))
        // error and after go to SyncLoginCallback, which decides which of them runs.
        api.execute(SyncLoginCallback(error, after))
    }

    /**
     * Hands the result to func instead of returning it, and calls func exactly once,
     * synchronously, on every path. Only loginTransDat is consulted; transDat and defaultTransLate
     * are not. Example: with loginTransDat = {"RF_LOGIN" to "Login"}, transLogin("RF_LOGIN")
     * passes "Login" and transLogin("X") passes "X".
     */
    fun transLogin(key:String, func:(s: String) -> Unit ) {
        // A null map, or one emptied by syncLogin, yields the raw key for every lookup.
        if (loginTransDat.isNullOrEmpty()) {
            // Falls back to the key, which matches translate's last resort.
            func.invoke(key)
        } else {
            // loginTransDat is a mutable property, so Kotlin cannot smart-cast it after the check
            // above. The ?. operator covers that case.
            var s:String? = loginTransDat?.get(key)
            // Missing entries and entries mapped to "" are treated alike.
            if (s.isNullOrEmpty()) {
                // The key stands in so that func never receives null or an empty string.
                s = key
            }
            // s is non-null here, holding either the login translation or the key.
            func.invoke(s)
        }
    }

}
