package com.obvetix.wms.saas.clz

import androidx.appcompat.app.AlertDialog
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate.translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.net.PostApi
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.constant.Constant.TrasnKey.RF_ACTION_SUCCESS
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CANCLE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CONFIRM
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_THIS_PAGE_IS_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_IF_RECEIPT_WITH_EXPIRATIONDATE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NO_DETAILS_TO_RECEIVE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NO_ITEM_TO_RECEIVED_FOR_STD_RECEIPT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_RECEIPT_CODE_CANT_BE_EMPTY
import com.obvetix.wms.constant.Constant.TrasnKey.RF_RECEIPT_COMPLETE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_REJECT_RECEIPT_FOR_EXPIRATIONDATE
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SkuInfoData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import java.text.SimpleDateFormat
import java.util.Date

open class ReceiptF : BaseFragmentV1(), Observer {

    companion object {
        var orderCode: String? = null

        var receiptEntity: ReceiptEntity? = null

        var skuInfo: SkuInfoData? = null

        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null

        val _receiptDas: List<_ReceiptDat> = listOf()
    }


    open fun showDetails2bReceived() {
        val details = receiptEntity?.data?.receiptDetails
        if (details.isNullOrEmpty())
            return showMsg(translate(RF_NO_DETAILS_TO_RECEIVE))
        (activity as BaseActivity).startTo("receipt_to_received")
    }

    open fun askApiToQueryNormalReceiptCode() {
        this.askApiToQueryReceiptCode("NORMAL")
    }

    fun askApiToQueryReceiptCode(type:String) {

        val code = idAt<IWidget>("edit_receiptCode")?.valueAsString()
        // The field is cleared before validation, so a blank entry also resets it.
        idAt<IWidget>("edit_receiptCode")?.setValue("")
        if (code.isNullOrEmpty()) return showMsg(translate(RF_RECEIPT_CODE_CANT_BE_EMPTY))

        orderCode = code

        askApiToQueryReceiptCode(code, type, false) {
            val id = thisPage()?.id
            if (id.isNullOrEmpty())
                return@askApiToQueryReceiptCode showMsg(translate(RF_DATA_ERROR_THIS_PAGE_IS_NULL))
            startNext(id, Util.Func.NOTHING)
        }
    }

    open fun checkCollectLpn(func:()->Unit) {

        Dats.config(this) {
            // Only the exact string "true" turns on manual container collection. Any other value,
            // or a missing key, runs func directly.
            if("true" == it[manual_collect_containerCode]) startTo("receipt_container")
            else func()
        }
    }

    fun checkGoodShelfLife(func:()->Unit) {
        val shelfLifeControl =
            receiptEntity?.data?.receiptHeaderSettings?.shelfLifeControl

        // With control set to NO, every expiry check is skipped.
        if ("NO" == shelfLifeControl) return func.invoke()

        val skuInfoData = skuInfo
        if (null == skuInfoData) {
            showMsg(translate(RF_DATA_ERROR))
            return Logger.log("检查收货预警时，skuInfo 为空")
        }

        val goodShelfLife = skuInfoData.goodShelfLife
        // A missing or non-positive shelf life means there is nothing to compare against, so the
        // item passes.
        if (null == goodShelfLife || goodShelfLife <= 0) {
            // 如果没有保质期设置，直接通过
            return func()
        }

        val red = _receiptDas.getOrNull(0)
        if(null == red) {
            showMsg(translate(RF_DATA_ERROR))
            return  Logger.log("检查收货预警时，找不到收货数据")
        }

        val expirationDate = red.expirationDate
        // Without an expiration date on the receipt data, the item passes.
        if (expirationDate.isNullOrEmpty()) return func.invoke()

        // 此处验证逻辑：
        // 比较当前时间与过期时间，计算剩余时间，如果大于等于保质期，则通过验证，如果小于保质期
        // 则根据配置项，进行警告与否决

        val formatter = SimpleDateFormat("yyyy-MM-dd")
        // Non-lenient parsing makes an impossible date such as 2023-02-30 throw and reach the
        // catch below, instead of rolling over into March.
        formatter.isLenient = false
        try {
            // A value not in yyyy-MM-dd form throws ParseException, which is shown and logged, and
            // func is not called.
            val exTime = formatter.parse(expirationDate).time
            val cuTime = Date().time
            val ago = 1000L * 60 * 60 * 24
            //相差天数
            val days = (exTime - cuTime) / ago
            // Enough days remain, so no warning or rejection is needed.
            if (days >= goodShelfLife) {
                //不到保质期，有效期充足
                return func()
            }
            //和货品主数据验证
            //当前有效期剩余天数与货品主数据中配置的保质期天数比较
            // 此处配置可以是：不检查，警告与否决
            if ("REJECT" == receiptEntity?.data?.receiptHeaderSettings?.shelfLifeControl) {
                return showMsg(translate(RF_REJECT_RECEIPT_FOR_EXPIRATIONDATE))

            } else { //装运剩余天数小于保质期天数
                // Any setting other than REJECT only warns; func runs only if the user confirms.
                AlertDialog.Builder(requireActivity())
                    .setMessage(
                        translate(RF_IF_RECEIPT_WITH_EXPIRATIONDATE)
                    )
                    .setNegativeButton(translate(RF_CANCLE),null)
                    .setPositiveButton(translate(RF_CONFIRM)) { _, _ -> func() }
                    .show()
            }

        } catch (e: Exception) {
            showMsg(e.message?:e.localizedMessage)
            Logger.log(e)
        }

    }

