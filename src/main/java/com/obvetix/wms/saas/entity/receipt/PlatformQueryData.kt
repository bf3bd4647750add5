/*
 * Carries a nullable code and id pair.
 */
package com.obvetix.wms.saas.entity.receipt

/**
 * This is a plain class, not a data class, so equality is by reference.
 */
class PlatformQueryData(
    val code: String?,
    val id: String?
)
