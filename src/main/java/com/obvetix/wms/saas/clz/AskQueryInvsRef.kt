/*
 * Wraps ReplishF as a function that forwards location and optional query id to askApi2QueryInvs.
 */
package com.obvetix.wms.saas.clz

class AskQueryInvsRef(private val replish: ReplishF): (String, String?) -> Unit {
    override fun invoke(loc: String, qid: String?) {
        replish.askApi2QueryInvs(loc, if(qid == null) null else qid)
    }
}
