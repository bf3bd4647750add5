/*
 * A labelled input widget for virtual-view layouts. It inflates a layout holding a left label, an
 * editable right field and a notice line, and fills them from a JSON object's TOP, LEFT and RIGHT
 * entries. Values reach setValue directly, or from a DatProvider once both the dats key and the
 * provider are set, in either order. After that, onEvent delivers updates when that key is
 * published. Visibility is applied to the attached ViewBase and mirrored in a hidden flag, and
 * while hidden the widget is left out of fill and reported by ignore. Validation, focus, index and
 * error messages are handed to the EditImpl field.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.R
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.EditAble
import com.obvetix.wms.base.weiget.FillAble
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.libra.virtualview.common.ViewBaseCommon
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class VerifyImpl : LinearLayout, IView, IWidget, DatReceiver, Observer, FillAble, EditAble {
    lateinit var left: TextView
    lateinit var right: EditImpl
    lateinit var notice: TextView
    private var dats: String? = null
    private var provider: DatProvider? = null
    private var support: SupportAble? = null
    /**
     * Records whether hidden(true) last hid the widget; fill, ignore and hiddened read it.
     */
    private val hidden = AtomicBoolean(false)
    private var viewBase: ViewBase? = null

    constructor(ctxt: Context) : super(ctxt) {
        init(ctxt)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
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

    /**
     * Every constructor calls this. It inflates with a null parent and then adds the root as the
     * only child, so the lateinit views are set before any other method runs; it also registers
     * this widget for theme-change events.
     */
    fun init(ctxt: Context) {
        val root = LayoutInflater.from(ctxt).inflate(R.layout.view_verify, null)
        left = root.findViewById(R.id.id1)
        right = root.findViewById(R.id.id2)
        notice = root.findViewById(R.id.notice)
        addView(root)
        GlobalBus.registerThemeChanged(this)
    }

    override fun value(): String {
        return right.text.toString()
    }

    override fun valueAsString(): String {
        return value()
    }

    override fun setCmdValue(any: Any?) {

    }

    override fun getCmdValue(): Nothing? {
        return null
    }

    /**
     * A null value clears only the notice, and hides the widget while _hideIfNull is true. A
     * String has single quotes replaced by double quotes before parsing, so {'k':'v'} becomes
     * {"k":"v"}; a parse failure is logged and leaves the texts as they were. A Map is wrapped as
     * a JSONObject and passed back in. A JSONObject shows the widget and sets all three texts. Any
     * other type can only hide the widget.
     */
    override fun setValue(any: Any?) {
        if (any == null) {
            notice.text = ""
            if (_hideIfNull.get()) {
                hidden(true)
            }
            return
        }
        when (any) {
            is String -> {
                try {
                    setValue(JSONObject(any.replace("'", "\"")))
                } catch (e: Exception) {
                    Logger.log(e)
                }
            }
            is Map<*, *> -> {
                setValue(JSONObject(any))
            }
            is JSONObject -> {
                hidden(false)
                val key = Constant.ViewKey
                val top = get(key.TOP, any)
                val left = get(key.LEFT, any)
                val right = get(key.RIGHT, any)
                notice.text = top
                this.left.text = left
                this.right.setText(right)
            }
            else -> {
                if (_hideIfNull.get()) {
                    hidden(true)
                }
            }
        }
    }

    /**
     * Returns "" instead of throwing when the key is missing or unreadable, so setValue always has
     * text to assign.
     */
    fun get(k: String, jobj: JSONObject): String {
        try {
            return jobj.getString(k)
        } catch (e: Exception) {

        }
        return ""
    }

    /**
     * Changes visibility only on a real transition, so repeated calls with the same flag do
     * nothing; the flag is stored after changeVisibility runs.
     */
    @Suppress("KotlinConstantConditions")
    fun hidden(hide: Boolean) {
        if (hide) {
            if (!hidden.get()) {
                changeVisibility(View.GONE)
                hidden.set(hide)
            }
        } else {
            if (hidden.get()) {
                changeVisibility(View.VISIBLE)
                hidden.set(hide)
            }
        }
    }

    fun hiddened(): Boolean {
        return hidden.get()
    }

    override fun dats(): String? {
        return dats
    }

    /**
     * Stores the key and, if a provider is already attached, registers for updates and shows the
     * provider's current value. with(provider) does the same in the other order, so whichever of
     * the two is called last triggers the first load. A null or empty key registers nothing.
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
     * An event whose name equals the current dats key counts as a data update; its value is
     * resolved through DatProviderImpl.valueOf before display.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        when (event) {
            dats -> {
                setValue(DatProviderImpl.valueOf(from, value))
            }
            GlobalBus.THEME_CHANGED -> {

            }
        }
    }

    /**
     * A callback passed to afterParseComplete before parseComplete is stored and run once at that
     * point; passed afterwards, it runs at once. Only the most recent stored callback is kept.
     */
    private var parserComplete: Boolean = false
    var callback: (() -> Unit) = Util.Func.NOTHING
    override fun afterParseComplete(func: (() -> Unit)) {
        if (parserComplete) {
            func()
        } else {
            callback = func
        }
    }

    override fun parseComplete() {
        parserComplete = true
        if (callback != Util.Func.NOTHING) {
            callback()
            callback = Util.Func.NOTHING
        }
    }

    private var id: String? = ""
    override fun id(): String {
        return id ?: ""
    }

    override fun id(id: String) {
        this.id = id
    }

    override fun key(key: String) {
        right.key(key)
    }

    /**
     * Returns without writing when the ViewBase is GONE or the widget is hidden, so hidden fields
     * add no entries; otherwise the edit field writes its own entry.
     */
    override fun fill(map: MutableMap<String, Any?>) {
        if (viewBase?.visibility == ViewBaseCommon.GONE) {
            return
        }
        if (hidden.get()) {
            return
        }
        right.fill(map)
    }

    override fun load(map: MutableMap<String, Any?>) {
    }

    override fun regex(regse: String?) {
        right.regex(regse)
    }

    /**
     * Optional check set by checkFunc. When set, checkIt hands it the edit field and the result
     * callback instead of using the field's own check.
     */
    private var func: (IWidget, ((Boolean) -> Unit)) -> Unit = Util.Func.NOTHING1
    override fun checkIt(func: ((Boolean) -> Unit)) {
        if (this.func != Util.Func.NOTHING1) {
            this.func(right, func)
        } else {
            right.checkIt(func)
        }
    }

    override fun checkFunc(func: (IWidget, ((Boolean) -> Unit)) -> Unit) {
        this.func = func
    }

    override fun errMsg(): String {
        return right.errMsg()
    }

    override fun errMsg(errMsg: String?) {
        right.errMsg(errMsg)
    }

    override fun index(index: Int) {
        right.index(index)
    }

    override fun index(): Int {
        return right.index()
    }

    /**
     * Does nothing if the field already has focus; otherwise it focuses the field and calls
     * EditImpl.select on it.
     */
    override fun tryRequestFocus() {
        if (!right.hasFocus()) {
            right.requestFocus()
            EditImpl.select(right)
        }
    }

    override fun ignore(): Boolean {
        return hidden.get()
    }

    override fun clear() {
        right.clear()
    }

    /**
     * Compares the request against this Android view's own visibility but applies the change to
     * the ViewBase. Unknown values are ignored, and with no ViewBase attached nothing changes.
     */
    override fun changeVisibility(visibility: Int) {
        if (this.visibility == visibility) {
            return
        }
        when (visibility) {
            View.VISIBLE -> {
                viewBase?.visibility = ViewBaseCommon.VISIBLE
            }
            View.INVISIBLE -> {
                viewBase?.visibility = ViewBaseCommon.INVISIBLE
            }
            View.GONE -> {
                viewBase?.visibility = ViewBaseCommon.GONE
            }
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    /**
     * Defaults to true, so a null or unsupported value hides the widget unless hideIfNull(false)
     * was called.
     */
    private val _hideIfNull: AtomicBoolean by lazy {
        AtomicBoolean(true)
    }

    override fun hideIfNull(_hideIfNull: Boolean) {
        this._hideIfNull.set(_hideIfNull)
    }

    /**
     * Holds the pairs set through event(key, value); lookup returns null for a null or empty name
     * or an unknown key.
     */
    private val event: MutableMap<String, String> by lazy {
        mutableMapOf<String, String>()
    }

    override fun event(key: String, value: String) {
        this.event[key] = value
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
}
