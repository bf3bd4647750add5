/*
 * Fills a shared string map with the current pick task's inventory-status name and batch
 * attributes, then hands that map to a list widget. An instance is passed around as a one-argument
 * function and runs once the list of inventory statuses arrives. invoke matches the task's status
 * against that list, then copies each non-empty attribute from PickF.current together with a label
 * from the owner. Finally it casts the widget to ListImpl and calls setValue with the map. The map
 * belongs to the caller and is changed in place, so entries already in it stay unless they are
 * overwritten here.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.saas.entity.InventoryStsDataObject

/**
 * dat is written in place and then passed to the widget. displayNames is only forwarded to
 * owner.displayName to build labels. list must actually be a ListImpl, because invoke casts it
 * before calling setValue and the cast throws ClassCastException otherwise.
 */
class LabelPickFInventoryStsLambda(private val dat: MutableMap<String, String>, private val owner: LabelPickF, private val displayNames: Map<String, String>, private val list: IWidget):
    Function1<List<InventoryStsDataObject>, Unit> {
    /**
     * t is used only for the status lookup, so an empty list leaves dat["inventorySts"] unchanged
     * while attribute copying still runs. Every field is read through PickF.current when the
     * callback fires, not when it was created.
     */
    override fun invoke(t: List<InventoryStsDataObject>) {
        // The lookup is skipped entirely when the current task, its detail, or its status is null,
        // or when the status is empty.
        if (!PickF.current?.detail?.inventorySts.isNullOrEmpty()) {
            // first status whose code or name matches the task's inventory status
            for (inv in t) {
                // A match on either field works, so a task can store either the code or the
                // display name. For example, with statuses code "A" name "Good" and code "B" name
                // "Hold", a task status of "B" or "Hold" both store "Hold".
                if (inv.code == PickF.current?.detail?.inventorySts || inv.name == PickF.current?.detail?.inventorySts) {
                    // If the matched entry has a null name, an empty string is stored instead of
                    // leaving the old value.
                    dat["inventorySts"] = inv.name ?: ""
                    // The loop stops at the first match, so an earlier entry in t wins over later
                    // duplicates.
                    break
                }
            }
        }
        // With no attribute data nothing below is written, and any attribute keys already in dat
        // keep their old values.
        if (PickF.current?.attributeData != null) {
            // Every field follows the same pattern. Only a non-null, non-empty value is copied
            // under its own key, with its label under the same key plus "Desc". Empty fields write
            // neither key.
            if (!PickF.current?.attributeData?.lot.isNullOrEmpty()) {
                // The label comes from owner.displayName called with the field key and
                // displayNames, so a label and its value are always written together.
                dat["lotDesc"] = owner.displayName("lot",displayNames)
                // The value is read again from PickF.current instead of being reused from the
                // check. The empty-string fallback therefore only applies if that second read
                // returns null.
                dat["lot"] = PickF.current?.attributeData?.lot ?: ""
            }
            if (!PickF.current?.attributeData?.manufactureDate.isNullOrEmpty()) {
                dat["manufactureDateDesc"] = owner.displayName("manufactureDate",displayNames)
                dat["manufactureDate"] = PickF.current?.attributeData?.manufactureDate ?: ""
            }
            if (!PickF.current?.attributeData?.expirationDate.isNullOrEmpty()) {
                dat["expirationDateDesc"] = owner.displayName("expirationDate",displayNames)
                dat["expirationDate"] = PickF.current?.attributeData?.expirationDate ?: ""
            }
            if (!PickF.current?.attributeData?.agingDate.isNullOrEmpty()) {
                dat["agingDateDesc"] = owner.displayName("agingDate",displayNames)
                dat["agingDate"] = PickF.current?.attributeData?.agingDate ?: ""
            }
            // attribute1 through attribute30 repeat the same rule with keys numbered to match. Any
            // field added here needs both its value key and its Desc key to keep the pairing.
            if (!PickF.current?.attributeData?.attribute1.isNullOrEmpty()) {
                dat["attribute1Desc"] = owner.displayName("attribute1",displayNames)
                dat["attribute1"] = PickF.current?.attributeData?.attribute1 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute2.isNullOrEmpty()) {
                dat["attribute2Desc"] = owner.displayName("attribute2",displayNames)
                dat["attribute2"] = PickF.current?.attributeData?.attribute2 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute3.isNullOrEmpty()) {
                dat["attribute3Desc"] = owner.displayName("attribute3",displayNames)
                dat["attribute3"] = PickF.current?.attributeData?.attribute3 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute4.isNullOrEmpty()) {
                dat["attribute4Desc"] = owner.displayName("attribute4",displayNames)
                dat["attribute4"] = PickF.current?.attributeData?.attribute4 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute5.isNullOrEmpty()) {
                dat["attribute5Desc"] = owner.displayName("attribute5",displayNames)
                dat["attribute5"] = PickF.current?.attributeData?.attribute5 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute6.isNullOrEmpty()) {
                dat["attribute6Desc"] = owner.displayName("attribute6",displayNames)
                dat["attribute6"] = PickF.current?.attributeData?.attribute6 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute7.isNullOrEmpty()) {
                dat["attribute7Desc"] = owner.displayName("attribute7",displayNames)
                dat["attribute7"] = PickF.current?.attributeData?.attribute7 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute8.isNullOrEmpty()) {
                dat["attribute8Desc"] = owner.displayName("attribute8",displayNames)
                dat["attribute8"] = PickF.current?.attributeData?.attribute8 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute9.isNullOrEmpty()) {
                dat["attribute9Desc"] = owner.displayName("attribute9",displayNames)
                dat["attribute9"] = PickF.current?.attributeData?.attribute9 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute10.isNullOrEmpty()) {
                dat["attribute10Desc"] = owner.displayName("attribute10",displayNames)
                dat["attribute10"] = PickF.current?.attributeData?.attribute10 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute11.isNullOrEmpty()) {
                dat["attribute11Desc"] = owner.displayName("attribute11",displayNames)
                dat["attribute11"] = PickF.current?.attributeData?.attribute11 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute12.isNullOrEmpty()) {
                dat["attribute12Desc"] = owner.displayName("attribute12",displayNames)
                dat["attribute12"] = PickF.current?.attributeData?.attribute12 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute13.isNullOrEmpty()) {
                dat["attribute13Desc"] = owner.displayName("attribute13",displayNames)
                dat["attribute13"] = PickF.current?.attributeData?.attribute13 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute14.isNullOrEmpty()) {
                dat["attribute14Desc"] = owner.displayName("attribute14",displayNames)
                dat["attribute14"] = PickF.current?.attributeData?.attribute14 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute15.isNullOrEmpty()) {
                dat["attribute15Desc"] = owner.displayName("attribute15",displayNames)
                dat["attribute15"] = PickF.current?.attributeData?.attribute15 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute16.isNullOrEmpty()) {
                dat["attribute16Desc"] = owner.displayName("attribute16",displayNames)
                dat["attribute16"] = PickF.current?.attributeData?.attribute16 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute17.isNullOrEmpty()) {
                dat["attribute17Desc"] = owner.displayName("attribute17",displayNames)
                dat["attribute17"] = PickF.current?.attributeData?.attribute17 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute18.isNullOrEmpty()) {
                dat["attribute18Desc"] = owner.displayName("attribute18",displayNames)
                dat["attribute18"] = PickF.current?.attributeData?.attribute18 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute19.isNullOrEmpty()) {
                dat["attribute19Desc"] = owner.displayName("attribute19",displayNames)
                dat["attribute19"] = PickF.current?.attributeData?.attribute19 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute20.isNullOrEmpty()) {
                dat["attribute20Desc"] = owner.displayName("attribute20",displayNames)
                dat["attribute20"] = PickF.current?.attributeData?.attribute20 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute21.isNullOrEmpty()) {
                dat["attribute21Desc"] = owner.displayName("attribute21",displayNames)
                dat["attribute21"] = PickF.current?.attributeData?.attribute21 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute22.isNullOrEmpty()) {
                dat["attribute22Desc"] = owner.displayName("attribute22",displayNames)
                dat["attribute22"] = PickF.current?.attributeData?.attribute22 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute23.isNullOrEmpty()) {
                dat["attribute23Desc"] = owner.displayName("attribute23",displayNames)
                dat["attribute23"] = PickF.current?.attributeData?.attribute23 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute24.isNullOrEmpty()) {
                dat["attribute24Desc"] = owner.displayName("attribute24",displayNames)
                dat["attribute24"] = PickF.current?.attributeData?.attribute24 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute25.isNullOrEmpty()) {
                dat["attribute25Desc"] = owner.displayName("attribute25",displayNames)
                dat["attribute25"] = PickF.current?.attributeData?.attribute25 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute26.isNullOrEmpty()) {
                dat["attribute26Desc"] = owner.displayName("attribute26",displayNames)
                dat["attribute26"] = PickF.current?.attributeData?.attribute26 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute27.isNullOrEmpty()) {
                dat["attribute27Desc"] = owner.displayName("attribute27",displayNames)
                dat["attribute27"] = PickF.current?.attributeData?.attribute27 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute28.isNullOrEmpty()) {
                dat["attribute28Desc"] = owner.displayName("attribute28",displayNames)
                dat["attribute28"] = PickF.current?.attributeData?.attribute28 ?: ""
            }
            if (!PickF.current?.attributeData?.attribute29.isNullOrEmpty()) {
                dat["attribute29Desc"] = owner.displayName("attribute29",displayNames)
                dat["attribute29"] = PickF.current?.attributeData?.attribute29 ?: ""
            }
            // attribute30 is the last field copied. After this, the map, holding whatever subset
            // of keys was written, goes to the widget through setValue.
            if (!PickF.current?.attributeData?.attribute30.isNullOrEmpty()) {
                dat["attribute30Desc"] = owner.displayName("attribute30",displayNames)
                dat["attribute30"] = PickF.current?.attributeData?.attribute30 ?: ""
            }
        }
        (list as ListImpl).setValue(dat)
    }

}
