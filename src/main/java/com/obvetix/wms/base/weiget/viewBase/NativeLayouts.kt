package com.obvetix.wms.base.weiget.viewBase

import android.content.Context
import com.tmall.wireless.vaf.virtualview.view.nlayout.INativeLayout
import com.tmall.wireless.vaf.virtualview.view.nlayout.NativeLayoutImpl

/**
 * A native layout carrying the given template id (read back with _id()).
 */
fun NativeLayoutImpl(context: Context, id: String): NativeLayoutImpl = NativeLayoutImpl(context).apply { tag = id }

/**
 * Lays out the virtual children of the layout, as its protected onLayout does.
 */
fun NativeLayoutImpl._onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val v = virtualView
    // Children are laid out in the layout's own coordinates: from 0,0, with width r - l and height
    // b - t. For example, l = 10 and r = 110 give a width of 100. A gone view is not laid out.
    if (v is INativeLayout && !v.isGone) v.onLayoutLayout(changed, 0, 0, r - l, b - t)
}
