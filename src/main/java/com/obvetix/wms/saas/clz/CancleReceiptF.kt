/*
 * Lets the user look up a receipt container by the code typed into "editInput", list each non-null
 * container's header code with its summed detail quantity, and withdraw the receipt of one
 * selected row. The "askApi2QueryReceiptContainer" link runs the lookup. A successful lookup
 * stores the response in to2ClosedContainer and the code in _code, then fillCloseList rebuilds the
 * rows. Tapping a row toggles selected_pos, which the bind hook turns into a border. The
 * CANCLE_RECEIPT link posts the selected header id and, on success, repeats the lookup with the
 * stored code.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.receipt.Data
import com.obvetix.wms.saas.entity.receipt.ToClosedContainerEntity
import java.math.BigDecimal

/**
 * 收货-撤回收货:
 *
 * 需要先查询容器信息
 *
 * 显示主容器和总收货量
 */
class CancleReceiptF:BaseFragmentV1() {

    companion object{
        /**
         * Serves both as the page id that turns on the list setup in init and as the link
         * convention that starts cancleReceipt.
         */
        const val CANCLE_RECEIPT = "cancleReceipt"
    }

    /**
     * Code of the last successful lookup; it is cleared before each manual lookup, so a failed
     * lookup leaves no code for a later refresh.
     */
    var _code: String? = null
    var to2ClosedContainer: ToClosedContainerEntity?=null

    /**
     * Row maps with "key" (header code) and "value" (summed quantity), rebuilt by fillCloseList
     * and handed to the list as its data.
     */
    val l = mutableListOf<MutableMap<String, String>>()
    /**
     * Index of the highlighted row, or -1 for none; every lookup resets it because the rows are
     * replaced.
     */
    var selected_pos = -1

    override fun init() {
        when(thisPage()?.id){
            CANCLE_RECEIPT->{
                val list_impl = listAt("list")

                // Runs the default binding first, then sets or clears the border, so a view bound
                // again for another position doesn't keep an old highlight.
                list_impl?.bindMethod = { viewHolder, position, dats ->
                    list_impl.superBind.invoke(viewHolder, position, dats)

                    if(selected_pos == position)
                        viewHolder.root.setBackgroundResource(com.obvetix.wms.base.R.drawable.base_selected_border)
                    else viewHolder.root.background = null
                }

                list_impl?.setOnClickListener {
                    // Tapping the selected row again clears the selection; tapping any other row
                    // moves it there.
                    if(selected_pos == it) selected_pos = -1
                     else selected_pos = it

                    list_impl.notifyDataSetChanged()
                }
            }
        }
    }

    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {

        when(conventions){
            "askApi2QueryReceiptContainer"->{
                getWidgetValueById(true,"editInput"){
                    _code = null
                    askApi2QueryReceiptContainer(false, it)
                }

                return true
            }
            CANCLE_RECEIPT->{
                cancleReceipt()
                return true
            }
        }

        return super.link(conventions, id, event, from, value)
    }

    fun askApi2QueryReceiptContainer(ignoreError: Boolean, code: String?) {
        // Selection, stored response and shown rows are cleared before the code is checked, so an
        // empty code or a failed request leaves an empty list.
        selected_pos = -1
        to2ClosedContainer = null
        val impl = listAt("list")
        impl?.setValue(null)

        if(code.isNullOrEmpty()){
            if(!ignoreError) showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            return
        }

        Net.post()
            .url(Api.Receipt.FIND_CONTAINER_BY_CODE)
            .byF(this)
            .value(code)
            .execute(object : Callback<ToClosedContainerEntity>() {
                override fun onComplete(t: ToClosedContainerEntity?, responseMsg: String ) {
                    if(t == null) {
                        if(!ignoreError) showMsg(responseMsg)
                        return
                    }
                    // Only a response code of exactly 0 counts as success; null or any other value
                    // is reported as an error unless ignoreError is set.
                    if(t.code == null || t.code != 0){
                        if(!ignoreError) showMsg(t.message,responseMsg)
                        return
                    }

                    /* 更新记录的code信息 */
                    _code = code
                    to2ClosedContainer = t
                    fillCloseList()
                }

                override fun onFailed(msg: String) {
                    if(!ignoreError) showMsg(msg)
                }
            })
    }

    /**
     * 显示所有有值的容器信息
     */
    fun fillCloseList() {
        l.clear()
        to2ClosedContainer?.data?.forEach {
            // Null entries are skipped, so row n lines up with entry n of data after
            // filterNotNull, which cancleReceipt relies on.
            if (it == null) return@forEach
            val row_dat = mutableMapOf<String, String>()
            l.add(row_dat)

            row_dat["key"] = it.receiptContainerHeader?.code ?: ""
            /* 统计数量 */
            var qty = BigDecimal.ZERO
            // Sums totalQty over the details, treating null details or quantities as zero; for
            // example 3, null and 2.5 give 5.5.
            it.receiptContainerDetails?.forEach {
                qty += (it?.totalQty ?: BigDecimal.ZERO)
            }
            row_dat["value"] =qty.display()
        }

        val impl = listAt("list")
        impl?.setValue(l)
    }

    fun cancleReceipt() {
        if(-1 == selected_pos){
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_ITEM))
            return
        }

        val impl = listAt("list")
        // No selection, no index from the list, or no matching container all show the same
        // select-item message.
        val passdat = impl?.mSelectedAt(selected_pos)
        if(passdat == null){
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_ITEM))
            return
        }

        val act_req: Data? = to2ClosedContainer?.data?.filterNotNull()?.getOrNull(passdat)

        if(act_req == null){
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_ITEM))
            return
        }

        Net.post()
            .url(Api.Receipt.CANCLE_CHECKIN)
            .byF(this)
            .`object`(listOf(act_req.receiptContainerHeader?.id ?: ""))
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    if(t == null){
                        showMsg(responseMsg)
                        return
                    }
                    if(t.error()){
                        showMsg(t._msg(), responseMsg)
                        return
                    }

                    // The lookup then runs again with ignoreError true, so a failed refresh stays
                    // silent and only the success message is shown.
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))

                    /* 再推进一次查询的量 */
                    askApi2QueryReceiptContainer(true, _code)
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

}
