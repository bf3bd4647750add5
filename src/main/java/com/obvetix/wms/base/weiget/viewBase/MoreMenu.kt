/*
 * Adapts a MoreMenuImpl widget to the VirtualView template engine. Attribute keys arrive during
 * template parsing as ints or strings and are matched against ids resolved from the context's
 * string loader. Each value is then stored in an underscore field, sent straight to the widget, or
 * cached in mViewCache when it is an expression. When parsing ends, onParseValueFinished copies
 * the stored fields onto the widget through apply. Measuring, layout and the native view are all
 * delegated to the same moreMenu instance.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.graphics.drawable.GradientDrawable

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.MoreMenuImpl
import com.obvetix.wms.constant.Constant
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.TempleteView
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class MoreMenu(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache),
    TempleteView {
    /**
     * Background colour as an int. The default of -1 is what View.applyBackground receives when no
     * background key is set, and apply ignores this field whenever _cBackground is non-empty.
     */
    @JvmField
    var _background: Int = -1
    @JvmField
    var _minHeight: Int = -1
    @JvmField
    var _minWidth: Int = -1
    @JvmField
    var _text: String = ""
    /**
     * Text size used when the template gives none; it is pushed to the widget through
     * View.applyTextSize.
     */
    @JvmField
    var _textSize: Int = 21
    /**
     * 0xff000000 is opaque black in ARGB. The same value is the fallback when a text colour string
     * fails to parse.
     */
    @JvmField
    var _textColor: Int = 0xff000000.toInt()
    /**
     * Colour string for the rounded background. When it is non-null and non-empty, apply draws it
     * instead of _background.
     */
    @JvmField
    var _cBackground: String? = null

    /**
     * Key ids for this view's own attributes. They are filled in init and compared against
     * incoming keys in setAttribute, and they stay 0 until then.
     */
    @JvmField
    var id_background: Int = 0
    @JvmField
    var id_minHeight: Int = 0
    @JvmField
    var id_minWidth: Int = 0
    @JvmField
    var id_text: Int = 0
    @JvmField
    var id_textsize: Int = 0
    @JvmField
    var id_textcolor: Int = 0
    @JvmField
    var id_dats: Int = 0

    /**
     * Resolves every attribute name this view handles, including inherited ids such as
     * id_on_click, to the integer keys setAttribute receives. It must not touch moreMenu, whose
     * initializer runs after this block in declaration order.
     */
    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_background = vafCtxt.stringLoader.getStringId(Constant.ViewKey.BACKGROUND)
        id_minHeight = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_HEIGHT)
        id_minWidth = vafCtxt.stringLoader.getStringId(Constant.ViewKey.MIN_WIDTH)
        id_text = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT)
        id_textsize = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_SIZE)
        id_textcolor = vafCtxt.stringLoader.getStringId(Constant.ViewKey.TEXT_COLOR)
        id_dats = vafCtxt.stringLoader.getStringId(Constant.ViewKey.DATS)
        id_hine_if_null = vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)
        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)
        id_cornerBackground =  vafCtxt.stringLoader.getStringId(Constant.ViewKey.CORNER_BACKGROUND)

    }

    /**
     * Measure and layout calls all go to moreMenu, so the reported measured size is the widget's
     * own.
     */
    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        moreMenu.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        moreMenu.onComLayout(changed, l, t, r, b)
    }

    /**
     * Keeps the base class's own layout step, then lays the widget out at the same l, t, r, b.
     */
    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l, t, r, b)
        moreMenu.comLayout(l, t, r, b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) = moreMenu.measureComponent(widthMeasureSpec, heightMeasureSpec)


    override fun getNativeView(): MoreMenuImpl = moreMenu

    override fun getComMeasuredHeight() = moreMenu.comMeasuredHeight


    override fun getComMeasuredWidth() = moreMenu.comMeasuredWidth

    override fun setAttribute(key: Int, value: Float): Boolean = super.setAttribute(key, value)

    override fun setAttribute(key: Int, value: ExprCode?): Boolean = super.setAttribute(key, value)

    override fun setAttribute(key: Int, value: Any?): Boolean = super.setAttribute(key, value)

    /**
     * Returns true when one of this view's keys matched; any other key goes to the base class,
     * whose result is returned. A later call for the same key overwrites the stored value, which
     * reaches the widget only on the next apply.
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        var ret = true
        if (key == this.id_background) {
            _background = value
        } else if (key == this.id_textsize) {
            _textSize = value
        } else if (key == this.id_minWidth) {
            _minWidth = value
        } else if (key == this.id_minHeight) {
            _minHeight = value
        } else if (key == this.id_textcolor) {
            _textColor = value
        } else ret = super.setAttribute(key, value)
        return ret
    }

    // Expression (EL) values are cached and resolved later at binding time.
    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        var ret = true
        if (key == this.id_id) {
            // A null id becomes an empty string.
            moreMenu.id(stringValue ?: "")
        } else if (key == this.id_text) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                _text = stringValue ?: ""
            }
        } else if (key == this.id_background) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                // Literal colours go through the libra Color parser, unlike the text colour below,
                // which uses Android's.
                _background = Color.parseColor(stringValue)
            }
        } else if (key == this.id_textcolor) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                // An unparseable colour string falls back to opaque black and logs the exception
                // instead of failing the attribute.
                try {
                    _textColor = android.graphics.Color.parseColor(stringValue)
                } catch (e: Exception) {
                    _textColor = 0xff000000.toInt()
                    Logger.log(e)
                }
            }

        } else if (key == this.id_on_enter || key == this.id_textChanged || key == this.id_on_click) {
            // Click, enter and text-changed handlers all share the base class's applyEvent.
            applyEvent(key, stringValue)
        } else if (key == this.id_dats) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                // The data string is passed to the widget immediately rather than stored for
                // apply.
                moreMenu.dats(stringValue)
            }
        } else if (key == this.id_hine_if_null) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                try {
                    // Any value other than "true", ignoring case, gives false. If the call throws,
                    // the error is logged and false is applied.
                    moreMenu.hideIfNull(stringValue.toBoolean())
                } catch (e: Exception) {
                    Logger.log(e)
                    moreMenu.hideIfNull(false)
                }
            }
        } else if (key == this.id_cornerBackground) {
            if (Utils.isEL(stringValue)) {
                mViewCache.put(this, key, stringValue, 2)
            } else {
                _cBackground = stringValue
            }

        } else ret = super.setAttribute(key, stringValue)
        return ret
    }

    override fun reset() {
        super.reset()
    }

    /**
     * Order matters here. Base processing runs first, then apply pushes the stored fields onto the
     * widget, and only then are parseComplete and just called on it.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        moreMenu.parseComplete()
        moreMenu.just()

    }

    /**
     * Reads the fields as they are now, so it must run after every setAttribute call for the
     * template. For example, _cBackground = "#FF0000" yields a red rectangle with
     * ViewBaseEns.radius corners and _background is ignored. A null or "" value falls back to
     * View.applyBackground(_background).
     */
    override fun apply() {
        View.applyMinWidth(moreMenu, _minWidth)
        View.applyMinHeight(moreMenu, _minHeight)
        View.applyText(moreMenu, _text)
        View.applyTextSize(moreMenu, _textSize)
        View.applyTextColor(moreMenu, _textColor)
        if (_cBackground.isNullOrEmpty()) {
            View.applyBackground(moreMenu, _background)
        } else {
            moreMenu.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor(_cBackground))
                cornerRadius = ViewBaseEns.radius
            }
        }
    }

    override fun iWidget(): MoreMenuImpl = moreMenu


    /**
     * Only a Field argument is used: its iWidget() result is handed to moreMenu.load. Any other
     * object is ignored.
     */
    override fun load(field: Any) {
        if (field is Field) {
            moreMenu.load((field.iWidget()))
        }
    }

    /**
     * Single widget instance built with a context from forViewConstruction. Every delegating
     * method and apply target it.
     */
    @JvmField
    val moreMenu: MoreMenuImpl = MoreMenuImpl(vafCtxt.forViewConstruction())


    /**
     * Builder that lets the framework create a MoreMenu for a given context and view cache.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache) = MoreMenu(context, vc)
    }
}
