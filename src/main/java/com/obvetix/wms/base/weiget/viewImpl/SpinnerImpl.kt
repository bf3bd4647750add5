/*
 * A dropdown field: a TextView shows the current choice, and tapping it opens a bottom dialog
 * whose RecyclerView lists the other options. Options arrive as plain strings through setValue, or
 * as id/label maps through setSelectStore, which also caches label-to-id pairs in cmdCache. The
 * full list is kept in origin, and the adapter shows origin minus the displayed choice. A pick
 * goes through onClick, which updates the text, rebuilds the list and notifies the listeners and
 * the ON_CHANGED handler via support. The widget also acts as a form field (checkIt, fill, load)
 * and is bound to a DatProvider through dats/with; withActivity is needed before the first tap
 * because the lazy dialog is built from activity.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.R
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.equals
import com.obvetix.wms.base.weiget.EditAble
import com.obvetix.wms.base.weiget.FillAble
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.zhy.autolayout.utils.AutoUtils
import java.util.concurrent.atomic.AtomicBoolean

class SpinnerImpl : LinearLayout , IView , IWidget, EditAble , FillAble , DatReceiver , Observer {

    constructor(ctxt: Context) : super(ctxt){
        init(ctxt)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Label listener; onClick compares it by reference against the NOTHING_STRING sentinel to
     * decide whether it was set.
     */
    private var func1 : (String) -> Unit = Util.Func.NOTHING_STRING

    fun setOnSelectListener(_func : (String) -> Unit) {
        func1 = _func
    }

    private var func2 : (Int) -> Unit = Util.Func.NOTHING_INT

    /**
     * The position listener fires only while func1 is still the sentinel, so when both are set
     * only the label listener runs.
     */
    fun setOnSelectPosListener(_func : (Int) -> Unit) {
        func2 = _func
    }

    /**
     * Inner class so that it can reach the widget's context and call onClick when a row is tapped.
     */
    inner class Adapter : RecyclerView.Adapter<Holder>() {
        val inflater : LayoutInflater by lazy {
            LayoutInflater.from(context)
        }

        val l : MutableList<String> = ArrayList()

        /**
         * Copies the elements into the adapter's own list, so passing origin (as clearDisplay
         * does) does not share the list.
         */
        fun set(l : List<String>) {
            this.l.clear()
            this.l += l
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = inflater.inflate(R.layout.spinner_list_item, parent, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = l.getOrNull(position) ?: return
            holder.with(item)
            // The listener reads l[position] at click time, using the position captured at bind.
            holder.label.setOnClickListener {
                onClick(l[position] , position)
            }
        }

        override fun getItemCount(): Int {
            return l.size
        }
    }

    class Holder(root : View) : RecyclerView.ViewHolder(root) {
        val label = root.findViewById<TextView>(R.id.label)

        fun with(item : String) {
            label.text = item
        }
    }

    val adapter : Adapter by lazy {
        Adapter()
    }

    /**
     * Full option list from the last setValue; onClick, setSelected and clearDisplay rebuild the
     * adapter list from it.
     */
    private val origin : MutableList<String> by lazy {
        ArrayList<String>()
    }

    lateinit var leftV : TextView

    /**
     * Example: origin [A, B, C], tap B → text B and list [A, C]. Empty strings and
     * case-insensitive matches of the item are left out.
     */
    fun onClick(item : String , position : Int) {
        leftV.text = item
        dialog.dismiss()

        val l = ArrayList<String>()
        for (it in origin) {
            if ("" == it)
                continue

            if (it.equals(item, ignoreCase = true))
                continue

            l += it
        }
        adapter.set(l)

        if (Util.Func.NOTHING_STRING != func1) {
            func1.invoke(item)
        } else if (Util.Func.NOTHING_INT != func2) {
            func2.invoke(position)
        }

        // The handler name stored under ON_CHANGED is resolved by support and invoked with this
        // widget's id, the widget and the chosen label.
        event[Constant.ViewKey.ON_CHANGED]?.let {e ->
            if (e.isNotEmpty()) {
                support?.support(e)?.invoke(e, id() , Constant.ViewKey.ON_CHANGE , this ,item)
            }
        }
    }

    /**
     * Uses a case-sensitive exact match, unlike onClick; an item not in origin changes nothing. No
     * listeners or events fire.
     */
    fun setSelected(item : String?) {
        if (item.isNullOrEmpty()){
            return
        }

        var find = false
        val l = ArrayList<String>()
        for (it in origin) {
            if (it == item) {
                find = true
                continue
            } else {
                l += it
            }
        }

        if (find) {
            leftV.text = item
            adapter.l.clear()
            adapter.l += l
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Built on first access from activity: inflates the menu, attaches the shared adapter, and
     * sets the translated cancel text each time the dialog is shown.
     */
    private val dialog : AlertDialog by lazy {
        val root = LayoutInflater.from(activity).inflate(R.layout.view_spinner_menu , null)
        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        val alertBuilder = AlertDialog.Builder(activity)
        alertBuilder.setView(root)
        val d = alertBuilder.create()

        val btn = root.findViewById<TextView>(R.id.btn)

        val s = btn.text.toString().trim()
        d.setOnShowListener {
            btn.text = Translate.translate(Constant.TrasnKey.RF_CANCLE)
        }

        btn.setOnClickListener {
            d.dismiss()
        }

        d
    }

    var activity : BaseActivity? = null

    /**
     * Cleared once the dialog window has been sized, so sizing runs on the first open only.
     */
    var firstShow = true

    fun withActivity(activity : BaseActivity) {
        this.activity = activity
    }


    /**
     * The IView methods hand measure and layout for the virtual-view framework straight to this
     * LinearLayout's own implementations.
     */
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
        super.layout(l , t , r , b)
    }


    /**
     * Custom validator; when set, it replaces the default non-empty check in checkIt.
     */
    var func : (IWidget , (Boolean) -> Unit) -> Unit = Util.Func.NOTHING1

    var errMsg : String = ""

    /**
     * A callback held by afterParseComplete until parseComplete runs it.
     */
    var callback : () -> Unit = Util.Func.NOTHING

    var _id : String = ""

    /**
     * When true, setValue(null) hides the widget through changeVisibility and a non-null value
     * shows it again.
     */
    private val _hideIfNull : AtomicBoolean by lazy {
        AtomicBoolean(false)
    }

    /**
     * Maps an event key to a handler string that support resolves; filled by event(key, value).
     */
    private val event : MutableMap<String , String> by lazy {
        LinkedHashMap<String , String>()
    }

    var support : SupportAble? = null

    /**
     * Inflates view_spinner, forwards text changes to the ON_TEXT_CHANGED handler, opens the
     * dialog on tap and registers for theme changes on GlobalBus.
     */
    fun init(ctxt : Context) {
        val root = LayoutInflater.from(ctxt).inflate(R.layout.view_spinner , null)
        leftV = root.findViewById(R.id.tv)

        this.addView(root)

        leftV.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Fires for every change to the text, including the ones setValue, clear and
                // onClick make in code.
                event[Constant.ViewKey.ON_TEXT_CHANGED]?.let {e ->
                    if (e.isNotEmpty()) {
                        support?.support(e)?.invoke(e, id() , Constant.ViewKey.ON_TEXT_CHANGED , this@SpinnerImpl , value())
                    }
                }
            }
        })

        // The window attributes are adjusted after show(); the width ends as
        // AutoUtils.getPercentWidthSize(900), and the window sits at the bottom.
        leftV.setOnClickListener {
            if (!dialog.isShowing) {
                dialog.show()
            }

            if (firstShow) {
                dialog.window?.attributes?.let {
                    // firstShow stays true if the window or its attributes are null, so sizing is
                    // tried again on the next tap.
                    firstShow = false
                    it.width = AutoUtils.getPercentWidthSize(978)
                    it.width = AutoUtils.getPercentWidthSize(900)

                    dialog.window?.attributes = it
                    dialog.window?.setGravity(Gravity.BOTTOM)

                    dialog.window?.setBackgroundDrawableResource(R.drawable.base_bg_corner)
                }
            }
        }

        GlobalBus.registerThemeChanged(this)
    }

    override fun value(): String {
        return leftV.text.toString()
    }

    override fun valueAsString(): String {
        return value()
    }

    /**
     * When true, setValue shows the first entry at once instead of leaving the field blank.
     */
    private var fillFirst = false

    fun fillFirst(fillFirst: Boolean) {
        this.fillFirst = fillFirst
    }

    /**
     * Example: ["A", "B", "C"] with fillFirst → text A, list [B, C]; without it → text empty, list
     * [A, B, C]. A single entry with fillFirst gives text A and an empty list. A String becomes
     * the only option, shown, with an empty list. Any other type only clears the text and leaves
     * origin as it was.
     */
    override fun setValue(any: Any?) {
        if (null == any) {
            if (_hideIfNull.get()) {
                changeVisibility(GONE)
            }
            return
        }

        if (_hideIfNull.get()) {
            changeVisibility(VISIBLE)
        }

        if (any is List<*>) {
            // Null elements are dropped and the rest become their toString() text.
            val l = any.filterNotNull().map {
                """${it}"""
            }
            // An empty list clears the text, the adapter and origin alike.
            if (l.isEmpty()) {
                adapter.l.clear()
                adapter.notifyDataSetChanged()
                leftV.text = ""
                origin.clear()
                return
            } else if (1 == l.size) {
                origin.clear()
                origin.addAll(l)

                if (fillFirst) {
                    adapter.l.clear()
                    adapter.notifyDataSetChanged()
                    leftV.text = l[0]
                } else {
                    leftV.text = ""
                    adapter.l.clear()
                    adapter.l.addAll(l)
                    adapter.notifyDataSetChanged()
                }

                return
            } else {
                origin.clear()
                origin.addAll(l)

                if (fillFirst) {
                    leftV.text = l[0]
                    adapter.l.clear()
                    for (i in 1 until l.size) {
                        adapter.l += l[i]
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    leftV.text = ""
                    adapter.l.clear()
                    adapter.l += l
                    adapter.notifyDataSetChanged()
                }
            }

        } else if (any is String) {
            origin.clear()
            origin.add(any)
            leftV.text = any
            adapter.l.clear()
            adapter.notifyDataSetChanged()
            return
        } else {
            leftV.text = ""
            return
        }

    }

    override fun regex(regse: String?) {
    }

    /**
     * A custom validator receives this widget and the result callback; otherwise the result is
     * true only when the text is non-empty.
     */
    override fun checkIt(func : (Boolean) -> Unit){
        if (this.func != Util.Func.NOTHING1) {
            this.func.invoke(this , func)
            return
        }

        val text = leftV.text
        if (text.isNullOrEmpty()) {
            func(false)
        } else {
            func(true)
        }
    }

    override fun checkFunc(func: (IWidget, (Boolean) -> Unit) -> Unit) {
        this.func = func
    }

    override fun errMsg(): String {
        return errMsg
    }

    override fun errMsg(errMsg: String?) {
        this.errMsg = errMsg ?: ""
    }

    private var index = 0

    override fun index(index: Int) {
        this.index = index
    }

    override fun index(): Int {
        return index
    }

    override fun tryRequestFocus() {
    }

    /**
     * Runs the same click handler as a tap; callOnClick returns true because init attaches a
     * listener.
     */
    fun showDialog() : Boolean {
        return leftV.callOnClick()
    }

    override fun ignore(): Boolean {
        return valueAsString().isNotEmpty()
    }

    override fun clear() {
        leftV.text = ""
    }

    private var key : String? = null

    override fun key(key: String) {
        this.key = key
    }

    /**
     * Skipped when the ViewBase is gone (2), no key is set or the value is empty, so the map never
     * gets an empty entry.
     */
    override fun fill(map: MutableMap<String, Any?>) {
        // ViewBase visibility codes: 0 invisible, 1 visible, 2 gone
        if (viewBase?.visibility == 2)
            return

        if (key.isNullOrEmpty()) {
            return
        }

        val value = value()
        if (value.isEmpty()) {
            return
        }
        map[key!!] = value
    }

    private var dats : String? = null

    private var provider : DatProvider? = null

    override fun dats(): String? {
        return dats
    }

    /**
     * Registers for the key and pulls the current value when a provider is already set; with()
     * does the same from the other side, so the calls work in either order.
     */
    override fun dats(dats: String?) {
        this.dats = dats
        val p = provider
        if (!dats.isNullOrEmpty() && p != null) {
            p.register(dats , this)
            val value = p.get(dats)
            if (value != null) {
                setValue(value)
            }
        }
    }

    override fun with(provider: DatProvider) {
        this.provider = provider
        val dat = dats
        if (!dat.isNullOrEmpty()) {
            provider.register(dat , this)
            val value = provider.get(dat)
            if (value != null) {
                setValue(value)
            }
        }
    }

    /**
     * An event named after the dats key reloads the options through setValue; a theme change is
     * accepted but does nothing.
     */
    override fun onEvent(event: String, from: Any, value : String?) {
        when (event) {
            dats -> {
                setValue(DatProviderImpl.valueOf(from, value))
            }
            GlobalBus.THEME_CHANGED-> {
            }
        }
    }

    private var parserComplete = false

    /**
     * Holds only one pending callback; a second call before parseComplete replaces the first.
     */
    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) {
            func()
        } else {
            callback = func
        }
    }

    /**
     * Runs the pending callback once and resets it to the sentinel, so a repeated parseComplete
     * does not run it again.
     */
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

    private var viewBase : ViewBase? = null

    /**
     * Returns early when the Android view already has the requested visibility; otherwise it sets
     * only the ViewBase code, and values other than the three Android constants are ignored.
     */
    override fun changeVisibility(visibility: Int) {
        if (this.visibility == visibility) {
            return
        }

        // ViewBase visibility codes: 0 invisible, 1 visible, 2 gone
        when(visibility) {
            View.GONE -> {
                viewBase?.visibility = 2
            }

            View.VISIBLE -> {
                viewBase?.visibility = 1
            }
            View.INVISIBLE -> {
                viewBase?.visibility = 0
            }
            else -> {
                return
            }
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }


    override fun hideIfNull(flag: Boolean) {
        _hideIfNull.set(flag)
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

    /**
     * Blanks the text and lists every option from origin again.
     */
    fun clearDisplay(){
        leftV.text = ""
        adapter.set(origin)
    }

    /**
     * Writes the selected id, not the label, under the widget id; nothing is written when no
     * cached id matches.
     */
    override fun load(map: MutableMap<String, Any?>) {
        val v = getCmdValue()
        val k = id()
        if (k.isNullOrEmpty() || v.isNullOrEmpty()) {
            return
        }
        map[k] = v
    }

    /*************************每接收值，界面都会变化******************************/
    private val cmdCache: MutableMap<String, String> by lazy {
        LinkedHashMap<String, String>()
    }

    /**
     * Example: [{id: "7", label: "North"}, {id: "9", label: "South"}] caches North→7 and South→9,
     * then calls setValue([North, South]) with fillFirst off, so nothing is shown. Entries without
     * an id or a label are skipped; a non-map item or a non-list value throws.
     */
    fun setSelectStore(any: Any?) {
        if (null == any) {
            setValue(null)

            cmdCache.clear()
            return
        }

        fillFirst = false

        val l = ArrayList<String>()

        if (any is List<*>) {
            for (item in any) {

                if (null == item) {
                    continue
                }

                if (item is Map<*, *>) {

                    val itemMap = item as Map<String, Any>

                    val itemId = itemMap["id"]?.toString()
                    val itemLabel = itemMap["label"]?.toString()

                    if (itemId.isNullOrEmpty() || itemLabel.isNullOrEmpty()) {
                        continue
                    }

                    cmdCache[itemLabel] = itemId
                    l.add(itemLabel)

                } else {
                    throw java.lang.Exception("Except each type is Map but was ${item.javaClass}")
                }
            }
        } else {
            throw java.lang.Exception("Except value type is List but was ${any.javaClass}")
        }

        setValue(l)
    }

    /**
     * Trims the id and compares it case-insensitively. Example: cache {North→7, South→9} and "9" →
     * text South, list [North]. The adapter is rebuilt before the not-found throw, and sb only
     * builds the error message.
     */
    override fun setCmdValue(any: Any?) {
        if (null == any) {

            leftV.text = ""
            return
        }

        fillFirst = false

        val sb = StringBuffer()
        sb.append("{ ")
        val idValue = if (any is String) any.trim() else throw java.lang.Exception("Except value type is String but was ${any.javaClass}")

        var find = false
        val l = ArrayList<String>()
        for (item in cmdCache) {

            val labelValue = item.key
            val itemId = item.value

            sb.append("$labelValue -> $itemId, ")

            if (itemId.equals(idValue, ignoreCase = true)) {
                leftV.text = labelValue
                find = true
            } else {
                l.add(labelValue)
            }
        }

        sb.append(" }")

        adapter.l.clear()
        adapter.l += l
        adapter.notifyDataSetChanged()

        if (!find) {
            throw java.lang.Exception("cant setvalue  at id = $idValue  and store = $sb")
        }
    }

    /**
     * The shown label is trimmed and looked up in cmdCache; options loaded as plain strings have
     * no entry, so null comes back.
     */
    override fun getCmdValue(): String? {
        val labelValue = leftV.text.toString().trim()
        val itemId = cmdCache[labelValue] ?: return null
        return itemId
    }
}
