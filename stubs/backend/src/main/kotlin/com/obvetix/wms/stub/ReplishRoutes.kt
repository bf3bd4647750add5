// Stand-in for the warehouse backend (not the real server): replenishment, wave (rfwaverplntask) and
// idle-time (rfleisurerplntask), on the seed's replenishmentTasks. A pick moves stock from its source
// onto the carried LPN (an inventory row with no location), a put moves it on to the task's target
// location; the serial numbers on a carried LPN. The other lookups the job makes are picking's
// (PickRoutes.kt), which give each stock row its attribute id.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.math.BigDecimal

val replishRoutes: Map<String, Route> = listOf("WAVE" to "rfwaverplntask", "LEISURE" to "rfleisurerplntask").flatMap { (kind, api) ->
    val p = "api/wmsbase/task/$api/"
    listOf(
        p + "getTaskDataByTaskCodeWithPick" to b { c -> pickTasks(c, kind) },
        p + "checkLpnWithPick" to a { c -> checkCarryLpn(c, c.value); null },
        p + "confirmWithPick" to a { c -> confirmPick(c, kind, null) },
        p + "overrideAndConfirmWithPick" to a { c ->
            if (c.header("x-rf-action") != "overridePlntask") refuse("No permission to pick from another location")
            confirmPick(c, kind, c.body["confirmInvIds"] as? ObjectNode ?: refuse("No inventory chosen"))
        },
        p + "skipPick" to a { c -> replDetail(c, kind) { it.str("batchId") == c.value }.put("skip", true); null },
        p + "getTaskDataByTaskCodeWithPutway" to b { c -> putTasks(c, kind) },
        p + "confirmWithPutway" to a { c -> confirmPut(c, kind) },
    )
}.toMap() + mapOf(
    "api/wmsbase/task/rfleisurerplntask/getSnByLpn" to a { c ->
        carried(c, c.value).flatMap { row -> row["serialNumbers"].map { snDetail(c, row, it.asText()) } }
    },
)

private fun ObjectNode.add(key: String, q: BigDecimal): ObjectNode = putQty(key, decimal(key) + q)
private fun stock(c: Call) = c.state.rows("inventory").filter { it.str("warehouseId") == c.warehouseId }
private fun available(r: JsonNode) = r.decimal("qty") - r.decimal("allocatedQty") - r.decimal("frozenQty") - r.decimal("lockedQty")
/** Rows of one attribute set (lot and dates) share an attribute id. */
fun attributeId(r: JsonNode) = r.str("attributeId") ?: listOf("lot", "manufactureDate", "expirationDate").joinToString("|") { r.str(it) ?: "" }

private fun tasks(c: Call, kind: String) = c.state.rows("replenishmentTasks").filter { it.str("kind") == kind && it.str("warehouseId") == c.warehouseId }

private fun replDetail(c: Call, kind: String, pick: (ObjectNode) -> Boolean): ObjectNode =
    tasks(c, kind).flatMap { it.rows("details") }.firstOrNull(pick) ?: refuse("No such replenishment line")

private fun toPick(d: JsonNode) = d.decimal("qty") - d.decimal("pickedQty")
private fun toPut(d: JsonNode) = d.decimal("pickedQty") - d.decimal("putQty")

/** A line as the app reads it (PickTaskData); open is what is left to pick or to put. */
private fun taskData(c: Call, task: ObjectNode, d: ObjectNode, open: BigDecimal): ObjectNode {
    val s = sku(c, d.str("warehouseSkuId"))
    val src = c.state.row("inventory", "id", d.str("inventoryId"))
    val from = c.state.rows("locations").firstOrNull { it.str("code") == d.str("fromLocationCode") }
    val detail = obj(
        "id" to d.str("recordId"), "batchId" to d.str("batchId"), "taskId" to task.str("id"), "taskCode" to task.str("code"),
        "warehouseId" to task.str("warehouseId"), "warehouseSkuId" to s.str("id"), "skuId" to s.str("skuId"),
        "skuCode" to s.str("code"), "skuName" to s.str("name"), "warehouseCompanyId" to s.str("warehouseCompanyId"),
        "companyId" to s.str("companyId"), "inventorySts" to (src?.str("inventorySts") ?: "GOOD"), "attributeId" to src?.let { attributeId(it) },
        "fromInvId" to d.str("inventoryId"), "fromLocCode" to d.str("fromLocationCode"), "fromLpn" to d.str("fromLpn"),
        "fromZoneCode" to from?.str("zoneCode"), "toLocCode" to d.str("toLocationCode"), "transferLpn" to d.str("carryLpn"),
        "qtyUM" to "EA", "qty" to plain(d.decimal("qty")), "totalQty" to plain(open), "skip" to if (d["skip"]?.asBoolean() == true) "YES" else "NO"
    )
    val attrs = obj("lot" to src?.str("lot"), "manufactureDate" to src?.str("manufactureDate"), "expirationDate" to src?.str("expirationDate"))
    return obj("detail" to detail, "skuPackingUnits" to s["units"], "attributeData" to attrs)
}

