package com.obvetix.wms.saas.clz

import com.libra.virtualview.common.ViewBaseCommon
import com.tmall.wireless.vaf.virtualview.view.nlayout.NativeLayoutImpl

/**
 * Hides a template layout and frees its space: the visibility is set on its virtual view, which
 * the enclosing layout measures by and which passes it on to the native view.
 */
fun NativeLayoutImpl.gone() {
    virtualView?.visibility = ViewBaseCommon.GONE
}

/**
 * Undoes gone(): the virtual view takes its space in the layout again and is shown.
 */
fun NativeLayoutImpl.visible() {
    virtualView?.visibility = ViewBaseCommon.VISIBLE
}
