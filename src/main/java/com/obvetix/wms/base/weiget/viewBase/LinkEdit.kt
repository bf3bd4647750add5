/*
 * Backs a template node with a LinkedEditImpl widget and forwards all measuring, layout and
 * native-view queries to linkedEdit. setAttribute resolves keys by the ids looked up in init. The
 * id goes straight to the widget and event keys go to applyEvent. Item and hide-if-null values are
 * parked in mViewCache when Utils.isEL accepts them; otherwise a literal item is kept in _item.
 * onParseValueFinished then runs apply, which passes _item to setValue, before it calls
 * parseComplete.
 */
package com.obvetix.wms.base.weiget.viewBase

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.weiget.viewImpl.LinkedEditImpl
import com.obvetix.wms.constant.Constant
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class LinkEdit(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache) {

    /**
     * Literal item value. It stays null until a non-expression item arrives, and a null value is
     * passed to setValue unchanged.
     */
    @JvmField
    var _item: String? = null

    @JvmField
    var id_item = 0

    @JvmField
    val linkedEdit = LinkedEditImpl(vafCtxt.forViewConstruction())

    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_item = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ITEM)
        id_hine_if_null = vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)
        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)

    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        linkedEdit.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        linkedEdit.onComLayout(changed, l, t, r, b)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        linkedEdit.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        linkedEdit.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): LinkedEditImpl {
        return linkedEdit
    }

    override fun getComMeasuredHeight(): Int {
        return linkedEdit.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return linkedEdit.comMeasuredWidth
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

    override fun setAttribute(key: Int, value: String?): Boolean {
        var ret = true
        when (key) {
            id_id -> {
                // A null id is sent to the widget as an empty string.
                linkedEdit.id(value ?: "")
            }

            id_on_enter, id_textChanged, id_on_click -> {
                applyEvent(key, value)
            }

            // A literal item is stored in _item; an expression item is cached and resolved
            // when data is bound.
            id_item -> {
                if (Utils.isEL(value)) {
                    mViewCache.put(this, key, value, 2)
                } else {
                    _item = value
                }
            }

            id_hine_if_null -> {
                // Only expression values are kept. A literal value is still accepted with ret
                // true, but it has no effect on the widget.
                if (Utils.isEL(value)) {
                    mViewCache.put(this, key, value, 2)
                }
            }

            else -> ret = super.setAttribute(key, value)
        }
        return ret
    }

    override fun reset() {
        super.reset()
    }

    override fun onParseValueFinished() {
        super.onParseValueFinished()
        // apply runs before parseComplete, so the widget already holds _item when parseComplete is
        // called.
        apply()
        linkedEdit.parseComplete()
    }

    override fun apply() {
        linkedEdit.setValue(_item)
    }

    override fun iWidget(): LinkedEditImpl {
        return linkedEdit
    }

    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): LinkEdit {
            return LinkEdit(context, vc)
        }
    }
}
