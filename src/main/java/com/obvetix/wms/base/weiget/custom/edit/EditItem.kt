/*
 * Builds one labelled input row for a LinkedEditItem and, through fill, adds the typed value to a
 * form map.
 */
package com.obvetix.wms.base.weiget.custom.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.obvetix.wms.base.R
import com.obvetix.wms.base.entity.LinkedEditItem
import com.obvetix.wms.base.weiget.FillAble
import com.obvetix.wms.base.weiget.viewImpl.EditImpl

class EditItem(ctxt: Context, val item: LinkedEditItem) : FillAble {
    override fun key(key: String) {

    }

    /**
     * Writes nothing when the item has no key or the value is null or converts to an empty string;
     * otherwise it overwrites any entry already under that key.
     */
    override fun fill(map: MutableMap<String, Any?>) {
        val k = item.key
        if(k.isNullOrEmpty()) return
        val v = right.value()
        if(v == null || v.toString().isNullOrEmpty()) return
        map[k!!] = v
    }

    val root: View
    val left: TextView
    val right: EditImpl

    init {
        // Inflated without a parent, so whoever uses this row must attach root themselves.
        root = LayoutInflater.from(ctxt).inflate(R.layout.view_edit_item, null, false)
        left = root.findViewById(R.id.left)
        right = root.findViewById<EditImpl>(R.id.right)

        right.hint = item.hint
        left.text = item.left
        right.setText(item.defValue)
        right.regex(item.regex)
    }
}
