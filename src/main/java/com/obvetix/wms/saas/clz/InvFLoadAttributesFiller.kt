/*
 * Fills a shared map with an inventory record's dates, lot and thirty numbered attributes once the
 * attribute template is available. For each field it first gets a label through the fragment's
 * fillAttrName, using the template and the field's Desc key, and then stores the value itself.
 * Keys this code does not write are left as they were, and the same map is finally handed to func.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.inv.InvInfoData

/**
 * Copies every non-empty date, lot and attribute field of data into the map. It asks
 * f.fillAttrName to add the matching "...Desc" label from the attribute template first, then calls
 * func exactly once at the end.
 */
class InvFLoadAttributesFiller(private val data: InvInfoData,private val f:InvF, private val map:MutableMap<String, String>, private val func: (MutableMap<String, String>) -> Unit):
    (AttributeTemplete) -> Unit {
    override fun invoke(attr: AttributeTemplete) {

        // Null and empty values are both skipped, so neither the key nor its description key is
        // written for them. Any earlier value under that key stays in the map.
        data.manufactureDate?.let {
            if (it.isNotEmpty()){
                // The description is filled before the value is stored. Each field uses the pair
                // of keys "<field>" and "<field>Desc", for example "lot" and "lotDesc".
                f.fillAttrName(map, attr, "manufactureDate", "manufactureDateDesc")
                // Assigning data.manufactureDate into a map of non-null strings compiles only
                // because the null check above smart-casts it, so the field cannot change between
                // the check and the store.
                map["manufactureDate"] = data.manufactureDate
            }
        }

        data.expirationDate?.let {
            if (it.isNotEmpty()){
                // Dates also get a label here, such as expirationDateDesc, which the cycle-count
                // filler does not write for dates.
                f.fillAttrName(map, attr, "expirationDate", "expirationDateDesc")
                map["expirationDate"] = data.expirationDate
            }
        }

        data.agingDate?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "agingDate", "agingDateDesc")
                map["agingDate"] = data.agingDate
            }
        }

        data.lot?.let {
            if (it.isNotEmpty()){
                // Example: lot = "L7" gives lotDesc, as filled by fillAttrName, and lot = "L7",
                // while a lot that is "" or null writes neither key.
                f.fillAttrName(map, attr, "lot", "lotDesc")
                map["lot"] = data.lot
            }
        }

        // attribute1 through attribute30 all follow the same pattern as the date and lot fields.
        // Adding a field means adding one more block with the same pair of keys.
        data.attribute1?.let {
            if (it.isNotEmpty()){
                // The template attr is the same object for every call, so all labels come from one
                // template.
                f.fillAttrName(map, attr, "attribute1", "attribute1Desc")
                map["attribute1"] = data.attribute1
            }
        }

        data.attribute2?.let {
            if (it.isNotEmpty()){
                // Example: attribute2 = "RED" and attribute3 = null add attribute2Desc and
                // attribute2 only, and an attribute3 value left from an earlier fill stays.
                f.fillAttrName(map, attr, "attribute2", "attribute2Desc")
                map["attribute2"] = data.attribute2
            }
        }

        data.attribute3?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute3", "attribute3Desc")
                map["attribute3"] = data.attribute3
            }
        }

        data.attribute4?.let {
            if (it.isNotEmpty()){
                // Each block is independent, so skipping attribute3 does not stop attribute4 from
                // being written, and the numbered keys can have gaps.
                f.fillAttrName(map, attr, "attribute4", "attribute4Desc")
                map["attribute4"] = data.attribute4
            }
        }

        data.attribute5?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute5", "attribute5Desc")
                map["attribute5"] = data.attribute5
            }
        }

        data.attribute6?.let {
            if (it.isNotEmpty()){
                // A value made only of spaces is not empty and is copied as it is; nothing is
                // trimmed here.
                f.fillAttrName(map, attr, "attribute6", "attribute6Desc")
                map["attribute6"] = data.attribute6
            }
        }

        data.attribute7?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute7", "attribute7Desc")
                map["attribute7"] = data.attribute7
            }
        }

        data.attribute8?.let {
            if (it.isNotEmpty()){
                // Existing entries under the same key are overwritten, so when one map is filled
                // twice the latest non-empty value for each key wins.
                f.fillAttrName(map, attr, "attribute8", "attribute8Desc")
                map["attribute8"] = data.attribute8
            }
        }

        data.attribute9?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute9", "attribute9Desc")
                map["attribute9"] = data.attribute9
            }
        }

        data.attribute10?.let {
            if (it.isNotEmpty()){
                // The label key and the value key in a block must keep the same number, or editing
                // one without the other splits the pair.
                f.fillAttrName(map, attr, "attribute10", "attribute10Desc")
                map["attribute10"] = data.attribute10
            }
        }

        data.attribute11?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute11", "attribute11Desc")
                map["attribute11"] = data.attribute11
            }
        }

        data.attribute12?.let {
            if (it.isNotEmpty()){
                // fillAttrName is called once per non-empty field, up to thirty-four times per
                // invocation when every field is filled.
                f.fillAttrName(map, attr, "attribute12", "attribute12Desc")
                map["attribute12"] = data.attribute12
            }
        }

        data.attribute13?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute13", "attribute13Desc")
                map["attribute13"] = data.attribute13
            }
        }

        data.attribute14?.let {
            if (it.isNotEmpty()){
                // data is only read and never changed, and all writes made here go to map.
                f.fillAttrName(map, attr, "attribute14", "attribute14Desc")
                map["attribute14"] = data.attribute14
            }
        }

        data.attribute15?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute15", "attribute15Desc")
                map["attribute15"] = data.attribute15
            }
        }

        data.attribute16?.let {
            if (it.isNotEmpty()){
                // The order of the blocks fixes the order of the fillAttrName calls, from the
                // dates and lot through attribute1 up to attribute30.
                f.fillAttrName(map, attr, "attribute16", "attribute16Desc")
                map["attribute16"] = data.attribute16
            }
        }

        data.attribute17?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute17", "attribute17Desc")
                map["attribute17"] = data.attribute17
            }
        }

        data.attribute18?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute18", "attribute18Desc")
                map["attribute18"] = data.attribute18
            }
        }

        data.attribute19?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute19", "attribute19Desc")
                map["attribute19"] = data.attribute19
            }
        }

        data.attribute20?.let {
            if (it.isNotEmpty()){
                // Keys are literal strings, so code reading the map must use these exact names,
                // such as "attribute20" and "attribute20Desc".
                f.fillAttrName(map, attr, "attribute20", "attribute20Desc")
                map["attribute20"] = data.attribute20
            }
        }

        data.attribute21?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute21", "attribute21Desc")
                map["attribute21"] = data.attribute21
            }
        }

        data.attribute22?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute22", "attribute22Desc")
                map["attribute22"] = data.attribute22
            }
        }

        data.attribute23?.let {
            if (it.isNotEmpty()){
                // func receives the map only after every block has run, so it never sees a partly
                // filled attribute set from this call.
                f.fillAttrName(map, attr, "attribute23", "attribute23Desc")
                map["attribute23"] = data.attribute23
            }
        }

        data.attribute24?.let {
            if (it.isNotEmpty()){
                // The map is shared, so entries written here are visible to func and to any other
                // code holding the same map instance.
                f.fillAttrName(map, attr, "attribute24", "attribute24Desc")
                map["attribute24"] = data.attribute24
            }
        }

        data.attribute25?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute25", "attribute25Desc")
                map["attribute25"] = data.attribute25
            }
        }

        data.attribute26?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute26", "attribute26Desc")
                map["attribute26"] = data.attribute26
            }
        }

        data.attribute27?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute27", "attribute27Desc")
                map["attribute27"] = data.attribute27
            }
        }

        data.attribute28?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute28", "attribute28Desc")
                map["attribute28"] = data.attribute28
            }
        }

        data.attribute29?.let {
            if (it.isNotEmpty()){
                f.fillAttrName(map, attr, "attribute29", "attribute29Desc")
                map["attribute29"] = data.attribute29
            }
        }

        data.attribute30?.let {
            if (it.isNotEmpty()){
                // No numbered field past attribute30 is read.
                f.fillAttrName(map, attr, "attribute30", "attribute30Desc")
                map["attribute30"] = data.attribute30
            }
        }
        // Runs whether or not any field was written, so func always receives the map even when
        // every field was null or empty.
        func(map)
    }
}
