// Stand-in for the warehouse backend (not the real server): staging of outbound containers
// (api/wmsbase/outbound/execute/rfpalletcage|rfcontainer|rfpalletstage/*): containers onto a pallet
// (tray) or a cage, and a container or a whole pallet onto a stage location. A stage location is
// bound to the customer first staged there; another customer's goods go there only once confirmed.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode

private const val EXEC = "api/wmsbase/outbound/execute/"

val stageRoutes: Map<String, Route> = mapOf(
    EXEC + "rfpalletcage/checkPallet" to a { c -> holder(c, c.value, "PALLET").str("id") },
    EXEC + "rfpalletcage/addToPallet" to a { c -> putOn(c, "palletCode", c.text("palletId"), "PALLET"); null },
    EXEC + "rfpalletcage/removeFromPallet" to a { c -> takeOff(c, "palletCode", c.text("palletId")); null },
    EXEC + "rfpalletcage/checkCage" to a { c -> holder(c, c.value, "CAGE").str("id") },
    EXEC + "rfpalletcage/addToCage" to a { c -> putOn(c, "cageCode", c.text("cageId"), "CAGE"); null },
    EXEC + "rfpalletcage/removeFromCage" to a { c -> takeOff(c, "cageCode", c.text("cageId")); null },
) + listOf("rfcontainer", "rfpalletstage").flatMap { api ->
    listOf(
        "$EXEC$api/checkStageLocPallet" to a(::checkStagePallet),
        "$EXEC$api/checkStagelocation" to a { c -> if (inUse(stageLoc(c), customerOf(c))) c.tr("RF_STAGE_LOC_USED_IF_CONTINUE") else null },
        "$EXEC$api/confirm" to a { c -> stageLoc(c).withArray("accepted").addAll(c.body["shipmentIds"] as? ArrayNode ?: refuse("No shipments")); null },
    )
} + mapOf(
    EXEC + "rfcontainer/addToStageLoc" to b { c ->
        val con = outbound(c, c.value)
        con.str("stageLocationCode")?.let { refuse("Container ${con.str("code")} is already staged at $it") }
        val sh = c.state.row("shipments", "id", con.str("shipmentId"))
        obj(
            "containerCode" to con.str("code"), "containerId" to con.str("id"), "customerCode" to sh.str("customerCode"),
            "customerName" to sh.str("customerName"), "recommendStageLocCode" to proposed(c, sh), "shipmentCode" to sh.str("code"),
            "shipmentId" to sh.str("id"), "transContCode" to null, "sourcePalletCode" to con.str("palletCode")
        )
    },
    EXEC + "rfcontainer/removeFromStageLoc" to a { c ->
        val con = outbound(c, c.value)
        if (con.str("stageLocationCode") == null) refuse("Container ${con.str("code")} is not staged")
        unstage(c, listOf(con))
        null
    },
    EXEC + "rfcontainer/stageLocConfirm" to a { c -> stage(c, containersOf(c), c.text("scanPalletCode")); null },
    EXEC + "rfpalletstage/addToStageLoc" to b { c ->
        val p = holder(c, c.value, "PALLET")
        p.str("locationCode")?.let { refuse("Pallet ${p.str("code")} is already staged at $it") }
        val cons = onPallet(c, p.str("code")).ifEmpty { refuse("Pallet ${p.str("code")} holds no containers") }
        val sh = c.state.row("shipments", "id", cons[0].str("shipmentId"))
        val loc = proposed(c, sh)
        obj(
            "customerCode" to sh.str("customerCode"), "customerName" to sh.str("customerName"), "palletCode" to p.str("code"),
            "recommendStageLocCode" to loc, "recommendStageLocId" to c.state.rows("locations").firstOrNull { it.str("code") == loc }?.str("id"),
            "shipmentIds" to cons.map { it.str("shipmentId") }.distinct(), "containerIds" to cons.map { it.str("id") }
        )
    },
    EXEC + "rfpalletstage/removeFromStageLoc" to a { c ->
        val p = holder(c, c.value, "PALLET")
        if (p.str("locationCode") == null) refuse("Pallet ${p.str("code")} is not staged")
        unstage(c, onPallet(c, p.str("code")))
        p.putNull("locationCode")
        null
    },
    EXEC + "rfpalletstage/palletStageLocConfirm" to a { c ->
        val p = holder(c, c.text("palletCode"), "PALLET")
        stage(c, onPallet(c, p.str("code")), c.text("scanPalletCode")?.takeIf { it.isNotEmpty() } ?: p.str("code"))
        null
    },
)

private fun holder(c: Call, code: String?, type: String): ObjectNode =
    c.state.rows("containers").firstOrNull { it.str("code").equals(code, true) && it.str("type") == type && it.str("warehouseId") == c.warehouseId }
        ?: refuse("No ${type.lowercase()} $code")

