/*
 * Runs a scanner screen flow that stages warehouse containers and pallets onto stage locations,
 * and adds containers to or removes them from cages and trays. One fragment class serves several
 * pages, which it tells apart by thisPage()?.id. Entry-page handlers clear the shared companion
 * state, call the server, store the returned data in containerId, info or palletInfo, and open the
 * next page with startTo. That page's init then reads the same fields to fill its labels. On a
 * stage page, confirming chains callbacks: check the scanned LPN, check the scanned stage location
 * (the server may return a warning the user must accept), make an optional first confirm call,
 * then make the final confirm call and go back. The antiScan switch turns add scans into remove
 * calls, and leaving a stage page while an LPN is typed asks the user first.
 */
package com.obvetix.wms.saas.clz

import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.entity.StringEntity
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.TitleImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.constant.Constant.TrasnKey
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.stage.ContainerStageData
import com.obvetix.wms.saas.entity.stage.ContainerStageEntity
import com.obvetix.wms.saas.entity.stage.PalletStageData
import com.obvetix.wms.saas.entity.stage.PalletStageEntity

class StageF : BaseFragmentV1() {


    /**
     * Companion fields are shared by every StageF instance, so values a scan handler stores are
     * still there when the page opened by startTo runs init and its confirm handlers.
     */
    companion object {
        /**
         * Holds the id returned by CHECK_CAGE or CHECK_PALLET; add2Cage sends it as cageId and
         * add2Tray sends it as palletId.
         */
        var containerId: String? = null
        /**
         * Container staging data from ADD_TO_CONTAINER, read by the CONTAINER_STAGE page and by
         * the container confirm chain (askApi2CheckLpn, checkStageLoc, askApi2Confirm, doConfirm).
         */
        var info: ContainerStageData? = null
        /**
         * Pallet staging data from ADD_TO_STAGE_LOC, read by the PALLET_STAGE page and by the
         * pallet confirm chain; scanPallet only opens that page when this is non-null.
         */
        var palletInfo: PalletStageData? = null

        /**
         * ADD_TO_TRAY is the page id that askApi2CheckTray opens once the server returns a tray
         * id.
         */
        val ADD_TO_TRAY_CODE = "add_to_tray_code"
        val ADD_TO_TRAY = "add_to_tray"

        /**
         * ADD_TO_CAGE is the page id that askApi2CheckCage opens once the server returns a cage
         * id.
         */
        val ADD_TO_CAGE_CODE = "add_to_cage_code"
        val ADD_TO_CAGE = "add_to_cage"

        // 带上板的暂存逻辑
        val PALLET_STAGE_CODE = "pallet_stage_code"
        /**
         * PALLET_STAGE is the page that scanPallet opens; init, onKeyDown and initTitle compare
         * thisPage()?.id against it.
         */
        val PALLET_STAGE = "pallet_stage"


        /**
         * CONTAINER_STAGE is the page that scanContainer opens after ADD_TO_CONTAINER succeeds.
         */
        val CONTAINER_STAGE_CODE = "container_stage_code"
        val CONTAINER_STAGE = "container_stage"
    }


    /**
     * Fills the labels of the current page from the companion data that the previous scan stored.
     * Pages other than the two stage pages get nothing here, and a null page id becomes "", which
     * matches no branch.
     */
    override fun init() {
        val page = thisPage()?.id ?: ""
        when (page) {
            CONTAINER_STAGE -> {
                idAt("container_code")?.setValue(info?.containerCode)
                // An empty transfer container code hides its whole row instead of showing a blank
                // value; the customer name row below follows the same rule.
                if (info?.transContCode.isNullOrEmpty()) {
                    nvhAt("transcont_code_container")?.gone()
                } else {
                    idAt("transcont_code")?.setValue(info?.transContCode)
                }
                if (info?.customerName.isNullOrEmpty()) {
                    nvhAt("customer_name_container")?.gone()
                } else {
                    idAt("customer_name")?.setValue(info?.customerName)
                }
                idAt("order_code")?.setValue(info?.shipmentCode)
                // When a location is recommended the label reads, for example, "<translated
                // RF_STAGELOC> : A01"; with no recommendation the label keeps its layout value.
                val stageLoc = info?.recommendStageLocCode ?: ""
                if (stageLoc.isNotEmpty()) {
                    idAt("stageLoc")?.setValue("${Translate.translate(TrasnKey.RF_STAGELOC)} : $stageLoc")
                }
            }
            PALLET_STAGE -> {
                // Shows how many containers are on the pallet: three container ids give "3", and a
                // null list gives "".
                idAt("out_bond_container_qty")?.setValue(palletInfo?.containerIds?.size?.toString() ?: "")
                if (palletInfo?.customerName.isNullOrEmpty()) {
                    nvhAt("customer_name_container")?.gone()
                } else {
                    idAt("customer_name")?.setValue(palletInfo?.customerName)
                }
                val stageLoc = palletInfo?.recommendStageLocCode ?: ""
                if (stageLoc.isNotEmpty()) {
                    idAt("stageLoc")?.setValue("${Translate.translate(TrasnKey.RF_STAGELOC)}  :  $stageLoc")
                }
            }
        }
    }

