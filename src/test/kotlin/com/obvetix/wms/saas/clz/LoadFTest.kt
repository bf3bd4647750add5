/*
 * Drives LoadF through its container, pallet and cage loading entries and checks the page counters
 * and the loads rows the stub keeps. One test builds and fills a load end to end. The others check
 * that a refusal leaves the page and the stored rows as they were.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Loading (LoadF): a new load, containers and a pallet on and off it. */
@RunWith(RobolectricTestRunner::class)
class LoadFTest : StandInJobTest("load", LoadF::class.java) {
    private fun load(code: String) = row("loads", "code", code)

    @Test
    fun createsALoadLoadsTwoContainersAndAPalletAndUnloadsOneContainer() {
        open("loadContainer")
        click("newLoad")
        // The spinner's carrier list has to be filled before choose can find an entry, hence the
        // second condition.
        await { page() == LoadF.CONTAINER_ADD_NEW_LOAD && (top().idAt("carrier") as SpinnerImpl).adapter.l.isNotEmpty() }
        choose("carrier", "FastX Express")
        enter("driver", "Kim Park")
        enter("license_plate_number", "CD-5678")
        enter("tel", "555-0102")
        enter("enclosure_code", "SEAL-9", LoadF.LOAD_TO_CONTAINER)
        // The new load gets LD0002, next to the LD0001 the stub already holds.
        assertEquals("LD0002", text("code"))
        listOf("OB0001", "OB0002").forEachIndexed { i, code ->
            enter("editText", code)
            await { text("loaded_qty") == "${i + 1}" }
        }
        // With anti_scan on, a scan unloads: OB0001 comes off, unloaded_qty becomes 1 and
        // loaded_qty stays at 2.
        toggle("anti_scan")
        enter("editText", "OB0001")
        await { text("unloaded_qty") == "1" }
        assertEquals("2", text("loaded_qty"))

        open("loadPallet")
        enter("edit_code", "LD0002", LoadF.LOAD_TO_PALLET)
        enter("editText", "PLT001")
        await { text("loaded_qty") == "1" }
        val l = load("LD0002")
        assertEquals(listOf("ca1", "Kim Park", "CD-5678", "555-0102", "SEAL-9"), listOf("warehouseCarrierId", "driver", "licensePlateNumber", "tel", "enclosureCode").map { l[it].asText() })
        // Compares the JSON array text of the stored lists: OB0002 alone is left of the two
        // containers, and the pallet is on.
        assertEquals("[\"OB0002\"] [\"PLT001\"]", "${l["containers"]} ${l["pallets"]}")
    }

    @Test
    fun refusesAContainerThatDoesNotExist() {
        open("loadContainer")
        click("unclosed")
        await { page() == LoadF.CONTAINER_UN_CLOSED && top().listAt("list")?.findViewHolderForAdapterPosition(0) != null }
        val row = top().listAt("list")!!.findViewHolderForAdapterPosition(0) as ListImpl.TypedAdapter.Holder
        assertEquals("Load LD0001", "${row.tv1?.text} ${row.tv2?.text}")
        // Tapping the row selects LD0001 before select opens the loading page for it.
        row.root.performClick()
        click("select")
        await { page() == LoadF.LOAD_TO_CONTAINER }
        enter("editText", "OB9999")
        assertEquals("No outbound container OB9999", message())
        assertEquals("0" to 0, text("loaded_qty") to load("LD0001")["containers"].size())
    }

    @Test
    fun refusesANewLoadWithoutCarrier() {
        open("loadCage")
        click("newLoad")
        await { page() == LoadF.CAGE_ADD_NEW_LOAD }
        enter("enclosure_code", "SEAL-9")
        assertEquals("Choose a carrier", message())
        // The refused load is not saved: the page stays and the stub still holds its single load.
        assertEquals(LoadF.CAGE_ADD_NEW_LOAD to 1, page() to stub.state["loads"].size())
    }
}
