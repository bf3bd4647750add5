// Stand-in for the warehouse backend (not the real server): put-away of an LPN or a cart
// (api/wmsbase/task/rfputawaytask/*), the location lookup, and the serial numbers and tracking
// codes of containers. A confirm moves the stock to the target location.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.DecimalNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.math.BigDecimal

val putawayRoutes: Map<String, Route> = mapOf(
    "api/wmsbase/task/rfputawaytask/getTaskDataByLpn" to b { c ->
        val task = openTasks(c).firstOrNull { it.str("referenceContCode").equals(c.value, true) && it.str("taskType") != "PUTAWAY_CART" }
            ?: refuse("No put-away task for LPN ${c.value}")
        obj(
            "header" to obj("id" to task.str("id"), "taskType" to task.str("taskType"), "referenceContCode" to task.str("referenceContCode")),
            "details" to openDetails(task).map { detailOut(c, task, it) }
        )
    },
    "api/wmsbase/task/rfputawaytask/confirm" to a { c ->
        val task = task(c, c.text("taskId"))
        openDetails(task).forEach { putAway(c, task, it, num(it["qty"]), it.str("toLocCode"), it.str("toLpn"), null, null) }
        null
    },
    "api/wmsbase/task/rfputawaytask/overrideAndConfirm" to a { c ->
        overridable(c)
        val task = task(c, c.text("taskId"))
        openDetails(task).forEach { putAway(c, task, it, num(it["qty"]), c.text("toLocCode"), c.text("toLpn"), null, null) }
        null
    },
    "api/wmsbase/task/rfputawaytask/findTaskDetailByCartCode" to b { c ->
        val tasks = openTasks(c).filter { it.str("referenceContCode").equals(c.value, true) && it.str("taskType") == "PUTAWAY_CART" }
        if (tasks.isEmpty()) refuse("No put-away task for cart ${c.value}")
        tasks.flatMap { t -> openDetails(t).map { detailOut(c, t, it) } }
    },
    "api/wmsbase/task/rfputawaytask/confirmDetailByBatchId" to b(::confirmBatch),
    "api/wmsbase/task/rfputawaytask/overrideAndConfirmByBatchId" to b { c ->
        overridable(c)
        confirmBatch(c)
    },
    "api/wmsbase/task/rfputawaytask/skipTask" to a { c ->
        // A skipped line goes to the end of its task, behind the lines still to do.
        val (task, detail) = batch(c, c.value)
        val details = task["details"] as ArrayNode
        details.remove(details.indexOf(detail))
        details.add(detail)
        null
    },
    "api/wmsbase/masterdata/facility/location/getByCode" to b { c ->
        val loc = location(c, c.query["code"] ?: c.value)
        obj("id" to loc.str("id"), "code" to loc.str("code"), "trackLpn" to loc.str("trackLpn"), "locationClass" to loc.str("locationClass"), "status" to loc.str("status"))
    },
    "api/wmsbase/inventory/serialnumber/findSerialNumbers" to a { c ->
        codesOf(c, "serialNumbers").map { (inv, sn) -> snOut(c, inv, sn, null) }
    },
    "api/wmsbase/inventory/trackingcodehistory/findByReference" to a { c ->
        codesOf(c, "trackingCodes").map { (inv, tc) -> snOut(c, inv, null, tc) }
    },
)

private fun openTasks(c: Call) = c.state.rows("putawayTasks").filter { it.str("warehouseId") == c.warehouseId && it.str("status") == "OPEN" }
private fun openDetails(task: ObjectNode) = task.rows("details").filter { it.str("status") == "OPEN" }
private fun task(c: Call, id: String?) = openTasks(c).firstOrNull { it.str("id") == id } ?: refuse("No open put-away task $id")
private fun batch(c: Call, batchId: String?): Pair<ObjectNode, ObjectNode> = openTasks(c).firstNotNullOfOrNull { t ->
    openDetails(t).firstOrNull { it.str("batchId") == batchId }?.let { t to it }
} ?: refuse("No open put-away line $batchId")
private fun num(n: JsonNode?): BigDecimal = n?.takeUnless { it.isNull }?.asText()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
/** Whole numbers as integers, which the reply writes without an exponent. */
private fun plain(n: JsonNode?): Number = num(n).stripTrailingZeros().let { if (it.scale() <= 0) it.toBigInteger() else it }
private fun container(c: Call, code: String?) = c.state.rows("containers").firstOrNull { it.str("code").equals(code, true) && it.str("warehouseId") == c.warehouseId }

