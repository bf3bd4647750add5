@file:JvmName("PickTaskEntityKt")

package com.obvetix.wms.saas.entity.pick

/**
 * Null receiver or null field gives false, since a null String compared to "YES" is never equal;
 * the match ignores case, so "yes" also counts.
 */
fun PickTaskData?.collectSn(): Boolean {
    return this?.collectSerialNumber.equals("YES",true)

}

/** The same test called as collectSn(task). */
@JvmName("collectSnOf")
fun collectSn(task: PickTaskData?): Boolean = task.collectSn()
