/*
 * Wraps a BigImgImpl native widget as a VirtualView node: it reads template attributes, keeps the
 * image address and background in fields, and pushes them to the widget once parsing ends. The
 * constructor looks up each attribute id by name through the context's string loader, so
 * setAttribute can match incoming integer keys against them. Expression values are put into the
 * view cache instead of being applied, while literal values are either stored or forwarded
 * straight away. Measuring, layout and the native view are all delegated to the same BigImgImpl
 * instance.
 */
package com.obvetix.wms.base.weiget.viewBase

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.View
import com.obvetix.wms.base.weiget.viewImpl.BigImgImpl
import com.obvetix.wms.constant.Constant
import com.libra.Color
import com.libra.Utils
import com.libra.expr.common.ExprCode
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class BigImg(vafCtxt: VafContext, viewCache: ViewCache) :
    ViewBaseEns(vafCtxt, viewCache) {
    private var id_dats = 0
    private var id_url = 0
    private var id_background = 0
    /**
     * Background color held until apply(). It can be set as an int directly or parsed from a
     * string, and the later write wins.
     */
    private var _background: Int = -1
    /**
     * Image address held until apply(); a null literal is stored as an empty string.
     */
    private var _url: String = ""
    private val img: BigImgImpl

    init {
        id_id = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ID)
        id_background =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.BACKGROUND)
        id_url =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.URL)
        id_dats =
            vafCtxt.stringLoader.getStringId(Constant.ViewKey.DATS)
        id_hine_if_null = vafCtxt.stringLoader.getStringId(Constant.ViewKey.HIDE_IF_NULL)
        id_on_click = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_CLICK)
        id_on_enter = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_ENTER)
        id_textChanged = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_TEXT_CHANGED)
        val ctx = vafCtxt.forViewConstruction()
        // The widget is built from the VafContext's construction context, and getNativeView and
        // iWidget both return this same instance.
        img = BigImgImpl(ctx)
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        img.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        img.onComLayout(changed, left, top, right, bottom)
    }

    override fun comLayout(left: Int, top: Int, right: Int, bottom: Int) {
        // The base class records the bounds first, then the native widget is laid out at the same
        // coordinates.
        super.comLayout(left, top, right, bottom)
        img.comLayout(left, top, right, bottom)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        img.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getNativeView(): BigImgImpl {
        return img
    }

    override fun getComMeasuredHeight(): Int {
        return img.comMeasuredHeight
    }

    override fun getComMeasuredWidth(): Int {
        return img.comMeasuredWidth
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
        if (key == id_background) {
            _background = value
            return true
        }

        return super.setAttribute(key, value)
    }


    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        return when (key) {
            id_id -> {
                img.id(stringValue ?: "")
                true
            }
            id_url -> {
                // Strings that Utils.isEL recognizes as expressions are handed to mViewCache for
                // later binding rather than stored now; the branches below follow the same
                // pattern.
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    _url = stringValue ?: ""
                    return true
                }
            }
            id_background -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    // A literal color string is parsed at once, so a string and an int background
                    // both end up in _background.
                    val color = Color.parseColor(stringValue)
                    _background = color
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
                    img.dats(stringValue)
                    return true
                }
            }

            id_hine_if_null -> {
                if (Utils.isEL(stringValue)) {
                    mViewCache.put(this, key, stringValue, 2)
                    return true
                } else {
                    try {
                        // toBoolean gives true only for "true" in any letter case, so null or any
                        // other text means not hidden; if an exception is raised anyway, the
                        // widget is set not to hide.
                        img.hideIfNull(stringValue.toBoolean())
                    } catch (e: Exception) {
                        Logger.log(e)
                        img.hideIfNull(false)
                    }
                    return true
                }
            }
            else -> {
                return super.setAttribute(key, stringValue)
            }
        }
    }

    /**
     * Only the native widget's address is blanked here; _url and _background keep their last
     * values until new attributes overwrite them.
     */
    override fun reset() {
        super.reset()
        img.loadUrl("")
    }

    /**
     * The base handling runs first, then apply() moves the held fields into the widget, and only
     * then is parseComplete signalled, so the widget already has its final values at that point.
     */
    override fun onParseValueFinished() {
        super.onParseValueFinished()
        apply()
        img.parseComplete()
    }

    override fun apply() {

        img.setValue(_url)
        View.applyBackground(img, _background)
    }

    override fun iWidget(): BigImgImpl {
        return img
    }

    /**
     * Builder the framework calls to create a BigImg for a given context and cache.
     */
    companion object : ViewBase.IBuilder {
        override fun build(context: VafContext, vc: ViewCache): BigImg {
            return BigImg(context, vc)
        }
    }

}
