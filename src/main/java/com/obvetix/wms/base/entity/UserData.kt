/*
 * Holds an optional user name, which is null when not given.
 */
package com.obvetix.wms.base.entity

data class UserData(
    val name: String? = null,
)
