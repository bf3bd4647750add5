// Stand-in for the warehouse backend (not the real server): receiving against a receipt
// (api/wmsbase/inbound/rfcheckin/*). A confirm raises the line's received quantity and creates the
// container and its stock on the dock; a put-away moves the container; a reject lowers the open quantity.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.math.BigDecimal

private const val CHECKIN = "api/wmsbase/inbound/rfcheckin/"

val receiptRoutes: Map<String, Route> = mapOf(
    CHECKIN + "getReceiptForCheckIn" to b(::receiptForCheckIn),
    CHECKIN + "checkSkuInfo" to b { c ->
        val s = sku(c, c.value)
        obj("collectCs" to s.str("collectCs"), "collectSizeWeight" to s.str("collectSizeWeight"),
            "goodShelfLife" to s["goodShelfLife"], "shelfLife" to s["shelfLife"])
    },
    "api/wmsbase/masterdata/enterprise/skupacking/updateCsQtyAndSizeWeight" to a { c ->
        val s = c.state.rows("skus").firstOrNull { it.str("skuId") == c.text("skuId") } ?: refuse("No SKU ${c.text("skuId")}")
        listOf("unitLength", "unitWidth", "unitHeight", "unitWeight", "csQty").forEach { k -> c.text(k)?.let { s.put(k, it) } }
        null
    },
    CHECKIN + "checkOverReceiving" to a { c ->
        val (_, d) = detail(c, c.text("receiptDetailId"))
        if (num(c.body["totalQty"]) > open(d)) refuse("Over-receiving: open quantity is ${open(d).toPlainString()}")
        null
    },
    CHECKIN + "findAttributeTemplateDetails" to b { c ->
        val (_, d) = detail(c, c.value)
        c.state["attributeTemplates"][sku(c, d.str("warehouseSkuId")).str("attributeTemplateId")] ?: emptyList<Any>()
    },
    "api/wmsbase/inventory/serialnumber/checkSerialNumberWhenRec" to a { c ->
        // The serials already in stock, of those sent (a list, or {serialNumbers: [...]}).
        val sent = (if (c.body.isArray) c.body else c.body["serialNumbers"])?.map { it.asText() } ?: emptyList()
        val held = c.state.rows("inventory").flatMap { inv -> inv["serialNumbers"]?.map { it.asText() } ?: emptyList() }.toSet()
        sent.filter { it in held }
    },
    CHECKIN + "confirmCheckIn" to b(::confirmCheckIn),
    CHECKIN + "locateBySpecificLoc" to a { c ->
        if (c.header("x-rf-action") != "quickPutaway") refuse("No permission for quick put-away")
        val cont = c.state.rows("containers").firstOrNull { it.str("id") == c.text("containerId") } ?: refuse("No container ${c.text("containerId")}")
        val loc = c.state.rows("locations").firstOrNull { it.str("code").equals(c.text("toLocationCode"), true) && it.str("warehouseId") == c.warehouseId }
            ?: refuse("No location ${c.text("toLocationCode")}")
        if (loc.str("status") != "ENABLE") refuse("Location ${loc.str("code")} is disabled")
        c.state.rows("inventory").filter { it.str("lpn") == cont.str("code") && it.str("locationCode") == cont.str("locationCode") }
            .forEach { it.put("locationCode", loc.str("code")) }
        cont.put("locationCode", loc.str("code"))
        null
    },
    CHECKIN + "rejectDetail" to a { c ->
        val (_, d) = detail(c, c.text("receiptDetailId"))
        val unit = sku(c, d.str("warehouseSkuId")).rows("units").firstOrNull { it.str("unitCode") == c.text("qtyUM") }
            ?: refuse("No unit ${c.text("qtyUM")}")
        val qty = num(c.body["qty"]).multiply(num(unit["unitQty"]))
        if (qty.signum() <= 0) refuse("Quantity must be above zero")
        if (qty > open(d)) refuse("Reject quantity is over the open quantity ${open(d).toPlainString()}")
        d.put("rejectedQty", num(d["rejectedQty"]).add(qty))
        d.put("rejectedReason", c.text("rejectedReason"))
        null
    },
)

