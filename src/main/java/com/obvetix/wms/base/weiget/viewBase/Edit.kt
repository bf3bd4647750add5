/*
 * Declares a text-input element for the VirtualView framework that wraps one EditImpl and sends
 * every measure, layout and attribute call to it. The init block turns each attribute name in
 * ViewKey into an int id through the context's string loader, and the setAttribute overloads
 * compare incoming keys against those ids. Text, color, size, background and hint are held in
 * underscore fields and reach the EditImpl only through apply, which onParseValueFinished runs
 * before text.parseComplete. Other attributes go to the EditImpl as soon as they arrive, and
 * string values that Utils.isEL accepts are put into mViewCache instead of being applied.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.view.Gravity
import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant.ViewKey
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Edit(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache) {
    /**
     * Held values that apply copies onto text; until an attribute sets them, the defaults below
     * are used.
     */
    var _text: String? = null
    /**
     * 0xFF000000 is opaque black as an ARGB int.
     */
    var _textColor = 0xFF000000.toInt()
    var _textSize = 19
    /**
     * -0x1 is 0xFFFFFFFF with every bit set, which as an ARGB int is opaque white.
     */
    var _background = -0x1
    var _hint: String = ""
    /**
     * Gravity.CENTER_VERTICAL (0x10) or Gravity.LEFT (0x03) gives 0x13; no attribute changes this
     * value, because the gravity key is accepted without being stored.
     */
    var _gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
    /**
     * The wrapped EditImpl, assigned at the end of init once all ids are resolved.
     */
    val text: EditImpl
    /**
     * Attribute ids filled in by init from the string loader; each stays 0 until then.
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
    var id_hint_color = 0
    var id_max_length = 0
    var id_lenth_out_msg = 0
    var id_msgKey = 0
    var id_length_out_msg_key = 0

    /**
     * Measuring is delegated entirely to text, so its sizes are the ones getComMeasuredWidth and
     * getComMeasuredHeight report.
     */
    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        text.onComMeasure(widthMeasureSpec,heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        text.onComLayout(changed,l,t,r,b)
    }

    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        // Runs the base layout first, then gives text the same bounds.
        super.comLayout(l,t,r,b)
        text.comLayout(l,t,r,b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        text.measureComponent(widthMeasureSpec,heightMeasureSpec)
    }

    override fun getNativeView(): EditImpl {
        return text
    }

    override fun getComMeasuredHeight(): Int {
        return text.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return text.comMeasuredWidth
    }

    /**
     * Float, ExprCode and Any values get no handling of their own here and go straight to the base
     * class.
     */
    override fun setAttribute(key: Int, f: Float): Boolean {
        return super.setAttribute(key, f)
    }

    override fun setAttribute(key: Int, value: ExprCode?): Boolean {
        return super.setAttribute(key, value)
    }

    override fun setAttribute(key: Int, value: Any?): Boolean {
        return super.setAttribute(key, value)
    }

    /**
     * Size, color and background are only stored for apply, while min height, max length, min
     * width and focus index take effect on text at once. The gravity key returns true without any
     * effect, and unknown keys fall through to the base. Returns true whenever this class handled
     * the key.
     */
    override fun setAttribute(key: Int, i: Int): Boolean {
        var result = true
        if (key == id_size) {
            _textSize = i
        } else if (key == id_color) {
            _textColor = i
        } else if (key == id_background) {
            _background = i
        } else if (key == id_gravity) {
            // consumed without changing _gravity
        } else if (key == id_minHeight) {
            View.applyMinHeight(text, i)
        } else if (key == id_max_length) {
            text.maxLength(i)
        } else if (key == id_minWidth) {
            View.applyMinWidth(text, i)
        } else if (key == id_focu_index) {
            text.index(i)
        } else {
            result = super.setAttribute(key, i)
        }
        return result
    }

    /**
     * Keys are checked against the ids in turn, and the first match wins. For most keys, a value
     * that Utils.isEL accepts is put in mViewCache under this view and key with type 2 rather than
     * applied. Otherwise the value is stored or sent to text, and most setters get an empty string
     * in place of null. Unknown keys go to the base class, whose result is returned.
     */
    override fun setAttribute(key: Int, value: String?): Boolean {
        var result = true
        // id_id is not declared here; it comes from the base class and is resolved in init.
        if (key == id_id) {
            text.id(value?:"")
        } else if (key == id_text) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                _text = value
            }
        } else if (key == id_background) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                // The parsed color is only stored here and reaches text when apply runs.
                _background = Color.parseColor(value)
            }
        } else if (key == id_hint) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                _hint = (value?:"")
            }
        } else if (key == id_msgKey) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                text.msgKey(value?:"")
            }
        } else if (key == id_max_length) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                try {
                    // A null value gives -1. Text that is not an integer throws, is logged, and
                    // maxLength is then not called.
                    text.maxLength(value?.toInt() ?: -1)
                } catch (e: Exception) {
                    Logger.log(e)
                }
            }
        } else if (key == id_lenth_out_msg) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                text.lengthOutMsg(value?:"")
            }
        } else if (key == id_regex) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                text.regex(value)
            }
        } else if (key == id_on_enter || key == id_textChanged || key == id_on_click) {
            // The three event keys skip the isEL check and pass the raw value to applyEvent.
            applyEvent(key, value)
        } else if (key == id_color) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                _textColor = Color.parseColor(value)
            }
        } else if (key == id_key) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                text.key(value?:"")
            }
        } else if (key == id_dats) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                text.dats(value)
            }
        } else if (key == id_err_msg) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                text.errMsg(value)
            }
        } else if (key == id_input_method) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                text.typeWith(value)
            }
        } else if (key == id_hine_if_null) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                try {
                    // toBoolean gives true only for "true" in any letter case, so "yes" or null
                    // yields false.
                    text.hideIfNull(value?.toBoolean() ?: false)
                } catch (e: Exception) {
                    Logger.log(e)
                    text.hideIfNull(false)
                }
            }
        } else if (key == id_hint_color) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                try {
                    // A color that fails to parse is logged, and the hint falls back to opaque
                    // black, 0xFF000000.
                    text.setHintTextColor(Color.parseColor(value))
                } catch (e: Exception) {
                    Logger.log(e)
                    text.setHintTextColor(0xFF000000.toInt())
                }
            }
        } else if (key == id_length_out_msg_key) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                text.lengthOutMsgKey(value?:"")
            }
        } else {
            result = super.setAttribute(key, value)
        }
        return result
    }

    /**
     * iWidget and getNativeView both return the same EditImpl.
     */
    override fun iWidget(): EditImpl {
        return text
    }

    override fun reset() {
        super.reset()
    }

    override fun onParseValueFinished() {
        // The base finishes first, then apply pushes the held values, so the EditImpl already has
        // its text, colors and hint when parseComplete runs.
        super.onParseValueFinished()
        apply()
        text.parseComplete()
    }

    override fun apply() {
        // Copies every held value onto text in one pass: gravity is set directly, and the rest go
        // through the View helpers.
        View.applyText(text, _text)
        View.applyTextColor(text, _textColor)
        View.applyBackground(text, _background)
        View.applyTextSize(text, _textSize)
        text.gravity = _gravity
        View.applyHint(text, _hint)
    }

    companion object : ViewBase.IBuilder {
        /**
         * The companion object is the builder, and each build call creates a fresh Edit with the
         * given context and cache.
         */
        override fun build(context: VafContext, vc: ViewCache): Edit {
            return Edit(context, vc)
        }
    }

    init {
        // Each ViewKey name becomes the int id that the setAttribute overloads compare against.
        // id_id, id_hine_if_null and the three event ids are fields of the base class.
        var stringLoader = vafCtxt.stringLoader
        id_id = stringLoader.getStringId(ViewKey.ID)

        id_text = vafCtxt.stringLoader.getStringId(ViewKey.TEXT)
        id_color = vafCtxt.stringLoader.getStringId(ViewKey.TEXT_COLOR)
        id_size = vafCtxt.stringLoader.getStringId(ViewKey.TEXT_SIZE)
        id_background = vafCtxt.stringLoader.getStringId(ViewKey.BACKGROUND)
        id_gravity = vafCtxt.stringLoader.getStringId(ViewKey.GRAVITY)
        id_minHeight = vafCtxt.stringLoader.getStringId(ViewKey.MIN_HEIGHT)
        id_minWidth = vafCtxt.stringLoader.getStringId(ViewKey.MIN_WIDTH)
        id_hint = vafCtxt.stringLoader.getStringId(ViewKey.TEXT_HINT)
        id_regex = vafCtxt.stringLoader.getStringId(ViewKey.REGEX)
        id_key = vafCtxt.stringLoader.getStringId(ViewKey.KEY)
        id_dats = vafCtxt.stringLoader.getStringId(ViewKey.DATS)
        id_focu_index = vafCtxt.stringLoader.getStringId(ViewKey.INDEX)
        id_err_msg = vafCtxt.stringLoader.getStringId(ViewKey.ERR_MSG)
        id_input_method = vafCtxt.stringLoader.getStringId(ViewKey.METHOD)
        id_hine_if_null = vafCtxt.getStringLoader().getStringId(ViewKey.HIDE_IF_NULL)

        id_on_click = vafCtxt.stringLoader.getStringId(ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(ViewKey.ON_TEXT_CHANGED)
        id_hint_color = vafCtxt.stringLoader.getStringId(ViewKey.HINT_COLOR)
        id_max_length = vafCtxt.stringLoader.getStringId(ViewKey.MAX_LENGTH)
        id_lenth_out_msg = vafCtxt.stringLoader.getStringId(ViewKey.LENGTH_OUT_MSG)
        id_msgKey = vafCtxt.stringLoader.getStringId(ViewKey.MSGKEY)
        id_length_out_msg_key = vafCtxt.stringLoader.getStringId(ViewKey.LENGTH_OUT_MSG_KEY)
        // text is created last, after every id has been set.
        text = EditImpl(vafCtxt.forViewConstruction())
    }
}
