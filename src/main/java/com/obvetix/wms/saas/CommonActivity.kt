/*
 * Hosts the module page selected by the intent's "id" extra and closes itself when a global bus
 * event arrives. onCreate stores menuId and registers for EVENT_9999, and init checks the page
 * data and starts a fragment for its first entry. onDestroy undoes the registration and passes
 * null to Api.withNav.
 */
package com.obvetix.wms.saas

import android.os.Bundle
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.constant.Constant

class CommonActivity : BaseActivity(), Observer {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        menuId = intent?.getStringExtra("id") ?: ""
        GlobalBus.register(GlobalBus.EVENT_9999, this)
    }

    override fun init() {
        // A page that fails checkPage closes the activity, while a missing first entry or id only
        // shows a translated error and leaves the activity open.
        if (!checkPage(page)) {
            finish()
            return
        }
        val moduleData = page?.data?.getOrNull(0)
        if (moduleData == null || moduleData.id.isNullOrEmpty()) {
            logAndShow(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            return
        }
        startFragment(moduleData)
    }

    override fun onDestroy() {
        super.onDestroy()
        Api.withNav(null)
        // This call pairs with the registration made in onCreate.
        GlobalBus.unRegister(GlobalBus.EVENT_9999, this)
    }

    override fun onEvent(event: String, from: Any, value: String?) {
        when (event) {
            GlobalBus.EVENT_9999 -> {
                finish()
            }
        }
    }
}