private fun num(n: JsonNode?): BigDecimal = n?.takeUnless { it.isNull || it.asText().isEmpty() }?.asText()?.toBigDecimal() ?: BigDecimal.ZERO

private fun open(d: JsonNode): BigDecimal = num(d["expectedQty"]) - num(d["receivedQty"]) - num(d["rejectedQty"])

private fun detail(c: Call, id: String?): Pair<ObjectNode, ObjectNode> =
    c.state.rows("receipts").filter { it.str("warehouseId") == c.warehouseId }
        .firstNotNullOfOrNull { r -> r.rows("details").firstOrNull { it.str("id") == id }?.let { r to it } }
        ?: refuse("No receipt line $id")

/** The receipt by its code or ERP order code, with its open lines, barcodes and barcode rules. */
private fun receiptForCheckIn(c: Call): Any {
    val code = c.text("code") ?: ""
    val r = c.state.rows("receipts").firstOrNull {
        it.str("warehouseId") == c.warehouseId && (it.str("code").equals(code, true) || it.str("erpOrderCode").equals(code, true))
    } ?: refuse("No receipt $code")
    if (r.str("receivingMethod") != c.text("receivingMethods")) refuse("Receipt $code is not for ${c.text("receivingMethods")} receiving")
    val lines = r.rows("details").filter { open(it).signum() > 0 }.map { d ->
        val s = sku(c, d.str("warehouseSkuId"))
        val unit = s.rows("units").firstOrNull { it.str("unitCode") == d.str("qtyUM") }
        obj(
            "id" to d.str("id"), "receiptId" to r.str("id"), "receiptCode" to r.str("code"),
            "companyId" to r.str("companyId"), "warehouseCompanyId" to r.str("warehouseCompanyId"),
            "warehouseSkuId" to s.str("id"), "skuId" to s.str("skuId"), "skuCode" to s.str("code"), "skuName" to s.str("name"),
            "qtyUM" to d.str("qtyUM"), "unitName" to unit?.str("unitName"), "unitQty" to unit?.get("unitQty"),
            "qty" to d["expectedQty"], "totalQty" to d["expectedQty"], "openQty" to open(d).toPlainString(),
            "inventorySts" to d.str("inventorySts"), "shelfLife" to s["shelfLife"]
        )
    }
    val skus = lines.mapNotNull { c.state.row("skus", "id", it.str("warehouseSkuId")) }
    val barcodes = linkedMapOf<String, Any>()
    skus.forEach { s ->
        s["barcodes"]?.forEach { b ->
            barcodes[b.asText()] = obj("list" to listOf(obj("barcode" to b.asText(), "skuId" to s.str("skuId"), "unitCode" to s.rows("units").first().str("unitCode"))))
        }
    }
    val settings = r["settings"] ?: obj("collectCs" to "NO", "collectSizeWeight" to "NO", "shelfLifeControl" to "NO",
        "useDisposalCode" to "NO", "defaultInventorySts" to "GOOD")
    return obj(
        "receiptHeader" to obj("id" to r.str("id"), "code" to r.str("code"), "erpOrderCode" to r.str("erpOrderCode")),
        "receiptHeaderSettings" to settings,
        "receiptDetails" to lines,
        "barcodes" to barcodes,
        "regexList" to c.state.rows("barcodeRules").filter { it.str("companyId") == r.str("companyId") },
        "receiptDetailAttributes" to obj()
    )
}

