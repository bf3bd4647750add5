/*
 * Runs a command shaped like name(key, value) that loads a value into the page data under the
 * resolved key, then calls next.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class SetParam(cmd: String, f: BaseF): GetValueExecuteAble(cmd, f) {
    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            val key = idOf(cmd.substring(cmd.indexOf("(")+1,cmd.indexOf(",")).trim())

            val value = cmd.substring(cmd.indexOf(",")+1,cmd.lastIndexOf(")")).trim()
            // The literal word data skips getValue and stores the whole data of the current
            // TmpDat.
            if (value == "data"){
                f.dats().load(key, dat.data())
                logComplete()
                next()
            }else{
                getValue(dat, value){
                    f.dats().load(key, it)
                    logComplete()
                    next()
                }
            }
        }catch (e:Exception){
            Logger.log(cmd)
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(e)
        }

    }

}
