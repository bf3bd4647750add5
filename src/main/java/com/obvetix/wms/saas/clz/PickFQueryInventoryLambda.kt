/*
 * Adapter that lets a two-argument callback trigger the pick screen's inventory query.
 */
package com.obvetix.wms.saas.clz

/**
 * Passes both arguments straight to the inventory query; the second may be null.
 */
class PickFQueryInventoryLambda(private val pickF: PickF) : Function2<String, String?, Unit> {
    override fun invoke(p1: String, p2: String?) {
        pickF.askApi2QueryInvs(p1, p2)
    }
}
