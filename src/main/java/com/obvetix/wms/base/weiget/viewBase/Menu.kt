/*
 * Lays out a menu as an NVHLayout subclass. mOrientation is set to 0 before mNative is built with
 * Constant.ID.MENU, and the menu then passes itself to mNative.setVirtualViewOnly. Measuring and
 * layout go to mNative. comLayout records the draw origin in mDrawLeft and mDrawTop before laying
 * mNative out, without calling the base comLayout.
 */
package com.obvetix.wms.base.weiget.viewBase

import com.obvetix.wms.constant.Constant
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache
import com.tmall.wireless.vaf.virtualview.view.nlayout.NVHLayout
import com.tmall.wireless.vaf.virtualview.view.nlayout.NativeLayoutImpl

class Menu(context: VafContext, viewCache: ViewCache?) : NVHLayout(context, viewCache) {

	init {
		mOrientation = 0
	}

	@JvmField
	val mNative: NativeLayoutImpl = NativeLayoutImpl(context.forViewConstruction(), Constant.ID.MENU)

	init {
		mNative.setVirtualViewOnly(this)
	}

	override fun getNativeView(): NativeLayoutImpl {
		return mNative
	}

	override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		mNative.measure(widthMeasureSpec, heightMeasureSpec)
	}

	override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		mNative._onLayout(changed, l, t, r,b)
	}

	override fun comLayout(l: Int, t: Int, r: Int, b: Int) {
		mDrawLeft = l
		mDrawTop = t
		mNative.layout(l, t, r, b)
	}

	companion object : ViewBase.IBuilder {
		override fun build(context: VafContext, vc: ViewCache): Menu {
			return Menu(context, vc)
		}
	}
}
