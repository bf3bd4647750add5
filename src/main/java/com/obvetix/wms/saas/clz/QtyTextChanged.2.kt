package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode

class QtyTextChanged(
    private val receipt: ReceiptF,
    private val units: List<SkuUnitData>,
    private val spinner: IWidget?,
    private val map: Map<String, SkuUnitData>,
    private val qtyInput:IWidget?
):(str :String)->Unit
{
    override fun invoke(str: String) {
        if(str.isEmpty()){
            receipt.idAt("totalQty")?.setValue("0" +units.getOrNull(0)?.unitName)
            ReceiptF._qty = BigDecimal.ZERO
            return
        }
        try{
            // With no spinner, or a selected name missing from the map, the typed text is taken as
            // the quantity in the first unit.
            if(spinner==null||map[spinner.valueAsString()]==null){
                ReceiptF._qty = BigDecimal(str)
                val totalQty = receipt.idAt("totalQty") ?: return
                totalQty.setValue(str +units[0].unitName)

            }else{
                // A unit with a null unitQty counts as a factor of one.
                val qtyUnit= map[spinner.valueAsString()]?.unitQty?: BigDecimal.ONE
                // The typed amount is converted to the first unit's quantity: 3 at unitQty 12
                // gives 36.000000.
                ReceiptF._qty = BigDecimal(str).multiply(qtyUnit).setScale(6, RoundingMode.HALF_UP)
                val totalQty = receipt.idAt("totalQty") ?: return
                totalQty.setValue(ReceiptF._qty?.let { display(it) }+units[0].unitName)
            }
        }catch(e:Exception){
            ReceiptF._qty = BigDecimal.ZERO
            (qtyInput as EditImpl).setText("")
            val totalQty = receipt.idAt("totalQty") ?: return
            totalQty.setValue("0" +units.getOrNull(0)?.unitName)
        }
    }
}
