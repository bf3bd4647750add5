// Stand-in for the warehouse backend (not the real server): receiving containers built in advance
// (a receipt's "lpns") and mixed-SKU containers (api/wmsbase/inbound/rfcheckin/*). Check-ins go
// through the receiving routes; a mixed container stays open for its receipt until it is closed.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.math.BigDecimal

private const val RCV = "api/wmsbase/inbound/rfcheckin/"

private fun receiving(name: String, c: Call) = receiptRoutes.getValue(RCV + name).handler(c)

val lpnReceiptRoutes: Map<String, Route> = mapOf(
    // The receiving answer, and for an LPN receipt its containers not yet received.
    RCV + "getReceiptForCheckIn" to b { c ->
        val data = receiving("getReceiptForCheckIn", c) as ObjectNode
        val r = c.state.row("receipts", "id", data["receiptHeader"].str("id"))!!
        if (c.text("receivingMethods") == "LPN") data.set<JsonNode>("buildLpnReceiptContainers", mapper.valueToTree(r.rows("lpns").mapNotNull { lpnOut(c, r, it) }))
        data
    },
    // Checks in the whole first detail of a container, in its own unit, as the receiving confirm does.
    RCV + "confirmCheckInByBuildLpn" to a { c ->
        val (r, lpn) = c.state.rows("receipts").filter { it.str("warehouseId") == c.warehouseId }
            .firstNotNullOfOrNull { r -> r.rows("lpns").firstOrNull { it.str("containerCode").equals(c.text("containerCode"), true) }?.let { r to it } }
            ?: refuse("No receipt container ${c.text("containerCode")}")
        if (lpn.str("status") == "RECEIVED") refuse("Receipt container ${lpn.str("containerCode")} is already received")
        val d = lpn.rows("details").first()
        val total = qty(c.body["qty"]).multiply(unitQty(c, r, d, c.text("qtyUM")))
        if (total > left(d)) refuse("Over-receiving: container ${lpn.str("containerCode")} holds ${left(d).toPlainString()}")
        (c.body as ObjectNode).put("receiptDetailId", d.str("receiptDetailId")).put("containerCode", lpn.str("containerCode")).put("totalQty", total.toPlainString())
        receiving("confirmCheckIn", c)
        lpn.put("status", "RECEIVED")
        null
    },
    RCV + "rejectByBuildLpn" to a { c ->
        val (r, d) = c.state.rows("receipts").filter { it.str("warehouseId") == c.warehouseId }.firstNotNullOfOrNull { r ->
            r.rows("lpns").filter { it.str("status") != "RECEIVED" }.flatMap { it.rows("details") }.firstOrNull { it.str("id") == c.text("containerDetailId") }?.let { r to it }
        } ?: refuse("No receipt container line ${c.text("containerDetailId")}")
        val q = qty(c.body["qty"]).multiply(unitQty(c, r, d, c.text("qtyUM")))
        if (q.signum() <= 0) refuse("Quantity must be above zero")
        if (q > left(d)) refuse("Reject quantity is over the container's ${left(d).toPlainString()}")
        val line = r.rows("details").first { it.str("id") == d.str("receiptDetailId") }
        d.put("rejectedQty", qty(d["rejectedQty"]).add(q))
        line.put("rejectedQty", qty(line["rejectedQty"]).add(q)).put("rejectedReason", c.text("rejectedReason"))
        null
    },
    // A mixed container may take more SKUs of the receipt it is open for, and is free when empty.
    RCV + "checkContainerCodeByMixLpn" to a { c ->
        val cont = c.state.rows("containers").firstOrNull { it.str("code").equals(c.text("containerCode"), true) }
        val owner = cont?.str("receiptId")?.takeIf { cont.str("receiptStatus") == "OPEN" }
        if (owner != null && owner != c.text("receiptId")) refuse("Container ${cont.str("code")} is open for receipt ${c.state.row("receipts", "id", owner)?.str("code")}")
        if (owner == null && cont?.str("status") == "IN_USE") refuse("Container ${cont.str("code")} is in use")
        null
    },
    // The receiving confirm; a mixed-SKU check-in leaves its container open for the receipt.
    RCV + "confirmCheckIn" to b { c ->
        val out = receiving("confirmCheckIn", c)
        if (c.text("mixLpn") == "MIX_SKU") {
            val header = (out as List<*>).first() as ObjectNode
            c.state.row("containers", "id", header["receiptContainerHeader"].str("id"))!!.put("receiptId", header["receiptContainerHeader"].str("receiptId")).put("receiptStatus", "OPEN")
        }
        out
    },
    RCV + "findOpenContainerHeaders" to a { c ->
        c.state.rows("containers").filter { it.str("receiptId") == c.value && it.str("receiptStatus") == "OPEN" }.map { cont ->
            val stock = c.state.rows("inventory").filter { it.str("lpn") == cont.str("code") && it.str("locationCode") == cont.str("locationCode") }
            obj("code" to cont.str("code"), "itemQty" to stock.map { it.str("warehouseSkuId") }.distinct().size,
                "checkInQty" to stock.fold(BigDecimal.ZERO) { s, i -> s.add(qty(i["qty"])) }.toPlainString())
        }
    },
    RCV + "closeReceiptContainer" to a { c ->
        val cont = c.state.rows("containers").firstOrNull { it.str("code").equals(c.text("containerCode"), true) && it.str("receiptStatus") == "OPEN" }
            ?: refuse("No open receipt container ${c.text("containerCode")}")
        cont.put("receiptStatus", "CLOSED")
        obj("containerId" to cont.str("id"), "containerCode" to cont.str("code"))
    },
)

