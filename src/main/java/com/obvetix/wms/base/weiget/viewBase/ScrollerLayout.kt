/*
 * Wraps a ScrollerImpl widget as a container view for the template engine. Besides the id, it
 * handles only a background colour and the hide-if-null flag, and every other key falls through to
 * the base class. Measuring and layout are delegated to the scroller. The stored background is
 * applied once parsing finishes.
 */
package com.obvetix.wms.base.weiget.viewBase

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.ScrollerImpl
import com.obvetix.wms.constant.Constant
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class ScrollerLayout(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache) {

    /**
     * Background colour. It stays -1 and is passed to View.applyBackground as is when no
     * background key was set.
     */
    @JvmField
    var _background: Int = -1

    @JvmField
    var id_background: Int = 0


    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_background = vafCtxt.stringLoader.getStringId(Constant.ViewKey.BACKGROUND)
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        scrollerImpl.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        scrollerImpl.onComLayout(changed, l, t, r, b)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        scrollerImpl.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) = scrollerImpl.measureComponent(widthMeasureSpec, heightMeasureSpec)


    override fun getNativeView(): ScrollerImpl = scrollerImpl

    override fun getComMeasuredHeight() = scrollerImpl.comMeasuredHeight


    override fun getComMeasuredWidth() = scrollerImpl.comMeasuredWidth

    override fun setAttribute(key: Int, value: Float): Boolean = super.setAttribute(key, value)

    override fun setAttribute(key: Int, value: ExprCode?): Boolean = super.setAttribute(key, value)

    override fun setAttribute(key: Int, value: Any?): Boolean = super.setAttribute(key, value)

    /**
     * Only the background key is handled here. True means it matched; otherwise the base class
     * decides the result.
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        var ret = true
        if (key == this.id_background) {
            _background = value
        } else ret = super.setAttribute(key, value)
        return ret
    }

    // Expression (EL) values are cached and resolved later at binding time.
    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        var ret = true
        if (key == this.id_id) {
            // A null id becomes an empty string.
            scrollerImpl.id(stringValue ?: "")
        } else if (key == this.id_background) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                // Literal colour strings are parsed with the libra Color parser, and the result
                // waits in _background until apply.
                _background = Color.parseColor(stringValue)
            }
        } else if (key == this.id_hine_if_null) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                try {
                    // Only "true" in any letter case enables hiding. If the call throws, the error
                    // is logged and hiding is turned off.
                    scrollerImpl.hideIfNull(stringValue.toBoolean())
                } catch (e: Exception) {
                    Logger.log(e)
                    scrollerImpl.hideIfNull(false)
                }
            }
        } else ret = super.setAttribute(key, stringValue)
        return ret
    }

    override fun reset() {
        super.reset()
    }

    /**
     * apply must run before parseComplete so that the widget already has its background when it is
     * told parsing is done.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        scrollerImpl.parseComplete()

    }

    /**
     * Returning true marks this view as a container to the base framework.
     */
    override fun isContainer(): Boolean {
        return true
    }
    override fun apply() {
        View.applyBackground(scrollerImpl, _background)
    }

    override fun iWidget(): ScrollerImpl = scrollerImpl


    /**
     * The one scroller instance that all delegation, apply and getNativeView use.
     */
    @JvmField
    val scrollerImpl: ScrollerImpl = ScrollerImpl(vafCtxt.forViewConstruction())


    /**
     * Builder the framework uses to create a ScrollerLayout for a given context and view cache.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache) = ScrollerLayout(context, vc)
    }
}
