/*
 * Wraps a native TitleImpl widget as a virtual-view node built from template attributes. The
 * setAttribute overloads match keys against ids resolved in init; expression values accepted by
 * Utils.isEL go to the view cache, while literal ones are held in the underscore fields or passed
 * straight to the widget. After parsing, onParseValueFinished runs apply, which writes the
 * background and one chosen string to the widget, and then calls parseComplete. Measuring and
 * layout are passed through to the same TitleImpl.
 */
package com.obvetix.wms.base.weiget.viewBase

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.TitleImpl
import com.obvetix.wms.constant.Constant
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Title(vafCtxt: VafContext, viewCache: ViewCache) :
    ViewBaseEns(vafCtxt, viewCache) {
    /**
     * Held ARGB background; -0x1 is 0xFFFFFFFF, opaque white, and apply writes it even when the
     * template never sets one.
     */
    @JvmField
    var _background = -0x1
    /**
     * Title and text stay non-null because the string overload maps null to an empty string, so
     * apply can always call isEmpty.
     */
    @JvmField
    var _title = ""
    @JvmField
    var _text = ""
    @JvmField
    var id_background = 0
    @JvmField
    var id_title = 0
    @JvmField
    var id_text = 0
    @JvmField
    var id_dats = 0
    @JvmField
    var id_msgKey = 0
    /**
     * Created once in init; all measuring, layout and widget-bound attributes land on this one
     * TitleImpl.
     */
    @JvmField
    val title: TitleImpl
    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        title.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        title.onComLayout(changed, l, t, r, b)
    }

    /**
     * The base class records the frame before the native widget is laid out to the same bounds.
     */
    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        title.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        title.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): TitleImpl {
        return title
    }

    override fun getComMeasuredHeight(): Int {
        return title.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return title.comMeasuredWidth
    }

    /**
     * Float, expression and object values are not handled here and go straight to the base class.
     */
    override fun setAttribute(key: Int, value: Float): Boolean {
        return super.setAttribute(key, value)
    }

    override fun setAttribute(key: Int, value: ExprCode?): Boolean {
        return super.setAttribute(key, value)
    }

    override fun setAttribute(key: Int, value: Any?): Boolean {
        return super.setAttribute(key, value)
    }

    /**
     * Background is the only integer attribute taken here; any other key returns the base class's
     * result.
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        if (key == id_background) {
            _background = value
        } else {
            return super.setAttribute(key, value)
        }
        return true
    }

    /**
     * Branches are tested in order and the first matching id wins, returning true for every
     * handled key. An expression value goes to the view cache and leaves the held fields and the
     * widget untouched.
     */
    override fun setAttribute(key: Int, value: String?): Boolean {
        when {
            key == id_title -> {
                when {
                    Utils.isEL(value) -> {
                        mViewCache.put(this, key, value, 2)
                    }
                    else -> {
                        _title = value ?: ""
                    }
                }
            }
            key == id_msgKey -> {
                when {
                    Utils.isEL(value) -> {
                        mViewCache.put(this, key, value, 2)
                    }
                    else -> {
                        title.msgKey(value ?: "")
                    }
                }
            }
            key == id_text -> {
                when {
                    Utils.isEL(value) -> {
                        mViewCache.put(this, key, value, 2)
                    }
                    else -> {
                        _text = value ?: ""
                    }
                }
            }
            // Enter, text-changed and click keys share one handler that gets the raw string.
            key == id_on_enter || key == id_textChanged || key == id_on_click -> {
                applyEvent(key, value)
            }
            key == id_background -> {
                when {
                    Utils.isEL(value) -> {
                        mViewCache.put(this, key, value, 2)
                    }
                    else -> {
                        _background = Color.parseColor(value);
                    }
                }
            }
            key == id_dats -> {
                when {
                    Utils.isEL(value) -> mViewCache.put(this, key, value, 2)
                    else -> title.dats(value)
                }
            }
            key == id_hine_if_null -> {
                when {
                    Utils.isEL(value) -> mViewCache.put(this, key, value, 2)
                    else -> try {
                        title.hideIfNull(java.lang.Boolean.parseBoolean(value))
                    } catch (e: Exception) {
                        Logger.log(e);title.hideIfNull(false)
                    }
                }
            }
            else -> {
                return super.setAttribute(key, value)
            }
        }
        return true;
    }

    override fun reset() {
        super.reset()
    }

    /**
     * apply runs before parseComplete so the widget already has its background and value when told
     * parsing is over.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        title.parseComplete()
    }

    /**
     * Example: title "" with text "Qty" puts "Qty" on the widget, while title "Stock" with text
     * "Qty" puts "Stock".
     */
    override fun apply() {
        View.applyBackground(title, _background)
        // Falls back to the text when no title is set
        this.title.setValue(if (!_title.isEmpty()) _title else _text)
    }

    override fun iWidget(): TitleImpl {
        return title
    }


    /**
     * Builder that hands the framework a fresh Title for each context and view cache.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): Title {
            return Title(
                context, vc
            )
        }
    }

    /**
     * Resolves each attribute name constant to the integer id compared in setAttribute, then
     * builds the widget from the construction context; id_hine_if_null and the event ids are
     * base-class fields.
     */
    init {
        id_background = vafCtxt.stringLoader.getStringId(Constant.ViewKey.BACKGROUND)
        id_title = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TITLE)
        id_text = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT)
        id_dats = vafCtxt.stringLoader.getStringId(Constant.ViewKey.DATS)
        id_hine_if_null = vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)
        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)
        id_msgKey = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MSGKEY)
        val context = vafCtxt.forViewConstruction()
        title = TitleImpl(context)
    }
}
