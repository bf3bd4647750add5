/*
 * Wraps a SpaceImpl widget as a placeholder view that draws nothing itself and has no visual
 * attributes to apply. Its string attributes are limited to click, enter and text-changed events
 * and the hide-if-null flag. Measuring and layout are delegated to the widget, which receives
 * parseComplete once parsing ends.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.graphics.Canvas

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewImpl.SpaceImpl
import com.obvetix.wms.constant.Constant
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Space(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache) {

    /**
     * Resolves the id, hide-if-null and event keys; this view has no styling keys.
     */
    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_hine_if_null = vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)
        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)

    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        sapce.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        sapce.onComLayout(changed, l, t, r, b)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        sapce.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) = sapce.measureComponent(widthMeasureSpec, heightMeasureSpec)


    /**
     * Left empty and does not call the base method, so nothing is painted for this view here.
     */
    override fun onComDraw(canvas: Canvas?) {
    }


    override fun getNativeView(): SpaceImpl = sapce

    override fun getComMeasuredHeight() = sapce.comMeasuredHeight


    override fun getComMeasuredWidth() = sapce.comMeasuredWidth

    override fun setAttribute(key: Int, value: Float): Boolean = super.setAttribute(key, value)

    override fun setAttribute(key: Int, value: ExprCode?): Boolean = super.setAttribute(key, value)

    override fun setAttribute(key: Int, value: Any?): Boolean = super.setAttribute(key, value)

    // Expression (EL) values are cached and resolved later at binding time.
    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        var ret = true
        // Event keys go to the base class's applyEvent. Keys not listed here, including the id,
        // fall through to super.
        if (key == this.id_on_enter || key == this.id_textChanged || key == this.id_on_click) {
            applyEvent(key, stringValue)
        } else if (key == this.id_hine_if_null) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                try {
                    // Only "true" in any letter case enables hiding. On an exception the error is
                    // logged and false is applied.
                    sapce.hideIfNull(stringValue.toBoolean())
                } catch (e: Exception) {
                    Logger.log(e)
                    sapce.hideIfNull(false)
                }
            }
        } else ret = super.setAttribute(key, stringValue)
        return ret
    }

    override fun reset() {
        super.reset()
    }

    /**
     * apply is empty here, so the only effect beyond the base step is telling the widget that
     * parsing is complete.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        sapce.parseComplete()
    }

    override fun apply() {
    }

    override fun iWidget(): SpaceImpl = sapce


    /**
     * Widget instance that measurement, layout, iWidget and getNativeView all call or return.
     */
    @JvmField
    val sapce: SpaceImpl = SpaceImpl(vafCtxt.forViewConstruction())


    /**
     * Builder the framework uses to create a Space for a given context and view cache.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache) = Space(context, vc)
    }
}
