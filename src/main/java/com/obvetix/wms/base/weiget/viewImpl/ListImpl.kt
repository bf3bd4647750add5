/*
 * Shows records as rows of a vertical RecyclerView, one row per loaded field, and lets a
 * virtual-view engine measure, lay out, fill and hide it. Data enters through setValue,
 * setCmdValue or a DatProvider registration. Each FieldImpl is paired with a record map to make
 * ListItem rows, which are pushed into TypedAdapter. Its holders are styled from each field's
 * template and bound by superBind unless bindMethod is replaced. With dividers on, each record
 * takes fields.size + 1 consecutive positions, and the selection helpers rely on that block size
 * to map positions back to records. In single mode the command records are paged one at a time,
 * and the current page number is shown on a bound display widget.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.DatProvider
import com.obvetix.wms.base.DatProviderImpl
import com.obvetix.wms.base.DatReceiver
import com.obvetix.wms.base.R
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.json.JSON
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.zhy.autolayout.utils.AutoUtils
import java.util.concurrent.atomic.AtomicBoolean

class ListImpl : RecyclerView, IView, IWidget, DatReceiver, Observer {


    /**
     * Set by parseComplete; while false, afterParseComplete stores its callback instead of running
     * it.
     */
    var parserComplete = false
    /**
     * Holds at most one pending callback; Util.Func.NOTHING marks that none is waiting.
     */
    private var callback: () -> Unit = Util.Func.NOTHING
    private val typedAdapter: TypedAdapter by lazy { TypedAdapter(this) }
    /**
     * Display settings for one field, copied out of a FieldImpl in setValue; name is already
     * resolved against the record by autoName.
     */
    class ItemTemplete(
            val id: String, val name: String, val transKey: String,
            val textSize: String, val textColor: Int?, val weight: String,
            val single: Boolean = false, val gty: String
    ) {

    }

    /**
     * One row. type is the field's index in fields and also serves as the RecyclerView view type,
     * so rows of the same field share holders and styling, while the divider uses -1.
     */
    class ListItem(
            val templete: ItemTemplete, val type: Int
    ) {

        var key = ""
        var value: String = ""
        /**
         * 0 means unselected; otherwise SELECT_TOP, SELECT_BODY or SELECR_BOTTOM, which superBind
         * turns into a border background.
         */
        var selectedType = 0

    }

    /**
     * Compared case-insensitively with SINGEL; any other value, including the empty default, is
     * handled as the multi-record list.
     */
    var type = ""
    /**
     * When true, every record's rows are followed by DIVIDER, which makes each record block
     * fields.size + 1 positions long in the selection math.
     */
    var needDivider = true
    private var _id = ""
    var viewBase: ViewBase? = null
    var provider: DatProvider? = null
    var dats: String? = null
    var display: IWidget? = null
    /**
     * Read by setValue: when set, a null value hides the view and a non-null value shows it again.
     */
    private val hideIfNullFlag: AtomicBoolean by lazy { AtomicBoolean(false) }
    /**
     * Maps event names to handler keys; the default click listener looks up ON_CLICK here and
     * hands the key to support.
     */
    private val eventMap: MutableMap<String, String> by lazy { mutableMapOf<String, String>() }
    var support: SupportAble? = null
    /**
     * Column definitions added through load(FieldImpl); their order sets each row's type and its
     * position inside a record block.
     */
    private val fields: MutableList<FieldImpl> by lazy { mutableListOf<FieldImpl>() }
    /**
     * Records kept by setCmdValue; index points at the one on show in single mode.
     */
    private val cmdDats: MutableList<Map<String, String>> by lazy { mutableListOf<Map<String, String>>() }
    private var index = 0
    /**
     * When true, the adapter reports one extra trailing position that inflates a bottom-space view
     * and is neither bound nor clickable.
     */
    var addBootomSpace = false

    constructor(ctxt: Context) : super(ctxt) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)

    }

    /**
     * These engine callbacks forward to the RecyclerView's own measure and layout, so the engine
     * can size and place it like a native view.
     */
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
        measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
    }

    /**
     * Called from every constructor. The LinearLayoutManager stacks rows vertically, and theme
     * registration routes GlobalBus theme events to onEvent, whose THEME_CHANGED branch does
     * nothing.
     */
    fun init(ctxt: Context) {
        layoutManager = LinearLayoutManager(ctxt)
        adapter = typedAdapter
        typedAdapter.notifyDataSetChanged()
        GlobalBus.registerThemeChanged(this)

    }

    /**
     * DIVIDER rows are found by reference, since it is one shared instance. needDivider is cleared
     * first, so later setValue calls and the block math both stop counting dividers.
     */
    fun removeItemDecoration() {
        needDivider = false
        val list = mutableListOf<ListItem>()
        typedAdapter.data().forEach {
            if (it != DIVIDER) {
                list.add(it)
            }
        }
        typedAdapter.set(list)
    }

    /**
     * Returns the adapter's live rows, dividers included.
     */
    override fun value(): List<ListItem> {
        return typedAdapter.data()
    }

    /**
     * Serialises the current rows, dividers included, not the source records.
     */
    override fun valueAsString(): String {
        return JSON.objectMapper.writeValueAsString(typedAdapter.data())
    }

    /**
     * Replaces the default listener, which dispatches ON_CLICK through support, so registered
     * click events no longer fire for this list.
     */
    fun setOnClickListener(func: ((pos: Int) -> Unit)) {
        typedAdapter.onClickListener = func
    }

    /**
     * @param transKey name中的数据比较明确
     * 所以优先其次key
     */
    fun autoName(transKey: String?, name: String?, key: String?, map: Map<*, *>): String {
        // A non-empty name wins. A non-empty transKey returns "", so superBind later shows
        // Translate.translate(transKey). Otherwise key is looked up in the record, falling back to
        // the key text itself, and with no key the record's "key" entry is used. With name and
        // transKey empty and key "qty", the map {qty=12} gives "12" and the map {} gives "qty".
        if (!name.isNullOrEmpty()) {
            return name
        } else if (!transKey.isNullOrEmpty()) {
            return ""
        } else if (!key.isNullOrEmpty()) {
            val v = map[key]?.toString()
            if (!v.isNullOrEmpty()) {
                return v
            }
            return key
        } else {
            return map["key"]?.toString() ?: ""
        }

    }

    /**
     * Every call first clears the adapter. With hideIfNull set, a null value hides the view and
     * anything else shows it again before the rows are rebuilt.
     */
    override fun setValue(any: Any?) {
        if (any == null) {
            typedAdapter.clear()
            if(hideIfNullFlag.get()){
                changeVisibility(GONE)
            }
            return
        }else{
            typedAdapter.clear()
            if(hideIfNullFlag.get()){
                changeVisibility(VISIBLE)
            }
        }
        // Single mode: one record map becomes one row per field.
        if (type.equals(SINGEL, true)) {
            typedAdapter.clear()
            if (any is Map<*, *>) {
                val list = mutableListOf<ListItem>()
                fields.forEachIndexed { i, field ->
                    val templete = ItemTemplete(
                            field.id(),
                            autoName(field.transKey(), field.name(), field.key(), any),
                            field.transKey(),
                            field.textSize(),
                            field.textColor(),
                            field.weight(),
                            field.single(),
                            field.gty()
                    )
                    // A row's value is the record entry under the field's id; if that is missing
                    // or empty, it is the record's "value" entry, or "".
                    val item = ListItem(templete, i).apply {
                        val value = any[field.id()]?.toString()
                        if (value.isNullOrEmpty()) {
                            this!!.value = any["value"]?.toString() ?: ""
                        } else {
                            this!!.value = value!!
                        }
                    }
                    list.add(item)
                    if (needDivider) {
                        list.add(DIVIDER)
                    }
                }
                // Rows whose value is empty are dropped. With dividers the list alternates item
                // and DIVIDER, so index idx * 2 is always a field row, and each kept row gets its
                // own divider. For fields a, b, c with values "1", "", "3" the result is a,
                // DIVIDER, c, DIVIDER.
                val dataToShow = mutableListOf<ListItem>()
                if (needDivider) {
                    for (idx in 0 until list.size / 2) {
                        val item = list.get(idx * 2)
                        if (item.value.isNotEmpty()) {
                            dataToShow.add(item)
                            dataToShow.add(DIVIDER)
                        }
                    }
                } else {
                    list.forEach {
                        if (it.value.isNotEmpty()) {
                            dataToShow.add(it)
                        }
                    }
                }

                typedAdapter.set(dataToShow)
            } else {
                // A non-map value in single mode is only logged; the adapter stays cleared.
                val e = AssertionError("list type is s ,but data is List")
                Logger.log(e)
                e.printStackTrace()
            }
        } else {
            // Multi mode: every element must be a map; otherwise the call logs and returns with
            // the list left empty.
            if (any is List<*>) {
                any.forEach {
                    if (it !is Map<*, *>) {
                        val e = AssertionError("not support value type at ${it?.javaClass?.name}")
                        Logger.log(e)
                        e.printStackTrace()
                        return
                    }
                }
                val list = mutableListOf<ListItem>()
                // Each record yields all its field rows, even those with empty values, then one
                // DIVIDER when needDivider is set, which keeps every block at the size the
                // selection helpers expect.
                any.forEach {
                    if (it is Map<*, *>) {
                        fields.forEachIndexed { i, field ->
                            val templete = ItemTemplete(
                                    field.id(),
                                    autoName(field.transKey(), field.name(), field.key(), it),
                                    field.transKey(),
                                    field.textSize(),
                                    field.textColor(),
                                    field.weight(),
                                    field.single(),
                                    field.gty()
                            )
                            val item = ListItem(templete, i).apply {

                                val value = it[field.id()]?.toString()
                                if (value.isNullOrEmpty()) {
                                    this!!.value = it["value"]?.toString() ?: ""
                                } else {
                                    this!!.value = value!!
                                }
                            }
                            list.add(item)
                        }
                        if (needDivider) {
                            list.add(DIVIDER)
                        }
                    }
                }
                typedAdapter.set(list)
            } else {
                // A non-list value in multi mode is only logged, leaving the list empty.
                val e = AssertionError("list type is multi ,but data is Map")
                Logger.log(e)
                e.printStackTrace()
            }
        }

    }

    /**
     * Gives the text view zero width with this weight, so it takes its share of the row's width by
     * ratio; a value that does not parse as a float is logged and ignored.
     */
    fun weight(_weight: String?, textView: TextView) {
        val weight = _weight?.trim()
        if (weight.isNullOrEmpty()) {
            return
        }
        try {
            val pamaras = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight.toFloat())
            textView.layoutParams = pamaras
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.log(e)
        }

    }

    /**
     * Only "center", "left" and "right" are recognised. The two side options also centre
     * vertically, and any other string leaves the gravity unchanged.
     */
    fun gty(_gty: String?, textView: TextView) {
        val gty = _gty?.trim()
        if (gty.isNullOrEmpty()) {
            return
        }
        when (gty) {
            "center" -> {
                textView.gravity = Gravity.CENTER
            }
            "left" -> {
                textView.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            }
            "right" -> {
                textView.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }
        }
    }

    /**
     * The integer size is in design units; it is scaled with AutoUtils.getPercentWidthSize and
     * applied in px. A non-integer string is logged and ignored.
     */
    fun textSize(_size: String?, textView: TextView) {
        val size = _size?.trim()
        if (size.isNullOrEmpty()) {
            return
        }
        try {
            val SIZE = size.toInt()
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(SIZE).toFloat())

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.log(e)
        }

    }

    fun textColor(_color: Int?, textView: TextView) {

        if (_color == null) {
            return
        }
        try {
            textView.setTextColor(_color)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.log(e)
        }

    }

    /**
     * Collects the record index of each row marked SELECT_TOP or SELECT_BODY, in order and without
     * repeats, so a record marked across several rows appears once. Returns null, not an empty
     * list, when nothing is marked.
     */
    fun selected(): List<Int>? {
        val set = linkedSetOf<Int>()
        for (i in 0 until typedAdapter.data().size) {
            if (typedAdapter.data().getOrNull(i)?.selectedType == SELECT_TOP || typedAdapter.data().getOrNull(i)?.selectedType == SELECT_BODY) {
                set.add(mSelectedAt(i))
            }
        }
        return if (set.isEmpty()) {
            null
        } else {
            set.toList()
        }

    }

    /**
     * Resets every row, dividers included, and redraws so the selection borders disappear.
     */
    fun clearSelect() {
        for (i in 0 until typedAdapter.data().size) {
            typedAdapter.data().getOrNull(i)?.selectedType = 0
        }
        typedAdapter.notifyDataSetChanged()
    }

    /**
     * Clears all marks, then marks each record index in pos as a whole block; positions past the
     * end are skipped by getOrNull.
     */
    fun autoFromPos(pos: Collection<Int>) {
        for (i in 0 until typedAdapter.data().size) {
            typedAdapter.data().getOrNull(i)?.selectedType = 0
        }
        // With 3 fields and dividers the scale is 4, so record 2 covers positions 8 to 11.
        val scale = if (needDivider) {
            fields.size + 1//分割线占了一个item
        } else {
            fields.size
        }
        pos.forEach { eace ->
            val start = eace * scale
            val end = (eace + 1) * scale
            for (i in start until end) {
                val item = typedAdapter.data().getOrNull(i)
                // The first position of a block gets the top border, the last gets the bottom
                // border, and the ones between get the body border; with dividers the last
                // position is the divider row.
                when (i) {
                    start -> {
                        item?.apply { selectedType = SELECT_TOP }
                    }
                    in start + 1..end - 2 -> {
                        item?.apply { selectedType = SELECT_BODY }
                    }
                    else -> {
                        item?.apply { selectedType = SELECR_BOTTOM }
                    }
                }
            }
        }
        typedAdapter.notifyDataSetChanged()
    }

    /**
     * Toggles one record from any of its positions. pos / scale * scale finds the block start; for
     * example, pos 6 with scale 4 gives the block 4 to 7. Each row in the block is flipped on its
     * own, from 0 to its border type or from marked back to 0, and singleMode first clears every
     * row outside the block.
     */
    fun autoSelect(pos: Int, singleMode: Boolean) {
        if (fields.isEmpty()) {
            return
        }
        val scale = if (needDivider) {
            fields.size + 1//分割线占了一个item
        } else {
            fields.size
        }
        val start = (pos / scale) * scale
        val end = start + scale
        if (singleMode) {
            for (i in 0 until start) {
                typedAdapter.data().getOrNull(i)?.selectedType = 0
            }
            for (i in end until typedAdapter.data().size) {
                typedAdapter.data().getOrNull(i)?.selectedType = 0
            }
        }
        for (i in start until end) {
            val item = typedAdapter.data().getOrNull(i)
            if (item?.selectedType == 0) {

                when (i) {
                    start -> {
                        item.apply { selectedType = SELECT_TOP }
                    }
                    in start + 1..end - 2 -> {
                        item.apply { selectedType = SELECT_BODY }
                    }
                    else -> {
                        item.apply { selectedType = SELECR_BOTTOM }
                    }
                }

            } else {
                item?.selectedType = 0

            }

        }

        typedAdapter.notifyDataSetChanged()

    }

    /**
     * Selects exactly the record that holds pos after clearing every row; unlike autoSelect, it
     * never toggles a record off.
     */
    fun mSelected(pos: Int) {
        if (fields.isEmpty()) {
            return
        }
        val scale = if (needDivider) {
            fields.size + 1//分割线占了一个item
        } else {
            fields.size
        }
        val start = (pos / scale) * scale
        val end = start + scale
        typedAdapter.data().forEach {//将其余的item全部反选
            it.selectedType = 0
        }
        for (i in start until end) {
            when (i) {
                start -> {
                    typedAdapter.data().getOrNull(i)?.selectedType = SELECT_TOP
                }
                in start + 1..end - 2 -> {
                    typedAdapter.data().getOrNull(i)?.selectedType = SELECT_BODY
                }
                else -> {
                    typedAdapter.data().getOrNull(i)?.selectedType = SELECR_BOTTOM
                }
            }
        }
        typedAdapter.notifyDataSetChanged()
    }

    /**
     * Only sets the flag; getItemCount reads it on each call, so a refresh such as
     * notifyDataSetChanged is needed for the extra row to appear.
     */
    fun addBotoomSpace(add: Boolean) {
        addBootomSpace = add
    }

    /**
     * This maps an adapter position to a record index as (pos + 1) / scale when dividers are
     * shown, where scale is fields.size plus one, and as pos / fields.size otherwise. With 3 fields and dividers (scale 4),
     * positions 0 to 2 give 0, and position 3, the divider, gives 1. It returns -1 when no fields
     * are loaded.
     */
    fun mSelectedAt(pos: Int): Int {
        if (fields.isEmpty()) {
            return -1
        }
        if (needDivider) {
            return (pos + 1) / (fields.size + 1)
        } else {
            return pos / fields.size
        }
    }

    //按文字行数调整行高，不低于默认高度
    fun justHolder(holder: TypedAdapter.Holder, pos: Int) {
        // Divider rows, and the bottom-space row that shares the divider template, keep their
        // inflated height.
        if (holder.templete == DIVIDER.templete) {
            return
        }
        val root = holder.root
        val tv1 = holder.tv1
        val tv2 = holder.tv2
        // Posted so the text views are laid out and lineCount is known. The height is the larger
        // of 120 design units scaled by height and the line count times 67 scaled by width; for
        // example, three lines give 201 scaled width units.
        root.post {
            // Single rows count only tv2, since holderInitMethod hides tv1 for them.
            if (holder.templete.single) {
                val tmp = AutoUtils.getPercentHeightSize(120)
                val h2 = (tv2?.lineCount ?: 0) * AutoUtils.getPercentWidthSize(67)
                val max = if (tmp > h2) tmp else h2
                // Layout params are replaced only when the height differs, so an unchanged row
                // requests no new layout.
                if (root.height != max) {
                    val pamaras = root.layoutParams
                    pamaras.height = max
                    root.layoutParams = pamaras
                    if (holder.root is LinearLayout) {
                        holder.root.gravity = Gravity.CENTER_VERTICAL
                    }
                }
            } else {
                val tmp = AutoUtils.getPercentHeightSize(120)
                val h1 = tv1?.lineCount ?: 0
                val h2 = tv2?.lineCount ?: 0
                var max = (if (h1 > h2) h1 else h2) * AutoUtils.getPercentWidthSize(67)
                if (max < tmp) {
                    max = tmp
                }
                val textLength = tv1?.text?.toString()?.length
                val height = root.height
                if (root.height != max) {
                    val pamaras = root.layoutParams
                    pamaras.height = max
                    root.layoutParams = pamaras
                    if (holder.root is LinearLayout) {
                        holder.root.gravity = Gravity.CENTER_VERTICAL
                    }
                }
            }
        }
    }

    /**
     * view type is the row's type, so field rows, -1 dividers and the Int.MAX_VALUE bottom space
     * each get their own layout and holders.
     */
    inner class TypedAdapter(val list: ListImpl) : RecyclerView.Adapter<TypedAdapter.Holder>() {

        /**
         * Looks up the ON_CLICK handler key and calls the support method with the list's id, the
         * event name, this list and the position as a string; nothing happens without a key or a
         * support method.
         */
        var onClickListener: ((pos: Int) -> Unit) = { pos ->
            val key = list.eventMap.get(Constant.ViewKey.ON_CLICK)
            if (!key.isNullOrEmpty()) {
                val meth = list.support?.support(key)
                if (meth != null) {
                    meth(key, list.id(), Constant.ViewKey.ON_CLICK, list, "$pos")
                }
            }
        }
        /**
         * Guards the list-changing calls below, each of which hands its change to
         * Util.Schedulers.runOnUI rather than applying it directly.
         */
        val lock1: Any by lazy { Any() }

        private val inflater: LayoutInflater = list.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        private val items = mutableListOf<ListItem>()

        /**
         * Returns the template of the first row with this view type, which belongs to that field
         * because type is the field index; unknown types get the divider template.
         */
        fun finTemplete(viewType: Int): ItemTemplete {
            for (item in items) {
                if (item.type == viewType) {
                    return item.templete
                }
            }
            return DIVIDER.templete
        }

        /**
         * Looks up the layout-specific views once per holder. Field holders are also styled here
         * by holderInitMethod, so per-field style is applied when the holder is created, not on
         * each bind.
         */
        inner class Holder(val root: View, viewType: Int) : ViewHolder(root) {

            val templete: ItemTemplete
            val tv1: TextView?
            val tv2: TextView?

            init {
                // Int.MAX_VALUE is the bottom-space row; it has no text views.
                if (Integer.MAX_VALUE == viewType) {
                    templete = DIVIDER.templete
                    tv1 = null
                    tv2 = null
                } else {
                    templete = finTemplete(viewType)
                    when (viewType) {
                        -1 -> {//分割线
                            // The divider height is converted with getPercentHeightSize only when
                            // AutoUtils.autoed reports the view untouched, and the autolayout tag
                            // is set at the same time.
                            if (!AutoUtils.autoed(root)) {
                                root.setTag(com.zhy.autolayout.R.id.id_tag_autolayout_size, "Just Identify")
                                val pamaras = root.layoutParams
                                if (pamaras != null) {
                                    root.layoutParams = RecyclerView.LayoutParams(pamaras.width, AutoUtils.getPercentHeightSize(pamaras.height))
                                }
                            }
                            tv1 = null
                            tv2 = null
                        }
                        else -> {
                            tv1 = root.findViewById<TextView>(R.id.id1)
                            tv2 = root.findViewById<TextView>(R.id.id2)
                            // Each text view is auto-scaled once, and its minimum height is
                            // converted from design units to pixels.
                            if (!AutoUtils.autoed(tv1)) {
                                AutoUtils.auto(tv1)
                                tv1.minHeight = AutoUtils.getPercentHeightSize(tv1.minHeight)
                            }
                            if (!AutoUtils.autoed(tv2)) {
                                AutoUtils.auto(tv2)
                                tv2.minHeight = AutoUtils.getPercentHeightSize(tv2.minHeight)
                            }
                            list.holderInitMethod(tv1, tv2, templete)
                        }
                    }

                }
            }

        }

        /**
         * The layout is chosen by view type: the bottom space, a divider, or the two-text row with
         * ids id1 and id2 that every field row uses.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val root = when (viewType) {
                Int.MAX_VALUE -> {
                    inflater.inflate(R.layout.view_bottom_space, parent, false)
                }
                -1 -> {
                    inflater.inflate(R.layout.view_divider, parent, false)
                }
                else -> {
                    inflater.inflate(R.layout.view_display_item, parent, false)
                }
            }
            return Holder(root, viewType)
        }

        override fun onBindViewHolder(holder: Holder, pos: Int) {

            holder?.root?.apply {
                // The listener is set again on every bind because it captures pos; the
                // bottom-space position is excluded from clicks.
                setOnClickListener {
                    if (list.addBootomSpace) {
                        if (pos != itemCount - 1) {
                            onClickListener(pos)
                        }
                    } else {
                        onClickListener(pos)
                    }
                }
            }
            // The bottom-space position is never bound. Other rows use bindMethod once it has been
            // replaced, else superBind.
            if (list.addBootomSpace) {
                if (pos != itemCount - 1) {
                    if (list.bindMethod != list.DEFAULT_BIND) {
                        list.bindMethod(holder, pos, items)
                    } else {
                        list.superBind(holder, pos, items)
                    }
                }
            } else {
                if (list.bindMethod != list.DEFAULT_BIND) {
                    list.bindMethod(holder, pos, items)
                } else {
                    list.superBind(holder, pos, items)
                }
            }

        }

        override fun getItemViewType(position: Int): Int {
            // Positions beyond items get Int.MAX_VALUE; the only such position is the extra
            // bottom-space one.
            return items.getOrNull(position)?.type ?: Integer.MAX_VALUE
        }

        override fun getItemCount(): Int {
            return if (list.addBootomSpace) {
                items.size + 1
            } else {
                items.size
            }
        }

        fun add(d: ListItem) {
            synchronized(lock1) {
                Util.Schedulers.runOnUI {
                    items.add(d)
                    notifyDataSetChanged()
                }
            }
        }

        fun clear() {
            synchronized(lock1) {
                Util.Schedulers.runOnUI {
                    items.clear()
                    notifyDataSetChanged()
                }
            }
        }

        fun set(datas: List<ListItem>) {
            synchronized(lock1) {
                Util.Schedulers.runOnUI {
                    items.clear()
                    items.addAll(datas)
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Returns the live backing list, not a copy, so the selection helpers change rows'
         * selectedType in place through it.
         */
        fun data(): List<ListItem> {
            return items
        }

    }

    /**
     * Sentinel compared by reference in onBindViewHolder; while bindMethod still holds it,
     * superBind does the binding.
     */
    val DEFAULT_BIND: (holder: TypedAdapter.Holder, pos: Int, items: List<ListItem>) -> Unit = { holder, pos, items ->

    }

    //默认绑定模式，开发者不允许修改
    val superBind = { holder: TypedAdapter.Holder, pos: Int, items: List<ListItem> ->
        if (items.getOrNull(pos)?.templete?.single == true) {
            // Single rows show only the value in tv2, leaving tv1 hidden.
            holder?.tv2?.text = items.getOrNull(pos)?.value
        } else {
            // The label is the row key when set, else the resolved name, else the translated
            // transKey; if translation throws, the raw transKey is shown.
            if (items.getOrNull(pos)?.key.isNullOrEmpty()) {
                val name = items.getOrNull(pos)?.templete?.name
                if (!name.isNullOrEmpty()) {
                    holder?.tv1?.text = name
                } else {
                    try {
                        val transKey = items.getOrNull(pos)?.templete?.transKey
                        if(!transKey.isNullOrEmpty()) {
                            holder?.tv1?.text = Translate.translate(transKey!!)
                        }
                    } catch (e: Exception) {
                        holder?.tv1?.text = items.getOrNull(pos)?.templete?.transKey
                        e.printStackTrace()
                        Logger.log(e)

                    }
                }

            } else {
                holder?.tv1?.text = items.getOrNull(pos)?.key
            }
            holder?.tv2?.text = items.getOrNull(pos)?.value
        }
        when (items.get(pos).selectedType) {
            // The background follows selectedType and is removed for 0, so a recycled holder drops
            // an old border.
            SELECT_TOP ->
                holder.root.setBackgroundResource(R.drawable.select_border_top)
            SELECT_BODY -> {
                holder.root.setBackgroundResource(R.drawable.select_border_center)
            }
            SELECR_BOTTOM -> {
                holder.root.setBackgroundResource(R.drawable.select_border_bottom)
            }
            else -> {
                holder.root.background = null
            }
        }
        justHolder(holder, pos)


    }
    /**
     * Assign a custom binder here to replace superBind for every row except the bottom space.
     */
    var bindMethod = DEFAULT_BIND
    /**
     * Runs once per field holder. Single rows hide tv1, and gravity, weight, text size and colour
     * from the template are applied to tv2 only.
     */
    val holderInitMethod: (tv1: TextView, tv2: TextView, templete: ItemTemplete) -> Unit = { tv1, tv2, templete ->
        if (templete.single) {
            tv1.visibility = GONE
        }
        //对齐方式
        if (!templete.gty.isNullOrEmpty()) {
            gty(templete.gty!!, tv2!!)
        }
        //宽度：实现两侧宽度不同
        if (templete.weight.isNotEmpty()) {
            weight(templete.weight, tv2)
        }
        //字号
        if (!templete.textSize.isNullOrEmpty()) {
            textSize(templete.textSize, tv2!!)
        }
        if (templete.textColor != null) {
            textColor(templete.textColor, tv2)
        }
    }

    override fun dats(): String? {
        return dats
    }

    /**
     * Registration happens here or in with(), whichever runs second with both the key and the
     * provider present. The current value is pulled at once, so the list fills without waiting for
     * an event.
     */
    override fun dats(dats: String?) {
        this.dats = dats
        val pvd = provider
        if (!dats.isNullOrEmpty() && pvd != null) {
            pvd!!.register(dats, this)
            val v = pvd.get(dats)
            if (v != null) {
                setValue(v)
            }
        }
    }

    /**
     * Counterpart of dats(String): if the key was set first, registration and the initial pull
     * happen here.
     */
    override fun with(provider: DatProvider) {
        this.provider = provider
        val dat = this.dats
        if (!dat.isNullOrEmpty()) {
            this.provider!!.register(dat, this)

            val v = this.provider!!.get(dat)
            if (v != null) {
                setValue(v)
            }
        }
    }


    /**
     * Events named after the dats key carry new data, which DatProviderImpl.valueOf converts
     * before setValue; with dats null, that branch never matches.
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
     * Runs func now if parsing has finished, otherwise keeps it for parseComplete; a second call
     * before then replaces the first.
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
        // The callback is reset after running, so it fires only once.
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


    //ViewBase的可见性取值：1可见，0不可见，2隐藏
    override fun changeVisibility(visibility: Int) {
        // Only the ViewBase visibility changes, using its codes; with no viewBase attached nothing
        // happens. The early return compares against this view's own current visibility.
        if (this.visibility == visibility) {
            return
        }
        when (visibility) {
            VISIBLE -> {
                viewBase?.visibility = 1
            }
            INVISIBLE -> {
                viewBase?.visibility = 0
            }
            GONE -> {
                viewBase?.visibility = 2
            }
        }
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    override fun hideIfNull(_hideIfNull: Boolean) {
        hideIfNullFlag.set(_hideIfNull)
    }

    /**
     * A later value for the same key overwrites the earlier one.
     */
    override fun event(key: String, value: String) {
        eventMap.put(key, value)
    }

    override fun event(event: String?): String? {
        if (event.isNullOrEmpty()) {
            return null
        }
        return eventMap.get(event)
    }


    override fun support(support: SupportAble) {
        this.support = support
    }

    fun type(type: String) {
        this.type = type
    }

    fun type(): String {
        return this.type
    }

    /**
     * The call order fixes the field order and each field's row type.
     */
    fun load(fieldImpl: FieldImpl) {
        fields.add(fieldImpl)
    }

    /**
     * Accepts only a list of maps. null clears the rows, null elements are skipped, and keys and
     * values become strings, with null values as "". A non-list value or a non-map element throws.
     */
    override fun setCmdValue(any: Any?) {
        if (any == null) {
            typedAdapter.clear()
            return
        }
        if (any !is List<*>) {
            throw Exception("except value is List  but was ${any.javaClass}")
        }
        val result = mutableListOf<Map<String, String>>()
        any.forEach {
            if (it == null) {
                return@forEach
            }
            if (it !is Map<*, *>) {
                throw Exception("except list type is Map  but was ${it.javaClass}")
            }
            result.add(it.mapKeys { it.key.toString() }.mapValues { it.value?.toString() ?: "" })
        }
        // Single mode shows only the first record and resets paging to it; an empty list passes
        // null to setValue, which clears the rows.
        if (type.equals(SINGEL, true)) {
            cmdDats.clear()
            cmdDats.addAll(result)
            index = 0
            setValue(result.getOrNull(0))
            updateDisplay()
        } else {
            cmdDats.clear()
            cmdDats.addAll(result)
            // Multi mode shows every record at once.
            setValue(result)
        }
    }

    /**
     * Single mode returns the record on show, or null when none are stored; multi mode returns the
     * whole list, even when it is empty.
     */
    override fun getCmdValue(): Any? {
        if (type.equals(SINGEL, true)) {
            if (cmdDats.isEmpty()) {
                return null
            }
            return cmdDats.getOrNull(index)
        } else {
            return cmdDats
        }
    }

    @Throws(Exception::class)
    fun nextItem() {
        if (!type.equals(SINGEL, true)) {
            throw Exception("not support nextItem for type is m")
        }
        // Steps forward and wraps: with 3 records, index 2 becomes 3, then 3 % 3 = 0.
        index++
        if (index >= cmdDats.size) {
            index = index % cmdDats.size
        }
        setValue(cmdDats.get(index))
        updateDisplay()
    }

    @Throws(Exception::class)
    fun previousItem() {
        if (!type.equals(SINGEL, true)) {
            throw Exception("not support previousItem for type is m")
        }
        // Steps back and wraps: with 3 records, index 0 becomes -1, then -1 + 3 = 2.
        index--
        if (index < 0) {
            index = index + cmdDats.size
        }
        setValue(cmdDats.get(index))
        updateDisplay()
    }

    @Throws(Exception::class)
    fun firstItem() {
        if (!type.equals(SINGEL, true)) {
            throw Exception("not support firstItem for type is m")
        }
        // cmdDats.get throws when no records are stored.
        index = 0
        setValue(cmdDats.get(index))
        updateDisplay()
    }

    @Throws(Exception::class)
    fun lastItem() {
        if (!type.equals(SINGEL, true)) {
            throw Exception("not support lastItem for type is m")
        }
        // Jumps to the last stored record.
        index = cmdDats.size - 1
        setValue(cmdDats.get(index))
        updateDisplay()
    }

    /**
     * The bound widget shows the paging counter and is refreshed right away.
     */
    fun bindGridText(widget: IWidget) {
        this.display = widget
        updateDisplay()
    }

    fun updateDisplay() {
        if (type.equals(SINGEL, true)) {
            // One-based counter: index 1 of five records shows "2 / 5". Multi mode always shows "1
            // / 1".
            display?.setValue("${index + 1} / ${this.cmdDats.size}")
        } else {
            display?.setValue("1 / 1")
        }
    }

    /**
     * Lets callers redraw after changing rows returned by datas() or value() directly.
     */
    fun notifyDataSetChanged(){
        typedAdapter.notifyDataSetChanged()
    }

    /**
     * Writes the command value under this widget's id; nothing is written without an id or when
     * getCmdValue returns null.
     */
    override fun load(map: MutableMap<String, Any?>) {
        val key = id()
        if (key.isEmpty()) {
            return
        }
        val v = getCmdValue()
        if (v != null) {
            map.put(key, v)
        }
    }

    /**
     * Same live list as value().
     */
    fun datas():List<ListItem>{
        return typedAdapter.data()
    }

    /**
     * DIVIDER is one shared instance placed at every divider position, so a selectedType set
     * through one divider row is seen at all of them. Its type -1 selects the divider layout.
     */
    companion object {
        @JvmField
        val DIVIDER = ListItem(ItemTemplete("", "", "", "", null, "", true, ""), -1)
        /**
         * Row marks for the first, middle and last positions of a selected record block.
         */
        const val SELECT_TOP =  1
        const val SELECT_BODY =  2
        const val SELECR_BOTTOM =  3
        /**
         * Values for type; this class compares only SINGEL, case-insensitively, so anything else
         * acts as multi.
         */
        const val MULTI = "m"
        const val SINGEL = "s"
    }


}