    /**
     * These count successful add and remove scans on the cage and tray pages and are shown in
     * scan_add_qty and scan_remove_qty. Being instance fields, they start at 0 for each new
     * fragment instance.
     */
    var addQty = 0
    var removeQty = 0
    /**
     * When true, scanContainer, scanPallet, add2Cage and add2Tray call their REMOVE endpoints
     * instead of the add ones.
     */
    var antiScan = false

    /**
     * Routes named actions from page widgets to the handlers below and returns true when one is
     * handled; any other convention goes to the base class.
     */
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        return when (conventions) {
            "switch_changed" -> {
                // Only the anti_scan switch changes the flag, yet every switch_changed event is
                // reported as handled.
                if (id == "anti_scan") {
                    antiScan = value == "true"
                }
                true
            }
            "anti_scan" -> {
                antiScan = value == "true"
                true
            }
            "askApi2CheckCage" -> {
                askApi2CheckCage()
                true
            }
            "add2Cage" -> {
                add2Cage()
                true
            }
            "askApi2CheckTray" -> {
                askApi2CheckTray()
                true
            }
            "add2Tray" -> {
                add2Tray()
                true
            }
            // 选择板码暂存
            "scan_pallet" -> {
                scanPallet()
                true
            }
            "askApi2ConfirmAtPallet" -> {
                askApi2ConfirmAtPallet()
                true
            }
            "checkLpnAtPallet" -> {
                // The callback moves focus to the stage location field after the LPN passes, and
                // also when the LPN is empty, because the check then calls back with "".
                checkLpnAtPallet { requestFocus("edit_code") }
                true
            }
            // 选择柜号暂存
            "scan_container" -> {
                scanContainer()
                true
            }
            "askApi2Confirm" -> {
                askApi2Confirm()
                true
            }
            "askApi2CheckLpn" -> {
                // The container-page twin of checkLpnAtPallet: focus moves to edit_code once the
                // LPN check calls back.
                askApi2CheckLpn { requestFocus("edit_code") }
                true
            }
            else -> super.link(conventions, id, event, from, value)
        }
    }


    /**
     * Validates the LPN typed on the container stage page before calling func with it. An empty
     * LPN calls func("") with no request. An LPN equal to the source pallet code (ignoring case)
     * only shows a message telling the user to stage by pallet, and func is not called. Any other
     * LPN is sent to the server with the source pallet and customer. Each failure clears edit_lpn
     * so the user can scan again.
     */
    fun askApi2CheckLpn(func: (String) -> Unit) {
        getWidgetValueById(false, "edit_lpn") { lpn: String? ->
            if (lpn.isNullOrEmpty()) {
                func("")
                return@getWidgetValueById
            }
            // For example, with sourcePalletCode "P100", scanning "p100" stops here, while
            // scanning "P200" goes to the server check.
            if (lpn.equals(info?.sourcePalletCode, true)) {
                showMsg(Translate.translate(TrasnKey.RF_PLEASE_STAGE_BY_PALLET))
            } else {
                Net.post()
                    .url(Api.STAGE.CHECK_STAGELOC_PALLET)
                    .loadPamara("sourcePalletCode", info?.sourcePalletCode)
                    .loadPamara("customerCode", info?.customerCode)
                    .loadPamara("scanPalletCode", lpn)
                    .byF(this).execute(object : Callback<BaseEntity>() {
                        override fun onComplete(t: BaseEntity?, responseMsg: String) {
                            if (t == null) {
                                idAt("edit_lpn")?.setValue("")
                                showMsg(responseMsg)
                            } else if (t.error()) {
                                idAt("edit_lpn")?.setValue("")
                                showMsg(t._msg(), responseMsg)
                            } else {
                                func(lpn)
                            }
                        }

                        override fun onFailed(msg: String) {
                            idAt("edit_lpn")?.setValue("")
                            showMsg(msg)
                        }

                    })
            }
        }
    }

    /**
     * Makes the final container staging call with the source pallet, the scanned pallet,
     * single-element container and shipment lists, and the scanned location. Both input fields are
     * cleared whatever the outcome; only success shows the success text and leaves the page.
     */
    fun doConfirm(lpn: String, loc: String) {
        Net.post()
            .url(Api.STAGE.STAGELOC_CONFIRM)
            .loadPamara("palletCode", info?.sourcePalletCode)
            .loadPamara("scanPalletCode", lpn)
            .loadPamara("containerIds", listOf(info?.containerId))
            .loadPamara("shipmentIds", listOf(info?.shipmentId))
            .loadPamara("scanStageLocCode", loc)
            .byF(this).execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    idAt("edit_lpn")?.setValue("")
                    idAt("edit_code")?.setValue("")
                    if (t == null) {
                        showMsg(responseMsg)
                    } else if (t.error()) {
                        showMsg(t._msg(), responseMsg)
                    } else {
                        showMsg(Translate.translate(TrasnKey.RF_ACTION_SUCCESS))
                        back()
                    }
                }


                override fun onFailed(msg: String) {
                    idAt("edit_lpn")?.setValue("")
                    idAt("edit_code")?.setValue("")
                    showMsg(msg)
                }

            })
    }

    /**
     * Runs the container confirm chain: LPN check, then location check, then staging. If the user
     * accepted a location warning (possible is true), CONFIRM is posted first and doConfirm runs
     * only if it succeeds. Otherwise doConfirm runs directly. Because an empty LPN still passes
     * the LPN check, the chain continues with lpn "".
     */
    fun askApi2Confirm() {
        askApi2CheckLpn { lpn ->
            checkStageLoc { loc, possible ->
                if (possible) {
                    Net.post()
                        .url(Api.STAGE.CONFIRM)
                        .loadPamara("containerIds", listOf(info?.containerId))
                        .loadPamara("scanStageLocCode", loc)
                        .loadPamara("shipmentIds", listOf(info?.shipmentId))
                        .byF(this).execute(object : Callback<BaseEntity>() {
                            override fun onComplete(t: BaseEntity?, responseMsg: String) {
                                idAt("edit_lpn")?.setValue("")
                                idAt("edit_code")?.setValue("")
                                if (t == null) {
                                    showMsg(responseMsg)
                                } else if (t.error()) {
                                    showMsg(t._msg(), responseMsg)
                                } else {
                                    doConfirm(lpn, loc)
                                }
                            }


                            override fun onFailed(msg: String) {
                                idAt("edit_lpn")?.setValue("")
                                idAt("edit_code")?.setValue("")
                                showMsg(msg)
                            }

                        })
                } else {
                    // With no location warning, the CONFIRM call is skipped and staging is
                    // confirmed directly.
                    doConfirm(lpn, loc)
                }
            }
        }
    }

    /**
     * Reads the scanned stage location and asks the server to compare it with the recommended one.
     * func(loc, false) means there was no warning. func(loc, true) means the server returned a
     * warning text and the user pressed Confirm in the dialog. An empty location shows a message
     * and func is never called. Cancelling the dialog clears the field and ends the chain.
     */
    fun checkStageLoc(func: (String, Boolean) -> Unit) {
        val loc = idAt("edit_code")?.valueAsString()
        if (loc.isNullOrEmpty()) {
            showMsg(Translate.translate(TrasnKey.RF_STAGELOC_CANT_BE_EMPTY))
            return
        }

        Net.post()
            .url(Api.STAGE.CHECK_STAGE_LOCATION)
            .loadPamara("proposeStageLocCode", info?.recommendStageLocCode)
            .loadPamara("scanStageLocCode", loc)
            .loadPamara("shipmentIds", listOf(info?.shipmentId))
            .loadPamara("containerIds", listOf(info?.containerId))
            .byF(this).execute(object : Callback<StringEntity>() {
                override fun onComplete(t: StringEntity?, responseMsg: String) {
                    if (t == null) {
                        idAt("edit_code")?.setValue("")
                        showMsg(responseMsg)
                    } else if (t.error()) {
                        idAt("edit_code")?.setValue("")
                        showMsg(t._msg(), responseMsg)
                    } else {
                        // A success with empty data means the location needs no warning; non-empty
                        // data is the warning text shown in the dialog.
                        if (t.data.isNullOrEmpty()) {
                            func(loc, false)
                        } else {
                            // The dialog is the only path that produces possible = true, which
                            // makes the caller post the extra CONFIRM request.
                            AlertDialog.Builder(requireActivity())
                                .setMessage(t.data)
                                .setNegativeButton(Translate.translate(TrasnKey.RF_CANCLE)) { dialog, _ ->
                                    idAt("edit_code")?.setValue("")
                                    dialog.dismiss()
                                }
                                .setPositiveButton(Translate.translate(TrasnKey.RF_CONFIRM)) { dialog, _ ->
                                    dialog.dismiss()
                                    func(loc, true)
                                }.show()
                        }
                    }
                }


                override fun onFailed(msg: String) {
                    idAt("edit_code")?.setValue("")
                    showMsg(msg)
                }

            })

    }

    /**
     * Pallet-page LPN check. Unlike askApi2CheckLpn, an LPN equal to the pallet code (ignoring
     * case) is accepted at once with no request, and any other LPN is checked by the server
     * against the pallet and customer. An empty LPN still calls func("").
     */
    fun checkLpnAtPallet(func: (String) -> Unit) {
        getWidgetValueById(false, "edit_lpn") { lpn: String? ->
            if (lpn.isNullOrEmpty()) {
                func("")
                return@getWidgetValueById
            }
            if (lpn.equals(palletInfo?.palletCode, true)) {
                func(lpn)
            } else {
                Net.post()
                    .url(Api.STAGE.CHECK_STAGELOC_PALLET_AT_PALLET)
                    .loadPamara("sourcePalletCode", palletInfo?.palletCode)
                    .loadPamara("customerCode", palletInfo?.customerCode)
                    .loadPamara("scanPalletCode", lpn)
                    .byF(this).execute(object : Callback<BaseEntity>() {
                        override fun onComplete(t: BaseEntity?, responseMsg: String) {
                            if (t == null) {
                                idAt("edit_lpn")?.setValue("")
                                showMsg(responseMsg)
                            } else if (t.error()) {
                                idAt("edit_lpn")?.setValue("")
                                showMsg(t._msg(), responseMsg)
                            } else {
                                func(lpn)
                            }
                        }

                        override fun onFailed(msg: String) {
                            idAt("edit_lpn")?.setValue("")
                            showMsg(msg)
                        }

                    })
            }
        }
    }

    /**
     * Makes the final pallet staging call with all container and shipment ids of the pallet. Both
     * fields are cleared afterwards, and only success shows the success text and goes back.
     */
    fun doConfirmAtPallet(lpn: String, loc: String) {
        Net.post()
            .url(Api.STAGE.PALLET_STAGELOC_CONFIRM)
            .loadPamara("palletCode", palletInfo?.palletCode)
            .loadPamara("scanPalletCode", lpn)
            .loadPamara("totalContainers", palletInfo?.shipmentIds?.size?.toString() ?: "")
            .loadPamara("containerIds", palletInfo?.containerIds)
            .loadPamara("shipmentIds", palletInfo?.shipmentIds)
            .loadPamara("scanStageLocCode", loc)
            .byF(this).execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    idAt("edit_lpn")?.setValue("")
                    idAt("edit_code")?.setValue("")
                    if (t == null) {
                        showMsg(responseMsg)
                    } else if (t.error()) {
                        showMsg(t._msg(), responseMsg)
                    } else {
                        showMsg(Translate.translate(TrasnKey.RF_ACTION_SUCCESS))
                        back()
                    }
                }


                override fun onFailed(msg: String) {
                    idAt("edit_lpn")?.setValue("")
                    idAt("edit_code")?.setValue("")
                    showMsg(msg)
                }

            })
    }

    /**
     * Pallet version of askApi2Confirm: LPN check, location check, an optional CONFIRM_AT_PALLET
     * call when the user accepted a location warning, then doConfirmAtPallet.
     */
    fun askApi2ConfirmAtPallet() {
        checkLpnAtPallet { lpn ->
            checkStageLocAtPallet { loc, possible ->
                if (possible) {
                    Net.post()
                        .url(Api.STAGE.CONFIRM_AT_PALLET)
                        .loadPamara("containerIds", palletInfo?.containerIds)
                        .loadPamara("scanStageLocCode", loc)
                        .loadPamara("shipmentIds", palletInfo?.shipmentIds)
                        .byF(this).execute(object : Callback<BaseEntity>() {
                            override fun onComplete(t: BaseEntity?, responseMsg: String) {
                                idAt("edit_lpn")?.setValue("")
                                idAt("edit_code")?.setValue("")
                                if (t == null) {
                                    showMsg(responseMsg)
                                } else if (t.error()) {
                                    showMsg(t._msg(), responseMsg)
                                } else {
                                    doConfirmAtPallet(lpn, loc)
                                }
                            }


                            override fun onFailed(msg: String) {
                                idAt("edit_lpn")?.setValue("")
                                idAt("edit_code")?.setValue("")
                                showMsg(msg)
                            }

                        })
                } else {
                    doConfirmAtPallet(lpn, loc)
                }
            }
        }
    }

    /**
     * Checks the scanned location for a pallet and reports through func(loc, possible) in the same
     * way as checkStageLoc. The difference is that a location equal to the recommended one skips
     * the server.
     */
    fun checkStageLocAtPallet(func: (String, Boolean) -> Unit) {
        val loc = idAt("edit_code")?.valueAsString()
        if (loc.isNullOrEmpty()) {
            showMsg(Translate.translate(TrasnKey.RF_STAGELOC_CANT_BE_EMPTY))
            return
        }
        // For example, with recommended "ST-01", scanning "st-01" calls func("st-01", false) with
        // no request. A null recommendation never matches, so the server is always asked.
        if (loc.equals(palletInfo?.recommendStageLocCode, true)) {
            func(loc, false)
        } else {
            Net.post()
                .url(Api.STAGE.CHECK_STAGE_LOCATION_AT_PALLET)
                .loadPamara("proposeStageLocCode", palletInfo?.recommendStageLocCode)
                .loadPamara("scanStageLocCode", loc)
                .loadPamara("palletCode", palletInfo?.palletCode)
                .loadPamara("containerIds", palletInfo?.containerIds)
                .loadPamara("shipmentIds", palletInfo?.shipmentIds)
                .byF(this).execute(object : Callback<StringEntity>() {
                    override fun onComplete(t: StringEntity?, responseMsg: String) {
                        if (t == null) {
                            idAt("edit_code")?.setValue("")
                            showMsg(responseMsg)
                        } else if (t.error()) {
                            idAt("edit_code")?.setValue("")
                            showMsg(t._msg(), responseMsg)
                        } else {
                            if (t.data.isNullOrEmpty()) {
                                func(loc, false)
                            } else {
                                AlertDialog.Builder(requireActivity())
                                    .setMessage(t.data)
                                    .setNegativeButton(Translate.translate(TrasnKey.RF_CANCLE)) { dialog, _ ->
                                        idAt("edit_code")?.setValue("")
                                        dialog.dismiss()
                                    }
                                    .setPositiveButton(Translate.translate(TrasnKey.RF_CONFIRM)) { dialog, _ ->
                                        dialog.dismiss()
                                        func(loc, true)
                                    }.show()
                            }
                        }
                    }


                    override fun onFailed(msg: String) {
                        idAt("edit_code")?.setValue("")
                        showMsg(msg)
                    }

                })
        }
    }

    /**
     * On either stage page, the back key with an LPN already typed opens a confirmation dialog and
     * returns true so the key is consumed; only Confirm goes back. With an empty LPN, or on other
     * pages or keys, the base handling applies.
     */
    override fun onKeyDown(keyCode: Int): Boolean {
        if (thisPage()?.id == CONTAINER_STAGE && KeyEvent.KEYCODE_BACK == keyCode) {
            val lpn = idAt("edit_lpn")?.valueAsString()
            if (lpn.isNullOrEmpty()) {
                return super.onKeyDown(keyCode)
            } else {
                AlertDialog.Builder(requireActivity())
                    .setMessage(Translate.translate(TrasnKey.RF_STAGE_BACK_NOTICE))
                    .setNegativeButton(Translate.translate(TrasnKey.RF_CANCLE)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(Translate.translate(TrasnKey.RF_CONFIRM)) { dialog, _ ->
                        dialog.dismiss()
                        back()
                    }.show()
                return true
            }
        } else if (thisPage()?.id == PALLET_STAGE && KeyEvent.KEYCODE_BACK == keyCode) {
            val lpn = idAt("edit_lpn")?.valueAsString()
            if (lpn.isNullOrEmpty()) {
                return super.onKeyDown(keyCode)
            } else {
                AlertDialog.Builder(requireActivity())
                    .setMessage(Translate.translate(TrasnKey.RF_PALLET_STAGE_BACK_NOTICE))
                    .setNegativeButton(Translate.translate(TrasnKey.RF_CANCLE)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(Translate.translate(TrasnKey.RF_CONFIRM)) { dialog, _ ->
                        dialog.dismiss()
                        back()
                    }.show()
                return true
            }
        }
        return super.onKeyDown(keyCode)
    }

    /**
     * Handles a container scan on the entry page. All companion state is cleared first so data
     * from an earlier scan cannot show on the next page. In anti-scan mode the code is posted as a
     * raw string to REMOVE_FROM_CONTAINER and the page stays. Otherwise ADD_TO_CONTAINER returns
     * the staging data, which is stored in info before CONTAINER_STAGE opens.
     */
    fun scanContainer() {
        containerId = null
        info = null
        palletInfo = null
        getWidgetValueById(true, "edit_container") { container: String? ->
            if (container.isNullOrEmpty()) {
                showMsg(Translate.translate(TrasnKey.RF_CANT_BE_NULL))
            } else {
                if (antiScan) {
                    Net.post()
                        .url(Api.STAGE.REMOVE_FROM_CONTAINER)
                        .string(container)
                        .byF(this).execute(object : Callback<BaseEntity>() {
                            override fun onComplete(t: BaseEntity?, responseMsg: String) {
                                if (t == null) {
                                    showMsg(responseMsg)
                                } else if (t.error()) {
                                    showMsg(t.message, responseMsg)
                                } else {
                                    showMsg(Translate.translate(TrasnKey.RF_ACTION_SUCCESS))
                                }
                            }

                            override fun onFailed(msg: String) {
                                showMsg(msg)
                            }
                        })
                } else {
                    Net.post()
                        .url(Api.STAGE.ADD_TO_CONTAINER)
                        .string(container)
                        .byF(this).execute(object : Callback<ContainerStageEntity>() {
                            override fun onComplete(t: ContainerStageEntity?, responseMsg: String) {
                                if (t == null) {
                                    showMsg(responseMsg)
                                } else if (t.code != "0") {
                                    showMsg(t.message, responseMsg)
                                } else {
                                    info = t.data
                                    startTo(CONTAINER_STAGE)
                                }
                            }

                            override fun onFailed(msg: String) {
                                showMsg(msg)
                            }
                        })
                }
            }
        }
    }

    /**
     * Handles a pallet scan in the same way as scanContainer, using the stage location endpoints.
     * The add path stores palletInfo and opens PALLET_STAGE only when data came back; a null data
     * shows the response message and the page stays.
     */
    fun scanPallet() {
        containerId = null
        info = null
        palletInfo = null
        getWidgetValueById(true, "edit_pallet") { code ->
            if (code.isNullOrEmpty()) {
                showMsg(Translate.translate(TrasnKey.RF_CANT_BE_NULL))
            } else {
                if (antiScan) {
                    Net.post()
                        .url(Api.STAGE.REMOVE_FROM_STAGE_LOC)
                        .string(code)
                        .byF(this).execute(object : Callback<BaseEntity>() {
                            override fun onComplete(t: BaseEntity?, responseMsg: String) {
                                if (t == null) {
                                    showMsg(responseMsg)
                                } else if (t.error()) {
                                    showMsg(t._msg(), responseMsg)
                                } else {
                                    showMsg(Translate.translate(TrasnKey.RF_ACTION_SUCCESS))
                                }
                            }

                            override fun onFailed(msg: String) {
                                showMsg(msg)
                            }
                        })
                } else {
                    Net.post()
                        .url(Api.STAGE.ADD_TO_STAGE_LOC)
                        .string(code)
                        .byF(this).execute(object : Callback<PalletStageEntity>() {
                            override fun onComplete(t: PalletStageEntity?, responseMsg: String) {
                                if (t == null) {
                                    showMsg(responseMsg)
                                } else if (t.code != "0") {
                                    showMsg(t.message, responseMsg)
                                } else {
                                    palletInfo = t.data
                                    // A code of "0" with no data still counts as a failure, so
                                    // init never runs with a null palletInfo from this path.
                                    if (palletInfo == null) {
                                        showMsg(responseMsg)
                                    } else {
                                        startTo(PALLET_STAGE)
                                    }
                                }
                            }

                            override fun onFailed(msg: String) {
                                showMsg(msg)
                            }
                        })
                }
            }
        }
    }


    /**
     * Reads the cage code from "edit" and asks the server for its id. The id lands in containerId,
     * which add2Cage later sends as cageId. ADD_TO_CAGE opens only when the returned id is
     * non-empty.
     */
    fun askApi2CheckCage() {
        containerId = null
        info = null
        palletInfo = null
        getWidgetValueById(true, "edit") { code: String? ->
            if (code.isNullOrEmpty()) {
                showMsg(Translate.translate(TrasnKey.RF_CANT_BE_NULL))
            } else {
                Net.post()
                    .url(Api.STAGE.CHECK_CAGE)
                    .byF(this).string(code)
                    .execute(object : Callback<StringEntity>() {
                        override fun onComplete(t: StringEntity?, responseMsg: String) {
                            if (t == null) {
                                showMsg(responseMsg)
                            } else if (t.error()) {
                                showMsg(t._msg(), responseMsg)
                            } else {
                                containerId = t.data
                                if (containerId.isNullOrEmpty()) {
                                    showMsg(responseMsg)
                                } else {
                                    startTo(ADD_TO_CAGE)
                                }
                            }
                        }

                        override fun onFailed(msg: String) {
                            showMsg(msg)
                        }
                    })
            }
        }
    }

    /**
     * Adds the scanned container to the cage stored in containerId, or removes it in anti-scan
     * mode. On success it raises the matching counter and updates its label.
     */
    fun add2Cage() {
        getWidgetValueById(true, "edit_code") { code: String? ->
            if (code.isNullOrEmpty()) {
                showMsg(Translate.translate(TrasnKey.RF_CANT_BE_NULL))
            } else {
                // The mode is captured before the request so the callback counts the result under
                // the endpoint actually called, even if the switch changes while the request is
                // running.
                val isAntiScan = antiScan
                Net.post()
                    .url(if (isAntiScan) Api.STAGE.REMOVE_FROM_CAGE else Api.STAGE.ADD_2_CAGE)
                    .byF(this)
                    .loadPamara("containerCode", code)
                    .loadPamara("cageId", containerId)
                    .execute(object : Callback<BaseEntity>() {
                        override fun onComplete(t: BaseEntity?, responseMsg: String) {
                            if (t == null) {
                                showMsg(responseMsg)
                            } else if (t.error()) {
                                showMsg(t._msg(), responseMsg)
                            } else {
                                showMsg(Translate.translate(TrasnKey.RF_ACTION_SUCCESS))
                                // For example, two removals and one add since this instance was
                                // created show "2" in scan_remove_qty and "1" in scan_add_qty.
                                if (isAntiScan) {
                                    removeQty++
                                    idAt("scan_remove_qty")?.setValue(removeQty.toString())
                                } else {
                                    addQty++
                                    idAt("scan_add_qty")?.setValue(addQty.toString())
                                }

                            }
                        }

                        override fun onFailed(msg: String) {
                            showMsg(msg)
                        }
                    })
            }
        }
    }


    /**
     * Tray counterpart of add2Cage: the container code read from "edit" is added to or removed
     * from the tray whose id is in containerId, sent as palletId.
     */
    fun add2Tray() {
        getWidgetValueById(true, "edit") { code: String? ->
            if (code.isNullOrEmpty()) {
                showMsg(Translate.translate(TrasnKey.RF_CANT_BE_NULL))
            } else {
                // Captured for the same reason as in add2Cage: the counter must match the endpoint
                // that was called.
                val isAntiScan = antiScan
                Net.post()
                    .url(if (isAntiScan) Api.STAGE.REMOVE_FROM_PALLET else Api.STAGE.ADD_2_PALLET)
                    .byF(this)
                    .loadPamara("containerCode", code)
                    .loadPamara("palletId", containerId)
                    .execute(object : Callback<BaseEntity>() {
                        override fun onComplete(t: BaseEntity?, responseMsg: String) {
                            if (t == null) {
                                showMsg(responseMsg)
                            } else if (t.error()) {
                                showMsg(t._msg(), responseMsg)
                            } else {
                                showMsg(Translate.translate(TrasnKey.RF_ACTION_SUCCESS))
                                if (isAntiScan) {
                                    removeQty++
                                    idAt("scan_remove_qty")?.setValue(removeQty.toString())
                                } else {
                                    addQty++
                                    idAt("scan_add_qty")?.setValue(addQty.toString())
                                }
                            }
                        }

                        override fun onFailed(msg: String) {
                            showMsg(msg)
                        }
                    })
            }
        }
    }


    /**
     * Reads the tray LPN, asks CHECK_PALLET for its id and stores it in containerId for add2Tray.
     * Like askApi2CheckCage, it clears all companion state first and opens ADD_TO_TRAY only when
     * the returned id is non-empty.
     */
    fun askApi2CheckTray() {
        containerId = null
        info = null
        palletInfo = null
        getWidgetValueById(true, "edit_lpn") { code: String? ->
            if (code.isNullOrEmpty()) {
                showMsg(Translate.translate(TrasnKey.RF_CANT_BE_NULL))
            } else {
                Net.post()
                    .url(Api.STAGE.CHECK_PALLET)
                    .byF(this).string(code)
                    .execute(object : Callback<StringEntity>() {
                        override fun onComplete(t: StringEntity?, responseMsg: String) {
                            if (t == null) {
                                showMsg(responseMsg)
                            } else if (t.error()) {
                                showMsg(t._msg(), responseMsg)
                            } else {
                                containerId = t.data
                                if (containerId.isNullOrEmpty()) {
                                    showMsg(responseMsg)
                                } else {
                                    startTo(ADD_TO_TRAY)
                                }
                            }
                        }

                        override fun onFailed(msg: String) {
                            showMsg(msg)
                        }
                    })
            }
        }
    }

    /**
     * Wires the title buttons on the UI thread. The left button repeats the back-key rule: on a
     * stage page with a typed LPN it asks first, and otherwise it goes back at once. The right
     * button closes the host activity and publishes EVENT_MAIN_MENU.
     */
    override fun initTitle(title: TitleImpl) {
        Util.Schedulers.runOnUI {
            title.left.setOnClickListener {
                if (thisPage()?.id == CONTAINER_STAGE || thisPage()?.id == PALLET_STAGE) {
                    val lpn = idAt("edit_lpn")?.valueAsString()
                    if (lpn.isNullOrEmpty()) {
                        back()
                    } else {
                        // The notice text depends on the page; the "" branch cannot be reached,
                        // since the enclosing check already limits the page to the two stage
                        // pages.
                        val notice = if (thisPage()?.id == CONTAINER_STAGE) {
                            Translate.translate(TrasnKey.RF_STAGE_BACK_NOTICE)
                        } else if (thisPage()?.id == PALLET_STAGE) {
                            Translate.translate(TrasnKey.RF_PALLET_STAGE_BACK_NOTICE)
                        } else {
                            ""
                        }
                        AlertDialog.Builder(requireActivity())
                            .setMessage(notice)
                            .setNegativeButton(Translate.translate(TrasnKey.RF_CANCLE)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .setPositiveButton(Translate.translate(TrasnKey.RF_CONFIRM)) { dialog, _ ->
                                dialog.dismiss()
                                back()
                            }.show()
                    }

                } else {
                    back()
                }
            }
            title.right.setOnClickListener {
                (activity as BaseActivity).finish()
                GlobalBus.publish(Constant.EVENT_MAIN_MENU, "")
            }
        }
    }

}
