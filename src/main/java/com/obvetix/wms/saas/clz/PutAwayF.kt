/*
 * Runs a put-away flow over three pages that all use this fragment class: a code page where an LPN
 * is scanned, a task page that lists the task, and a change-location page. A scan posts the code,
 * keeps the returned task in the shared putAwayTask and opens the task page only for PUTAWAY_STD
 * or PUTAWAY_MIX tasks. From the task page the user either confirms the task as planned or moves
 * to the change-location page. There the entered location is checked against the server into
 * locInfo, and its trackLpn flag decides whether an LPN is required before the override request is
 * sent. init and onPageHasFocus branch on the current page id, and a successful confirm or
 * override clears the shared task.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.LocInfo
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.putaway.PutAway
import com.obvetix.wms.saas.entity.putaway.PutAwayData

open class PutAwayF:BaseFragmentV1() {

    /**
     * The three ids are page ids used with startTo, popTo and thisPage().id. putAwayTask lives in
     * the companion, so the task fetched on the code page is still there when the task and
     * change-location pages are built.
     */
    companion object{
        val PUTAWAY_CODE = "putaway_code"
        val PUTAWAY_TASK = "putaway_task"
        val PUTAWAT_CHANGELOC = "putaway_changeloc"
        var putAwayTask:PutAwayData? = null
    }

    /**
     * super gets the first chance at each convention. A value handled here returns true, and an
     * unknown one returns false. "askApi2ChangeLoc" runs the full validating submit rather than
     * the request itself.
     */
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        if(super.link(conventions, id, event, from, value))
            return true
        if(conventions == "askApiToGetPutawayTask") {
            askApiToGetPutawayTask()
            return true
        }
        if(conventions == "confirm"){
            doConfirm()
            return true
        }
        if(conventions == "changeLoc"){
            startChangeLoc()
            return true
        }
        if(conventions == "askApi2ChangeLoc") {
            doOverrideAndConfirm(true)
            return true
        }
        return false
    }

    fun startChangeLoc(){
        startTo(PUTAWAT_CHANGELOC)
    }

    /**
     * Requires a header and at least one detail. Only the first detail's taskId is posted, and on
     * code 0 the shared task is cleared before going back.
     */
    open fun doConfirm(){
        if(putAwayTask?.header == null || putAwayTask?.details == null || putAwayTask?.details?.isEmpty() == true){
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            return
        }
        Net.post().url(Api.PUTAWAY.CONFIRM).loadPamara("taskId",putAwayTask?.details?.getOrNull(0)?.detail?.taskId).byF(this).execute(object:Callback<BaseEntity>(){
            override fun onComplete(t: BaseEntity?, responseMsg: String) {
                if(t == null){
                    showMsg(responseMsg)
                    return
                }
                if(t.code != 0){
                    showMsg(t._msg(),responseMsg)
                    return
                }
                putAwayTask = null
                showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                back()
            }

            override fun onFailed(msg: String) {
                showMsg(msg)
            }
        })
    }

    /**
     * The field is read and cleared before validation, so it is empty for the next scan even when
     * the input is empty or the request fails.
     */
    fun askApiToGetPutawayTask(){
        val edit = idAt("edit_putawayCode") ?: return
        val code = edit.valueAsString()
        edit.setValue("")
        if (code.isNullOrEmpty()){
            showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
            return
        }
        Net.post().url(Api.PUTAWAY.GET_BY_LPN).loadPamara("value",code).byF(this).execute(object :Callback<PutAway>(){
            override fun onComplete(t: PutAway?, responseMsg: String) {
                if (t == null){
                    showMsg(responseMsg)
                    return
                }
                // This response compares code with the string "0", while the BaseEntity responses
                // elsewhere compare it with the integer 0.
                if (t.code !="0"){
                    showMsg(if(t.message.isNullOrEmpty()) responseMsg else t.message )
                    return
                }
                putAwayTask = t.data
                if (putAwayTask == null){
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                    return
                }
                if(putAwayTask?.header?.taskType != "PUTAWAY_STD" && putAwayTask?.header?.taskType !="PUTAWAY_MIX"){
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ISNOT_STD_PUTAWAY_TASK))
                    return
                }
                startTo(PUTAWAY_TASK)
            }

            override fun onFailed(msg: String) {
                showMsg(msg)
            }
        })
    }

    /**
     * On the change-location page, focus goes to the first empty required field: the location
     * first, then the LPN only when locInfo tracks LPNs. If both are filled, nothing moves. Other
     * pages defer to super.
     */
    override fun onPageHasFocus() {
        val thisPage = thisPage()
        if (thisPage?.id == PUTAWAT_CHANGELOC){
            val confirmLoc = idAt("confirm_loc")
            if (confirmLoc is EditImpl){
                if (confirmLoc.valueAsString().isNullOrEmpty()) {
                    confirmLoc.requestFocus()
                    return
                }
            }
            if(locInfo?.trackLpn == "YES") {
                val confirmlpn = idAt("confirm_lpn")
                if (confirmlpn is EditImpl) {
                    if (confirmlpn.valueAsString().isNullOrEmpty()){
                        confirmlpn.requestFocus()
                        return
                    }
                }
            }
        }else {
            super.onPageHasFocus()
        }
    }

    /**
     * Result of the last successful location check. doOverrideAndConfirm compares its code with
     * the entered location to decide whether a new check is needed.
     */
    @JvmField
    var locInfo:LocInfoData? = null
    /**
     * The LPN container is hidden first, so it stays hidden unless a check succeeds for a tracked
     * location. The location goes both in the query string and as "value". func runs only after a
     * successful check, and every failure clears confirm_loc.
     */
    fun askApi2CheckLoc(loc:String,func:()->Unit){
        nvhAt("lpnContainer")?.gone()
        Net.post().url(Api.CHECK_LOC+"?code=${loc}").byF(this).loadPamara("value",loc).execute(object :Callback<LocInfo>(){
            override fun onComplete(t: LocInfo?, responseMsg: String) {
                if(t == null){
                    idAt("confirm_loc")?.setValue("")
                    showMsg(responseMsg)
                    return
                }
                if(t.code != "0"){
                    idAt("confirm_loc")?.setValue("")
                    showMsg(if (t.message.isNullOrEmpty()) responseMsg else t.message)
                    return
                }
                locInfo = t.data
                if(locInfo?.trackLpn == "YES"){
                    nvhAt("lpnContainer")?.visible()
                    val confirmLpn = idAt("confirm_lpn")
                    if(confirmLpn is EditImpl){
                        // Prefills the first detail's fromLpn, or blank when it has none.
                        // selectAll lets the next scan replace the text.
                        confirmLpn.setText(if(putAwayTask?.details?.getOrNull(0)?.detail?.fromLpn.isNullOrEmpty()) "" else putAwayTask?.details?.getOrNull(0)?.detail?.fromLpn)
                        confirmLpn.tryRequestFocus()
                        confirmLpn.selectAll()
                    }
                }else{
                    nvhAt("lpnContainer")?.gone()
                }
                func()
            }

            override fun onFailed(msg: String) {
                idAt("confirm_loc")?.setValue("")
                showMsg(msg)
            }
        })
    }

    /**
     * isSubmit only controls whether a missing LPN is reported. Focus is moved in either case.
     */
    fun doOverrideAndConfirm(isSubmit:Boolean){
        val _loc = idAt("confirm_loc")?.valueAsString()
        var _lpn = idAt("confirm_lpn")?.valueAsString()
        if (_loc.isNullOrEmpty()){
            showMsg(Translate.translate(Constant.TrasnKey.RF_PUTAWAY_LOCATION_CANT_BE_NULL))
            return
        }
        // A location that differs from the last checked one (ignoring case) is checked first, and
        // this method re-runs from the callback only when the checked code matches, so locInfo
        // always matches the entered location before the LPN rules apply.
        if(!_loc.equals(locInfo?.code,true)){
            askApi2CheckLoc(_loc){
                if(_loc.equals(locInfo?.code,true))
                    doOverrideAndConfirm(isSubmit)
                else
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            }
            return
        }
        // For a location that does not track LPNs, the LPN is forced to "", so leftover text in
        // the field is never sent.
        if (locInfo?.trackLpn == "YES"){
            if (_lpn.isNullOrEmpty()){
                if (isSubmit)
                    showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
                onPageHasFocus()
                return
            }
        }else{
            _lpn = ""
        }
        // Rejects a request that repeats the plan. For example, a planned location A-01 with LPN
        // L1, entered as a-01 and L1, matches case-insensitively on the location and exactly on
        // the LPN, so nothing is sent.
        if (_loc.equals(putAwayTask?.details?.getOrNull(0)?.detail?.toLocCode,true)){
            if (_lpn == putAwayTask?.details?.getOrNull(0)?.detail?.toLpn){
                showMsg(Translate.translate(Constant.TrasnKey.RF_THELOC_AND_THELPN_CANT_SAME_TO_ORIGIN))
                return
            }
        }
        askApi2ChangeLoc(_loc,_lpn)
    }

    /**
     * Unlike doConfirm, this sends the header id as taskId and tags the request with the override
     * action. Both fields are cleared on every outcome, and success returns to the code page.
     */
    open fun askApi2ChangeLoc(_loc:String,_lpn:String?){
        Net.post().url(Api.PUTAWAY.OVERIDE_AND_CONFIRM).withAction(Dats.id_overridePutaway())
            .loadPamara("taskId",putAwayTask?.header?.id)
            .loadPamara("toLocCode",_loc)
            .loadPamara("toLpn",_lpn)
            .execute(object :Callback<BaseEntity>(){
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    idAt("confirm_loc")?.setValue("")
                    idAt("confirm_lpn")?.setValue("")
                    if(t == null){
                        showMsg(responseMsg)
                        return
                    }
                    if(t.code != 0){
                        showMsg(t._msg(),responseMsg)
                        return
                    }
                    putAwayTask = null
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                    (activity as BaseActivity).popTo(PUTAWAY_CODE)
                }

                override fun onFailed(msg: String) {
                    idAt("confirm_loc")?.setValue("")
                    idAt("confirm_lpn")?.setValue("")
                    showMsg(msg)
                }
            })
    }

    /**
     * A page without an id is left untouched. Opening the code page drops any previous task, so
     * each scan starts fresh.
     */
    override fun init() {
        val thisPage = thisPage()
        if (thisPage?.id.isNullOrEmpty())
            return
        if(thisPage?.id == PUTAWAY_CODE){
            putAwayTask = null
        }else if (thisPage?.id == PUTAWAY_TASK){
            // The task page shows the first detail's target location and LPN, and the header's
            // referenceContCode as the source LPN. LPN_notice is visible only when a target LPN
            // exists.
            idAt("toLocation")?.setValue(putAwayTask?.details?.getOrNull(0)?.detail?.toLocCode)
            idAt("fromLPN")?.setValue(putAwayTask?.header?.referenceContCode)
            idAt("LPN")?.setValue(putAwayTask?.details?.getOrNull(0)?.detail?.toLpn)
            if (putAwayTask?.details?.getOrNull(0)?.detail?.toLpn.isNullOrEmpty()){
                idAt("LPN_notice")?.changeVisibility(View.GONE)
            }else{
                idAt("LPN_notice")?.changeVisibility(View.VISIBLE)
            }
            // One row map per detail feeds the "list" view.
            val list = arrayListOf<MutableMap<String,String>>()
            putAwayTask?.details?.forEach {
                val map = mutableMapOf<String,String>()
                map["skuCode"] = it.detail?.skuCode ?: ""
                map["skuName"] = it.detail?.skuName ?: ""
                var isSet = false
                // The first packing unit whose code equals qtyUM supplies the name. For example,
                // qtyUM "CS" matching a unit named "Case" gives the displayed qty followed by "
                // Case". With no match, only the number is shown.
                for (skuPackingUnit in it.skuPackingUnits ?: emptyList()){
                    if(it.detail?.qtyUM == skuPackingUnit.unitCode) {
                        map["unitQty"] = "${it.detail?.qty?.display()} ${skuPackingUnit.unitName ?: ""}"
                        isSet = true
                        break
                    }
                }
                if (!isSet) {
                    map["unitQty"] = it.detail?.qty?.display() ?: ""
                }
                isSet = false
                // totalQty is always labelled with the name of the "EA" unit when the SKU has one.
                for (skuPackingUnit in it.skuPackingUnits ?: emptyList()){
                    if("EA" == skuPackingUnit.unitCode) {
                        map["totalQty"] = "${it.detail?.totalQty?.display()} ${skuPackingUnit.unitName ?:""}"
                        isSet = true
                        break
                    }
                }
                if (!isSet) {
                    map["totalQty"] = it.detail?.totalQty?.display() ?: ""
                }
                list.add(map)
            }
            idAt("list")?.setValue(list)
            // The change-location entry is hidden unless Dats.overridePutaway() allows overrides.
            if(!Dats.overridePutaway()){
                idAt("changeLoc")?.changeVisibility(View.GONE)
            }
        }else if (thisPage?.id == PUTAWAT_CHANGELOC){
            val confirmLoc = idAt("confirm_loc")
            if (confirmLoc is EditImpl){
                // On Enter, an empty location only warns and refocuses. Otherwise the location is
                // checked, and for an untracked location equal to the planned one it is cleared,
                // since no differing LPN could make it valid. Tracked locations get LPN focus
                // inside the check.
                confirmLoc.setOnEnterListener {
                    val loc = confirmLoc.valueAsString()
                    if (loc.isNullOrEmpty()){
                        showMsg(Translate.translate(Constant.TrasnKey.RF_PUTAWAY_LOCATION_CANT_BE_NULL))
                        confirmLoc.requestFocus()
                        // Puts the cursor at the end of any text, and exceptions from setSelection
                        // are ignored.
                        confirmLoc.valueAsString()?.let {
                            if(it.isNotEmpty()) {
                                try {
                                    confirmLoc.setSelection(it.length)
                                }catch (e:Exception){}
                            }
                        }
                    }else{
                        askApi2CheckLoc(loc){
                            if(locInfo?.trackLpn != "YES"){
                                if (loc.equals(putAwayTask?.details?.getOrNull(0)?.detail?.toLocCode,true)){
                                    showMsg(Translate.translate(Constant.TrasnKey.RF_THELOC_AND_THELPN_CANT_SAME_TO_ORIGIN))
                                    confirmLoc.setText("")
                                }
                            }
                        }
                    }
                }
            }
            val confirmlpn = idAt("confirm_lpn")
            // Prefilled with the planned target LPN. A later check of a tracked location replaces
            // it with the source LPN.
            confirmlpn?.setValue(putAwayTask?.details?.getOrNull(0)?.detail?.toLpn)
            if (confirmlpn is EditImpl){
                // An empty LPN stops with a message. Otherwise the full submit runs, which
                // re-checks the location first if it differs from locInfo.
                confirmlpn.setOnEnterListener {
                    val lpn = confirmlpn.valueAsString()
                    if(lpn.isNullOrEmpty()){
                        showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
                        confirmlpn.requestFocus()
                        confirmlpn.valueAsString()?.let {
                            if(it.isNotEmpty()) {
                                try {
                                    confirmlpn.setSelection(it.length)
                                }catch (e:Exception){}
                            }
                        }
                        return@setOnEnterListener
                    }
                    doOverrideAndConfirm(true)
                }
            }
        }
    }
}
