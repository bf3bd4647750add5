package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.entity.MapEntity
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.load.LoadInfoData

/** A tap on an open load selects that one row; selectAtUnclosedLoad* then opens it. */
internal fun listClickListener(list: ListImpl): (Int) -> Unit = { list.autoSelect(it, true) }

/** Offers the carriers by name; the chosen one's id becomes the new load's carrier. */
internal fun warehouseCarrierCallback(sp: SpinnerImpl?, f: LoadF): (List<Map<String, String>>) -> Unit = { carriers ->
    sp?.setValue(carriers.map { it["name"] ?: "" })
    sp?.setOnSelectListener { name -> f.carrierId = carriers.firstOrNull { it["name"] == name }?.get("id") }
}

/**
 * Enter on each field moves focus along driver, plate, tel and enclosure code; Enter on the last
 * one submits the new load.
 */
internal fun driverEnterListener(f: LoadF): () -> Unit = { f.requestFocus("license_plate_number") }
internal fun plateEnterListener(f: LoadF): () -> Unit = { f.requestFocus("tel") }
internal fun telEnterListener(f: LoadF): () -> Unit = { f.requestFocus("enclosure_code") }
internal fun enclosureEnterListener(f: LoadF): () -> Unit = { f.askApi2AddNewOrder() }

/** The body of app/corm/create for a shipping load of the chosen carrier. */
internal fun newOrderParams(driver: String?, licensePlateNumber: String?, tel: String?, enclosureCode: String?, f: LoadF): Map<String, Any?> =
    mapOf(
        "objectId" to "wmsShippingLoad",
        "params" to mapOf(
            "warehouseCarrierId" to f.carrierId, "driver" to driver, "licensePlateNumber" to licensePlateNumber,
            "tel" to tel, "enclosureCode" to enclosureCode
        )
    )

/** A scan that the server took counts as loaded, or as unloaded in anti-scan mode; both counters are shown again. */
private class LoadScanCallback(private val f: LoadF, private val anti: Boolean) : Callback<BaseEntity>() {
    // Only the message is shown; neither counter moves.
    override fun onFailed(msg: String) = f.showMsg(msg)

    override fun onComplete(t: BaseEntity?, responseMsg: String) {
        if (t == null) return f.showMsg(responseMsg)
        if (t.error()) return f.showMsg(t._msg(), responseMsg)
        // Counters move only on a reply that is present and carries no error, so a refused scan
        // leaves both counts unchanged.
        if (anti) f.antiScandedQty++ else f.scandedQty++
        f.idAt("loaded_qty")?.setValue("${f.scandedQty}")
        f.idAt("unloaded_qty")?.setValue("${f.antiScandedQty}")
    }
}

/**
 * The anti-scan switch is read when the callback is built, so a later toggle does not change a
 * scan already sent. Cage scans always count as loaded.
 */
internal fun palletLoadCallback(f: LoadF): Callback<*> = LoadScanCallback(f, f.anti_scan)
internal fun containerLoadCallback(f: LoadF): Callback<*> = LoadScanCallback(f, f.anti_scan)
internal fun cageLoadCallback(f: LoadF): Callback<*> = LoadScanCallback(f, false)

/** The created load becomes the current one, and its load-to page opens in place of the new-load page. */
internal fun queryByIdCallback(f: LoadF): Callback<*> = object : Callback<MapEntity>() {
    override fun onFailed(msg: String) = f.showMsg(msg)

    override fun onComplete(t: MapEntity?, responseMsg: String) {
        if (t == null) return f.showMsg(responseMsg)
        if (t.error()) return f.showMsg(t._msg(), responseMsg)
        // Stored at class level, so it outlives this page. Code and id are null when the reply has
        // no data.
        LoadF.loadInfo = LoadInfoData(t.data?.get("code")?.toString(), t.data?.get("id")?.toString())
        // Any page other than the cage or pallet new-load page falls back to the container pages.
        val (code, loadTo) = when (f.thisPage()?.id) {
            LoadF.CAGE_ADD_NEW_LOAD -> LoadF.CAGE_CODE to LoadF.LOAD_TO_CAGE
            LoadF.PALLET_ADD_NEW_LOAD -> LoadF.PALLET_CODE to LoadF.LOAD_TO_PALLET
            else -> LoadF.CONTAINER_CODE to LoadF.LOAD_TO_CONTAINER
        }
        (f.activity as BaseActivity).closeToAndStart(code, loadTo)
    }
}
