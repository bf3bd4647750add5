/*
 * An editable text field that serves both as a virtual-view engine component and as a data-bound
 * form widget. The engine's layout calls are passed straight to the platform measure and layout,
 * and the ViewBase reference carries visibility back to the engine. Values come in from a
 * DatProvider through dats or with and land in setValue. User edits go out through
 * afterTextChanged: length check, decimal trimming in deal, then the Kotlin listener and any
 * script registered under the ON_TEXT_CHANGED event key, resolved through the SupportAble. Form
 * code reads values back with fill and load, and validates them with checkIt.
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
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.EditAble
import com.obvetix.wms.base.weiget.FillAble
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.TransAble
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

class EditImpl : EditText, IView, IWidget, EditAble, FillAble, DatReceiver,
    Observer, TransAble
{

    companion object {
        //只能输入数字
        val NUM_ONLY by lazy {
            2
        }
        //只能输入数字-带正负号
        val SINGED_NUM by lazy {
            4098
        }
        //输入数字-带一个小数点
        val DECIMAL_NUM by lazy {
            8194
        }
        //输入数字-带一个小数点-带正负号
        val SINGED_DECIMAL_NUM by lazy {
            12290
        }

        //密码
        val PWD by lazy {
            128
        }


        //校验
        fun regex(regex: String? ,text:String?):Boolean {

            if (text == null || text.isEmpty()) {
                return false
            }
            if (regex == null || regex.isEmpty()) {
                return true
            }
            return try {

                val pattern = regex?.let { Pattern.compile(it) }
                val matcher = pattern?.matcher(text.trim())
                return matcher!!.matches()

            } catch (e: Exception) {
                false
            }
        }

        /**
         * Puts the caret after the last character; empty text is left alone.
         */
        fun select(edit:EditText) {
            val text = edit.text.toString()
            if (text.isEmpty()) {
                return
            }
            edit.setSelection(text.length)
        }

    }

    // True only while checkMaxLength is clearing the field, so the afterTextChanged raised by that
    // setText("") stops early instead of clearing again.
    var be_set_as_empty =false
    // -1 means no limit; maxLength(Int) turns any value of zero or below into -1.
    var maxLength = -1
    var lengthOutMsg = ""
    var index = 0
    //校验正则
    var regex: String? = null
    var errMsg = ""
    ///关联的数据提供者
    var provider: DatProvider? = null
    //此widget关联的数据Key
    var dats: String? = null
    //此widget自身的key
    var key: String? = null

    var support: SupportAble? = null

    //此CMP类型
    var type: String? = null
    var parserComplete = false
    var viewBase: ViewBase? = null
    // The Enter key handler compares this field by reference with Util.Func.NOTHING to decide
    // whether a Kotlin listener was set or the ON_ENTER script should run.
    private var onEnterListener: () -> Unit = Util.Func.NOTHING
    private var onTextChangedListener: (String) -> Unit = Util.Func.NOTHING_STRING
    // Holds at most one pending action; a second afterParseComplete before parseComplete replaces
    // the first.
    private var callback: () -> Unit = Util.Func.NOTHING
    var _id = ""
    // Custom validator. While it is still NOTHING1, checkIt falls back to regex matching.
    private var func: (IWidget, (Boolean) -> Unit) -> Unit = Util.Func.NOTHING1
    private val _hideIfNull by lazy {
        AtomicBoolean(false)
    }
    // Maps event keys such as ON_TEXT_CHANGED and ON_ENTER to method names that support resolves
    // into functions.
    private val event by lazy {
        mutableMapOf<String ,String>()
    }

    // Every constructor runs init, so the watcher, key listener and bus registration exist
    // whichever way the view is built.
    constructor(ctxt: Context) : super(ctxt) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    // The engine's measure and layout calls map directly onto the platform View implementations.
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

    fun setOnEnterListener(func: () -> Unit) {
        onEnterListener = func
    }

    fun setOnTextChangedListener(func: (String) -> Unit) {
        onTextChangedListener = func
    }

    /** Hands the typed text to func, which writes to the display widget, not back into this field. */
    fun input(display: IWidget?, func: IWidget.(String) -> Unit) = setOnTextChangedListener { display?.func(it) }

    // Registering with GlobalBus is what routes THEME_CHANGED into onEvent.
    fun init() {
        imeOptions = EditorInfo.IME_ACTION_DONE
        setSingleLine()

        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                // Over-long text is cleared rather than reported, so listeners never see it.
                if (!checkMaxLength(s)) {
                    return
                }
                // deal may delete characters from s in place, which raises afterTextChanged again
                // with the shortened text.
                val tmp = deal(s)
                onTextChangedListener(tmp)
                val method = event[Constant.ViewKey.ON_TEXT_CHANGED]
                if (method == null || method.isEmpty()) {
                    return
                }
                val support = support
                val function = support?.support(method)
                // The script function receives its method name, this widget's id, the event key,
                // the widget and the cleaned text.
                function?.invoke(method,id(),Constant.ViewKey.ON_TEXT_CHANGED ,this,tmp)

            }

        })
        // Only the release of Enter is handled; returning false for the key-down and for other
        // keys leaves default handling in place.
        setOnKeyListener { view: View?, keyCode: Int, event: KeyEvent ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                // A Kotlin listener takes priority. Without one and without an ON_ENTER script,
                // false is returned so the key is not consumed.
                if(onEnterListener == Util.Func.NOTHING){

                    val method = this.event[Constant.ViewKey.ON_ENTER]
                    if (method == null || method.isEmpty()) {
                        return@setOnKeyListener false
                    }
                    val support = support
                    val function = support?.support(method)
                    function?.invoke(method,id(),Constant.ViewKey.ON_ENTER ,this,valueAsString())
                    return@setOnKeyListener true
                }else{

                    onEnterListener()

                    return@setOnKeyListener true
                }

            }else{
                 false
            }

        }
        GlobalBus.registerThemeChanged(this)

    }

    // Only type "number" text containing a dot is changed. "12." returns "12" but leaves the field
    // as typed. "3.1234567" has seven decimals, so delete(1+1+6, 9) cuts the field to "3.123456".
    // "1.2.3" has the one-digit second piece "2", so it is returned unchanged.
    fun deal(s: Editable?): String {
        if (s == null) {
            return ""
        }
        val tmp = s.toString()
        if ("number" == type && tmp.contains(".")) {
            //小数

            val result = tmp.split(".")
            val decimal = result.getOrNull(1)
            if (decimal == null || decimal.isEmpty()) {
                return result.getOrNull(0) ?: ""
            }
            if (decimal.length <= 6) {
                return tmp
            }
            // keep the integer part, the dot and at most 6 decimals
            return s.delete((result.getOrNull(0)?.length ?: 0) + 1 + 6, tmp.length).toString()
        }
        return tmp
    }


    // Length is counted after trimming, so surrounding spaces are free. With maxLength 5, "abcdef"
    // (6) shows lengthOutMsg if it is set, and the whole text is cleared, not truncated.
    fun checkMaxLength(s:Editable? ) :Boolean{
        if (-1 == maxLength) {
            return true
        }
       if(s==null){
           return true
       }

         // Returning false here keeps the empty text produced by the clearing from reaching the
         // listeners.
         if (be_set_as_empty == true){
             return false
         }


        val legth = s.toString().trim().length
        if (legth > maxLength) {

             if(lengthOutMsg.isNotEmpty()){
                    Util.Toast.show(lengthOutMsg)
             }
            be_set_as_empty=true
            this.setText("")
            be_set_as_empty=false
            return false
        }
        return true
    }



    // Only the display is masked; inputType is left as it was.
    fun typePwd() {
        type = "pwd"
        transformationMethod = PasswordTransformationMethod.getInstance()
    }


    // Setting type to "number" is what enables the six-decimal trimming in deal.
    fun typeNum() {
        type = "number"
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    fun maxLength(max:Int) {
        if(max<=0 ){
            maxLength = -1
        }else{
            maxLength = max
        }

    }

    fun lengthOutMsg(msg:String) {
        lengthOutMsg = msg
    }
    // Coming from "number", any decimal part already typed is dropped, so "12.5" becomes "12" with
    // the caret at the end. After that only integer input is offered.
    fun typeNumWithoutDecimal() {
        if("number" == type){
            val str = valueAsString()
            if (str.contains(".")) {
                val spilte = str.split(".")
                this.setText(spilte.getOrNull(0))
                this.setSelection(this.valueAsString().length)
            }
        }
        type = "number_without_decimal"
        inputType = InputType.TYPE_CLASS_NUMBER


    }


    override fun value(): String {
        return valueAsString()
    }

    override fun valueAsString(): String {
        return text.toString().trim()
    }

    // With hideIfNull set, null clears and hides the widget, and any non-null value shows it
    // again. Non-String values are written through a string template and their class is logged.
    override fun setValue(any: Any?) {

        if (any == null) {
            this.setText("")
            if (_hideIfNull.get()) {
                changeVisibility(8) //gone
            }
            return
        }
        if (_hideIfNull.get()) {
            changeVisibility(0) //visible
        }
        if (any is String) {
            this.setText(any)
        } else {
            this.setText("$any")
            Logger.log("EditImpl  setValue  with ${any::class.java.name}@${any.hashCode()}")
        }

    }

    override fun regex(regse: String?) {
        this.regex = regse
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

    // Nothing is written when the engine has the view gone, no key is set, or the trimmed text is
    // empty. Empty fields therefore leave no entry at all, not "".
    override fun fill(map: MutableMap<String, Any?>) {
        if (viewBase?.visibility == 2) { //gone
            return
        }
        if (key == null || key!!.isEmpty()) {
            return
        }
        val valueStr = this.valueAsString()
        if (valueStr.isEmpty()) {
            return
        }
        map[key!!] = valueStr
    }

    override fun dats(): String? {
        return dats
    }

    // It binds only if a provider is already present; otherwise with() does the registration
    // later. Either call order ends up registered and filled with the provider's current value.
    override fun dats(dats: String?) {
        this.dats = dats
        val pvd = provider
        if (dats == null || dats.isEmpty() || pvd == null) {
            return
        }
        pvd.register(dats, this)
        val v = pvd.get(dats)
        if (v != null) {
            setValue(v)
        }
    }

    fun typeWith(type: String?) {
        when (type ?: "") {
            "pwd" ->
                {
                    typePwd()
                }
            "number" ->
                {
                   typeNum()
                }
            else -> {}
        }
    }


    // Mirror of dats(String?): it binds only once a data key exists.
    override fun with(provider: DatProvider) {
        this.provider = provider
        val dat = dats
        if (dat == null || dat.isEmpty()) {
            return
        }
        provider.register(dat, this)
        val v = provider.get(dat)
        if (v != null) {
            setValue(v)
        }
    }

    // Provider notifications arrive with the dats key as the event name. Their value is rebuilt
    // through DatProviderImpl.valueOf before display. The theme branch does nothing.
    override fun onEvent(event: String, from: Any, value: String?) {
        if (event == dats) {
            setValue(DatProviderImpl.valueOf(from, value))
        } else if (event == GlobalBus.THEME_CHANGED) {
        }
    }

    // After parseComplete has run, func runs at once; before that it is stored in callback.
    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) {
            func()
        } else {
            callback = func
        }
    }

    // The stored callback is reset after running, so it fires only once.
    override fun parseComplete() {
        parserComplete = true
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

    override fun index( index: Int) {
        this.index = index
    }

    override fun index(): Int {
        return index
    }
    // Already focused fields keep their caret; otherwise focus moves here and the caret goes to
    // the end.
    override fun tryRequestFocus() {
       if(hasFocus()){
           return
       }
        requestFocus()
        select(this)
    }

    override fun ignore(): Boolean {
       return false
    }

    override fun clear() {
        setText("")
    }

    // A custom validator gets this widget and the result callback. Otherwise regex runs on the raw
    // text, so "   " passes the emptiness test and, with no pattern set, is accepted.
    override fun checkIt(func :(Boolean) ->Unit) {
        if(this.func != Util.Func.NOTHING1){
            this.func(this ,func)
        }else{
             func(regex(regex ,text.toString()))
        }
    }

    override fun checkFunc(func: (IWidget, (Boolean) -> Unit) -> Unit) {
        this.func = func
    }

    // The early-return check reads this view's own visibility, but the value written goes to the
    // engine's ViewBase with its own codes: 0 becomes 1, 8 becomes 2 and 4 becomes 0. Any other
    // value is ignored.
    override fun changeVisibility(visibility: Int) {
        if (this.visibility == visibility) {
            return
        }
        when (visibility) {
            0 -> {//visible
                viewBase?.visibility = 1
            }
            8 -> {//gone
                viewBase?.visibility = 2
            }
            4 -> {//Invisible
                viewBase?.visibility = 0
            }
            else -> {}
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    override fun hideIfNull(hide: Boolean) {
        _hideIfNull.set(hide)
    }

    override fun event(key: String, value: String) {
        this.event[key] = value
    }

    // Null is returned for a null or empty name and for names with no entry.
    override fun event(name: String?): String? {
        if(name==null||name.isEmpty()){
            return null
        }
       return  this.event[name] ?: null
    }

    override fun support(support: SupportAble) {
        this.support = support
    }

    var msgKey = ""
    fun msgKey() = msgKey
    fun msgKey(key: String) {
        this.msgKey = key
    }

    // A translation replaces the hint or the length message only when Translate returns something
    // other than the key itself, so a missing translation keeps the current text.
    override fun transLate() {
        val _msgKey = msgKey()
        if (_msgKey.isNotEmpty()) {
             //翻译
            val v = Translate.translate(_msgKey)
            if(v != _msgKey){

                this.setHint(v)
            }
        }
        val _lengthOutMsgKey = lengthOutMsgKey
        if (_lengthOutMsgKey.isNotEmpty()) {
            val v = Translate.translate(_lengthOutMsgKey)
            if(v != _lengthOutMsgKey){
                this.lengthOutMsg(v)
            }
        }
    }

    var lengthOutMsgKey = ""
    fun lengthOutMsgKey(key: String) {
        this.lengthOutMsgKey = key
    }

    override fun setCmdValue(any: Any?) {
        this.setText(any?.toString())
    }

    override fun getCmdValue(): String {
        return text.toString().trim()
    }

    // Keyed by the widget id, unlike fill, which uses key. Nothing is written when the id or the
    // trimmed text is empty.
    override fun load(map: MutableMap<String, Any?>) {
        val id = id()
        val value = text.toString().trim()
        if(id.isNullOrEmpty() || value.isNullOrEmpty()){
            return
        }
        map[id] = value
    }
}
