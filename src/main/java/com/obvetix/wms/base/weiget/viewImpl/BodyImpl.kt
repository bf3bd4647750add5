/*
 * A view that joins VirtualView layout but never measures, lays out to any size or draws. It only
 * reports the fixed id from Body.ID and keeps a key-to-value event map. Entries stored through
 * event(key, value) can be read back one at a time through event(name) or all at once through
 * value(). Every other widget hook does nothing.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.base.weiget.viewBase.Body
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase

@SuppressLint("ViewConstructor")
class BodyImpl : View, IView, IWidget {
    constructor(ctxt: Context) : super(ctxt) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    fun init() {}

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }

    override fun getComMeasuredWidth(): Int {
        return 0
    }

    override fun getComMeasuredHeight(): Int {
        return 0
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        // Always lays itself out as a zero-sized box at the origin, whatever bounds are passed in,
        // which matches the zero measured width and height reported above.
        super.layout(0, 0, 0, 0)
    }

    override fun onDraw(canvas: Canvas?) {
    }

    override fun value(): Map<String, String> {
        // Returns the live event map rather than a copy, so entries added later through event(key,
        // value) also appear in a map that a caller obtained earlier.
        return eventMap
    }

    override fun valueAsString(): String = ""

    override fun setValue(any: Any?) {
    }

    override fun dats(): String = ""

    override fun dats(dats: String?) {
    }

    override fun afterParseComplete(func: () -> Unit) {
    }

    override fun parseComplete() {
    }

    override fun id(): String {
        return Body.ID
    }

    override fun id(id: String) {
    }

    override fun changeVisibility(visibility: Int) {
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    var viewBase: ViewBase? = null

    override fun hideIfNull(_hideIfNull: Boolean) {}

    private val eventMap by lazy {
        mutableMapOf<String, String>()
    }

    override fun event(key: String, value: String) {
        eventMap[key] = value
    }

    override fun event(event: String?): String? {
        // A null or empty name returns null at once, without a lookup in the map.
        if (event.isNullOrEmpty()) {
            return null
        }
        return eventMap[event]
    }

    override fun support(support: SupportAble) {

    }

    override fun setCmdValue(any: Any?) {
    }

    override fun getCmdValue(): Void? = null

    override fun load(map: MutableMap<String, Any?>) {

    }
}