private fun overridable(c: Call) {
    if (c.header("x-rf-action") != "overridePutaway") refuse("No permission to change the put-away location")
}

private fun location(c: Call, code: String?): ObjectNode =
    c.state.rows("locations").firstOrNull { it.str("code").equals(code, true) && it.str("warehouseId") == c.warehouseId }
        ?: refuse("No location $code")

/** The line as the app reads it: PutAwayDetail{detail, skuPackingUnits}. */
private fun detailOut(c: Call, task: ObjectNode, d: ObjectNode): ObjectNode {
    val s = sku(c, d.str("warehouseSkuId"))
    val cart = task.str("taskType") == "PUTAWAY_CART"
    val contCode = task.str("referenceContCode")
    val toLoc = c.state.rows("locations").firstOrNull { it.str("code") == d.str("toLocCode") && it.str("warehouseId") == c.warehouseId }
    return obj(
        "detail" to obj(
            "id" to d.str("batchId"), "batchId" to d.str("batchId"), "taskId" to task.str("id"), "taskCode" to task.str("code"),
            "warehouseId" to task.str("warehouseId"), "warehouseSkuId" to s.str("id"), "skuId" to s.str("skuId"),
            "skuCode" to s.str("code"), "skuName" to s.str("name"), "companyId" to s.str("companyId"),
            "warehouseCompanyId" to s.str("warehouseCompanyId"), "qty" to plain(d["qty"]), "qtyUM" to "EA", "totalQty" to plain(d["qty"]),
            "unitQty" to 1, "fromInvId" to d.str("inventoryId"), "fromLocCode" to task.str("fromLocationCode"),
            "fromLpn" to d.str("fromLpn"), "toLocCode" to d.str("toLocCode"), "toLpn" to d.str("toLpn"),
            "trackLPN" to (toLoc?.str("trackLpn") ?: ""), "referenceContCode" to contCode,
            "referenceContId" to container(c, contCode)?.str("id"), "posCode" to d.str("cartPos"),
            "cartCode" to if (cart) contCode else null
        ),
        "skuPackingUnits" to s["units"]
    )
}

/** Confirm (or, with x-rf-action, change the location of) qty of one line: body {batchId, toLocCode, toLpn, qty, codes}. */
private fun confirmBatch(c: Call): Any {
    val (task, detail) = batch(c, c.text("batchId"))
    val qty = num(c.body["qty"])
    if (qty <= BigDecimal.ZERO || qty > num(detail["qty"])) refuse("Quantity ${c.text("qty")} is out of range")
    val sns = c.body["serialNumberList"]?.map { it.asText() }
    val tcs = c.body["trackingCodes"]?.map { it.asText() }
    putAway(c, task, detail, qty, c.text("toLocCode"), c.text("toLpn"), sns, tcs)
    return detailOut(c, task, detail)
}

/**
 * Moves qty of the line's stock to the location (and LPN, where the location tracks LPNs), with the
 * given serial numbers or tracking codes, and closes the line, then the task, once nothing is left.
 */
