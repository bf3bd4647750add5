/*
 * Adds a nullable payload t, of type T, to BaseEntity's status fields.
 */
package com.obvetix.wms.saas.entity

class BaseEntityEnst<T> : BaseEntity() {

    var t: T? = null
}
