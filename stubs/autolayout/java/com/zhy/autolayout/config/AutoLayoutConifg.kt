// Stand-in for the AutoLayout library (com.zhy.autolayout, not served by any registry): only the members the app calls.
package com.zhy.autolayout.config

import android.content.Context

/** The design size that the app's pixel sizes are given in, and the screen they are scaled to. */
class AutoLayoutConifg private constructor(val designWidth: Int, val designHeight: Int, val screenWidth: Int, val screenHeight: Int) {
    companion object {
        @Volatile
        var instance: AutoLayoutConifg? = null
            private set

        @JvmStatic
        fun getInstance(context: Context, designWidth: Int, designHeight: Int): AutoLayoutConifg {
            val metrics = context.resources.displayMetrics
            return AutoLayoutConifg(designWidth, designHeight, metrics.widthPixels, metrics.heightPixels).also { instance = it }
        }
    }
}
