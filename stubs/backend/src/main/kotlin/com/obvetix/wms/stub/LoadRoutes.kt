// Stand-in for the warehouse backend (not the real server): shipping loads
// (api/wmsbase/outbound/execute/rfshippingload/*) and the generic object API's create and get of a
// load. Outbound containers, cages and pallets go on and off an open load; a container goes only
// on a load of its shipment's carrier.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.node.ObjectNode

private const val LOAD = "api/wmsbase/outbound/execute/rfshippingload/"

val loadRoutes: Map<String, Route> = mapOf(
    LOAD + "getByCode" to b { c ->
        val l = openLoads(c).firstOrNull { it.str("code").equals(c.value, true) } ?: refuse("No open load ${c.value}")
        obj("code" to l.str("code"), "id" to l.str("id"))
    },
    LOAD + "findByNotClosed" to b { c ->
        openLoads(c).map { l ->
            val carrier = c.state.row("carriers", "id", l.str("warehouseCarrierId"))
            obj(
                "id" to l.str("id"), "code" to l.str("code"), "status" to l.str("status"), "warehouseId" to l.str("warehouseId"),
                "warehouseCarrierId" to l.str("warehouseCarrierId"), "carrierCode" to carrier.str("code"), "carrierName" to carrier.str("name"),
                "driver" to l.str("driver"), "plateNumber" to l.str("licensePlateNumber"), "telephone" to l.str("tel"),
                "sealCode" to l.str("enclosureCode"), "totalContainers" to totalContainers(c, l)
            )
        }
    },
    LOAD + "addToLoad" to a { c -> onLoad(c, "containers", "OUTBOUND"); null },
    LOAD + "removeFromLoad" to a { c -> offLoad(c, "containers"); null },
    LOAD + "addCageToLoad" to a { c -> onLoad(c, "cages", "CAGE"); null },
    LOAD + "addPalletToLoad" to a { c -> onLoad(c, "pallets", "PALLET"); null },
    LOAD + "removePalletFromLoad" to a { c -> offLoad(c, "pallets"); null },

    // The generic object API, for the one object the app creates: a shipping load.
    "api/app/corm/create" to a { c ->
        if (c.text("objectId") != "wmsShippingLoad") refuse("Cannot create ${c.text("objectId")}")
        val p = c.body["params"] ?: refuse("No params")
        val carrier = c.state.row("carriers", "id", p.str("warehouseCarrierId")) ?: refuse("Choose a carrier")
        val n = c.state.rows("loads").size + 1
        val l = obj(
            "id" to "ld$n", "code" to "LD%04d".format(n), "warehouseId" to c.warehouseId, "status" to "OPEN",
            "warehouseCarrierId" to carrier.str("id"), "driver" to p.str("driver"), "licensePlateNumber" to p.str("licensePlateNumber"),
            "tel" to p.str("tel"), "enclosureCode" to p.str("enclosureCode"), "containers" to emptyList<String>(),
            "pallets" to emptyList<String>(), "cages" to emptyList<String>()
        )
        c.state.withArray("loads").add(l)
        obj("id" to l.str("id"))
    },
    "api/app/corm/get" to a { c ->
        if (c.text("objectId") != "wmsShippingLoad") refuse("No object ${c.text("objectId")}")
        c.state.row("loads", "id", c.body["params"].str("id")) ?: refuse("No load ${c.body["params"].str("id")}")
    },
)

private fun openLoads(c: Call) = c.state.rows("loads").filter { it.str("warehouseId") == c.warehouseId && it.str("status") != "CLOSED" }

private fun openLoad(c: Call) = openLoads(c).firstOrNull { it.str("id") == c.text("loadId") } ?: refuse("No open load ${c.text("loadId")}")

/** Containers on the load, those on its pallets and cages included. */
private fun totalContainers(c: Call, l: ObjectNode): Int = l.withArray("containers").size() +
    c.state.rows("containers").count { con -> listOf("pallets" to "palletCode", "cages" to "cageCode").any { (k, on) -> l.withArray(k).any { it.asText() == con.str(on) } } }

private fun unit(c: Call, type: String): ObjectNode = c.state.rows("containers")
    .firstOrNull { it.str("code").equals(c.text("scanCode"), true) && it.str("type") == type && it.str("warehouseId") == c.warehouseId }
    ?: refuse("No ${if (type == "OUTBOUND") "outbound container" else type.lowercase()} ${c.text("scanCode")}")

private fun onLoad(c: Call, key: String, type: String) {
    val l = openLoad(c)
    val u = unit(c, type)
    c.state.rows("loads").firstOrNull { o -> listOf("containers", "cages", "pallets").any { k -> o.withArray(k).any { it.asText() == u.str("code") } } }
        ?.let { refuse("${u.str("code")} is already on load ${it.str("code")}") }
    if (type == "OUTBOUND" && c.state.row("shipments", "id", u.str("shipmentId")).str("warehouseCarrierId") != l.str("warehouseCarrierId"))
        refuse("${u.str("code")} ships with another carrier")
    l.withArray(key).add(u.str("code"))
}

private fun offLoad(c: Call, key: String) {
    val a = openLoad(c).withArray(key)
    val i = a.indexOfFirst { it.asText().equals(c.text("scanCode"), true) }
    if (i < 0) refuse("${c.text("scanCode")} is not on this load")
    a.remove(i)
}
