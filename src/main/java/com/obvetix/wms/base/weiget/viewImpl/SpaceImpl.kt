/*
 * A View that draws nothing and acts as an empty virtual-view component. It stores event strings
 * in a key/value map, along with a SupportAble, a dats string and an id, and returns them from the
 * matching getters. With hideIfNull on, setValue shows or hides the component through the attached
 * ViewBase depending on whether a value is present. Parse completion runs a single deferred
 * callback.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 空间
 */
class SpaceImpl : View, IView, IWidget {

    constructor(ctxt: Context) : super(ctxt) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun getComMeasuredHeight(): Int {
        return measuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return measuredWidth
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
    }

    fun init() {

    }

    /**
     * The body is empty, so nothing is painted and the view only occupies the space its layout
     * gives it.
     */
    override fun onDraw(canvas: Canvas?) {

    }

    override fun event(key: String, value: String) {
        event[key] = value
    }

    /**
     * A null or empty name returns null without touching the map; an unknown name also returns
     * null from the lookup.
     */
    override fun event(event: String?): String? {
        if (event.isNullOrEmpty())
            return null
        return this.event[event]
    }

    override fun support(support: SupportAble) {
        this.support = support
    }

    override fun value(): SpaceImpl {
        return this
    }

    override fun valueAsString(): String {
        // Builds an identity string from hashCode, since the component holds no text value.
        return "Space@" + hashCode()
    }

    /**
     * Does nothing unless hideIfNull(true) was called. After that, null requests GONE and any
     * other value requests VISIBLE, both through changeVisibility.
     */
    override fun setValue(any: Any?) {
        if (!_hideIfNull.get())
            return

        if (null == any) {
            changeVisibility(View.GONE)
        } else {
            changeVisibility(View.VISIBLE)
        }
    }


    override fun setCmdValue(any: Any?) {

    }

    override fun getCmdValue(): Void? {
        return null
    }


    var dats: String? = null
    override fun dats(): String? {
        return dats
    }

    override fun dats(dats: String?) {
        this.dats = dats
    }

    /**
     * After parseComplete, func runs at once; before it, func overwrites any earlier function, so
     * only the last one is kept.
     */
    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) {
            func()
        } else {
            callback = func
        }
    }

    /**
     * 解析完成
     */
    override fun parseComplete() {
        parserComplete = true
        // The callback runs once and is then reset to the sentinel, so it cannot run twice.
        if (callback != Util.Func.NOTHING) {
            callback()
            callback = Util.Func.NOTHING
        }

    }


    var parserComplete: Boolean = false
    var callback: () -> Unit = Util.Func.NOTHING

    override fun id(): String {
        return _id
    }

    override fun id(id: String) {
        this._id = id
    }

    /**
     * The check compares against this view's own visibility, which is never set here. It then
     * sends code 2 for GONE, 0 for INVISIBLE and 1 for VISIBLE to the ViewBase; other values and a
     * null viewBase are ignored.
     */
    override fun changeVisibility(visibility: Int) {

        if (this.visibility == visibility)
            return
        when (visibility) {
            View.GONE -> viewBase?.setVisibility(2)
            View.INVISIBLE -> {
                viewBase?.setVisibility(0)
            }
            View.VISIBLE -> viewBase?.setVisibility(1)
        }
    }

    override fun load(map: MutableMap<String, Any?>) {

    }

    var viewBase: ViewBase? = null
    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    var _id: String = ""
    private val _hideIfNull: AtomicBoolean by lazy { AtomicBoolean(false) }
    override fun hideIfNull(_hideIfNull: Boolean) {
        this._hideIfNull.set(_hideIfNull)
    }

    /**
     * The map is created on first use; storing a repeated key overwrites its earlier value.
     */
    private val event: MutableMap<String, String> by lazy { mutableMapOf<String, String>() }
    var support: SupportAble? = null

}
