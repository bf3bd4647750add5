package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.equals
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnControlData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import java.math.BigDecimal
import java.util.TreeSet
import kotlin.jvm.internal.Ref

open class ReceiptF : BaseFragmentV1(), Observer {
    companion object {
        @JvmField
        var _attr: Attr? = null
        @JvmField
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null
        @JvmField
        val _receiptDas: MutableList<_ReceiptDat> = mutableListOf()

        private fun initLambda1(
            index: Ref.IntRef,
            spilted: List<Any?>,
            vList: IWidget,
            widget: IWidget?,
            tmp: MutableList<Any?>,
            tmpSpilted: List<Any?>,
            it: View,
        ) {
            // Steps back one page and wraps from the first to the last. Example: size 3, index 0
            // becomes 2. An empty list would fail on the index access.
            if (--index.element < 0) {
                index.element += spilted.size
            }
            vList.setValue(spilted[index.element])
            widget?.setValue("${index.element + 1} / ${spilted.size}")
            tmp.clear()
            // tmpSpilted must be parallel to spilted, and each element must be a Collection.
            tmp.addAll(tmpSpilted[index.element] as Collection<Any?>)
        }

        private fun initLambda2(
            index: Ref.IntRef,
            spilted: List<Any?>,
            vList: IWidget,
            widget: IWidget?,
            tmp: MutableList<Any?>,
            tmpSpilted: List<Any?>,
            it: View,
        ) {
            // Steps forward one page and wraps from the last to the first. Example: size 3, index
            // 2 becomes 0. An empty list would divide by zero.
            if (++index.element >= spilted.size) {
                index.element = index.element % spilted.size
            }
            vList.setValue(spilted[index.element])
            widget?.setValue("${index.element + 1} / ${spilted.size}")
            tmp.clear()
            tmp.addAll(tmpSpilted[index.element] as Collection<Any?>)
        }
    }

    @JvmField
    var antiScan = false

    fun attrQty() = _attr?.qty()

    /**
     * Passes null when there is no quantity; otherwise the quantity is multiplied by the EA
     * unitQty, or by 1 when there is no EA unit. Example: qty 2 with EA unitQty 1 gives 2.
     */
    fun attrEAQty(func: (BigDecimal?) -> Unit) {
        val qty = _attr?.qty()
        if (qty == null) {
            func(null)
            return
        }

        Dats.unitsAt(
            this@ReceiptF,
            toReceipt?.warehouseSkuId
        ) { units ->
            // Converts the scanned quantity into EA by the EA unit's factor
            val unitQty = units?.firstOrNull { "EA".equals(it.unitCode, true) }?.unitQty ?: BigDecimal.ONE
            func(qty.multiply(unitQty))
        }
    }

    /**
     * 1.唯一码识别
     * 11.重复识别
     * 12.可以识别 判断ean编码 sku编码
     * 13.任务已完成
     * 2。手动输入
     */
    fun recordSn(
        attr: Attr?,
        str: String,
        units: List<SkuUnitData>,
        snControlData: SnControlData,
    ) {
        // Reverse-scan mode removes the scanned code instead of adding it.
        if (antiScan) {
            unRecordSn(attr, str, units, snControlData)
            return
        }

        // If collection is already complete, nothing more is recorded.
        if (tryCompleteCollectSn()) return

        doReallyRecord(attr, str, units, snControlData)
    }

