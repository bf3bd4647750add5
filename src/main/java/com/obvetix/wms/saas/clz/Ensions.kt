package com.obvetix.wms.saas.clz

/** Runs func only when the receiver is false, e.g. after an `any` that found nothing. */
inline fun Boolean.ifNot(func: () -> Unit) {
    // Being inline, a return inside func returns from the calling function.
    if (!this) func()
}
