/*
 * Holds the collect modes for serial numbers and tc codes, each paired with a Rule that checks a
 * scanned code against regexes. The mode helpers compare snCollectMode or tcCollectMode with fixed
 * strings, ignoring case, so a null or unknown mode makes every helper return false. Rule.checkIt
 * never reads the modes, so callers check the mode before validating with snRule or tcRule.
 */
package com.obvetix.wms.saas.entity

import com.obvetix.wms.base.logger.Logger

import java.util.regex.Matcher
import java.util.regex.Pattern

class SnControlData {
    var id: String? = null
    var snCollectMode: String? = null
    var tcCollectMode: String? = null
    var snRule: Rule? = null
    var tcRule: Rule? = null

    class Rule {
        var id: String? = null
        var code: String? = null
        var name: String? = null
        var lengthRegex: String? = null
        var subStringRegex: String? = null
        var subStringAtRegex: String? = null


        // A code passes only if it matches every configured pattern, ignoring case.
        fun checkIt(code: String?): Boolean {
            // Null or empty input fails before any pattern is compiled.
            if (code.isNullOrEmpty()) return false
            return try {
                // A blank pattern is skipped, and matches() needs the whole code to match, not
                // just part of it.
                if (!lengthRegex.isNullOrEmpty()) {
                    val matcher: Matcher = Pattern.compile(lengthRegex, Pattern.CASE_INSENSITIVE).matcher(code)
                    if (!matcher.matches()) {
                        return false
                    }
                }
                if (!subStringAtRegex.isNullOrEmpty()) {
                    val matcher: Matcher = Pattern.compile(subStringAtRegex, Pattern.CASE_INSENSITIVE).matcher(code)
                    if (!matcher.matches()) {
                        return false
                    }
                }
                // This pattern is checked last, so its result decides once the others pass; with
                // no patterns set, any non-empty code passes.
                if (!subStringRegex.isNullOrEmpty()) {
                    val matcher: Matcher = Pattern.compile(subStringRegex, Pattern.CASE_INSENSITIVE).matcher(code)
                    return matcher.matches()
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(e)
                false
            }
        }

    }


    /**
     * True exactly when snIO() or snWhole() would be true.
     */
    fun snControl(): Boolean {
        if ("IN_OUT_COLLECT".equals(snCollectMode, true)) return true
        if ("WHOLE_COLLECT".equals(snCollectMode, true)) return true
        return false
    }

    fun snWhole(): Boolean {
        if ("WHOLE_COLLECT".equals(snCollectMode, true)) return true
        return false
    }

    fun snIO(): Boolean {
        if ("IN_OUT_COLLECT".equals(snCollectMode, true)) return true
        return false
    }

    /**
     * Accepts OUT_COLLECT or IN_OUT_COLLECT; WHOLE_COLLECT is not checked for tcCollectMode.
     */
    fun tcControl(): Boolean {
        if (tcO()) return true
        if (tcIO()) return true
        return false
    }

    fun tcIO(): Boolean {
        if ("IN_OUT_COLLECT".equals(tcCollectMode, true)) return true
        return false
    }

    fun tcO(): Boolean {
        if ("OUT_COLLECT".equals(tcCollectMode, true)) return true
        return false
    }
}
