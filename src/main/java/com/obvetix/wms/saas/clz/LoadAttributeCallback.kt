/*
 * Builds a code-to-label lookup from an attribute template, copies the non-empty batch attributes
 * of the active pick record into a caller-supplied string map, and then hands that map to a
 * callback. An instance is itself a function of AttributeTemplete, so it can be passed wherever
 * such a callback is expected. invoke first builds the label map from the template, then takes the
 * record from ReplishF.current, or from the det given at construction when that is null. For each
 * of 34 fixed fields (lot, three dates and attribute1 to attribute30) it asks owner.displayName
 * for a label and writes the label and value pair into dat. The same dat instance is changed in
 * place and then passed to func, so the caller's own map shows the new entries.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.pick.PickTaskData

/**
 * det is only a fallback, read when ReplishF.current is null at the moment invoke runs, so two
 * calls can read different records if that shared property changes between them. dat is written in
 * place and never cleared here, so keys left from an earlier call stay when that field is now
 * empty.
 */
class LoadAttributeCallback(
    private val det: PickTaskData?,
    private val dat: MutableMap<String, String>,
    private val owner: ReplishF,
    private val func: (Map<String, String>) -> Unit
) : (AttributeTemplete) -> Unit {

    /**
     * Runs synchronously and calls func once, at the end, after all fields have been written.
     */
    override fun invoke(attr: AttributeTemplete) {
        // Rebuilt on each call from the template alone, so labels never carry over from one
        // template to the next.
        val map = mutableMapOf<String, String>()

        // 属性编码 -> 显示名称（优先使用别名）
        attr.data?.forEach { item ->
            if (item != null) {
                // A null code becomes the empty-string key instead of the item being skipped.
                val key = item.code.orEmpty()
                // The alias wins only when it is non-null and non-empty. For example, name "Batch"
                // with anotherName "" maps to "Batch", while anotherName "Lot No." maps to "Lot
                // No.".
                val value = if (item.anotherName.isNullOrEmpty()) {
                    item.name.orEmpty()
                } else {
                    item.anotherName.orEmpty()
                }
                // When two items share a code, the later one in the list overwrites the earlier
                // label.
                map[key] = value
            }
        }
        // 获取当前对象
        val currentObject = ReplishF.current ?: det
        // 检查并设置 lot
        if (!currentObject?.attributeData?.lot.isNullOrEmpty()) {
            // Each block follows the same rule. A field that is null or empty, or whose record is
            // missing entirely, adds nothing, so when ReplishF.current and det are both null, dat
            // reaches func unchanged. Otherwise the label key is the field name plus "Desc", and
            // its value comes from owner.displayName given that name and the full label map.
            dat["lotDesc"] = owner.displayName("lot", map!!)
            // Stored under the bare field name. A lot of "L001" therefore gives dat two entries:
            // lotDesc with the label, and lot = "L001".
            dat["lot"] = currentObject?.attributeData?.lot ?: ""
        }

        // 检查并设置 manufactureDate
        if (!currentObject?.attributeData?.manufactureDate.isNullOrEmpty()) {
            dat["manufactureDateDesc"] = owner.displayName("manufactureDate", map!!)
            dat["manufactureDate"] = currentObject?.attributeData?.manufactureDate ?: ""
        }

        // 检查并设置 expirationDate
        if (!currentObject?.attributeData?.expirationDate.isNullOrEmpty()) {
            dat["expirationDateDesc"] = owner.displayName("expirationDate", map!!)
            dat["expirationDate"] = currentObject?.attributeData?.expirationDate ?: ""
        }

        // 检查并设置 agingDate
        if (!currentObject?.attributeData?.agingDate.isNullOrEmpty()) {
            dat["agingDateDesc"] = owner.displayName("agingDate", map!!)
            dat["agingDate"] = currentObject?.attributeData?.agingDate ?: ""
        }

        // 检查并设置 attribute1
        if (!currentObject?.attributeData?.attribute1.isNullOrEmpty()) {
            dat["attribute1Desc"] = owner.displayName("attribute1", map!!)
            dat["attribute1"] = currentObject?.attributeData?.attribute1 ?: ""
        }

        // 检查并设置 attribute2
        if (!currentObject?.attributeData?.attribute2.isNullOrEmpty()) {
            dat["attribute2Desc"] = owner.displayName("attribute2", map!!)
            dat["attribute2"] = currentObject?.attributeData?.attribute2 ?: ""
        }


        // attribute3 through attribute30 repeat the pattern with no gaps. Adding a field means
        // adding another block whose name matches in the value key, the Desc key and the
        // displayName argument.
        if (!currentObject?.attributeData?.attribute3.isNullOrEmpty()) {
            dat["attribute3Desc"] = owner.displayName("attribute3", map!!)
            dat["attribute3"] = currentObject?.attributeData?.attribute3 ?: ""
        }


        if (!currentObject?.attributeData?.attribute4.isNullOrEmpty()) {
            dat["attribute4Desc"] = owner.displayName("attribute4", map!!)
            dat["attribute4"] = currentObject?.attributeData?.attribute4 ?: ""
        }

        if (!currentObject?.attributeData?.attribute5.isNullOrEmpty()) {
            dat["attribute5Desc"] = owner.displayName("attribute5", map!!)
            dat["attribute5"] = currentObject?.attributeData?.attribute5 ?: ""
        }

        if (!currentObject?.attributeData?.attribute6.isNullOrEmpty()) {
            dat["attribute6Desc"] = owner.displayName("attribute6", map!!)
            dat["attribute6"] = currentObject?.attributeData?.attribute6 ?: ""
        }


        if (!currentObject?.attributeData?.attribute7.isNullOrEmpty()) {
            dat["attribute7Desc"] = owner.displayName("attribute7", map!!)
            dat["attribute7"] = currentObject?.attributeData?.attribute7 ?: ""
        }


        if (!currentObject?.attributeData?.attribute8.isNullOrEmpty()) {
            dat["attribute8Desc"] = owner.displayName("attribute8", map!!)
            dat["attribute8"] = currentObject?.attributeData?.attribute8 ?: ""
        }

        if (!currentObject?.attributeData?.attribute9.isNullOrEmpty()) {
            dat["attribute9Desc"] = owner.displayName("attribute9", map!!)
            dat["attribute9"] = currentObject?.attributeData?.attribute9 ?: ""
        }

        if (!currentObject?.attributeData?.attribute10.isNullOrEmpty()) {
            dat["attribute10Desc"] = owner.displayName("attribute10", map!!)
            dat["attribute10"] = currentObject?.attributeData?.attribute10 ?: ""
        }


        if (!currentObject?.attributeData?.attribute11.isNullOrEmpty()) {
            dat["attribute11Desc"] = owner.displayName("attribute11", map!!)
            dat["attribute11"] = currentObject?.attributeData?.attribute11 ?: ""
        }


        if (!currentObject?.attributeData?.attribute12.isNullOrEmpty()) {
            dat["attribute12Desc"] = owner.displayName("attribute12", map!!)
            dat["attribute12"] = currentObject?.attributeData?.attribute12 ?: ""
        }

        if (!currentObject?.attributeData?.attribute13.isNullOrEmpty()) {
            dat["attribute13Desc"] = owner.displayName("attribute13", map!!)
            dat["attribute13"] = currentObject?.attributeData?.attribute13 ?: ""
        }

        if (!currentObject?.attributeData?.attribute14.isNullOrEmpty()) {
            dat["attribute14Desc"] = owner.displayName("attribute14", map!!)
            dat["attribute14"] = currentObject?.attributeData?.attribute14 ?: ""
        }


        if (!currentObject?.attributeData?.attribute15.isNullOrEmpty()) {
            dat["attribute15Desc"] = owner.displayName("attribute15", map!!)
            dat["attribute15"] = currentObject?.attributeData?.attribute15 ?: ""
        }


        if (!currentObject?.attributeData?.attribute16.isNullOrEmpty()) {
            dat["attribute16Desc"] = owner.displayName("attribute16", map!!)
            dat["attribute16"] = currentObject?.attributeData?.attribute16 ?: ""
        }

        if (!currentObject?.attributeData?.attribute17.isNullOrEmpty()) {
            dat["attribute17Desc"] = owner.displayName("attribute17", map!!)
            dat["attribute17"] = currentObject?.attributeData?.attribute17 ?: ""
        }

        if (!currentObject?.attributeData?.attribute18.isNullOrEmpty()) {
            dat["attribute18Desc"] = owner.displayName("attribute18", map!!)
            dat["attribute18"] = currentObject?.attributeData?.attribute18 ?: ""
        }


        if (!currentObject?.attributeData?.attribute19.isNullOrEmpty()) {
            dat["attribute19Desc"] = owner.displayName("attribute19", map!!)
            dat["attribute19"] = currentObject?.attributeData?.attribute19 ?: ""
        }


        if (!currentObject?.attributeData?.attribute20.isNullOrEmpty()) {
            dat["attribute20Desc"] = owner.displayName("attribute20", map!!)
            dat["attribute20"] = currentObject?.attributeData?.attribute20 ?: ""
        }

        if (!currentObject?.attributeData?.attribute21.isNullOrEmpty()) {
            dat["attribute21Desc"] = owner.displayName("attribute21", map!!)
            dat["attribute21"] = currentObject?.attributeData?.attribute21 ?: ""
        }

        if (!currentObject?.attributeData?.attribute22.isNullOrEmpty()) {
            dat["attribute22Desc"] = owner.displayName("attribute22", map!!)
            dat["attribute22"] = currentObject?.attributeData?.attribute22 ?: ""
        }


        if (!currentObject?.attributeData?.attribute23.isNullOrEmpty()) {
            dat["attribute23Desc"] = owner.displayName("attribute23", map!!)
            dat["attribute23"] = currentObject?.attributeData?.attribute23 ?: ""
        }


        if (!currentObject?.attributeData?.attribute24.isNullOrEmpty()) {
            dat["attribute24Desc"] = owner.displayName("attribute24", map!!)
            dat["attribute24"] = currentObject?.attributeData?.attribute24 ?: ""
        }

        if (!currentObject?.attributeData?.attribute25.isNullOrEmpty()) {
            dat["attribute25Desc"] = owner.displayName("attribute25", map!!)
            dat["attribute25"] = currentObject?.attributeData?.attribute25 ?: ""
        }

        if (!currentObject?.attributeData?.attribute26.isNullOrEmpty()) {
            dat["attribute26Desc"] = owner.displayName("attribute26", map!!)
            dat["attribute26"] = currentObject?.attributeData?.attribute26 ?: ""
        }


        if (!currentObject?.attributeData?.attribute27.isNullOrEmpty()) {
            dat["attribute27Desc"] = owner.displayName("attribute27", map!!)
            dat["attribute27"] = currentObject?.attributeData?.attribute27 ?: ""
        }


        if (!currentObject?.attributeData?.attribute28.isNullOrEmpty()) {
            dat["attribute28Desc"] = owner.displayName("attribute28", map!!)
            dat["attribute28"] = currentObject?.attributeData?.attribute28 ?: ""
        }

        if (!currentObject?.attributeData?.attribute29.isNullOrEmpty()) {
            dat["attribute29Desc"] = owner.displayName("attribute29", map!!)
            dat["attribute29"] = currentObject?.attributeData?.attribute29 ?: ""
        }

        // attribute30 is the last field copied; nothing past it on the record reaches dat.
        if (!currentObject?.attributeData?.attribute30.isNullOrEmpty()) {
            dat["attribute30Desc"] = owner.displayName("attribute30", map!!)
            dat["attribute30"] = currentObject?.attributeData?.attribute30 ?: ""
        }


        // func receives dat itself, not a copy, so later edits by func or by the caller act on the
        // same map object.
        func(dat)
    }




}
