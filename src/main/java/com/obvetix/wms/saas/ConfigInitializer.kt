package com.obvetix.wms.saas

import java.util.LinkedHashMap

object ConfigInitializer : () -> MutableMap<String, String> {
    /**
     * An insertion-ordered map, so iteration follows the order keys were added.
     */
    override fun invoke(): MutableMap<String, String> = LinkedHashMap()
}
