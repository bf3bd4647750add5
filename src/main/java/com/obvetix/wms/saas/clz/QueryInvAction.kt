/*
 * Forwards both arguments unchanged to pickF.askApi2QueryInvs as a (String, String?) callback.
 */
package com.obvetix.wms.saas.clz

/*
 *@Description 转调 PickF.askApi2QueryInvs
 */
class QueryInvAction(private val pickF: PickF) : (String,String?)->Unit{


    override fun invoke(p0: String, p1: String?) {
        pickF.askApi2QueryInvs(p0,p1)
    }
}
