/*
 * Wraps a native TextImpl widget as a virtual-view node whose attributes come from a template. The
 * setAttribute overloads match integer keys against ids resolved in init. String values that
 * Utils.isEL accepts are parked in the view cache, while literal values either go straight to the
 * widget or are held in the underscore fields. When parsing finishes, apply writes the held text,
 * color, background and size to TextImpl before its parseComplete runs, and measuring and layout
 * are handed through to that same TextImpl.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.view.Gravity

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.constant.Constant
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Text(vafCtxt: VafContext, viewCache: ViewCache) :
    ViewBaseEns(vafCtxt, viewCache) {
    @JvmField
    var _text: String? = null
    /**
     * Held ARGB text color, pushed to the widget only in apply; -0x1000000 is 0xFF000000, opaque
     * black.
     */
    @JvmField
    var _textColor = -0x1000000
    @JvmField
    var _textSize = 19
    @JvmField
    var _background = -0x1
    /**
     * Attribute ids start at 0 and get their real values in the init block, which runs after these
     * initializers because Kotlin executes initializers and init blocks in declaration order.
     */
    @JvmField
    var id_text = 0
    @JvmField
    var id_color = 0
    @JvmField
    var id_size = 0
    @JvmField
    var id_background = 0
    @JvmField
    var id_gty = 0
    @JvmField
    var id_minHeight = 0
    @JvmField
    var id_minWidth = 0
    @JvmField
    var id_dats = 0
    @JvmField
    var id_msgKey = 0
    /**
     * Created once in init; every measure, layout and attribute call on this node ends up on this
     * one TextImpl.
     */
    @JvmField
    val text: TextImpl
    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        text.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        text.onComLayout(changed, l, t, r, b)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        text.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        text.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): TextImpl {
        return text
    }

    override fun getComMeasuredHeight(): Int {
        return text.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return text.comMeasuredWidth
    }

    /**
     * Float, expression and object values get no handling here and go straight to the base class.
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
     * Returns true when a branch handled the key; unknown keys return whatever the base class
     * returns.
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        when {
            key == id_size -> {
                _textSize = value
            }
            key == id_color -> {
                _textColor = value
            }
            key == id_background -> {
                _background = value
            }
            // Minimum sizes reach the widget at once, unlike size, color and background, which
            // wait for apply.
            key == id_minHeight -> {
                View.applyMinHeight(text, value)
            }
            key == id_minWidth -> {
                View.applyMinWidth(text, value)
            }
            else -> {
                return super.setAttribute(key, value)
            }
        }
        return true
    }

    /**
     * Branches are tested top to bottom and the first matching id wins. A value that Utils.isEL
     * accepts is put in the view cache for this view and key instead of being applied, so neither
     * the held fields nor the widget change for it.
     */
    override fun setAttribute(key: Int, value: String?): Boolean {
        when {
            key == id_id -> {
                text.id(value ?: "")
            }
            key == id_text -> {
                when {
                    Utils.isEL(value) -> {
                        mViewCache.put(this, key, value, 2)
                    }
                    else -> {
                        _text = value;
                    }
                }
            }
            key == id_background -> {
                when {
                    Utils.isEL(value) -> {
                        mViewCache.put(this, key, value, 2)
                    }
                    else -> {
                        // Parsed here so apply can hand an integer color to the widget; the
                        // integer overload writes the same field.
                        _background = Color.parseColor(value);
                    }
                }
            }
            key == id_msgKey -> {
                when {
                    Utils.isEL(value) -> {
                        mViewCache.put(this, key, value, 2)
                    }
                    else -> {
                        text.msgKey(value ?: "")
                    }
                }
            }
            key == id_on_enter || key == id_textChanged || key == id_on_click -> {
                applyEvent(key, value)
            }
            key == id_color -> {
                when {
                    Utils.isEL(value) -> {
                        mViewCache.put(this, key, value, 2)
                    }
                    else -> {
                        _textColor = Color.parseColor(value)
                    }
                }
            }
            key == id_dats -> {
                when {
                    Utils.isEL(value) -> mViewCache.put(this, key, value, 2)
                    else -> text.dats(value)
                }
            }
            key == id_gty -> {
                when {
                    Utils.isEL(value) -> {
                        mViewCache.put(this, key, value, 2)
                    }
                    else -> {
                        // Only these three exact lowercase words change gravity; any other value
                        // leaves the gravity as it was yet still returns true. For example "left"
                        // gives CENTER_VERTICAL or LEFT.
                        when (value) {
                            "center" -> {
                                text.gravity = Gravity.CENTER
                            }
                            "left" -> {
                                text.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                            }
                            "right" -> {
                                text.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                            }
                        }
                    }
                }
            }
            key == id_hine_if_null -> {
                when {
                    Utils.isEL(value) -> mViewCache.put(this, key, value, 2)
                    else -> try {
                        // parseBoolean yields true only for "true" in any letter case; any other
                        // text, null included, yields false.
                        text.hideIfNull(java.lang.Boolean.parseBoolean(value))
                    } catch (e: Exception) {
                        // If the call throws, the error is logged and hideIfNull(false) is
                        // applied.
                        Logger.log(e);text.hideIfNull(false)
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
     * apply runs before parseComplete, so the widget already holds the text, color, background and
     * size when told parsing is over.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        text.parseComplete()
    }

    override fun apply() {
        // Every held value is written on each call, so the black and white defaults reach the
        // widget even when the template never set them; _text may still be null here.
        View.applyText(text, _text)
        View.applyTextColor(text, _textColor)
        View.applyBackground(text, _background)
        View.applyTextSize(text, _textSize)
    }

    override fun iWidget(): TextImpl {
        return text
    }

    /**
     * Turns each attribute name constant into the integer id that setAttribute compares against;
     * id_id, id_hine_if_null and the event ids are base-class fields. The forViewConstruction
     * context then builds the widget.
     */
    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_text = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT)
        id_color = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_COLOR)
        id_size = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_SIZE)
        id_background = vafCtxt.stringLoader.getStringId(Constant.ViewKey.BACKGROUND)
        id_gty = vafCtxt.stringLoader.getStringId(Constant.ViewKey.GTY)
        id_minHeight = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_HEIGHT)
        id_minWidth = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_WIDTH)
        id_dats = vafCtxt.stringLoader.getStringId(Constant.ViewKey.DATS)
        id_hine_if_null = vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)
        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)
        id_msgKey = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MSGKEY)
        val context = vafCtxt.forViewConstruction()

        text = TextImpl(context)
    }

    /**
     * Builder that gives the framework a fresh Text for each context and view cache passed to
     * build.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): Text {
            return Text(context, vc)
        }
    }
}
