/*
 * A callback that receives a list of inventory status entries and fills a shared string map with
 * details of the current pick task, then hands that map to a list widget. First it turns the
 * task's raw status into the matching entry's name. Next it copies each non-empty lot, date and
 * attributeN value, each paired with a label from the owner's displayName. The map is changed in
 * place and never cleared, so keys from an earlier call survive unless overwritten.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.pick.PickTaskData

/**
 * Implements Function1 so an instance can be passed wherever a lambda taking
 * List<InventoryStsDataObject> is expected; all inputs arrive through the constructor. `list` must
 * be a ListImpl at runtime, or the cast at the end of invoke throws ClassCastException.
 */
class PickDistributeFUpdateUiListLambda(
    private val current: PickTaskData?,
    private val dat: MutableMap<String, String>,
    private val owner: PickDistributeF,
    private val names: MutableMap<String, String>,
    private val list: IWidget,
) : Function1<List<InventoryStsDataObject>, Unit> {
    /**
     * Runs three steps in a fixed order: status lookup, attribute copy, then setValue(dat). The
     * widget therefore receives the map only after both writing steps have finished. If `current`
     * is null, both writing steps are skipped and the map is pushed unchanged.
     */
    override fun invoke(inventoryStsDataObjects: List<InventoryStsDataObject>) {
        // Skips the lookup when `current`, its detail or the status is null, or when the status is
        // empty, because isNullOrEmpty on a null receiver returns true. In that case no
        // "inventorySts" key is written.
        if (!current?.detail?.inventorySts.isNullOrEmpty()) {
            // Walks the list in order and stops at the first match. An empty list or no match
            // writes nothing, so any earlier "inventorySts" value stays in the map.
            for (inv in inventoryStsDataObjects) {
                // Accepts a match on either code or name, but always stores the name. For example,
                // a task status "A1" matching an entry with code "A1" and name "Available" stores
                // "Available". A matching entry whose name is null stores an empty string.
                if ((inv.code == current?.detail?.inventorySts) || (inv.name == current?.detail?.inventorySts)) {
                    dat.put("inventorySts", inv.name ?: "")
                    break
                }
            }
        }

        // The block runs only when the task and its attributeData are non-null. The `!!` calls
        // below rely on this check rather than on their own null tests.
        current?.attributeData?.let {

            // Each field below follows one pattern: when the value is non-empty, "<field>Desc"
            // gets owner.displayName(field, names) and "<field>" gets the raw value. A null or
            // empty field writes neither key, so earlier entries for it are kept. The `?: ""`
            // fallback cannot apply after this check.
            if (!current!!.attributeData!!.lot.isNullOrEmpty()) {
                // The label comes from the owner using the `names` map passed in by the caller.
                // The field string given here must be the same one used for the key suffix below,
                // or the label and value fall out of step.
                dat.put("lotDesc", owner.displayName("lot", names))
                dat.put("lot", current!!.attributeData!!.lot ?: "")
            }
            // Dates are copied as the strings the task holds, with no parsing or reformatting. The
            // same holds for expirationDate and agingDate below.
            if (!current!!.attributeData!!.manufactureDate.isNullOrEmpty()) {
                dat.put("manufactureDateDesc", owner.displayName("manufactureDate", names))
                dat.put("manufactureDate", current!!.attributeData!!.manufactureDate ?: "")
            }
            if (!current!!.attributeData!!.expirationDate.isNullOrEmpty()) {
                dat.put("expirationDateDesc", owner.displayName("expirationDate", names))
                dat.put("expirationDate", current!!.attributeData!!.expirationDate ?: "")
            }
            if (!current!!.attributeData!!.agingDate.isNullOrEmpty()) {
                dat.put("agingDateDesc", owner.displayName("agingDate", names))
                dat.put("agingDate", current!!.attributeData!!.agingDate ?: "")
            }

            // attribute1 to attribute30 repeat the same pair of puts. Adding or renaming one means
            // changing the null check, both key strings, the displayName argument and the property
            // read together.
            if (!current!!.attributeData!!.attribute1.isNullOrEmpty()) {
                dat.put("attribute1Desc", owner.displayName("attribute1", names))
                dat.put("attribute1", current!!.attributeData!!.attribute1 ?: "")
            }
            if (!current!!.attributeData!!.attribute2.isNullOrEmpty()) {
                dat.put("attribute2Desc", owner.displayName("attribute2", names))
                dat.put("attribute2", current!!.attributeData!!.attribute2 ?: "")
            }
            if (!current!!.attributeData!!.attribute3.isNullOrEmpty()) {
                dat.put("attribute3Desc", owner.displayName("attribute3", names))
                dat.put("attribute3", current!!.attributeData!!.attribute3 ?: "")
            }
            if (!current!!.attributeData!!.attribute4.isNullOrEmpty()) {
                dat.put("attribute4Desc", owner.displayName("attribute4", names))
                dat.put("attribute4", current!!.attributeData!!.attribute4 ?: "")
            }
            // Each block is independent, so gaps are allowed. If attribute4 is empty and
            // attribute5 is set, only attribute5 and attribute5Desc appear.
            if (!current!!.attributeData!!.attribute5.isNullOrEmpty()) {
                dat.put("attribute5Desc", owner.displayName("attribute5", names))
                dat.put("attribute5", current!!.attributeData!!.attribute5 ?: "")
            }
            if (!current!!.attributeData!!.attribute6.isNullOrEmpty()) {
                dat.put("attribute6Desc", owner.displayName("attribute6", names))
                dat.put("attribute6", current!!.attributeData!!.attribute6 ?: "")
            }
            if (!current!!.attributeData!!.attribute7.isNullOrEmpty()) {
                dat.put("attribute7Desc", owner.displayName("attribute7", names))
                dat.put("attribute7", current!!.attributeData!!.attribute7 ?: "")
            }
            if (!current!!.attributeData!!.attribute8.isNullOrEmpty()) {
                dat.put("attribute8Desc", owner.displayName("attribute8", names))
                dat.put("attribute8", current!!.attributeData!!.attribute8 ?: "")
            }
            if (!current!!.attributeData!!.attribute9.isNullOrEmpty()) {
                dat.put("attribute9Desc", owner.displayName("attribute9", names))
                dat.put("attribute9", current!!.attributeData!!.attribute9 ?: "")
            }
            if (!current!!.attributeData!!.attribute10.isNullOrEmpty()) {
                dat.put("attribute10Desc", owner.displayName("attribute10", names))
                dat.put("attribute10", current!!.attributeData!!.attribute10 ?: "")
            }
            if (!current!!.attributeData!!.attribute11.isNullOrEmpty()) {
                dat.put("attribute11Desc", owner.displayName("attribute11", names))
                dat.put("attribute11", current!!.attributeData!!.attribute11 ?: "")
            }
            if (!current!!.attributeData!!.attribute12.isNullOrEmpty()) {
                dat.put("attribute12Desc", owner.displayName("attribute12", names))
                dat.put("attribute12", current!!.attributeData!!.attribute12 ?: "")
            }
            if (!current!!.attributeData!!.attribute13.isNullOrEmpty()) {
                dat.put("attribute13Desc", owner.displayName("attribute13", names))
                dat.put("attribute13", current!!.attributeData!!.attribute13 ?: "")
            }
            if (!current!!.attributeData!!.attribute14.isNullOrEmpty()) {
                dat.put("attribute14Desc", owner.displayName("attribute14", names))
                dat.put("attribute14", current!!.attributeData!!.attribute14 ?: "")
            }
            // Each block reads attributeData fresh through `current`, not through the `let`
            // parameter. It therefore sees the task's attributeData as it is at that moment.
            if (!current!!.attributeData!!.attribute15.isNullOrEmpty()) {
                dat.put("attribute15Desc", owner.displayName("attribute15", names))
                dat.put("attribute15", current!!.attributeData!!.attribute15 ?: "")
            }
            if (!current!!.attributeData!!.attribute16.isNullOrEmpty()) {
                dat.put("attribute16Desc", owner.displayName("attribute16", names))
                dat.put("attribute16", current!!.attributeData!!.attribute16 ?: "")
            }
            if (!current!!.attributeData!!.attribute17.isNullOrEmpty()) {
                dat.put("attribute17Desc", owner.displayName("attribute17", names))
                dat.put("attribute17", current!!.attributeData!!.attribute17 ?: "")
            }
            if (!current!!.attributeData!!.attribute18.isNullOrEmpty()) {
                dat.put("attribute18Desc", owner.displayName("attribute18", names))
                dat.put("attribute18", current!!.attributeData!!.attribute18 ?: "")
            }
            if (!current!!.attributeData!!.attribute19.isNullOrEmpty()) {
                dat.put("attribute19Desc", owner.displayName("attribute19", names))
                dat.put("attribute19", current!!.attributeData!!.attribute19 ?: "")
            }
            if (!current!!.attributeData!!.attribute20.isNullOrEmpty()) {
                dat.put("attribute20Desc", owner.displayName("attribute20", names))
                dat.put("attribute20", current!!.attributeData!!.attribute20 ?: "")
            }
            if (!current!!.attributeData!!.attribute21.isNullOrEmpty()) {
                dat.put("attribute21Desc", owner.displayName("attribute21", names))
                dat.put("attribute21", current!!.attributeData!!.attribute21 ?: "")
            }
            if (!current!!.attributeData!!.attribute22.isNullOrEmpty()) {
                dat.put("attribute22Desc", owner.displayName("attribute22", names))
                dat.put("attribute22", current!!.attributeData!!.attribute22 ?: "")
            }
            if (!current!!.attributeData!!.attribute23.isNullOrEmpty()) {
                dat.put("attribute23Desc", owner.displayName("attribute23", names))
                dat.put("attribute23", current!!.attributeData!!.attribute23 ?: "")
            }
            if (!current!!.attributeData!!.attribute24.isNullOrEmpty()) {
                dat.put("attribute24Desc", owner.displayName("attribute24", names))
                dat.put("attribute24", current!!.attributeData!!.attribute24 ?: "")
            }
            if (!current!!.attributeData!!.attribute25.isNullOrEmpty()) {
                dat.put("attribute25Desc", owner.displayName("attribute25", names))
                dat.put("attribute25", current!!.attributeData!!.attribute25 ?: "")
            }
            if (!current!!.attributeData!!.attribute26.isNullOrEmpty()) {
                dat.put("attribute26Desc", owner.displayName("attribute26", names))
                dat.put("attribute26", current!!.attributeData!!.attribute26 ?: "")
            }
            if (!current!!.attributeData!!.attribute27.isNullOrEmpty()) {
                dat.put("attribute27Desc", owner.displayName("attribute27", names))
                dat.put("attribute27", current!!.attributeData!!.attribute27 ?: "")
            }
            if (!current!!.attributeData!!.attribute28.isNullOrEmpty()) {
                dat.put("attribute28Desc", owner.displayName("attribute28", names))
                dat.put("attribute28", current!!.attributeData!!.attribute28 ?: "")
            }
            if (!current!!.attributeData!!.attribute29.isNullOrEmpty()) {
                dat.put("attribute29Desc", owner.displayName("attribute29", names))
                dat.put("attribute29", current!!.attributeData!!.attribute29 ?: "")
            }
            // This is the last copied field; any attribute past 30 is not placed in the map. After
            // this block, the whole map, including keys left from earlier calls, is passed to the
            // list widget through setValue.
            if (!current!!.attributeData!!.attribute30.isNullOrEmpty()) {
                dat.put("attribute30Desc", owner.displayName("attribute30", names))
                dat.put("attribute30", current!!.attributeData!!.attribute30 ?: "")
            }
        }
        (list as ListImpl).setValue(dat)
    }
}
