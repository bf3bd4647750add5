/*
 * Fills the spinner with company names, using an empty string where a name is missing. On
 * selection, it sets invF.companyId to the id of the first company whose name matches, so a
 * duplicated name resolves to the earlier entry.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl

class InvFCompanySpinnerBinder(private val spinnerImpl: IWidget, private val invF: InvF) :
    (List<Map<String, String>>) -> Unit {
    override fun invoke(companies: List<Map<String, String>>) {
        val names = ArrayList<String>()
        for (company in companies) {
            names.add(company["warehouseCompany-company-name"] ?: "")
        }
        (spinnerImpl as SpinnerImpl).setValue(names)
        spinnerImpl.setOnSelectListener {
            // Cleared first so that a choice matching no company leaves companyId null rather than
            // the previous id.
            invF.companyId = null
            for (company in companies) {
                if (company["warehouseCompany-company-name"] == it) {
                    invF.companyId = company["id"] ?: ""
                    break
                }
            }
        }
    }

}
