/*
 * Single shared DatProviderImpl instance, created lazily on first access.
 */
package com.obvetix.wms.base

internal val BaseActivityDatProvider by lazy { DatProviderImpl() }
