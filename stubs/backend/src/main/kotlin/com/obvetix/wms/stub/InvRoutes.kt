// Stand-in for the warehouse backend (not the real server): stock query and moves (rfadjust), answered
// from and applied to state.inventory (findInvs also serves picking and replenishment). location/getByCode and
// findSerialNumbers stand in PutawayRoutes.kt.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.math.BigDecimal

private const val ADJUST = "api/wmsbase/invwork/rfadjust/"

val invRoutes: Map<String, Route> = mapOf(
    ADJUST + "findInvs" to b { c ->
        if (listOf("locationCode", "lpn", "skuCode").all { c.text(it).isNullOrEmpty() }) refuse("Enter a location, LPN or SKU")
        stockOf(c, "locationCode", "lpn", "skuCode", "warehouseCompanyId", "inventorySts").map { row(c, it) }
    },
    ADJUST + "findCollectInvs" to b { c ->
        if (listOf("locationCode", "skuCode").all { c.text(it).isNullOrEmpty() }) refuse("Enter a location or SKU")
        stockOf(c, "locationCode", "skuCode", "warehouseCompanyId", "inventorySts")
            .groupBy { listOf("locationCode", "warehouseSkuId", "warehouseCompanyId", "inventorySts").map { k -> it.str(k) } }
            .values.map { rows ->
                val sum = row(c, rows.first()).apply { listOf("id", "lpn", "lot", "manufactureDate", "expirationDate").forEach { remove(it) } }
                QTYS.forEach { (out, key) -> sum.set<JsonNode>(out, mapper.valueToTree(qtyOut(rows.sumOf { it.qty(key) }))) }
                sum
            }
    },
    ADJUST + "checkLoc" to b { c ->
        if (c.text("locationCode").isNullOrEmpty()) refuse("Enter the location to move from")
        val ids = stockOf(c, "locationCode", "lpn", "skuCode", "warehouseCompanyId", "inventorySts").filter { free(it).signum() > 0 }.map { it.str("id") }
        ids.ifEmpty { refuse("Nothing to move at ${c.text("locationCode")}") }
    },
    ADJUST + "detailTransfer" to a { c ->
        val from = c.state.rows("inventory").firstOrNull { it.str("id") == c.text("id") && it.str("warehouseId") == c.warehouseId }
            ?: refuse("No stock row ${c.text("id")}")
        val qty = c.body["qty"]?.asText()?.toBigDecimalOrNull() ?: refuse("No quantity")
        if (qty.signum() <= 0) refuse("The quantity must be above zero")
        if (qty > free(from)) refuse("Only ${free(from).toPlainString()} can be moved")
        val sns = c.body["serialNumberList"]?.map { it.str("serialNumber") ?: it.asText() } ?: emptyList()
        if (sns.isNotEmpty() && sns.size.toBigDecimal().compareTo(qty) != 0) refuse("${sns.size} serial numbers for a quantity of ${qty.toPlainString()}")
        move(c, from, qty, sns)
        null
    },
    ADJUST + "transfer" to a { c ->
        val ids = c.body["ids"]?.map { it.asText() }.orEmpty().ifEmpty { refuse("No stock rows to move") }
        val rows = ids.map { id -> c.state.rows("inventory").firstOrNull { it.str("id") == id && it.str("warehouseId") == c.warehouseId } ?: refuse("No stock row $id") }
        // Each row's free quantity moves; a serial-numbered row takes that many of its serial numbers along.
        rows.forEach { move(c, it, free(it), it["serialNumbers"]?.map { sn -> sn.asText() }.orEmpty().take(free(it).toInt())) }
        null
    },
)

/** Reply field and stock-row field of each quantity. */
private val QTYS = listOf("onHandQty" to "qty", "allocatedQty" to "allocatedQty", "frozenQty" to "frozenQty", "lockedQty" to "lockedQty", "inTransitQty" to "inTransitQty")
private val KEEP = listOf("id", "warehouseCompanyId", "warehouseSkuId", "locationCode", "lpn", "inventorySts", "shelfLifeSts", "attributeId", "lot", "manufactureDate", "expirationDate", "agingDate") +
    (1..30).map { "attribute$it" }

