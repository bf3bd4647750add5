/*
 * Applies a unit chosen by name once the SKU's units arrive: records its code as the shared
 * default, sets the quantity editor's type and stores the unit in unitRef. The total field then
 * shows the entered quantity converted to base quantity, named with the first unit.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.internal.Ref

class SelectedUnitApplied(
    private val selectedName:String,
    private val receipt: ReceiptF,
    private val unitRef: Ref.ObjectRef<SkuUnitData>,
    private val qtyInput: IWidget?
):(List<SkuUnitData>)->Unit{
    override fun invoke(units: List<SkuUnitData>) {
        // The first unit whose name matches wins; with no match, unitRef is untouched and the
        // default code keeps its earlier value.
        for (unit in units) {
            if(selectedName == unit.unitName){
                ReceiptF.defaultUnitCode = unit.unitCode
                receipt.editAt("edit_qty", EditTypeForSelectedUnit(unit))
                unitRef.element = unit
                break
            }
        }
        val totalQty = receipt.idAt("totalQty")?: return
        if(!ReceiptF.defaultUnitCode.isNullOrEmpty()){
            val txt = qtyInput?.valueAsString()
            if(txt.isNullOrEmpty()){
                // Empty input shows zero followed by the first unit's name.
                totalQty.setValue("0"+units.getOrNull(0)?.unitName)
            }else{
                try{
                    val v = BigDecimal(txt)
                    val uQty = unitRef.element?.unitQty ?: BigDecimal.ONE
                    // Example: entering 3 with unitQty 12 stores 36.000000 in the shared _qty;
                    // without a unit the factor is 1.
                    ReceiptF._qty = v.multiply(uQty).setScale(6, RoundingMode.HALF_UP)
                    val uName = units.getOrNull(0)?.unitName?:""
                    totalQty.setValue(ReceiptF._qty.display() +uName)
                }catch(nf:Exception){
                    Logger.log(nf)
                    totalQty.setValue("")
                }
            }
        }else{
            // Reached only when no default code is set, now or earlier; the total is cleared and a
            // translated message shown.
            totalQty.setValue("")
            val tip = Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_UNIT)
            receipt.showMsg(tip)
        }

    }
}
