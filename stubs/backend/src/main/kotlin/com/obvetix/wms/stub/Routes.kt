// Stand-in for the warehouse backend (not the real server): the routing table. Each path (as the
// app's Api names it, without the query) maps to a handler that computes its answer from the state.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.File
import java.nio.file.FileSystemNotFoundException
import java.nio.file.FileSystems
import java.nio.file.Files

val routes: Map<String, Route> = mapOf(
    // Log-in and session. The token goes back to the app in User.data.token and comes in as header jwt.
    "api/auth/login/key" to anonymousA { it.stub.newLoginKey() },
    "api/auth/login/app" to anonymousB(::login),
    "api/auth/logout" to a { it.stub.endSession(it.header("jwt")); null },
    "api/auth/user/info" to a { obj("name" to it.me.str("name"), "username" to it.me.str("username")) },

    // Languages and translations.
    "api/main/anonymous/lang/enable/list" to anonymousB { it.state["languages"] },
    "api/main/anonymous/lang/get/by/keys" to anonymousA { c -> listOf(c.body["keyList"]?.associate { it.asText() to c.tr(it.asText()) }) },
    "api/wmsbase/rf/rfwso/getRfLangMsgData" to a { c -> c.state["translations"][c.lang] },

    // Warehouses, menu, page templates, user settings, update check.
    "api/wmsbase/general/rfusersettings/findWarehouseList" to b(::warehouses),
    "api/wmsbase/general/rfusersettings/setDefaultWarehouse" to a { c ->
        if (c.me["warehouses"].none { it.asText() == c.value }) refuse("No permission for warehouse ${c.value}")
        c.me.put("defaultWarehouse", c.value)
        null
    },
    "api/wmsbase/rf/rfnavigator/getUserNavAndAction" to b(::menu),
    "api/wmsbase/rf/rfwso/findWsoList" to b(::pages),
    "api/wmsbase/general/rfusersettings/getUserSettingsDetail" to a { c -> c.me.withObjectProperty("settings")[c.value] ?: obj() },
    "api/wmsbase/general/rfusersettings/saveUserSettingsDetail" to a { c ->
        val params = c.body["params"] as? ObjectNode ?: refuse("No params")
        c.me.withObjectProperty("settings").withObjectProperty(c.text("type") ?: refuse("No type")).setAll<JsonNode>(params)
        null
    },
    "api/wmsbase/rf/rfclient/getDownloadUrl" to a { c ->
        if (c.query["version"] == c.state["client"].str("version")) null else c.base + "api/wmsbase/rf/rfclient/download"
    },
    "api/wmsbase/rf/rfclient/download" to a { c ->
        File(c.state["client"].str("apk") ?: System.getProperty("stub.apk") ?: "").takeIf { it.isFile }?.readBytes()
            ?: refuse("No package to download")
    },

    // Shared lookups of Dats.
    "api/wmsbase/masterdata/enterprise/skupacking/findSkuPackingUnit" to b { c ->
        sku(c, c.query["warehouseSkuId"]).rows("units").sortedBy { it["sequence"].asInt() }
    },
    "api/app/corm/lookup" to b(::lookup),
    "api/app/corm/list" to b(::cormList),
    "api/app/corm/picklist/value/list" to b { c ->
        c.body.map { set ->
            val list = c.state["picklists"][set.asText()] ?: refuse("No pick list ${set.asText()}")
            obj("globalSet" to set.asText(), "defaultValue" to list["defaultValue"], "values" to list["values"])
        }
    },
    "api/wmsbase/masterdata/warehouse/warehousesku/findSkuSnTrackingCodeByIds" to a { c ->
        c.body.map { id ->
            val s = sku(c, id.asText())
            obj(
                "id" to s.str("id"), "snCollectMode" to s.str("snCollectMode"), "tcCollectMode" to s.str("tcCollectMode"),
                "snRule" to c.state.row("snRules", "id", s.str("snRuleId")), "tcRule" to c.state.row("snRules", "id", s.str("tcRuleId"))
            )
        }
    },
    "api/wmsbase/masterdata/enterprise/barcodeanalyzerule/findRegexByCompanyId" to a { c ->
        c.state.rows("barcodeRules").filter { it.str("companyId") == c.value }
    },
    "api/wmsbase/masterdata/enterprise/barcodeanalyzerule/findRegexByWarehouseCompanyId" to a { c ->
        val owner = c.state.row("owners", "id", c.value) ?: refuse("No owner ${c.value}")
        c.state.rows("barcodeRules").filter { it.str("companyId") == owner.str("companyId") }
    },
    "api/wmsbase/task/rfpicktask/findAttributeTemplate" to b { c ->
        c.state["attributeTemplates"][sku(c, c.value).str("attributeTemplateId")] ?: emptyList<Any>()
    },
    "api/wmsbase/masterdata/warehouse/warehousesku/findSkuNameByIds" to b { c ->
        c.body.mapNotNull { id -> c.state.row("skus", "id", id.asText())?.let { id.asText() to it.str("name") } }.toMap()
    },
) + putawayRoutes + receiptRoutes + pickRoutes + replishRoutes + pickVariantRoutes + invRoutes + lpnReceiptRoutes + checkInUndoRoutes + cycleRoutes + loadRoutes + stageRoutes

val Call.me: ObjectNode get() = user!!

fun sku(c: Call, id: String?): ObjectNode = c.state.row("skus", "id", id) ?: refuse("No SKU $id")

