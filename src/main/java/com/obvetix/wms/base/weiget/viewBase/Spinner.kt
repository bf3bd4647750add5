/*
 * Spinner adapts a SpinnerImpl native widget to the VirtualView ViewBase contract. Measure and
 * layout calls are forwarded to the impl, and template attributes arrive through setAttribute,
 * keyed by integer ids that init resolves. Text, text colour, text size, background and item are
 * held in fields and only pushed to the impl in apply(). onParseValueFinished runs apply() once
 * parsing ends and then calls parseComplete on the impl. Other attributes go straight to the impl
 * when set, and any value that Utils.isEL flags is parked in mViewCache instead of being applied.
 */
package com.obvetix.wms.base.weiget.viewBase

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant.ViewKey
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Spinner(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt,viewCache){
    /**
     * Native widget that receives every measure, layout and attribute call. It is built at the end
     * of init and returned by both getNativeView and iWidget.
     */
    val spinner:SpinnerImpl
    /**
     * Held until apply(). It stays null unless a text attribute that is not an expression is set,
     * and is then passed as is to applyText.
     */
    var _text:String? = null
    var _textColor = -16777216
    var _textSize = 20
    var _background = -1
    /**
     * Value to select initially. apply() calls setValue only when this is non-empty, and a null
     * attribute value is stored as "", so it selects nothing.
     */
    var _item:String = ""

    /**
     * Integer ids for attribute names, filled in init; they start at 0. setAttribute compares
     * incoming keys against them, so a key matches the first branch whose id equals it.
     */
    var id_text = 0
    var id_color = 0
    var id_size = 0
    var id_background = 0
    var id_gravity = 0
    var id_minHeight = 0
    var id_minWidth = 0
    var id_item = 0
    var id_key = 0
    var id_dats = 0
    var id_err_msg = 0
    var id_focu_index = 0

    /**
     * Builder that creates a fresh Spinner for a given context and view cache.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): Spinner {
            return Spinner(context, vc)
        }
    }
    init {
        // Each name is turned into the id the parser passes as key, so these lookups must finish
        // before any setAttribute call. Fields set here but not declared in this class come from
        // ViewBaseEns.
        id_id = vafCtxt.stringLoader.getStringId(ViewKey.ID)
        id_text = vafCtxt.stringLoader.getStringId(ViewKey.TEXT)
        id_color = vafCtxt.stringLoader.getStringId(ViewKey.TEXT_COLOR)
        id_size = vafCtxt.stringLoader.getStringId(ViewKey.TEXT_SIZE)
        id_background = vafCtxt.stringLoader.getStringId(ViewKey.BACKGROUND)
        id_gravity = vafCtxt.stringLoader.getStringId(ViewKey.GRAVITY)
        id_minHeight = vafCtxt.stringLoader.getStringId(ViewKey.MIN_HEIGHT)
        id_minWidth = vafCtxt.stringLoader.getStringId(ViewKey.MIN_WIDTH)
        id_item = vafCtxt.stringLoader.getStringId(ViewKey.ITEM)
        id_key = vafCtxt.stringLoader.getStringId(ViewKey.KEY)
        id_dats = vafCtxt.stringLoader.getStringId(ViewKey.DATS)
        id_err_msg = vafCtxt.stringLoader.getStringId(ViewKey.ERR_MSG)
        id_focu_index = vafCtxt.stringLoader.getStringId(ViewKey.INDEX)
        id_hine_if_null = vafCtxt.stringLoader.getStringId(ViewKey.HIDE_IF_NULL)
        id_on_click = vafCtxt.stringLoader.getStringId(ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(ViewKey.ON_TEXT_CHANGED)
        id_on_change = vafCtxt.stringLoader.getStringId(ViewKey.ON_CHANGED)

        spinner = SpinnerImpl(vafCtxt.forViewConstruction())
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        spinner.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        spinner.onComLayout(changed, l, t, r, b)
    }

    /**
     * The base class records the bounds first, then the impl is laid out at the same position.
     */
    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        spinner.comLayout(l,t,r,b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        spinner.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): SpinnerImpl {
        return spinner
    }

    override fun getComMeasuredHeight(): Int {
        return spinner.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return spinner.comMeasuredWidth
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
     * Integer size, colour and background values are only stored for apply(), while min sizes and
     * the focus index act on the impl at once. Gravity is accepted and dropped, since apply() sets
     * a fixed gravity. Unknown keys fall back to ViewBaseEns.
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        return when (key) {
            id_size -> { _textSize = value ;true }
            id_color -> { _textColor = value ;true }
            id_background -> { _background = value ;true }
            id_gravity -> { true }
            id_minHeight -> { View.applyMinHeight(spinner,value) ;true }
            id_minWidth -> { View.applyMinWidth(spinner,value) ;true }
            id_focu_index -> { spinner.index(value) ;true }
            else -> { super.setAttribute(key, value) }
        }
    }

    /**
     * For most keys, a value that Utils.isEL flags is registered in mViewCache under this view and
     * key instead of being applied, and true is returned either way. Colour and background strings
     * go through Color.parseColor and share fields with the integer overload, so the last call
     * before apply() wins: color "#FF0000" followed by an int color 0 leaves _textColor at 0.
     */
    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        return when (key) {
            id_id -> { spinner.id(stringValue ?: "") ; return true }
            id_text ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    _text = stringValue
                }
                return true
            }
            id_background ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    _background = Color.parseColor(stringValue)
                }
                return true
            }
            id_item ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    _item = stringValue ?: ""
                }
                return true
            }
            id_color ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    _textColor = Color.parseColor(stringValue)
                }
                return true
            }
            // All four event keys go to applyEvent with the raw string and are not checked with
            // Utils.isEL.
            id_on_enter,id_textChanged,id_on_click,id_on_change -> { applyEvent(key, stringValue);true }
            id_key ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    spinner.key(stringValue ?: "")
                }
                return true
            }
            id_dats ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    spinner.dats(stringValue)
                }
                return true
            }
            id_err_msg ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    spinner.errMsg(stringValue)
                }
                return true
            }
            id_hine_if_null ->  {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    // parseBoolean ignores case and gives false for null or any other text, so
                    // "TRUE" passes true while "yes" or null pass false.
                    try {
                        spinner.hideIfNull(java.lang.Boolean.parseBoolean(stringValue))
                    } catch (e :Exception){
                        Logger.log(e)
                        spinner.hideIfNull(false)
                    }
                }
                return true
            }
            else -> { super.setAttribute(key,stringValue) }
        }
    }

    override fun reset() {
        super.reset()
    }

    /**
     * The held fields are applied before parseComplete, so the impl already has its text, colours
     * and item in place when it finishes.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        spinner.parseComplete()
    }

    /**
     * Styling targets spinner.leftV rather than the spinner itself. When called from
     * onParseValueFinished, it sees the final value of every held field.
     */
    override fun apply(){
        View.apply {
            applyText(spinner.leftV,_text)
            applyTextColor(spinner.leftV,_textColor)
            applyBackground(spinner.leftV,_background)
            applyTextSize(spinner.leftV,_textSize)
        }
        // CENTER_VERTICAL | LEFT
        spinner.gravity = 19
        if (_item.isNotEmpty()) spinner.setValue(_item)
    }

    /**
     * Returns the same instance as getNativeView.
     */
    override fun iWidget(): SpinnerImpl {
        return spinner
    }
}
