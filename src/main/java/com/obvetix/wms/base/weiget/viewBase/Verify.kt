/*
 * Builds a virtual-view node for a verify widget: the companion builder creates it, the init block
 * resolves each attribute name to a string-loader id, and the setAttribute overloads route
 * incoming values by that id. Literal values are either kept in private fields or passed straight
 * to the wrapped VerifyImpl and its left, right and notice parts, while expression values go to
 * mViewCache instead. When parsing ends, onParseValueFinished pushes the stored background, text
 * sizes, text and hint onto the native widget through apply, then calls parseComplete on it.
 * Measure and layout calls are forwarded to the same VerifyImpl, which is also returned as the
 * native view and the widget.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.content.Context

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.VerifyImpl
import com.obvetix.wms.constant.Constant
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

import org.json.JSONObject

class Verify(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache) {
    /**
     * The companion object itself is the ViewBase.IBuilder, so it can be passed wherever a builder
     * is expected and yields a new Verify on each build call.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): com.obvetix.wms.base.weiget.viewBase.Verify {
            return com.obvetix.wms.base.weiget.viewBase.Verify(context, vc)
        }
    }

    /**
     * Each id_ field holds the string-loader id of one attribute name, is filled in the init block
     * and is compared against the incoming key in the setAttribute when branches; it stays 0 until
     * init runs.
     */
    private var id_key = 0
    private var id_background = 0
    private var id_text = 0
    private var id_dats = 0
    private var id_text_size = 0
    private var id_size = 0
    private var id_color = 0
    private var id_regex = 0
    private var id_focu_index = 0
    private var id_err_msg = 0
    private var id_hint = 0
    private var id_hide_if_null = 0
    /**
     * Native widget wrapped by this node; every layout, measuring and attribute effect ends up on
     * it or on its left, right and notice children.
     */
    private val verify: VerifyImpl

    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_background = vafCtxt.stringLoader.getStringId(Constant.ViewKey.BACKGROUND)
        id_text = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT)
        id_dats = vafCtxt.stringLoader.getStringId(Constant.ViewKey.DATS)
        id_key = vafCtxt.stringLoader.getStringId(Constant.ViewKey.KEY)
        id_text_size = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_SIZE)
        id_size = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ISIZE)
        id_color = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ICOLOR)
        id_regex = vafCtxt.stringLoader.getStringId(Constant.ViewKey.REGEX)
        id_focu_index = vafCtxt.stringLoader.getStringId(Constant.ViewKey.INDEX)
        id_err_msg = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ERR_MSG)
        id_hint = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_HINT)
        id_hide_if_null= vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)

        id_on_click = vafCtxt.stringLoader.getStringId(com.obvetix.wms.constant.Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(com.obvetix.wms.constant.Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(com.obvetix.wms.constant.Constant.ViewKey.ON_TEXT_CHANGED)

        // The widget is built from the context the VafContext supplies for view construction, only
        // after all attribute ids are resolved.
        val context: Context = vafCtxt.forViewConstruction()
        verify = VerifyImpl(context)
    }
    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        verify.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        verify.onComLayout(changed, l, t, r, b)
    }

    /**
     * Base layout bookkeeping runs first, then the native widget is placed at the same bounds.
     */
    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        verify.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        verify.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): VerifyImpl {
        return verify
    }

    override fun getComMeasuredHeight(): Int {
        return verify.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return verify.comMeasuredWidth
    }

    /**
     * These overloads add nothing and defer to the base class; only the Int and String overloads
     * handle keys of this widget.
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
     * Int values apply directly; the result is true for the keys handled here and otherwise
     * whatever the base class returns.
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        var ret = true
        when (key) {
            id_background -> {
                _background = value
            }

            // One int size sets all three text sizes: 20 makes the left, right and notice text 20
            // once apply runs.
            id_size -> {
                _l_size = value
                _r_size = value
                _t_size = value
            }

            // The index goes to the right part at once, unlike background and size, which wait for
            // apply.
            id_focu_index -> {
                verify.right.index(value)
            }

            else -> {
                ret = super.setAttribute(key, value)
            }
        }
        return ret
    }

    /**
     * A string is either a literal, applied now or stored until apply, or an expression detected
     * by Utils.isEL, which is put into mViewCache with this node and key instead of being applied.
     */
    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        var ret = true
        when (key) {
            id_id -> {
                // A null id becomes an empty string; key, text and hint are handled the same way.
                verify.id(stringValue ?: "")
            }

            id_text -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    _text = stringValue ?: ""
                }
            }

            id_on_enter, id_textChanged, id_on_click -> {
                applyEvent(key, stringValue)
            }

            // Single quotes are turned into double quotes before parsing, so single-quoted JSON is
            // accepted. Missing or non-int entries keep the current size: a value holding only a
            // LEFT entry of 14 sets the left size to 14 and leaves right and top at their earlier
            // values, 17 by default. Text that is not valid JSON is ignored.
            id_size -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else if (!stringValue.isNullOrEmpty()) {
                    try {
                        val jobj = JSONObject(stringValue.replace("'", "\""))
                        _l_size = getInt(jobj, com.obvetix.wms.constant.Constant.ViewKey.LEFT, _l_size)
                        _r_size = getInt(jobj, com.obvetix.wms.constant.Constant.ViewKey.RIGHT, _r_size)
                        _t_size = getInt(jobj, com.obvetix.wms.constant.Constant.ViewKey.TOP, _t_size)
                    } catch (_: Exception) {
                    }
                }
            }

            id_key -> {
                verify.key(stringValue ?: "")
            }

            id_background -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    _background = Color.parseColor(stringValue)
                }
            }

            id_dats -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    verify.dats(stringValue)
                }
            }

            // Unlike size, each entry is read with getString, so a missing entry throws and the
            // catch ends the branch: if RIGHT is absent, the left color is already set while the
            // right and notice colors stay as they were.
            id_color -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else if (!stringValue.isNullOrEmpty()) {
                    try {
                        val jobj = JSONObject(stringValue.replace("'", "\""))

                        verify.left.setTextColor(Color.parseColor(jobj.getString(com.obvetix.wms.constant.Constant.ViewKey.LEFT)))
                        verify.right.setTextColor(Color.parseColor(jobj.getString(com.obvetix.wms.constant.Constant.ViewKey.RIGHT)))
                        verify.notice.setTextColor(Color.parseColor(jobj.getString(com.obvetix.wms.constant.Constant.ViewKey.TOP)))
                    } catch (_: Exception) {
                    }
                }
            }

            id_hint -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    _hint = stringValue ?: ""
                }
            }

            id_regex -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    verify.right.regex(stringValue)
                }
            }

            id_err_msg -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    verify.errMsg(stringValue)
                }
            }

            // Only the text true, in any letter case, turns hiding on; null or any other text
            // gives false.
            id_hide_if_null -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                } else {
                    verify.hideIfNull(try { stringValue.toBoolean() }catch (ex: Exception) { Logger.log(ex); false })
                }
            }

            else -> {
                ret = super.setAttribute(key, stringValue)
            }
        }
        return ret
    }

    // Falls back to the given default when the key is missing or not an int
    private fun getInt(jobj: JSONObject, k: String, defV: Int): Int {
        return try {
            jobj.getInt(k)
        } catch (e: Exception) {
            defV
        }
    }

    override fun reset() {
        super.reset()
    }

    /**
     * Runs after the base class finishes its own parsing, so the stored fields hold their last
     * values when apply copies them; parseComplete comes last so the widget already has those
     * values when it is told parsing is done.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        verify.parseComplete()
    }

    /**
     * Copies the stored fields onto the native widget in one pass: background on the whole widget,
     * the three sizes on left, right and notice, the text as the widget value and the hint on the
     * right part. Fields never set still pass their defaults, such as a background of -1 and a
     * size of 17.
     */
    override fun apply() {
        View.applyBackground(verify, _background)
        View.applyTextSize(verify.left, _l_size)
        View.applyTextSize(verify.right, _r_size)
        View.applyTextSize(verify.notice, _t_size)
        verify.setValue(_text)
        View.applyHint(verify.right, _hint)
    }

    override fun iWidget(): VerifyImpl { return verify }

    /**
     * Pending values written by setAttribute and read only by apply; the defaults are used when no
     * attribute sets them.
     */
    private var _background = -1
    private var _text = ""
    private var _l_size = 17
    private var _r_size = 17
    private var _t_size = 17
    private var _hint = ""
}
