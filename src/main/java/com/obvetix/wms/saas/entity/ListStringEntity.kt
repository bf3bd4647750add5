/*
 * Adds to BaseEntity a mutable list of strings that starts as null until assigned.
 */
package com.obvetix.wms.saas.entity

class ListStringEntity :BaseEntity() {
    var data:List<String>? = null
}