private fun outbound(c: Call, code: String?): ObjectNode = c.state.rows("containers")
    .firstOrNull { it.str("code").equals(code, true) && it.str("type") == "OUTBOUND" && it.str("warehouseId") == c.warehouseId }
    ?: refuse("No outbound container $code")

private fun holderById(c: Call, id: String?, type: String) =
    c.state.rows("containers").firstOrNull { it.str("id") == id && it.str("type") == type } ?: refuse("No ${type.lowercase()} $id")

private fun customer(c: Call, con: ObjectNode) = c.state.row("shipments", "id", con.str("shipmentId")).str("customerCode")

private fun onPallet(c: Call, code: String?) = c.state.rows("containers").filter { it.str("palletCode") == code && it.str("type") == "OUTBOUND" }

/** Puts a container on the pallet or cage of that id; a holder takes one customer's goods. */
private fun putOn(c: Call, key: String, holderId: String?, type: String) {
    val h = holderById(c, holderId, type)
    val con = outbound(c, c.text("containerCode"))
    (con.str("palletCode") ?: con.str("cageCode"))?.let { refuse("Container ${con.str("code")} is already on $it") }
    if (c.state.rows("containers").any { it.str(key) == h.str("code") && customer(c, it) != customer(c, con) })
        refuse("${h.str("code")} holds goods of another customer")
    con.put(key, h.str("code"))
}

private fun takeOff(c: Call, key: String, holderId: String?) {
    val h = c.state.rows("containers").firstOrNull { it.str("id") == holderId } ?: refuse("No holder $holderId")
    val con = outbound(c, c.text("containerCode"))
    if (con.str(key) != h.str("code")) refuse("Container ${con.str("code")} is not on ${h.str("code")}")
    con.remove(key)
}

/** The scanned pallet takes the goods: it must be a pallet holding nothing of another customer. */
private fun checkStagePallet(c: Call): Any? {
    val p = holder(c, c.text("scanPalletCode"), "PALLET")
    if (onPallet(c, p.str("code")).any { customer(c, it) != c.text("customerCode") }) refuse("Pallet ${p.str("code")} holds goods of another customer")
    return null
}

private fun stageLoc(c: Call, code: String? = c.text("scanStageLocCode")): ObjectNode {
    val loc = c.state.rows("locations").firstOrNull { it.str("code").equals(code, true) && it.str("warehouseId") == c.warehouseId }
    if (loc?.str("type") != "STAGE") refuse("$code is not a stage location")
    return c.state.row("stageLocations", "locationCode", loc.str("code")) ?: refuse("$code is not a stage location")
}

private fun customerOf(c: Call) = c.body["shipmentIds"]?.firstNotNullOfOrNull { c.state.row("shipments", "id", it.asText()).str("customerCode") }

private fun inUse(loc: ObjectNode, customer: String?) = loc.str("customerCode").let { it != null && it != customer }

/** The shipment's own stage location, else the one bound to its customer, else a free one. */
private fun proposed(c: Call, sh: ObjectNode?): String? = sh.str("stageLocationCode")
    ?: c.state.rows("stageLocations").firstOrNull { it.str("customerCode") == sh.str("customerCode") }?.str("locationCode")
    ?: c.state.rows("stageLocations").firstOrNull { it.str("customerCode") == null }?.str("locationCode")

private fun containersOf(c: Call) = c.body["containerIds"]?.map { id ->
    c.state.rows("containers").firstOrNull { it.str("id") == id.asText() && it.str("type") == "OUTBOUND" } ?: refuse("No outbound container ${id.asText()}")
} ?: refuse("No containers")

/** Stages the containers (on the pallet, when one is given) at the scanned stage location. */
private fun stage(c: Call, cons: List<ObjectNode>, pallet: String?) {
    val loc = stageLoc(c)
    val customer = customerOf(c)
    val accepted = loc["accepted"]?.map { it.asText() } ?: emptyList()
    if (inUse(loc, customer) && c.body["shipmentIds"]?.any { it.asText() !in accepted } != false)
        refuse("Stage location ${loc.str("locationCode")} is bound to another customer")
    unstage(c, cons)
    if (!pallet.isNullOrEmpty()) {
        holder(c, pallet, "PALLET").put("locationCode", loc.str("locationCode"))
        if (loc.withArray("pallets").none { it.asText() == pallet }) loc.withArray("pallets").add(pallet)
    }
    cons.forEach {
        if (!pallet.isNullOrEmpty()) it.put("palletCode", pallet)
        it.put("stageLocationCode", loc.str("locationCode"))
        loc.withArray("containers").add(it.str("code"))
    }
    if (loc.str("customerCode") == null) loc.put("customerCode", customer)
}

private fun unstage(c: Call, cons: List<ObjectNode>) = cons.forEach { con ->
    val code = con.str("stageLocationCode") ?: return@forEach
    val loc = stageLoc(c, code)
    loc.withArray("containers").let { a -> a.indexOfFirst { it.asText() == con.str("code") }.takeIf { it >= 0 }?.let { a.remove(it) } }
    con.remove("stageLocationCode")
}