private fun login(c: Call): Any {
    val user = c.state.row("users", "username", c.text("username"))
    val password = c.stub.password(c.text("password"), c.text("loginKey"))
    if (user == null || password == null || user.str("password") != password) refuse("Wrong user name or password")
    return obj("token" to c.stub.newSession(user.str("username")!!))
}

private fun warehouses(c: Call): Any {
    val ids = c.me["warehouses"].map { it.asText() }
    val list = ids.mapNotNull { c.state.row("warehouses", "id", it) }.map {
        obj(
            "isDefault" to (it.str("id") == c.me.str("defaultWarehouse")),
            "warehouseCode" to it.str("code"), "warehouseId" to it.str("id"), "warehouseName" to it.str("name")
        )
    }
    return obj("warehouseList" to list, "permissionType" to if (list.isEmpty()) "none" else "part")
}

/** Menu tiles, their entries and the action permissions; names are translation keys, answered in the asked language. */
private fun menu(c: Call): Any {
    fun node(n: ObjectNode, vararg keep: String) = obj("id" to n.str("id"), "name" to c.tr(n.str("name") ?: ""), *keep.map { it to n[it] }.toTypedArray())
    val menu = c.state["menu"]
    return obj(
        "navNodes" to menu.rows("navNodes").map { tile -> node(tile).set<ObjectNode>("children", mapper.valueToTree(tile.rows("children").map { node(it, "clz") })) },
        "actionNodes" to menu.rows("actionNodes").map { node(it) }
    )
}

/** The pages of a menu entry: every template in pages/<clz>/, the entry's start page first. */
private fun pages(c: Call): Any {
    val navId = c.query["navId"]
    val entry = c.state["menu"].rows("navNodes").flatMap { it.rows("children") }.firstOrNull { it.str("id") == navId }
        ?: refuse("No menu entry $navId")
    val clz = entry.str("clz")!!
    // The entry's own page order when the seed gives one (the app starts "the next page" by it).
    return (entry["pages"]?.map { it.asText() } ?: templateIds(clz).sortedBy { it != entry.str("start") }).map { id ->
        val xml = BackendStub::class.java.getResourceAsStream("/pages/$clz/$id.xml")!!.use { it.readBytes().toString(Charsets.UTF_8) }
        obj("clz" to clz, "id" to id, "structure" to xml)
    }
}

private fun templateIds(clz: String): List<String> {
    val url = BackendStub::class.java.getResource("/pages/$clz") ?: return emptyList()
    val names = if (url.protocol == "jar") {
        val fs = try {
            FileSystems.getFileSystem(url.toURI())
        } catch (e: FileSystemNotFoundException) {
            FileSystems.newFileSystem(url.toURI(), emptyMap<String, Any>())
        }
        Files.list(fs.getPath("/pages/$clz")).use { files -> files.map { it.fileName.toString() }.toList() }
    } else File(url.toURI()).list()!!.toList()
    return names.filter { it.endsWith(".xml") }.map { it.removeSuffix(".xml") }.sorted()
}

/** Rows passing every filter {code, operator: "eq", value}. */
fun matches(row: JsonNode, filters: JsonNode?): Boolean = filters == null || filters.all { f ->
    if (f.str("operator") != "eq") refuse("Unsupported filter operator ${f.str("operator")}")
    row.str(f.str("code") ?: "") == f.str("value")
}

/** Drop-down choices for a field of a form: receiving docks, owners, carriers. */
private fun lookup(c: Call): Any {
    val rows = when (val field = c.text("field")) {
        "fromLocationId" -> c.state.rows("locations").filter { it.str("warehouseId") == c.warehouseId && it.str("type") == "DOCK" }
            .map { obj("id" to it.str("id"), "code" to it.str("code"), "name" to it.str("name"), "platformName" to it.str("name"), "status" to it.str("status")) }
        "warehouseCompanyId" -> c.state.rows("owners").filter { it.str("warehouseId") == c.warehouseId }
            .map { obj("id" to it.str("id"), "code" to it.str("code"), "name" to it.str("name"), "wmsWarehouseCompany-wmsWarehouseCompany1-name" to it.str("name"), "status" to it.str("status")) }
        "warehouseCarrierId" -> c.state.rows("carriers")
            .map { obj("id" to it.str("id"), "code" to it.str("code"), "name" to it.str("name"), "status" to it.str("status")) }
        else -> refuse("No lookup for field $field")
    }
    val search = c.text("searchString") ?: ""
    return rows.filter { matches(it, c.body["filters"]) && (search.isEmpty() || listOf("code", "name").any { k -> it.str(k)?.contains(search, true) == true }) }
}

/** Objects of the generic object API, by objectId. */
val cormTables = mapOf("wmsInventoryStatus" to "inventoryStatuses")

private fun cormList(c: Call): Any {
    val table = cormTables[c.text("objectId")] ?: refuse("No object ${c.text("objectId")}")
    val rows = c.state.rows(table).filter { matches(it, c.body["filters"]) }
    val fields = c.body["fields"]?.map { it.asText() }
    val page = rows.drop(c.body["offset"]?.asInt() ?: 0).take(c.body["pageSize"]?.asInt() ?: rows.size)
        .map { r -> if (fields == null) r else obj(*fields.map { it to r[it] }.toTypedArray()) }
    return obj("objects" to page, "count" to rows.size)
}
