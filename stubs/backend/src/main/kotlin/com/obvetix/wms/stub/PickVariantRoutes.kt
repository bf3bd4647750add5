// Stand-in for the warehouse backend (not the real server): label picking (a label is an outbound
// container code), picking by container with a transport container bound to it, and pick and sort
// into cart positions (distribute tasks on a cart: each shipment on the cart has a position). The
// picking itself is the pick job's (PickRoutes.kt); the rfpicktask confirms here wrap it to answer
// how much went to which cart position.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.math.BigDecimal

private const val TASK = "api/wmsbase/task/rfpicktask/"

val pickVariantRoutes: Map<String, Route> = mapOf(
    TASK + "findPickLableByContainerCode" to b { c -> containerLines(c, "LABEL") },
    TASK + "findPickContainerByContainerCode" to b { c -> containerLines(c, "CONTAINER") },
    TASK + "checkBindTrans" to b { c -> containerTasks(c, c.value).any { it.str("transContainerCode") != null } },
    TASK + "bindTransCode" to a { c ->
        val t = c.state.rows("pickTasks").firstOrNull { t -> t.rows("details").any { it.str("id") == c.text("taskDetailId") } }
            ?: refuse("No pick line ${c.text("taskDetailId")}")
        val code = c.text("transContainerCode")
        val box = c.state.rows("containers").firstOrNull { it.str("code").equals(code, true) && it.str("warehouseId") == c.warehouseId && it.str("type") == "TRANSCONT" }
            ?: refuse("$code is no transport container")
        if (box.str("status") != "EMPTY") refuse("Transport container $code is in use")
        box.put("status", "IN_USE")
        t.put("transContainerCode", box.str("code"))
        null
    },

    TASK + "findPickDistributeByTaskCode" to b { c ->
        val code = c.text("taskCode") ?: c.text("code") ?: c.value
        val t = c.state.rows("pickTasks").firstOrNull { it.str("code").equals(code, true) && it.str("type") == "DISTRIBUTE" && it.str("warehouseId") == c.warehouseId }
            ?: refuse("No pick and sort task $code")
        val cart = c.text("cartCode")
        if (c.text("taskCode") == null || cart == null) batches(c, listOf(t))
        else {
            cart(c, cart)
            if (t.str("cartCode") != null && !t.str("cartCode").equals(cart, true)) refuse("Task $code is on cart ${t.str("cartCode")}")
            t.put("cartCode", cart)
            batches(c, cartTasks(c, cart))
        }
    },
    TASK + "findManualPickDistributeByCartCode" to b { c -> batches(c, cartTasks(c, cart(c, c.text("code") ?: c.value))) },
    TASK + "findAutoPickDistributeByCartCode" to b { c -> batches(c, cartTasks(c, cart(c, c.text("code") ?: c.value))) },
    TASK + "confirm" to sorted(TASK + "confirm"),
    TASK + "shortPick" to sorted(TASK + "shortPick"),
    TASK + "overridePick" to sorted(TASK + "overridePick"),
)

private fun containerTasks(c: Call, code: String, type: String = "CONTAINER") = c.state.rows("pickTasks").filter { t ->
    t.str("type") == type && t.str("warehouseId") == c.warehouseId && t.rows("details").any { it.str("containerCode").equals(code, true) }
}

private fun unpicked(line: JsonNode) = line.str("status") == "OPEN" && line.decimal("qty") > line.decimal("pickedQty")

/** The open lines of the label's (or container's) tasks, one by one as the shipment task job takes them. */
private fun containerLines(c: Call, type: String): Any {
    val lines = containerTasks(c, c.value, type).flatMap { t -> t.rows("details").filter(::unpicked).map { t to it } }
    if (lines.isEmpty()) refuse("Nothing to pick for ${c.value}")
    return lines.map { (t, line) -> pickData(c, t, listOf(line)) }
}

private fun cart(c: Call, code: String?): String =
    c.state.rows("containers").firstOrNull { it.str("code").equals(code, true) && it.str("warehouseId") == c.warehouseId && it.str("type") == "CART" }?.str("code")
        ?: refuse("No cart $code")

private fun cartTasks(c: Call, cart: String) = c.state.rows("pickTasks").filter { it.str("type") == "DISTRIBUTE" && it.str("cartCode") == cart }

/** Open lines of the tasks by batch; may be none. */
private fun batches(c: Call, tasks: List<ObjectNode>) = tasks.flatMap { t ->
    t.rows("details").filter(::unpicked).groupBy { it.str("batchId") }.values.map { pickData(c, t, it) }
}

/**
 * The pick job's [route] (its answer kept for other tasks), answering for a distribute task what each cart position got
 * (PickDistributeEntity): the lines' picked quantities grouped by shipment, a shipment's position
 * being its place among the shipments of the cart's tasks (of the task alone when it has no cart).
 */
private fun sorted(route: String) = Route(pickRoutes.getValue(route).family, false) { c ->
    val lines = c.state.rows("pickTasks").flatMap { t -> t.rows("details").filter { it.str("batchId") == c.text("batchId") }.map { t to it } }
    val before = lines.associate { it.second.str("id") to it.second.decimal("pickedQty") }
    val answer = pickRoutes.getValue(route).handler(c)
    val t = lines.firstOrNull()?.first
    if (t == null || t.str("type") != "DISTRIBUTE") return@Route answer
    val shipments = (t.str("cartCode")?.let { cartTasks(c, it) } ?: listOf(t)).flatMap { it.rows("details") }.map { it.str("shipmentId") }.distinct()
    lines.map { it.second }.groupBy { it.str("shipmentId") }.mapNotNull { (sh, ls) ->
        val q = ls.fold(BigDecimal.ZERO) { s, it -> s + it.decimal("pickedQty") - before.getValue(it.str("id")) }
        if (q.signum() == 0) null
        else obj("posCode" to "%02d".format(shipments.indexOf(sh) + 1), "qty" to plain(q), "qtyUM" to "EA", "totalQty" to plain(q))
    }
}