private fun qty(n: JsonNode?): BigDecimal = n?.takeUnless { it.isNull || it.asText().isEmpty() }?.asText()?.toBigDecimal() ?: BigDecimal.ZERO

/** What is left of a container line: its quantity less what was rejected, in the receipt line's unit. */
private fun left(d: JsonNode): BigDecimal = qty(d["qty"]) - qty(d["rejectedQty"])

private fun unitQty(c: Call, r: JsonNode, d: JsonNode, unit: String?): BigDecimal {
    val line = r.rows("details").first { it.str("id") == d.str("receiptDetailId") }
    return qty(sku(c, line.str("warehouseSkuId")).rows("units").firstOrNull { it.str("unitCode") == unit }?.get("unitQty") ?: refuse("No unit $unit"))
}

/** A container of the receipt as the app reads it: its header and its first line, or null once received or rejected. */
private fun lpnOut(c: Call, r: ObjectNode, lpn: ObjectNode): ObjectNode? {
    val d = lpn.rows("details").first()
    if (lpn.str("status") == "RECEIVED" || left(d).signum() <= 0) return null
    val line = r.rows("details").first { it.str("id") == d.str("receiptDetailId") }
    val s = sku(c, line.str("warehouseSkuId"))
    val unit = s.rows("units").firstOrNull { it.str("unitCode") == line.str("qtyUM") }
    val id = c.state.row("containers", "code", lpn.str("containerCode"))?.str("id") ?: lpn.str("id")
    return obj(
        "receiptContainerHeader" to obj("id" to id, "code" to lpn.str("containerCode"), "receiptId" to r.str("id"), "receiptCode" to r.str("code"),
            "receivingMethod" to "LPN", "companyId" to r.str("companyId"), "warehouseCompanyId" to r.str("warehouseCompanyId")),
        "receiptContainerDetails" to listOf(obj(
            "id" to d.str("id"), "containerId" to id, "containerCode" to lpn.str("containerCode"), "receiptDetailId" to line.str("id"),
            "companyId" to r.str("companyId"), "warehouseCompanyId" to r.str("warehouseCompanyId"), "warehouseSkuId" to s.str("id"),
            "skuId" to s.str("skuId"), "skuCode" to s.str("code"), "skuName" to s.str("name"), "qty" to left(d).toPlainString(),
            "qtyUM" to line.str("qtyUM"), "unitName" to unit?.str("unitName"), "unitQty" to unit?.get("unitQty"),
            "totalQty" to left(d).multiply(qty(unit?.get("unitQty"))).toPlainString(), "inventorySts" to line.str("inventorySts")
        ))
    )
}