/** Receives one line: the quantity in EA (totalQty) goes onto a container on the dock. */
private fun confirmCheckIn(c: Call): Any {
    val (r, d) = detail(c, c.text("receiptDetailId"))
    val total = num(c.body["totalQty"])
    if (total.signum() <= 0) refuse("Quantity must be above zero")
    if (total > open(d)) refuse("Over-receiving: open quantity is ${open(d).toPlainString()}")
    val s = sku(c, d.str("warehouseSkuId"))
    val sns = c.body["serialNumberList"]?.mapNotNull { it.str("serialNumber") ?: it.str("sn") ?: it.str("key") } ?: emptyList()
    val held = c.state.rows("inventory").flatMap { inv -> inv["serialNumbers"]?.map { it.asText() } ?: emptyList() }.toSet()
    sns.firstOrNull { it in held }?.let { refuse("Serial number $it is already in stock") }
    val dock = c.state.rows("locations").firstOrNull { it.str("id") == c.text("fromLocationId") } ?: refuse("No receiving dock ${c.text("fromLocationId")}")
    val containers = c.state["containers"] as ArrayNode
    val code = c.text("containerCode")?.takeIf { it.isNotEmpty() } ?: cartOf(c) ?: "RC%05d".format(containers.size() + 1)
    val cont = c.state.rows("containers").firstOrNull { it.str("code").equals(code, true) }
        ?: obj("id" to "c${containers.size() + 1}", "code" to code, "type" to "LPN", "warehouseId" to c.warehouseId, "status" to "EMPTY").also { containers.add(it) }
    if (cont.str("status") == "IN_USE" && cont.str("locationCode") != dock.str("code")) refuse("Container $code is in use")
    cont.put("status", "IN_USE").put("locationCode", dock.str("code"))
    d.put("receivedQty", num(d["receivedQty"]).add(total))
    val inventory = c.state["inventory"] as ArrayNode
    inventory.add(obj(
        "id" to "inv${inventory.size() + 1}", "warehouseId" to c.warehouseId, "locationCode" to dock.str("code"), "lpn" to code,
        "warehouseSkuId" to s.str("id"), "warehouseCompanyId" to r.str("warehouseCompanyId"),
        "inventorySts" to (c.text("inventorySts") ?: d.str("inventorySts")), "qty" to total,
        "allocatedQty" to 0, "lockedQty" to 0, "frozenQty" to 0, "inTransitQty" to 0,
        "lot" to c.text("lot"), "manufactureDate" to c.text("manufactureDate"), "expirationDate" to c.text("expirationDate"),
        "receiptDetailId" to d.str("id"), "cartPos" to c.text("cartPos"),
        "serialNumbers" to sns, "trackingCodes" to emptyList<String>()
    ))
    val unit = s.rows("units").firstOrNull { it.str("unitCode") == c.text("qtyUM") }
    val header = obj(
        "id" to cont.str("id"), "code" to code, "receiptId" to r.str("id"), "receiptCode" to r.str("code"),
        "fromLocationId" to dock.str("id"), "fromLocationCode" to dock.str("code"), "receivingMethod" to r.str("receivingMethod"),
        "mixLpn" to (c.text("mixLpn") ?: "NO"), "companyId" to r.str("companyId"), "warehouseCompanyId" to r.str("warehouseCompanyId"),
        "status" to 1, "toLocationCode" to null, "toLocationId" to null
    )
    val row = obj(
        "id" to "rcd${inventory.size()}", "containerId" to cont.str("id"), "containerCode" to code, "receiptDetailId" to d.str("id"),
        "companyId" to r.str("companyId"), "warehouseCompanyId" to r.str("warehouseCompanyId"), "warehouseSkuId" to s.str("id"),
        "skuId" to s.str("skuId"), "skuCode" to s.str("code"), "skuName" to s.str("name"),
        "qty" to num(c.body["qty"]).toPlainString(), "qtyUM" to c.text("qtyUM"), "unitName" to unit?.str("unitName"), "unitQty" to unit?.get("unitQty"),
        "totalQty" to total.toPlainString(), "inventorySts" to (c.text("inventorySts") ?: d.str("inventorySts"))
    )
    if (r.rows("details").all { open(it).signum() <= 0 }) r.put("status", "CLOSED")
    return listOf(obj("receiptContainerHeader" to header, "receiptContainerDetails" to listOf(row)))
}
