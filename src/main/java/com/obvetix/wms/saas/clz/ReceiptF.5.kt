package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.entity.DatEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

open class ReceiptF : BaseFragmentV1(), Observer {

    companion object {
        @JvmField
        var _attr: BaseFragmentV1.Attr? = null
        @JvmField
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null
        @JvmField
        var receiptEntity: ReceiptEntity? = null
        @JvmField
        var spilteUnit: String? = null

        @JvmField
        val toPutAwayDats = mutableListOf<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>()
        @JvmField
        var originDats: MutableList<_ReceiptDat>? = null
    }
    @JvmField
    var size = 0
    @JvmField
    var totalQty: BigDecimal? = null
    fun getAttrValue(code: String?): String? {
        if (code.isNullOrEmpty()) {
            return null
        }
        if (_attr == null) {
            return null
        }
        // "agingDate" and unknown codes both give null, because Attr supplies no value for them.
        return when (code) {
            "attribute1" -> _attr?.attribute1
            "attribute2" -> _attr?.attribute2
            "attribute3" -> _attr?.attribute3
            "attribute4" -> _attr?.attribute4
            "attribute5" -> _attr?.attribute5
            "attribute6" -> _attr?.attribute6
            "attribute7" -> _attr?.attribute7
            "attribute8" -> _attr?.attribute8
            "attribute9" -> _attr?.attribute9
            "attribute10" -> _attr?.attribute10
            "attribute11" -> _attr?.attribute11
            "attribute12" -> _attr?.attribute12
            "attribute13" -> _attr?.attribute13
            "attribute14" -> _attr?.attribute14
            "attribute15" -> _attr?.attribute15
            "attribute16" -> _attr?.attribute16
            "attribute17" -> _attr?.attribute17
            "attribute18" -> _attr?.attribute18
            "attribute19" -> _attr?.attribute19
            "attribute20" -> _attr?.attribute20
            "attribute21" -> _attr?.attribute21
            "attribute22" -> _attr?.attribute22
            "attribute23" -> _attr?.attribute23
            "attribute24" -> _attr?.attribute24
            "attribute25" -> _attr?.attribute25
            "attribute26" -> _attr?.attribute26
            "attribute27" -> _attr?.attribute27
            "attribute28" -> _attr?.attribute28
            "attribute29" -> _attr?.attribute29
            "attribute30" -> _attr?.attribute30
            "lot" -> _attr?.lot
            "manufactureDate" -> _attr?.manufactureDate
            "expirationDate" -> _attr?.expirationDate
            "agingDate" -> null
            else -> null
        }
    }

