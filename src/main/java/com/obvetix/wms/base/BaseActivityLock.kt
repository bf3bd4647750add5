/*
 * Shared plain object, created lazily, usable as a monitor lock.
 */
package com.obvetix.wms.base

internal val BaseActivityLock by lazy { Any() }
