/*
 * Handles the language-list response: a null entity, a code other than "0" or a transport failure
 * goes to onError, while success replaces the contents of Translate.langs and passes that same
 * list to func.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.entity.LangEntity
import com.obvetix.wms.base.entity.LangEntityData
import com.obvetix.wms.base.net.Callback

class EnableLangsCallback(
    private val onError :(String) ->Unit,
    private val func: ((List<LangEntityData>) -> Unit)
) :Callback<LangEntity>() {
    override fun onComplete(t: LangEntity?, responseMsg: String) {
        if (t == null) {
            onError(responseMsg)
        } else if (t.code !="0") {
            // When the body carries no message, the raw response text is used instead.
            onError(if (t.message.isNullOrEmpty()) responseMsg else t.message)
        } else {
            // A null data field leaves Translate.langs empty.
            Translate.langs.clear()
            Translate.langs.addAll(t.data ?: listOf())
            func(Translate.langs)
        }
    }

    override fun onFailed(msg: String) {
        onError(msg)
    }
}
