/*
 * Begins the short-pick chain: getPickQty receives a ShortPickQty to call with the quantity.
 */
package com.obvetix.wms.saas.clz

class ShortPickStart(private val picker:PickDistributeF) : ()->Unit{
    override fun invoke() {
        picker.getPickQty(true, ShortPickQty(picker))
    }
}
