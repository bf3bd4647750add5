/*
 * Extends BaseEntity with a nullable list of SnControlData entries in data.
 */
package com.obvetix.wms.saas.entity

class SnControlEntity : BaseEntity() {
    var data: List<SnControlData>? = null
}