    fun doReallyRecord(
        attr: Attr?,
        str: String,
        units: List<SkuUnitData>,
        snControlData: SnControlData,
    ) {
        // With no parsed attribute, the raw scanned string is treated as the code itself.
        if (attr == null) {
            doLoadAsSn(str, snControlData, units)
            return
        }

        val skuNo = attr.barcode
        // A barcode, when present, must match the current SKU before any code is accepted.
        if (!skuNo.isNullOrEmpty()) {
            if (!checkSku(skuNo)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SKU_NOT_MATCH))
                return
            }
        }

        // The SN list is used when SN control is on; otherwise the TC list is used.
        val sns = if (snControlData.snControl()) {
            attr.serialNumbers()
        } else {
            attr.tcs()
        }

        if (sns.isNullOrEmpty()) {
            doLoadAsSn(str, snControlData, units)
            return
        }

        // Several codes from one scan are recorded together as EA without asking for a unit. A
        // single code goes to the spinner path below instead.
        if (sns.size != 1) {
            var unitName = ""
            for (unit in units) {
                if ("EA".equals(unit.unitCode, true)) {
                    unitName = unit.unitName ?: ""
                    break
                }
            }

            // The case-insensitive set drops codes already cached and merges in-batch duplicates
            // that differ only by case.
            val _set = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            for (sn in sns) {
                if (!snCache.contains(sn)) {
                    _set.add(sn)
                }
            }

            if (_set.isEmpty()) {
                showMsg(
                    Translate.translate(
                        if (snControlData.snControl()) {
                            Constant.TrasnKey.RF_SN_REPEATED
                        } else {
                            Constant.TrasnKey.RF_TC_REPEATED
                        }
                    )
                )
                return
            }

            val _list = ArrayList<String>()
            if (snControlData.snControl()) {
                for (sn in _set) {
                    // A missing rule accepts every code; only an explicit false rejects one.
                    if (snControlData.snRule?.checkIt(sn) != false) {
                        _list.add(sn)
                    }
                }
            } else {
                for (sn in _set) {
                    if (snControlData.tcRule?.checkIt(sn) != false) {
                        _list.add(sn)
                    }
                }
            }

            if (_list.isEmpty()) {
                if (snControlData.snControl()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SN_VERIFY_FAILED))
                } else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_TC_VERIFY_FAILED))
                }
                return
            }

            // In the batch path every code counts as one EA, so the limit is checked against the
            // number of codes that passed validation. Example: 3 codes with 9 of 10 collected is
            // refused.
            if (snNumOutOf(BigDecimal.valueOf(_list.size.toLong()))) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
                return
            }

            for (sn in _list) {
                recordedSns.add(
                    mapOf(
                        "key" to sn,
                        "id" to unitName,
                        "unitCode" to "EA"
                    )
                )
            }

            snCollectedQty = (snCollectedQty
                ?: BigDecimal.ZERO).add(BigDecimal.valueOf(_list.size.toLong()))

            // Every record is re-put into snCache, not just the new ones. A null key is stored
            // under "".
            recordedSns.forEach {
                snCache[it["key"] as String? ?: ""] = it
            }

            try {
                listAt("list")?.setCmdValue(recordedSns)
            } catch (e: Exception) {
                Logger.log(e)
                e.printStackTrace()
                showMsg(e.message ?: e.localizedMessage)
            }

            updateSnIndex("index")
            tryCompleteCollectSn()
            return
        }

        val sn = sns[0]
        if (sn.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PARSE_FAILED))
            return
        }

        if (snControlData.snControl()) {
            if (snControlData.snRule?.checkIt(sn) == false) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_VERIFY_FAILED))
                return
            }
        } else {
            if (snControlData.tcRule?.checkIt(sn) == false) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_TC_VERIFY_FAILED))
                return
            }
        }

        // The duplicate check comes after rule validation, so an invalid repeated code reports a
        // verify failure rather than a repeat.
        if (snCache.contains(sn)) {
            showMsg(
                Translate.translate(
                    if (snControlData.snControl()) {
                        Constant.TrasnKey.RF_SN_REPEATED
                    } else {
                        Constant.TrasnKey.RF_TC_REPEATED
                    }
                )
            )
            return
        }

        spinnerAt("spinner") { selected ->
            // Records the code with the unit chosen in the spinner
            val unitCode = selected?.toString() ?: "EA"
            val unit = units.firstOrNull { unitCode.equals(it.unitCode, true) }
            val qty = unit?.unitQty ?: BigDecimal.ONE
            // The quantity limit is checked inside the callback, after the unit is known, because
            // a unit's unitQty can exceed one.
            if (snNumOutOf(qty)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
                return@spinnerAt
            }
            val record = mapOf(
                "key" to sn,
                "id" to (unit?.unitName ?: ""),
                "unitCode" to unitCode
            )
            recordedSns.add(record)
            snCache[sn] = record
            snCollectedQty = (snCollectedQty ?: BigDecimal.ZERO).add(qty)

            try {
                listAt("list")?.setCmdValue(recordedSns)
            } catch (e: Exception) {
                Logger.log(e)
                e.printStackTrace()
                showMsg(e.message ?: e.localizedMessage)
            }

            updateSnIndex("index")
            tryCompleteCollectSn()
        }
    }

    fun snNumOutOf(bigDecimal: BigDecimal?): Boolean {
        if (bigDecimal == null) {
            return false
        }

        // Over-limit test: true only when the collected quantity plus the new amount exceeds the
        // first receipt entry's totalQty. With no entry the limit is zero, so any positive amount
        // is refused. Example: collected 8, adding 3, total 10 gives 11 > 10, so it is refused.
        return (snCollectedQty ?: BigDecimal.ZERO)
            .add(bigDecimal)
            .compareTo(_receiptDas.getOrNull(0)?.totalQty ?: BigDecimal.ZERO) > 0
    }

    fun doLoadAsSn(
        str: String,
        snControlData: SnControlData,
        units: List<SkuUnitData>,
    ) {
        // The duplicate check comes before rule validation here, the reverse of the single-code
        // path.
        if (snCache.contains(str)) {
            showMsg(
                Translate.translate(
                    if (snControlData.snControl()) {
                        Constant.TrasnKey.RF_SN_REPEATED
                    } else {
                        Constant.TrasnKey.RF_TC_REPEATED
                    }
                )
            )
            return
        }

        if (snControlData.snControl()) {
            if (snControlData.snRule?.checkIt(str) == false) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_VERIFY_FAILED))
                return
            }
        } else {
            if (snControlData.tcRule?.checkIt(str) == false) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_TC_VERIFY_FAILED))
                return
            }
        }

        spinnerAt("spinner") { selected ->
            // Records the code with the unit chosen in the spinner
            val unitCode = selected?.toString() ?: "EA"
            val unit = units.firstOrNull { unitCode.equals(it.unitCode, true) }
            val qty = unit?.unitQty ?: BigDecimal.ONE
            if (snNumOutOf(qty)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
                return@spinnerAt
            }
            val record = mapOf(
                "key" to str,
                "id" to (unit?.unitName ?: ""),
                "unitCode" to unitCode
            )
            recordedSns.add(record)
            snCache[str] = record
            snCollectedQty = (snCollectedQty ?: BigDecimal.ZERO).add(qty)

            try {
                listAt("list")?.setCmdValue(recordedSns)
            } catch (e: Exception) {
                Logger.log(e)
                e.printStackTrace()
                showMsg(e.message ?: e.localizedMessage)
            }

            updateSnIndex("index")
            tryCompleteCollectSn()
        }
    }

    fun unRecordSn(
        attr: Attr?,
        str: String,
        units: List<SkuUnitData>,
        snControlData: SnControlData,
    ) {
        // This maps unit code to unitQty. A null code maps to the "" key and a null qty maps to
        // zero, so such records add nothing when totals are rebuilt.
        val eAQtyMap = mutableMapOf<String, BigDecimal>().apply {
            units.forEach {
                this[it.unitCode ?: ""] = it.unitQty ?: BigDecimal.ZERO
            }
        }

        if (attr == null) {
            doUnRecordAsSn(str, units, snControlData, eAQtyMap)
            return
        }

        val sns = if (snControlData.snControl()) {
            attr.serialNumbers()
        } else {
            attr.tcs()
        }

        if (sns.isNullOrEmpty()) {
            doUnRecordAsSn(str, units, snControlData, eAQtyMap)
            return
        }

        // The case-insensitive set merges codes that differ only by letter case. It keeps only
        // codes already in snCache; unknown codes are ignored.
        val _set = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        for (sn in sns) {
            if (snCache.contains(sn)) {
                _set.add(sn)
            }
        }

        if (_set.isEmpty()) {
            showMsg(
                Translate.translate(
                    if (snControlData.snControl()) {
                        Constant.TrasnKey.RF_CANT_FIND_THE_SN
                    } else {
                        Constant.TrasnKey.RF_CANT_FIND_THE_TC
                    }
                )
            )
            return
        }

        // Removal from snCache happens before the list is rebuilt, so a later scan of the same
        // code is not reported as repeated.
        _set.forEach { snCache.remove(it) }

        val _recorded = ArrayList<Map<String, Any?>>()
        // The quantity is rebuilt from the kept records, not decremented. Each record adds its own
        // unit's unitQty from eAQtyMap, and an unknown unit code adds zero.
        snCollectedQty = BigDecimal.ZERO

        recordedSns.forEach {
            val temp = it["key"] as String? ?: ""
            // The lookup uses the case-insensitive set, so a record whose key differs in case from
            // the scanned code is also dropped.
            if (!_set.contains(temp)) {
                _recorded.add(it)

                // snCollectedQty was just set to ZERO, so the null branch is never taken here.
                snCollectedQty =
                    if (snCollectedQty == null) snCollectedQty else snCollectedQty!!.add(
                        eAQtyMap[it["unitCode"]] ?: BigDecimal.ZERO
                    )
            }
        }

        recordedSns.clear()
        recordedSns.addAll(_recorded)

        try {
            listAt("list")?.setCmdValue(recordedSns)
        } catch (e: Exception) {
            Logger.log(e)
            e.printStackTrace()
            showMsg(e.message ?: e.localizedMessage)
        }

        updateSnIndex("index")
        tryCompleteCollectSn()
    }

    fun doUnRecordAsSn(
        str: String,
        units: List<SkuUnitData>,
        snControlData: SnControlData,
        map: Map<String, BigDecimal>,
    ) {
        if (snCache.contains(str)) {
            snCache.remove(str)

            val _recorded = ArrayList<Map<String, Any?>>()
            // The total is recomputed as the sum of the remaining records' unit quantities from
            // map. Units missing from map count as zero.
            snCollectedQty = BigDecimal.ZERO

            recordedSns.forEach {
                val temp = it["key"] as String? ?: ""
                // The key match ignores case, but snCache.contains above uses the cache's own
                // lookup. Every record matching case-insensitively is removed.
                if (!str.equals(temp, true)) {
                    _recorded.add(it)

                    snCollectedQty =
                        if (snCollectedQty == null) snCollectedQty else snCollectedQty!!.add(
                            map[it["unitCode"]] ?: BigDecimal.ZERO
                        )
                }
            }

            recordedSns.clear()
            recordedSns.addAll(_recorded)

            try {
                listAt("list")?.setCmdValue(recordedSns)
            } catch (e: Exception) {
                Logger.log(e)
                e.printStackTrace()
                showMsg(e.message ?: e.localizedMessage)
            }

            updateSnIndex("index")
            tryCompleteCollectSn()
        } else {
            showMsg(
                Translate.translate(
                    if (snControlData.snControl()) {
                        Constant.TrasnKey.RF_CANT_FIND_THE_SN
                    } else {
                        Constant.TrasnKey.RF_CANT_FIND_THE_TC
                    }
                )
            )
        }
    }

    open fun updateSnIndex(id: String) {
        // Nothing is shown if the widget is absent. A missing total renders as "null" after the
        // slash.
        val widget = idAt(id) ?: return

        widget.setValue(
            display(
                snCollectedQty ?: BigDecimal.ZERO
            ) + " / " + _receiptDas.getOrNull(0)?.totalQty?.let {
                display(it)
            }
        )
    }
}
