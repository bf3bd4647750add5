package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean

import java.math.BigDecimal
import java.math.RoundingMode

class ReceiptF : BaseFragmentV1(), Observer {

    companion object {
        @JvmField
        val toPutAwayDats: MutableList<ReceiptContainerDetailsBean> = mutableListOf<ReceiptContainerDetailsBean>()

        @JvmField
        var defaultUnitCode: String? = null

        @JvmField
        var _collectWidget = false

        @JvmField
        var _collectCs = false
    }

    @JvmField
    var size = 0


    override fun onDetach() {
        super.onDetach()
        // The reject listener is only dropped on the detail pages, which matches where it is
        // registered.
        if (thisPage()?.id == "receipt_detail" || thisPage()?.id == "receipt_detail_piece") {
            bus.unRegister(EVENT_REJECT, this)
        }
        if (thisPage()?.id == "receipt_putaway") {
            // toPutAwayDats lives in the companion object, so it survives the fragment. It is
            // cleared here so that the next put-away page does not inherit stale rows.
            toPutAwayDats.clear()
        }
    }


    fun convert2DisplayForPiece(id: String, l: List<SkuUnitData>, total: BigDecimal?, aggregation: Boolean) {
        val widget = idAt(id)?:return
        var sb = StringBuffer()
        if (l.isEmpty())return
        // With no total, zero is shown in the base unit's name.
        if (total == null ) {
            val data = l.getOrNull(0)
            widget.setValue("0${data?.unitName}")
        } else {
            var t = total
            var scale  = 0
            if(!aggregation){
                // Units are walked from the last index down to 1, taking whole counts of each
                // before the next. Index 0 is the base unit and only receives the remainder.
                for(i in l.size-1 downTo  1){
                    if(l.getOrNull(i)==null)continue
                    if(l.getOrNull(i)!!.unitQty ==null)continue
                    val unitQty = l[i]!!.unitQty!!

                    if(t.compareTo(unitQty)<0)continue
                    if (unitQty.compareTo(BigDecimal.ZERO) == 0)continue
                    // The quotient is rounded to two decimals and then truncated by toInt, so a
                    // count such as 2.996 rounds to 3.00 and becomes 3, which can take the
                    // remainder below zero.
                    scale = t.divide(unitQty, 2, RoundingMode.HALF_UP).toInt()
                    sb.append(" ").append(scale).append(" ").append(l[i]?.unitName)
                    t -= unitQty * scale.toBigDecimal()
                }
                // Whatever is left below the smallest unit is shown in the base unit, followed by
                // the untouched total in brackets. For example, 25 with units 1 and 12 gives " 2
                // box1pc(25pc)".
                if (t.compareTo(BigDecimal.ZERO) != 0){
                    sb.append(display(t)).append(l[0]?.unitName)
                }
                sb.append("(").append(display(total)).append(l[0]?.unitName).append(")")
            }else{
                var isUnit = defaultUnitCode.isNullOrEmpty() // 无默认单位时所有单位都参与换算
                for(i in l.size-1 downTo  1){
                    if(l.getOrNull(i)==null)continue
                    val get = l[i]
                    if(get ==null || get.unitQty == null)continue
                    val unitQty = get.unitQty!!
                    // Once the default unit is reached, isUnit flips to true, so that unit and
                    // every smaller unit after it in the descending loop take part. Larger units
                    // before it are skipped.
                    if (isUnit || l[i]!!.unitCode == defaultUnitCode){
                        if(!isUnit){
                            isUnit = !isUnit
                        }
                        // Units larger than the remaining quantity are skipped. There is no
                        // zero-size check on this path, so a unitQty of 0 reaching the division
                        // would throw.
                        if(t.compareTo(unitQty)<0)continue
                        scale = t.divide(unitQty, 2, RoundingMode.HALF_UP).toInt()
                        sb.append(" ").append(scale).append(" ").append(l[i]?.unitName)
                        t -= unitQty * scale.toBigDecimal()
                    }
                }
                if (t.compareTo(BigDecimal.ZERO) != 0) sb.append(display(t)).append(l[0]?.unitName)
                sb.append("(").append(display(total)).append(l[0]?.unitName).append(")")
            }
            widget.setValue(sb.toString())
        }
    }

