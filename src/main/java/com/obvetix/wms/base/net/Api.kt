/*
 * Builds and runs one HTTP request through a fluent chain in which each setter stores a value and
 * returns the instance cast to the subclass type T. execute() checks connectivity, posts before()
 * to the UI thread to raise the busy flag and show the progress view, and hands the request to
 * NetEngine. doAfter() tears that state down through after() and then decides whether to run the
 * optional follow-up. All requests share the companion's mutable prefixes, the navigation header
 * value and the connectivity manager, and the companion and nested objects list the relative
 * server paths grouped by warehouse operation.
 */
package com.obvetix.wms.base.net

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.fasterxml.jackson.core.JsonProcessingException
import com.obvetix.wms.base.App
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.CancelAble
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.viewImpl.Progress
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Request

/**
 * T is meant to be the concrete subclass; every `this as T` is an unchecked cast, so a wrong T
 * shows up as a ClassCastException where the returned value is used, not inside these setters.
 */
abstract class Api<T> {

    //请求地址
    private var url: String = ""

    /**
     * Starts at 0; the companion reserves TAG_GET_AUTH (-1) as a named tag value.
     */
    private var tag: Int = 0

    /**
     * NOTHING acts as a sentinel: doAfter compares against it by reference to tell whether any
     * follow-up was registered.
     */
    private var then: () -> Unit = Util.Func.NOTHING
    /**
     * Read by doAfter to decide whether the follow-up also runs after a failure; then(func) does
     * not reset it, so a true set by an earlier then(true, ...) stays in force.
     */
    val thenIgnoreFailed: AtomicBoolean by lazy { AtomicBoolean(false) }
    /**
     * Bound by with(), set true by before() and set false then detached by after(), so a bound
     * flag only tracks a single execution.
     */
    var flag: AtomicBoolean? = null
    /**
     * When null, cancled() reports false, so the request counts as not cancelled.
     */
    private var cancled: CancelAble? = null
    /**
     * Filled by withProgress on the UI thread and cleared by after() or hinddenProgress().
     */
    private var p: Progress? = null
    /**
     * DefaultCallback is used whenever no callback(...) or execute(callback) supplies another.
     */
    var callback: Callback<*> = DefaultCallback


    fun tag(tag: Int): T {
        this.tag = tag
        return this as T
    }

    fun tag(): Int {
        return this.tag
    }

    // action_id
    private var x_rf_action: String? = null

    /**
     * Stays -1 until retryWhenError sets a count; this class only stores it and never reads it.
     */
    var repeatCount: Int = -1
        private set

    fun withAction(action: String?): T {
        x_rf_action = action
        return this as T
    }

    /**
     * Returns Unit rather than T, so it has to be the last call of a chain.
     */
    fun retryWhenError(repeatCount: Int) {
        this.repeatCount = repeatCount
    }

    fun hinddenProgress(): T {
        this.p = null
        return this as T
    }

    fun url(url: String): T {
        this.url = url
        return this as T
    }

    @Throws(JsonProcessingException::class)
    abstract fun loadRequest(): Request

    /**
     * Runs on the UI thread when posted from execute(); lock() is called on the progress view
     * before the show is posted again, so the view is locked before it can appear.
     */
    fun before() {
        flag?.set(true)
        p?.lock()
        Util.Schedulers.runOnUI { p?.show() }
    }

    /**
     * The dismiss is posted to the UI thread, but p is cleared here right away. The posted lambda
     * uses the progress view captured before clearing, so the dismiss still happens.
     */
    fun after() {
        // Captured first because p is set to null a few lines below, before the posted dismiss
        // runs.
        val progress = p
        Util.Schedulers.runOnUI {
            progress?.dismiss()
        }
        // Uses p, not the captured copy; this runs synchronously, so p still holds the same view
        // at this point.
        p?.unlock()
        this.p = null
        flag?.set(false)
        flag = null
    }

    /**
     * Copies three things from the fragment: its busy flag, a supplier for its progress view and
     * the fragment itself as the cancel source. A null fragment leaves the request unchanged.
     */
    fun byF(f: BaseF?): T {
        if (f == null) {
            return this as T
        }
        with(f.flag)
        // The lambda is evaluated later, inside withProgress's UI block, so f.progress is read at
        // that moment rather than now.
        withProgress { f.progress }
        withCancelAble(f)
        return this as T
    }

    fun withCancelAble(cancle: CancelAble?): T {
        this.cancled = cancle
        return this as T
    }

