/*
 * A title bar widget for a virtual-view layout. It inflates a row with left and right icons, a
 * left label and a center text, and shows a bound data value in the center text. The data key
 * (`dats`) and the `DatProvider` can arrive in either order. Whichever arrives second registers
 * this receiver and pulls the current value. Later updates come through `onEvent`. Visibility
 * changes go to the attached `ViewBase` rather than straight to the Android view, and a single
 * callback can be deferred until `parseComplete` is called.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.R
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

class TitleImpl : LinearLayout, IView, IWidget, DatReceiver, Observer, TransAble {
    lateinit var left: ImageView
    lateinit var right: ImageView

    lateinit var center: TextView
    lateinit var tvLeft: TextView
    lateinit var root: View
    //是否是带菜单的title，也就是右侧是更多
    private var menuMore = false
    private var provider: DatProvider? = null

    /**
     * Key looked up in the provider; `onEvent` also compares incoming event names against it.
     */
    private var dats: String? = null
    private var idValue: String? = null
    /**
     * Holds at most one pending callback; the `Util.Func.NOTHING` sentinel means none is waiting.
     */
    private var callback: () -> Unit = Util.Func.NOTHING

    //是否已经解析完数据
    private var parserComplete: Boolean = false

    //如果值是null 是否进行隐藏
    private val hideIfNullFlag: AtomicBoolean by lazy { AtomicBoolean(false) }
    /**
     * Null until `withViewBase` is called; until then `changeVisibility` has no effect.
     */
    private var viewBase: ViewBase? = null
    private val eventMap: MutableMap<String, String> by lazy { mutableMapOf<String, String>() }

    constructor(ctxt: Context) : super(ctxt) {
        init(ctxt)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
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

    fun init(ctxt: Context) {
        // Inflating with a null parent means the XML root's layout params are not applied;
        // `addView` below gives it default `LinearLayout` params instead.
        root = LayoutInflater.from(ctxt).inflate(R.layout.view_title, null)
        left = root.findViewById(R.id.left)
        right = root.findViewById(R.id.right)
        center = root.findViewById(R.id.center)
        tvLeft = root.findViewById(R.id.tv_left)
        addView(root)
        // This registration is what makes `onEvent` receive `GlobalBus.THEME_CHANGED`.
        GlobalBus.registerThemeChanged(this)
    }

    override fun value(): String {
        return center.text.toString()
    }

    override fun valueAsString(): String {
        return center.text.toString()
    }

    /**
     * A null value hides the view only when `hideIfNull` was enabled, and keeps the old text. A
     * non-null value of any type makes the view visible again, but only a `String` replaces the
     * text.
     */
    override fun setValue(any: Any?) {
        if (any == null) {
            if (hideIfNullFlag.get()) {
                changeVisibility(View.GONE)
            }
            return
        }
        if (hideIfNullFlag.get()) {
            changeVisibility(View.VISIBLE)
        }
        if (any is String) {
            center.text = any
        }
    }

    override fun dats(): String? {
        return dats
    }

    override fun dats(dats: String?) {
        this.dats = dats
        // Registers only when both the key and the provider are present; otherwise `with` does the
        // registration once the provider arrives.
        if (!dats.isNullOrEmpty() and (provider != null)) {
            val pvd = provider
            pvd!!.register(dats!!, this)
            val v = pvd?.get(dats)
            if (v != null) {
                setValue(v)
            }
        }
    }

    override fun with(provider: DatProvider) {
        this.provider = provider
        val dat = this.dats
        // Mirrors `dats(String?)`: the provider set here is used only if a key was already given.
        if (!dat.isNullOrEmpty()) {
            provider.register(dat, this)
            val v = provider.get(dat)
            if (v != null) {
                setValue(v)
            }
        }
    }

    override fun onEvent(event: String, from: Any, value: String?) {
        // While `dats` is null, no event name matches, so bound updates are ignored.
        if (event == dats) {
            setValue(DatProviderImpl.valueOf(from, value))
        } else if (event == GlobalBus.THEME_CHANGED) {

        }
    }

    /**
     * If called several times before parsing completes, only the last function is kept.
     */
    override fun afterParseComplete(func: () -> Unit) {
        if (parserComplete) {
            func()
        } else {
            callback = func
        }
    }

    override fun parseComplete() {
        parserComplete = true
        // Resetting to the sentinel ensures the deferred callback runs once; calls to
        // `afterParseComplete` after this point run immediately.
        if (callback != Util.Func.NOTHING) {
            callback.invoke()
            callback = Util.Func.NOTHING
        }
    }

    fun menuMore(b: Boolean) {
        menuMore = b
        // Chooses the right-hand icon; the flag itself only records the choice for `menuMore()`.
        if (b) {
            right.setImageResource(R.drawable.ic_setting)
        } else {
            right.setImageResource(R.drawable.ic_main)
        }
    }

    fun menuMore(): Boolean {
        return menuMore
    }

    override fun id(): String {
        // Falls back to `Constant.ID.TITLE` when no id, or an empty one, was set.
        return if (idValue.isNullOrEmpty()) {
            Constant.ID.TITLE
        } else {
            idValue!!
        }
    }

    override fun id(id: String) {
        this.idValue = id
    }

    override fun changeVisibility(visibility: Int) {
        // Compares against this Android view's own visibility, then forwards a mapped code to the
        // `ViewBase`. Values other than `GONE`, `VISIBLE` and `INVISIBLE` are ignored.
        if (this.visibility == visibility) {
            return
        }
        when (visibility) {
            View.GONE -> viewBase?.setVisibility(2)
            View.VISIBLE -> viewBase?.setVisibility(1)
            View.INVISIBLE -> viewBase?.setVisibility(0)
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    fun viewBase(): ViewBase? {
        return viewBase
    }

    override fun hideIfNull(hideIfNull: Boolean) {
        hideIfNullFlag.set(hideIfNull)
    }

    override fun event(key: String, value: String) {
        eventMap.put(key, value)
    }

    override fun event(event: String?): String? {
        // A null or empty key returns null without touching the map.
        return if (event.isNullOrEmpty()) {
            null
        } else {
            eventMap[event]
        }
    }

    private var support: SupportAble? = null

    override fun support(support: SupportAble) {
        this.support = support
    }

    private var msgKey = ""

    fun msgKey(): String {
        return msgKey
    }

    fun msgKey(key: String) {
        msgKey = key
    }

    override fun load(map: MutableMap<String, Any?>) {
    }

    override fun transLate() {
        // With no message key set, the current text is left as is.
        if (msgKey.isEmpty()) {
            return
        }
        val v = Translate.translate(msgKey)
        // The text is replaced only when the translation differs from the key, so a lookup that
        // returns the key unchanged keeps the existing text.
        if (v != msgKey) {
            center.text = v
        }
    }

    /**
     * Unlike `setValue`, this never changes visibility. It clears the text on null and uses
     * `toString()` for non-`String` values, e.g. `12` becomes "12".
     */
    override fun setCmdValue(any: Any?) {
        if (any == null) {
            center.text = ""
        } else if (any is String) {
            center.text = any
        } else {
            center.text = any.toString()
        }
    }

    override fun getCmdValue(): String {
        // Leading and trailing whitespace is trimmed, so " A " is returned as "A".
        return center.text.trim().toString()
    }

}
