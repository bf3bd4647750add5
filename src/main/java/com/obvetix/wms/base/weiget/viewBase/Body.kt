/*
 * Exposes a BodyImpl native widget as a VirtualView node whose own attributes are two event
 * scripts, load and submit. These are forwarded to the widget under their constant names, and
 * every other key goes to the base class. Measuring and layout are delegated to BodyImpl, but the
 * measured size reported upward is always zero and nothing is drawn on the canvas.
 */
package com.obvetix.wms.base.weiget.viewBase

import android.graphics.Canvas

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.weiget.viewImpl.BodyImpl
import com.obvetix.wms.constant.Constant
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Body(vafCtxt: VafContext, viewCache: ViewCache) :
    ViewBaseEns(vafCtxt, viewCache) {
    private var id_onLoad: Int = 0
    private var id_submit: Int = 0
    private val body: BodyImpl

    init {
        id_onLoad = vafCtxt.stringLoader.getStringId(Constant.ViewKey.ON_LOAD)
        id_submit = vafCtxt.stringLoader.getStringId(Constant.ViewKey.SUBMIT)
        body = BodyImpl(vafCtxt.forViewConstruction())
    }

    override fun apply() {

    }

    override fun iWidget(): BodyImpl {
        return body
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        body.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        body.onComLayout(changed, left, top, right, bottom)
    }

    override fun comLayout(left: Int, top: Int, right: Int, bottom: Int) {
        super.comLayout(left, top, right, bottom)
        body.comLayout(left, top, right, bottom)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        body.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComDraw(canvas: Canvas?) {

    }



    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        return when (key) {
            id_onLoad -> {
                // A null script is passed on as an empty string; the same applies to submit below.
                body.event(Constant.ViewKey.ON_LOAD, stringValue ?: "")
                true
            }
            id_submit -> {
                body.event(Constant.ViewKey.SUBMIT, stringValue ?: "")
                true
            }
            else -> {
                return super.setAttribute(key, stringValue)
            }
        }
    }

    override fun getNativeView(): BodyImpl {
        return body
    }

    override fun getComMeasuredHeight(): Int {
        // Returns zero whatever BodyImpl measured, so the parent's layout sees this node as taking
        // no space; the width below does the same.
        return 0
    }

    override fun getComMeasuredWidth(): Int {
        return 0
    }

    override fun reset() {
        super.reset()
    }

    override fun onParseValueFinished() {
        super.onParseValueFinished()
        // parseComplete is signalled after the base finishes parsing; apply() is empty, so there
        // are no held values to push first.
        body.parseComplete()
    }

    companion object : ViewBase.IBuilder {

        /**
         * Name constant for this element; the builder below does not use it.
         */
        val ID = "body"

        override fun build(context: VafContext, vc: ViewCache): Body {
            return Body(context, vc)
        }

    }
}
