/*
 * Immutable pair of nullable strings, loginKey and rsaPublicKey, carried as Key's data.
 */
package com.obvetix.wms.base.entity

data class Data(
    val loginKey: String?,
    val rsaPublicKey: String?
)
