package com.obvetix.wms.base

import com.draroro.compiler.expr.compiler.api.ViewCompilerApi

/**
 * Hands BaseF the template compiler that all its pages share.
 */
object ViewCompilerFactory {
    /**
     * Each call returns a new compiler with no config loader set.
     */
    fun getViewCompilerApi(): ViewCompilerApi = ViewCompilerApi()
}
