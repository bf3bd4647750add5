/*
 * A vertical LinearLayout that inflates R.layout.view_scroller into itself. It appends child views
 * to the inflated container and passes the virtual-view IView measure and layout calls to the
 * standard LinearLayout logic. Visibility requests go to the attached ViewBase as numeric codes
 * and are not applied to this view. One deferred callback waits for parseComplete.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.obvetix.wms.base.R
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.zhy.autolayout.AutoLinearLayout
import java.util.concurrent.atomic.AtomicBoolean

class ScrollerImpl : LinearLayout, IView, IWidget {
    lateinit var container: AutoLinearLayout
    var parserComplete: Boolean = false
    var viewBase: ViewBase? = null
    /**
     * Set by hidden(). While it is true, hidden(true) does nothing, and hidden(false) clears it
     * only after hideIfNull(true).
     */
    val hidden = AtomicBoolean(false)
    /**
     * Holds at most one pending function; Util.Func.NOTHING is the sentinel that means nothing is
     * waiting.
     */
    var callback: () -> Unit = Util.Func.NOTHING
    var _id: String = ""
    private val _hideIfNull: AtomicBoolean by lazy { AtomicBoolean(false) }

    constructor(ctxt: Context) : super(ctxt) {
        init(ctxt)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context!!)
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun getComMeasuredWidth(): Int {
        return this.measuredWidth
    }

    override fun getComMeasuredHeight(): Int {
        return this.measuredHeight
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
    }

    fun init(ctxt: Context) {
        setPadding(0, 0, 0, 0)
        orientation = VERTICAL
        // Inflating with this as the root attaches the layout's views to this layout and returns
        // this, so the lookup below searches the newly added children.
        val layout = LayoutInflater.from(ctxt).inflate(R.layout.view_scroller, this)
        container = layout.findViewById(R.id.container)
    }

    override fun event(key: String, value: String) {

    }

    override fun event(event: String?): String {
        return ""
    }

    override fun support(support: SupportAble) {

    }

    override fun value(): String {
        return ""
    }

    override fun valueAsString(): String {
        return value()
    }

    /**
     * Views are appended after the container's existing children; null or any value that is not a
     * View is ignored.
     */
    override fun setValue(any: Any?) {
        if (any is View) {
            container.addView(any)
        }
    }

    override fun setCmdValue(any: Any?) {

    }

    override fun getCmdValue(): Void? {
        return null
    }


    /**
     * Example: hidden(true) followed by hidden(false) without hideIfNull leaves the flag true and
     * makes no visibility call; after hideIfNull(true), hidden(false) requests VISIBLE and clears
     * the flag.
     */
    fun hidden(hide: Boolean) {
        if (hide) {
            if (!hidden.get()) {
                changeVisibility(View.GONE)
                // The flag is set even when changeVisibility returned early because this view
                // already had that visibility.
                hidden.set(hide)
            }
        } else {
            if (hidden.get()) {
                if (!_hideIfNull.get()) {
                    return
                }
                changeVisibility(View.VISIBLE)
                hidden.set(hide)
            }
        }
    }

    override fun dats(): String {
        return ""
    }

    override fun dats(dats: String?) {

    }

    /**
     * After parsing, func runs at once; before it, func replaces any earlier one, so only the last
     * registered function runs.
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
        // The check compares with the sentinel; the stored function runs once and is reset, so a
        // repeated parseComplete does not run it again.
        if (callback != Util.Func.NOTHING) {
            callback()
            callback = Util.Func.NOTHING
        }
    }


    override fun id(): String {
        return _id
    }

    override fun id(id: String) {
        _id = id
    }

    /**
     * The early return compares against this view's own visibility, which this method never
     * changes. The mapping is GONE to 2, INVISIBLE to 0 and VISIBLE to 1; other values or a null
     * viewBase do nothing.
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

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    override fun hideIfNull(_hideIfNull: Boolean) {
        this._hideIfNull.set(_hideIfNull)
    }
}
