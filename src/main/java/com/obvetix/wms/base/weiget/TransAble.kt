/*
 * Single-method contract: implementers act when transLate is called.
 */
package com.obvetix.wms.base.weiget

interface TransAble {
    fun transLate()
}
