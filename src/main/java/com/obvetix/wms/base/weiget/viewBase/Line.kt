/*
 * Bridges a template-driven view node to a LineImpl widget. The constructor looks up numeric ids
 * for the attribute keys it handles, and setAttribute matches incoming keys against those ids.
 * Measuring, layout and native-view queries are all forwarded to line. Colour is held in _color
 * until onParseValueFinished calls apply, which pushes it to line and then calls parseComplete, so
 * a colour set after that point reaches the widget only if apply runs again. Ids and data strings
 * are sent to line as soon as they arrive.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.graphics.Color

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.weiget.viewImpl.LineImpl
import com.obvetix.wms.constant.Constant
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Line(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache) {

    /**
     * Colour handed to line in apply. It starts as black and falls back to black whenever a string
     * colour is empty or cannot be parsed.
     */
    @JvmField
    var _color = Color.BLACK

    /**
     * Filled in init from stringLoader and compared against the key passed to setAttribute, as is
     * id_dats below.
     */
    @JvmField
    var id_color = 0
    @JvmField
    var id_dats = 0

    @JvmField
    val line = LineImpl(vafCtxt.forViewConstruction())

    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_color = vafCtxt.stringLoader.getStringId(Constant.ViewKey.COLOR)
        this.id_dats = vafCtxt.stringLoader.getStringId(Constant.ViewKey.DATS)
        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        line.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        line.onComLayout(changed, l, t, r, b)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        // The base layout runs first, then line is positioned with the same bounds.
        super.comLayout(l, t, r, b)
        line.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        line.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): LineImpl {
        return line
    }

    override fun getComMeasuredHeight(): Int {
        return line.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return line.comMeasuredWidth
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

    override fun setAttribute(key: Int, value: Int): Boolean {
        // An int colour is stored exactly as given, with no parsing or validation; any other int
        // key is left to the base class.
        var ret = true
        when (key) {
            id_color -> {
                _color = value
            }

            else -> ret = super.setAttribute(key, value)
        }
        return ret
    }

    override fun setAttribute(key: Int, value: String?): Boolean {
        var ret = true
        if (key == id_id) {
            if (Utils.isEL(value)) {
                // Values that Utils.isEL accepts are handed to mViewCache instead of being applied
                // now; color and dats follow the same pattern below.
                mViewCache.put(this, key, value, 2)
            } else {
                // A null id is sent to the widget as an empty string.
                line.id(value ?: "")
            }
        } else if (key == id_color) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                if (value.isNullOrEmpty()) {
                    _color = Color.BLACK
                } else {
                    // Color.parseColor accepts forms such as "#FF0000" or a known colour name;
                    // anything else, such as "#12", throws, and the catch leaves _color black.
                    try {
                        _color = Color.parseColor(value)
                    } catch (e: Exception) {
                        _color = Color.BLACK
                    }
                }
            }
        } else if (key == id_on_enter || key == id_textChanged || key == id_on_click) {
            applyEvent(key, value)
        } else if (key == id_dats) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                line.dats(value)
            }
        } else {
            ret = super.setAttribute(key, value)
        }
        return ret
    }

    override fun reset() {
        super.reset()
    }

    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
    }

    override fun apply() {
        line.setValue(_color)
        line.parseComplete()
    }

    override fun iWidget(): LineImpl {
        return line
    }

    companion object : ViewBase.IBuilder {
        /**
         * Builder that creates a new Line from the VafContext and ViewCache it is given.
         */
        override fun build(context: VafContext, vc: ViewCache): Line {
            return Line(context, vc)
        }
    }
}
