/*
 * Derives an earlier date from a typed one: an 8-character input is parsed, moved back
 * daysToExpire days and written to edit1. A parse failure clears edit2 and shows a translated
 * error.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref

class ExpireDateBackward(private val ignore: Ref.BooleanRef, private val calendar: Calendar, private val formatter: SimpleDateFormat, private val daysToExpire: Int, private val edit1: EditImpl, private val edit2: EditImpl, private val f: ReceiptF) : (String) -> Unit{
    override fun invoke(p1: String) {
        // The flag is raised around this class's own setText calls, so a change event caused by
        // those writes is skipped here.
        if (ignore.element) return
        // Input of any other length is ignored until the field holds exactly 8 characters.
        if (p1.length == 8) {
            try {
                calendar.time = formatter.parse(p1)
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) -
                        daysToExpire)
                ignore.element = true
                edit1.setText(formatter.format(calendar.time))
                ignore.element = false
            } catch (e: Exception) {
                Logger.log(e)
                ignore.element = true
                edit2.setText("")
                f.showMsg(Translate.translate(Constant.TrasnKey.RF_DATE_FORMATTER_ERROR))
                ignore.element = false
            }
        }
    }
}
