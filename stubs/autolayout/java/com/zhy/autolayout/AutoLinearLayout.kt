// Stand-in for the AutoLayout library (com.zhy.autolayout, not served by any registry): only the members the app calls.
package com.zhy.autolayout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zhy.autolayout.utils.AutoUtils

/** A LinearLayout whose children are scaled from design pixels before they are measured. */
open class AutoLinearLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!isInEditMode) for (i in 0 until childCount) AutoUtils.auto(getChildAt(i))
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
