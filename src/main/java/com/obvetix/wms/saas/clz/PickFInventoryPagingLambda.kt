/*
 * Converts inventory entities into display maps for the pick screen and pages through them with
 * the screen's previous and next views. It is built with the rows, a caller-owned dats list, the
 * PickF screen, a label map and the target widget, and runs once the status list arrives. Each row
 * yields a map of location, status name, LPN, quantity and any filled lot, date or attribute
 * fields with their labels. PickF.index then tracks the visible row and is shared by the initial
 * display and both click listeners.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.display
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity

/**
 * Callback that turns each picked inventory row into a string map for the widget, then wires
 * previous/next paging over the results.
 */
class PickFInventoryPagingLambda(
    private val list: List<PickInvDataEntity>,
    private val dats: MutableList<MutableMap<String, String>>,
    private val pickF: PickF,
    private val map: MutableMap<String, String>,
    private val widget: IWidget
) : Function1<List<InventoryStsDataObject>, Unit> {
    /**
     * p1 is the list of inventory statuses used to resolve the current detail's status into its
     * display name.
     */
    override fun invoke(p1: List<InventoryStsDataObject>) {
        // One map is appended to dats per entity, in list order, so page index i always shows
        // list[i]; dats is not cleared here, so earlier rows stay.
        list.forEach {
            // A fresh map per row keeps rows independent of each other.
            val dat = mutableMapOf<String, String>()
            // The map enters dats before its keys are written; dats holds the same reference, so
            // the later writes are visible through it.
            dats.add(dat)

            // A missing location becomes an empty string, so every map has locationCode.
            dat["locationCode"] = it.locationCode ?: ""

            // This local shadows the constructor list only inside the loop; it holds the detail's
            // inventorySts, and the isNotEmpty check treats it as a sequence.
            val list = PickF.current?.detail?.inventorySts

            // With no current task, no detail or an empty status, the inventorySts key is left out
            // of the map entirely.
            if (PickF.current != null && PickF.current?.detail != null && list != null && list.isNotEmpty()) {
                // The first status whose code or name matches the task detail wins
                for (inv in p1) {
                    // Both code and name are compared with the detail's value, so the detail may
                    // hold either form and still resolve to the name.
                    if (inv.code == PickF.current?.detail?.inventorySts ||
                        inv.name == PickF.current?.detail?.inventorySts
                    ) {
                        // A status with no name is stored as an empty string rather than skipped.
                        dat["inventorySts"] = inv.name ?: ""
                        // break leaves only this for loop; the same row then continues with LPN
                        // and the remaining fields.
                        break
                    }
                }

            }


            // Each optional field is written only when non-null and non-empty, so absent values
            // leave no key and no label in the map.
            it.lpn.takeIf { it?.isNotEmpty() == true }?.apply {
                // Inside apply, this is the non-empty LPN; the it of takeIf shadows the row only
                // inside that lambda.
                dat["LPN"] = this
            }
            // onHandQty is always written, as an empty string when missing.
            dat["onHandQty"] = it.onHandQty?.display() ?: ""

            // Inside these apply blocks, this is the field value while it still names the row,
            // which the date blocks rely on.
            it.lot.takeIf { it?.isNotEmpty() == true }?.apply {
                // Each optional field gets a paired "...Desc" label looked up through map, so the
                // widget shows label and value together.
                dat["lotDesc"] = pickF.displayName("lot", map)
                dat["lot"] = this
            }

            // it.manufactureDate here re-reads the row's field, the same string that this holds.
            it.manufactureDate.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["manufactureDateDesc"] = pickF.displayName("manufactureDate", map)
                // Date fields go through subStringDate; a null result is stored as an empty string
                // while the Desc label is still set.
                dat["manufactureDate"] = pickF.subStringDate(it.manufactureDate) ?: ""
            }

            it.expirationDate.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["expirationDateDesc"] = pickF.displayName("expirationDate", map)
                // Expiration uses the same label-plus-trimmed-value rule as manufactureDate.
                dat["expirationDate"] = pickF.subStringDate(it.expirationDate) ?: ""
            }

            it.agingDate.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["agingDateDesc"] = pickF.displayName("agingDate", map)
                // Aging dates follow the same rule, so a failed trim leaves an empty value beside
                // a visible label.
                dat["agingDate"] = pickF.subStringDate(it.agingDate) ?: ""
            }

            // attribute1 to attribute30 share one pattern: the Desc label comes from displayName
            // and the value is stored as is.
            it.attribute1.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute1Desc"] = pickF.displayName("attribute1", map)
                dat["attribute1"] = this
            }

            it.attribute2.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute2Desc"] = pickF.displayName("attribute2", map)
                dat["attribute2"] = this
            }

            it.attribute3.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute3Desc"] = pickF.displayName("attribute3", map)
                dat["attribute3"] = this
            }

            it.attribute4.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute4Desc"] = pickF.displayName("attribute4", map)
                dat["attribute4"] = this
            }

            it.attribute5.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute5Desc"] = pickF.displayName("attribute5", map)
                dat["attribute5"] = this
            }

            it.attribute6.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute6Desc"] = pickF.displayName("attribute6", map)
                dat["attribute6"] = this
            }

            it.attribute7.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute7Desc"] = pickF.displayName("attribute7", map)
                dat["attribute7"] = this
            }

            it.attribute8.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute8Desc"] = pickF.displayName("attribute8", map)
                dat["attribute8"] = this
            }

            it.attribute9.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute9Desc"] = pickF.displayName("attribute9", map)
                dat["attribute9"] = this
            }

            it.attribute10.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute10Desc"] = pickF.displayName("attribute10", map)
                dat["attribute10"] = this
            }

            it.attribute11.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute11Desc"] = pickF.displayName("attribute11", map)
                dat["attribute11"] = this
            }

            it.attribute12.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute12Desc"] = pickF.displayName("attribute12", map)
                dat["attribute12"] = this
            }

            it.attribute13.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute13Desc"] = pickF.displayName("attribute13", map)
                dat["attribute13"] = this
            }

            it.attribute14.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute14Desc"] = pickF.displayName("attribute14", map)
                dat["attribute14"] = this
            }

            it.attribute15.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute15Desc"] = pickF.displayName("attribute15", map)
                dat["attribute15"] = this
            }

            it.attribute16.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute16Desc"] = pickF.displayName("attribute16", map)
                dat["attribute16"] = this
            }

            it.attribute17.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute17Desc"] = pickF.displayName("attribute17", map)
                dat["attribute17"] = this
            }

            it.attribute18.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute18Desc"] = pickF.displayName("attribute18", map)
                dat["attribute18"] = this
            }

            it.attribute19.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute19Desc"] = pickF.displayName("attribute19", map)
                dat["attribute19"] = this
            }

            it.attribute20.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute20Desc"] = pickF.displayName("attribute20", map)
                dat["attribute20"] = this
            }

            it.attribute21.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute21Desc"] = pickF.displayName("attribute21", map)
                dat["attribute21"] = this
            }

            it.attribute22.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute22Desc"] = pickF.displayName("attribute22", map)
                dat["attribute22"] = this
            }

            it.attribute23.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute23Desc"] = pickF.displayName("attribute23", map)
                dat["attribute23"] = this
            }

            it.attribute24.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute24Desc"] = pickF.displayName("attribute24", map)
                dat["attribute24"] = this
            }

            it.attribute25.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute25Desc"] = pickF.displayName("attribute25", map)
                dat["attribute25"] = this
            }

            it.attribute26.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute26Desc"] = pickF.displayName("attribute26", map)
                dat["attribute26"] = this
            }

            it.attribute27.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute27Desc"] = pickF.displayName("attribute27", map)
                dat["attribute27"] = this
            }

            it.attribute28.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute28Desc"] = pickF.displayName("attribute28", map)
                dat["attribute28"] = this
            }

            it.attribute29.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute29Desc"] = pickF.displayName("attribute29", map)
                dat["attribute29"] = this
            }

            // attribute30 is the last field mapped; nothing after it is written.
            it.attribute30.takeIf { it?.isNotEmpty() == true }?.apply {
                dat["attribute30Desc"] = pickF.displayName("attribute30", map)
                dat["attribute30"] = this
            }
        }

        // Paging always restarts at the first row after a load, and the counter is 1-based, e.g.
        // "1 / 3".
        pickF.index = 0
        // getOrNull gives null when dats is empty, so the widget is cleared instead of throwing.
        widget.setValue(dats.getOrNull(pickF.index))
        // With no rows this shows 1 / 0, since index stays 0 while the size is 0.
        pickF.idAt("index")?.setValue("${pickF.index + 1} / ${dats.size}")

        // Buttons are wired only with two or more rows; with one row they get no listener from
        // this call.
        if (dats.size > 1) {
            (pickF.idAt("previous") as View?)?.setOnClickListener {
                // Stepping back from 0 wraps to the last row: with 3 rows, 0 becomes -1 then 2.
                pickF.index--

                if (pickF.index < 0) {
                    pickF.index += dats.size
                }
                // The counter updates before the widget, so both reflect the wrapped index.
                pickF.idAt("index")?.setValue("${pickF.index + 1} / ${dats.size}")

                // dats is read at click time, so rows appended by a later invocation are reachable
                // through listeners set earlier.
                widget.setValue(dats.getOrNull(pickF.index))
            }

            (pickF.idAt("next") as View?)?.setOnClickListener {
                // Stepping forward from the last row wraps to 0: with 3 rows, 2 becomes 3 then 3 %
                // 3 = 0.
                pickF.index++
                if (dats.size != 0) {
                    // The size test keeps the modulo from dividing by zero.
                    pickF.index %= dats.size
                }
                // Same counter text as the other paths, built from the updated index.
                pickF.idAt("index")?.setValue("${pickF.index + 1} / ${dats.size}")

                // The widget then shows the row at the new index, keeping it in step with the
                // counter.
                widget.setValue(dats.getOrNull(pickF.index))
            }
        }

    }
}
