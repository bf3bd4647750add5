/*
 * An auto-complete text field that plugs into a virtual-view layout engine and a data-binding
 * scheme. Values arrive through setValue, either pulled from a DatProvider under the dats key or
 * pushed through onEvent. Bracketed strings fill the suggestion list. Braced strings are parsed as
 * JSON off the UI thread and applied back on it. Any other string becomes the text. Text edits,
 * suggestion picks and Enter releases look up a handler key in the event map and pass it to the
 * SupportAble. fill and load copy the text into a caller's map, and checkIt validates it.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.logger.Logger
import android.widget.ArrayAdapter
import com.obvetix.wms.base.weiget.EditAble
import com.obvetix.wms.base.weiget.FillAble
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class AutoEditImpl : AutoCompleteTextView, IView, IWidget, EditAble, FillAble, DatReceiver, Observer {

    /**
     * Created in init, so it exists on every constructor path before setValue or clear touch it.
     */
    lateinit var mAdapter: ArrayAdapter<String>

    protected var regex: String? = null

    protected var errMsg = ""

    /**
     * Holds the function given to afterParseComplete before parsing finished; NOTHING is the
     * sentinel for none pending, compared by reference in parseComplete.
     */
    protected var callback: () -> Unit = Util.Func.NOTHING

    protected var _id: String = ""

    var provider: DatProvider? = null

    var dats: String? = null

    var viewBase: ViewBase? = null

    var parserComplete: Boolean = false

    /**
     * Custom validator used by checkIt; while it is still the NOTHING1 sentinel, checkIt falls
     * back to the regex.
     */
    private var func: (IWidget , (Boolean) -> Unit) -> Unit = Util.Func.NOTHING1

    private var index = 0

    /**
     * When true, setValue(null) hides the widget through changeVisibility and any non-null value
     * shows it again.
     */
    private var _hideIfNull = AtomicBoolean(false)

    private var support: SupportAble? = null

    /**
     * Maps an event name such as ON_TEXT_CHANGED or ON_ENTER to the handler key handed to support;
     * an absent or empty key means no handler runs.
     */
    private val event by lazy { LinkedHashMap<String , String>() }

    var key: String? = null

    /**
     * Every constructor calls init after the superclass is built, so listeners, adapter and bus
     * registration are set up however the view is created.
     */
    constructor(ctxt: Context) : super(ctxt) {
        init(context)
    }

    constructor(
        context: Context ,
        attrs: AttributeSet? ,
        defStyleAttr: Int
    ) : super(context , attrs , defStyleAttr) {
        init(context)
    }

    constructor(context: Context , attrs: AttributeSet?) : super(context , attrs) {
        init(context)
    }

    /**
     * The onCom/Com methods adapt the IView contract to the framework's own measure and layout
     * calls by delegating to super.
     */
    override fun onComMeasure(widthMeasureSpec: Int , heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec , heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean , l: Int , t: Int , r: Int , b: Int) {
        super.onLayout(changed , l , t , r , b)
    }

    override fun getComMeasuredWidth(): Int {
        return super.getMeasuredWidth()
    }

    override fun getComMeasuredHeight(): Int {
        return super.getMeasuredHeight()
    }

    override fun measureComponent(widthMeasureSpec: Int , heightMeasureSpec: Int) {
        super.measure(widthMeasureSpec , heightMeasureSpec)
    }

    override fun comLayout(l: Int , t: Int , r: Int , b: Int) {
        super.layout(l , t , r , b)
    }

    private fun init(ctxt: Context) {
        // Single-line mode keeps Enter from inserting a newline, so Enter is only seen by the key
        // listener below.
        setSingleLine()
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence? ,
                start: Int ,
                count: Int ,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence? ,
                start: Int ,
                before: Int ,
                count: Int
            ) {
            }

            // Fires for programmatic setText as well as typing, so setValue, clear and setCmdValue
            // can also trigger the ON_TEXT_CHANGED handler.
            override fun afterTextChanged(s: Editable?) {
                val ke = event[Constant.ViewKey.ON_TEXT_CHANGED]
                if (ke.isNullOrEmpty()) return
                support?.support(ke)?.invoke(
                    ke ,
                    id() ,
                    Constant.ViewKey.ON_TEXT_CHANGED ,
                    this ,
                    s.toString()
                )
            }
        })
        setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View? , keyCode: Int , event: KeyEvent?): Boolean {
                // Only the ACTION_UP of Enter is acted on, so one press runs the handler once;
                // Enter is consumed even with no handler, while other keys return false for
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.action == KeyEvent.ACTION_UP) {
                    val ke = this@AutoEditImpl.event[Constant.ViewKey.ON_ENTER]
                    if (ke.isNullOrEmpty()) return true
                    support?.support(ke)?.invoke(
                        ke ,
                        id() ,
                        Constant.ViewKey.ON_ENTER ,
                        this ,
                        this@AutoEditImpl.value()
                    )
                    return true
                }
                return false
            }
        })
        mAdapter = ArrayAdapter(
            ctxt ,
            android.R.layout.simple_list_item_1 ,
            android.R.id.text1
        )
        setAdapter(mAdapter)
        // Suggestions drop down after one typed character.
        setThreshold(1)
        // Theme-change notifications from the bus arrive in onEvent.
        GlobalBus.registerThemeChanged(this)
    }

    override fun value(): String {
        return valueAsString()
    }

    override fun valueAsString(): String {
        return text.toString()
    }

    /**
     * A null value clears both the text and the suggestions, and it hides the widget only if
     * hideIfNull was set.
     */
    override fun setValue(any: Any?) {
        if (any == null) {
            setText("")
            mAdapter.clear()
            if (_hideIfNull.get()) {
                changeVisibility(View.GONE)
            }
            return
        } else {
            if (_hideIfNull.get()) {
                changeVisibility(View.VISIBLE)
            }
        }
        if (any is String) {
            // Bracket form sets only suggestions. For "['a','b',]", the inner part becomes
            // "a","b", with double quotes, splits into three pieces, and the empty one is dropped,
            // leaving two entries that keep their quote marks. "[]" just empties the list.
            if (any.startsWith("[") && any.endsWith("]")) {
                try {
                    val s = any.substring(1 , any.length - 1).replace("'" , "\"")
                    val he = s.split(",").filter { it.isNotEmpty() }
                    mAdapter.clear()
                    if (he.size == 0) return
                    mAdapter.addAll(he)
                } catch (e: Exception) {
                    Logger.log(e)
                }
            } else if (any.startsWith("{") && any.endsWith("}"))
                // Parsing runs on the IO thread, and a successful parse recurses into the
                // JSONObject branch. If parsing fails, the raw string is shown as text on the UI
                // thread.
                Util.Schedulers.runOnIO {
                    try {
                        val jobj = JSONObject(any.replace("'" , "\""))
                        setValue(jobj)
                    } catch (e: Exception) {
                        Util.Schedulers.runOnUI {
                            setText(any)
                        }
                    }
                }
            else
                setText(any)
        } else if (any is List<*>) {
            // Each element is stringified, so a null element becomes "null"; the text itself is
            // left unchanged.
            val dats = ArrayList<String>()
            any.forEach { ele ->
                dats.add(ele.toString())
            }
            mAdapter.clear()
            mAdapter.addAll(dats)
        } else if (any is Map<*, *>) {
            // A map is handled as JSON, so it needs the TEXT and DATS entries read in the next
            // branch.
            setValue(JSONObject(any))
        } else if (any is JSONObject) {
            // Expects a TEXT string and a DATS array, and getString or getJSONArray throws if
            // either is missing. Elements are stringified off the UI thread, then the text and the
            // suggestion list are applied together on it.
            Util.Schedulers.runOnIO {
                val text = any.getString(Constant.ViewKey.TEXT)
                val objs = any.getJSONArray(Constant.ViewKey.DATS)
                val dats = ArrayList<String>()
                for (i in 0 until objs.length()) {
                    dats.add(objs[i].toString())
                }
                Util.Schedulers.runOnUI {
                    setText(text)
                    setValue(dats)
                }
            }
        } else {
            // Any other type shows its class name and hash code.
            setText("${any.javaClass.name}@${any.hashCode()}")
        }
    }

    /**
     * Called when a suggestion is picked. super sets the text, which already runs the TextWatcher,
     * so a registered ON_TEXT_CHANGED handler runs twice for one pick.
     */
    override fun replaceText(text: CharSequence?) {
        super.replaceText(text)
        val ke = event[Constant.ViewKey.ON_TEXT_CHANGED]
        if (ke.isNullOrEmpty()) return
        support?.support(ke)?.invoke(
            ke ,
            id() ,
            Constant.ViewKey.ON_TEXT_CHANGED ,
            this ,
            value()
        )
    }

    override fun regex(regse: String?) {
        regex = regse
    }

    override fun errMsg(): String {
        return errMsg
    }

    override fun errMsg(errMsg: String?) {
        this.errMsg = errMsg ?: ""
    }

    override fun key(key: String) {
        this.key = key
    }

    /**
     * Adds nothing when the ViewBase is gone, the key is unset or the text is empty; otherwise the
     * untrimmed text goes in under key.
     */
    override fun fill(map: MutableMap<String, Any?>) {
        // 2 is the ViewBase "gone" state
        if (viewBase?.visibility == 2) return
        val k = key
        if (k.isNullOrEmpty()) {
            return
        }
        val v = valueAsString()
        if (v.isEmpty()) return
        map[k] = v
    }

    override fun dats(): String? {
        return dats
    }

    /**
     * Binds only if a provider is already set; with() does the same in reverse, so dats and with
     * may be called in either order. A current value from the provider is applied straight away.
     */
    override fun dats(dats: String?) {
        this.dats = dats
        val pro = this.provider ?: return
        if (this.dats.isNullOrEmpty()) {
            return
        }
        pro.register(this.dats!! , this)
        val v = pro.get(this.dats!!)
        if (v != null) {
            setValue(v)
        }
    }

    /**
     * A null or unrecognised type leaves the input configuration unchanged.
     */
    fun typeWith(type: String?) {
        val t = type ?: ""
        when (t) {
            "pwd" -> typePwd()
            "number" -> typeNum()
        }
    }

    fun typePwd() {
        transformationMethod = PasswordTransformationMethod.getInstance()
    }

    fun typeNum() {
        // Digits with an optional decimal point.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    override fun with(provider: DatProvider) {
        this.provider = provider
        val dat = dats
        if (dat.isNullOrEmpty()) return
        provider.register(dat , this)
        val v = provider.get(dat)
        if (v != null) {
            setValue(v)
        }
    }

    /**
     * Applies a pushed value only when the event name equals the current dats key. Theme changes
     * are received but ignored.
     */
    override fun onEvent(event: String , from: Any , value: String?) {
        when (event) {
            dats() -> {
                setValue(DatProviderImpl.valueOf(from , value))
            }
            GlobalBus.THEME_CHANGED -> {
            }
        }
    }

    /**
     * Runs the function now if parsing is done; otherwise it is stored, and a later call before
     * parseComplete replaces the earlier one.
     */
    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) func()
        else callback = func
    }

    override fun parseComplete() {
        parserComplete = true
        // The stored callback runs once and is reset, so a repeated parseComplete does not run it
        // again.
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

    /**
     * Compares against the Android view's own visibility but writes the ViewBase state; values
     * other than the three constants are ignored.
     */
    override fun changeVisibility(visibility: Int) {
        if (getVisibility() == visibility) {
            return
        }
        // ViewBase states: 1 visible, 0 invisible, 2 gone
        when (visibility) {
            //显示
            View.VISIBLE -> viewBase?.visibility = 1
            //透明
            View.INVISIBLE -> viewBase?.visibility = 0
            //隐藏
            View.GONE -> viewBase?.visibility = 2
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    override fun index(index: Int) {
        this.index = index
    }

    override fun index(): Int {
        return index
    }

    /**
     * Skipped when focus is already held, so repeated calls neither request focus again nor repeat
     * the EditImpl.select call.
     */
    override fun tryRequestFocus() {
        if (!hasFocus()) {
            requestFocus()
            EditImpl.select(this)
        }
    }

    override fun ignore(): Boolean {
        return false
    }

    override fun clear() {
        setText("")
    }

    override fun checkFunc(func: (IWidget , (Boolean) -> Unit) -> Unit) {
        this.func = func
    }

    /**
     * A custom validator receives this widget and the result callback; otherwise the callback gets
     * EditImpl.regex's result for the current text and regex, which may be null.
     */
    override fun checkIt(func: (Boolean) -> Unit) {
        if (this.func != Util.Func.NOTHING1) this.func(this , func)
        else func(EditImpl.regex(regex , text.toString()))
    }

    override fun hideIfNull(hide: Boolean) {
        _hideIfNull.set(hide)
    }

    override fun event(
        key: String ,
        value: String
    ) {
        event[key] = value
    }

    override fun event(event: String?): String? {
        if (event.isNullOrEmpty()) return null
        return this.event[event]
    }

    override fun support(support: SupportAble) {
        this.support = support
    }

    /**
     * Null passes straight through, as null, to setText.
     */
    override fun setCmdValue(any: Any?) {
        setText(any?.toString())
    }

    override fun getCmdValue(): String {
        return text.toString().trim()
    }

    /**
     * Unlike fill, this keys by widget id, uses trimmed text and ignores visibility.
     */
    override fun load(map: MutableMap<String, Any?>) {
        val id = id()
        val value = text.toString().trim()
        if (id.isEmpty() || value.isEmpty()) return
        map[id] = value
    }

}
