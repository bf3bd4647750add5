/*
 * Handles a Page response: a null body or a code other than "0" shows a message through the
 * activity, and otherwise the usable entries are cached and handed to func.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.entity.Page
import com.obvetix.wms.base.entity.PageData
import com.obvetix.wms.base.net.Callback

class PageAtCallback(private val activity: BaseActivity?, private val id:String, private val func: (List<PageData>) -> Unit): Callback<Page>() {
    override fun onComplete(t: Page?, responseMsg: String) {
        if ( t == null ) activity?.showMsg(responseMsg)
        else if ( t.code != "0") activity?.showMsg( t.message ?: responseMsg )
        else t.data?.filterNotNull()?.takeIf { it.isNotEmpty() }?.apply {
            Dats.pageCache.put(id, this)
            func(this)
        } ?: activity?.showMsg(responseMsg)
    }
    override fun onFailed(msg: String) { activity?.showMsg(msg) }
}
