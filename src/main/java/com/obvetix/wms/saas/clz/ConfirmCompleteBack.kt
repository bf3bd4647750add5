/*
 * Callback that, when invoked, sends the given PickF back.
 */
package com.obvetix.wms.saas.clz

class ConfirmCompleteBack(
    private val pickF: PickF
) : () -> Unit {

    override fun invoke() {

        pickF.back()

    }
}
