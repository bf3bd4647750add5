// Stand-in for the warehouse backend (not the real server): picking by pick-task code (rfpicktask,
// lines grouped by batchId) and by shipment task (rfpicktaskdetail, line by line), the stock rows a
// line can be taken from instead, the serial-number check these jobs make (location/getByCode stands
// in PutawayRoutes.kt).
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.math.BigDecimal

private const val TASK = "api/wmsbase/task/rfpicktask/"
private const val DETAIL = "api/wmsbase/task/rfpicktaskdetail/"

val pickRoutes: Map<String, Route> = mapOf(
    TASK + "findPickSummaryByTaskCode" to b { c -> openBatches(task(c, c.value, "SUMMARY")).map { pickData(c, it.first, it.second) } },
    TASK + "confirm" to a { c -> pick(c, batch(c), c.qty(), invs = null); null },
    TASK + "shortPick" to a { c -> c.granted("shortPick"); pick(c, batch(c), c.qty(), invs = null, short = true); null },
    TASK + "skipPick" to a { c -> skip(batch(c, c.value)); null },
    TASK + "overridePick" to a { c -> c.granted("overridePick"); pick(c, batch(c), null, invs = c.body["confirmInvIds"]); null },
    TASK + "findAvailableInventory" to b(::available),

    "api/wmsbase/task/rfpicktask/findPickShipmentByTaskCode" to b { c ->
        val t = task(c, c.value, "SHIPMENT")
        t.rows("details").filter { open(it) > BigDecimal.ZERO }.map { pickData(c, t, listOf(it)) }
    },
    DETAIL + "confirm" to b { c -> pick(c, line(c), c.qty(), invs = null) },
    DETAIL + "shortConfirm" to a { c -> c.granted("shortPick"); pick(c, line(c), c.qty(), invs = null, short = true); null },
    DETAIL + "skipPick" to a { c -> skip(line(c, c.value)); null },
    DETAIL + "overridePick" to b { c -> c.granted("overridePick"); pick(c, line(c), null, invs = c.body["confirmInvIds"]) },

    "api/wmsbase/invwork/rfadjust/findInvs" to b { c ->
        c.state.rows("inventory").filter { inv ->
            inv.str("warehouseId") == c.warehouseId && inv.decimal("qty") > BigDecimal.ZERO &&
                listOf("locationCode", "lpn", "inventorySts", "warehouseCompanyId").all { k -> c.text(k).isNullOrEmpty() || inv.str(k).equals(c.text(k), true) } &&
                (c.text("skuCode").isNullOrEmpty() || sku(c, inv.str("warehouseSkuId")).str("code").equals(c.text("skuCode"), true))
        }.map { invInfo(c, it) }
    },
    "api/wmsbase/inventory/serialnumber/checkSerialNumber" to a(::checkSerialNumbers),
)

/** A quantity as a plain number (Jackson would write 240 as 2.4E+2). */
fun plain(v: BigDecimal): Any = if (v.stripTrailingZeros().scale() <= 0) v.toLong() else v

fun ObjectNode.putQty(key: String, v: BigDecimal): ObjectNode = set(key, mapper.valueToTree(plain(v)))

fun JsonNode.decimal(key: String): BigDecimal = get(key)?.takeUnless { it.isNull }?.decimalValue() ?: BigDecimal.ZERO

/** The app sends quantities as strings ("6"), numbers inside maps as numbers. */
private fun JsonNode.qty(): BigDecimal = asText().toBigDecimalOrNull() ?: refuse("Bad quantity ${asText()}")

private fun Call.qty(): BigDecimal = body["qty"]?.takeUnless { it.isNull }?.qty() ?: refuse("No quantity")

/** The permission the app sends in x-rf-action for actions the user must be granted. */
private fun Call.granted(action: String) {
    if (header("x-rf-action") != action) refuse("Not permitted: $action")
}

