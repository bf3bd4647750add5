/*
 * Wraps a BtnImpl button widget as a VirtualView node. Template attributes arrive one at a time
 * through the setAttribute overloads. Expression strings are parked in the view cache; size,
 * color, text and background values are held in fields; and id, message key, data, visibility and
 * gravity go straight to the widget. When parsing finishes, apply() writes the held fields to the
 * widget in one pass, and parseComplete is signalled after that. Measuring and layout are
 * delegated to the same BtnImpl, which also gets a reference back to this node at construction.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.graphics.drawable.GradientDrawable
import android.view.Gravity

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.BtnImpl
import com.obvetix.wms.constant.Constant
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Btn(vafCtxt: VafContext, viewCache: ViewCache) :
    ViewBaseEns(vafCtxt, viewCache) {
    /**
     * Color string for a rounded background; when it is non-empty, apply() uses it in place of
     * _background.
     */
    private var _cBackground: String? = null
    private var id_gty: Int = 0
    private var id_msgKey: Int = 0
    /**
     * The minimum sizes stay -1 unless an int min width or min height attribute arrives; apply()
     * passes them on as they are.
     */
    private var _minHeight: Int = -1;
    private var _minWidth: Int = -1;
    private var _text: String = ""
    /**
     * Default text size, used unless an int text-size attribute replaces it.
     */
    private var _textSize: Int = 21;
    /**
     * Default text color, also restored when a string color fails to parse.
     */
    private var _textColor = -16777216
    private var id_text = 0
    private var id_textsize = 0
    private var id_textcolor = 0
    private var id_minHeight: Int = 0
    private var id_minWidth: Int = 0
    private var id_background: Int = 0
    private var _background: Int = -1
    private var id_dats: Int = 0
    private val btn: BtnImpl

    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_background =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.BACKGROUND)

        id_minHeight =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_HEIGHT)

        id_minWidth =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_WIDTH)

        id_text =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT)

        id_textsize =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_SIZE)

        id_textcolor =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_COLOR)

        id_dats =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.DATS)

        id_hine_if_null = vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)
        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)
        id_cornerBackground =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.CORNER_BACKGROUND)
        id_gty =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.GRAVITY)
        id_msgKey =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.MSGKEY)


        btn = BtnImpl(vafCtxt.forViewConstruction())
        // The widget receives this node before any attribute is set, so it can reach back to it
        // from the start.
        btn.withViewBase(this)
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        btn.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        btn.onComLayout(changed, left, top, right, bottom)
    }

    override fun comLayout(left: Int, top: Int, right: Int, bottom: Int) {
        super.comLayout(left, top, right, bottom)
        btn.comLayout(left, top, right, bottom)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        btn.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): BtnImpl {
        return btn
    }

    override fun getComMeasuredHeight(): Int {
        return btn.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return btn.comMeasuredWidth
    }

    override fun setAttribute(key: Int, value: Float): Boolean {
        return super.setAttribute(key, value)
    }

    override fun setAttribute(key: Int, value: ExprCode?): Boolean {
        return super.setAttribute(key, value)
    }

    override fun setAttribute(key: Int, value: Any?): Boolean {
        return super.setAttribute(key, value)
    }

    override fun setAttribute(key: Int, value: Int): Boolean {
        // Int values for these five keys are only stored and take effect at the next apply(); any
        // other key falls through to the base class.
        when (key) {
            id_background -> {
                _background = value
                return true
            }
            id_textsize -> {
                _textSize = value
                return true
            }
            id_minWidth -> {
                _minWidth = value
                return true
            }
            id_minHeight -> {
                _minHeight = value
                return true
            }
            id_textcolor -> {
                _textColor = value
                return true
            }

        }
        return super.setAttribute(key, value)
    }

    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        return when (key) {
            id_id -> {
                // A null id becomes an empty string.
                btn.id(stringValue ?: "")
                true
            }
            id_text -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    _text = stringValue ?: ""
                    return true
                }
            }
            id_background -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    // Parsed at once, so a string background and an int background both land in
                    // _background and whichever comes later wins.
                    val color = Color.parseColor(stringValue)
                    _background = color
                    return true
                }
            }
            id_msgKey -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    btn.msgKey(stringValue ?: "")
                    return true
                }
            }
            id_textcolor -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    try {
                        // Text color uses the Android parser; the exception it throws for an
                        // unknown color is caught, and the default value is restored.
                        _textColor = android.graphics.Color.parseColor(stringValue)
                    } catch (e: Exception) {
                        _textColor = -16777216
                        Logger.log(e)
                    }

                    return true
                }
            }
            id_on_enter, id_textChanged, id_on_click -> {
                applyEvent(key, stringValue)
                true
            }
            id_dats -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    btn.dats(stringValue)
                    return true
                }
            }

            id_hine_if_null -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    try {
                        // toBoolean is true only for "true" in any letter case, so null or other
                        // text means not hidden; any exception also falls back to not hiding.
                        btn.hideIfNull(stringValue.toBoolean())
                    } catch (e: Exception) {
                        Logger.log(e)
                        btn.hideIfNull(false)
                    }
                    return true
                }
            }
            id_cornerBackground -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    // Only stored here; apply() decides whether it replaces the plain background.
                    _cBackground = stringValue
                    return true
                }
            }
            id_gty -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    // Only "left", "center" and "right" are matched. "left" centers the text
                    // vertically and aligns it left, "right" mirrors that, and "center" centers it
                    // on both axes. Any other value, or null, leaves the current gravity
                    // unchanged.
                    stringValue?.apply {
                        when (stringValue) {
                            "left" -> btn.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                            "center" -> btn.gravity = Gravity.CENTER
                            "right" -> btn.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                        }
                    }

                    return true
                }
            }
            else -> {
                return super.setAttribute(key, stringValue)
            }
        }
    }

    override fun reset() {
        super.reset()
    }

    override fun onParseValueFinished() {
        super.onParseValueFinished()
        // The base handling runs first, then apply() writes the held fields, and parseComplete
        // comes last, so the widget already carries its final text, sizes and background.
        apply()
        btn.parseComplete()
    }

    override fun apply() {

        // Minimum sizes are applied first, then the text with its size and color, and the
        // background last.
        View.applyMinWidth(btn, _minWidth)
        View.applyMinHeight(btn, _minHeight)

        View.applyText(btn, _text)
        View.applyTextSize(btn, _textSize)
        View.applyTextColor(btn, _textColor)

        // With a corner color set, _background is ignored entirely; for example, a corner color
        // given together with an int background shows only the corner color.
        if (_cBackground.isNullOrEmpty()) {
            View.applyBackground(btn, _background)
        } else {
            val drawable = GradientDrawable()//创建drawable
            drawable.shape = GradientDrawable.RECTANGLE
            // The corner color string is parsed here, at apply time, not when the attribute was
            // set.
            drawable.setColor(Color.parseColor(_cBackground))
            // The corner radius is the shared ViewBaseEns.radius value, the same for every button.
            drawable.cornerRadius = ViewBaseEns.radius

            btn.background = drawable
        }

    }

    override fun iWidget(): BtnImpl {
        return btn
    }

    /**
     * Builder the framework calls to create a Btn for a given context and cache.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): Btn {
            return Btn(context, vc)
        }
    }

}
