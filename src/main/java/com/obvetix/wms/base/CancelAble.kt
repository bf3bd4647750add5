/*
 * Declares one query, canceled(), reporting whether cancellation has happened.
 */
package com.obvetix.wms.base

interface CancelAble {
    fun canceled(): Boolean
}