    fun convert2DisplayForPiece(id: String, l: List<SkuUnitData>, total: BigDecimal?) {
        val widget = idAt(id)?:return
        if (l.isEmpty()) return
        if (total == null ) {
            val data = l.getOrNull(0)
            widget.setValue("0${data?.unitName}")
        } else {
            var t = total
            // Which of the two formatting lambdas runs is chosen by the aggregationReceiptUnits
            // setting read through Dats.config.
            Dats.config(this) {
                aggregationReceiptUnits({
                    val sb = StringBuffer()
                    var scale = 0
                    for(i in l.size-1 downTo  1){
                        if(l.getOrNull(i)==null)continue
                        if(l.getOrNull(i)!!.unitQty == null)continue
                        if(t.compareTo(l[i]!!.unitQty!!)<0)continue
                        if (l[i]!!.unitQty?.compareTo(BigDecimal.ZERO) == 0)continue
                        scale = t.divide(l[i]!!.unitQty, 2, RoundingMode.HALF_UP).toInt()
                        sb.append(" ").append(scale).append(" ").append(l[i]?.unitName)
                        t -= l[i]!!.unitQty?.times(scale.toBigDecimal())!!
                    }
                    if (t.compareTo(BigDecimal.ZERO) != 0){
                        sb.append(display(t)).append(l[0]?.unitName)
                    }
                    sb.append("(").append(display(total)).append(l[0]?.unitName).append(")")
                    widget.setValue(sb.toString())
                }) {
                    val sb = StringBuffer()
                    var scale = 0
                    for(i in l.size-1 downTo  1){
                        // The elvis return leaves the whole lambda when a unit has no unitQty, so
                        // no value is set on the widget. Units bigger than total are skipped, but
                        // the check compares against total rather than the running remainder t.
                        if(l[i]?.unitQty?:return@aggregationReceiptUnits<total || l[i]?.unitQty?.compareTo(BigDecimal.ZERO) == 0)continue
                        scale = t.divide(l[i]!!.unitQty, 2, RoundingMode.HALF_UP).toInt()
                        sb.append(" ").append(scale).append(" ").append(l[i]?.unitName)
                        t -= l[i]!!.unitQty?.times(scale.toBigDecimal())!!
                    }
                    if (t.compareTo(BigDecimal.ZERO) != 0){
                        sb.append(display(t)).append(l[0]?.unitName)
                    }
                    sb.append("(").append(display(total)).append(l[0]?.unitName).append(")")
                    widget.setValue(sb.toString())
                }
            }
        }
    }

    fun convertUnitDisplay(id: String, l: List<SkuUnitData>?) {
        if (id.isEmpty()) return
        val widget = idAt(id)?:return
        if(l==null || l.isEmpty()) return
        val recp = toReceipt ?:return
        val sb = StringBuffer()
        var t = recp.openQty ?:return
        var scale = 0
        for(i in l.size-1 downTo  1){
            if(l[i] == null || l[i]?.unitQty ==null )continue
            val unitQty = l[i]!!.unitQty!!
            if(t.compareTo(unitQty)<0)continue
            if(unitQty.compareTo(BigDecimal.ZERO) == 0)continue
            // divideToIntegralValue truncates, so the remainder t never goes negative. For
            // example, openQty 25 with a unit of 12 gives 2 and leaves 1 for the base unit.
            scale = t.divideToIntegralValue(unitQty).toInt()
            sb.append(scale).append(l[i]?.unitName)
            t -= unitQty * scale.toBigDecimal()
        }
        if (t.compareTo(BigDecimal.ZERO) != 0) sb.append(display(t)).append(l[0]?.unitName)
        sb.append("(").append(display(recp.openQty)).append(l[0]?.unitName).append(")")
        widget.setValue(sb.toString())
    }

    /**
     * The two companion flags decide which inputs are chained by the Enter key. When dimensions
     * are collected, the last id is the case-quantity field, and it is left out of the chain if
     * cases are not collected.
     */
    fun autoCsWidgetEnterEvent(l: List<String>) {
        if (_collectWidget) {
            if (_collectCs) {
                val vArr = arrayListOf<IWidget>()
                l.forEachIndexed { _, id ->
                    idAt(id)?:return@forEachIndexed
                    if ( idAt(id) is EditImpl) vArr.add(idAt(id) as EditImpl)
                }
                (0 until vArr.size).forEach { (vArr[it] as EditImpl).setOnEnterListener(EnterWidgetImpl(vArr, it, this@ReceiptF)) }
            } else {
                // The local name size shadows the field of the same name and refers to the "cs"
                // holder.
                val size = nvhAt("cs")
                size?.gone()
                val vArr = arrayListOf<IWidget>()
                l.forEachIndexed { index, id ->
                    if (index == l.size - 1) return@forEachIndexed
                    if (idAt(id) is EditImpl) vArr.add(idAt(id) as EditImpl)
                }
                (0 until vArr.size).forEach { (vArr[it] as EditImpl).setOnEnterListener(EnterWidgetImpl(vArr, it, this@ReceiptF)) }
            }
        } else {
            val size = nvhAt("size")
            size?.gone()
            idAt("size_notice")?.changeVisibility(View.GONE)
            if (_collectCs) {
                val fl = l.lastOrNull()?:return
                val v = idAt(fl)?: return
                if (v is EditImpl) v.setOnEnterListener(lastEnterImpl(v, this))
            }
        }
    }

    fun enableCollectWidget(){
        (idAt("edit_length") as? EditImpl)?.setEnabled(_collectWidget)
        (idAt("edit_width") as? EditImpl)?.setEnabled(_collectWidget)
        (idAt("edit_height") as? EditImpl)?.setEnabled(_collectWidget)
        (idAt("edit_widget") as? EditImpl)?.setEnabled(_collectWidget)
        // Refocusing afterwards lets focus move according to the new enabled state.
        onPageHasFocus()
    }

    fun enableCollectCs(){
        (idAt("edit_csQty") as? EditImpl)?.setEnabled(_collectCs)
    }

}