private fun putAway(c: Call, task: ObjectNode, detail: ObjectNode, qty: BigDecimal, toLocCode: String?, toLpn: String?, sns: List<String>?, tcs: List<String>?) {
    val loc = location(c, toLocCode)
    if (loc.str("status") != "ENABLE") refuse("Location ${loc.str("code")} is disabled")
    if (loc.str("locationClass") != "INVENTORY") refuse("Location ${loc.str("code")} is not an inventory location")
    val lpn = if (loc.str("trackLpn") == "YES") toLpn?.takeIf { it.isNotEmpty() } ?: refuse("Location ${loc.str("code")} needs an LPN") else null
    val inv = c.state.rows("inventory").firstOrNull { it.str("id") == detail.str("inventoryId") } ?: refuse("No stock for line ${detail.str("batchId")}")
    val moved = if (qty.compareTo(num(inv["qty"])) == 0) inv else inv.deepCopy().also { copy ->
        copy.put("id", generateSequence(1) { it + 1 }.map { "inv$it" }.first { id -> c.state.rows("inventory").none { it.str("id") == id } })
        inv.set<JsonNode>("qty", DecimalNode(num(inv["qty"]) - qty))
        inv.set<JsonNode>("inTransitQty", DecimalNode((num(inv["inTransitQty"]) - qty).max(BigDecimal.ZERO)))
        for ((key, codes) in listOf("serialNumbers" to sns, "trackingCodes" to tcs)) {
            val all = inv[key]?.map { it.asText() } ?: emptyList()
            val take = codes ?: emptyList()
            inv.set<ArrayNode>(key, mapper.valueToTree(all.filterNot { a -> take.any { it.equals(a, true) } }))
            copy.set<ArrayNode>(key, mapper.valueToTree(all.filter { a -> take.any { it.equals(a, true) } }))
        }
        (c.state["inventory"] as ArrayNode).add(copy)
    }
    moved.set<ObjectNode>("qty", DecimalNode(qty)).put("inTransitQty", 0).put("locationCode", loc.str("code")).put("lpn", lpn).remove("cartPos")
    // A whole LPN put away to itself carries its container along; a target LPN is now in use there.
    container(c, lpn)?.put("locationCode", loc.str("code"))?.put("status", "IN_USE")
    val left = num(detail["qty"]) - qty
    detail.set<JsonNode>("qty", DecimalNode(left))
    if (left.signum() == 0) detail.put("status", "DONE")
    if (task.rows("details").none { it.str("status") == "OPEN" }) {
        task.put("status", "DONE")
        // The LPN or cart it came in is free again once no stock is left in it.
        container(c, task.str("referenceContCode"))?.takeIf { c.state.rows("inventory").none { i -> i.str("lpn").equals(it.str("code"), true) } }
            ?.put("locationCode", null as String?)?.put("status", "EMPTY")
    }
}

/** The codes of the stock in the containers {referenceContIds} (or of the stock {inventoryId}). */
private fun codesOf(c: Call, key: String): List<Pair<ObjectNode, String>> {
    val ids = c.body["referenceContIds"]?.map { it.asText() }
    val codes = c.state.rows("containers").filter { ids?.contains(it.str("id")) == true }.mapNotNull { it.str("code") }
    return c.state.rows("inventory").filter { inv ->
        inv.str("warehouseId") == c.warehouseId && (inv.str("id") == c.text("inventoryId") || codes.any { it.equals(inv.str("lpn"), true) })
    }.flatMap { inv -> inv[key]?.map { inv to it.asText() } ?: emptyList() }
}

private fun snOut(c: Call, inv: ObjectNode, sn: String?, tc: String?): ObjectNode {
    val s = sku(c, inv.str("warehouseSkuId"))
    val ea = s.rows("units").firstOrNull { it.str("unitCode") == "EA" }
    return obj(
        "serialNumber" to sn, "trackingCode" to tc, "warehouseId" to inv.str("warehouseId"), "warehouseCompanyId" to inv.str("warehouseCompanyId"),
        "companyId" to s.str("companyId"), "warehouseSkuId" to s.str("id"), "skuCode" to s.str("code"),
        "unitQty" to 1, "qtyUM" to "EA", "unitDisplayName" to (ea?.str("unitName") ?: "EA")
    )
}
