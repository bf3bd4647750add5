/*
 * View whose bound value sets only its background color, used as a line. It shares the binding
 * flow of the image widget. A data key (`dats`) and a DatProvider can be attached in either order,
 * and whichever arrives second registers the view and applies the current value. Later updates
 * reach `setValue` through `onEvent`. Strings starting with "#" and Int colors recolor the view,
 * and null restores a fixed color. Parse completion, ids, event strings and visibility forwarding
 * to the ViewBase follow the same pattern as the other widgets.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase

class LineImpl : View, IView, DatReceiver, Observer,IWidget {
    private var dats: String? = null
    private var provider: DatProvider? = null
    private var viewBase: ViewBase? = null
    private var parserComplete = false
    private var _id: String = ""

    //用 by lazy，避免不用的时候初始化所占用的内存
    private val eventMap by lazy { mutableMapOf<String, String>() }
    /**
     * Holds a function passed to `afterParseComplete` before parsing has finished; it is reset to
     * NOTHING after it runs.
     */
    private var callback = Util.Func.NOTHING
    private var support:SupportAble? = null

    constructor(ctxt: Context) : super(ctxt) {
        init()
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        init()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init()
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun getComMeasuredWidth(): Int = measuredWidth
    override fun getComMeasuredHeight(): Int = measuredHeight

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
    }

    fun init() {
        GlobalBus.registerThemeChanged(this@LineImpl)
    }

    /**
     * The value is the view itself, not a color, so callers reading it get this instance.
     */
    override fun value(): LineImpl {
        return this
    }

    override fun valueAsString(): String {
        // The text is built from the hash code, so it identifies the instance but not its color.
        return "Line At @${hashCode()}"
    }

    override fun setCmdValue(any: Any?) {}
    override fun getCmdValue() = null

    override fun load(map: MutableMap<String, Any?>) {}

    override fun setValue(any: Any?) {
        val data = any
        if (data == null) {
            // A null value never hides the line; it falls back to this fixed background color.
            setBackgroundColor(0xff000000.toInt())
            return
        }
        if (data is String) {
            // Only strings starting with "#" are tried. An unparsable one such as "#GG" makes
            // `parseColor` throw, the exception is swallowed and the old color stays; other
            // strings are ignored.
            if (data.startsWith("#")) {
                try {
                    val color = Color.parseColor(data)
                    setBackgroundColor(color)
                } catch (e: Exception) {
                }
            }
        } else if (data is Int) {
            try {
                // The Int is treated as a packed color value, not as a resource id.
                setBackgroundColor(data)
            } catch (e: Exception) {
            }
        }
    }

    override fun dats(): String? {
        return dats
    }

    override fun dats(dats: String?) {
        this.dats = dats
        val pvd = provider
        // Applies the value only if the provider is already attached; otherwise `with` does it
        // when the provider arrives.
        if (!dats.isNullOrEmpty() && pvd != null) { //provider 可能在之前就设置我们，也有可能我们先设置不可能两回合都没设置
            pvd.register(dats, this)
            pvd.get(dats)?.let { v ->
                setValue(v)
            }
        }
    }

    override fun onEvent(event: String, from: Any, value: String?) {
        when (event) {
            // Matches only when the event name equals the current data key; while no key is set,
            // nothing matches.
            dats -> setValue(DatProviderImpl.valueOf(from, value))
            GlobalBus.THEME_CHANGED -> {
                // 主题变化时无需处理
            }
        }
    }

    override fun with(provider: DatProvider) {
        this.provider = provider
        // Covers the case where the data key was set before the provider, registering and applying
        // the current value at once.
        dats()?.let { dats ->
            if (dats.isNotEmpty()) {
                provider.register(dats, this)
                provider.get(dats)?.let { v ->
                    setValue(v)
                }
            }
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    /**
     * Deliberately empty, so null values recolor the line instead of hiding it.
     */
    override fun hideIfNull(hide: Boolean) {}

    override fun changeVisibility(visibility: Int) {
        // Compares against this view's visibility but forwards the change only to `viewBase`; with
        // no ViewBase attached the call has no effect.
        if (this.visibility == visibility) return
        // ViewBase 的可见性取值：0 不可见，1 可见，2 隐藏
        when (visibility) {
            View.GONE -> viewBase?.setVisibility(2)
            View.VISIBLE -> viewBase?.setVisibility(1)
            View.INVISIBLE -> viewBase?.setVisibility(0)
        }
    }

    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) {
            func()
        } else {
            // Only one function is kept; a later call before completion overwrites the earlier
            // one.
            callback = func
        }
    }

    override fun parseComplete() {
        parserComplete = true
        // Runs the pending function once, then clears it so repeated completion calls do nothing
        // more.
        if (callback != Util.Func.NOTHING) {
            callback()
            callback = Util.Func.NOTHING
        }
    }

    override fun id(): String {
        return _id
    }

    override fun id(id: String) {
        this._id = id
    }

    override fun event(key: String, value: String) {
        eventMap[key] = value
    }

    override fun event(event: String?): String? {
        if (event.isNullOrEmpty()) return null
        return eventMap[event]
    }

    override fun support(support: SupportAble) {
        this.support = support
    }
}
