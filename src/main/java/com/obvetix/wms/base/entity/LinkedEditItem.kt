/*
 * Mutable description of one linked edit entry, built empty or filled in one call.
 */
package com.obvetix.wms.base.entity

class LinkedEditItem() {

     var key: String? = null
     var left: String? = null
     var regex: String? = null
     var defValue: String? = null
     var action: String? = null
     var hint: String? = null
     var verify: Boolean = false

     /**
      * Takes regex before left, which differs from the property order, so positional callers must
      * pass them in this order.
      */
     constructor(
         key: String?,
         regex: String?,
         left: String?,
         defValue: String?,
         action: String?,
         hint: String?,
         verify: Boolean?
     ) : this() {
         this.key = key
         this.regex = regex
         this.left = left
         this.defValue = defValue
         this.action = action
         this.hint = hint
         // A null verify falls back to false, so the property never holds null.
         this.verify = verify ?: false
     }


}
