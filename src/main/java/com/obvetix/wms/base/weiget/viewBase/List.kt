/*
 * Binds a template node to a ListImpl widget and implements TempleteView so that a Field can be
 * loaded into the list. Keys are matched against ids looked up once in init. Int values set the
 * background and minimum sizes, while string values set the id, item, data, type, events and
 * hide-if-null, with expression values parked in mViewCache. Background and item are stored in
 * fields until onParseValueFinished calls apply and then parseComplete; the other attributes reach
 * list as they arrive. Measuring, layout and native-view queries all go to list.
 */
package com.obvetix.wms.base.weiget.viewBase

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.constant.Constant
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.TempleteView
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class List(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache), TempleteView {

    /**
     * Background colour passed to View.applyBackground in apply. It stays -1 until an int or
     * string background is set.
     */
    @JvmField
    var _background = -1
    /**
     * Literal item. apply calls setValue only when it is non-empty, so the empty default sends
     * nothing to the widget.
     */
    @JvmField
    var _item: String = ""

    @JvmField
    var id_background = 0
    @JvmField
    var id_minHeight = 0
    @JvmField
    var id_minWidth = 0
    @JvmField
    var id_item = 0
    @JvmField
    var id_dats = 0
    @JvmField
    var id_type = 0

    @JvmField
    val list = ListImpl(vafCtxt.forViewConstruction())

    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_background = vafCtxt.stringLoader.getStringId(Constant.ViewKey.BACKGROUND)
        id_minHeight = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_HEIGHT)
        id_minWidth = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_WIDTH)
        id_item = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ITEM)
        id_dats = vafCtxt.stringLoader.getStringId(Constant.ViewKey.DATS)
        id_hine_if_null = vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)
        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)
        id_type = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TYPE)
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        list.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        list.onComLayout(changed, l, t, r, b)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        list.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        list.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): ListImpl {
        return list
    }

    override fun getComMeasuredHeight(): Int {
        return list.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return list.comMeasuredWidth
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
        var ret = true
        when (key) {
            id_background -> _background = value
            // Minimum sizes are applied to list at once rather than being stored for apply.
            id_minHeight -> View.applyMinHeight(list, value)
            id_minWidth -> View.applyMinWidth(list, value)
            else -> ret = super.setAttribute(key, value)
        }
        return ret
    }

    override fun setAttribute(key: Int, value: String?): Boolean {
        var ret = true
        if (key == id_id) {
            list.id(value ?: "")
        } else if (key == id_background) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                // The string is parsed with com.libra.Color, not the Android colour class.
                _background = Color.parseColor(value)
            }
        } else if (key == id_item) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                // A null item is kept as an empty string, which apply then skips.
                _item = value ?: ""
            }
        } else if (key == id_on_enter || key == id_textChanged || key == id_on_click) {
            applyEvent(key, value)
        } else if (key == id_dats) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                list.dats(value)
            }
        } else if (key == id_type) {
            // A null type is sent to the widget as an empty string.
            list.type(value ?: "")
        } else if (key == id_hine_if_null) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                try {
                    // toBoolean is true only for "true" in any letter case, so "yes" or null gives
                    // false. Any exception from hideIfNull is logged, and false is applied
                    // instead.
                    list.hideIfNull(value.toBoolean())
                } catch (e: Exception) {
                    Logger.log(e)
                    list.hideIfNull(false)
                }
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
        list.parseComplete()
    }

    override fun apply() {
        View.applyBackground(list, _background)
        if (!_item.isNullOrEmpty()) list.setValue(_item)
    }

    override fun iWidget(): ListImpl {
        return list
    }

    /**
     * Only a Field is accepted: its iWidget is handed to list.load. Any other object is ignored
     * without error.
     */
    override fun load(field: Any) {
        when (field) {
            is Field -> list.load(field.iWidget())
        }
    }

    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): List {
            return List(context, vc)
        }
    }

}
