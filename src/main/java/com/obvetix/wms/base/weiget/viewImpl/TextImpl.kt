/*
 * Shows a value bound by key to a DatProvider inside a virtual-view layout, keeps it updated
 * through onEvent, and reports edits either to a registered lambda or to an event handler resolved
 * through SupportAble. Binding works in either order, because dats and with each register the key
 * and pull the current value once both the key and the provider are present. setValue can hide the
 * view through changeVisibility on null when hideIfNull is enabled. afterParseComplete defers a
 * callback until parseComplete, while load and getCmdValue export the trimmed text under the
 * widget id.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.TransAble
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.libra.virtualview.common.ViewBaseCommon
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import java.util.concurrent.atomic.AtomicBoolean

class TextImpl : TextView, IView, IWidget, Observer, DatReceiver, TransAble {
    private var dats: String? = null

    private var provider: DatProvider? = null
    private var parserComplete = false
    private var support: SupportAble? = null

    /**
     * While this still holds the shared NOTHING_STRING instance, edits fall back to the
     * ON_TEXT_CHANGED event handler set up in init.
     */
    private var afterTextChanged: (String) -> Unit = Util.Func.NOTHING_STRING

    constructor(ctxt: Context) : super(ctxt) {
        init()
    }

    constructor(c: Context?, attr: AttributeSet?) : super(c, attr) {
        init()
    }

    constructor(c: Context?, attr: AttributeSet?, def: Int) : super(
        c, attr, def
    ) {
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

    /**
     * Each constructor calls this to install the text watcher and to register this widget for
     * theme-change broadcasts on GlobalBus.
     */
    fun init() {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()

                // Once afterTextChanged(func) has replaced the default, the custom function is
                // used and the configured event handler is skipped.
                if (this@TextImpl.afterTextChanged != Util.Func.NOTHING_STRING) {
                    this@TextImpl.afterTextChanged.invoke(str)
                } else {
                    // The handler name comes from the event map filled through event(key, value),
                    // and with none configured the edit is ignored.
                    val method = event[Constant.ViewKey.ON_TEXT_CHANGED]
                    if (method.isNullOrEmpty()) {
                        return
                    }

                    // Nothing is invoked if no support is attached or if it returns null for this
                    // method.
                    val invoke = support?.run {
                        support(method)
                    }
                    // Passes the handler name, the widget id, the event key, this view and the
                    // current text, which is the same as str.
                    invoke?.invoke(method, id(), Constant.ViewKey.ON_TEXT_CHANGED, this@TextImpl, valueAsString())
                }

            }

        })
        GlobalBus.registerThemeChanged(this)
    }

    fun afterTextChanged(func: (String) -> Unit) {
        afterTextChanged = func
    }

    override fun value(): TextImpl = this
    override fun valueAsString(): String = text.toString()

    /**
     * Null clears the text and, with hideIfNull set, hides the view, and a later non-null value
     * makes it visible again. For example, null and then 5 first leaves an empty view that is
     * gone, then a visible view showing 5. Non-string values are shown through toString and
     * logged.
     */
    override fun setValue(any: Any?) {
        if (any == null) {
            setText("")
            if (_hideIfNull.get()) {
                changeVisibility(View.GONE)
            }
            return
        }
        if (_hideIfNull.get()) {
            changeVisibility(View.VISIBLE)
        }
        if (any is String) {
            setText(any)
        } else {
            setText(any.toString())
            Logger.log("TextImpl setValue with ${any.javaClass.name}@${any.hashCode()}")
        }
    }

    override fun dats(): String? = dats

    /**
     * The provider only learns the key once both dats and with have run, in either order, and any
     * value it already holds is applied at once.
     */
    override fun dats(dats: String?) {
        this.dats = dats
        val pvd = provider
        if (!dats.isNullOrEmpty() && pvd != null) {
            pvd.register(dats, this)
            val v = pvd.get(dats)
            if (v != null) {
                setValue(v)
            }
        }
    }

    override fun with(provider: DatProvider) {
        this.provider = provider
        val dat = dats
        if (!dat.isNullOrEmpty()) {
            provider.register(dat, this)
            val v = provider.get(dat)
            if (v != null) {
                setValue(v)
            }
        }
    }

    /**
     * The bound key doubles as the event name, so only updates for that key reach setValue, and
     * while dats is null this branch never matches.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        when (event) {
            dats -> {
                val valueOf = DatProviderImpl.valueOf(from, value)
                setValue(valueOf)
            }
            GlobalBus.THEME_CHANGED -> {
            }
        }
    }

    /**
     * Runs the function at once if parsing has finished. Otherwise it replaces any earlier pending
     * callback, so only the last one registered before parseComplete runs.
     */
    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) {
            func()
        } else {
            callback = func
        }
    }

    /**
     * Runs the pending callback at most once and then resets it to NOTHING, so a repeated
     * parseComplete call does not run it again.
     */
    override fun parseComplete() {
        parserComplete = true
        if (callback != Util.Func.NOTHING) {
            callback()
            callback = Util.Func.NOTHING
        }
    }

    private var callback: () -> Unit = Util.Func.NOTHING

    private var _id: String = ""
    override fun id(): String = _id

    override fun id(id: String) {
        this._id = id
    }

    private var viewBase: ViewBase? = null

    /**
     * Returns early when the TextView's own visibility already matches. Otherwise it maps the
     * Android constant to the ViewBaseCommon one on the attached ViewBase, and it changes nothing
     * if withViewBase was never called.
     */
    override fun changeVisibility(visibility: Int) {
        if (this.visibility == visibility) {
            return
        }
        when (visibility) {
            View.VISIBLE -> viewBase?.visibility = ViewBaseCommon.VISIBLE
            View.INVISIBLE -> viewBase?.visibility = ViewBaseCommon.INVISIBLE
            View.GONE -> viewBase?.visibility = ViewBaseCommon.GONE
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    override fun hideIfNull(_hideIfNull: Boolean) {
        this._hideIfNull.set(_hideIfNull)
    }

    private val _hideIfNull by lazy {
        AtomicBoolean(false)
    }

    private val event by lazy {
        mutableMapOf<String, String>()
    }

    override fun event(key: String, value: String) {
        event[key] = value
    }

    override fun event(event: String?): String? {
        if (event.isNullOrEmpty()) {
            return null
        }
        return this.event[event]
    }

    override fun support(support: SupportAble) {
        this.support = support
    }

    private var msgKey: String = ""

    fun msgKey(): String = msgKey

    fun msgKey(key: String) {
        msgKey = key
    }

    /**
     * Replaces the text only when Translate returns something other than the key itself, so an
     * untranslated key leaves the current text in place.
     */
    override fun transLate() {
        if (msgKey.isEmpty()) {
            return
        }
        val v = Translate.translate(msgKey)
        if (v != msgKey) {
            setText(v)
        }


    }

    /**
     * Sets the text the same way as setValue, but without the visibility handling or the logging.
     */
    override fun setCmdValue(any: Any?) {
        if (any == null) {
            setText("")
        } else if (any is String) {
            setText(any)
        } else {
            setText(any.toString())
        }
    }

    override fun getCmdValue(): String = text.toString().trim()

    /**
     * Writes the trimmed text under the widget id and skips the entry when either one is empty;
     * for example, text made only of spaces is never written.
     */
    override fun load(map: MutableMap<String, Any?>) {
        val k = id()
        val v = getCmdValue()
        if (k.isNotEmpty() && v.isNotEmpty()) {
            map[k] = v
        }
    }


}
