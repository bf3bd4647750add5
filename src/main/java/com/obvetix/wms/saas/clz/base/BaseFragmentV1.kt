/*
 * Turns a scanned code string into structured warehouse attributes by trying a list of parser
 * rules in order. A rule applies only when its three gate patterns all match the whole code. Its
 * per-field patterns then pull values out of the code into an Attr. parseSku, parseSns and
 * parseAttr differ only in which fields they fill, and all three rely on checkIt, parse and
 * parsePacking for matching. The class also keeps serial-number collection state (snCache,
 * recordedSns, snCollectedQty), which trimSns and clearSns update and toPickSerialNumbers reads.
 * It can post serial numbers to the server for checking.
 */
package com.obvetix.wms.saas.clz.base

import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.SnCheckedEntity
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import java.math.BigDecimal
import java.util.TreeMap
import java.util.regex.Pattern

/**
 * Open base for fragments that parse scans and collect serial numbers; subclasses inherit both the
 * parsing helpers and the per-instance serial state.
 */
open class BaseFragmentV1 : BaseF() {

    /**
     * Fills only barcode, packing and qty; every other Attr field is null, and the matched rule is
     * kept on the result.
     */
    fun parseSku(
        code: String?,
        rules: List<ReceiptEntity.DataBean.AttrParserRule>?
    ): Attr? {
        if (code.isNullOrEmpty()) {
            return null
        }

        if (rules.isNullOrEmpty()) {
            return null
        }

        // Rules are tried in list order. The labelled return skips to the next rule, acting as
        // continue, unless all three gate patterns pass; a null or empty gate pattern always
        // passes.
        rules.forEach result@{ rule ->
            if (!(checkIt(code, rule.lengthRegex) && checkIt(
                    code,
                    rule.subStringRegex
                ) && checkIt(code, rule.subStringAtRegex))
            ) {
                return@result
            }

            // The first rule that passes its gates but yields no barcode ends the whole search
            // with null; later rules are not tried.
            val result = parse(code, rule.barcodeRegex)
            if (result.isNullOrEmpty()) {
                return null
            }
            try {

                val packing = parsePacking(
                    code,
                    rule.packingRegex,
                    rule.packingAtTextAsPL,
                    rule.packingAtTextAsCS,
                    rule.packingAtTextAsPK
                )
                val qty = parse(code, rule.qtyRegex)

                return Attr(
                    result,
                    packing,
                    qty,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    rule
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(e)
                return null
            }
        }

        return null
    }

    /**
     * Like parseSku, but fills the raw serial text instead of qty, and a missing barcode does not
     * stop the result from being returned.
     */
    fun parseSns(
        code: String?,
        rules: List<ReceiptEntity.DataBean.AttrParserRule>?
    ): Attr? {
        if (code.isNullOrEmpty()) {
            return null
        }

        if (rules.isNullOrEmpty()) {
            return null
        }

        rules.forEach result@{ rule ->
            if (!(checkIt(code, rule.lengthRegex) && checkIt(
                    code,
                    rule.subStringRegex
                ) && checkIt(code, rule.subStringAtRegex))
            ) {
                return@result
            }
            try {

                val result = parse(code, rule.barcodeRegex)
                val packing = parsePacking(
                    code,
                    rule.packingRegex,
                    rule.packingAtTextAsPL,
                    rule.packingAtTextAsCS,
                    rule.packingAtTextAsPK
                )

                // Raw, undivided serial text; Attr.serialNumbers later splits it with the rule's
                // delimiter.
                val sns = parse(code, rule.serialNumberRegex)

                return Attr(
                    result,
                    packing,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    sns,
                    null,
                    rule
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(e)
                return null
            }
        }

        return null
    }

    /**
     * Fills every Attr field from the first rule whose gates pass. Fields whose pattern is empty
     * or finds nothing stay null, so that rule wins even if all extracted fields are null.
     */
    fun parseAttr(
        code: String?,
        rules: List<ReceiptEntity.DataBean.AttrParserRule>?
    ): Attr? {
        if (code.isNullOrEmpty()) {
            return null
        }

        if (rules.isNullOrEmpty()) {
            return null
        }

        rules.forEach result@{ rule ->
            if (!(checkIt(code, rule.lengthRegex) && checkIt(
                    code,
                    rule.subStringRegex
                ) && checkIt(code, rule.subStringAtRegex))
            ) {
                return@result
            }

            try {

                val barcode = parse(code, rule.barcodeRegex)
                val packing = parsePacking(
                    code,
                    rule.packingRegex,
                    rule.packingAtTextAsPL,
                    rule.packingAtTextAsCS,
                    rule.packingAtTextAsPK
                )
                val qty = parse(code, rule.qtyRegex)

                val lot = parse(code, rule.lotRegex)
                val manufactureDate = parse(code, rule.manufactureDateRegex)
                val expirationDate = parse(code, rule.expirationDateRegex)
                val attr1 = parse(code, rule.attribute1Regex)
                val attr2 = parse(code, rule.attribute2Regex)
                val attr3 = parse(code, rule.attribute3Regex)
                val attr4 = parse(code, rule.attribute4Regex)
                val attr5 = parse(code, rule.attribute5Regex)
                val attr6 = parse(code, rule.attribute6Regex)
                val attr7 = parse(code, rule.attribute7Regex)
                val attr8 = parse(code, rule.attribute8Regex)
                val attr9 = parse(code, rule.attribute9Regex)
                val attr10 = parse(code, rule.attribute10Regex)
                val attr11 = parse(code, rule.attribute11Regex)
                val attr12 = parse(code, rule.attribute12Regex)
                val attr13 = parse(code, rule.attribute13Regex)
                val attr14 = parse(code, rule.attribute14Regex)
                val attr15 = parse(code, rule.attribute15Regex)
                val attr16 = parse(code, rule.attribute16Regex)
                val attr17 = parse(code, rule.attribute17Regex)
                val attr18 = parse(code, rule.attribute18Regex)
                val attr19 = parse(code, rule.attribute19Regex)
                val attr20 = parse(code, rule.attribute20Regex)
                val attr21 = parse(code, rule.attribute21Regex)
                val attr22 = parse(code, rule.attribute22Regex)
                val attr23 = parse(code, rule.attribute23Regex)
                val attr24 = parse(code, rule.attribute24Regex)
                val attr25 = parse(code, rule.attribute25Regex)
                val attr26 = parse(code, rule.attribute26Regex)
                val attr27 = parse(code, rule.attribute27Regex)
                val attr28 = parse(code, rule.attribute28Regex)
                val attr29 = parse(code, rule.attribute29Regex)
                val attr30 = parse(code, rule.attribute30Regex)

                val sns = parse(code, rule.serialNumberRegex)

                val trackCode = parse(code, rule.traceCodeRegex)

                return Attr(
                    barcode,
                    packing,
                    qty,
                    lot,
                    manufactureDate,
                    expirationDate,
                    attr1,
                    attr2,
                    attr3,
                    attr4,
                    attr5,
                    attr6,
                    attr7,
                    attr8,
                    attr9,
                    attr10,
                    attr11,
                    attr12,
                    attr13,
                    attr14,
                    attr15,
                    attr16,
                    attr17,
                    attr18,
                    attr19,
                    attr20,
                    attr21,
                    attr22,
                    attr23,
                    attr24,
                    attr25,
                    attr26,
                    attr27,
                    attr28,
                    attr29,
                    attr30,
                    sns,
                    trackCode,
                    rule
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(e)
                return null
            }
        }

        return null
    }

    /**
     * Requires the pattern to match the entire string (matches, not find), ignoring case. For
     * example, "\\d{13}" accepts "6901234567890" but rejects "AB6901234567890". An empty pattern
     * returns true, while a pattern that fails to compile is logged and returns false, so the rule
     * is skipped.
     */
    fun checkIt(str: String, regex: String?): Boolean {
        if (regex.isNullOrEmpty()) {
            return true
        }
        try {
            val p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
            return p.matcher(str).matches()
        } catch (e: Exception) {
            Logger.log(e)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Finds the first match anywhere in the string and returns its last capturing group. With no
     * groups, groupCount is 0 and the whole match is returned. Example: "(01)(\\d{14})" on
     * "0109501101530003" returns "09501101530003". Unlike checkIt, an empty pattern gives null
     * here.
     */
    fun parse(str: String, regex: String?): String? {
        if (regex.isNullOrEmpty()) {
            return null
        }
        try {

            val p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
            val matcher = p.matcher(str)
            val find = matcher.find()
            if (find) {
                return matcher.group(matcher.groupCount())
            }
        } catch (e: Exception) {
            Logger.log(e)
            e.printStackTrace()
        }
        return null
    }

    /**
     * Extracts a packing token with regex, then compiles that token itself as a case-insensitive
     * pattern and fully matches the rule's PL, CS and PK texts against it, in that order. The
     * first hit wins, and a found token that matches none yields "EA". Example: token "cs" with
     * regexCs "CS" returns "CS". If nothing is found, or the token is not a valid pattern, the
     * result is null.
     */
    fun parsePacking(
        code: String?,
        regex: String?,
        regexPL: String?,
        regexCs: String?,
        regexPK: String?
    ): String? {
        if (code.isNullOrEmpty()) {
            return null
        }
        if (regex.isNullOrEmpty()) {
            return null
        }

        try {
            val pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(code)
            if (matcher.find()) {
                // The last group may not have taken part in the match; compiling a null token
                // throws, which the catch turns into null.
                val str = matcher.group(matcher.groupCount())
                val _matcher = Pattern.compile(str, Pattern.CASE_INSENSITIVE)

                if (!regexPL.isNullOrEmpty()) {
                    if (_matcher.matcher(regexPL).matches()) {
                        return "PL"
                    }
                }
                if (!regexCs.isNullOrEmpty()) {
                    if (_matcher.matcher(regexCs).matches()) {
                        return "CS"
                    }
                }

                if (!regexPK.isNullOrEmpty()) {
                    if (_matcher.matcher(regexPK).matches()) {
                        return "PK"
                    }
                }

                return "EA"
            }
        } catch (e: Exception) {
            Logger.log(e)
            e.printStackTrace()
        }
        return null
    }

    /**
     * Looks up the control settings for the SKU through Dats.snControlCache and hands the caller
     * two flags: snControl first, tcIO second.
     */
    fun checkCollectSnOrTrackingCode(
        warehouseSkuId: String?,
        func: (Boolean, Boolean) -> Unit
    ) {
        Dats.snControlCache(this, warehouseSkuId) { control ->
            func(control.snControl(), control.tcIO())
        }
    }

    /**
     * Sum of unit quantities for the kept serial entries. It stays null until trimSns or clearSns
     * first sets it.
     */
    var snCollectedQty: BigDecimal? = null

    /**
     * Case-insensitive ordering makes "abc" and "ABC" the same key, so lookups and removals ignore
     * case.
     */
    val snCache: TreeMap<String, Map<String, String>> by lazy {
        TreeMap<String, Map<String, String>>(String.CASE_INSENSITIVE_ORDER)
    }

    /**
     * Each entry is read through its "key" value (the serial) and its "unitCode" value (looked up
     * in trimSns' quantity map).
     */
    val recordedSns: MutableList<Map<String, String>> by lazy {
        mutableListOf<Map<String, String>>()
    }

    /**
     * Removes the serials in l from snCache. It keeps in recordedSns only the entries whose "key"
     * is in l, and recomputes snCollectedQty from the kept entries. Example: l = ["SN1"], entries
     * {key: sn1, unitCode: CS} and {key: SN2, unitCode: EA}, map {CS: 12}; only the sn1 entry
     * stays and the quantity becomes 12. A null l clears recordedSns and sets the quantity to
     * zero.
     */
    fun trimSns(l: List<String>?, map: Map<String, BigDecimal>) {
        // A case-insensitive sorted set, so membership ignores case and duplicate serials in l
        // collapse into one.
        val subList: MutableSet<String> = sortedSetOf(String.CASE_INSENSITIVE_ORDER)
        l?.forEach {
            subList.add(it)
        }
        subList.forEach {
            snCache.remove(it)
        }
        val tmps = mutableListOf<Map<String, String>>()
        snCollectedQty = BigDecimal.ZERO
        recordedSns.forEach { item ->
            val s = item["key"] ?: ""
            if (subList.contains(s)) {
                tmps.add(item)
                // A unit code missing from map adds zero instead of failing.
                snCollectedQty = snCollectedQty?.add(map[item["unitCode"]] ?: BigDecimal.ZERO)
            }
        }
        // The list is rebuilt after the loop instead of being edited inside forEach, which would
        // throw ConcurrentModificationException.
        recordedSns.clear()
        recordedSns.addAll(tmps)
    }

    /**
     * Posts the serials together with whichever ids are non-empty; empty or null ids are left out
     * of the request.
     */
    fun checkExistSns(
        sns: Collection<String>,
        inventoryId: String?,
        warehouseCompanyId: String?,
        warehouseSkuId: String?,
        warehouseId: String?,
        func: (List<SnDetail>) -> Unit
    ) {
        Net.post().url(Api.CHECK_SNS)
            .byF(this@BaseFragmentV1)
            .loadPamaras { params ->
                if (!inventoryId.isNullOrEmpty()) {
                    params.put("inventoryId", inventoryId)
                }
                if (!warehouseCompanyId.isNullOrEmpty()) {
                    params.put("warehouseCompanyId", warehouseCompanyId)
                }
                params.put("serialNumbers", sns)

                if (!warehouseSkuId.isNullOrEmpty()) {
                    params.put("warehouseSkuId", warehouseSkuId)
                }
                if (!warehouseId.isNullOrEmpty()) {
                    params.put("warehouseId", warehouseId)
                }
            }
            .execute(object : Callback<SnCheckedEntity>() {
                override fun onComplete(t: SnCheckedEntity?, responseMsg: String) {

                    // With no parsed body, only the message is shown and func is never called, the
                    // same as in onFailed.
                    if (t == null) {
                        showMsg(responseMsg)
                    } else {
                        // On an error flag the message is shown, but func still runs with the
                        // returned data, or an empty list when there is none.
                        if (t.error()) {
                            showMsg(t._msg() ?: "")
                            func(t.data ?: listOf())
                        } else {
                            func(t.data ?: listOf())
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Resets all three pieces of serial state together; after this, snCollectedQty is zero rather
     * than null.
     */
    fun clearSns() {
        snCollectedQty = BigDecimal.ZERO
        snCache.clear()
        recordedSns.clear()
    }

    /**
     * Returns the "key" of each recorded entry in list order, with a missing key returned as an
     * empty string. The result is null when nothing is recorded.
     */
    fun toPickSerialNumbers(): List<String>? {
        if (recordedSns.isEmpty()) return null

        val l = mutableListOf<String>()

        recordedSns.forEach { item ->
            val s = item["key"] ?: ""
            l.add(s)
        }

        return if (l.isNotEmpty()) l else null
    }

    /**
     * Raw extracted strings plus the rule that produced them. The constructor is positional, and
     * parseSku and parseSns pass long runs of nulls, so adding or reordering a parameter shifts
     * every later argument in those calls.
     */
    class Attr constructor(
        val barcode: String?,
        val packing: String?,
        val qty: String?,
        val lot: String?,
        val manufactureDate: String?,
        val expirationDate: String?,
        val attribute1: String?,
        val attribute2: String?,
        val attribute3: String?,
        val attribute4: String?,
        val attribute5: String?,
        val attribute6: String?,
        val attribute7: String?,
        val attribute8: String?,
        val attribute9: String?,
        val attribute10: String?,
        val attribute11: String?,
        val attribute12: String?,
        val attribute13: String?,
        val attribute14: String?,
        val attribute15: String?,
        val attribute16: String?,
        val attribute17: String?,
        val attribute18: String?,
        val attribute19: String?,
        val attribute20: String?,
        val attribute21: String?,
        val attribute22: String?,
        val attribute23: String?,
        val attribute24: String?,
        val attribute25: String?,
        val attribute26: String?,
        val attribute27: String?,
        val attribute28: String?,
        val attribute29: String?,
        val attribute30: String?,
        val serialNumber: String?,
        val traceCode: String?,
        val rule: ReceiptEntity.DataBean.AttrParserRule
    ) {
        /**
         * Splits on the rule's delimiter as literal text, not a regex, and drops empty pieces.
         * Example: "A1,,B2" with "," gives [A1, B2], while ",," gives an empty list, not null.
         * Without a delimiter, the whole text is the single element.
         */
        fun serialNumbers(): List<String>? {
            val serialNumber = serialNumber
            if (serialNumber.isNullOrEmpty()) {
                return null
            }

            val serialNumberDelimiter = rule.serialNumberDelimiter
            if (serialNumberDelimiter.isNullOrEmpty()) {
                return listOf(serialNumber)
            }

            return mutableListOf<String>().apply {
                serialNumber.split(serialNumberDelimiter).forEach {
                    if (it.isNotEmpty()) {
                        add(it)
                    }
                }
            }
        }

        /**
         * Converts the extracted text to BigDecimal. For example, "12.50" becomes 12.50, while
         * "12pcs" throws NumberFormatException, which is logged and yields null.
         */
        fun qty(): BigDecimal? {
            val qty = qty
            if (qty.isNullOrEmpty()) {
                return null
            }
            return try {
                BigDecimal(qty)
            } catch (e: Exception) {
                Logger.log(e)
                null
            }
        }

        /**
         * Same splitting rules as serialNumbers, using the rule's trace-code delimiter.
         */
        fun tcs(): List<String>? {
            val traceCode = traceCode
            if (traceCode.isNullOrEmpty()) {
                return null
            }

            val traceCodeDelimiter = rule.traceCodeDelimiter
            if (traceCodeDelimiter.isNullOrEmpty()) {
                return listOf(traceCode)
            }

            return mutableListOf<String>().apply {
                traceCode.split(traceCodeDelimiter).forEach {
                    if (it.isNotEmpty()) {
                        add(it)
                    }
                }
            }
        }

    }

    companion object {

        val COLLECT_SN = "collect_sn"
        val EVENT_SN_COLLECT_COMPLETE = "EVENT_SN_COLLECT_COMPLETE"

        /**
         * Class-level holders for the same three kinds of serial state, shared by every instance,
         * unlike the per-fragment fields above.
         */
        var _recordedSns: MutableList<Map<String, String>>? = null
        var _snCache: TreeMap<String, Map<String, String>>? = null
        var _snCollectedQty: BigDecimal? = null
    }
}
