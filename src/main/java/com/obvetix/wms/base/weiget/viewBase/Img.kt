/*
 * Declares an image element for the VirtualView framework that wraps one ImgImpl and forwards
 * measure and layout to it. The setAttribute overloads store url, background and corner background
 * for later and pass id and dats straight to the ImgImpl. String values that Utils.isEL accepts go
 * to mViewCache instead. onParseValueFinished runs apply, which sets the url and chooses either a
 * plain background color or a rounded rectangle, and then calls img.parseComplete. reset also
 * calls img.loadUrl with an empty string after the base reset.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.graphics.drawable.GradientDrawable
import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.ImgImpl
import com.obvetix.wms.constant.Constant.ViewKey
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Img(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache) {
    /**
     * When this is non-null and non-empty, apply draws a rounded rectangle in its color in place
     * of _background.
     */
    var _cBackground: String? = null
    /**
     * -0x1 is 0xFFFFFFFF, which as an ARGB int is opaque white.
     */
    var _background = -0x1
    /**
     * Stays empty until a url attribute sets it; apply passes it to img.setValue either way.
     */
    var _url: String = ""
    val img: ImgImpl
    var id_background = 0
    var id_url = 0
    var id_dats = 0

    /**
     * Measuring is delegated entirely to img, which also supplies the reported measured width and
     * height.
     */
    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        img.onComMeasure(widthMeasureSpec,heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        img.onComLayout(changed,l,t,r,b)
    }

    /**
     * Runs the base layout first, then gives img the same bounds.
     */
    override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
        super.comLayout(l,t,r,b)
        img.comLayout(l,t,r,b)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        img.measureComponent(widthMeasureSpec,heightMeasureSpec)
    }

    override fun getNativeView(): ImgImpl {
        return img
    }

    override fun getComMeasuredHeight(): Int {
        return img.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return img.comMeasuredWidth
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
     * Only the background is read as an Int here, and it is stored until apply rather than set
     * now.
     */
    override fun setAttribute(key: Int, i: Int): Boolean {
        var result = true
        if (key == id_background) {
            _background = i
        } else {
            result = super.setAttribute(key, i)
        }
        return result
    }

    /**
     * The first matching key wins. For the stored keys, a value that Utils.isEL accepts goes to
     * mViewCache with type 2 instead of being stored. Returns true when this class handled the key
     * and the base result otherwise.
     */
    override fun setAttribute(key: Int, value: String?): Boolean {
        var result = true
        if (key == id_id) {
            img.id(value?:"")
        } else if (key == id_url) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                _url = value?:""
            }
        } else if (key == id_background) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                _background = Color.parseColor(value)
            }
        } else if (key == id_on_enter || key == id_textChanged || key == id_on_click) {
            // The three event keys skip the isEL check and pass the raw value to applyEvent.
            applyEvent(key, value)
        } else if (key == id_dats) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                img.dats(value)
            }
        } else if (key == id_hine_if_null) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                try {
                    // Only "true" in any letter case gives true; null gives false.
                    img.hideIfNull(value?.toBoolean() ?: false)
                } catch (e: Exception) {
                    Logger.log(e)
                    img.hideIfNull(false)
                }
            }
        } else if (key == id_cornerBackground) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, key, value, 2)
            } else {
                // Stored as given, including null; apply treats null and empty the same way.
                _cBackground = value
            }
        } else {
            result = super.setAttribute(key, value)
        }
        return result
    }

    override fun iWidget(): ImgImpl {
        return img
    }

    override fun reset() {
        super.reset()
        // After the base reset, img is handed an empty string, and the next apply sets the url
        // again through setValue.
        img.loadUrl("")
    }

    override fun onParseValueFinished() {
        // apply runs before parseComplete, so img already has its url and background when
        // parseComplete is called.
        super.onParseValueFinished()
        apply()
        img.parseComplete()
    }

    override fun apply() {
        img.setValue(_url)
        // Example: with _cBackground null or "", View.applyBackground uses _background (white by
        // default). With any other string, the string is parsed by Color.parseColor and drawn as a
        // rectangle with rounded corners, and _background is ignored.
        if (_cBackground == null || _cBackground!!.isEmpty()) {
            View.applyBackground(img, _background)
        } else {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.setColor(Color.parseColor(_cBackground))
            // radius is read from ViewBaseEns itself rather than from this instance, so every
            // rounded Img gets the same corner size.
            drawable.cornerRadius = (ViewBaseEns.radius).toFloat()
            img.background = drawable
        }
    }

    companion object : ViewBase.IBuilder {
        /**
         * Companion builder: each build call creates a new Img with the given context and cache.
         */
        override fun build(context: VafContext, vc: ViewCache): Img {
            return Img(context, vc)
        }
    }

    init {
        // id_id, id_hine_if_null, id_cornerBackground and the three event ids are base-class
        // fields that are resolved here.
        id_id = vafCtxt.stringLoader.getStringId(ViewKey.ID)
        id_background = vafCtxt.stringLoader.getStringId(ViewKey.BACKGROUND)
        id_url = vafCtxt.stringLoader.getStringId(ViewKey.URL)
        id_dats = vafCtxt.stringLoader.getStringId(ViewKey.DATS)
        id_hine_if_null = vafCtxt.getStringLoader().getStringId(ViewKey.HIDE_IF_NULL)

        id_on_click = vafCtxt.stringLoader.getStringId(ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(ViewKey.ON_TEXT_CHANGED)
        id_cornerBackground = vafCtxt.getStringLoader().getStringId(ViewKey.CORNER_BACKGROUND)
        // img is created last, after every id has been set.
        img = ImgImpl(vafCtxt.forViewConstruction())
    }
}
