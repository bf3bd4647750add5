/*
 * Runs a multi-page loading workflow for pallets, cages and containers, where each page is known
 * by a string id. `init` fills the current page's widgets by id, and `link` turns UI convention
 * strings into actions: finding unclosed loads, picking one, creating a new load, fetching a load
 * by code, and scanning codes onto or off a load. The network callbacks store results in the
 * companion fields `unClosed` and `loadInfo` and then run a continuation that opens the next page.
 * Those fields are shared by every instance of the fragment. A scan sends `loadInfo`'s id, so a
 * load must be fetched before scanning.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.entity.MapEntity
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.load.LoadInfoData
import com.obvetix.wms.saas.entity.load.LoadInfoEntity
import com.obvetix.wms.saas.entity.load.UnClosedLoadData
import com.obvetix.wms.saas.entity.load.UnClosedLoadEntity

class LoadF : BaseFragmentV1() {

    /**
     * Resets the shared load state and the carrier data held in `Dats`, so a new code-entry page
     * never starts with an earlier load still selected.
     */
    fun clear() {
        unClosed = null
        Dats.clearWarehouseCarrier()
        loadInfo = null
    }

    override fun init() {
        when (thisPage()?.id ?: "") {

            // The three code-entry pages share one handler, so each of them discards any earlier
            // selection.
            CONTAINER_CODE, CAGE_CODE, PALLET_CODE -> clear()

            // Builds one row per unclosed load, keeping list order, so a selected row index equals
            // the index into `unClosed`, which `selectAtUnclosedLoad` relies on. A null or empty
            // carrier name shows as "-", and a null code shows as an empty string.
            CONTAINER_UN_CLOSED, CAGE_UN_CLOSED, PALLET_UN_CLOSED -> {
                val l = ArrayList<Map<String, Any>>()
                unClosed?.forEach {
                    val map = mutableMapOf<String, Any>()
                    map["carrierName"] = if (it.carrierName.isNullOrEmpty()) "-" else it.carrierName
                    map["code"] = it.code ?: ""
                    l.add(map)
                }
                listAt("list")?.apply {
                    setValue(l)
                    setOnClickListener(listClickListener(this))
                }
            }

            CAGE_ADD_NEW_LOAD, CONTAINER_ADD_NEW_LOAD, PALLET_ADD_NEW_LOAD -> {
                // The carrier spinner is filled through `Dats` with a callback bound to this
                // fragment. Each text field gets its own enter listener.
                spinnerAt("carrier") { Dats.warehouseCarrier(this, warehouseCarrierCallback(it, this)) }
                editAt("driver") { it.setOnEnterListener(driverEnterListener(this)) }
                editAt("license_plate_number") { it.setOnEnterListener(plateEnterListener(this)) }
                editAt("tel") { it.setOnEnterListener(telEnterListener(this)) }
                editAt("enclosure_code") { it.setOnEnterListener(enclosureEnterListener(this)) }
            }

            LOAD_TO_CONTAINER, LOAD_TO_CAGE, LOAD_TO_PALLET -> {
                idAt("code")?.setValue(loadInfo?.code)
                // The counters shown here are the fragment's fields and are not reset by `init`.
                idAt("loaded_qty")?.setValue("$scandedQty")
                idAt("unloaded_qty")?.setValue("$antiScandedQty")
            }
        }
    }

    /**
     * Returns true when a convention is handled here; any other convention goes to the base class
     * and its result is returned.
     */
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        // The unsuffixed "askApi2FindUnClosed" convention opens the pallet list page, while
        // container and cage use suffixed names. The "anti_scan" convention turns the flag on only
        // for the exact value "true"; any other value, including null, turns it off.
        when (conventions) {
            "selectAtUnclosedLoadforContainer" -> selectAtUnclosedLoad {
                (activity as BaseActivity).closeToAndStart(CONTAINER_CODE, LOAD_TO_CONTAINER)
            }
            "containerAddNewLoad" -> startTo(CONTAINER_ADD_NEW_LOAD)
            "askApi2AddNewOrder" -> askApi2AddNewOrder()
            "askApi2GetByCodeForContainer" -> askApi2GetByCode { startTo(LOAD_TO_CONTAINER) }
            "askApi2FindUnClosedAtContainer" -> askApi2FindUnClosed { startTo(CONTAINER_UN_CLOSED) }
            "askApi2AddContainer2Load" -> askApi2AddContainer2Load()
            "anti_scan" -> anti_scan = value == "true"

            "selectAtUnclosedLoadforCage" -> selectAtUnclosedLoad {
                (activity as BaseActivity).closeToAndStart(CAGE_CODE, LOAD_TO_CAGE)
            }
            "cageAddNewLoad" -> startTo(CAGE_ADD_NEW_LOAD)
            "askApi2AddCage2Load" -> askApi2AddCage2Load()
            "askApi2GetByCodeForCage" -> askApi2GetByCode { startTo(LOAD_TO_CAGE) }
            "askApi2FindUnClosedAtCage" -> askApi2FindUnClosed { startTo(CAGE_UN_CLOSED) }

            "selectAtUnclosedLoadforPallet" -> selectAtUnclosedLoad {
                (activity as BaseActivity).closeToAndStart(PALLET_CODE, LOAD_TO_PALLET)
            }
            "palletAddNewLoad" -> startTo(PALLET_ADD_NEW_LOAD)
            "askApi2AddPallet2Load" -> askApi2AddPallet2Load()
            "askApi2GetByCodeForPallet" -> askApi2GetByCode { startTo(LOAD_TO_PALLET) }
            "askApi2FindUnClosed" -> askApi2FindUnClosed { startTo(PALLET_UN_CLOSED) }
            else -> return super.link(conventions, id, event, from, value)
        }
        return true
    }

    /**
     * Takes the first selected row index and looks up that load's code, then fetches the load and
     * runs `func`. For example, with two unclosed loads and index 2 selected, `getOrNull` yields
     * null and a data-error message is shown.
     */
    fun selectAtUnclosedLoad(func: () -> Unit) {
        val pos = listAt("list")?.let {
            it.selected()?.firstOrNull()
                ?: return showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_ITEM))
        } ?: return showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))

        // A null or empty code also ends in the data-error message instead of a request.
        unClosed?.getOrNull(pos)?.code?.takeIf { it.isNotEmpty() }
            ?.let { askApi2GetByCode(it, func) }
            ?: return showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
    }

    fun askApi2FindUnClosed(func: () -> Unit) {
        // The list is cleared first, so a failed request or a failed response leaves no old list
        // behind.
        unClosed = null
        Net.post()
            .url(Api.LOAD.FIND_UNCLOSED)
            .byF(this)
            .execute(object : Callback<UnClosedLoadEntity>() {
                override fun onFailed(msg: String) = showMsg(msg)

                override fun onComplete(t: UnClosedLoadEntity?, responseMsg: String) {
                    if (t == null) return showMsg(responseMsg)
                    // A response code of "0" means success; any other code shows the server
                    // message.
                    if (t.code != "0") return showMsg(t.message, responseMsg)
                    // Null entries are dropped. An empty or missing result shows the "no unclosed
                    // load" message, and `func` is not called.
                    unClosed = t.data?.filterNotNull()
                    if (unClosed.isNullOrEmpty()) return showMsg(Translate.translate(Constant.TrasnKey.RF_NO_UNCLOSED_LOAD))
                    func()
                }
            })
    }

    /**
     * Reads the typed code from the "edit_code" widget and hands it to the overload below; an
     * empty value stops with a "can't be null" message.
     */
    fun askApi2GetByCode(func: () -> Unit) {
        getWidgetValueById(true, "edit_code") {
            if (it.isNullOrEmpty()) return@getWidgetValueById showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            askApi2GetByCode(it, func)
        }
    }

    fun askApi2GetByCode(code: String, func: () -> Unit) {
        // Cleared before the request, so the scan calls cannot use an earlier load's id after a
        // failed lookup.
        loadInfo = null
        Net.post().url(Api.LOAD.GET_BY_CODE).byF(this).value(code)
            .execute(object : Callback<LoadInfoEntity>() {
                override fun onFailed(msg: String) = showMsg(msg)

                override fun onComplete(t: LoadInfoEntity?, responseMsg: String) {
                    if (t == null) return showMsg(responseMsg)
                    if (t.code != "0") return showMsg(t.message, responseMsg)
                    loadInfo = t.data
                    if (loadInfo == null) return showMsg(responseMsg)

                    func()
                }
            })
    }

    /**
     * Both counters are shown on the load pages by `init`.
     */
    var antiScandedQty = 0
    var scandedQty = 0
    /**
     * When set, the pallet and container scans call the remove endpoints instead of the add
     * endpoints; the cage scan does not check it.
     */
    var anti_scan = false
    var carrierId: String? = null
    fun askApi2AddPallet2Load() {
        getWidgetValueById(true, "editText") { cage ->
            if (cage.isNullOrEmpty()) return@getWidgetValueById showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))

            // Picks the endpoint from `anti_scan` at the moment of the scan. The scanned value is
            // sent as "scanCode", together with the current load's id.
            val api = Net.post().url(if (anti_scan) Api.LOAD.REMOVE_PALLET_FROM_LOAD else Api.LOAD.ADD_PALLET_TO_LOAD)
                .byF(this)
            // If no load has been fetched, the "loadId" parameter receives null.
            api.loadPamara("loadId", loadInfo?.id)
                .loadPamara("scanCode", cage)
                .execute(palletLoadCallback(this))
        }
    }

    fun askApi2AddContainer2Load() {
        getWidgetValueById(true, "editText") { container ->
            if (container.isNullOrEmpty()) return@getWidgetValueById showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))

            val api = Net.post().url(if (anti_scan) Api.LOAD.REMOVE_FROM_LOAD else Api.LOAD.ADD_TO_LOAD)
                .byF(this)
            api.loadPamara("loadId", loadInfo?.id)
                .loadPamara("scanCode", container)
                .execute(containerLoadCallback(this))
        }
    }

    fun askApi2AddCage2Load() {
        getWidgetValueById(true, "editText") { cage ->
            if (cage.isNullOrEmpty()) return@getWidgetValueById showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))

            // The cage scan always calls the add endpoint, whatever `anti_scan` holds.
            val api = Net.post().url(Api.LOAD.ADD_CAGE_TO_LOAD).byF(this)
            api.loadPamara("loadId", loadInfo?.id)
                .loadPamara("scanCode", cage)
                .execute(cageLoadCallback(this))
        }
    }

    /**
     * Reads four fields from the page; a missing widget gives null for its value, and all four go
     * to `newOrderParams`.
     */
    fun askApi2AddNewOrder() {
        val driver = idAt("driver")?.valueAsString()
        val licensePlateNumber = idAt("license_plate_number")?.valueAsString()
        val tel = idAt("tel")?.valueAsString()
        val enclosureCode = idAt("enclosure_code")?.valueAsString()

        Net.post().url(Api.LOAD.CREAT)
            .loadPamaras(newOrderParams(driver, licensePlateNumber, tel, enclosureCode, this))
            .byF(this)
            .execute(object : Callback<MapEntity>() {
                override fun onFailed(msg: String) = showMsg(msg)

                override fun onComplete(t: MapEntity?, responseMsg: String) {

                    if (t == null) return showMsg(responseMsg)
                    // `MapEntity` reports failure through `error()` and `_msg()` instead of the
                    // code "0" check used by the other responses.
                    if (t.error()) return showMsg(t._msg(), responseMsg)

                    // once created, the new load is fetched through the generic query endpoint
                    Net.post().url(Api.LOAD.QUERY_BY_ID)
                        .byF(this@LoadF)
                        .loadPamara("formatter", true)
                        .loadPamara("objectId", "wmsShippingLoad")
                        .loadPamara("params", t.data)
                        .execute(queryByIdCallback(this@LoadF))
                }
            })
    }

    companion object {

        /**
         * Kept in the companion object, so the list and the current load survive page changes and
         * are visible to every `LoadF` instance.
         */
        var unClosed: List<UnClosedLoadData>? = null
        var loadInfo: LoadInfoData? = null

        /**
         * Page ids: `init` matches on them, and `startTo` and `closeToAndStart` receive them.
         */
        val PALLET_CODE = "pallet_code"
        val PALLET_UN_CLOSED = "pallet_un_closed"
        val LOAD_TO_PALLET = "load_to_pallet"
        val PALLET_ADD_NEW_LOAD = "pallet_add_new_load"

        val CAGE_CODE = "cage_code"
        val CAGE_UN_CLOSED = "cage_un_closed"
        val LOAD_TO_CAGE = "load_to_cage"
        val CAGE_ADD_NEW_LOAD = "cage_add_new_load"

        val CONTAINER_ADD_NEW_LOAD = "container_add_new_load"
        val CONTAINER_CODE = "container_code"
        val CONTAINER_UN_CLOSED = "container_un_closed"
        val LOAD_TO_CONTAINER = "load_to_container"

    }
}
