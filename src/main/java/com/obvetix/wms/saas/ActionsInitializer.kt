package com.obvetix.wms.saas

/**
 * Supplies an empty insertion-ordered set each time it is invoked.
 */
object ActionsInitializer : () -> Set<String> {
    override fun invoke(): Set<String> = LinkedHashSet()
}
