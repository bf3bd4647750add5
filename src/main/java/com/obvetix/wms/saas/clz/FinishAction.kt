/*
 * Closes the pick page by calling finish on the given PickF.
 */
package com.obvetix.wms.saas.clz

/*
 *@Description 关闭当前页面
 */
class FinishAction(private val pickF: PickF) : ()->Unit{

    override fun invoke() {
        pickF.finish()
    }
}
