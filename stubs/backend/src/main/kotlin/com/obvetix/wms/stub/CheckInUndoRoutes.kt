// Stand-in for the warehouse backend (not the real server): receiving onto a cart (the cart and its
// position, checked for the receiving confirm), cancelling a check-in (its stock and the line's
// received quantity go back) and what is left to reject of a container built in advance.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.math.BigDecimal

private const val CHECKIN = "api/wmsbase/inbound/rfcheckin/"

val checkInUndoRoutes: Map<String, Route> = mapOf(
    // The containers received for a container, receipt or ERP order code, with what each holds.
    CHECKIN + "findContainerByCode" to a { c ->
        val found = received(c).filter { (r, inv) -> listOf(inv.str("lpn"), r.str("code"), r.str("erpOrderCode")).any { it.equals(c.value, true) } }
        if (found.isEmpty()) refuse("No received container for ${c.value}")
        found.groupBy { it.second.str("lpn") }.map { (code, rows) ->
            val r = rows.first().first
            obj(
                "receiptContainerHeader" to obj("id" to c.state.row("containers", "code", code)?.str("id"), "code" to code, "receiptId" to r.str("id"), "receiptCode" to r.str("code")),
                "receiptContainerDetails" to rows.map { (_, inv) ->
                    obj("id" to inv.str("id"), "receiptDetailId" to inv.str("receiptDetailId"), "warehouseSkuId" to inv.str("warehouseSkuId"), "totalQty" to num(inv["qty"]).toPlainString())
                }
            )
        }
    },
    // Undoes the check-ins of the containers (body: their ids): the stock leaves, the lines may be received again.
    CHECKIN + "cancelCheckIn" to a { c ->
        c.body.forEach { id ->
            val cont = c.state.rows("containers").firstOrNull { it.str("id") == id.asText() } ?: refuse("No container ${id.asText()}")
            val rows = received(c).filter { it.second.str("lpn") == cont.str("code") }
            if (rows.isEmpty()) refuse("Container ${cont.str("code")} has no check-in to cancel")
            val inventory = c.state["inventory"] as ArrayNode
            rows.forEach { (r, inv) ->
                val d = r.rows("details").first { it.str("id") == inv.str("receiptDetailId") }
                d.put("receivedQty", num(d["receivedQty"]).subtract(num(inv["qty"])))
                r.put("status", "OPEN")
                inventory.remove(inventory.indexOf(inv))
            }
            if (c.state.rows("inventory").none { it.str("lpn") == cont.str("code") }) cont.put("status", "EMPTY").putNull("locationCode")
        }
        null
    },
    // A container built in advance, with what is left of each of its lines to reject (totalQty in the base unit).
    CHECKIN + "getRejectByBuildLpn" to b { c ->
        val (r, lpn) = buildLpn(c) { it.str("containerCode").equals(c.value, true) } ?: refuse("No receipt container ${c.value}")
        val details = lpn.rows("details").filter { left(it).signum() > 0 }.map { d ->
            val line = line(r, d)
            val s = sku(c, line.str("warehouseSkuId"))
            obj(
                "id" to d.str("id"), "containerCode" to lpn.str("containerCode"), "receiptDetailId" to line.str("id"),
                "warehouseSkuId" to s.str("id"), "skuId" to s.str("skuId"), "skuCode" to s.str("code"), "skuName" to s.str("name"),
                "qty" to left(d).toPlainString(), "qtyUM" to line.str("qtyUM"), "totalQty" to left(d).toPlainString()
            )
        }
        if (details.isEmpty()) refuse("Nothing left to reject in container ${lpn.str("containerCode")}")
        obj(
            "receiptContainerHeader" to obj("id" to (c.state.row("containers", "code", lpn.str("containerCode"))?.str("id") ?: lpn.str("id")),
                "code" to lpn.str("containerCode"), "receiptId" to r.str("id"), "receiptCode" to r.str("code"), "receivingMethod" to r.str("receivingMethod")),
            "receiptContainerDetails" to details
        )
    },
)

/** For a cart check-in (cartCode given): the cart's code, once the cart and the position are known. */
fun cartOf(c: Call): String? {
    val code = c.text("cartCode")?.takeIf { it.isNotEmpty() } ?: return null
    val cart = c.state.rows("containers").firstOrNull { it.str("code").equals(code, true) && it.str("type") == "CART" && it.str("warehouseId") == c.warehouseId }
        ?: refuse("No cart $code")
    if (cart["positions"]?.none { it.asText() == c.text("cartPos") } != false) refuse("No position ${c.text("cartPos")} on cart ${cart.str("code")}")
    return cart.str("code")
}

private fun num(n: JsonNode?): BigDecimal = n?.takeUnless { it.isNull || it.asText().isEmpty() }?.asText()?.toBigDecimal() ?: BigDecimal.ZERO

/** Stock checked in and still on its dock, with its receipt. */
private fun received(c: Call): List<Pair<ObjectNode, ObjectNode>> = c.state.rows("inventory").filter { inv ->
    inv.str("warehouseId") == c.warehouseId && inv.str("receiptDetailId") != null &&
        c.state.rows("locations").any { it.str("code") == inv.str("locationCode") && it.str("type") == "DOCK" }
}.mapNotNull { inv -> c.state.rows("receipts").firstOrNull { r -> r.rows("details").any { it.str("id") == inv.str("receiptDetailId") } }?.let { it to inv } }

private fun buildLpn(c: Call, match: (ObjectNode) -> Boolean): Pair<ObjectNode, ObjectNode>? =
    c.state.rows("receipts").filter { it.str("warehouseId") == c.warehouseId }
        .firstNotNullOfOrNull { r -> r.rows("lpns").firstOrNull { it.str("status") != "RECEIVED" && match(it) }?.let { r to it } }

private fun line(r: ObjectNode, d: JsonNode): ObjectNode = r.rows("details").first { it.str("id") == d.str("receiptDetailId") }

/** What is left of a container line, as the LPN receiving routes count it (less what was rejected). */
private fun left(d: JsonNode): BigDecimal = num(d["qty"]) - num(d["rejectedQty"])
