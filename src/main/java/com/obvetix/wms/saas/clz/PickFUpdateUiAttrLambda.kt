/*
 * Builds the multi-line detail text for the current pick task and writes it into the list widget
 * and into f.extra. Inventory status names are requested from Dats.inventoryStsAt, and all text is
 * built inside its callback, so status lookups use the list that callback delivers. Lines come
 * from ten numbered slots: fixed fields in slots 1 to 8 and user-configured attributes in the
 * others. Empty slots are dropped before the lines are joined.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.pick.PickTaskData
import java.math.BigDecimal

class PickFUpdateUiAttrLambda(
    private val f: PickF,
    private val current: PickTaskData?,
    private val list: IWidget
): (AttributeTemplete)->Unit{

    override fun invoke(p1: AttributeTemplete) {
        // Maps status code to status name, filled from the callback's list; a missing code reads
        // as an empty string.
        val dat =
            mutableMapOf<String, String>()
        val map = mutableMapOf<String, String>()
        p1.data?.forEach { item ->
            item?.let {attr->
                map[attr.code?:""] = if(!attr.anotherName.isNullOrEmpty())  attr.anotherName else attr.name?:""
            }
        }

        // The status table is filled before any line is built; a null list leaves it empty.
        Dats.inventoryStsAt(f) { newList ->
            newList?.forEach {
                newList.forEach { item ->
                    dat[item.code!!] = item.name!!
                }
            }


            val range: String?
            val detail = current?.detail
            // Without task detail an error is shown and the previously stored f.extra is reused as
            // the text.
            if (detail == null) {
                f.showMsg(Translate.translate(Constant.TrasnKey.RF_RUNTIME_ERROR), false)
                range = f.extra
            } else {
                with(detail) {
                    val displ = MutableList(10) { index ->
                        when (index) {

                            1 -> f.handlerDisplayStr(Translate.translate("fm_sku"), this.sku ?: "")
                            2 -> f.handlerDisplayStr(
                                Translate.translate("fm_sku_name"),
                                this.skuName ?: ""
                            )

                            3 -> f.handlerDisplayStr(
                                Translate.translate("fm_inventory_status"),
                                dat[this.inventoryStatus ?: ""] ?: ""
                            )

                            4 -> f.handlerDisplayStr(Translate.translate("fm_lot"), this.lot ?: "")
                            // The LPN line falls back to the pallet when no LPN is set.
                            5 -> f.handlerDisplayStr(
                                Translate.translate("fm_lpn"),
                                this.lpn ?: this.pallet ?: ""
                            )

                            6 -> f.handlerDisplayStr(
                                Translate.translate("fm_pallet_one"),
                                this.pallet ?: "")

                            7 -> f.handlerDisplayStr(
                                Translate.translate("fm_attr"),
                                this.lpnAttr ?: ""
                            )

                            // The total-quantity line is stored in f.extra while the lines are
                            // built, then overwritten by the full text at the end.
                            8 -> {
                                val dis = display(this.totalQty ?: BigDecimal.ZERO)
                                val extra = f.handlerDisplayStr(
                                    Translate.translate("fm_total_qty"),
                                    dis
                                )
                                f.extra = extra
                                extra
                            }

                            else -> {
                                // getUserAttr returns either "##", which uses the status name as
                                // both label and value, or a position into the comma-separated
                                // lpnAttr list.
                                when (val lpnAttr =f.getUserAttr(index,this)) {
                                    "##" -> {
                                        f.handlerDisplayStr(
                                            dat[this.inventoryStatus ?: ""] ?: "",
                                            dat[this.inventoryStatus ?: ""] ?: ""
                                        )
                                    }

                                    else -> {
                                        val attrList = this.lpnAttr?.split(",")
                                        val attrIndex = lpnAttr?.toIntOrNull()
                                        // Example: lpnAttr "attr1,attr4" with position "1" picks
                                        // "attr4", strips it to "4" and labels it through
                                        // handlerName(index - 7, "4"). A non-numeric or
                                        // out-of-range position leaves the slot empty.
                                        if (attrIndex != null && attrIndex < (attrList?.size?:0)) {
                                            val attrValue =
                                                attrList?.get(attrIndex)!!.replace("attr", "")
                                            f.handlerDisplayStr(
                                                f.handlerName(
                                                    index - 7,
                                                    attrValue
                                                ), ""
                                            )
                                        } else {
                                            ""
                                        }
                                    }
                                }
                            }
                        }
                    }.toMutableList()
                    // Dropping empty slots keeps blank lines out of the joined text.
                    displ.removeAll { it.isEmpty() }
                    range = displ.joinToString("\n")
                }
            }
            f.extra = range

            // A null range leaves the widget unchanged.
            range?.apply {
                list.setValue(this)
            }
        }
    }

}