private fun open(line: JsonNode) = if (line.str("status") == "OPEN") line.decimal("qty") - line.decimal("pickedQty") else BigDecimal.ZERO

private fun task(c: Call, code: String?, type: String): ObjectNode =
    c.state.rows("pickTasks").firstOrNull { it.str("code").equals(code, true) && it.str("type") == type && it.str("warehouseId") == c.warehouseId }
        ?: refuse("No pick task $code")

/** Open lines of a task grouped by batchId, in task order. */
private fun openBatches(t: ObjectNode): List<Pair<ObjectNode, List<ObjectNode>>> {
    val lines = t.rows("details").filter { open(it) > BigDecimal.ZERO }
    if (lines.isEmpty()) refuse("Task ${t.str("code")} has nothing left to pick")
    return lines.groupBy { it.str("batchId") }.values.map { t to it }
}

private class Lines(val task: ObjectNode, val lines: List<ObjectNode>)

private fun batch(c: Call, id: String? = c.text("batchId")): Lines {
    val t = c.state.rows("pickTasks").firstOrNull { t -> t.rows("details").any { it.str("batchId") == id && open(it) > BigDecimal.ZERO } }
        ?: refuse("No open pick batch $id")
    return Lines(t, t.rows("details").filter { it.str("batchId") == id && open(it) > BigDecimal.ZERO })
}

private fun line(c: Call, id: String? = c.text("id")): Lines {
    val t = c.state.rows("pickTasks").firstOrNull { t -> t.rows("details").any { it.str("id") == id && open(it) > BigDecimal.ZERO } }
        ?: refuse("No open pick line $id")
    return Lines(t, t.rows("details").filter { it.str("id") == id })
}

/** A skipped line goes to the end of its task, so the next query offers the others first. */
private fun skip(l: Lines) {
    val details = l.task["details"] as ArrayNode
    l.lines.forEach { line -> details.remove(details.indexOf(line)); details.add(line) }
}

private fun inventory(c: Call, id: String?): ObjectNode = c.state.row("inventory", "id", id) ?: refuse("No inventory $id")

private fun free(inv: JsonNode) = inv.decimal("qty") - inv.decimal("allocatedQty") - inv.decimal("frozenQty")

/**
 * Takes [qty] (base units) of the lines from their allocated stock, or, when [invs] is given
 * ({inventoryId: qty}), from those other stock rows, freeing the lines' allocation as much. A short
 * pick closes the lines and frees the rest of their allocation. A line picked in part is split: the
 * picked part closes and a new open line holds the rest, which is answered (PickSpilteTaskEntity).
 */