/** The lines of a task still to pick, skipped ones last. */
private fun pickTasks(c: Call, kind: String): Any {
    val task = tasks(c, kind).firstOrNull { it.str("code").equals(c.value, true) } ?: refuse("No replenishment task ${c.value}")
    return task.rows("details").filter { toPick(it).signum() > 0 }.sortedBy { it["skip"]?.asBoolean() == true }
        .map { taskData(c, task, it, toPick(it)) }
}

/** The lines picked and not yet put, by task code or by the carried LPN. */
private fun putTasks(c: Call, kind: String): Any {
    val list = tasks(c, kind).flatMap { t -> t.rows("details").map { t to it } }.filter { (t, d) ->
        toPut(d).signum() > 0 && (t.str("code").equals(c.value, true) || d.str("carryLpn").equals(c.value, true))
    }
    if (list.isEmpty()) refuse("Nothing to put away for ${c.value}")
    return list.map { (t, d) -> taskData(c, t, d, toPut(d)) }
}

/** An LPN can carry stock when nothing is stored on it at a location. */
private fun checkCarryLpn(c: Call, lpn: String?) {
    if (lpn.isNullOrEmpty()) refuse("No LPN")
    val used = stock(c).firstOrNull { it.str("lpn").equals(lpn, true) && it.str("locationCode") != null && it.decimal("qty").signum() > 0 }
    if (used != null) refuse("LPN $lpn is in use at ${used.str("locationCode")}")
}

/** The stock on an LPN being carried (rows with no location). */
private fun carried(c: Call, lpn: String?) = stock(c).filter { it.str("locationCode") == null && it.str("lpn").equals(lpn, true) && it.decimal("qty").signum() > 0 }

/** Moves q (and the serial numbers among sns) from one row to the row at location/lpn with the same stock attributes. */
private fun move(c: Call, from: ObjectNode, q: BigDecimal, sns: MutableList<String>, location: String?, lpn: String?) {
    val same = listOf("warehouseSkuId", "warehouseCompanyId", "inventorySts", "lot", "manufactureDate", "expirationDate")
    val inventory = c.state["inventory"] as ArrayNode
    val to = stock(c).firstOrNull { r -> r.str("locationCode") == location && r.str("lpn") == lpn && same.all { r.str(it) == from.str(it) } }
        ?: obj(*(same.map { it to from[it] } + listOf("id" to "inv" + (inventory.size() + 1), "warehouseId" to c.warehouseId,
            "locationCode" to location, "lpn" to lpn, "qty" to 0, "allocatedQty" to 0, "lockedQty" to 0, "frozenQty" to 0,
            "inTransitQty" to 0, "serialNumbers" to emptyList<String>(), "trackingCodes" to emptyList<String>())).toTypedArray())
            .also { inventory.add(it) }
    from.add("qty", -q)
    to.add("qty", q)
    val fromSns = from["serialNumbers"] as ArrayNode
    val moved = fromSns.map { it.asText() }.filter { sn -> sns.any { it.equals(sn, true) } }
    moved.forEach { sn -> fromSns.remove(fromSns.indexOfFirst { it.asText() == sn }); (to["serialNumbers"] as ArrayNode).add(sn); sns.removeIf { it.equals(sn, true) } }
}