private fun JsonNode.qty(key: String): BigDecimal = get(key)?.takeUnless { it.isNull }?.decimalValue() ?: BigDecimal.ZERO
/** A whole number as an integer, so it is written 240 and not 2.4E+2. */
private fun qtyOut(v: BigDecimal): Any = if (v.stripTrailingZeros().scale() <= 0) v.toBigInteger() else v
private fun free(row: JsonNode) = row.qty("qty") - row.qty("frozenQty") - row.qty("allocatedQty")

/** Rows of this warehouse with stock, matching every given filter (skuCode through the SKU). */
private fun stockOf(c: Call, vararg filters: String) = c.state.rows("inventory").filter { inv ->
    inv.str("warehouseId") == c.warehouseId && inv.qty("qty").signum() > 0 && filters.all { k ->
        val want = c.text(k)
        want.isNullOrEmpty() || (if (k == "skuCode") sku(c, inv.str("warehouseSkuId")).str("code") else inv.str(k)).equals(want, true)
    }
}

/** InvInfoData of a stock row. */
private fun row(c: Call, inv: ObjectNode): ObjectNode {
    val out = obj("companyId" to sku(c, inv.str("warehouseSkuId")).str("companyId"), "skuCode" to sku(c, inv.str("warehouseSkuId")).str("code"))
    KEEP.forEach { k -> inv[k]?.let { out.set<JsonNode>(k, it) } }
    // Rows of one attribute set (lot and dates) share an attribute id, as the replenishment routes give it.
    if (inv.str("attributeId") == null) out.put("attributeId", listOf("lot", "manufactureDate", "expirationDate").joinToString("|") { inv.str(it) ?: "" })
    QTYS.forEach { (o, k) -> out.set<JsonNode>(o, mapper.valueToTree(qtyOut(inv.qty(k)))) }
    return out
}

private fun location(c: Call, code: String?): ObjectNode {
    val l = c.state.rows("locations").firstOrNull { it.str("warehouseId") == c.warehouseId && it.str("code").equals(code, true) }
    if (l == null || l.str("status") != "ENABLE") refuse("No location $code")
    return l
}

/**
 * Moves qty (and these serial numbers) of a stock row to toLocationCode / toLpn: onto the row there
 * of the same SKU, owner, status and lot, else onto a new row.
 */
private fun move(c: Call, from: ObjectNode, qty: BigDecimal, sns: List<String>) {
    val to = location(c, c.text("toLocationCode"))
    val lpn = c.text("toLpn")?.takeIf { it.isNotEmpty() }
    if (to.str("trackLpn") == "YES" && lpn == null) refuse("Location ${to.str("code")} needs an LPN")
    if (to.str("code") == from.str("locationCode") && lpn == from.str("lpn")) refuse("The stock is already at ${to.str("code")}")
    val held = from["serialNumbers"]?.map { it.asText() }.orEmpty()
    sns.firstOrNull { sn -> held.none { it.equals(sn, true) } }?.let { refuse("Serial number $it is not in this stock") }
    val inventory = c.state["inventory"] as ArrayNode
    val same = listOf("warehouseId", "warehouseSkuId", "warehouseCompanyId", "inventorySts", "lot", "manufactureDate", "expirationDate")
    val target = inventory.map { it as ObjectNode }.firstOrNull { r ->
        r !== from && r.str("locationCode") == to.str("code") && r.str("lpn") == lpn && same.all { r.str(it) == from.str(it) }
    } ?: from.deepCopy().apply {
        put("id", generateSequence(inventory.size() + 1) { it + 1 }.map { "inv$it" }.first { id -> inventory.none { it.str("id") == id } })
        put("locationCode", to.str("code")); put("lpn", lpn)
        listOf("qty", "allocatedQty", "lockedQty", "frozenQty", "inTransitQty").forEach { put(it, 0) }
        putArray("serialNumbers"); putArray("trackingCodes")
        inventory.add(this)
    }
    from.set<JsonNode>("qty", mapper.valueToTree(qtyOut(from.qty("qty") - qty)))
    target.set<JsonNode>("qty", mapper.valueToTree(qtyOut(target.qty("qty") + qty)))
    val fromSns = from["serialNumbers"] as? ArrayNode ?: return
    sns.forEach { sn ->
        val i = fromSns.indexOfFirst { it.asText().equals(sn, true) }
        (target["serialNumbers"] as ArrayNode).add(fromSns.remove(i))
    }
}
