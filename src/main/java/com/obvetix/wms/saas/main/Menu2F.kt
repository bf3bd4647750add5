/*
 * Shows the non-null children of BaseActivity.menu as a numbered list under the menu's name, and
 * opens an entry on tap or digit key. Row clicks and onKeyDown both pass a zero-based position to
 * onClick. onClick checks the entry's id, then hands it to the hosting BaseActivity through
 * startFromServer or startById, depending on BuildConfig.FROM_SERVER. The block it passes opens
 * CommonActivity with that id. init must run after the view exists, because the view getters call
 * requireView.
 */
package com.obvetix.wms.saas.main

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.I.OnClickListener
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.weiget.viewImpl.TitleImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.BuildConfig
import com.obvetix.wms.saas.CommonActivity
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.entity.MenuChildren

class Menu2F : BaseF(), OnClickListener {
    /**
     * Looked up again on every access through requireView, so reading it before the view is
     * created or after it is destroyed throws.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
    private val vTitle: TitleImpl get() = requireView().findViewById(R.id.vTitle)

    val adapter: Adapter by lazy { Adapter() }

    override fun init() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        val menu = BaseActivity.menu
        vTitle.right.setOnClickListener { back() }
        // Without a menu only the data-error message is shown; debug builds keep the screen open,
        // other builds close it.
        if (menu == null) {
            Translate.translate(Constant.TrasnKey.RF_DATA_ERROR).showMsg()
            if (!BuildConfig.DEBUG) finish()
        } else {
            vTitle.center.text = menu.name
            vTitle.left.setOnClickListener { back() }
            // Null children are dropped, and a null children list leaves the adapter empty.
            adapter.set(menu.children?.mapNotNull { it } ?: emptyList())
        }
    }

    override fun onKeyDown(keyCode: Int): Boolean {
        // KEYCODE_1 (8) selects the first entry
        val index = keyCode - 8 + 1
        if (index <= adapter.itemCount && index > 0) {
            onClick(recyclerView, index - 1)
            return true
        }
        return false
    }

    override fun onClick(recyclerView: RecyclerView, pos: Int) {
        val item = adapter.l.getOrNull(pos)
        // A position past the list end or an entry with a null or empty id shows the data-error
        // message instead of navigating.
        if (item == null || item.id.isNullOrEmpty()) {
            Translate.translate(Constant.TrasnKey.RF_DATA_ERROR).showMsg()
        } else {
            if (BuildConfig.FROM_SERVER) {
                (activity as BaseActivity).startFromServer(item) {
                    val intent = Intent()
                    intent.putExtra("id", item.id)
                    Api.withNav(item.id)
                    intent.setClass(requireActivity(), CommonActivity::class.java)
                    requireActivity().startActivity(intent)
                }
            } else {
                // An exception thrown inside this block is shown as a message and logged instead
                // of propagating.
                try {
                    (activity as BaseActivity).startById(item.id!!) {
                        val intent = Intent()
                        intent.putExtra("id", item.id)
                        Api.withNav(item.id)
                        intent.setClass(requireActivity(), CommonActivity::class.java)
                        requireActivity().startActivity(intent)
                    }
                } catch (e: Exception) {
                    (e.message ?: e.localizedMessage).showMsg()
                    Logger.log(e)
                }
            }
        }
    }


    override fun useTemplete(): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_wms_saas_main_menu2
    }

    inner class Adapter : RecyclerView.Adapter<Holder>() {

        val inflater by lazy {
            LayoutInflater.from(activity)
        }

        val l: MutableList<MenuChildren> = mutableListOf()

        /**
         * Replaces the whole list and redraws every row.
         */
        fun set(list: List<MenuChildren>) {
            l.clear()
            l.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = inflater.inflate(R.layout.view_main_menu_item2, parent, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = l.getOrNull(position) ?: return
            // Rows are numbered from 1 so the shown number matches the key mapping in onKeyDown.
            holder.with(item, position + 1)
            holder._root.setOnClickListener { onClick(recyclerView, position) }
        }

        override fun getItemCount(): Int = l.size

    }

    class Holder(root: View) : RecyclerView.ViewHolder(root) {

        val _root: View = root
        val index: TextView = root.findViewById(R.id.index)
        val text: TextView = root.findViewById(R.id.text)


        fun with(item: MenuChildren, pos: Int) {
            text.text = item.name
            index.text = pos.toString()

        }


    }


}
