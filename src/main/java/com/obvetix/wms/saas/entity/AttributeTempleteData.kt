/*
 * Describes one item of AttributeTemplete's data list: naming, fill, edit, length and validation
 * settings, all nullable, so readers must handle missing values.
 */
package com.obvetix.wms.saas.entity

data class AttributeTempleteData(
        val anotherName: String?,
        val attributeTemplateId: String?,
        val autoFill: String?,
        val code: String?,
        val editable: String?,
        val fillValue: String?,
        val id: String?,
        val maxLength: Int?,
        val minLength: Int?,
        val name: String?,
        val status: String?,
        val validationRule: String?,
        val required: String?
)
