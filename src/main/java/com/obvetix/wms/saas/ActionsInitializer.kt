/*
 * Each call returns a new, empty LinkedHashSet, which keeps insertion order.
 */
package com.obvetix.wms.saas

object ActionsInitializer : () -> MutableSet<String> {
    override fun invoke(): MutableSet<String> = LinkedHashSet()
}