private fun pick(c: Call, l: Lines, qty: BigDecimal?, invs: JsonNode?, short: Boolean = false): Any? {
    val open = l.lines.fold(BigDecimal.ZERO) { s, it -> s + open(it) }
    val from = invs?.fields()?.asSequence()?.map { inventory(c, it.key) to it.value.qty() }?.toList()
        ?: listOf(inventory(c, l.lines[0].str("inventoryId")) to (qty ?: BigDecimal.ZERO))
    val total = from.fold(BigDecimal.ZERO) { s, it -> s + it.second }
    if (short && total >= open) refuse("A short pick must be less than ${open.toPlainString()}")
    if (!short && total <= BigDecimal.ZERO) refuse("Pick quantity must be above zero")
    if (total > open) refuse("Pick quantity ${total.toPlainString()} is over the open ${open.toPlainString()}")
    val s = sku(c, l.lines[0].str("warehouseSkuId"))
    val sns = c.body["serialNumberList"]?.takeUnless { it.isNull }?.map { it.asText() } ?: emptyList()
    if (collectsSn(s)) {
        if (BigDecimal(sns.size).compareTo(total) != 0) refuse("${sns.size} serial numbers for a quantity of ${total.toPlainString()}")
        sns.forEach { sn -> if (from.none { (inv, _) -> inv["serialNumbers"].any { it.asText() == sn } }) refuse("Serial number $sn is not in this stock") }
    }
    for ((inv, q) in from) {
        if (invs != null) {
            if (inv.str("warehouseSkuId") != s.str("id")) refuse("Inventory ${inv.str("id")} holds another SKU")
            if (q > free(inv)) refuse("Only ${free(inv).toPlainString()} free in inventory ${inv.str("id")}")
        } else inv.putQty("allocatedQty", inv.decimal("allocatedQty") - q)
        inv.putQty("qty", inv.decimal("qty") - q)
        val left = (inv["serialNumbers"] as? ArrayNode)?.filter { it.asText() !in sns }
        if (left != null) inv.set<JsonNode>("serialNumbers", mapper.valueToTree(left.map { it.asText() }))
    }
    // Allocation of the lines' own stock that this pick no longer needs.
    val own = inventory(c, l.lines[0].str("inventoryId"))
    val release = (if (invs != null) total else BigDecimal.ZERO) + (if (short) open - total else BigDecimal.ZERO)
    own.putQty("allocatedQty", (own.decimal("allocatedQty") - release).max(BigDecimal.ZERO))

    var rest = total
    var remainder: ObjectNode? = null
    for (line in l.lines) {
        val take = rest.min(open(line))
        rest -= take
        val left = open(line) - take
        line.putQty("pickedQty", line.decimal("pickedQty") + take)
        line.put("status", "CLOSED")
        if (short) line.putQty("shortPickQty", left)
        else if (left > BigDecimal.ZERO) {
            line.putQty("qty", line.decimal("pickedQty"))
            remainder = line.deepCopy().put("id", line.str("id") + "-" + (l.task["details"].size() + 1))
                .putQty("qty", left).putQty("pickedQty", BigDecimal.ZERO).put("status", "OPEN")
            (l.task["details"] as ArrayNode).add(remainder)
        }
    }
    if (l.task.rows("details").none { it.str("status") == "OPEN" }) l.task.put("status", "CLOSED")
    return remainder?.let { pickData(c, l.task, listOf(it)) }
}

private fun collectsSn(s: JsonNode) = s.str("snCollectMode") in setOf("IN_OUT_COLLECT", "OUT_COLLECT")

/** PickTaskData: a detail (a batch of lines, or one line) with its SKU's units and barcodes. */
fun pickData(c: Call, t: ObjectNode, lines: List<ObjectNode>): ObjectNode {
    val line = lines[0]
    val s = sku(c, line.str("warehouseSkuId"))
    val inv = inventory(c, line.str("inventoryId"))
    val loc = c.state.row("locations", "code", line.str("locationCode"))
    val detail = obj(
        "id" to line.str("id"), "batchId" to line.str("batchId"), "taskId" to t.str("id"), "taskCode" to t.str("code"),
        "fromLocCode" to line.str("locationCode"), "fromLocId" to loc?.str("id"), "fromZoneCode" to loc?.str("zoneCode"),
        "fromLpn" to inv.str("lpn"), "fromInvId" to inv.str("id"), "inventorySts" to inv.str("inventorySts"),
        "skuCode" to s.str("code"), "skuName" to s.str("name"), "skuId" to s.str("skuId"), "warehouseSkuId" to s.str("id"),
        "warehouseCompanyId" to s.str("warehouseCompanyId"), "companyId" to s.str("companyId"), "warehouseId" to t.str("warehouseId"),
        "qtyUM" to "EA", "qty" to plain(lines.fold(BigDecimal.ZERO) { q, it -> q + it.decimal("qty") }),
        "totalQty" to plain(lines.fold(BigDecimal.ZERO) { q, it -> q + open(it) }),
        "referenceContCode" to line.str("containerCode"), "referenceId" to line.str("shipmentId")
    )
    return obj(
        "detail" to detail,
        "skuPackingUnits" to s.rows("units").sortedBy { it["sequence"].asInt() },
        "barcodes" to s["barcodes"].map { obj("barcode" to it.asText(), "skuId" to s.str("skuId"), "unitCode" to "EA") },
        "attributeData" to obj("lot" to inv.str("lot"), "manufactureDate" to inv.str("manufactureDate"), "expirationDate" to inv.str("expirationDate")),
        "collectSerialNumber" to if (collectsSn(s)) "YES" else "NO"
    )
}

