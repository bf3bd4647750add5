/*
 * Shared map from string keys to Class objects, created lazily.
 */
package com.obvetix.wms.base

internal val BaseActivityClzs by lazy { mutableMapOf<String, Class<*>>() }
