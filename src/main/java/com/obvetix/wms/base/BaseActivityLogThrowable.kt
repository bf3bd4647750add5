/*
 * A callable action that passes the stored Throwable to Logger.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class BaseActivityLogThrowable(val t:Throwable): Function0<Unit> {
    override fun invoke() {
        Logger.log(t)
    }
}
