package com.obvetix.wms.base

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.constant.Constant
import com.libra.Utils
import com.tmall.wireless.vaf.TempleteView
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.Layout
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

/**
 * A Layout, so that the runtime hands a widget the template elements nested in it: a TempleteView
 * (a List's Field rows) gets each of them through load().
 */
abstract class ViewBaseEns(vafCtxt: VafContext, viewCache: ViewCache) : Layout(vafCtxt, viewCache) {
    companion object {
        /**
         * Computed once per process from the screen density: 9dp rounded to pixels, so on a
         * density of 2.0 it is 18.5f.
         */
        val radius by lazy {
            return@lazy App.instance().resources.displayMetrics.density * 9 + 0.5f
        }
    }

    var id_id: Int = 0
    var id_hine_if_null: Int = 0
    var id_cornerBackground: Int = 0

    var id_on_click: Int = 0
    var id_textChanged: Int = 0
    var id_on_enter: Int = 0
    var id_checkChanged: Int = 0
    var id_on_change: Int = 0

    /**
     * Any key that matches no id leaves _key empty. A key that matches both id_checkChanged and
     * id_on_change maps to ON_CHANGED either way.
     */
    fun applyEvent(key: Int, stringValue: String?) {
        var _key = ""
        when (key) {
            id_on_click -> _key = Constant.ViewKey.ON_CLICK
            id_textChanged -> _key = Constant.ViewKey.ON_TEXT_CHANGED
            id_on_enter -> _key = Constant.ViewKey.ON_ENTER
            id_checkChanged -> _key = Constant.ViewKey.ON_CHANGED
            id_on_change -> _key = Constant.ViewKey.ON_CHANGED
        }
        // Expression values are stored in the view cache to be resolved later. Plain values go
        // straight to the widget, with null sent as an empty string.
        if (Utils.isEL(stringValue)) {
            mViewCache.put(this, key, stringValue, 2)
        } else {
            iWidget().event(_key, stringValue ?: "")
        }
    }

    override fun addView(view: ViewBase) {
        if (this is TempleteView) load(view) else super.addView(view)
    }

    /** Hands the widget its node, so that changeVisibility reaches it. */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        iWidget().withViewBase(this)
    }

    abstract fun apply()

    abstract fun iWidget(): IWidget
}
