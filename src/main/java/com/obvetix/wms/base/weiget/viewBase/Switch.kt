/*
 * Switch wraps a SwitchImpl native widget. Measure and layout calls are forwarded to the impl, and
 * template attributes arrive through setAttribute, keyed by ids resolved in init. Each value that
 * is not an expression is written to the impl as soon as it is set, so no fields hold attribute
 * values and apply() has nothing to do. Values that Utils.isEL flags are parked in mViewCache
 * instead. onParseValueFinished ends the parse by calling apply() and then impl.parseComplete.
 */
package com.obvetix.wms.base.weiget.viewBase

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.SwitchImpl
import com.obvetix.wms.constant.Constant.ViewKey
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Switch(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt,viewCache){

    /**
     * Builder that creates a fresh Switch for a given context and view cache.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): Switch {
            return Switch(context, vc)
        }
    }
    /**
     * Native widget created at the end of init. Text and text colour go to its left child rather
     * than to the switch itself.
     */
    val impl : SwitchImpl

    /**
     * Attribute ids are filled in init and start at 0; setAttribute matches incoming keys against
     * them.
     */
    var id_text = 0
    var id_color = 0
    var id_minHeight = 0
    var id_minWidth = 0
    var id_dats = 0
    var id_checked = 0
    var id_type = 0
    var id_msgKey = 0

    /**
     * These lookups must finish before any setAttribute call. The ON_CHANGED name is mapped to
     * id_checkChanged, which is not declared in this class.
     */
    init {
        id_id = vafCtxt.stringLoader.getStringId(ViewKey.ID)
        id_text = vafCtxt.stringLoader.getStringId(ViewKey.TEXT)
        id_color = vafCtxt.stringLoader.getStringId(ViewKey.TEXT_COLOR)
        id_minHeight = vafCtxt.stringLoader.getStringId(ViewKey.MIN_HEIGHT)
        id_minWidth = vafCtxt.stringLoader.getStringId(ViewKey.MIN_WIDTH)
        id_dats = vafCtxt.stringLoader.getStringId(ViewKey.DATS)
        id_checkChanged = vafCtxt.stringLoader.getStringId(ViewKey.ON_CHANGED)
        id_checked = vafCtxt.stringLoader.getStringId(ViewKey.CHECKED)
        id_type = vafCtxt.stringLoader.getStringId(ViewKey.TYPE)
        id_msgKey = vafCtxt.stringLoader.getStringId(ViewKey.MSGKEY)

        impl = SwitchImpl(vafCtxt.forViewConstruction())
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        impl.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        impl.onComLayout(changed, l, t, r, b)
    }

    /**
     * The base class records the bounds first, then the impl is laid out at the same position.
     */
    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        impl.comLayout(l,t,r,b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        impl.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): SwitchImpl {
        return impl
    }

    override fun getComMeasuredHeight(): Int {
        return impl.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return impl.comMeasuredWidth
    }

    override fun setAttribute(key: Int, value: Float): Boolean {
        return super.setAttribute(key, value)
    }

    override fun setAttribute(key: Int, value: ExprCode?): Boolean {
        return super.setAttribute(key, value)
    }

    override fun setAttribute(key: Int, value: Any?): Boolean {
        return super.setAttribute(key, value)
    }

    /**
     * Min sizes act on the impl at once, and unknown keys fall back to ViewBaseEns. A text colour
     * given as a string has no branch in the String overload and also goes to ViewBaseEns.
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        return when (key) {
            id_minHeight -> { View.applyMinHeight(impl,value) ;true }
            id_minWidth -> { View.applyMinWidth(impl,value) ;true }
            // Text colour is set on the left child directly.
            id_color -> { impl.left.setTextColor(value) ;true }
            else -> { super.setAttribute(key, value) }
        }
    }

    /**
     * Each handled branch returns true, whether the value was applied or parked in mViewCache.
     * Null id, text and msgKey values become "".
     */
    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        return when (key) {
            id_id -> { impl.id(stringValue ?: "") ; return true }
            id_text ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    impl.left.text = stringValue ?: ""
                }
                return true
            }
            id_checkChanged -> { applyEvent(key, stringValue) ;true }
            id_dats ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    impl.dats(stringValue)
                }
                return true
            }
            id_checked ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    // Only the exact lowercase string "true" checks the switch. "True", "1" or
                    // null all give false, unlike the case-insensitive parseBoolean used for
                    // hideIfNull.
                    impl.setValue("true" == stringValue)
                }
                return true
            }
            id_msgKey ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    impl.msgKey(stringValue ?: "")
                }
                return true
            }
            id_hine_if_null ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    try {
                        impl.hideIfNull(java.lang.Boolean.parseBoolean(stringValue))
                    } catch (e :Exception){
                        Logger.log(e)
                        impl.hideIfNull(false)
                    }
                }
                return true
            }
            // Only the exact string "reverse" calls impl.reverse, once for each time it is set;
            // any other value does nothing.
            id_type ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    try {
                        arrayListOf<Any>().reverse()
                        if ("reverse" ==  stringValue)
                            impl.reverse()
                    } catch (e :Exception){
                        Logger.log(e)
                        impl.hideIfNull(false)
                    }
                }
                return true
            }
            else -> { super.setAttribute(key,stringValue) }
        }
    }

    /**
     * apply() is empty, so after the base class finishes this only signals parseComplete to the
     * impl.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        impl.parseComplete()
    }

    /**
     * Nothing is held back for this step, because every attribute is written to impl as it
     * arrives.
     */
    override fun apply(){

    }

    /**
     * Returns the same instance as getNativeView.
     */
    override fun iWidget(): SwitchImpl {
        return impl
    }
}