    /**
     * Returns false when no CancelAble was attached.
     */
    fun cancled(): Boolean {
        return cancled?.canceled() ?: false
    }

    /**
     * Example: failed = true with thenIgnoreFailed false runs only after(); failed = false runs
     * after() and then the follow-up. after() always comes first, so the progress view is
     * dismissed and the flag cleared before the follow-up starts.
     */
    fun doAfter(failed: Boolean) {
        after()
        if (then == Util.Func.NOTHING) {
            return
        }
        if (!failed) {
            then.invoke()
        } else if (thenIgnoreFailed.get()) {
            then.invoke()
        }
    }

    /**
     * Sets the flag to true right away, so callers see the busy state even before before() is
     * posted.
     */
    fun with(flag: AtomicBoolean): T {
        this.flag = flag
        flag.set(true)
        return this as T
    }

    fun callback(callback: Callback<*>): T {
        this.callback = callback
        return this as T
    }

    /**
     * Wraps func in a new lambda that passes this request as the Any argument; the wrapper is
     * never the NOTHING sentinel, so doAfter treats it as registered.
     */
    fun then(func: (Any) -> Unit): T {
        then = { func.invoke(this) }
        return this as T
    }

    /**
     * Stores the failure policy before registering, so the policy and the follow-up are set
     * together.
     */
    fun then(ignoreFailed: Boolean, func: (Any) -> Unit): T {
        thenIgnoreFailed.set(ignoreFailed)
        return then(func)
    }

    /**
     * x-rf-nav comes from the companion and is shared by every request, while x-rf-action is per
     * instance; both are skipped when null or empty. OkHttp's addHeader appends rather than
     * replaces, so calling this twice on the same builder sends each header twice.
     */
    fun loadHeadPamaras() {

        if (!x_rf_nav.isNullOrEmpty()) requestBuilder.addHeader("x-rf-nav", x_rf_nav!!) // 模块号
        if (!x_rf_action.isNullOrEmpty()) requestBuilder.addHeader(
            "x-rf-action",
            x_rf_action!!
        ) // Action号

        requestBuilder.addHeader("x-locale", Translate.lang())
        // Goes through addHeader, so a null jwt drops the header instead of throwing; an empty jwt
        // is still sent.
        addHeader("jwt", BaseActivity.jwt)
        addHeader("lang", Translate.lang())
    }

    /**
     * A null key or value is silently skipped, and the chain continues either way.
     */
    fun addHeader(k: String?, v: String?): T {
        if (k == null || v == null) return this as T
        requestBuilder.addHeader(k, v)
        return this as T
    }

    /**
     * Created on first use and kept for the life of the instance, so all header calls accumulate
     * on one builder.
     */
    val requestBuilder: Request.Builder by lazy { Request.Builder() }

    fun execute() {
        // With no network the request is never queued. The failure goes straight to the callback,
        // and before/after are never called, so only the busy flag is cleared here and the
        // progress view is left as it was.
        if (!isNetAvivable()) {
            flag?.set(false)
            callback.onFailed(Translate.translate(Constant.TrasnKey.RF_THE_NETWORK_IS_UNAVAILABLE))
            return
        }
        Util.Schedulers.runOnUI { before() }
        NetEngine.addTask(this)
    }

    /**
     * Clears any follow-up registered earlier, so a request started this way only reports through
     * the given callback.
     */
    fun execute(callback: Callback<*>) {
        callback(callback)
        then = Util.Func.NOTHING
        execute()
    }

    fun url(): String {
        return this.url
    }

    fun isNetAvivable(): Boolean {
        return Companion.isNetAvivable()
    }

    /**
     * Both the assignment and lock() run in the posted UI block, so p is still unset when this
     * method returns.
     */
    fun withProgress(func: () -> Progress?): T {
        Util.Schedulers.runOnUI {
            p = func.invoke()
            p?.lock()
        }
        return this as T
    }

    fun callback(): Callback<*> {
        return this.callback
    }

