/*
 * A button widget that turns a list of loaded fields into either one direct action or a bottom
 * menu dialog. Fields are added with load and removed with removeFieldAt, then just() sets the
 * visibility and label from the field count and fills the adapter. A click either sends the single
 * field's action to the support handler or opens the lazily built dialog, whose rows send their
 * own field's action. The widget also binds to a DatProvider under its dats key, and holds back
 * one callback until parseComplete.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.libra.virtualview.common.ViewBaseCommon
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.zhy.autolayout.utils.AutoUtils
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("AppCompatCustomView")
class MoreMenuImpl : Button, IView, IWidget, DatReceiver, Observer {
    /**
     * Every constructor calls init, so the click handler and the theme registration are set up
     * however the view is created.
     */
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

    /**
     * Holds display labels in the same order as fields, so a row position also indexes fields.
     */
    internal val adapter: Adapter by lazy {
        Adapter()
    }
    /**
     * Used as the context for inflating and building the dialog, so it should be set before the
     * first click with several fields.
     */
    var activity: BaseActivity? = null
    fun withActivity(activity: BaseActivity) {
        this.activity = activity
    }

    fun init() {
        gravity = Gravity.CENTER
        setOnClickListener {
            // The window attributes are applied only once, and firstShow is cleared only when they
            // are non-null, so a null window is retried on the next click.
            if (fields.size > 1) {
                if (!dialog.isShowing) {
                    dialog.show()
                }
                if (firstShow) {
                    val pamaras = dialog.window?.attributes
                    if (pamaras != null) {
                        this.firstShow = false
                        // Two widths are assigned in a row and only the last one reaches the
                        // window.
                        pamaras.width = AutoUtils.getPercentWidthSize(978)
                        pamaras.width = AutoUtils.getPercentWidthSize(900)
                        dialog.window?.attributes = pamaras
                        dialog.window?.setGravity(Gravity.BOTTOM)
                        dialog.window?.setBackgroundDrawableResource(R.drawable.base_bg_corner)
                    }
                }
            } else if (fields.size == 1) {
                val orNull = fields.getOrNull(0)
                val method = orNull?.action() ?: ""


                val able = support
                if (able != null) {
                    able.support(method)?.invoke(
                        method,
                        method,
                        Constant.ViewKey.ON_CLICK,
                        this@MoreMenuImpl,
                        value()
                    )
                }
            }
        }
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


    /**
     * This is the shown label, so with several fields it is the translated "more" text rather than
     * a field value.
     */
    override fun value(): String {
        return text.toString()
    }

    override fun valueAsString(): String {
        return text.toString()
    }

    /**
     * Values from the provider pass through here and are ignored, so they never change the label.
     */
    override fun setValue(any: Any?) {

    }

    internal var dats: String? = null
    var viewBase: ViewBase? = null
    internal var provider: DatProvider? = null
    internal var support: SupportAble? = null

    override fun dats(): String? {
        return dats
    }

    /**
     * Registration happens in whichever of dats(key) and with(provider) runs second, so the two
     * calls may come in either order. An empty or null key only stores the key.
     */
    override fun dats(dats: String?) {
        this.dats = dats
        val pvd = provider
        if (dats == null || dats.isNullOrEmpty() || pvd == null) {
            return
        } else {
            pvd.register(dats, this)
            val v = pvd.get(dats)
            if (v != null) {
                setValue(v)
            }
        }
    }

    /**
     * Mirrors dats(key): if a non-empty key is already set, this registers as a receiver and pulls
     * the current value at once.
     */
    override fun with(provider: DatProvider) {
        this.provider = provider
        val dat = dats
        if (dat != null && !dat.isNullOrEmpty()) {
            provider.register(dat, this)
            val v = provider.get(dat)
            if (v != null) {
                setValue(v)
            }

        }
    }

    /**
     * Events named by the dats key are turned into a value by DatProviderImpl.valueOf, while a
     * theme change is received but does nothing.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        if (event == this.dats) {
            setValue(DatProviderImpl.valueOf(from, value))
        } else if (event == GlobalBus.THEME_CHANGED) {
        }
    }

    var callback: () -> Unit = Util.Func.NOTHING
    var parserComplete = false
    /**
     * Only one pending callback is kept, so a second call before parsing finishes replaces the
     * first.
     */
    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) {
            func()
        } else {
            this.callback = func
        }
    }

    override fun parseComplete() {
        parserComplete = true

        // Resetting to NOTHING after the run means a repeated parseComplete does not run the
        // callback twice.
        if (this.callback != Util.Func.NOTHING) {
            this.callback()
            this.callback = Util.Func.NOTHING
        }
    }

    override fun id(): String {
        return _id
    }

    var _id = ""

    override fun id(id: String) {
        this._id = id
    }

    /**
     * The check reads this Button's own visibility but writes only to viewBase, so without a
     * viewBase nothing changes. Values other than the three constants are ignored.
     */
    override fun changeVisibility(visibility: Int) {
        if (this.visibility == visibility) {
            return
        } else {
            when (visibility) {
                View.VISIBLE -> {
                    viewBase?.visibility = ViewBaseCommon.VISIBLE
                }

                View.GONE -> {
                    viewBase?.visibility = ViewBaseCommon.GONE
                }
                View.INVISIBLE -> {
                    viewBase?.visibility = ViewBaseCommon.INVISIBLE

                }
                else -> {

                }
            }

        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    private val hideIfNullFlag: AtomicBoolean by lazy { AtomicBoolean(false) }
    override fun hideIfNull(_hideIfNull: Boolean) {
        this.hideIfNullFlag.set(_hideIfNull)
    }

    /**
     * Built on first use: it inflates the menu layout, attaches the shared adapter, and makes btn
     * dismiss the dialog.
     */
    private val dialog by lazy {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.view_spinner_menu, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // 创建Builder
        val build = AlertDialog.Builder(activity).setView(view).create()
        view.findViewById<TextView>(R.id.btn)
            .setOnClickListener {
                build.dismiss()
            }
        build
    }
    private var firstShow = true
    /**
     * Must be called after load or removeFieldAt, because those only change the list and do not
     * touch the label, the visibility or the adapter.
     */
    fun just() {
        if (this.fields.isEmpty()) {
            this.changeVisibility(View.GONE)
        } else {
            if (1 == this.fields.size) {
                this.changeVisibility(View.VISIBLE)


                val filed = this.fields.get(0)

                // When a transKey is present, the name assignment is overwritten by the
                // translation, with no fallback if the translation equals the key.
                val sequence = filed.transKey()
                if (sequence == null || sequence.isNullOrEmpty()) {
                    this.text = filed.name()
                } else {
                    this.text = filed.name()
                    this.text = Translate.translate(filed.transKey())
                }
            } else {
                this.changeVisibility(View.VISIBLE)
                // 更多菜单
                this.text = Translate.translate(Constant.TrasnKey.RF_MORE)
                // The adapter is refreshed only here, so with zero or one field its labels stay as
                // they were last set.
                adapter.set(this.fields)
            }
        }
    }

    private val eventMap: MutableMap<String, String> by lazy {
        mutableMapOf<String, String>()
    }

    /**
     * A later put with the same key replaces the earlier value.
     */
    override fun event(key: String, value: String) {
        eventMap.put(key, value)
    }

    /**
     * A null or empty name returns null without a lookup.
     */
    override fun event(event: String?): String? {
        return if (event == null || event.isNullOrEmpty()) {
            null
        } else {
            eventMap.get(event)
        }
    }

    override fun support(support: SupportAble) {
        this.support = support
    }

    private val fields: MutableList<FieldImpl> by lazy { ArrayList<FieldImpl>() }

    /**
     * Keeps every field whose id differs, so all fields with a matching id are removed and the
     * remaining order is kept.
     */
    fun removeFieldAt(id: String) {
        val tmps = ArrayList<FieldImpl>()
        fields.forEach {
            if (it.id() != id) {
                tmps.add(it)
            }
        }

        fields.clear()
        fields.addAll(tmps)
    }

    /**
     * Appends without a duplicate check, so the same field can appear twice in the menu.
     */
    fun load(fieldImpl: FieldImpl) {
        fields.add(fieldImpl)
    }

    override fun setCmdValue(any: Any?) {
    }

    override fun getCmdValue(): Void? {
        return null
    }

    override fun load(map: MutableMap<String, Any?>) {

    }


    inner class Adapter() : RecyclerView.Adapter<SpinnerImpl.Holder>() {

        val inflater: LayoutInflater by lazy { LayoutInflater.from(this@MoreMenuImpl.context) }

        val l = mutableListOf<String>()
        /**
         * Labels follow the given list in order: the name when there is no transKey, the
         * translation when it differs from the key, and otherwise the name. For example, key "K"
         * translating back to "K" shows the name. A translation exception is logged and also falls
         * back to the name.
         */
        fun set(l: MutableList<FieldImpl>) {
            this.l.clear()
            l.forEach {
                val sequence = it.transKey()
                if (sequence == null || sequence.isNullOrEmpty()) {
                    this.l.add(it.name())
                } else {
                    try {
                        val v: String = Translate.translate(it.transKey())
                        if (v != it.transKey()) {
                            this.l.add(v)
                        } else {
                            this.l.add(it.name())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.log(e)
                        this.l.add(it.name())
                    }
                }
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpinnerImpl.Holder {
            return SpinnerImpl.Holder(
                inflater.inflate(
                    R.layout.spinner_list_item,
                    parent,
                    false
                )
            )
        }

        /**
         * The click looks up the field by position in fields when the row is clicked, which relies
         * on l having been built from fields in the same order.
         */
        override fun onBindViewHolder(holder: SpinnerImpl.Holder, position: Int) {
            val orNull = l.getOrNull(position)
            holder.with(orNull ?: "")

            holder.label
                .setOnClickListener {
                    val fieldImpl = this@MoreMenuImpl.fields.getOrNull(position)
                    val method = fieldImpl?.action() ?: ""

                    val able = this@MoreMenuImpl.support
                    if (able != null) {
                        able.support(method)?.invoke(
                            method,
                            method,
                            Constant.ViewKey.ON_CLICK,
                            this@MoreMenuImpl,
                            this@MoreMenuImpl.value()
                        )
                    }
                    // The dialog closes after every row click, even when no handler was found.
                    this@MoreMenuImpl.dialog.dismiss()
                }
        }

        override fun getItemCount(): Int {
            return l.size
        }

    }


}
