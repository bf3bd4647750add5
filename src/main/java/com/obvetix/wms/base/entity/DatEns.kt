/*
 * Mutable holder describing one field definition, read and written through its properties.
 */
package com.obvetix.wms.base.entity

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

class DatEns {
    var id: String? = null
    var autoFill: String? = null
    var anotherName: String? = null
    var attributeTemplateId: String? = null
    var name: String? = null
    var minLength: Int? = null
    var code: String? = null
    var fillValue: String? = null
    /**
     * Required and editable are stored as strings, not booleans, so callers compare text values.
     */
    var required: String? = null
    var value: String? = null
    var validationRule: String? = null
    var maxLength: Int? = null
    var status: String? = null
    var editable: String? = null
    /**
     * Enable is the only property that cannot be null, and it starts as false.
     */
    var enable: Boolean = false
    /**
     * Links the definition to an EditImpl view and stays null until one is assigned.
     */
    var edit:EditImpl? = null
}