    companion object {

        /**
         * A tag value compared against tag() by callers.
         */
        val TAG_GET_AUTH = -1
        private var x_rf_nav: String? = null

        /**
         * Ends with "?version=", so callers must append the version value; the other paths are
         * relative and have no leading slash.
         */
        val CHECK_UPDATE = "api/wmsbase/rf/rfclient/getDownloadUrl?version="
        /**
         * Mutable prefixes assigned at runtime; key(), login() and logout() concatenate AUTH with
         * no separator, so AUTH must end with "/" (for example AUTH "x/" gives
         * "x/api/auth/login/app").
         */
        var BASE = ""
        var AUTH = ""

        /**
         * Sets the navigation value that every later request sends as x-rf-nav, until it is set
         * again.
         */
        fun withNav(nav: String?) {
            x_rf_nav = nav
        }

        fun key(): String {
            return AUTH + "api/auth/login/key"
        }

        fun login(): String {
            return AUTH + "api/auth/login/app"
        }

        fun logout(): String {
            return AUTH + "api/auth/logout"
        }

        /**
         * Ends with "?navId=" for the caller to append an id; GET_MENU_XML_BY_ID is the same path
         * without the query.
         */
        val FIND_WSO_LIST = "api/wmsbase/rf/rfwso/findWsoList?navId="
        val TRANSLATE = "api/wmsbase/rf/rfwso/getRfLangMsgData"
        val LANG_GET_BY_KEY = "api/main/anonymous/lang/get/by/keys"
        val LANG_ENABLE_LIST = "api/main/anonymous/lang/enable/list"
        val USER_INFO = "api/auth/user/info"
        val GET_MENU = "api/wmsbase/rf/rfnavigator/getUserNavAndAction"
        val GET_WAREHOUSE = "api/wmsbase/general/rfusersettings/findWarehouseList"
        val UPDATE_DEFAULT_WAREHOUSE = "api/wmsbase/general/rfusersettings/setDefaultWarehouse"
        val USER_SETTING_GET = "api/wmsbase/general/rfusersettings/getUserSettingsDetail"
        val USER_SETTING_SAVE = "api/wmsbase/general/rfusersettings/saveUserSettingsDetail"
        val GET_MENU_XML_BY_ID = "api/wmsbase/rf/rfwso/findWsoList"

        val CHECK_LOC = "api/wmsbase/masterdata/facility/location/getByCode"
        val CHECK_CONTROL_SN_TRACKING_CODE =
            "api/wmsbase/masterdata/warehouse/warehousesku/findSkuSnTrackingCodeByIds"
        val COMPANY = "api/app/corm/lookup"

        /**
         * Looked up from the application context on first use and then reused by every
         * connectivity check.
         */
        val manager: ConnectivityManager by lazy {
            App.instance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        @SuppressLint("MissingPermission")
        fun isNetAvivable(): Boolean {
            // No active network gives a null info, which is reported as unavailable.
            val info: NetworkInfo? = manager.activeNetworkInfo
            return info?.isAvailable ?: false
        }

        val FIND_SKUNAME_BY_ID = "api/wmsbase/masterdata/warehouse/warehousesku/findSkuNameByIds"
        val FIND_SHELFLIFESTS = "api/app/corm/picklist/value/list"

        val QUERY_SKUNAME_NAME_BY_ID = "api/wmsbase/masterdata/warehouse/warehousesku/findByCode"

        val CHECK_LOC_BY_ID = "api/wmsbase/masterdata/facility/rflocation/getDataUnCheckById"

        val FIND_REGEX_BY_COMPANYID =
            "api/wmsbase/masterdata/enterprise/barcodeanalyzerule/findRegexByCompanyId"
        val FIND_REGEX_BY_WAREHOUSECOMPANY =
            "api/wmsbase/masterdata/enterprise/barcodeanalyzerule/findRegexByWarehouseCompanyId"

        val CHECK_SNS = "api/wmsbase/inventory/serialnumber/checkSerialNumber"
        val CHECK_SNS_WHEN_REC = "api/wmsbase/inventory/serialnumber/checkSerialNumberWhenRec"
        val FIND_SERIAL_NUMBERS = "api/wmsbase/inventory/serialnumber/findSerialNumbers"
        val FIND_TRACKING_CODES = "api/wmsbase/inventory/trackingcodehistory/findByReference"

        /**
         * Kept in the companion although it shares the rfcyclecount path used by CYCLE.
         */
        val CYCLE_VALIED_SNS = "api/wmsbase/invwork/rfcyclecount/validateSerialNumber"
    }

        /**
         * Nested objects inside Api; their members reach companion constants without a prefix, as
         * RECEIPT_PLATFORM and DISPOSE_LIST do.
         */
        object Receipt {
            val GET_RECEIPT = "api/wmsbase/inbound/rfcheckin/getReceiptForCheckIn"
            /**
             * Alias of the companion path, so both names change together.
             */
            val RECEIPT_PLATFORM = COMPANY
            val DISPOSE_LIST = FIND_SHELFLIFESTS
            val INVENTORYSTS = "api/app/corm/list"
            val CHECK_SKU_INFO = "api/wmsbase/inbound/rfcheckin/checkSkuInfo"

            val FIND_SKU_UNIT = "api/wmsbase/masterdata/enterprise/skupacking/findSkuPackingUnit"
            val UPDATE_SKU_CSQTY_SIZEWEIGHT =
                "api/wmsbase/masterdata/enterprise/skupacking/updateCsQtyAndSizeWeight"
            val CHECK_OVER_RECEIVING = "api/wmsbase/inbound/rfcheckin/checkOverReceiving"
            val GET_ATTRIBUTE_TEMPLETE =
                "api/wmsbase/inbound/rfcheckin/findAttributeTemplateDetails"
            val CONFIRM = "api/wmsbase/inbound/rfcheckin/confirmCheckIn"
            val PUTAWAY_BY_SPECIFIC = "api/wmsbase/inbound/rfcheckin/locateBySpecificLoc"
            val CONFIRM_BY_LPN = "api/wmsbase/inbound/rfcheckin/confirmCheckInByBuildLpn"
            val CHECK_CONTAINER_CODE_BY_LPN =
                "api/wmsbase/inbound/rfcheckin/checkContainerCodeByMixLpn"
            val FIND_OPEN_CONTAINERS = "api/wmsbase/inbound/rfcheckin/findOpenContainerHeaders"
            val CLOSE_RECEIPT_CONTAINER =
                "api/wmsbase/inbound/rfcheckin/closeReceiptContainer"
            val FIND_CONTAINER_BY_CODE =
                "api/wmsbase/inbound/rfcheckin/findContainerByCode"
            val CANCLE_CHECKIN = "api/wmsbase/inbound/rfcheckin/cancelCheckIn"
            val REJECTED_DETAIL = "api/wmsbase/inbound/rfcheckin/rejectDetail"
            val REJECTED_LPN = "api/wmsbase/inbound/rfcheckin/rejectByBuildLpn"
            val GET_REJECTED_BY_LPN = "api/wmsbase/inbound/rfcheckin/getRejectByBuildLpn"
        }

        /**
         * Two flows: by LPN (GET_BY_LPN, CONFIRM, OVERIDE_AND_CONFIRM) and by cart, where
         * confirmation goes by batch id.
         */
        object PUTAWAY {
            val GET_BY_LPN = "api/wmsbase/task/rfputawaytask/getTaskDataByLpn"
            val CONFIRM = "api/wmsbase/task/rfputawaytask/confirm"
            val OVERIDE_AND_CONFIRM = "api/wmsbase/task/rfputawaytask/overrideAndConfirm"

            val GET_TASK_BY_CART = "api/wmsbase/task/rfputawaytask/findTaskDetailByCartCode"
            val CONFIRM_CART = "api/wmsbase/task/rfputawaytask/confirmDetailByBatchId"
            val OVERRIDE_AND_CONFIRM_BY_CART =
                "api/wmsbase/task/rfputawaytask/overrideAndConfirmByBatchId"
            val SKIP = "api/wmsbase/task/rfputawaytask/skipTask"
        }

        /**
         * The SHIPMENT_* entries use the rfpicktaskdetail controller, while the others use
         * rfpicktask.
         */
        object PICK {
            val CONFIRM = "api/wmsbase/task/rfpicktask/confirm"
            val GET_SUMMARY_TASK_BY_CODE =
                "api/wmsbase/task/rfpicktask/findPickSummaryByTaskCode"
            val SKIP = "api/wmsbase/task/rfpicktask/skipPick"
            val FIND_AVIVALE_INVENTORY = "api/wmsbase/task/rfpicktask/findAvailableInventory"
            val SHORT_PICK = "api/wmsbase/task/rfpicktask/shortPick"
            val FIND_ATTRIBUTE_TEMPLETE = "api/wmsbase/task/rfpicktask/findAttributeTemplate"
            val OVERRIDE = "api/wmsbase/task/rfpicktask/overridePick"

            val FIND_DISTRIBUTE_BY_TASKCODE =
                "api/wmsbase/task/rfpicktask/findPickDistributeByTaskCode"
            val FIND_MANUAL_DISTRIBUTE_BY_CARTCODE =
                "api/wmsbase/task/rfpicktask/findManualPickDistributeByCartCode"
            val FIND_SYS_DISTRIBUTE_BY_CARTCODE =
                "api/wmsbase/task/rfpicktask/findAutoPickDistributeByCartCode"


            val GET_SHIPMENT_TASK_BY_CODE =
                "api/wmsbase/task/rfpicktask/findPickShipmentByTaskCode"
            val SHIPMENT_SKIP = "api/wmsbase/task/rfpicktaskdetail/skipPick"
            val SHIPMENT_SHORT_PICK = "api/wmsbase/task/rfpicktaskdetail/shortConfirm"
            val SHIPMENT_CONFIRM = "api/wmsbase/task/rfpicktaskdetail/confirm"
            val SHIPMENT_OVERRIDE = "api/wmsbase/task/rfpicktaskdetail/overridePick"

            val LABLE_PICK = "api/wmsbase/task/rfpicktask/findPickLableByContainerCode"
            val CONTAINER_PICK = "api/wmsbase/task/rfpicktask/findPickContainerByContainerCode"

            val BIND_TRANSCONT = "api/wmsbase/task/rfpicktask/bindTransCode"
            val CHECK_CONTAINER = "api/wmsbase/task/rfpicktask/checkBindTrans"
        }

        object INV {
            val CHECKLOC = "api/wmsbase/invwork/rfadjust/checkLoc"
            val TRANSFER = "api/wmsbase/invwork/rfadjust/transfer"
            val FIND_INVS = "api/wmsbase/invwork/rfadjust/findInvs"
            val DETAIL_TRANSFER = "api/wmsbase/invwork/rfadjust/detailTransfer"
            val SUM_QUERY = "api/wmsbase/invwork/rfadjust/findCollectInvs"
        }

        /**
         * Wave and leisure replenishment have parallel pick and put paths that differ only in the
         * controller segment.
         */
        object REPLISH {
            val WAVE_PICK_GET_TASK_BY_CODE =
                "api/wmsbase/task/rfwaverplntask/getTaskDataByTaskCodeWithPick"
            val WAVE_PICK_CHECK_LPN = "api/wmsbase/task/rfwaverplntask/checkLpnWithPick"
            val WAVE_PICK_CONFIRM = "api/wmsbase/task/rfwaverplntask/confirmWithPick"
            val WAVE_PICK_SKIP = "api/wmsbase/task/rfwaverplntask/skipPick"
            val WAVE_PICK_OVERRIDE =
                "api/wmsbase/task/rfwaverplntask/overrideAndConfirmWithPick"

            val WAVE_PUT_GET_TASK =
                "api/wmsbase/task/rfwaverplntask/getTaskDataByTaskCodeWithPutway"
            val WAVE_PUT_CONFIRM = "api/wmsbase/task/rfwaverplntask/confirmWithPutway"

            val LEISURE_PICK_GET_TASK_BY_CODE =
                "api/wmsbase/task/rfleisurerplntask/getTaskDataByTaskCodeWithPick"
            val LEISURE_PICK_CHECK_LPN = "api/wmsbase/task/rfleisurerplntask/checkLpnWithPick"
            val LEISURE_PICK_CONFIRM = "api/wmsbase/task/rfleisurerplntask/confirmWithPick"
            val LEISURE_PICK_SKIP = "api/wmsbase/task/rfleisurerplntask/skipPick"
            val LEISURE_PICK_OVERRIDE =
                "api/wmsbase/task/rfleisurerplntask/overrideAndConfirmWithPick"

            val LEISURE_PUT_GET_TASK =
                "api/wmsbase/task/rfleisurerplntask/getTaskDataByTaskCodeWithPutway"
            val LEISURE_PUT_CONFIRM = "api/wmsbase/task/rfleisurerplntask/confirmWithPutway"

            /**
             * Alias of the pick path, so replenishment and picking query available inventory from
             * the same server path.
             */
            val FIND_AVIAVABLE_INVS = PICK.FIND_AVIVALE_INVENTORY

            val GET_SN_BY_LPN = "api/wmsbase/task/rfleisurerplntask/getSnByLpn"


        }

        /**
         * Cycle-count task paths; CYCLE_VALIED_SNS in the companion belongs to the same
         * controller.
         */
        object CYCLE {
            val VALIDATE_CYCLE_CODE = "api/wmsbase/invwork/rfcyclecount/validateCycleCountTask"
            val GET_NEXT_LOC = "api/wmsbase/invwork/rfcyclecount/getNextLocationCode"
            val VALIDATE_LOC = "api/wmsbase/invwork/rfcyclecount/validateLocation"
            val CONFIRM = "api/wmsbase/invwork/rfcyclecount/confirmTaskDetails"
            val REVIEW_TASK_DETAIL = "api/wmsbase/invwork/rfcyclecount/findReviewTaskDetailList"

            val CREAT_CYCLE_TASK = "api/wmsbase/invwork/rfcyclecount/createCycleCountTask"
            val ADD_STOCK = "api/wmsbase/invwork/rfcyclecount/addTaskDetail"

        }

        /**
         * Cage, pallet, stage-location and container paths; the *_AT_PALLET entries mirror the
         * rfcontainer ones under rfpalletstage.
         */
        object STAGE {
            val CHECK_PALLET = "api/wmsbase/outbound/execute/rfpalletcage/checkPallet"
            val ADD_2_PALLET = "api/wmsbase/outbound/execute/rfpalletcage/addToPallet"
            val REMOVE_FROM_PALLET =
                "api/wmsbase/outbound/execute/rfpalletcage/removeFromPallet"

            val CHECK_CAGE = "api/wmsbase/outbound/execute/rfpalletcage/checkCage"
            val ADD_2_CAGE = "api/wmsbase/outbound/execute/rfpalletcage/addToCage"
            val REMOVE_FROM_CAGE = "api/wmsbase/outbound/execute/rfpalletcage/removeFromCage"

            val REMOVE_FROM_STAGE_LOC = "api/wmsbase/outbound/execute/rfpalletstage/removeFromStageLoc"
            val ADD_TO_STAGE_LOC = "api/wmsbase/outbound/execute/rfpalletstage/addToStageLoc"

            val REMOVE_FROM_CONTAINER = "api/wmsbase/outbound/execute/rfcontainer/removeFromStageLoc"
            val ADD_TO_CONTAINER = "api/wmsbase/outbound/execute/rfcontainer/addToStageLoc"

            val CHECK_STAGELOC_PALLET = "api/wmsbase/outbound/execute/rfcontainer/checkStageLocPallet"
            val CHECK_STAGE_LOCATION = "api/wmsbase/outbound/execute/rfcontainer/checkStagelocation"
            val CONFIRM = "api/wmsbase/outbound/execute/rfcontainer/confirm"
            val STAGELOC_CONFIRM = "api/wmsbase/outbound/execute/rfcontainer/stageLocConfirm"

            val CHECK_STAGELOC_PALLET_AT_PALLET = "api/wmsbase/outbound/execute/rfpalletstage/checkStageLocPallet"
            val CHECK_STAGE_LOCATION_AT_PALLET = "api/wmsbase/outbound/execute/rfpalletstage/checkStagelocation"
            val CONFIRM_AT_PALLET = "api/wmsbase/outbound/execute/rfpalletstage/confirm"
            val PALLET_STAGELOC_CONFIRM = "api/wmsbase/outbound/execute/rfpalletstage/palletStageLocConfirm"
        }

        /**
         * CREAT and QUERY_BY_ID point at generic corm paths rather than the shipping-load
         * controller.
         */
        object LOAD {
            val GET_BY_CODE = "api/wmsbase/outbound/execute/rfshippingload/getByCode"
            val FIND_UNCLOSED = "api/wmsbase/outbound/execute/rfshippingload/findByNotClosed"
            val CREAT = "api/app/corm/create"
            /**
             * Holds the same string as the companion's COMPANY, but as a separate literal, so
             * changing one does not change the other.
             */
            val CARRIER = "api/app/corm/lookup"

            val ADD_TO_LOAD = "api/wmsbase/outbound/execute/rfshippingload/addToLoad"
            val REMOVE_FROM_LOAD = "api/wmsbase/outbound/execute/rfshippingload/removeFromLoad"

            val ADD_CAGE_TO_LOAD = "api/wmsbase/outbound/execute/rfshippingload/addCageToLoad"
            val ADD_PALLET_TO_LOAD = "api/wmsbase/outbound/execute/rfshippingload/addPalletToLoad"
            val REMOVE_PALLET_FROM_LOAD = "api/wmsbase/outbound/execute/rfshippingload/removePalletFromLoad"

            val QUERY_BY_ID = "api/app/corm/get"
        }

}
