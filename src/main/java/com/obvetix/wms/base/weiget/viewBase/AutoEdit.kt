/*
 * Wraps a native AutoEditImpl input as a vaf virtual-view component. init resolves each attribute
 * name to the engine's string id; setAttribute matches incoming keys against those ids and stores
 * the value, applies it to the native view at once, or, for expression strings, hands it to the
 * ViewCache. onParseValueFinished pushes the stored fields onto the native view and then calls
 * parseComplete. Measuring, layout and the native-view and widget accessors all delegate to the
 * one autoEdit instance.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.view.Gravity
import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.AutoEditImpl
import com.obvetix.wms.constant.Constant
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class AutoEdit(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache) {
    /**
     * Stays null when the text attribute is absent or is an expression; passed as is to setValue
     * in apply().
     */
    var _text: String? = null
    /**
     * Default text color, used unless a color attribute arrives as an Int or a literal color
     * string.
     */
    var _textColor = -0x1000000
    /**
     * Design-size units, not pixels; View.applyTextSize scales it by screen height before setting
     * it.
     */
    var _textSize = 19
    /**
     * Default background color, overwritten by the background attribute in either Int or string
     * form.
     */
    var _background = -0x1

    var _hint = ""

    var _gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

    /**
     * Attribute ids start at 0 and are filled from the string loader in init; setAttribute
     * compares incoming keys against them, so they must be set before any attribute arrives.
     */
    var id_text = 0
    var id_color = 0
    var id_size = 0
    var id_background = 0
    var id_gravity = 0
    var id_minHeight = 0
    var id_minWidth = 0
    var id_hint = 0

    var id_regex = 0
    var id_key = 0
    var id_dats = 0
    var id_focu_index = 0
    var id_err_msg = 0
    var id_input_method = 0

    /**
     * Native view built once in init; every measure, layout, value and attribute call on this
     * component reaches it.
     */
    val autoEdit: AutoEditImpl

    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): AutoEdit {
            return AutoEdit(context, vc)
        }

    }

    /**
     * Measurement and layout are fully delegated, so the sizes read back through
     * getComMeasuredWidth and getComMeasuredHeight are the native view's own.
     */
    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        autoEdit.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        autoEdit.onComLayout(changed, l, t, r, b)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        autoEdit.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        autoEdit.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): AutoEditImpl {
        return autoEdit
    }

    override fun getComMeasuredHeight(): Int {
        return autoEdit.getComMeasuredHeight()
    }

    override fun getComMeasuredWidth(): Int {
        return autoEdit.getComMeasuredWidth()
    }

    /**
     * Float, ExprCode and Any values get no handling of their own and go straight to the base
     * class.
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
     * Size, text color and background are only stored here and take effect in apply(); min sizes
     * and the focus index go straight to the native view. Handled keys return true, others return
     * the base class's answer.
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        var ret = true

        if (key == id_size) {
            _textSize = value
        } else if (key == id_color) {
            _textColor = value
        } else if (key == id_background) {
            _background = value
        } else if(key == id_gravity) {
            // gravity is accepted but not applied
        } else if(key == id_minHeight) {
            View.applyMinHeight(autoEdit, value)
        } else if(key == id_minWidth) {
            View.applyMinWidth(autoEdit, value)
        } else if (key == id_focu_index) {
            autoEdit.index(value)
        }  else {
            ret = super.setAttribute(key, value)
        }

        return ret
    }

    /**
     * For each handled key, a string that Utils.isEL reports as an expression is stored in
     * mViewCache with this view and key instead of being applied, while a literal is stored or
     * applied at once. Unhandled keys fall through to the base class.
     */
    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        var ret = true

        if (key == id_id) {
            autoEdit.id(stringValue ?: "")
        } else if (key == id_text) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                _text = stringValue
            }
        } else if (key == id_background) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                _background = Color.parseColor(stringValue)
            }
        } else if (key == id_hint) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                // A null literal becomes the empty string, which applyHint treats as no hint.
                _hint = stringValue ?: ""
            }
        } else if (key == id_regex) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                autoEdit.regex(stringValue)
            }
        } else if (key == id_on_enter || key == id_textChanged || key == id_on_click) {
            applyEvent(key, stringValue)
        } else if (key == id_color) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                _textColor = Color.parseColor(stringValue)
            }
        } else if (key == id_key) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                autoEdit.key(stringValue ?: "")
            }
        } else if (key == id_dats) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                autoEdit.dats(stringValue)
            }
        } else if (key == id_err_msg) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                autoEdit.errMsg(stringValue)
            }
        } else if (key == id_input_method) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                autoEdit.typeWith(stringValue)
            }
        } else if (key == id_hine_if_null) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                try {
                    // parseBoolean yields true only for "true" in any letter case; null or any
                    // other text yields false.
                    autoEdit.hideIfNull(java.lang.Boolean.parseBoolean(stringValue))
                } catch (e: Exception) {
                    Logger.log(e)
                    autoEdit.hideIfNull(false)
                }
            }
        } else {
            ret = super.setAttribute(key, stringValue)
        }

        return ret
    }

    override fun reset() {
        super.reset()
    }

    /**
     * Base processing runs first, then apply() pushes the stored fields, and only then is
     * parseComplete called, so the native view already has its final text and style at that point.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        autoEdit.parseComplete()
    }

    override fun apply() {
        // The value is set before styling; a null _text is passed through unchanged.
        autoEdit.setValue(_text)
        View.applyTextColor(autoEdit, _textColor)
        View.applyBackground(autoEdit, _background)
        View.applyTextSize(autoEdit, _textSize)
        autoEdit.setGravity(_gravity)

        View.applyHint(autoEdit, _hint)
    }

    override fun iWidget(): AutoEditImpl {
        return autoEdit
    }

    /**
     * Besides this class's own ids, it assigns the inherited id_id, id_hine_if_null, id_on_click,
     * id_on_enter and id_textChanged fields that setAttribute also checks.
     */
    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_text = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT)
        id_color = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_COLOR)
        id_size = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_SIZE)
        id_background = vafCtxt.stringLoader.getStringId(Constant.ViewKey.BACKGROUND)

        id_gravity = vafCtxt.stringLoader.getStringId(Constant.ViewKey.GRAVITY)
        id_minHeight = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_HEIGHT)
        id_minWidth = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_WIDTH)

        id_hint = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_HINT)

        id_regex = vafCtxt.stringLoader.getStringId(Constant.ViewKey.REGEX)
        id_key = vafCtxt.stringLoader.getStringId(Constant.ViewKey.KEY)
        id_dats = vafCtxt.stringLoader.getStringId(Constant.ViewKey.DATS)

        id_focu_index = vafCtxt.stringLoader.getStringId(Constant.ViewKey.INDEX)
        id_err_msg = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ERR_MSG)
        id_input_method = vafCtxt.stringLoader.getStringId(Constant.ViewKey.METHOD)
        id_hine_if_null = vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)

        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)

        // Created once, with the context from forViewConstruction, after all ids are resolved.
        autoEdit = AutoEditImpl(vafCtxt.forViewConstruction())
    }
}
