// Stand-in for the AutoLayout library (com.zhy.autolayout, not served by any registry): only the members the app calls.
package com.zhy.autolayout.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zhy.autolayout.R
import com.zhy.autolayout.config.AutoLayoutConifg

/** Scales sizes given in design pixels to the screen that AutoLayoutConifg was given. */
object AutoUtils {
    @JvmStatic
    fun getPercentWidthSize(size: Int): Int {
        val config = AutoLayoutConifg.instance ?: return size
        return (size.toLong() * config.screenWidth / config.designWidth).toInt()
    }

    @JvmStatic
    fun getPercentHeightSize(size: Int): Int {
        val config = AutoLayoutConifg.instance ?: return size
        return (size.toLong() * config.screenHeight / config.designHeight).toInt()
    }

    /** Whether the view was scaled already. */
    @JvmStatic
    fun autoed(view: View): Boolean = view.getTag(R.id.id_tag_autolayout_size) != null

    /** Scales the view's fixed sizes, paddings, margins and text size once. */
    @JvmStatic
    fun auto(view: View) {
        if (autoed(view)) return
        view.setTag(R.id.id_tag_autolayout_size, "auto")
        view.layoutParams?.let { params ->
            if (params.width > 0) params.width = getPercentWidthSize(params.width)
            if (params.height > 0) params.height = getPercentHeightSize(params.height)
            if (params is ViewGroup.MarginLayoutParams) {
                params.setMargins(getPercentWidthSize(params.leftMargin), getPercentHeightSize(params.topMargin),
                    getPercentWidthSize(params.rightMargin), getPercentHeightSize(params.bottomMargin))
            }
        }
        view.setPadding(getPercentWidthSize(view.paddingLeft), getPercentHeightSize(view.paddingTop),
            getPercentWidthSize(view.paddingRight), getPercentHeightSize(view.paddingBottom))
        if (view is TextView) view.textSize.let { view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getPercentHeightSize(it.toInt()).toFloat()) }
    }
}
