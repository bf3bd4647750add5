/*
 * A view that holds field settings from a template and shows nothing: it never measures, draws or
 * lays out to a real size. Its string settings, the single flag and textColor are set and read
 * through pairs of one-argument and no-argument methods. value() hands four of these settings out
 * as a map. The event, data, visibility and parse hooks do nothing.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.support.SupportAble
import com.tmall.wireless.vaf.virtualview.core.IView
import com.tmall.wireless.vaf.virtualview.core.ViewBase

@SuppressLint("ViewConstructor")
class FieldImpl : View, IView, IWidget {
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

    fun init() {

    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

    }

    override fun getComMeasuredWidth(): Int {
        return 0
    }

    override fun getComMeasuredHeight(): Int {
        return 0
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        // Always laid out as a zero-sized box at the origin, whatever bounds are passed in.
        super.layout(0, 0, 0, 0)
    }

    override fun onDraw(canvas: Canvas?) {

    }

    override fun value(): Map<String, String> {
        // Builds a new map on each call from the current values; for example, id "f1" with no
        // name, action or transKey set gives four entries, three of them empty strings.
        return mapOf(
            "id" to id,
            "name" to name,
            "action" to action,
            "transKey" to transKey
        )
    }

    override fun valueAsString(): String {
        return ""
    }

    override fun setValue(any: Any?) {

    }

    override fun dats(): String {
        return ""
    }

    override fun dats(dats: String?) {

    }

    override fun afterParseComplete(func: () -> Unit) {

    }

    override fun parseComplete() {

    }

    override fun id(): String {
        // Returns the String id field below, not View's integer id.
        return id
    }

    override fun id(id: String) {
        this.id = id
    }

    /**
     * As a plain JVM field it gets no generated getter or setter, so the String id adds no
     * accessors alongside View's int getId and setId.
     */
    @JvmField
    var id = ""
    var transKey = "" // 国际化key
    var name = ""
    var action = ""

    fun name(): String {
        return name
    }

    fun name(name: String) {
        this.name = name
    }

    fun action(): String {
        return action
    }

    fun action(act: String) {
        this.action = act
    }

    fun transKey(): String {
        return transKey
    }

    fun transKey(transKey: String) {
        this.transKey = transKey
    }

    var weight = ""
    fun weight(): String {
        return weight
    }

    fun weight(weight: String) {
        this.weight = weight
    }

    var single = false
    fun single(): Boolean {
        return single
    }

    fun single(single: String) {
        // Only the exact string "true" sets the flag; "TRUE", "1" or any other text gives false.
        this.single = single == "true"
    }

    override fun changeVisibility(visibility: Int) {
    }

    override fun withViewBase(viewBase: ViewBase) {
        this.viewBase = viewBase
    }

    var viewBase: ViewBase? = null

    var textSize = ""
    /**
     * Stays null until textColor(Int?) is called with a value.
     */
    var textColor: Int? = null

    fun textSize(): String {
        return textSize
    }

    fun textColor(): Int? {
        return textColor
    }

    fun textSize(textSize: String) {
        this.textSize = textSize
    }

    fun textColor(textColor: Int?) {
        this.textColor = textColor
    }

    override fun hideIfNull(_hideIfNull: Boolean) {

    }

    override fun event(key: String, value: String) {
    }

    /**
     * Always null, because this widget stores no event actions.
     */
    override fun event(event: String?): String? = null

    override fun support(support: SupportAble) {

    }

    override fun setCmdValue(any: Any?) {
    }

    override fun getCmdValue(): Void? = null

    var gty = ""
    fun gty(): String {
        return gty
    }

    fun gty(gty: String) {
        this.gty = gty
    }

    override fun load(map: MutableMap<String, Any?>) {

    }

    var key = ""
    fun key(): String {
        return key
    }

    fun key(key: String) {
        this.key = key
    }
}