/** Picks onto the carried LPN: the line's own source, or the chosen inventory rows (pick from another location). */
private fun confirmPick(c: Call, kind: String, chosen: ObjectNode?): Any {
    val d = replDetail(c, kind) { it.str("batchId") == c.text("batchId") }
    val lpn = c.text("lpn")
    if (!lpn.equals(d.str("carryLpn"), true)) checkCarryLpn(c, lpn)
    val sources = chosen?.properties()?.associate { (id, q) -> id to q.decimalValue() }
        // The app sends quantities as text.
        ?: mapOf(d.str("inventoryId")!! to (c.body["qty"]?.asText()?.toBigDecimalOrNull() ?: BigDecimal.ZERO))
    val total = sources.values.fold(BigDecimal.ZERO, BigDecimal::add)
    if (total.signum() <= 0) refuse("Quantity must be more than 0")
    if (total > toPick(d)) refuse("Quantity ${total.toPlainString()} is more than the ${toPick(d).toPlainString()} left to pick")
    val rows = sources.map { (id, q) ->
        val row = stock(c).firstOrNull { it.str("id") == id && it.str("locationCode") != null } ?: refuse("No inventory $id")
        if (row.str("warehouseSkuId") != d.str("warehouseSkuId")) refuse("Inventory $id holds another SKU")
        if (q > available(row)) refuse("Only ${available(row).toPlainString()} available at ${row.str("locationCode")}")
        row to q
    }
    val sns = c.body["serialNumberList"]?.map { it.asText() }?.toMutableList() ?: mutableListOf()
    val unknown = sns.filter { sn -> rows.none { (r, _) -> r["serialNumbers"].any { it.asText().equals(sn, true) } } }
    if (unknown.isNotEmpty()) refuse("Serial numbers not at the source: ${unknown.joinToString()}")
    rows.forEach { (row, q) -> move(c, row, q, sns, null, lpn) }
    d.put("carryLpn", lpn).put("skip", false).add("pickedQty", total)
    return emptyList<String>()
}

/** Puts what was picked for a line from its LPN onto the target location. */
private fun confirmPut(c: Call, kind: String): Any {
    val d = replDetail(c, kind) { it.str("recordId") == c.text("recordId") }
    var left = toPut(d)
    if (left.signum() <= 0) refuse("Nothing left to put away")
    val target = c.state.rows("locations").firstOrNull { it.str("warehouseId") == c.warehouseId && it.str("code") == d.str("toLocationCode") }
        ?: refuse("No location ${d.str("toLocationCode")}")
    val sns = c.body["inputValue"]?.map { it.asText() }?.toMutableList() ?: mutableListOf()
    val rows = carried(c, d.str("carryLpn")).filter { it.str("warehouseSkuId") == d.str("warehouseSkuId") }
    val unknown = sns.filter { sn -> rows.none { r -> r["serialNumbers"].any { it.asText().equals(sn, true) } } }
    if (unknown.isNotEmpty()) refuse("Serial numbers not on ${d.str("carryLpn")}: ${unknown.joinToString()}")
    for (row in rows) {
        val q = left.min(row.decimal("qty"))
        move(c, row, q, sns, target.str("code"), if (target.str("trackLpn") == "YES") d.str("carryLpn") else null)
        left -= q
        if (left.signum() == 0) break
    }
    if (left.signum() > 0) refuse("LPN ${d.str("carryLpn")} holds less than picked")
    d.add("putQty", toPut(d))
    if (toPick(d).signum() == 0 && toPut(d).signum() == 0) d.put("status", "DONE")
    return emptyList<String>()
}

private fun snDetail(c: Call, row: JsonNode, sn: String): ObjectNode {
    val s = sku(c, row.str("warehouseSkuId"))
    val ea = s.rows("units").firstOrNull { it.str("unitCode") == "EA" }
    return obj(
        "serialNumber" to sn, "warehouseId" to row.str("warehouseId"), "warehouseCompanyId" to row.str("warehouseCompanyId"),
        "companyId" to s.str("companyId"), "warehouseSkuId" to s.str("id"), "skuCode" to s.str("code"),
        "unitQty" to 1, "qtyUM" to "EA", "unitDisplayName" to ea?.str("unitName")
    )
}
