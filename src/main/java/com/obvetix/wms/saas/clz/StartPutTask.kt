/*
 * Callback that opens the put-task page through ReplishF.startTo.
 */
package com.obvetix.wms.saas.clz

class StartPutTask(private val replish: ReplishF): () -> Unit {
    override fun invoke() {
        replish.startTo(ReplishF.PUT_TASK)
    }
}
