package com.obvetix.wms.base

import com.libra.virtualview.common.StringBase
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache
import com.tmall.wireless.vaf.virtualview.view.nlayout.NVHLayout
import com.tmall.wireless.vaf.virtualview.view.nlayout.NativeLayoutImpl

/**
 * The template id of a native layout (an NVHLayout's id attribute, or the id that Menu gives its
 * layout), kept as the layout's view tag; null when it has none.
 */
fun NativeLayoutImpl._id(): String? = tag as? String

/**
 * An NVHLayout that keeps its string id attribute on its native layout, where nvhAt() and menu()
 * look for it. App registers it in place of the runtime's own NVHLayout builder.
 */
class IdNVHLayout(context: VafContext, viewCache: ViewCache) : NVHLayout(context, viewCache) {
    override fun setAttribute(key: Int, value: String?): Boolean {
        // Only the id attribute is handled here; every other key goes to NVHLayout.
        if (key != StringBase.STR_ID_id) return super.setAttribute(key, value)
        // Kept as a string on the native view, where _id() reads it back.
        nativeView.tag = value
        return true
    }

    /**
     * The companion itself is the builder, so IdNVHLayout can be registered where an IBuilder is
     * expected.
     */
    companion object : ViewBase.IBuilder {
        /** The widget id of the runtime's NVHLayout. */
        const val ID = 29

        /**
         * Each build call makes a new layout.
         */
        override fun build(context: VafContext, vc: ViewCache) = IdNVHLayout(context, vc)
    }
}
