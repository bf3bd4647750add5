/*
 * Builds one page of display fields per picked inventory entry and shows those pages one at a time
 * in a single widget. A caller passes the inventory status list to the object as a function call.
 * That call fills a map for each entry from the entry itself, from the shared ReplishF.current
 * record and from label lookups on replishF. It then resets replishF.index and shows the first
 * page. The "previous" and "next" controls step through the pages with wrap-around, and the
 * "index" control shows the position.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

/**
 * Function object invoked with the inventory status list; the constructor supplies the entries to
 * page through, the host that owns the index and the controls, the label map, and the widget that
 * displays one page.
 */
class ReplishFInventoryLambda(
    private val pickInvList: List<PickInvDataEntity>,
    private val replishF: ReplishF,
    private val displayNames: Map<String, String>,
    private val fullDataWidget: IWidget
) : (List<InventoryStsDataObject>) -> Unit {

    /**
     * Rebuilds every page from scratch on each call, then rebinds the display and the navigation
     * to the new list.
     */
    override fun invoke(inventoryStsDataObjects: List<InventoryStsDataObject>) {
        // Holds one map per pickInvList entry in the same order, so a page number maps straight to
        // an entry's position.
        val fullDataList: MutableList<Map<String, Any?>> = mutableListOf()

        for (item in pickInvList) {
            val fullData: MutableMap<String, Any?> = mutableMapOf()
            // The map is added before it is filled; since the list holds the same mutable map,
            // keys set further down still appear in the page.
            fullDataList.add(fullData)
            // A missing location shows as an empty string, so this key is present on every page.
            fullData["locationCode"] = item.locationCode ?: ""
            // The status comes from ReplishF.current, not from the entry, so every page shows the
            // same status; when that status is null or empty the key is left out.
            if (ReplishF.current?.detail?.inventorySts.isNullOrEmpty().not()) {
                for (inventoryStsDO in inventoryStsDataObjects) {
                    // A match on either the code or the name counts, and the first match wins; the
                    // stored text is always the name. For example, a current status of "Q"
                    // matching an entry with code "Q" and name "Quarantine" stores "Quarantine".
                    // With no match the key is absent.
                    if (inventoryStsDO.code == ReplishF.current?.detail?.inventorySts || inventoryStsDO.name == ReplishF.current?.detail?.inventorySts) {
                        fullData["inventorySts"] = inventoryStsDO.name ?: ""
                        break
                    }
                }
            }
            // The LPN key is only present for entries with a non-empty value.
            if (item.lpn.isNullOrEmpty().not()) {
                fullData["LPN"] = item.lpn
            }
            // A null quantity becomes an empty string; otherwise the number is formatted by
            // display.
            fullData["onHandQty"] = item.onHandQty?.let { display(it) } ?: ""
            // Each optional attribute adds a pair of keys: "<field>Desc" holds the label from
            // replishF.displayName for that field name and displayNames, and "<field>" holds the
            // value. Both keys are skipped when the value in ReplishF.current is null or empty.
            // The values do not depend on the entry, so they repeat on every page.
            if (ReplishF.current?.attributeData?.lot.isNullOrEmpty().not()) {
                fullData["lotDesc"] = replishF.displayName("lot", displayNames)
                fullData["lot"] = ReplishF.current?.attributeData?.lot ?: ""
            }
            if (ReplishF.current?.attributeData?.manufactureDate.isNullOrEmpty().not()) {
                fullData["manufactureDateDesc"] = replishF.displayName("manufactureDate", displayNames)
                // The three date fields go through replishF.subStringDate before display; a null
                // result falls back to an empty string.
                fullData["manufactureDate"] = replishF.subStringDate(ReplishF.current?.attributeData?.manufactureDate) ?: ""
            }
            if (ReplishF.current?.attributeData?.expirationDate.isNullOrEmpty().not()) {
                fullData["expirationDateDesc"] = replishF.displayName("expirationDate", displayNames)
                fullData["expirationDate"] = replishF.subStringDate(ReplishF.current?.attributeData?.expirationDate) ?: ""
            }
            if (ReplishF.current?.attributeData?.agingDate.isNullOrEmpty().not()) {
                fullData["agingDateDesc"] = replishF.displayName("agingDate", displayNames)
                fullData["agingDate"] = replishF.subStringDate(ReplishF.current?.attributeData?.agingDate) ?: ""
            }
            // attribute1 through attribute30 follow the same pattern as lot and take the value
            // unchanged. Adding a field means repeating the block with the same key naming so that
            // the "Desc" and value keys stay paired.
            if (ReplishF.current?.attributeData?.attribute1.isNullOrEmpty().not()) {
                fullData["attribute1Desc"] = replishF.displayName("attribute1", displayNames)
                fullData["attribute1"] = ReplishF.current?.attributeData?.attribute1 ?: ""
            }

            if (ReplishF.current?.attributeData?.attribute2.isNullOrEmpty().not()) {
                fullData["attribute2Desc"] = replishF.displayName("attribute2", displayNames)
                fullData["attribute2"] = ReplishF.current?.attributeData?.attribute2 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute3.isNullOrEmpty().not()) {
                fullData["attribute3Desc"] = replishF.displayName("attribute3", displayNames)
                fullData["attribute3"] = ReplishF.current?.attributeData?.attribute3 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute4.isNullOrEmpty().not()) {
                fullData["attribute4Desc"] = replishF.displayName("attribute4", displayNames)
                fullData["attribute4"] = ReplishF.current?.attributeData?.attribute4 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute5.isNullOrEmpty().not()) {
                fullData["attribute5Desc"] = replishF.displayName("attribute5", displayNames)
                fullData["attribute5"] = ReplishF.current?.attributeData?.attribute5 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute6.isNullOrEmpty().not()) {
                fullData["attribute6Desc"] = replishF.displayName("attribute6", displayNames)
                fullData["attribute6"] = ReplishF.current?.attributeData?.attribute6 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute7.isNullOrEmpty().not()) {
                fullData["attribute7Desc"] = replishF.displayName("attribute7", displayNames)
                fullData["attribute7"] = ReplishF.current?.attributeData?.attribute7 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute8.isNullOrEmpty().not()) {
                fullData["attribute8Desc"] = replishF.displayName("attribute8", displayNames)
                fullData["attribute8"] = ReplishF.current?.attributeData?.attribute8 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute9.isNullOrEmpty().not()) {
                fullData["attribute9Desc"] = replishF.displayName("attribute9", displayNames)
                fullData["attribute9"] = ReplishF.current?.attributeData?.attribute9 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute10.isNullOrEmpty().not()) {
                fullData["attribute10Desc"] = replishF.displayName("attribute10", displayNames)
                fullData["attribute10"] = ReplishF.current?.attributeData?.attribute10 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute11.isNullOrEmpty().not()) {
                fullData["attribute11Desc"] = replishF.displayName("attribute11", displayNames)
                fullData["attribute11"] = ReplishF.current?.attributeData?.attribute11 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute12.isNullOrEmpty().not()) {
                fullData["attribute12Desc"] = replishF.displayName("attribute12", displayNames)
                fullData["attribute12"] = ReplishF.current?.attributeData?.attribute12 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute13.isNullOrEmpty().not()) {
                fullData["attribute13Desc"] = replishF.displayName("attribute13", displayNames)
                fullData["attribute13"] = ReplishF.current?.attributeData?.attribute13 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute14.isNullOrEmpty().not()) {
                fullData["attribute14Desc"] = replishF.displayName("attribute14", displayNames)
                fullData["attribute14"] = ReplishF.current?.attributeData?.attribute14 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute15.isNullOrEmpty().not()) {
                fullData["attribute15Desc"] = replishF.displayName("attribute15", displayNames)
                fullData["attribute15"] = ReplishF.current?.attributeData?.attribute15 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute16.isNullOrEmpty().not()) {
                fullData["attribute16Desc"] = replishF.displayName("attribute16", displayNames)
                fullData["attribute16"] = ReplishF.current?.attributeData?.attribute16 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute17.isNullOrEmpty().not()) {
                fullData["attribute17Desc"] = replishF.displayName("attribute17", displayNames)
                fullData["attribute17"] = ReplishF.current?.attributeData?.attribute17 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute18.isNullOrEmpty().not()) {
                fullData["attribute18Desc"] = replishF.displayName("attribute18", displayNames)
                fullData["attribute18"] = ReplishF.current?.attributeData?.attribute18 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute19.isNullOrEmpty().not()) {
                fullData["attribute19Desc"] = replishF.displayName("attribute19", displayNames)
                fullData["attribute19"] = ReplishF.current?.attributeData?.attribute19 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute20.isNullOrEmpty().not()) {
                fullData["attribute20Desc"] = replishF.displayName("attribute20", displayNames)
                fullData["attribute20"] = ReplishF.current?.attributeData?.attribute20 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute21.isNullOrEmpty().not()) {
                fullData["attribute21Desc"] = replishF.displayName("attribute21", displayNames)
                fullData["attribute21"] = ReplishF.current?.attributeData?.attribute21 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute22.isNullOrEmpty().not()) {
                fullData["attribute22Desc"] = replishF.displayName("attribute22", displayNames)
                fullData["attribute22"] = ReplishF.current?.attributeData?.attribute22 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute23.isNullOrEmpty().not()) {
                fullData["attribute23Desc"] = replishF.displayName("attribute23", displayNames)
                fullData["attribute23"] = ReplishF.current?.attributeData?.attribute23 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute24.isNullOrEmpty().not()) {
                fullData["attribute24Desc"] = replishF.displayName("attribute24", displayNames)
                fullData["attribute24"] = ReplishF.current?.attributeData?.attribute24 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute25.isNullOrEmpty().not()) {
                fullData["attribute25Desc"] = replishF.displayName("attribute25", displayNames)
                fullData["attribute25"] = ReplishF.current?.attributeData?.attribute25 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute26.isNullOrEmpty().not()) {
                fullData["attribute26Desc"] = replishF.displayName("attribute26", displayNames)
                fullData["attribute26"] = ReplishF.current?.attributeData?.attribute26 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute27.isNullOrEmpty().not()) {
                fullData["attribute27Desc"] = replishF.displayName("attribute27", displayNames)
                fullData["attribute27"] = ReplishF.current?.attributeData?.attribute27 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute28.isNullOrEmpty().not()) {
                fullData["attribute28Desc"] = replishF.displayName("attribute28", displayNames)
                fullData["attribute28"] = ReplishF.current?.attributeData?.attribute28 ?: ""
            }
            if (ReplishF.current?.attributeData?.attribute29.isNullOrEmpty().not()) {
                fullData["attribute29Desc"] = replishF.displayName("attribute29", displayNames)
                fullData["attribute29"] = ReplishF.current?.attributeData?.attribute29 ?: ""
            }
            // attribute30 is the last block, so the attribute set on a page ends here.
            if (ReplishF.current?.attributeData?.attribute30.isNullOrEmpty().not()) {
                fullData["attribute30Desc"] = replishF.displayName("attribute30", displayNames)
                fullData["attribute30"] = ReplishF.current?.attributeData?.attribute30 ?: ""
            }
        }

        // Resets the shared position on every call so that an index left over from an earlier,
        // longer list cannot point past the end of this one.
        replishF.index = 0
        // getOrNull passes null to the widget when pickInvList is empty, instead of throwing.
        fullDataWidget.setValue(fullDataList.getOrNull(replishF.index))

        // The label is 1-based, so index 0 of 3 pages reads "1 / 3"; an empty list reads "1 / 0".
        replishF.idAt("index")?.setValue("${replishF.index + 1} / ${fullDataList.size}")

        // Navigation is only wired when there are at least two pages. The listeners capture this
        // call's fullDataList, so they page through the list built here.
        if (fullDataList.size > 1) {
            replishF.idAt("previous")?.let { previous ->
                (previous as View).setOnClickListener {
                    replishF.index -= 1
                    // Wraps backwards: from index 0 of 3 pages, index becomes -1 and then -1 + 3 =
                    // 2, the last page.
                    if (replishF.index < 0) replishF.index += fullDataList.size
                    // The label is updated before the page itself, and both read the same updated
                    // index.
                    replishF.idAt("index")?.setValue("${replishF.index + 1} / ${fullDataList.size}")
                    fullDataWidget.setValue(fullDataList.getOrNull(replishF.index))
                }
            }
            replishF.idAt("next")?.let { next ->
                (next as View).setOnClickListener {
                    replishF.index += 1
                    // Wraps forwards: from index 2 of 3 pages, index becomes 3 and then 3 % 3 = 0,
                    // the first page. The size check keeps the modulo from dividing by zero.
                    if (fullDataList.size != 0) replishF.index %= fullDataList.size
                    replishF.idAt("index")?.setValue("${replishF.index + 1} / ${fullDataList.size}")
                    // replishF.index is reduced modulo the size above, so getOrNull returns a real
                    // page here.
                    fullDataWidget.setValue(fullDataList.getOrNull(replishF.index))
                }
            }
        }
    }
}
