/*
 * Sets the first pick task, or null if there is none, as current, then calls auto2Next.
 */
package com.obvetix.wms.saas.clz

/*
 *@Description 取第一个拣货任务并自动进入下一步
 */
class Auto2NextAction(private val pickF: PickF) : ()->Unit{

    override fun invoke() {
        PickF.current = PickF.pickTasks?.getOrNull(0)
        pickF.auto2Next()
    }
}
