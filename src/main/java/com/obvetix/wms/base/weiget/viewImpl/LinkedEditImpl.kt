/*
 * A LinearLayout widget that inflates a container and bridges Android measure and layout calls to
 * the virtual-view IView interface. Data arrives through with(), which registers the dats key with
 * a DatProvider and reads its current value; later provider events whose name equals dats are
 * routed to setValue. Output leaves through fill(), where each EditItem writes into a shared map
 * unless the attached ViewBase is hidden. afterParseComplete and parseComplete form a one-shot
 * latch that defers a callback until parsing ends.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.R
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.weiget.FillAble
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.custom.edit.EditItem
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.zhy.autolayout.AutoLinearLayout

/**
 * 联动的编辑组件
 */
class LinkedEditImpl : LinearLayout, IView, IWidget, FillAble, DatReceiver, Observer {
    /**
     * Cleared together with the child views in removeAllViews, so fill() only reaches items for
     * the current children.
     */
    private val items = mutableListOf<EditItem>()
    private var viewBase: ViewBase? = null
    lateinit var container: AutoLinearLayout
    /**
     * Util.Func.NOTHING acts as the "no pending callback" marker that parseComplete compares
     * against.
     */
    private var callback: () -> Unit = Util.Func.NOTHING
    private var parserComplete = false
    private val event by lazy { mutableMapOf<String, String>() }
    private var support: SupportAble? = null

    constructor(ctxt: Context) : super(ctxt) {
        init(ctxt)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // A null context throws here, because init needs a real Context to inflate the layout.
        init(context!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context!!)
    }

    //初始化视图
    fun init(ctxt: Context) {
        // Passing this as the root attaches the inflated layout to this view. Every constructor
        // calls init, so the lateinit container is set before any other member can use it.
        container = LayoutInflater.from(ctxt).inflate(R.layout.view_linked_edit, this).findViewById(R.id.container)
    }

    override fun removeAllViews() {
        items.clear()
        super.removeAllViews()
    }

    override fun value() {
    }

    override fun valueAsString(): String = ""

    override fun setValue(any: Any?) {
        when (any) {
            null -> return
            is List<*> -> {
            }
            is String -> {
            }
        }
    }

    /**
     * Calls LinearLayout's onMeasure directly, whereas measureComponent goes through the public
     * measure() path.
     */
    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) = super.onLayout(changed, l, t, r, b)

    override fun getComMeasuredWidth(): Int = measuredWidth

    override fun getComMeasuredHeight(): Int = measuredHeight

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) = measure(widthMeasureSpec, heightMeasureSpec)

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) = super.layout(l, t, r, b)

    override fun key(key: String) {
    }

    override fun fill(map: MutableMap<String, Any?>) {
        // ViewBase 的 visibility 为 2 时表示隐藏
        if (viewBase?.visibility == 2) return
        // Every item writes into the same map, so a key written by a later item replaces one
        // written by an earlier item.
        items.forEach { it.fill(map) }
    }

    /**
     * 设置数据源
     */
    private var dats: String? = null

    override fun dats(): String? = dats

    override fun dats(dats: String?) {
        this.dats = dats
    }

    /**
     * 数据提供者
     */
    private var provider: DatProvider? = null

    override fun with(provider: DatProvider) {
        this.provider = provider
        dats?.let {
            // An empty key skips registration, so the widget never receives provider events.
            if (it.isEmpty()) return@let
            provider.register(it, this)
            val dat = provider.get(it)
            // A null value from the provider leaves the current content unchanged.
            if (dat != null) setValue(dat)
        }
    }

    override fun onEvent(event: String, from: Any, value: String?) {
        // Only events named exactly like dats are accepted; the value is first resolved from the
        // sender through DatProviderImpl.valueOf.
        if (event == dats) setValue(DatProviderImpl.valueOf(from, value))
    }

    override fun load(map: MutableMap<String, Any?>) {

    }

    override fun afterParseComplete(func: () -> Unit) {
        // If parsing is still running, the callback is stored and replaces any callback stored
        // earlier, so only the last one runs.
        if (parserComplete) func.invoke()
        else this.callback = func
    }

    override fun parseComplete() {
        parserComplete = true
        if (callback != Util.Func.NOTHING) {
            // The callback is reset after it runs, so it fires at most once for each registration.
            callback.invoke()
            callback = Util.Func.NOTHING
        }
    }

    /**
     * 组件的id
     */
    private var _id = ""

    override fun id(id: String) {
        _id = id
    }

    override fun id(): String = _id

    /**
     * 将 Android 的 visibility 映射为 ViewBase 的 visibility（0 不可见，1 可见，2 隐藏）
     */
    override fun changeVisibility(visibility: Int) {
        // Only the ViewBase flag changes, not the Android visibility. For example, a GONE request
        // sets the flag to 2, and fill() then writes nothing.
        if (getVisibility() == visibility) return
        when (visibility) {
            View.INVISIBLE -> viewBase?.visibility = 0
            View.GONE -> viewBase?.visibility = 2
            View.VISIBLE -> viewBase?.visibility = 1
        }
    }

    override fun getCmdValue(): Void? = null

    override fun setCmdValue(any: Any?) {
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    override fun hideIfNull(_hideIfNull: Boolean) {
        TODO("Not yet implemented")
    }

    override fun event(key: String, value: String) {
        event[key] = value
    }

    override fun event(event: String?): String? {
        // Null and empty keys both return null without a map lookup.
        if (event.isNullOrEmpty()) return null
        return this.event[event]
    }

    override fun support(support: SupportAble) {
        this.support = support
    }
}
