/*
 * Drives cart-based put-away across several pages that share this fragment class and are told
 * apart by thisPage()?.id: entering a cart code, walking the cart's task details, overriding
 * location and quantity, and collecting serial numbers or tracking codes. A cart fetched through
 * GET_TASK_BY_CART becomes putAwayTask, and index and current pick the detail that updateUi shows.
 * Confirming removes that detail and skipping advances past it, with index wrapped around the
 * remaining list. The change-location page checks quantity, then location, then LPN before
 * confirming. The collect page sums scanned codes against _qty and confirms by itself once they
 * match. Pages share state through the companion object (current, _loc, _lpn, _qty,
 * referenceContIds, bus), and each page clears its own part in onDetach.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant.TrasnKey.RF_ACTION_SUCCESS
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_COLLECT_SN
import com.obvetix.wms.constant.Constant.TrasnKey.RF_COLLECT_TC
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CONFIRM_LOC
import com.obvetix.wms.constant.Constant.TrasnKey.RF_ILLEGAL_INPUT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LOC_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LPN_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NUM_CANT_OUT_OF
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PLEASE_SELECT_UNIT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_CANT_BE_ZERO
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_OUT_OF
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SERIAL_NUMBER
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SN_COLLECTED_QTY_MUST_SAME_WITH_TOTAL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SN_REPEATED
import com.obvetix.wms.constant.Constant.TrasnKey.RF_TC_COLLECTED_QTY_MUST_SAME_WITH_TOTAL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_TC_REPEATED
import com.obvetix.wms.constant.Constant.TrasnKey.RF_THE_LOC_IS_DISABLE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_TRACKING_CODE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_TRACKING_CODE_NOT_EXIST
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.LocInfo
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.SnCheckedEntity
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.putaway.CartPutAway
import com.obvetix.wms.saas.entity.putaway.OverridePutAway
import com.obvetix.wms.saas.entity.putaway.PutAwayData
import com.obvetix.wms.saas.entity.putaway.PutAwayDetail
import com.obvetix.wms.saas.entity.putaway.SkuPackingUnit
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.util.TreeMap
import java.util.TreeSet

class CartPutAwayF : PutAwayF(), Observer {
    /**
     * Each page id cleans up only what it owns: the collect page drops the shared target location,
     * LPN and quantity, the code page empties the reference container ids, and the task page stops
     * listening for override completion.
     */
    override fun onDetach() {
        super.onDetach()
        if (thisPage()?.id == COLLECT_SN){
            _lpn = null
            _loc = null
            _qty = null
        }else if (thisPage()?.id == PUTAWAY_CODE){
            referenceContIds.clear()
        }else if (thisPage()?.id == PUTAWAY_TASK){
            bus.unRegister(EVENT_OVERRIDE_COMPLETE, this)
        }
    }

    /**
     * Codes scanned on the collect page, kept sorted and without duplicates; updateAfterRecord
     * sums only these codes.
     */
    val scanded by lazy {
       TreeSet<String>()
    }

    /**
     * Maps a scanned code to its SnDetail. verifyIt and updateAfterRecord count a code only if it
     * has an entry here.
     */
    val cache by lazy {
        TreeMap<String, SnDetail>()
    }

    /**
     * Multiplier of the unit chosen on the change-location page, e.g. 12 for a unit holding 12
     * pieces; getOverrideQty refuses to go on while it is null.
     */
    var unitQty: BigDecimal? = BigDecimal.ONE

    override fun init() {
        val id = thisPage()?.id ?: ""
        // Task page: listens for override completion so onEvent can reload the cart, then shows
        // the detail at index.
        if (id == PUTAWAY_TASK){
            bus.register(EVENT_OVERRIDE_COMPLETE ,this)
            val it = listAt("list")
            it?.removeItemDecoration()

            current = putAwayTask?.details?.getOrNull(index)
            updateUi()

            // Location override is offered only when Dats.overridePutaway() allows it.
            if (!Dats.overridePutaway()){
                idAt("changeLoc")?.changeVisibility(View.GONE)
            }
        }else if (id == PUTAWAT_CHANGELOC){
            idAt("skuCode")?.setValue(current?.detail?.skuCode)
            idAt("skuName")?.setValue(current?.detail?.skuName)
            idAt("totalQty")?.setValue(current?.detail?.totalQty?.display())
            idAt("loc_notice")?.setValue(Translate.translate(RF_CONFIRM_LOC) + " ( " + current?.detail?.toLocCode + " )")
            // When the SKU has an EA unit, the total is suffixed with that unit's name; otherwise
            // the bare number set above stays.
            for (it in (current?.skuPackingUnits ?: emptyList())){
                if (it.unitCode != "EA") continue
                idAt("totalQty")?.setValue(current?.detail?.totalQty?.display() + "(" + it.unitName + ")")
                break
            }

            // Lists every unit name, preselects the unit whose code equals the detail's qtyUM and
            // takes its unitQty as the starting multiplier; if none matches, unitQty keeps its
            // previous value.
            spinnerAt("unit_select"){ spinnerImpl ->
                val units = java.util.ArrayList<String>()
                var default: SkuPackingUnit? = null
                for (it in (current?.skuPackingUnits ?: emptyList())){
                    units.add(it.unitName ?: "")
                    if (current?.detail?.qtyUM == it.unitCode){
                        default = it
                        unitQty = it.unitQty
                    }
                }
                spinnerImpl.setValue(units)
                spinnerImpl.setSelected(default?.unitName ?: "" )
                // Picking another unit swaps unitQty for the first unit whose name matches the
                // selection.
                spinnerImpl.setOnSelectListener { name ->
                    for (itt in (current?.skuPackingUnits ?: emptyList())){
                        if (itt.unitName == name){
                            unitQty = itt.unitQty
                            break
                        }
                    }
                }
                // Echoes typed quantity: a lone "." clears the echo, and other input is formatted
                // and labelled with the preselected unit's name, or EA when no unit matched qtyUM.
                editAt("qty"){
                   it.input(idAt("totalQty")) { content ->
                       if (content == "."){
                           setValue("")
                       }else if (content.isNotEmpty()){
                           val unit = default?.unitName ?: "EA"
                           setValue(BigDecimal(content).display() + " " + unit)
                       }
                   }
                }
            }
            return
        }else if (id == COLLECT_SN){
            idAt("skuCode")?.setValue(current?.detail?.skuCode)
            idAt("skuName")?.setValue(current?.detail?.skuName)

            // The label and title switch between serial number and tracking code wording, and the
            // matching codes for the current SKU are then loaded.
            checkCollectSnOrTrackingCode(current?.detail?.warehouseSkuId){ sn, tc ->
                idAt("label")?.setValue(if (sn) Translate.translate(RF_SERIAL_NUMBER) else Translate.translate(RF_TRACKING_CODE))
                titleAt()?.setValue(if (sn) Translate.translate(RF_COLLECT_SN) else Translate.translate(RF_COLLECT_TC))
                load(sn, tc, initCollectCallback())
            }

            // Shows the shared target quantity _qty with the EA unit's name; return@unitsAt stops
            // after the first EA unit.
            Dats.unitsAt(this, current?.detail?.warehouseSkuId){ units ->
                units.forEach {
                    if (!"EA".equals(it.unitCode , true)){
                        return@forEach
                    }
                    idAt("totalQty")?.setValue(_qty?.display() + " " + (it.unitName ?: ""))
                    return@unitsAt
                }
            }
            return
        }else if (id == PUTAWAY_CODE){
            // Leaving a previous task behind so the code page starts without one.
            putAwayTask = null
        }
    }

    /**
     * Row for the collected-codes list: "id" shows the unit display name and "key" the serial
     * number, each empty when null.
     */
    fun sn2Map(snDetail: SnDetail): Map<String, String>{
        return mapOf(
            Pair("id", snDetail.unitDisplayName ?: ""),
            Pair("key", snDetail.serialNumber ?: "")
        )
    }

    /**
     * Position of current in putAwayTask.details; updateUi shows it 1-based, e.g. 0 of 3 details
     * appears as "1 / 3".
     */
    var index = 0

    override fun onPageHasFocus() {
        // On the change-location page an empty quantity field takes focus first; once a value is
        // typed, the default focus handling applies.
        if (thisPage()?.id == PUTAWAT_CHANGELOC){
            val it = idAt("qty")
            if (it is EditImpl){
                val value = it.valueAsString()
                if (value == null || value.isNullOrEmpty()){
                    it.requestFocus()
                }else{
                    super.onPageHasFocus()
                }
            }else{
                super.onPageHasFocus()
            }
        }else{
            super.onPageHasFocus()
        }

    }

    /**
     * Reloads the cart after an override, using the event value as the request value; a null
     * response, a non-"0" code, or a task with no details closes the page.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        Net.post().url(Api.PUTAWAY.GET_TASK_BY_CART)
            .byF(this)
            .value(value ?: "")
            .execute(object : Callback<CartPutAway>(){
                override fun onComplete(t: CartPutAway?, responseMsg: String) {
                    if (t == null){
                        showMsg(responseMsg)
                        close()
                    }else{
                        if (t.code != "0") {
                            close()
                            return
                        }
                        putAwayTask = PutAwayData(t.data ?: emptyList(), null)
                        if (putAwayTask?.details.isNullOrEmpty()){
                            close()
                            return
                        }
                        // Reference container ids are rebuilt from the fresh data before serial
                        // number or tracking code lookups use them.
                        addReferenceContId(t.data)
                        var find = false
                        // Tries to stay on the same line, matching warehouseSkuId and posCode
                        // against the detail that raised the event.
                        if (from is PutAwayDetail){
                            for (i in 0 until ( putAwayTask?.details ?.size ?: 0)){
                                val temp = putAwayTask?.details?.getOrNull(i)
                                if (temp?.detail?.warehouseSkuId == from.detail?.warehouseSkuId && temp?.detail?.posCode == from.detail?.posCode){
                                    index = i
                                    current = temp
                                    updateUi()
                                    find = true
                                    break
                                }
                            }
                        }
                        // With no match, moves to the next detail and wraps by the new size, e.g.
                        // index 2 with 3 details becomes 3 % 3 = 0.
                        if (!find){
                            index += 1
                            index %= t.data?.size ?: 1
                            current = putAwayTask?.details?.getOrNull(index)
                            updateUi()
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                    close()
                }
            })
    }

    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        // Routes page actions by their convention name; returning true marks the action handled,
        // and unknown names go to the parent.
        if (conventions == "askApi2GetCartTask"){
            current = null
            askApi2GetCartTask()
            return true
        } else if (conventions == "confirm"){
            // Details whose trackLPN is "YES" need the LPN typed in "toLPN"; the others confirm
            // the whole quantity at the planned location.
            if (current?.detail?.trackLPN == "YES"){
                askApi2ConfirmWithLpn()
            }else{
                doConfirm()
            }
            return true
        }else if (conventions == "checkLoc"){
            // The LPN check is told to ignore an empty LPN, so after a valid location the user is
            // moved to the LPN field without an error message.
            checkLoc(false){
                checkLpn(true, linkCheckLpnCallback())
            }
            return true
        }else if (conventions == "checkLpn"){
            checkLpn(false){
                confirmByChangeLoc()
            }
            return true
        }else if (conventions == "checkQty"){
            // Once the quantity is valid, focus goes to the location field.
            getOverrideQty{
                requestFocus("confirm_loc")
            }
        }else if (conventions == "askApi2ConfirmAtChangeLoc"){
            confirmByChangeLoc()
            return true
        }else if (conventions == "askApi2ConfirmWithLpn"){
            askApi2ConfirmWithLpn()
            return true
        }else if (conventions == "doSkip"){
            // Only after the server accepts the skip does index advance; when it reaches the end
            // it wraps, and with no details size stays 1 so index becomes 0.
            askApi2Skip{
                index += 1
                var size = 1
                putAwayTask?.details?.let {
                    size = it.size
                }
                if (index >= size){
                    index %= size
                }
                current = putAwayTask?.details?.getOrNull(index)
                updateUi()
            }
            return true;
        }else if (conventions == "anti_scan"){
            // Any value other than the text "true" turns anti-scan off.
            antiScan = value == "true"
            return true
        }else if (conventions == "loadSns"){
            loadSns()
            return true
        }else if (conventions == "confirmByChangeLocWithSnsOrTrackingCode"){
            reallyDoConfirm(true)
            return true
        }
        return super.link(conventions, id, event, from, value)
    }

    /**
     * byButton separates a manual confirm from other calls: only the button call submits, and a
     * count that does not match shows the message for serial numbers or tracking codes.
     */
    fun reallyDoConfirm(byButton: Boolean = false) {
        // compareTo ignores scale, so 5 and 5.00 count as equal. A null snCollectedQty is
        // treated as zero. After a scan, updateAfterRecord has confirmed a complete count already.
        if ((snCollectedQty ?: ZERO).compareTo(_qty) == 0){
            if (byButton) doRealConfirmByChangeLoc(_loc ?: "", _lpn, _qty ?: ZERO)

        }else{
            checkCollectSnOrTrackingCode(current?.detail?.warehouseSkuId){ sn, _ ->
                showMsg(if (sn) Translate.translate(RF_SN_COLLECTED_QTY_MUST_SAME_WITH_TOTAL) else Translate.translate(RF_TC_COLLECTED_QTY_MUST_SAME_WITH_TOTAL))
            }
        }
    }

    /**
     * Set from the "anti_scan" action.
     */
    var antiScan: Boolean = false

    fun loadSns() {
        // The company's parse rules for the current detail are fetched first, because the callback
        // that handles codes typed into "edit_sn" is built from them.
        Dats.companyParseRules(this, current?.detail?.companyId){
            editAt("edit_sn", editSnsCallback(it))
        }
    }

    /**
     * Adds a scanned code. Without parsed attributes it rejects a code already in scanded, rejects
     * a code that verifyIt refuses, and keeps one that would push the total past _qty out. Parsed
     * codes go to loadParsedCallback.
     */
    fun doRealLoad(code: String, parsed: BaseFragmentV1.Attr?){
        if (parsed == null){
            if (scanded.contains(code)){
                checkCollectSnOrTrackingCode(current?.detail?.warehouseSkuId){ sn, _ ->
                    showMsg(if (sn) Translate.translate(RF_SN_REPEATED) else Translate.translate(RF_TC_REPEATED))
                }
            }else{
                if (verifyIt(code)){
                    // The code is recorded only when its unitQty still fits within _qty;
                    // updateAfterRecord then recounts and may confirm on its own.
                    checkNumOutOf(listOf(code)){
                        scanded.add(code)
                        updateAfterRecord()
                    }
                }else{
                    checkCollectSnOrTrackingCode(current?.detail?.warehouseSkuId){ sn, _ ->
                        showMsg(if (sn) Translate.translate(RF_SERIAL_NUMBER_NOT_EXIST) else Translate.translate(RF_TRACKING_CODE_NOT_EXIST))
                    }

                }
            }
        }else{
            checkCollectSnOrTrackingCode(current?.detail?.warehouseSkuId, loadParsedCallback(parsed, code))
        }
    }


    /**
     * A code is valid only if it is cached and belongs to the same warehouse SKU as the current
     * detail; an uncached code returns false.
     */
    fun verifyIt(it: String): Boolean {
        val sn = cache[it] ?: return false
        return sn.warehouseSkuId == current?.detail?.warehouseSkuId
    }

    /**
     * Removes a scanned code and recounts; a code that was never scanned shows the not-exist
     * message. Parsed codes go to unloadParsedCallback.
     */
    fun unLoad(code: String, parsed: BaseFragmentV1.Attr?){
        if (parsed == null){
            if (scanded.contains(code)){
                scanded.remove(code)
                updateAfterRecord()
            }else{
                checkCollectSnOrTrackingCode(current?.detail?.warehouseSkuId){ sn, _ ->
                    showMsg(if (sn) Translate.translate(RF_SERIAL_NUMBER_NOT_EXIST) else Translate.translate(RF_TRACKING_CODE_NOT_EXIST))
                }

            }
        }else{
            checkCollectSnOrTrackingCode(current?.detail?.warehouseSkuId, unloadParsedCallback(parsed, code))
        }
    }

    /**
     * Recomputes snCollectedQty from zero on each call instead of adjusting it, so additions and
     * removals stay consistent; codes missing from cache add nothing.
     */
    fun updateAfterRecord() {
       val it = listAt("list")
       val l = java.util.ArrayList<Map<String, String>>()
       snCollectedQty = ZERO
       // Example: two scanned codes with unitQty 1 and 12 give snCollectedQty 13 and two list
       // rows.
       scanded.forEach { key ->
           val sn = cache[key]
           if (sn != null){
               snCollectedQty = (snCollectedQty ?: ZERO).add(sn.unitQty ?: ZERO)
               l.add(sn2Map(sn))
           }
       }
       it?.setValue(l)
       // The collected total is shown with the EA unit's name when the SKU has one; otherwise the
       // field is left as it was.
       Dats.unitsAt(this, current?.detail?.warehouseSkuId){
           for (u in it){
               if (!"EA".equals(u.unitCode , true)){
                   continue
               }
               idAt("qty")?.setValue((snCollectedQty ?: ZERO).display() + " " + (u.unitName ?: ""))
               break
           }
       }
        // Confirm automatically once the collected quantity reaches the target
        if ((snCollectedQty  ?: ZERO).compareTo(_qty) == 0){
            doRealConfirmByChangeLoc(_loc ?: "", _lpn, _qty ?: ZERO)
        }
    }

    fun askApi2ConfirmWithLpn(){
        // The LPN comes from the "toLPN" field; an empty value stops with a message and sends
        // nothing.
        val value = idAt("toLPN")?.valueAsString()
        if (value.isNullOrEmpty()){
            showMsg(Translate.translate(RF_LPN_CANT_BE_NULL))
            return
        }
        askApi2ConfirmWithLpn(value)
    }

    fun askApi2ConfirmWithLpn(lpn: String){
        Net.post().url(Api.PUTAWAY.CONFIRM_CART)
            .byF(this)
            .loadPamaras(confirmWithLpnParams(lpn))
            .execute(object : Callback<OverridePutAway>(){
                override fun onComplete(t: OverridePutAway?, responseMsg: String) {
                    if (t == null){
                        showMsg(responseMsg)
                    }else{
                        // This response's code is compared as the string "0".
                        if (t.code != "0"){
                            showMsg(t.message, responseMsg)
                        }else{
                            // The confirmed detail is dropped by equality with current, and the
                            // task is rebuilt from the rest with no header.
                            val details =  ArrayList<PutAwayDetail>()
                            putAwayTask?.details?.forEach { d ->
                                if (d != current){
                                    details.add(d)
                                }
                            }
                            showMsg(Translate.translate(RF_ACTION_SUCCESS))
                            putAwayTask = PutAwayData(details, null)
                            // No details left returns to the previous page; otherwise index wraps,
                            // e.g. confirming index 2 of 3 leaves 2 details and index 2 % 2 = 0.
                            if (details.isEmpty()){
                                back()
                            }else{
                                index %= details.size
                                current = details.getOrNull(index)
                                updateUi()
                            }
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Quantity is checked before location, and the location check reports its own errors;
     * ConfirmByChangeLocLoc then receives the location together with the checked quantity.
     */
    fun confirmByChangeLoc() {
        getOverrideQty {qty ->
            checkLoc(false, confirmByChangeLocAfterCheck(qty))
        }
    }

    fun doRealConfirmByChangeLoc(loc: String, lpn: String?, qty: BigDecimal) {
        // The quantity field is emptied before the request so the same entry is not reused.
        idAt("qty")?.setValue("")
        // The cart code is read before the asynchronous check, so the callback gets the value that
        // was current at confirm time.
        val cartCode = current?.detail?.cartCode
        // Whether the SKU collects serial numbers or tracking codes is passed into the request
        // body along with location, LPN and quantity.
        checkCollectSnOrTrackingCode(current?.detail?.warehouseSkuId){sn, tc ->
            Net.post().url(Api.PUTAWAY.OVERRIDE_AND_CONFIRM_BY_CART)
                .withAction(Dats.id_overridePutaway())
                .byF(this)
                .loadPamaras(changeLocParams(loc, lpn, qty, sn, tc))
                .execute(changeLocCallback(cartCode))
        }
    }


    /**
     * Turns the typed quantity into base units by multiplying by unitQty, e.g. 2 in a unit of 12
     * gives 24. The result must be above zero and at most the detail's totalQty. Text that
     * BigDecimal cannot parse clears the field and shows the illegal-input message.
     */
    fun getOverrideQty(func: (BigDecimal) -> Unit) {
        val qty = idAt("qty")?.valueAsString()
        if (qty.isNullOrEmpty()){
            showMsg(Translate.translate(RF_QTY_CANT_BE_NULL))
            return
        }
        if (unitQty == null){
            showMsg(Translate.translate(RF_PLEASE_SELECT_UNIT))
            return
        }

        var _qty: BigDecimal = ZERO
        try {
            _qty = BigDecimal(qty).multiply(unitQty)
        }catch (e: Exception){
            idAt("qty")?.setValue("")
            showMsg(Translate.translate(RF_ILLEGAL_INPUT))
            return
        }

        if (_qty.compareTo(ZERO) == 0){
            idAt("qty")?.setValue("")
            showMsg(Translate.translate(RF_QTY_CANT_BE_ZERO))
            return
        }

        // A negative product, e.g. from typing -2, is rejected as illegal input.
        if (_qty < ZERO){
            idAt("qty")?.setValue("")
            showMsg(Translate.translate(RF_ILLEGAL_INPUT))
            return
        }

        // Comparing with a totalQty of 24: 24 passes and 25 is refused as out of range.
        if (_qty.compareTo(current?.detail?.totalQty) > 0){
            idAt("qty")?.setValue("")
            showMsg(Translate.translate(RF_QTY_OUT_OF))
            return
        }
        func(_qty)
    }

    /**
     * Confirms the typed location before func gets it. An empty field shows a message unless
     * ignoreError is set, then keeps focus on the location field. A code equal to the cached
     * locInfo skips the server call.
     */
    fun checkLoc(ignoreError: Boolean, func: (String) -> Unit){
        val loc = idAt("confirm_loc")?.valueAsString()
        if (loc.isNullOrEmpty()){
            if (!ignoreError){
                showMsg(Translate.translate(RF_LOC_CANT_BE_NULL))
            }
            editAt("confirm_loc", resetConfirmLocListener())
        }else{
            if (loc == locInfo?.code){
                func.invoke(loc)
            }else{
                // The cached location and LPN field are reset before the lookup, so a rejected
                // location leaves no stale LPN requirement behind.
                locInfo = null
                nvhAt("lpnContainer")?.gone()
                val _loc = loc
                Net.post().url(Api.CHECK_LOC + "?code=" + loc)
                    .byF(this)
                    .loadPamara("value", loc)
                    .execute(object : Callback<LocInfo>(){
                        override fun onComplete(t: LocInfo?, responseMsg: String) {
                            if (t == null){
                                idAt("confirm_loc")?.setValue("")
                                showMsg(responseMsg)
                            }else{
                                if (t.code != "0"){
                                    idAt("confirm_loc")?.setValue("")
                                    showMsg(if (t.message.isNullOrEmpty()) responseMsg else t.message)
                                }else{
                                    // Only locations whose class is INVENTORY, ignoring case, are
                                    // accepted and cached; any other class is reported as disabled
                                    // and the field cleared.
                                    if ("INVENTORY".equals(t.data?.locationClass , true)){
                                        locInfo = t.data
                                        // A location that tracks LPN shows the LPN field and
                                        // selects its text, so the next scan replaces it.
                                        if (locInfo?.trackLpn == "YES"){
                                            nvhAt("lpnContainer")?.visible()
                                            val it = idAt("confirm_lpn")
                                            if (it is EditImpl){
                                                it.tryRequestFocus()
                                                it.selectAll()
                                            }
                                        }else{
                                            idAt("confirm_lpn")?.setValue("")
                                            nvhAt("lpnContainer")?.gone()
                                        }
                                        func.invoke(_loc)
                                    }else{
                                        showMsg(Translate.translate(RF_THE_LOC_IS_DISABLE))
                                        idAt("confirm_loc")?.setValue("")
                                    }
                                }
                            }
                        }

                        override fun onFailed(msg: String) {
                            idAt("confirm_loc")?.setValue("")
                            showMsg(msg)
                        }
                    })
            }
        }
    }

    fun checkLpn(ignoreError: Boolean, func: (String)-> Unit){
        // A known location that does not track LPN passes an empty LPN; when no location is cached
        // yet, an LPN is still required.
        if (locInfo != null && locInfo?.trackLpn != "YES"){
            func("")
            return
        }
        val _lpn = idAt("confirm_lpn")?.valueAsString()
        // An empty LPN stays on the LPN field, showing the message only when ignoreError is false.
        if (_lpn.isNullOrEmpty()){
            if (!ignoreError){
                showMsg(Translate.translate(RF_LPN_CANT_BE_NULL))
            }
            requestFocus("confirm_lpn")
        }else{
            func(_lpn)
        }
    }

    fun askApi2Skip(func: ()->Unit) {
        // Skips by the current detail's batchId, using "" when there is no detail; func runs only
        // after the server returns code 0.
        Net.post().url(Api.PUTAWAY.SKIP)
            .byF(this)
            .value(current?.detail?.batchId ?: "")
            .execute(object :Callback<BaseEntity>(){
                override fun onComplete(
                    t: BaseEntity?,
                    responseMsg: String
                ) {
                    if (t == null){
                        showMsg(responseMsg)
                    }else{
                        // BaseEntity's code is compared as a number here, unlike the string codes
                        // of the other responses.
                        if (t.code != 0){
                            showMsg(t._msg(), responseMsg)
                        }else{
                            func.invoke();
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Header fields are filled even when current is null; with no current the list is emptied and
     * nothing else is shown.
     */
    fun updateUi() {
        idAt("toLocation")?.setValue(current?.detail?.toLocCode)
        idAt("fromLPN")?.setValue(putAwayTask?.header?.referenceContCode)
        idAt("posCode")?.setValue(current?.detail?.posCode)
        // The LPN notice follows the first detail's toLpn, not the current one.
        if (putAwayTask?.details?.getOrNull(0)?.detail?.toLpn.isNullOrEmpty()){
            idAt("LPN_notice")?.changeVisibility(View.GONE)
        }else{
            idAt("LPN_notice")?.changeVisibility(View.VISIBLE)
        }
        idAt("cartCode")?.setValue(current?.detail?.cartCode)
        if (current == null){
            listAt("list")?.setValue(null)
            return
        }
        val map = LinkedHashMap<String, String>()
        map["skuCode"] = current?.detail?.skuCode ?: ""
        map["skuName"] = current?.detail?.skuName ?: ""

        var find = false
        // Quantity is labelled with the unit matching qtyUM and the total with the EA unit; either
        // falls back to the bare number when no unit matches.
        for (it in (current?.skuPackingUnits ?: emptyList())){
            if (current?.detail?.qtyUM == it.unitCode){
                map["unitQty"] = current?.detail?.qty?.display() + " " + (it.unitName ?: "")
                find = true
                break
            }
        }
        if (!find) map["unitQty"] = current?.detail?.qty?.display() ?: ""

        find = false
        for (it in (current?.skuPackingUnits ?: emptyList())){
            if ("EA" == it.unitCode){
                map["totalQty"] = current?.detail?.totalQty?.display() + " " + (it.unitName ?: "")
                find = true
                break
            }
        }
        if (!find) map["totalQty"] = current?.detail?.totalQty?.display() ?: ""

        idAt("index")?.setValue("${index + 1} / ${putAwayTask?.details?.size}")
        idAt("list")?.setValue(map)

        // The "toLPN" field is shown, emptied and wired to its listener only when the target
        // location tracks LPN.
        checkLoc {
            if (it){
                idAt("toLPN")?.setValue("")
                nvhAt("LPNContainer")?.visible()
                editAt("toLPN", toLpnEditListener())
            }else{
                nvhAt("LPNContainer")?.gone()
            }
        }
    }

    // Reports whether the target location tracks LPN, querying the location when the detail does not say
    fun checkLoc(func: (Boolean)->Unit){
        // current is captured so the callback updates the detail that was asked about even if
        // current changes meanwhile; the trackLPN answer is stored on that detail, so later calls
        // skip the request.
        val _current = current
        idAt("toLPN")?.changeVisibility(2)
        if (_current?.detail?.trackLPN.isNullOrEmpty()){
            Net.post().url(Api.CHECK_LOC + "?code=" + _current?.detail?.toLocCode)
                .byF(this)
                .loadPamara("value", _current?.detail?.toLocCode)
                .execute(object : Callback<LocInfo>(){
                    override fun onComplete(t: LocInfo?, responseMsg: String) {
                        if (t == null){
                            showMsg(responseMsg)
                        }else{
                            if (t.code != "0"){
                                showMsg(if (t.message.isNullOrEmpty()) responseMsg else t.message)
                            }else{
                                _current?.detail?.trackLPN = t.data?.trackLpn ?: ""
                                func(t.data?.trackLpn == "YES")
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })
        }else{
            func(_current?.detail?.trackLPN == "YES")
        }
    }

    /**
     * Reference ids from the previous cart are dropped before the new cart code is read; an empty
     * code stops with a message.
     */
    fun askApi2GetCartTask() {
        referenceContIds.clear()
        getWidgetValueById(true,"edit_putawayCode"){
            if (it.isNullOrEmpty()){
                showMsg(Translate.translate(RF_CANT_BE_NULL))
            }else{
                Net.post().url(Api.PUTAWAY.GET_TASK_BY_CART)
                    .byF(this)
                    .value(it)
                    .execute(cartTaskCallback())
            }
        }
    }

    /**
     * Rebuilds the shared reference ids from every detail's comma-separated referenceContId,
     * skipping empty parts, e.g. "A1,,B2" adds A1 and B2, and the set merges duplicates across
     * details.
     */
    fun addReferenceContId(datas: List<PutAwayDetail>?) {
        referenceContIds.clear()
        datas?.forEach {
            val temp = it.detail?.referenceContId
            if (!temp.isNullOrEmpty()){
                temp.split(",").forEach {
                    if (it.isNotEmpty()){
                        referenceContIds.add(it)
                    }
                }
            }
        }
    }

    /**
     * Confirms the whole totalQty at the planned toLocCode with an empty LPN; on success it drops
     * current, rebuilds reference ids from the remaining details and wraps index like the LPN
     * confirm.
     */
    override fun doConfirm() {
        Net.post().url(Api.PUTAWAY.CONFIRM_CART)
            .loadPamara("batchId", current?.detail?.batchId ?: "")
            .loadPamara("toLocCode", current?.detail?.toLocCode)
            .loadPamara("qty", current?.detail?.totalQty)
            .loadPamara("toLpn", "")
            .byF(this)
            .execute(object : Callback<BaseEntity>(){
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    if (t == null){
                        showMsg(responseMsg)
                    }else{
                        if (t.code != 0){
                            showMsg(t._msg(), responseMsg)
                        }else{
                            val details =  ArrayList<PutAwayDetail>()
                            putAwayTask?.details?.forEach { d ->
                                if (d != current){
                                    details.add(d)
                                }
                            }
                            showMsg(Translate.translate(RF_ACTION_SUCCESS))
                            putAwayTask = PutAwayData(details, null)
                            if (details.isEmpty()){
                                back()
                            }else{
                                addReferenceContId(details)
                                index %= details.size
                                current = details.getOrNull(index)
                                updateUi()
                            }
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })

    }


    /**
     * Adds each code's unitQty to the collected total and stops at the first one that goes past
     * _qty. Because forEach is inline, the return leaves the whole method, so func never runs
     * after the message. Example: collected 10, _qty 12, a code of 5 gives 15 > 12 and is refused.
     */
    fun checkNumOutOf(l: Collection<String>, func: ()-> Unit){
        var bd = snCollectedQty ?: ZERO
        l.forEach {
            val detail = cache[it]
            bd = bd.add(detail?.unitQty ?: ZERO)
            if (bd > (_qty ?: ZERO)){
                showMsg(Translate.translate(RF_NUM_CANT_OUT_OF))
                return
            }
        }
        func.invoke()
    }

    /** Take when the codes fit within _qty; Outer, after the message, when they go over. */
    fun checkNumOutOf(l: Collection<String>, result: CheckNumOutOfResult){
        // Works only because the inner check runs at once: out is cleared before the result is
        // reported.
        var out = true
        checkNumOutOf(l){ out = false }
        result.invoke(if (out) CheckNumOutOfResult.Outer else CheckNumOutOfResult.Take)
    }

    fun interface CheckNumOutOfResult {
        fun invoke(result: Int)
        companion object {
            const val Take = 0
            const val Edit = 1
            const val Outer = 2
        }
    }

    /**
     * Each factory wraps this fragment, with the given values, into the helper object that a
     * request or field needs.
     */
    fun cartTaskCallback() = AskApi2GetCartTaskCallback(this)
    fun confirmWithLpnParams(lpn: String) = AskApi2ConfirmWithLpn(lpn)
    fun changeLocParams(loc: String, lpn: String?, qty: BigDecimal, sn: Boolean, tc: Boolean) = DoRealConfirmBodyBuilder(loc, lpn, qty, sn, tc, this)
    fun changeLocCallback(cartCode: String?) = DoRealConfirmCallback(this, cartCode ?: "")
    fun confirmByChangeLocAfterCheck(qty: BigDecimal) = ConfirmByChangeLocLoc(this, qty)
    fun linkCheckLpnCallback() = CartPutAwayFConfirmAfterLpnCheckCallback(this)
    fun toLpnEditListener() = CartPutAwayFToLpnEditSetup(this)
    /**
     * Empty location input just puts focus back on the location field.
     */
    fun resetConfirmLocListener(): (EditImpl) -> Unit = { it.requestFocus() }
    fun editSnsCallback(rules: List<ReceiptEntity.DataBean.AttrParserRule>) = CartPutAwayFLoadOrUnLoadScannedCodeAction(this, rules)
    fun initCollectCallback() = CartPutAwayFCacheLoadedCodesCallback(this)
    fun loadParsedCallback(parsed: BaseFragmentV1.Attr, code: String) = CartPutAwayFLoadParsedCodesCallback(parsed, code, this)
    fun unloadParsedCallback(parsed: BaseFragmentV1.Attr, code: String) = CartPutAwayFUnLoadParsedCodesCallback(parsed, code, this)

    /**
     * Loads the codes that can be collected for the current SKU; lookups are limited to the shared
     * referenceContIds, and entries for other warehouse SKUs are dropped.
     */
    fun load(sn: Boolean, tc: Boolean, func: (List<SnDetail>) -> Unit){
        if (sn){
            Net.post().url(Api.FIND_SERIAL_NUMBERS)
                .loadPamara("referenceContIds", referenceContIds)
                .byF(this)
                .execute(object : Callback<SnCheckedEntity>(){
                    override fun onComplete(t: SnCheckedEntity?, responseMsg: String) {
                        if (t == null){
                            showMsg(responseMsg)
                        }else{
                            if (t.error()){
                                showMsg(t._msg() ?: responseMsg)
                            }else{
                                val list = ArrayList<SnDetail>()
                                t.data?.forEach {
                                    if (it.warehouseSkuId != current?.detail?.warehouseSkuId) return@forEach
                                    list.add(it)
                                }
                                func.invoke(list)
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })

        }else if (tc){
            // Tracking codes are looked up for CHECKIN transactions.
            Net.post().url(Api.FIND_TRACKING_CODES)
                .loadPamara("referenceContIds", referenceContIds)
                .loadPamara("transactionType", "CHECKIN")
                .byF(this)
                .execute(object : Callback<SnCheckedEntity>(){
                    override fun onComplete(t: SnCheckedEntity?, responseMsg: String) {
                        if (t == null){
                            showMsg(responseMsg)
                        }else{
                            if (t.error()){
                                showMsg(t._msg() ?: responseMsg)
                            }else{
                                val list = ArrayList<SnDetail>()
                                t.data?.forEach {
                                    if (it.warehouseSkuId != current?.detail?.warehouseSkuId) return@forEach
                                    // Each tracking code is turned into a SnDetail with the
                                    // tracking code as its first argument, so both kinds go
                                    // through the same scanned-code handling.
                                    list.add(SnDetail(it.trackingCode, it.warehouseCode, it.warehouseSkuId, it.warehouseCompanyId, it.companyCode,
                                        it.companyId,it.warehouseSkuId, it.skuCode, it.unitQty, it.qtyUM, it.unitDisplayName, null))
                                }
                                func.invoke(list)
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })


        }else{
            // A SKU collecting neither kind gets an empty list at once, with no request.
            func.invoke(emptyList())
        }
    }


    /**
     * Companion members are shared by every instance, which is how the task, change-location and
     * collect pages see the same detail, target location, LPN and quantity.
     */
    companion object{
        val EVENT_OVERRIDE_COMPLETE = "event_override_complete"
        @JvmField
        val bus = Bus()
        /**
         * Sorted, duplicate-free container ids that limit serial number and tracking code lookups;
         * cleared when a new cart is requested and when the code page detaches.
         */
        val referenceContIds: TreeSet<String> by lazy {
            TreeSet<String>()
        }
        /**
         * Target location, LPN and quantity for the collect page; cleared when that page detaches.
         */
        var _loc: String? = null
        var _lpn: String? = null
        var _qty: BigDecimal? = null

        @JvmField
        var current: PutAwayDetail? = null
    }

}