    fun checkDatEns(it: DatEns): Boolean {
        val str = it?.edit?.text.toString()
        // An empty optional field is valid and clears any earlier value. An empty required field
        // fails and takes focus back.
        if (str.isEmpty()) {
            if (it.required != "YES") {
                it.value = null
                return true
            }
            it.edit?.requestFocus()
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_INPUT) + (if (it.anotherName.isNullOrEmpty()) {
                it.name
            } else it.anotherName))
            return false
        }
        // A null or zero bound means no limit on that side. Length is measured on the trimmed
        // text, so surrounding spaces do not count.
        if ((it.minLength ?: 0) > 0 || (it.maxLength ?: 0) > 0) {
            val lenght = str.trim().length
            val max = it.maxLength?:0
            if ((max > 0) and (lenght > max)) {
                it.edit?.setText("")
                it.edit?.requestFocus()
                showMsg(Translate.translate(Constant.TrasnKey.RF_LENGTH_FORMATTER_ERROR)
                    .replace("""{}""","""%s""").format(if (it.anotherName.isNullOrEmpty()) {
                    it.name
                } else it.anotherName, it.minLength.toString(), it.maxLength.toString()))
                return false
            }
            
            val min = it.minLength ?: 0
            if ((min > 0) and (lenght < min)) {
                it.edit?.setText("")
                it.edit?.requestFocus()
                showMsg(Translate.translate(Constant.TrasnKey.RF_LENGTH_FORMATTER_ERROR)
                    .replace("""{}""","""%s""").format(if (it.anotherName.isNullOrEmpty()) {
                    it.name
                } else it.anotherName, it.minLength.toString(), it.maxLength.toString()))
                return false
            }
        }
        // Date fields skip the regex rule and are stored reformatted: "20240315" becomes
        // "2024-03-15". Non-lenient parsing rejects input like "20241301".
        if ((it.code == "manufactureDate") or (it.code == "expirationDate") or (it.code == "agingDate")) {
            try {
                val baseFormatter = SimpleDateFormat("yyyy-MM-dd")
                baseFormatter.isLenient = false
                val baseBaseFormatter = SimpleDateFormat("yyyyMMdd")
                baseBaseFormatter.isLenient = false
                it.value = baseFormatter.format(baseBaseFormatter.parse(str))
            } catch (e: Exception) {
                it.edit?.setText("")
                it.edit?.requestFocus()
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATE_FORMATTER_ERROR))
                return false
            }
            return true
        }
        // Any text left over must match the whole validation rule before it is stored.
        if (regex(str, Dats.validationRuleAt(it.validationRule))) {
            it.value = str
            return true
        }
        it.edit?.setText("")
        it.edit?.requestFocus()
        showMsg(Translate.translate(Constant.TrasnKey.RF_FORMATTER_ERROR))
        return false
    }

    open fun updatePutAwayUi() {
        // An empty queue means every container is handled, so putaway is completed instead of
        // showing another one.
        if (toPutAwayDats.isEmpty()) {
            completeAtPutaway()
            return
        }
        // The queue is worked from its head, and the head's container code fills the LPN field.
        val dat = toPutAwayDats[0]

        this.idAt("LPN")?.apply {
            setValue(dat.containerCode)
        }
    }

    fun setContainerNotice(id: String?) {
        val widget = idAt(id ?: return) ?: return
        // With no source rows or no unit set, the widget shows the plain "LPN" label instead of a
        // progress line.
        if ((originDats?.isEmpty() == true) or (spilteUnit.isNullOrEmpty() == true)) {
            widget.setValue("LPN")
            return
        }
        Dats.unitsAt(this, toReceipt?.warehouseSkuId) {
            // The index counts up as rows are used: with size 5 and 3 rows left, it reads 3 of 5.
            widget.setValue(Translate.translate(Constant.TrasnKey.RF_PUTAWAY_INDEX_TEMPLETE)
                .replace("""{}""","""%s""").format(totalQty?.display() ?: "", it.getOrNull(0)?.unitName ?: "", size - _receiptDas.size + 1, size))
        }
    }

    // Keeps the two date fields apart by the sku's shelf life in days.
    fun linkEditImpl(c:EditImpl?, p:EditImpl?) {
        if (c == null) {
            return
        }
        if (p == null) {
            return
        }
        // A null or zero shelf life leaves the two fields unlinked.
        val shelfLife = toReceipt?.shelfLife ?: 0
        if (shelfLife == 0) {
            return
        }
        // While this flag is set both listeners return at once, so blanking one field after a
        // parse failure cannot feed back into the other listener.
        var ignore = Ref.BooleanRef()
        val formatter = SimpleDateFormat("yyyyMMdd")
        formatter.isLenient = false
        val calendar = Calendar.getInstance()
        c.onTextChangedListener = {
            if (ignore.element) {
                return@onTextChangedListener
            }
            try {
                // Parsing and then re-formatting with a non-lenient formatter rejects impossible
                // dates such as "20240230"; on failure the second field is cleared instead of
                // keeping a stale date.
                p.value = formatter.format(formatter.parse(c.getValue().toString())).calIncrease(shelfLife)
            } catch (e: Exception) {
                ignore.element = true
                p.setValue("")
                ignore.element = false
            }
        }
        p.onTextChangedListener = {
            if (ignore.element) {
                return@onTextChangedListener
            }
            try {
                // Works backwards from the second date: with shelfLife 30, "20240131" sets the
                // first field to "20240101". The one calendar is reused, so its time is reset from
                // the parsed date on every call.
                c.value = formatter.format(calendar.apply {time = formatter.parse(p.getValue().toString())
                    add(Calendar.DATE, -shelfLife)
                }.time)
            } catch (e: Exception) {
                ignore.element = true
                c.setValue("")
                ignore.element = false
            }
        }
    }

    fun regex(str1: String?, regrx: String?): Boolean {
        // Empty text never matches, a missing rule accepts anything, and a pattern that will not
        // compile is logged and treated as a mismatch.
        if (str1.isNullOrEmpty()) {
            return false
        }
        if (regrx.isNullOrEmpty()) {
            return true
        }
        return try {
            val pattern = Pattern.compile(regrx)
            pattern.matcher(str1).matches()
        }catch (e:Exception) {
            Logger.log(e)
            false
        }
    }

    /**
     * Picks the status name in order of preference: the last status used for this receipt and sku,
     * then the receipt line's own status, then the header default.
     */
    fun getDefaultInventorySts(l: List<InventoryStsDataObject> ): String? {
        Dats.lastInventorySys("${toReceipt?.receiptCode}-${toReceipt?.skuId}").apply {
            if (isNullOrEmpty().not()) {
                l.forEach {  if (it.code == this) {
                    return it.name
                } }
            }
        }
        // The line status may hold either a code or a name, so both are compared.
        if (toReceipt?.inventorySts?.isEmpty() != true) {
            for(i in l) {
                if ((i.code == toReceipt?.inventorySts) or (i.name == toReceipt?.inventorySts)) {
                    return i.name
                }
            }
        }
        var sts:String? = receiptEntity?.data?.receiptHeaderSettings?.defaultInventorySts
        if(sts.isNullOrEmpty().not()) {
            for(i in l) {
                if ((i.code == sts) or (i.name == sts)) {
                    sts = i.name
                    break
                }
            }
        }
        // If the header default matches no entry in the list, it is returned as it stands rather
        // than as a name.
        return sts
    }
}
