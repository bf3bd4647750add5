/*
 * Converts inventory entities into string maps in the caller-supplied dats list and drives an
 * on-screen pager over them. The handler runs once the inventory status list arrives. For each row
 * it resolves the current task detail's status name from that list. It writes label and value
 * pairs using the fragment's displayName lookup against map. It then resets the fragment's index,
 * shows the first map through widget, updates the counter view, and installs listeners on the
 * previous and next views that move the index with wrap-around. The index lives on the fragment,
 * so the initial display and both listeners share it.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

/**
 * Builds one display map per inventory row from the status list it is invoked with, then shows the
 * first row and wires previous/next paging over all of them.
 */
internal class PickDistributeInventoryPagingHandler (
    private val l : List<PickInvDataEntity>,
    private val dats : MutableList<Map<String,String>>,
    private val fragment: PickDistributeF,
    private val map: Map<String,String>,
    private val widget : IWidget,
): (List<InventoryStsDataObject>) -> Unit{
    /**
     * Rows are appended to dats, never cleared here, so a second invocation adds to rows already
     * collected and the paging covers both sets.
     */
    override fun invoke(inventoryStsDataObjects: List<InventoryStsDataObject>) {
        // Rows are produced in the order of l, so page i matches l[i] only when dats was empty
        // before this call.
        l.forEach { item: PickInvDataEntity ->
            val dat = mutableMapOf<String, String>()
            // The map is added before it is filled; later writes still land in the same object
            // held by dats.
            dats.add(dat)
            // A null location code becomes an empty string, so every row has the locationCode key.
            dat["locationCode"] = item.locationCode  ?: ""
            // Status is shown only when the current detail carries one; otherwise the key is
            // absent, not empty.
            if (!PickDistributeF.current?.detail?.inventorySts.isNullOrEmpty()) {
                // match is a var captured by the lambda below, and the null test inside keeps the
                // first matching status, not the last.
                var match: InventoryStsDataObject? = null
                // forEach cannot break, so every status is visited even after a match; later
                // matches are ignored by the null test.
                inventoryStsDataObjects.forEach { object_: InventoryStsDataObject ->
                    if (match == null && (object_.code == PickDistributeF.current?.detail?.inventorySts || object_.name == PickDistributeF.current?.detail?.inventorySts)) {
                        // Either the code or the name may equal the detail's status, so the detail
                        // can hold either form and still resolve to a display name.
                        match = object_
                    }
                }
                // With no match the key stays absent, so an unknown status never shows a raw code.
                if (match != null) {
                    // match!! is needed because a var captured in a lambda cannot be smart-cast; a
                    // status with a null name stores an empty string.
                    dat["inventorySts"] = match!!.name ?: ""
                }
            }
            // LPN is written only when present, unlike locationCode and onHandQty, which fall back
            // to an empty string.
            if (!item.lpn.isNullOrEmpty()) { dat["LPN"] = item.lpn!! }
            // Quantity is formatted with display(); a missing quantity yields an empty string, so
            // the key is always present.
            dat["onHandQty"] = item.onHandQty?.let{ it.display() } ?: ""

            // Each optional field adds a label key (name plus "Desc") together with its value, so
            // a blank field shows neither label nor value.
            if (!item.lot.isNullOrEmpty()) {
                // displayName resolves the label for the field key through map; the same key
                // without Desc holds the value.
                dat["lotDesc"] = fragment.displayName("lot", map)
                // The !! is reached only after isNullOrEmpty has ruled out null.
                dat["lot"] = item.lot!!
            }
            // The date blocks differ from the others only in passing the value through
            // subStringDate before storing it.
            if (!item.manufactureDate.isNullOrEmpty()) {
                dat["manufactureDateDesc"] = fragment.displayName("manufactureDate", map)
                // A date the fragment cannot trim is stored as an empty string while its label is
                // still shown.
                dat["manufactureDate"] = fragment.subStringDate(item.manufactureDate) ?: ""
            }
            // Expiration follows the manufactureDate rule: the label is always set, and the value
            // is the trimmed date or empty.
            if (!item.expirationDate.isNullOrEmpty()) {
                dat["expirationDateDesc"] = fragment.displayName("expirationDate", map)
                dat["expirationDate"] = fragment.subStringDate(item.expirationDate) ?: ""
            }
            if (!item.agingDate.isNullOrEmpty()) {
                dat["agingDateDesc"] = fragment.displayName("agingDate", map)
                dat["agingDate"] = fragment.subStringDate(item.agingDate) ?: ""
            }
            // attribute1 through attribute30 repeat one pattern, so adding a field means adding
            // another block with its own Desc key.
            if (!item.attribute1.isNullOrEmpty()) {
                dat["attribute1Desc"] = fragment.displayName("attribute1", map)
                dat["attribute1"] = item.attribute1!!
            }
            if (!item.attribute2.isNullOrEmpty()) {
                dat["attribute2Desc"] = fragment.displayName("attribute2", map)
                dat["attribute2"] = item.attribute2!!
            }
            if (!item.attribute3.isNullOrEmpty()) {
                dat["attribute3Desc"] = fragment.displayName("attribute3", map)
                dat["attribute3"] = item.attribute3!!
            }
            if (!item.attribute4.isNullOrEmpty()) {
                dat["attribute4Desc"] = fragment.displayName("attribute4", map)
                dat["attribute4"] = item.attribute4!!
            }
            if (!item.attribute5.isNullOrEmpty()) {
                dat["attribute5Desc"] = fragment.displayName("attribute5", map)
                dat["attribute5"] = item.attribute5!!
            }
            if (!item.attribute6.isNullOrEmpty()) {
                dat["attribute6Desc"] = fragment.displayName("attribute6", map)
                dat["attribute6"] = item.attribute6!!
            }
            if (!item.attribute7.isNullOrEmpty()) {
                dat["attribute7Desc"] = fragment.displayName("attribute7", map)
                dat["attribute7"] = item.attribute7!!
            }
            if (!item.attribute8.isNullOrEmpty()) {
                dat["attribute8Desc"] = fragment.displayName("attribute8", map)
                dat["attribute8"] = item.attribute8!!
            }
            if (!item.attribute9.isNullOrEmpty()) {
                dat["attribute9Desc"] = fragment.displayName("attribute9", map)
                dat["attribute9"] = item.attribute9!!
            }
            if (!item.attribute10.isNullOrEmpty()) {
                dat["attribute10Desc"] = fragment.displayName("attribute10", map)
                dat["attribute10"] = item.attribute10!!
            }
            if (!item.attribute11.isNullOrEmpty()) {
                dat["attribute11Desc"] = fragment.displayName("attribute11", map)
                dat["attribute11"] = item.attribute11!!
            }
            if (!item.attribute12.isNullOrEmpty()) {
                dat["attribute12Desc"] = fragment.displayName("attribute12", map)
                dat["attribute12"] = item.attribute12!!
            }
            if (!item.attribute13.isNullOrEmpty()) {
                dat["attribute13Desc"] = fragment.displayName("attribute13", map)
                dat["attribute13"] = item.attribute13!!
            }
            if (!item.attribute14.isNullOrEmpty()) {
                dat["attribute14Desc"] = fragment.displayName("attribute14", map)
                dat["attribute14"] = item.attribute14!!
            }
            if (!item.attribute15.isNullOrEmpty()) {
                dat["attribute15Desc"] = fragment.displayName("attribute15", map)
                dat["attribute15"] = item.attribute15!!
            }
            if (!item.attribute16.isNullOrEmpty()) {
                dat["attribute16Desc"] = fragment.displayName("attribute16", map)
                dat["attribute16"] = item.attribute16!!
            }
            if (!item.attribute17.isNullOrEmpty()) {
                dat["attribute17Desc"] = fragment.displayName("attribute17", map)
                dat["attribute17"] = item.attribute17!!
            }
            if (!item.attribute18.isNullOrEmpty()) {
                dat["attribute18Desc"] = fragment.displayName("attribute18", map)
                dat["attribute18"] = item.attribute18!!
            }
            if (!item.attribute19.isNullOrEmpty()) {
                dat["attribute19Desc"] = fragment.displayName("attribute19", map)
                dat["attribute19"] = item.attribute19!!
            }
            if (!item.attribute20.isNullOrEmpty()) {
                dat["attribute20Desc"] = fragment.displayName("attribute20", map)
                dat["attribute20"] = item.attribute20!!
            }
            if (!item.attribute21.isNullOrEmpty()) {
                dat["attribute21Desc"] = fragment.displayName("attribute21", map)
                dat["attribute21"] = item.attribute21!!
            }
            if (!item.attribute22.isNullOrEmpty()) {
                dat["attribute22Desc"] = fragment.displayName("attribute22", map)
                dat["attribute22"] = item.attribute22!!
            }
            if (!item.attribute23.isNullOrEmpty()) {
                dat["attribute23Desc"] = fragment.displayName("attribute23", map)
                dat["attribute23"] = item.attribute23!!
            }
            if (!item.attribute24.isNullOrEmpty()) {
                dat["attribute24Desc"] = fragment.displayName("attribute24", map)
                dat["attribute24"] = item.attribute24!!
            }
            if (!item.attribute25.isNullOrEmpty()) {
                dat["attribute25Desc"] = fragment.displayName("attribute25", map)
                dat["attribute25"] = item.attribute25!!
            }
            if (!item.attribute26.isNullOrEmpty()) {
                dat["attribute26Desc"] = fragment.displayName("attribute26", map)
                dat["attribute26"] = item.attribute26!!
            }
            if (!item.attribute27.isNullOrEmpty()) {
                dat["attribute27Desc"] = fragment.displayName("attribute27", map)
                dat["attribute27"] = item.attribute27!!
            }
            if (!item.attribute28.isNullOrEmpty()) {
                dat["attribute28Desc"] = fragment.displayName("attribute28", map)
                dat["attribute28"] = item.attribute28!!
            }
            if (!item.attribute29.isNullOrEmpty()) {
                dat["attribute29Desc"] = fragment.displayName("attribute29", map)
                dat["attribute29"] = item.attribute29!!
            }
            // attribute30 closes the list; no field after it is written to the map.
            if (!item.attribute30.isNullOrEmpty()) {
                dat["attribute30Desc"] = fragment.displayName("attribute30", map)
                dat["attribute30"] = item.attribute30!!
            }
        }
        // Paging restarts at the first row on every invocation; with no rows getOrNull passes null
        // to the widget.
        fragment.index = 0
        // The first row is shown before any listener is installed, so it appears even when paging
        // stays off.
        widget.setValue(
            dats.getOrNull(fragment.index)
        )
        // The counter is one-based, e.g. index 0 of 3 rows shows "1 / 3"; with no rows it shows "1
        // / 0".
        fragment.idAt("index")
            ?.setValue("" + (fragment.index + 1) + " / " + dats.size)
        // Listeners are set only for two or more rows; with one row previous/next keep whatever
        // listener they had before.
        if (dats.size > 1) {
            (fragment.idAt("previous") as View?)
                ?.setOnClickListener { v: View? ->
                    fragment.index--
                    if (fragment.index < 0) fragment.index += dats.size
                    // The counter uses the wrapped index, so stepping back from 0 of 3 rows shows
                    // 3 / 3.
                    fragment
                        .idAt("index")
                        ?.setValue("" + (fragment.index + 1) + " / " + dats.size)
                    // dats is read at click time, so rows appended by a later invocation are
                    // reachable through this listener too.
                    widget.setValue(
                        dats.getOrNull(fragment.index)
                    )
                }
            (fragment.idAt("next") as View?)?.setOnClickListener { v: View? ->
                fragment.index++
                if (dats.size != 0) fragment.index =
                        fragment.index % dats.size
                // Next wraps with a modulo: with 3 rows, index 2 becomes 3 and then 0, and the
                // counter shows 1 / 3.
                fragment.idAt("index")
                    ?.setValue("" + (fragment.index + 1) + " / " + dats.size)
                // After the modulo the index lies between 0 and size minus one for the current
                // size, so getOrNull finds a row.
                widget.setValue(
                    dats.getOrNull(fragment.index)
                )
            }
        }
    }
}
