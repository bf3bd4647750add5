/*
 * Shared helpers that copy template values onto Android views. Text and hint treat null and empty
 * alike, sizes are scaled from design units through AutoUtils before being set, and gravity turns
 * a "|"-separated string into Gravity flags. resource is looked up for a fixed package name on
 * first access only.
 */
package com.obvetix.wms.base.weiget

import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import com.obvetix.wms.base.App
import com.zhy.autolayout.utils.AutoUtils

object View {
    /**
     * Resolved lazily and only once; getResourcesForApplication throws NameNotFoundException if
     * that package isn't installed.
     */
    val resource: Resources by lazy {
        App.instance().packageManager.getResourcesForApplication("com.obvetix.wms.saas")
    }

    fun applyText(text: TextView, value: String?) {
        // Null and empty both end up as an empty text.
        if(value.isNullOrEmpty()){
            text.text = ""
            return
        }
        text.text = value
    }

    fun applyHint(edit: EditText, value: String?) {
        if(value.isNullOrEmpty()){
            edit.hint = ""
            return
        }
        edit.hint = value
    }

    fun applyTextSize(text: TextView, size: Int) {
        // size is in design units; getPercentHeightSize scales it to the screen height and the
        // result is set as raw pixels, so no further sp scaling applies.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentHeightSize(size).toFloat())
    }

    fun applyMinWidth(v: android.view.View, w: Int) {
        // Negative widths are ignored, and only TextView and its subclasses get a minimum width.
        if (w < 0) return

        if (v is TextView) {
            v.minWidth = AutoUtils.getPercentWidthSize(w)
        }
    }

    fun applyMinHeight(v: android.view.View, h: Int) {
        // Views that aren't TextViews are left untouched; unlike the width helper, negative
        // heights are not filtered out.
        if (v is TextView) {
            v.minHeight = AutoUtils.getPercentHeightSize(h)
        }
    }

    fun applyTextColor(text: TextView, color: Int) {
        text.setTextColor(color)
    }

    /**
     * Recognised tokens are left, right, center, center_horizontal and center_vertical; empty or
     * unknown tokens are skipped, and if none is recognised the result is NO_GRAVITY. Because
     * NO_GRAVITY is 0, each branch amounts to OR-ing its flag in. Example: "left|center_vertical"
     * gives LEFT, then LEFT or CENTER_VERTICAL.
     */
    fun gravity(gravities: String?): Int {
        if (gravities.isNullOrEmpty()) {
            return Gravity.NO_GRAVITY
        }
        val gtys = gravities.split("|")
        if (gtys.isNotEmpty()) {
            var gravity = Gravity.NO_GRAVITY
            gtys.forEach {
                if (!it.isNullOrEmpty()) {
                    when (it) {
                        "left" -> {
                            gravity = if (gravity == Gravity.NO_GRAVITY) {
                                Gravity.LEFT
                            } else {
                                gravity or Gravity.LEFT
                            }
                        }
                        "right" -> {
                            gravity = if (gravity == Gravity.NO_GRAVITY) {
                                Gravity.RIGHT
                            } else {
                                gravity or Gravity.RIGHT
                            }
                        }
                        "center" -> {
                            gravity = if (gravity == Gravity.NO_GRAVITY) {
                                // Same bits as Gravity.CENTER, which the other branch uses.
                                Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
                            } else {
                                gravity or Gravity.CENTER
                            }
                        }
                        "center_horizontal" -> {
                            gravity = if (gravity == Gravity.NO_GRAVITY) {
                                Gravity.CENTER_HORIZONTAL
                            } else {
                                gravity or Gravity.CENTER_HORIZONTAL
                            }
                        }
                        "center_vertical" -> {
                            gravity = if (gravity == Gravity.NO_GRAVITY) {
                                Gravity.CENTER_VERTICAL
                            } else {
                                gravity or Gravity.CENTER_VERTICAL
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            return gravity
        }
        return Gravity.NO_GRAVITY
    }

    fun applyBackground(v: android.view.View, value: Int) {
        // Replaces any existing background drawable with a solid color.
        v.setBackgroundColor(value)
    }

}
