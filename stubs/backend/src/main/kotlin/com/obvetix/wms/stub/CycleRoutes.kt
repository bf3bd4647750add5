// Stand-in for the warehouse backend (not the real server): cycle count
// (api/wmsbase/invwork/rfcyclecount/*), location by id and SKU by code. A count task holds lines
// (location, LPN, SKU, system qty); confirming a line records the counted qty and its difference,
// a recount opens counted lines again, and stock the task lacks is added as a counted line.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.node.ObjectNode
import java.math.BigDecimal

private const val CC = "api/wmsbase/invwork/rfcyclecount/"

val cycleRoutes: Map<String, Route> = mapOf(
    CC + "validateCycleCountTask" to a { c ->
        val t = c.state.rows("cycleCountTasks").firstOrNull { it.str("code").equals(c.value, true) && it.str("warehouseId") == c.warehouseId && it.str("status") == "OPEN" }
            ?: refuse("No open count task ${c.value}")
        obj("id" to t.str("id"), "code" to t.str("code"), "blindCount" to t.str("blindCount"), "attributeCount" to t.str("attributeCount"))
    },
    CC + "validateLocation" to b { c ->
        val t = countTask(c)
        val code = c.text("locationCode")
        val lines = t.rows("details").filter { it.str("locationCode").equals(code, true) }
        if (lines.isEmpty()) refuse("Location $code is not in count task ${t.str("code")}")
        val open = lines.filter { it.str("status") == "OPEN" }.ifEmpty { refuse("Location $code is counted") }
        val skus = open.mapNotNull { it.str("warehouseSkuId") }.distinct().map { sku(c, it) }
        obj(
            "locationCode" to lines[0].str("locationCode"), "locationId" to lines[0].str("locationId"),
            "taskDetailList" to open.map { countLine(c, it) }, "inventoryStatusList" to emptyList<Any>(),
            "serialNumberCollectRuleData" to skus.associate { s ->
                val sn = s.str("snCollectMode") != "NO_COLLECT"
                val tc = s.str("tcCollectMode") != "NO_COLLECT"
                s.str("id") to obj(
                    "collectType" to if (sn) "SERIAL_NUMBER" else if (tc) "TRACKING_CODE" else "NOT_COLLECT", "serialNumberCollectMode" to s.str("snCollectMode"),
                    "needCollectSerialNumber" to sn, "needCollectTrackingCode" to tc, "skuCode" to s.str("code"), "skuName" to s.str("name"),
                    "snAnalyzeRuleDetailList" to c.state.rows("barcodeRules").filter { it.str("companyId") == s.str("companyId") }
                )
            },
            "skuBarcodeList" to skus.flatMap { s ->
                s["barcodes"].map { obj("barcode" to it.asText(), "id" to s.str("id"), "skuCode" to s.str("code"), "skuId" to s.str("skuId"), "skuName" to s.str("name"), "unitCode" to "EA") }
            }
        )
    },
    CC + "getNextLocationCode" to a { c ->
        countTask(c).rows("details").firstOrNull { it.str("status") == "OPEN" && !it.str("locationCode").equals(c.text("locationCode"), true) }?.str("locationCode")
    },
    CC + "confirmTaskDetails" to a { c ->
        val t = countTask(c)
        val counts = c.body["countTaskDetails"]?.toList().orEmpty().ifEmpty { refuse("No count lines") }
        // Every line is checked before any is recorded.
        counts.map { cnt ->
            val qty = cnt["qty"]?.takeUnless { it.isNull }?.asText()?.toBigDecimalOrNull()?.takeIf { it >= BigDecimal.ZERO } ?: refuse("No quantity")
            Triple(line(t, cnt.str("countTaskDetailId"), "OPEN"), qty, cnt)
        }.forEach { (line, qty, cnt) ->
            line.putQty("countedQty", qty).putQty("difference", qty - line.decimal("sysQty")).put("status", "COUNTED")
            line.set<ObjectNode>("serialNumbers", cnt["serialNumberList"])
        }
        null
    },
    CC + "findReviewTaskDetailList" to b { c ->
        val t = countTask(c)
        t.rows("details").filter { it.str("locationCode").equals(c.text("locationCode"), true) && it.str("status") == "COUNTED" && it.decimal("difference").signum() != 0 }
            .map { d ->
                val s = d.str("warehouseSkuId")?.let { sku(c, it) }
                obj(
                    "id" to d.str("id"), "countId" to t.str("countId"), "countTaskId" to t.str("id"), "skuCode" to s.str("code"),
                    "skuName" to s.str("name"), "systemQty" to d["sysQty"], "countedQty" to d["countedQty"]
                )
            }
    },
    CC + "createCycleCountTask" to a { c ->
        val t = countTask(c)
        val ids = c.body["countDetailIds"]?.map { it.asText() }.orEmpty().ifEmpty { refuse("No count lines to recount") }
        ids.map { line(t, it, "COUNTED") }.forEach {
            it.put("status", "OPEN").put("recount", (it["recount"]?.asInt() ?: 0) + 1).putNull("countedQty").putNull("difference")
        }
        null
    },
    CC + "addTaskDetail" to a { c ->
        val t = countTask(c)
        val loc = c.state.rows("locations").firstOrNull { it.str("code").equals(c.text("locationCode"), true) && it.str("warehouseId") == c.warehouseId }
            ?: refuse("No location ${c.text("locationCode")}")
        val s = sku(c, c.text("warehouseSkuId"))
        if (s.str("warehouseId") != c.warehouseId) refuse("No SKU ${c.text("warehouseSkuId")}")
        val owner = c.text("warehouseCompanyId") ?: refuse("Choose an owner")
        val sts = c.text("inventorySts") ?: refuse("Choose an inventory status")
        val lpn = c.text("lpn")?.takeIf { it.isNotEmpty() }
        if (loc.str("trackLpn") == "YES" && lpn == null) refuse("Location ${loc.str("code")} needs an LPN")
        val qty = c.body["countedQty"]?.takeUnless { it.isNull }?.asText()?.toBigDecimalOrNull()?.takeIf { it > BigDecimal.ZERO } ?: refuse("No quantity")
        if (t.rows("details").any { it.str("locationCode") == loc.str("code") && it.str("warehouseSkuId") == s.str("id") && it.str("lpn") == lpn })
            refuse("${s.str("code")} is already in the count at ${loc.str("code")}")
        t.withArray("details").add(
            obj(
                "id" to "ccd" + (c.state.rows("cycleCountTasks").sumOf { it.rows("details").size } + 1), "locationCode" to loc.str("code"),
                "locationId" to loc.str("id"), "lpn" to lpn, "inventoryId" to null, "warehouseSkuId" to s.str("id"), "warehouseCompanyId" to owner,
                "inventorySts" to sts, "sysQty" to 0, "countedQty" to plain(qty), "difference" to plain(qty), "status" to "COUNTED",
                "serialNumbers" to c.body["serialNumberList"]
            )
        )
        null
    },
    CC + "validateSerialNumber" to a { c ->
        val s = sku(c, c.text("warehouseSkuId"))
        c.body["cmdList"]?.map { cmd ->
            val sn = cmd.str("serialNumber") ?: refuse("No serial number")
            c.state.rows("inventory").firstOrNull { inv -> inv["serialNumbers"]?.any { it.asText().equals(sn, true) } == true && inv.str("warehouseSkuId") != s.str("id") }
                ?.let { refuse("Serial number $sn belongs to another item") }
            val unit = s.rows("units").firstOrNull { it.str("unitCode") == cmd.str("qtyUM") || it.str("unitName") == cmd.str("qtyUM") } ?: s.rows("units").first()
            obj(
                "serialNumber" to sn, "warehouseId" to s.str("warehouseId"), "warehouseCompanyId" to s.str("warehouseCompanyId"), "companyId" to s.str("companyId"),
                "warehouseSkuId" to s.str("id"), "skuCode" to s.str("code"), "unitQty" to unit["unitQty"], "qtyUM" to unit.str("unitCode"), "unitDisplayName" to unit.str("unitName")
            )
        }.orEmpty()
    },
    "api/wmsbase/masterdata/facility/rflocation/getDataUnCheckById" to b { c ->
        val l = c.state.row("locations", "id", c.value) ?: refuse("No location ${c.value}")
        obj("status" to l.str("status"))
    },
    "api/wmsbase/masterdata/warehouse/warehousesku/findByCode" to b { c ->
        c.state.rows("skus").filter { it.str("warehouseId") == c.warehouseId && it.str("code").equals(c.query["code"], true) }.map {
            obj(
                "id" to it.str("id"), "name" to it.str("name"), "skuId" to it.str("skuId"), "warehouseId" to it.str("warehouseId"),
                "collectSerialNumber" to it.str("snCollectMode"), "collectTrackingCode" to it.str("tcCollectMode")
            )
        }
    },
)

