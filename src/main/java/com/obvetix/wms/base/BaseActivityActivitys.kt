/*
 * Shared list of references to BaseActivity instances, created on first access.
 */
package com.obvetix.wms.base

import java.lang.ref.Reference

internal val BaseActivityActivitys by lazy { mutableListOf<Reference<BaseActivity>>() }
