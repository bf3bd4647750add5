/*
 * A labelled on/off switch: a text label plus an image that flips between checked and unchecked
 * drawables on each click. A click toggles the state. When an ON_CHANGED handler name has been
 * stored via event(key, value), the click also passes that name, the widget id, this view and
 * "true" or "false" to the handler that the SupportAble returns. Values arrive from a DatProvider
 * keyed by dats, from commands via setCmdValue, or directly through setValue; Booleans set the
 * state and Strings set the label. Visibility changes go through the attached ViewBase rather than
 * this view, and load writes the state under the widget id into a map.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.equals
import com.obvetix.wms.base.R
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.TransAble
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant.ViewKey
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.utils.AutoUtils
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * --------------------------------------------
 * description: 开关组件
 * --------------------------------------------
 */
class SwitchImpl : AutoLinearLayout, IView, IWidget, DatReceiver, Observer, TransAble {

    /**
     * True after hidden(true) has hidden the widget; hidden(false) clears it only when showing is
     * allowed.
     */
    private val hiddened = AtomicBoolean(false)

    lateinit var left: TextView
    private lateinit var right: ImageView
    private lateinit var root: View
    /**
     * Current switch state; read by value(), load and the click handlers, written by setValue and
     * by clicks.
     */
    private var checked = false
    /**
     * Key under which this widget registers with the DatProvider, and which onEvent matches
     * against incoming event names.
     */
    private var dats: String? = null
    private var provider: DatProvider? = null
    private var support: SupportAble? = null
    /**
     * Set by parseComplete; once true, afterParseComplete runs its function immediately.
     */
    private var parserComplete = false
    /**
     * Holds at most one pending function; Util.Func.NOTHING marks the empty slot and is compared
     * by identity in parseComplete.
     */
    private var callback: () -> Unit = Util.Func.NOTHING
    private var viewBase: ViewBase? = null
    /**
     * Widget id; when it is empty, load skips this widget.
     */
    private var _id = ""

    /**
     * Gates hidden(false): unless hideIfNull(true) was called, a hidden widget stays hidden.
     */
    private val _hideIfNull by lazy { AtomicBoolean(false) }

