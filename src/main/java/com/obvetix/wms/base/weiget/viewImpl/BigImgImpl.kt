/*
 * Shows one zoomable image taken from either a URL or a drawable resource name and keeps it bound
 * to a data key. A value arrives through setValue, either directly, from a DatProvider once both
 * the key (dats) and the provider are known, or from onEvent when the event name equals that key.
 * A null value clears the image and, when hideIfNull is on, hides the node by changing the
 * visibility of the bound ViewBase rather than of this view. Callbacks given to afterParseComplete
 * wait until parseComplete marks parsing as done.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.obvetix.wms.base.App
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.custom.photoView.PhotoView
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.R
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase

import java.util.concurrent.atomic.AtomicBoolean

/**
 * WMS 大图查看实现类，基于PhotoView实现
 */
class BigImgImpl : PhotoView, IView, IWidget, Observer, DatReceiver {
    constructor(ctxt: Context) : super(ctxt) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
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

    /**
     * Called from every constructor: fits the image to the view, shows the placeholder drawable
     * until a value loads, and registers for theme-change events, which onEvent receives and
     * ignores.
     */
    fun init() {
        setScaleType(ImageView.ScaleType.FIT_CENTER)
        setImageResource(R.drawable.pic_fill)

        GlobalBus.registerThemeChanged(this)
    }

    /**
     * Returns the last URL passed to loadUrl; an image set from a resource name does not change
     * it, so it still holds the earlier URL or the empty string.
     */
    override fun value(): String {
        return url
    }

    override fun valueAsString(): String {
        return url
    }

    /**
     * Visibility changes only when hideIfNull is on: null hides the node and any non-null value
     * shows it again. A non-null value that is not a String changes visibility but draws nothing.
     */
    override fun setValue(_val: Any?) {
        if (null == _val) {
            setImageDrawable(null)

            if (_hideIfNull.get()){
                changeVisibility(View.GONE)
            }
        } else {
            if (_hideIfNull.get()){
                changeVisibility(View.VISIBLE)
            }

            if (_val is String) {
                // A value such as res->banner names a drawable: the five-character prefix is cut
                // off and the rest is looked up as a drawable in the fixed package; if that
                // throws, the whole string, prefix included, is loaded as a URL.
                if (_val.startsWith("res->")) {
                    try {
                        setImageResource(
                            App.instance().resources.getIdentifier(
                                _val.substring(5), "drawable", "com.obvetix.wms.saas"
                            )
                        )
                    } catch (_: Exception) {
                        loadUrl(_val)
                    }
                } else {
                    loadUrl(_val)
                }
            }
        }
    }

    private var url = ""

    fun loadUrl(url: String) {
        this.url = url
        ImgImpl.load(url, this)
    }

    private var dats: String? = null
    override fun dats(): String? {
        return dats
    }

    private var provider: DatProvider? = null
    /**
     * Setting the key registers this view with the provider and shows the provider's current
     * value, if any; with no provider yet, the key is only stored and with does the same work
     * later.
     */
    override fun dats(dats: String?) {
        this.dats = dats
        val pvd = provider
        if (!dats.isNullOrEmpty() && null != pvd) {
            pvd.register(dats, this)
            val v = pvd.get(dats)
            if (null != v) {
                this.setValue(v)
            }
        }
    }

    /**
     * Mirrors dats(String?) so binding works in either order: whichever of the two calls comes
     * second does the registration and the first load.
     */
    override fun with(provider: DatProvider) {
        this.provider = provider
        val dat = this.dats
        if (!dat.isNullOrEmpty()) {
            provider.register(dat, this)
            val v = provider.get(dat)
            if (null != v) {
                this.setValue(v)
            }
        }
    }

    /**
     * Data events use the data key as their event name; the shown value is built from the sender
     * and the text by DatProviderImpl.valueOf.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        if (event == dats) {
            this.setValue(DatProviderImpl.valueOf(from, value))
        } else if (event == GlobalBus.THEME_CHANGED) {
            // ignore
        }
    }

    private var parserComplete = false
    private var callback: () -> Unit = Util.Func.NOTHING
    /**
     * Only one pending callback is kept, so a second call before parseComplete replaces the first;
     * once parsing is done the function runs right away.
     */
    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) {
            func()
        } else {
            callback = func
        }
    }

    /**
     * The stored callback runs once and is then reset to NOTHING, so later parseComplete calls do
     * not repeat it.
     */
    override fun parseComplete() {
        parserComplete = true
        if (callback != Util.Func.NOTHING) {
            callback()
            callback = Util.Func.NOTHING
        }
    }

    private var _id = ""
    override fun id(): String {
        return _id
    }

    override fun id(id: String) {
        _id = id
    }

    override fun setCmdValue(value: Any?) {
        // ignore
    }

    override fun getCmdValue(): Any? {
        return null
    }

    /**
     * The check reads this view's own visibility, while the change goes only to the bound
     * ViewBase; before withViewBase is called the change is dropped, and values other than the
     * three listed do nothing.
     */
    override fun changeVisibility(visibility: Int) {
        if (getVisibility() == visibility) {
            return
        }

        // VAF对应的vv对象设置visibility
        // ViewBase.GONE = 2; ViewBase.INVISIBLE = 0; ViewBase.VISIBLE = 1;
        when (visibility) {
            View.GONE ->  viewBase?.visibility = 2
            View.INVISIBLE ->  viewBase?.visibility = 0
            View.VISIBLE ->  viewBase?.visibility = 1
        }
    }

    private var viewBase: ViewBase? = null
    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    /**
     * Off until hideIfNull(true) is called; setValue reads it on every value.
     */
    private val _hideIfNull: AtomicBoolean by lazy { AtomicBoolean(false) }
    override fun hideIfNull(hide: Boolean) {
        this._hideIfNull.set(hide)
    }

    private val event: MutableMap<String, String> by lazy { mutableMapOf() }
    override fun event(key: String, value: String) {
        this.event[key] = value
    }

    /**
     * A null or empty name returns null without a lookup; otherwise the result is the value stored
     * by event(key, value) for that name, or null.
     */
    override fun event(event: String?): String? {
        if (event.isNullOrEmpty()) {
            return null
        }

        return this.event[event]
    }

    override fun load(map: MutableMap<String, Any?>) {
        // ignore
    }

    private var support: SupportAble? = null
    override fun support(support: SupportAble) {
        this.support = support
    }
}