/** Stock rows of the line's SKU, owner and status, other than the line's own, with free quantity. */
private fun available(c: Call): Any = c.state.rows("inventory").filter {
    it.str("warehouseId") == c.warehouseId && it.str("id") != c.text("invId") && free(it) > BigDecimal.ZERO &&
        it.str("warehouseSkuId") == c.text("warehouseSkuId") && it.str("warehouseCompanyId") == c.text("warehouseCompanyId") &&
        (c.text("inventorySts").isNullOrEmpty() || it.str("inventorySts") == c.text("inventorySts")) &&
        it.str("locationCode") != null && (c.text("attributeId").isNullOrEmpty() || attributeId(it) == c.text("attributeId"))
}.map {
    obj(
        "id" to it.str("id"), "inventoryId" to it.str("id"), "locationCode" to it.str("locationCode"), "lpn" to it.str("lpn"),
        "lot" to it.str("lot"), "manufactureDate" to it.str("manufactureDate"), "expirationDate" to it.str("expirationDate"),
        "onHandQty" to plain(free(it)), "attributeId" to attributeId(it)
    )
}

/** InvInfoData of one stock row. */
fun invInfo(c: Call, inv: ObjectNode): ObjectNode {
    val s = sku(c, inv.str("warehouseSkuId"))
    return obj(
        "id" to inv.str("id"), "companyId" to s.str("companyId"), "warehouseCompanyId" to inv.str("warehouseCompanyId"),
        "warehouseSkuId" to s.str("id"), "skuCode" to s.str("code"), "locationCode" to inv.str("locationCode"), "lpn" to inv.str("lpn"),
        "inventorySts" to inv.str("inventorySts"), "onHandQty" to inv["qty"], "allocatedQty" to inv["allocatedQty"],
        "frozenQty" to inv["frozenQty"], "lockedQty" to inv["lockedQty"], "inTransitQty" to inv["inTransitQty"],
        "lot" to inv.str("lot"), "manufactureDate" to inv.str("manufactureDate"), "expirationDate" to inv.str("expirationDate"),
        "attributeId" to attributeId(inv)
    )
}

/** SnDetail of each serial number that the stock row (or the SKU in the warehouse) holds; any other is refused. */
private fun checkSerialNumbers(c: Call): Any {
    val rows = c.state.rows("inventory").filter { inv ->
        listOf("inventoryId" to "id", "warehouseSkuId" to "warehouseSkuId", "warehouseId" to "warehouseId").all { (k, f) -> c.text(k).isNullOrEmpty() || inv.str(f) == c.text(k) }
    }
    return c.body["serialNumbers"].map { it.asText() }.map { sn ->
        val inv = rows.firstOrNull { inv -> inv["serialNumbers"]?.any { it.asText().equals(sn, true) } == true } ?: refuse("Serial number $sn is not in this stock")
        val s = sku(c, inv.str("warehouseSkuId"))
        obj(
            "serialNumber" to inv["serialNumbers"].first { it.asText().equals(sn, true) }.asText(), "warehouseId" to inv.str("warehouseId"),
            "warehouseCompanyId" to inv.str("warehouseCompanyId"), "companyId" to s.str("companyId"), "warehouseSkuId" to s.str("id"),
            "skuCode" to s.str("code"), "unitQty" to 1, "qtyUM" to "EA", "unitDisplayName" to s.rows("units").firstOrNull()?.str("unitName")
        )
    }
}