private fun countTask(c: Call): ObjectNode =
    c.state.rows("cycleCountTasks").firstOrNull { it.str("id") == c.text("countTaskId") && it.str("warehouseId") == c.warehouseId }
        ?: refuse("No count task ${c.text("countTaskId")}")

private fun line(t: ObjectNode, id: String?, status: String): ObjectNode =
    t.rows("details").firstOrNull { it.str("id") == id && it.str("status") == status } ?: refuse("No ${status.lowercase()} count line $id")

/** A line as the app reads it (CycleTaskDetail): the SKU, and the lot of the stock it counts. */
private fun countLine(c: Call, d: ObjectNode): ObjectNode {
    val s = d.str("warehouseSkuId")?.let { sku(c, it) }
    val inv = c.state.row("inventory", "id", d.str("inventoryId"))
    val loc = c.state.row("locations", "id", d.str("locationId"))
    return obj(
        "id" to d.str("id"), "locationCode" to d.str("locationCode"), "locationId" to d.str("locationId"), "zoneId" to loc.str("zoneCode"),
        "lpn" to d.str("lpn"), "warehouseSkuId" to s.str("id"), "skuCode" to s.str("code"), "skuName" to s.str("name"),
        "warehouseCompanyId" to d.str("warehouseCompanyId"), "companyId" to s.str("companyId"), "systemQty" to d["sysQty"],
        "lot" to inv.str("lot"), "manufactureDate" to inv.str("manufactureDate"), "expirationDate" to inv.str("expirationDate")
    )
}