    open fun askApiToQueryReceiptCode(code:String, type: String ,ignoreError:Boolean, func:()->Unit) {

        // Cached attributes are dropped before each query so values from the previous receipt are
        // not reused.
        Dats.clearAttributeCache()
        (Net.post()
            .url(Api.Receipt.GET_RECEIPT)
            .loadPamara("code", code)
            .loadPamara("receivingMethods", type)
            .byF(this) as PostApi)
            .execute(object : Callback<ReceiptEntity>() {
                override fun onComplete(t: ReceiptEntity?, responseMsg: String) {
                    if (null == t) return showMsg(responseMsg)
                    // A non-zero code is a business failure; the server message is preferred and
                    // the transport message is used when it is empty.
                    if (t.code != "0") return (if (!t.message.isNullOrEmpty()) showMsg(t.message) else showMsg(responseMsg))

                    // The entity is stored before the empty check, so even an empty receipt
                    // replaces the previous one.
                    receiptEntity = t

                    // A null data block or null detail list counts as empty.
                    if (t.data?.receiptDetails?.isEmpty() ?: true) {
                        if(ignoreError) return func()
                        return showEmptyError()
                    }

                    t.data.barcodes?.let {
                        // The barcode normalisation only runs when barcodes are present.
                        if (it.isNotEmpty()) t.data._barcodeIgnoreCase()
                    }

                    func()
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    open fun showEmptyError() = showMsg(translate(RF_NO_ITEM_TO_RECEIVED_FOR_STD_RECEIPT))

    fun completeAndRefreshDat(){

        // The code is read before clearReceiptDat, which would otherwise discard it.
        val code = toReceipt?.receiptCode
        clearReceiptDat()

        askApiToQueryReceiptCode(
            code?:"",
            "NORMAL",
            true) {
            showMsg(translate(RF_RECEIPT_COMPLETE))
            Dats.cleanTmp()
            // When no details remain, the receipt is finished: its attribute cache is dropped and
            // the user returns to code entry rather than item scanning.
            if (receiptEntity?.data?.receiptDetails.isNullOrEmpty()){
                Dats.cleanReceiptAttrCache()
                return@askApiToQueryReceiptCode (activity as BaseActivity).popTo("receipt_code")
            }
            (activity as BaseActivity).popTo("receipt_sku")
        }

    }


    open fun getNext(): ReceiptF._ReceiptDat? {

        return _receiptDas.getOrNull(0)
    }


    open fun getNextFunc(
        config: Map<String, String>,
        needPutAway: Boolean,
    ): (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit {

        return {
            val next = getNext()
            // A result is collected only when put-away is enabled, so an empty list later means
            // either put-away is off or nothing came back.
            if (null != it && needPutAway) toPutAwayDats.add(it)

            if (null == next) {
                if (!toPutAwayDats.isEmpty()) {
                    showMsg(translate(RF_ACTION_SUCCESS))

                    val code = toReceipt?.receiptCode?:""

                    val l = mutableListOf<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>()
                    // The pending put-away items are copied out before clearReceiptDat runs, so
                    // they survive the reset and can be restored once the receipt is fetched
                    // again.
                    l.addAll(toPutAwayDats)
                    // The current detail and split unit are held locally for the same reason and
                    // put back inside the callback below.
                    val _toReceipt =  toReceipt
                    val _spilte = spilteUnit

                    clearReceiptDat()

                    // ignoreError is true so that a fully received order with no details left
                    // still reaches the callback instead of showing the empty-receipt error.
                    askApiToQueryReceiptCode(code, "NORAML", true) {
                        // 恢复待上架数据后进入上架
                        toPutAwayDats.addAll(l)
                        toReceipt = _toReceipt
                        spilteUnit = _spilte
                        startTo("receipt_putaway")
                    }

                } else {
                    showMsg(translate(RF_ACTION_SUCCESS))
                    val code = toReceipt?.receiptCode?:""

                    clearReceiptDat()

                    askApiToQueryReceiptCode(code, "NORAML", true) {
                        Dats.cleanTmp()
                        if (receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
                            Dats.cleanReceiptAttrCache()
                            (activity as BaseActivity).popTo("receipt_code")
                        } else {
                            (activity as BaseActivity).popTo("receipt_sku")
                        }
                    }
                }
            } else {
                // Each confirmation is given a fresh callback from this same factory, so items are
                // confirmed one at a time until getNext returns null, then the finish branch runs
                // once.
                confirmAt(next, getNextFunc(config, needPutAway))
            }
        }
    }

    open fun confirmAll(){
        // 取出数据
        val next = getNext()
        if (null == next) {
            showMsg(translate(RF_DATA_ERROR))
            return Logger.log("没有可收货数据")
        }

        needPutAway { config, needPutAway ->
            // 循环调用去确认
            confirmAt(next, getNextFunc(config, needPutAway))
        }
    }

    open fun needPutAway(func : (Map<String, String>, Boolean) -> Unit) {

        // needPutAway is true only when the config value is exactly "true".
        Dats.config(this) { func(it, "true" == it["needPutAway"]) }

    }

}
