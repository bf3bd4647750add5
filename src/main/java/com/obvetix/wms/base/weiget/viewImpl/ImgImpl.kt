/*
 * Image widget for the virtual view framework that shows a bound value as an image and can run a
 * configured click event. Values come from a DatProvider under the key held in `dats`. Either the
 * key or the provider may be set first: `dats(String?)` and `with` each register and pull the
 * current value once both are present. Later updates arrive through `onEvent` and all go through
 * `setValue`. That method picks a drawable resource, a remote URL loaded by Glide, a resource id,
 * or nothing, and may hide the view when the value is null.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obvetix.wms.base.App
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.constant.R
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import java.util.concurrent.atomic.AtomicBoolean

class ImgImpl : ImageView, IView, IWidget, Observer, DatReceiver {
    /**
     * Data key this view listens to; `onEvent` compares incoming event names against it.
     */
    private var dats: String? = null
    private var provider: DatProvider? = null
    private var viewBase: ViewBase? = null
    /**
     * Set by `parseComplete`; decides whether `afterParseComplete` runs its function now or stores
     * it in `callback`.
     */
    private var parserComplete = false
    private var _id: String = ""
    /**
     * Last string passed to `loadUrl`, returned by `value()` and handed to the click function;
     * resource ids and null values leave it unchanged.
     */
    private var url = ""

    //用 by lazy，避免不用的时候初始化所占用的内存
    private val _hideIfNull by lazy { AtomicBoolean(false) }
    private val eventMap by lazy { mutableMapOf<String, String>() }

    private var callback = Util.Func.NOTHING
    private var support: SupportAble? = null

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

    override fun getComMeasuredWidth(): Int = measuredWidth
    override fun getComMeasuredHeight(): Int = measuredHeight

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
    }

    fun init() {
        scaleType = ScaleType.FIT_CENTER
        // Placeholder shown until a value is bound.
        setImageResource(R.drawable.pic_fill)

        setOnClickListener {
            val map = eventMap
            val key = Constant.ViewKey
            // ON_ENTER wins over ON_CLICK when both are configured; with neither, the click does
            // nothing.
            val event = map[key.ON_ENTER] ?: map[key.ON_CLICK]

            if (event.isNullOrEmpty()) {
                return@setOnClickListener
            }

            val s = support
            // The function receives the ON_CLICK key even when the event string came from
            // ON_ENTER.
            s?.support(event)?.let { func ->
                func.invoke(event, id(), key.ON_CLICK, this@ImgImpl, url)
            }
        }

        // `onEvent` ignores theme changes, so this registration has no visible effect in this
        // class.
        GlobalBus.registerThemeChanged(this@ImgImpl)
    }

    override fun value(): String = url
    override fun valueAsString(): String = url

    override fun setCmdValue(any: Any?) {}
    override fun getCmdValue() = null

    override fun load(map: MutableMap<String, Any?>) {}

    override fun setValue(any: Any?) {
        val data = any
        if (data == null) {
            setImageDrawable(null)
            // The image is cleared in every case, but the view is hidden only when `hideIfNull`
            // was enabled.
            if (_hideIfNull.get()) {
                changeVisibility(View.GONE)
            }
            return
        }
        if (_hideIfNull.get()) {
            changeVisibility(View.VISIBLE)
        }
        if (data is String) {
            // For example, "res->icon" looks up a drawable named "icon" under a fixed package
            // name.
            if (data.startsWith("res->")) {
                try {
                    val res = App.instance().resources.getIdentifier(
                            data.substring("res->".length),
                            "drawable",
                            "com.obvetix.wms.saas"
                    )
                    setImageResource(res)
                } catch (e: Exception) {
                    // If the lookup throws, the whole string, prefix included, goes to `loadUrl`.
                    loadUrl(data)
                }
            } else {
                loadUrl(data)
            }
        } else if (data is Int) {
            // An Int value is used directly as a drawable resource id.
            setImageResource(data)
        }
    }

    fun loadUrl(url: String) {
        this.url = url
        load(url, this)
    }

    override fun dats(): String? {
        return dats
    }

    override fun dats(dats: String?) {
        this.dats = dats
        val pvd = provider
        // Runs only when a provider is already attached; otherwise `with` performs the same
        // registration later.
        if (!dats.isNullOrEmpty() && pvd != null) { //provider 可能在之前就设置我们，也有可能我们先设置不可能两回合都没设置
            pvd.register(dats, this)
            pvd.get(dats)?.let { v ->
                setValue(v)
            }
        }
    }

    override fun onEvent(event: String, from: Any, value: String?) {
        when (event) {
            // The event name matches only when it equals the current data key; while `dats` is
            // null this branch never matches.
            dats -> setValue(DatProviderImpl.valueOf(from, value))
            GlobalBus.THEME_CHANGED -> {
                // 主题变化时无需处理
            }
        }
    }

    override fun with(provider: DatProvider) {
        this.provider = provider
        // Mirrors `dats(String?)` for the case where the key arrived before the provider.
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

    override fun hideIfNull(hide: Boolean) {
        _hideIfNull.set(hide)
    }

    override fun changeVisibility(visibility: Int) {
        // The check compares this view's own visibility, but only `viewBase` is updated, so
        // nothing happens when `viewBase` is null.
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
            // Only one pending function is kept; a second call before parsing completes replaces
            // the first.
            callback = func
        }
    }

    override fun parseComplete() {
        parserComplete = true
        // The stored function runs once and is then reset, so a later `parseComplete` does not
        // repeat it.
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

    companion object {
        fun load(url: String, iv: ImageView) {
            // An empty URL clears the image instead of requesting it.
            if (url.isEmpty()) {
                iv.setImageDrawable(null)
                return
            }
            // Any other string, for example "file.png", leaves the current image untouched.
            if (url.startsWith("http") || url.startsWith("https")) {
                Glide.with(iv.context).load(url).into(iv)
            }
        }
    }

}
