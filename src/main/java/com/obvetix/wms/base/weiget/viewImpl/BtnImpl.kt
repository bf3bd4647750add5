/*
 * A button widget for VirtualView templates that shows a text value, runs configured click and
 * long-click actions, and can follow a data key. Click actions are strings held in eventMap and
 * are resolved through the SupportAble set by support(); the handler receives the action, the id,
 * the event key, this view and the button text. Data binding needs both a non-empty key from
 * dats(...) and a provider from with(...). Whichever call comes second registers the button and
 * pulls the current value. Later provider events for that key go through onEvent into setValue.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.TransAble
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("ViewConstructor")
class BtnImpl : Button, IView, IWidget, DatReceiver, Observer, TransAble {
    constructor(ctxt: Context) : super(ctxt) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    fun init() {
        gravity = Gravity.CENTER
        // The action is read when the click happens, so an event set after init still takes
        // effect; if no action or no support is set, nothing runs.
        setOnClickListener {
            val click = eventMap[Constant.ViewKey.ON_CLICK]
            if (click.isNullOrEmpty()) return@setOnClickListener
            support?.support(click)?.invoke(click, id(), Constant.ViewKey.ON_CLICK, this, value())
        }
        setOnLongClickListener {
            val click = eventMap[Constant.ViewKey.ON_LONG_CLICK]
            if (click.isNullOrEmpty()) return@setOnLongClickListener true

            support?.support(click)
                ?.invoke(click, id(), Constant.ViewKey.ON_LONG_CLICK, this, value())
            // Returning true consumes the long press even when no action is configured, so a plain
            // click does not fire afterwards.
            true
        }
        // Registration happens at construction for every button; the THEME_CHANGED branch in
        // onEvent takes no action.
        GlobalBus.registerThemeChanged(this)
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun getComMeasuredWidth(): Int {
        return measuredWidth
    }

    override fun getComMeasuredHeight(): Int {
        return measuredHeight
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
    }

    override fun value(): String {
        return text.toString()
    }

    override fun valueAsString(): String {
        return text.toString()
    }

    /**
     * Null clears the text and, with hideIfNull on, hides the view. Any non-null value shows the
     * view again, but only a String replaces the text, so an Int 5 leaves the old text in place.
     */
    override fun setValue(any: Any?) {
        if (any == null) {
            text = ""
            if (_hideIfNull.get()) changeVisibility(View.GONE)
            return
        }

        if (_hideIfNull.get()) changeVisibility(View.VISIBLE)

        if (any is String) {
            text = any
        }
    }

    private var dats: String? = null
    private var provider: DatProvider? = null
    override fun dats(): String? {
        return dats
    }

    override fun dats(dats: String?) {
        this.dats = dats
        val pvd = provider
        if (dats.isNullOrEmpty() || pvd == null) return
        pvd.register(dats, this)
        val v = pvd.get(dats)
        if (v != null) {
            setValue(v)
        }
    }

    override fun with(provider: DatProvider) {
        this.provider = provider
        val dat = dats
        if (dat.isNullOrEmpty()) return
        provider.register(dat, this)
        val v = provider.get(dat)
        if (v != null) {
            setValue(v)
        }
    }

    override fun onEvent(event: String, from: Any, value: String?) {
        when (event) {
            // The current data key is matched first, so an event with the same name as that key is
            // treated as a value update. A null key never matches, because event is non-null.
            dats -> setValue(DatProviderImpl.valueOf(from, value))
            GlobalBus.THEME_CHANGED -> {

            }
        }
    }

    private var parserComplete = false
    private var callback: () -> Unit = Util.Func.NOTHING
    override fun afterParseComplete(func: () -> Unit) {
        // Only one pending callback is kept: a second call made before parseComplete replaces the
        // first.
        if (parserComplete) func()
        else this.callback = func

    }

    override fun parseComplete() {
        parserComplete = true
        // The callback runs once and is then reset to NOTHING, so later parseComplete calls do not
        // run it again.
        if (callback != Util.Func.NOTHING) {
            callback()
            callback = Util.Func.NOTHING
        }
    }

    var _id: String = ""
    override fun id(): String {
        return _id
    }

    override fun id(id: String) {
        _id = id
    }

    override fun changeVisibility(visibility: Int) {
        // The early return compares against the Android view's own visibility, while only the
        // ViewBase code is updated below; a value other than the three constants matches no branch
        // and changes nothing.
        if (this.visibility == visibility) return
        // ViewBase visibility codes: 1 visible, 0 invisible, 2 gone
        when (visibility) {
            VISIBLE -> viewBase?.visibility = 1
            INVISIBLE -> viewBase?.visibility = 0
            GONE -> viewBase?.visibility = 2
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    var viewBase: ViewBase? = null

    private val _hideIfNull by lazy {
        AtomicBoolean(false)
    }

    override fun hideIfNull(_hideIfNull: Boolean) {
        this._hideIfNull.set(_hideIfNull)
    }

    private val eventMap by lazy {
        mutableMapOf<String, String>()
    }

    override fun event(key: String, value: String) {
        eventMap[key] = value
    }

    override fun event(event: String?): String? {
        if (event.isNullOrEmpty()) {
            return null
        }
        return eventMap[event]
    }

    var support: SupportAble? = null
    override fun support(support: SupportAble) {
        this.support = support
    }

    private var msgKey = ""
    fun msgKey() = msgKey
    fun msgKey(key: String) {
        msgKey = key
    }

    override fun transLate() {
        if (msgKey.isNullOrEmpty()) return
        Translate.translate(msgKey).apply {
            // A translation equal to the key itself is not used, and the button keeps whatever
            // text it already has.
            if (this != msgKey) text = this
        }
    }

    override fun setCmdValue(any: Any?) {
        text = any?.toString()
    }

    override fun getCmdValue(): String {
        // Surrounding whitespace is trimmed from the command value, unlike value() and
        // valueAsString(), which return the text unchanged.
        return text.toString().trim()
    }

    override fun load(map: MutableMap<String, Any?>) {
    }
}
