/*
 * Fills a shared string map with display values for the current pick task and hands that map to a
 * list widget, running as the callback that receives the list of inventory-status entries. It
 * first turns the task's inventory status into the matching entry's name. Then, for each non-empty
 * lot, date and numbered attribute on the task's attribute data, it writes a label from
 * picker.displayName under a "Desc" key and the raw value under the plain key. The map is changed
 * in place and never cleared, so a key written earlier stays unless a later call overwrites it.
 * The widget update runs last, after all writes.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.pick.PickTaskData

/**
 * Callable as a plain function value taking the status list. The list widget passed in must be a
 * ListImpl, or the cast at the end throws ClassCastException.
 */
class PickFUpdateUiLambda(
    private val current: PickTaskData?,
    private val dat: MutableMap<String, String>,
    private val picker: PickF,
    private val names: Map<String, String>,
    private val list: IWidget
): ((MutableList<InventoryStsDataObject>) -> Unit) {
    /**
     * When current is null, no key is written, but the widget is still updated with whatever dat
     * already holds.
     */
    override fun invoke(inventoryStsDataObjects: MutableList<InventoryStsDataObject>) {

        // Each call of the safe-call chain can yield null, which the check below treats the same
        // as an empty status.
        val inventorySts = current?.detail?.inventorySts
        // With no status on the task, the "inventorySts" entry keeps its earlier value.
        if( !inventorySts.isNullOrEmpty()){
            for(p in inventoryStsDataObjects){
                // The status may be stored as either a code or a name, so both are compared. The
                // first match wins. For example, a task status "Q1" that matches an entry with
                // code "Q1" and name "Quarantine" writes "Quarantine".
                if( p.code == inventorySts || p.name == inventorySts){
                    // An entry whose name is null writes an empty string. If no entry matches, the
                    // loop ends without writing.
                    dat["inventorySts"] = p.name ?: ""
                    break
                }
            }
        }
        // A null attributeData skips every attribute below and goes straight to the widget update.
        current?.attributeData?.let {

            // Each block below follows this pattern. Only a non-empty value is written, so an
            // empty or null field leaves any earlier pair in dat untouched. The elvis fallback on
            // the value only satisfies the nullable type, because this check has already ruled out
            // null.
            if( it.lot.isNullOrEmpty() == false ){

                // The label comes from picker.displayName, given the field key and the names map,
                // and the value key is that same field key.
                dat.set("lotDesc", picker.displayName("lot", names))
                dat.set("lot", it.lot?:"")
            }
            // Dates are copied as the strings held on the attribute data, with no parsing or
            // formatting.
            if( it.manufactureDate.isNullOrEmpty() == false ){
                dat.set( "manufactureDateDesc", picker.displayName("manufactureDate", names))
                dat.set("manufactureDate", it.manufactureDate ?:"")
            }

            if( it.expirationDate.isNullOrEmpty() == false ){
                dat.set("expirationDateDesc", picker.displayName("expirationDate", names))
                dat.set("expirationDate", it.expirationDate?:"")
            }

            // The indexing form here sets the same entry as dat.set.
            if( it.agingDate.isNullOrEmpty() == false ){
                dat.set("agingDateDesc", picker.displayName("agingDate", names))
                dat["agingDate"] = it.agingDate?:""
            }


            // The thirty numbered attributes repeat the lot pattern with keys "attributeN" and
            // "attributeNDesc". For example, attribute1 = "Red" writes "attribute1" = "Red" and
            // "attribute1Desc" = the result of displayName("attribute1", names).
            if( it.attribute1.isNullOrEmpty() == false ){
                dat.set("attribute1Desc", picker.displayName("attribute1", names))
                dat.set("attribute1", it.attribute1 ?:"")
            }

            if( it.attribute2.isNullOrEmpty() == false ){
                dat.set("attribute2Desc", picker.displayName("attribute2", names))
                dat.set("attribute2", it.attribute2?:"")
            }

            if( it.attribute3.isNullOrEmpty() == false ){
                dat.set("attribute3Desc", picker.displayName("attribute3", names))
                dat.set("attribute3", it.attribute3 ?:"")
            }

            if( it.attribute4.isNullOrEmpty() == false ){
                dat.set("attribute4Desc", picker.displayName("attribute4", names))
                dat.set("attribute4", it.attribute4?:"")
            }

            if( it.attribute5.isNullOrEmpty() == false ){
                dat.set("attribute5Desc", picker.displayName("attribute5", names))
                dat.set("attribute5", it.attribute5 ?:"")
            }

            if( it.attribute6.isNullOrEmpty() == false ){
                dat.set("attribute6Desc", picker.displayName("attribute6", names))
                dat.set("attribute6", it.attribute6?:"")
            }

            if( it.attribute7.isNullOrEmpty() == false ){
                dat.set("attribute7Desc", picker.displayName("attribute7", names))
                dat.set("attribute7", it.attribute7 ?:"")
            }

            if( it.attribute8.isNullOrEmpty() == false ){
                dat.set("attribute8Desc", picker.displayName("attribute8", names))
                dat.set("attribute8", it.attribute8?:"")
            }

            if( it.attribute9.isNullOrEmpty() == false ){
                dat.set("attribute9Desc", picker.displayName("attribute9", names))
                dat.set("attribute9", it.attribute9 ?:"")
            }

            if( it.attribute10.isNullOrEmpty() == false ){
                dat.set("attribute10Desc", picker.displayName("attribute10", names))
                dat.set("attribute10", it.attribute10?:"")
            }

            // Adding another attribute needs its own block with matching key strings on both
            // lines. The field key passed to displayName must equal the value key.
            if( it.attribute11.isNullOrEmpty() == false ){
                dat.set("attribute11Desc", picker.displayName("attribute11", names))
                dat.set("attribute11", it.attribute11 ?:"")
            }

            if( it.attribute12.isNullOrEmpty() == false ){
                dat.set("attribute12Desc", picker.displayName("attribute12", names))
                dat.set("attribute12", it.attribute12?:"")
            }

            if( it.attribute13.isNullOrEmpty() == false ){
                dat.set("attribute13Desc", picker.displayName("attribute13", names))
                dat.set("attribute13", it.attribute13 ?:"")
            }

            if( it.attribute14.isNullOrEmpty() == false ){
                dat.set("attribute14Desc", picker.displayName("attribute14", names))
                dat.set("attribute14", it.attribute14?:"")
            }

            if( it.attribute15.isNullOrEmpty() == false ){
                dat.set("attribute15Desc", picker.displayName("attribute15", names))
                dat.set("attribute15", it.attribute15 ?:"")
            }

            if( it.attribute16.isNullOrEmpty() == false ){
                dat.set("attribute16Desc", picker.displayName("attribute16", names))
                dat.set("attribute16", it.attribute16?:"")
            }

            if( it.attribute17.isNullOrEmpty() == false ){
                dat.set("attribute17Desc", picker.displayName("attribute17", names))
                dat.set("attribute17", it.attribute17 ?:"")
            }

            if( it.attribute18.isNullOrEmpty() == false ){
                dat.set("attribute18Desc", picker.displayName("attribute18", names))
                dat.set("attribute18", it.attribute18?:"")
            }

            if( it.attribute19.isNullOrEmpty() == false ){
                dat.set("attribute19Desc", picker.displayName("attribute19", names))
                dat.set("attribute19", it.attribute19 ?:"")
            }

            if( it.attribute20.isNullOrEmpty() == false ){
                dat.set("attribute20Desc", picker.displayName("attribute20", names))
                dat.set("attribute20", it.attribute20?:"")
            }

            // The blocks are independent, so their order only affects the order in which entries
            // are first inserted into the map.
            if( it.attribute21.isNullOrEmpty() == false ){
                dat.set("attribute21Desc", picker.displayName("attribute21", names))
                dat.set("attribute21", it.attribute21 ?:"")
            }

            if( it.attribute22.isNullOrEmpty() == false ){
                dat.set("attribute22Desc", picker.displayName("attribute22", names))
                dat.set("attribute22", it.attribute22?:"")
            }

            if( it.attribute23.isNullOrEmpty() == false ){
                dat.set("attribute23Desc", picker.displayName("attribute23", names))
                dat.set("attribute23", it.attribute23 ?:"")
            }

            if( it.attribute24.isNullOrEmpty() == false ){
                dat.set("attribute24Desc", picker.displayName("attribute24", names))
                dat.set("attribute24", it.attribute24?:"")
            }

            if( it.attribute25.isNullOrEmpty() == false ){
                dat.set("attribute25Desc", picker.displayName("attribute25", names))
                dat.set("attribute25", it.attribute25 ?:"")
            }

            if( it.attribute26.isNullOrEmpty() == false ){
                dat.set("attribute26Desc", picker.displayName("attribute26", names))
                dat.set("attribute26", it.attribute26?:"")
            }

            if( it.attribute27.isNullOrEmpty() == false ){
                dat.set("attribute27Desc", picker.displayName("attribute27", names))
                dat.set("attribute27", it.attribute27 ?:"")
            }

            if( it.attribute28.isNullOrEmpty() == false ){
                dat.set("attribute28Desc", picker.displayName("attribute28", names))
                dat.set("attribute28", it.attribute28?:"")
            }

            if( it.attribute29.isNullOrEmpty() == false ){
                dat.set("attribute29Desc", picker.displayName("attribute29", names))
                dat.set("attribute29", it.attribute29 ?:"")
            }

            // This is the last attribute block. After it, the whole map, including entries left
            // from earlier calls, is passed to the widget in one setValue call.
            if( it.attribute30.isNullOrEmpty() == false ){
                dat["attribute30Desc"] = picker.displayName("attribute30", names)
                dat.set("attribute30", it.attribute30?:"")
            }

        }

        (list as ListImpl).setValue(dat)

    }
}
