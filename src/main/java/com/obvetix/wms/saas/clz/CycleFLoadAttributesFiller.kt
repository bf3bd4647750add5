/*
 * Fills a shared attribute map from one cycle-count task detail once the attribute template has
 * been loaded. The date and lot fields are copied directly. Each of the thirty numbered attributes
 * is copied together with a label obtained through the fragment's fillAttrName and the template.
 * Keys this code does not write are left as they were, and the same map is finally passed to func.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.cycle.CycleTaskDetail

/**
 * Callback that copies the non-empty fields of one cycle task detail into a shared mutable map,
 * then hands that map on. The map is mutated in place, so earlier keys stay unless overwritten
 * here.
 */
internal class CycleFLoadAttributesFiller(private val detail: CycleTaskDetail, private val map: MutableMap<String, String>, private val f: CycleF,private val func:(Map<String,String>)->Unit) : (AttributeTemplete) -> Unit {
    /**
     * Fields that are null or empty are skipped entirely, leaving any existing value for that key
     * in the map untouched rather than clearing it.
     */
    override fun invoke(v: AttributeTemplete) {

        // Date and lot keys are written straight from the detail with no template lookup.
        if (!detail.manufactureDate.isNullOrEmpty()) {
            // The !! repeats a read that the check above has already shown to be non-null and
            // non-empty.
            map["manufactureDate"] = detail.manufactureDate!!
        }

        if (!detail.expirationDate.isNullOrEmpty()) {
            // Dates are stored as the strings the detail carries, with no parsing or reformatting
            // here.
            map["expirationDate"] = detail.expirationDate!!
        }

        if (!detail.agingDate.isNullOrEmpty()) {
            map["agingDate"] = detail.agingDate!!
        }

        if (!detail.lot.isNullOrEmpty()) {
            // No lotDesc label is produced here, unlike in the InvF filler; only the lot value is
            // written.
            map["lot"] = detail.lot!!
        }

        // For each attributeN, the label key "attributeNDesc" is filled from the template before
        // the value is stored. Both steps run only when the detail has a value, so an empty
        // attribute gets neither a label nor a value.
        if (!detail.attribute1.isNullOrEmpty()) {
            // fillAttrName receives the template v and both key names, so the label comes from the
            // template and the value from the detail.
            f.fillAttrName(map, v, "attribute1", "attribute1Desc")
            map["attribute1"] = detail.attribute1!!
        }
        if (!detail.attribute2.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute2", "attribute2Desc")
            // Example: attribute2 = "BLUE" and attribute3 = "" give attribute2Desc and attribute2
            // = "BLUE" but no attribute3 keys, and an attribute3 entry already in the map is kept.
            map["attribute2"] = detail.attribute2!!
        }
        if (!detail.attribute3.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute3", "attribute3Desc")
            map["attribute3"] = detail.attribute3!!
        }
        if (!detail.attribute4.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute4", "attribute4Desc")
            map["attribute4"] = detail.attribute4!!
        }
        if (!detail.attribute5.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute5", "attribute5Desc")
            // Each block stands alone, so attribute5 is written even when earlier attributes were
            // skipped, and the numbered keys can have gaps.
            map["attribute5"] = detail.attribute5!!
        }
        if (!detail.attribute6.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute6", "attribute6Desc")
            map["attribute6"] = detail.attribute6!!
        }
        if (!detail.attribute7.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute7", "attribute7Desc")
            map["attribute7"] = detail.attribute7!!
        }
        if (!detail.attribute8.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute8", "attribute8Desc")
            // The value key and the label key in each block carry the same number, and both must
            // change together if a block is edited.
            map["attribute8"] = detail.attribute8!!
        }
        if (!detail.attribute9.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute9", "attribute9Desc")
            map["attribute9"] = detail.attribute9!!
        }
        if (!detail.attribute10.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute10", "attribute10Desc")
            map["attribute10"] = detail.attribute10!!
        }
        if (!detail.attribute11.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute11", "attribute11Desc")
            // The map is shared and changed in place, so a value written here is visible to func
            // and to any other holder of the same map.
            map["attribute11"] = detail.attribute11!!
        }
        if (!detail.attribute12.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute12", "attribute12Desc")
            // The detail is only read, field by field, and is never changed here.
            map["attribute12"] = detail.attribute12!!
        }
        if (!detail.attribute13.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute13", "attribute13Desc")
            map["attribute13"] = detail.attribute13!!
        }
        if (!detail.attribute14.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute14", "attribute14Desc")
            // A value made only of spaces is not empty, so it is copied like any other value.
            map["attribute14"] = detail.attribute14!!
        }
        if (!detail.attribute15.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute15", "attribute15Desc")
            map["attribute15"] = detail.attribute15!!
        }
        if (!detail.attribute16.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute16", "attribute16Desc")
            map["attribute16"] = detail.attribute16!!
        }
        if (!detail.attribute17.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute17", "attribute17Desc")
            // fillAttrName runs once per non-empty attribute, so a detail with all thirty filled
            // makes thirty calls with the same template.
            map["attribute17"] = detail.attribute17!!
        }
        if (!detail.attribute18.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute18", "attribute18Desc")
            map["attribute18"] = detail.attribute18!!
        }
        if (!detail.attribute19.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute19", "attribute19Desc")
            map["attribute19"] = detail.attribute19!!
        }
        if (!detail.attribute20.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute20", "attribute20Desc")
            // A value overwrites any earlier entry under the same key, so when one map is reused
            // across details, each key holds the latest non-empty value.
            map["attribute20"] = detail.attribute20!!
        }
        if (!detail.attribute21.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute21", "attribute21Desc")
            map["attribute21"] = detail.attribute21!!
        }
        if (!detail.attribute22.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute22", "attribute22Desc")
            map["attribute22"] = detail.attribute22!!
        }
        if (!detail.attribute23.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute23", "attribute23Desc")
            map["attribute23"] = detail.attribute23!!
        }
        if (!detail.attribute24.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute24", "attribute24Desc")
            map["attribute24"] = detail.attribute24!!
        }
        if (!detail.attribute25.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute25", "attribute25Desc")
            map["attribute25"] = detail.attribute25!!
        }
        if (!detail.attribute26.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute26", "attribute26Desc")
            map["attribute26"] = detail.attribute26!!
        }
        if (!detail.attribute27.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute27", "attribute27Desc")
            map["attribute27"] = detail.attribute27!!
        }
        if (!detail.attribute28.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute28", "attribute28Desc")
            map["attribute28"] = detail.attribute28!!
        }
        if (!detail.attribute29.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute29", "attribute29Desc")
            map["attribute29"] = detail.attribute29!!
        }
        if (!detail.attribute30.isNullOrEmpty()) {
            f.fillAttrName(map, v, "attribute30", "attribute30Desc")
            // attribute30 is the last numbered field read from the detail.
            map["attribute30"] = detail.attribute30!!
        }

        // Runs once after all thirty attributes are processed, always with the same map instance
        // that was passed in.
        func.invoke(map)

    }

}
