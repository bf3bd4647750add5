/*
 * Shared list of Progress instances, created lazily on first access.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.weiget.viewImpl.Progress

internal val BaseActivityProgress by lazy { mutableListOf<Progress>() }
