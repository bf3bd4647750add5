/*
 * Callback interface that hands implementers a RecyclerView and an integer position.
 */
package com.obvetix.wms.base.I

import androidx.recyclerview.widget.RecyclerView

interface OnClickListener {
    fun onClick(recyclerView: RecyclerView, pos: Int)
}
