/*
 * Fragment that lists log lines in a RecyclerView and does not use the base template. On init it
 * reads from Logger when the page id is "log" and from RequestLogger otherwise. The lines arrive
 * through a callback; they are appended to the adapter's list and the view is refreshed, or a
 * fixed message is shown when none exist.
 */
package com.obvetix.wms.saas.clz

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.logger.RequestLogger
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.clz.base.BaseFragmentV1

class LogF : BaseFragmentV1() {
    override fun useTemplete(): Boolean {
       return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.log
    }

    override fun init() {
        val rv: RecyclerView? = rootView?.findViewById<RecyclerView>(R.id.rv)
        rv?.layoutManager = LinearLayoutManager(requireActivity())
        val adapter = Adapter()
        rv?.adapter = adapter

        // Any other page id, including a missing page, reads the request log.
        if (thisPage()?.id == "log") {
            Logger.read {
                if (it.isEmpty()) {
                    showMsg("没有日志")
                } else {
                    adapter.l.addAll(it)
                    // The whole batch arrives at once, so every row is redrawn.
                    adapter.notifyDataSetChanged()
                }
            }
        } else {
            RequestLogger.read {
                if (it.isEmpty()) {
                    showMsg("没有日志")
                } else {
                    adapter.l.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    class Holder(view: View): RecyclerView.ViewHolder(view) {
        val tv: TextView = view.findViewById(R.id.tv)
    }

    /**
     * Inner so it can call requireActivity for its inflater. That call runs when the adapter is
     * built, so the fragment must be attached by then.
     */
    inner class Adapter: RecyclerView.Adapter<Holder>() {
        val inflater: LayoutInflater = LayoutInflater.from(requireActivity())
        val l: MutableList<String> = mutableListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val v = inflater.inflate(R.layout.log_item, parent, false)
            return Holder(v)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.tv.text = l[position]
        }

        override fun getItemCount(): Int {
            return l.size
        }
    }
}
