package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.equals
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData

import java.math.BigDecimal
import java.util.TreeSet

class ReplishF : BaseFragmentV1(), Observer {

    var locInfo: LocInfoData? = null

    var afterRecord: () -> Unit = Util.Func.NOTHING

    fun unRecordSn(attr: Attr?, str: String) {

        if (attr == null) {
            if (snCache.containsKey(str)) {
                snCache.remove(str)
                val l = mutableListOf<Map<String, String>>()
                this.snCollectedQty = BigDecimal.ZERO
                recordedSns.forEach {
                    val key = it["key"]
                    if (!str.equals(key ?: "", true)) {
                        l += it
                        this.snCollectedQty = this.snCollectedQty?.plus(BigDecimal(it["unitQty"] ?: "0"))
                    }
                }
                recordedSns.clear()
                recordedSns.addAll(l)
                updateSnQty("qty")
                val txt = snCollectedQty ?: BigDecimal.ZERO
                val total = current?.detail?.totalQty ?: BigDecimal.ZERO
                // compareTo rather than equals, so 5 and 5.00 count as equal totals despite
                // differing BigDecimal scale.
                if (txt.compareTo(total) == 0) {
                    afterRecord()
                }
            } else {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
            }
        } else {
            // Collects the serials to remove. When the parsed attribute yields several serials,
            // only those present in snCache are kept; if none are present, nothing is removed and
            // a not-found message is shown.
            val list = TreeSet<String>(java.lang.String.CASE_INSENSITIVE_ORDER)
            val snList = attr.serialNumbers()
            if (snList.isNullOrEmpty()) {
                if (!snCache.containsKey(str)) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                    return
                } else {
                    list += str
                }
            } else {
                snList.forEach {
                    if (snCache.containsKey(it)) {
                        list += it
                    }
                }
                if (list.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                    return
                }
            }

            list.forEach {
                snCache.remove(it)
            }

            val l = mutableListOf<Map<String, String>>()
            // Quantity is rebuilt from scratch over the surviving records rather than decremented,
            // so it always equals the sum of "unitQty" over recordedSns. Example: records of 2 and
            // 3 with the 3 removed give 2.
            this.snCollectedQty = BigDecimal.ZERO
            recordedSns.forEach {
                val key = it["key"]
                // TreeSet built on CASE_INSENSITIVE_ORDER, so "in list" matches a recorded key
                // whatever its letter case, the same way the attr == null path compares with
                // ignoreCase.
                if ((key ?: "") !in list) {
                    l += it
                    this.snCollectedQty = this.snCollectedQty?.plus(BigDecimal(it["unitQty"] ?: "0"))
                }
            }
            recordedSns.clear()
            recordedSns.addAll(l)
            updateSnQty("qty")
            val txt = snCollectedQty ?: BigDecimal.ZERO
            val total = current?.detail?.totalQty ?: BigDecimal.ZERO
            if (txt.compareTo(total) == 0) {
                afterRecord()
            }
        }
    }

    fun doReallyRecord(attr: Attr?, str: String) {
        val list = TreeSet<String>(java.lang.String.CASE_INSENSITIVE_ORDER)
        var snList = attr?.serialNumbers()
        // A plain scan (no parsed serials) is a repeat if already cached. With parsed serials,
        // only new ones are submitted. If all are cached, str itself is tried as a last resort
        // before reporting a repeat.
        if (snList.isNullOrEmpty()) {
            if (snCache.containsKey(str)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                return
            } else {
                list += str
            }
        } else {
            snList.forEach {
                if (it !in snCache) {
                    list += it
                }
            }
            if (list.isEmpty()) {
                if (str in snCache) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                    return
                } else {
                    list += str
                }
            }
        }
        ids {
            // Inventory id comes from the selected location when the page is CHANGELOC_WITH_SN,
            // otherwise from the task detail's source inventory.
            val invId = if (CHANGELOC_WITH_SN in it) locSelected?.inventoryId else current?.detail?.fromInvId
            val companyId = current?.detail?.warehouseCompanyId
            val skuId = current?.detail?.warehouseSkuId
            val warehoseId = current?.detail?.warehouseId
            checkExistSns(list, invId, companyId, skuId, warehoseId, doReallyRecordResult(this))
        }
    }

    fun checkNumOutOf(list: List<SnDetail>, func: () -> Unit) {
        // Adds each candidate's unitQty on top of what is already collected and rejects the whole
        // batch if the running sum ever exceeds totalQty. Example: collected 8, total 10,
        // candidates 1 and 2 give 9 then 11, so nothing is recorded. func runs only when all fit.
        var tmp = snCollectedQty ?: BigDecimal.ZERO
        var cant = false
        list.forEach {
            tmp += it.unitQty ?: BigDecimal.ZERO
            val txt = current?.detail?.totalQty ?: BigDecimal.ZERO
            if (tmp > txt) {
                cant = true
                // Returns from this lambda only; forEach continues, but cant stays true, so the
                // result is the same.
                return@forEach
            }
        }
        if (cant) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
            return
        } else {
            func()
        }
    }

    fun loadPutSns() {
        getWidgetValueById(true, "edit_sn") {
            if (it.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            } else {
                Dats.companyParseRules(this,
                        current?.detail?.companyId,
                        loadPutSnsResult(this, it))
            }
        }
    }

    /**
     * Re-fetches every recorded serial except those in _l and rebuilds snCache, recordedSns and
     * snCollectedQty only from the server reply. State is cleared before the call, so a reply that
     * never arrives leaves the lists empty.
     */
    fun reloadPutSns(_l: Collection<String>) {
        val list = TreeSet<String>(java.lang.String.CASE_INSENSITIVE_ORDER)
        recordedSns.forEach {
            val v = it["key"]
            if (!v.isNullOrEmpty()) {
                list.add(v!!)
            }
        }
        _l.forEach {
            list.remove(it)
        }
        snCache.clear()
        recordedSns.clear()
        snCollectedQty = BigDecimal.ZERO
        checkPutSns(list, _list@{
            it.forEach {
                snCollectedQty = (snCollectedQty ?: BigDecimal.ZERO) + (it.unitQty ?: BigDecimal.ZERO)
                val map = mapOf("key" to (it.serialNumber ?: ""),
                        "id" to (it.unitDisplayName ?: ""),
                        "unitCode" to (it.qtyUM ?: ""),
                        "unitQty" to (it.unitQty?.display() ?: "0"))
                recordedSns.add(map)
                // A serial missing from the reply is cached under the empty key, so a later scan
                // of an empty string would count as a repeat.
                snCache[(it.serialNumber ?: "")] = map
            }
            updatePutSnQty("qty")
            val txt = snCollectedQty ?: BigDecimal.ZERO
            val total = current?.detail?.totalQty ?: BigDecimal.ZERO
            if (txt.compareTo(total) == 0) {
                afterRecord()
            }
        })
    }

    fun reloadSns(_l: Collection<String>) {
        val list = TreeSet<String>(java.lang.String.CASE_INSENSITIVE_ORDER)
        recordedSns.forEach {
            val v = it["key"]
            if (!v.isNullOrEmpty()) {
                list.add(v!!)
            }
        }
        _l.forEach {
            list.remove(it)
        }
        snCache.clear()
        recordedSns.clear()
        snCollectedQty = BigDecimal.ZERO
        val snList = list.toList()
        // Here the location id is read from locInfo, not locSelected as in doReallyRecord.
        val str = if (thisPage()?.id == CHANGELOC_WITH_SN) locInfo?.id else current?.detail?.fromInvId
        val companyId = current?.detail?.warehouseCompanyId
        val skuId = current?.detail?.warehouseSkuId
        val warehoseId = current?.detail?.warehouseId
        checkExistSns(snList, str, companyId, skuId, warehoseId, _list@{
            it.forEach {
                snCollectedQty = (snCollectedQty ?: BigDecimal.ZERO) + (it.unitQty ?: BigDecimal.ZERO)
                val map = mapOf("key" to (it.serialNumber ?: ""),
                        "id" to (it.unitDisplayName ?: ""),
                        "unitCode" to (it.qtyUM ?: ""),
                        "unitQty" to (it.unitQty?.display() ?: "0"))
                recordedSns.add(map)
                snCache[(it.serialNumber ?: "")] = map
            }
            updateSnQty("qty")
            val txt = snCollectedQty ?: BigDecimal.ZERO
            val total = current?.detail?.totalQty ?: BigDecimal.ZERO
            if (txt.compareTo(total) == 0) {
                afterRecord()
            }
        })
    }

    companion object {
        var current: PickTaskData? = null
        var locSelected: PickInvDataEntity? = null
        /**
         * Empty string, so these checks match only a page or id set equal to "".
         */
        val CHANGELOC_WITH_SN = ""
    }
}
