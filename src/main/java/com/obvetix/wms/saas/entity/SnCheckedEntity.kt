/*
 * Extends BaseEntity with a nullable list of SnDetail records in data.
 */
package com.obvetix.wms.saas.entity

class SnCheckedEntity : BaseEntity() {
    var data: List<SnDetail>? = null
}