    /**
     * The Com methods forward the container's measure and layout calls to the normal LinearLayout
     * implementation.
     */
    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun getComMeasuredWidth(): Int = super.getMeasuredWidth()
    override fun getComMeasuredHeight(): Int = super.getMeasuredHeight()

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
    }

    constructor(ctxt: Context) : super(ctxt) {
        init(ctxt)
    }

    /**
     * These constructors assert that context is non-null before building the children.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context!!)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context!!)
    }


    /**
     * Replaces the children with the reversed layout and copies text, colour and pixel text size
     * from the old label. It redraws the image for the current state, so only the arrangement
     * changes. The click handler is attached again because the old root is discarded.
     */
    fun reverse() {
        removeAllViews()
        root =
            LayoutInflater.from(context).inflate(R.layout.view_switch_reverse, null)

        val tmp = left
        left = root.findViewById(R.id.text)

        left.text = tmp.text.toString()
        left.setTextColor(tmp.textColors)
        left.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp.textSize)

        right =
            root.findViewById(R.id.iv)
        AutoUtils.auto(root)
        addView(root)

        if (checked) {
            right.setImageResource(R.drawable.ic_cheked)
        } else {
            right.setImageResource(R.drawable.ic_unchecked)
        }

        root.setOnClickListener {
            checked = !checked

            if (checked) {
                right.setImageResource(R.drawable.ic_cheked)
            } else {
                right.setImageResource(R.drawable.ic_unchecked)
            }

            // Only clicks dispatch ON_CHANGED; setValue and setCmdValue change the state silently.
            val method = event[ViewKey.ON_CHANGED]

            if (method.isNullOrEmpty()) {
                return@setOnClickListener
            }
            this.support?.support(method)
                ?.invoke(method, id(), ViewKey.ON_CHANGED, this, checked.toString())

        }
    }

    /**
     * Zeroes the padding, inflates the default layout, scales it with AutoUtils and registers for
     * theme broadcasts, which arrive through onEvent.
     */
    fun init(ctxt: Context) {
        val l =0
        val t =0
        val r =0
        val b=0
        setPadding(l, t, r, b)

        root =
            LayoutInflater.from(ctxt).inflate(R.layout.view_switch, null)

        left = root.findViewById(R.id.text)
        right =
            root.findViewById(R.id.iv)

        AutoUtils.auto(root)
        addView(root)

        GlobalBus.registerThemeChanged(this)

        // Each click flips checked, redraws the image, then looks up the ON_CHANGED handler name;
        // with none stored, the click only toggles. Otherwise the SupportAble resolves the name
        // and receives, for example, "true" after an unchecked switch is tapped.
        root.setOnClickListener {
            checked = !checked

            if (checked) {
                right.setImageResource(R.drawable.ic_cheked)
            } else {
                right.setImageResource(R.drawable.ic_unchecked)
            }

            val method = event[ViewKey.ON_CHANGED]

            if (method.isNullOrEmpty()) {
                return@setOnClickListener
            }
            support?.support(method)
                ?.invoke(method, id(), ViewKey.ON_CHANGED, this, checked.toString())

        }
    }

    override fun value(): Boolean {
        return checked
    }

    override fun valueAsString(): String {
        return value().toString()
    }

    /**
     * Null and any type other than String or Boolean are ignored; a String replaces the label, not
     * the state.
     */
    override fun setValue(any: Any?) {
        if (any == null) {
            return
        }

        if (any is String) {
            left.text = any
        } else if (any is Boolean) {
            checked = any
            if (checked) {
                right.setImageResource(R.drawable.ic_cheked)
            } else {
                right.setImageResource(R.drawable.ic_unchecked)
            }
        }
    }

    fun hidden(h: Boolean) {
        // hidden(true) hides the view and sets the flag, hidden(false) shows it and clears the
        // flag. Each branch acts only on a state change, so repeated calls are no-ops.
        if (h) {
            if (!hiddened.get()) {
                changeVisibility(View.GONE)
                hiddened.set(h)
            }
        } else {
            if (hiddened.get()) {

                // Showing goes ahead only when hideIfNull(true) was set; otherwise the widget and
                // its flag stay hidden.
                if(!_hideIfNull.get()){
                    return
                }

                changeVisibility(View.VISIBLE)
                hiddened.set(h)
            }
        }
    }

    fun hiddened(): Boolean {
        return hiddened.get()
    }

    override fun dats(): String? = dats

    /**
     * Stores the key and, if a provider is already attached, registers with it and pulls its
     * current value. with() does the same from the other side, so the two may be called in either
     * order.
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
        val dat = dats()
        if (!dat.isNullOrEmpty()) {
            provider.register(dat, this)
            val v = provider.get(dat)
            if (v != null) {
                setValue(v)
            }
        }
    }

    /**
     * A broadcast whose name equals dats carries a new value; DatProviderImpl.valueOf builds it
     * from the sender and the string before setValue applies it.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        if (event == dats) {
            setValue(DatProviderImpl.valueOf(from, value))
        } else if (event == GlobalBus.THEME_CHANGED) {
        }
    }

    /**
     * Runs func now if parsing is done, otherwise keeps it for parseComplete; a second call before
     * completion replaces the first pending function.
     */
    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) {
            func.invoke()
        } else {
            callback = func
        }
    }

    /**
     * Runs and clears any pending callback once, so later parseComplete calls do not repeat it.
     */
    override fun parseComplete() {
        parserComplete = true
        if (callback != Util.Func.NOTHING) {
            callback.invoke()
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
     * Delegates to the ViewBase, sending VISIBLE, INVISIBLE and GONE as 1, 0 and 2. The early
     * return compares against this view's own visibility, and with no ViewBase attached nothing
     * changes.
     */
    override fun changeVisibility(visibility: Int) {
        if (getVisibility() == visibility) {
            return
        }
        when (visibility) {
            View.VISIBLE -> viewBase?.setVisibility(1)
            View.INVISIBLE -> viewBase?.setVisibility(0)
            View.GONE -> viewBase?.setVisibility(2)
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    override fun hideIfNull(h: Boolean) {
        _hideIfNull.set(h)
    }

    /**
     * Handler names keyed by event type such as ViewKey.ON_CHANGED; a repeated key overwrites the
     * earlier name.
     */
    private val event: MutableMap<String, String> by lazy {
        LinkedHashMap()
    }

    override fun event(key: String, value: String) {
        event.put(key, value)
    }

    /**
     * Null or empty names return null without a lookup.
     */
    override fun event(name: String?): String? {
        if (name.isNullOrEmpty()) {
            return null
        }
        return event[name]
    }

    override fun support(support: SupportAble) {
        this.support = support
    }

    private var msgKey = ""
    fun msgKey() = msgKey

    fun msgKey(key: String) {
        this.msgKey = key
    }

    /**
     * Replaces the label only when a msgKey is set and Translate returns something other than the
     * key itself, so an untranslated key never overwrites the existing text.
     */
    override fun transLate() {

        val _msgKey = msgKey()
        if (_msgKey.isEmpty()) {
            return
        }

        val v = Translate.translate(_msgKey)
        if (v != _msgKey) {
            left.text = v
        }
    }

    override fun setCmdValue(any: Any?) {
        if (any == null) {
            return
        }

        if (any is Boolean) {
            setValue(any)
        } else if (any is String) {
            // Strings are read as flags: YES, 1 or true match with the ignore-case flag set, so
            // "yes" gives true, while "no" or "0" gives false.
            if (any.equals("YES", true) || any.equals("1", true) || any.equals("true", true)) {
                setValue(true)
            } else {
                setValue(false)
            }
        }

    }

    override fun getCmdValue(): Boolean {
        return value()
    }

    /**
     * Adds the state as a Boolean under the widget id; for example, id "wifi" while checked gives
     * wifi=true.
     */
    override fun load(map: MutableMap<String, Any?>) {
        val key = id()
        if (key.isEmpty()) {
            return
        }

        map.put(key, checked)
    }

}
