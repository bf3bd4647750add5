/*
 * A callable action that logs an Exception built from the given message.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class BaseActivityLogMsg(private val msg:String): Function0<Unit> {
    override fun invoke() {
        Logger.log(Exception(msg))
    }
}
