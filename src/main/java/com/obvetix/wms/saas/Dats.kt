/*
 * Keeps in-memory lookup data for the warehouse screens (SKU units, receipt platforms, inventory
 * statuses, disposal codes, user config, menu pages, serial-number control, parse rules, names,
 * carriers, shelf-life statuses) and hands it to callers through callbacks. Most accessors check a
 * cache, call func at once on a hit, and otherwise post a request whose callback object receives
 * f, func and, where there is one, the key. The caches are shared process-wide, and the clear
 * methods let callers drop them. clear() covers most of them at once. Action permissions work
 * separately: withAction stores the permitted ids and the boolean accessors test them.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.entity.PageData
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.saas.entity.ActionNavNode
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.DataBaseDataValue
import com.obvetix.wms.saas.entity.DisposalDataValue
import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnControlData
import com.obvetix.wms.saas.entity.receipt.PlatformQueryData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import java.lang.ref.Reference

/**
 * Process-wide lookup caches for the WMS screens. Each accessor answers from memory when it can,
 * and otherwise posts a request and answers through the same callback. So func may run at once or
 * later; on failure the page shows the message and func is not called.
 */
object Dats {
    /**
     * Keyed by warehouseSkuId. Values sit behind a Reference, so get() can return null for a key
     * that is still present.
     */
    internal val unitsCache = mutableMapOf<String, Reference<List<SkuUnitData>>>()
    fun unitsAt(f: BaseF?, warehouseSkuId: String?, func: (List<SkuUnitData>) -> Unit) {
        // A null or empty id returns without calling func and without a request.
        if (warehouseSkuId.isNullOrEmpty()) return
        synchronized(unitsCache) {
            val u = unitsCache[warehouseSkuId]?.get()
            // An empty cached list counts as a miss. The WeakReference may also have been cleared;
            // both cases trigger a new request.
            if (!u.isNullOrEmpty()) {
                func(u)
                return
            }

            // The lock is held while the request is posted. UnitsAtCallback receives f, func and
            // the id, and nothing in this method stores the result.
            Net.post().url(Api.Receipt.FIND_SKU_UNIT + "?warehouseSkuId=" + warehouseSkuId)
                    .byF(f)
                    .execute(UnitsAtCallback(f, func, warehouseSkuId))
        }
    }

    /**
     * An empty list means not loaded, so a loaded but empty result cannot be told apart from one
     * never fetched. cleanTmp and clear empty it again.
     */
    internal val receiptPlatform = mutableListOf<PlatformQueryData>()

    fun ReceiptPlatfromAt(f: BaseF?, func: (List<PlatformQueryData>) -> Unit) {
        synchronized(receiptPlatform) {
            if (receiptPlatform.isNullOrEmpty()) {
                // Asks for fromLocationId values of wmsReceiptContainerHeader records whose status
                // equals ENABLE.
                Net.post().url(Api.Receipt.RECEIPT_PLATFORM)
                        .loadPamara("field", "fromLocationId")
                        .loadPamara("filters", listOf(mapOf("code" to "status", "operator" to "eq", "value" to "ENABLE")))
                        .loadPamara("objectId", "wmsReceiptContainerHeader")
                        .loadPamara("formatter", true)
                        .loadPamara("form", false)
                        .loadPamara("searchString", "")
                        .loadPamara("sortBy", "-lastUpdated")
                        .addHeader("contextId", "WMS")
                        .byF(f)
                        .execute(ReceiptPlatformCallback(f, func))
            } else {
                // The shared list itself is passed, not a copy, so func holds the same list that
                // cleanTmp and clear later empty.
                func(receiptPlatform)
            }
        }
    }

    /**
     * No method in Dats empties this list, so once filled it stays for the life of the process.
     */
    internal val inventorySts = mutableListOf<InventoryStsDataObject>()

    fun inventoryStsAt(f: BaseF?, func: (List<InventoryStsDataObject>) -> Unit) {
        synchronized(inventorySts) {
            if (inventorySts.isNullOrEmpty()) {
                // Requests only the first page (offset 0, up to 100 rows, no total count) of
                // enabled wmsInventoryStatus records, with the code and name fields.
                Net.post().url(Api.Receipt.INVENTORYSTS)
                        .loadPamara("fields", listOf("code", "name"))
                        .loadPamara("filters", listOf(mapOf("code" to "status", "operator" to "eq", "value" to "ENABLE")))
                        .loadPamara("getCount", false)
                        .loadPamara("objectId", "wmsInventoryStatus")
                        .loadPamara("offset", 0)
                        .loadPamara("pageSize", 100)
                        .loadPamara("sortBy", "-lastUpdated")
                        .addHeader("contextId", "WMS")
                        .byF(f)
                        .execute(InventoryStsCallback(f, func))
            } else {
                func(inventorySts)
            }
        }
    }

    internal val disposeCodes = mutableListOf<DisposalDataValue>()

    fun disposeAt(f: BaseF?, func: (List<DisposalDataValue>) -> Unit) {
        synchronized(disposeCodes) {
            if (disposeCodes.isNullOrEmpty()) {
                // The body is a raw JSON array naming the DISPOSAL_CODE type rather than key/value
                // parameters.
                Net.post().url(Api.Receipt.DISPOSE_LIST)
                        .string("[\"DISPOSAL_CODE\"]")
                        .addHeader("contextId", "WMS")
                        .byF(f)
                        .execute(DisposeCallback(f, func))
            } else {
                func(disposeCodes)
            }
        }
    }

    /**
     * The user's settings. Server values and saveConfig calls write into this same map.
     */
    val config by lazy(ConfigInitializer)

    /**
     * Goes through config, so the first call may fetch the user settings before func gets its
     * value.
     */
    fun configAt(f: BaseF?, key: String, defaultValue: String, func: (String) -> Unit) {
        // Falls back to defaultValue when the key is absent.
        config(f, ConfigAtCallback(func, key, defaultValue))
    }

    fun saveConfig(f: BaseF?, k: String, v: String) {
        // The map is written before the request is posted, so later reads see v whatever the
        // request's outcome. The request sends only this one pair, with progress hidden.
        config[k] = v
        Net.post().url(Api.USER_SETTING_SAVE)
                .byF(f)
                .hinddenProgress()
                .loadPamara("type", "config")
                .loadPamara("params", mapOf(k to v))
                .execute()
    }

    /**
     * Unlike saveConfig, sends every key in config in one request and is not bound to a page
     * through byF.
     */
    fun saveConfigs() {
        Net.post().url(Api.USER_SETTING_SAVE)
                .hinddenProgress()
                .loadPamara("type", "config")
                .loadPamara("params", config)
                .execute()
    }

    /**
     * Inside this method, config is the lazy map property. The method of the same name is chosen
     * by its two arguments.
     */
    fun config(f: BaseF?, func: (MutableMap<String, String>) -> Unit) {
        // Fetches from the server only while the map is empty.
        if (config.isNullOrEmpty()) {
            // When ConfigCallback invokes the lambda, func receives the shared map itself rather
            // than the raw response.
            Net.post().url(Api.USER_SETTING_GET)
                    .loadPamara("value", "config")
                    .byF(f)
                    .execute(ConfigCallback(f) { func(config) })
        } else {
            func(config)
        }
    }

    /**
     * Menu page definitions keyed by navigation id. A null or empty list counts as a miss in
     * pageAt.
     */
    internal val pageCache = mutableMapOf<String, List<PageData>>()
    fun pageAt(activity: BaseActivity?, id: String, func: (List<PageData>) -> Unit) {
        synchronized(pageCache) {
            val page = pageCache[id]
            if (page != null && page.isNotEmpty()) {
                func(page)
                return
            }

            // Tied to the activity for cancellation and progress instead of a BaseF, unlike the
            // other requests here.
            Net.post().url(Api.GET_MENU_XML_BY_ID + "?navId=" + id)
                    .withCancelAble(activity)
                    .withProgress(PageAtActivityProgress(activity))
                    .execute(PageAtCallback(activity, id, func))
        }
    }

    /**
     * Sentinel stored in snControlCache when the server returns no data. A later lookup then finds
     * a non-null entry and skips the request; every caller receives this object.
     */
    val NOTHING = SnControlData()

    /**
     * 最后一次库存状态缓存
     */
    private val lastInventoryStsCache = mutableMapOf<String, String>()
    /**
     * Null or empty values are ignored, so an existing entry for k is kept rather than erased.
     */
    fun saveInventoryStsCache(k: String, v: String?) {
        if (v == null || v.isEmpty()) return
        synchronized(lastInventoryStsCache) {
            lastInventoryStsCache[k] = v
            //缓存太大回收
            if (lastInventoryStsCache.size > 200) {
                // Past 200 entries, only the entries after the first 100 in iteration order are
                // kept. mutableMapOf keeps insertion order, so the oldest keys go. Example: adding
                // a 201st new key leaves 101 entries, the 101st through 201st inserted.
                // Overwriting an existing key does not move it forward.
                val cacheTmp = mutableMapOf<String, String>()
                var i = 0
                lastInventoryStsCache.entries.forEach {
                    i++
                    if (i > 100) {
                        cacheTmp[it.key] = it.value
                    }
                }
                lastInventoryStsCache.clear()
                lastInventoryStsCache.putAll(cacheTmp)
            }
        }
    }

    /**
     * Returns null when nothing was saved for k, or after clearInvenstsCache or clear.
     */
    fun lastInventorySys(k: String): String? {
        synchronized(lastInventoryStsCache) {
            return lastInventoryStsCache[k]
        }
    }

    /**
     * Maps a rule name to a regex string. A null or unknown name gives an empty string. The "" +
     * prefix leaves each literal unchanged, and ${'$'} appends a literal dollar sign as the end
     * anchor. Example: NUMBER gives ^[0-9]*$, which also matches empty input because of the *.
     */
    fun validationRuleAt(k: String?): String {
        return if (k == null) {
            ""
        } else {
            // DATE expects eight digits with no separator, with a separate branch for 0229 in leap
            // years. DATE_1 and DATE_2 differ only in the separator, - or /, which each pattern
            // captures and then requires again through \\1 or \\2. Those two also allow a missing
            // leading zero in month and day.
            when (k) {
                "NUMBER" -> {
                    "" + "^[0-9]*$"
                }
                "NUMER_LETTER" -> {
                    "" + "^[0-9a-zA-Z]*$"
                }
                "LETTER" -> {
                    "" + "[a-zA-Z]*$"
                }
                "DATE" -> {
                    "" + "^(?:(?!0000)[0-9]{4}(?:(?:0[1-9]|1[0-2])(?:0[1-9]|1[0-9]|2[0-8])|(?:0[13-9]|1[0-2])(?:29|30)|(?:0[13578]|1[02])31)|(?:[0-9]{2}(?:0[48]|[2468][048]|[13579][26])|(?:0[48]|[2468][048]|[13579][26])00)0229)${'$'}"
                }
                "DATE_1" -> {
                    "" + "^(?:(?!0000)[0-9]{4}([-])(?:(?:0?[1-9]|1[0-2])\\1(?:0?[1-9]|1[0-9]|2[0-8])|(?:0?[13-9]|1[0-2])\\1(?:29|30)|(?:0?[13578]|1[02])\\1(?:31))|(?:[0-9]{2}(?:0[48]|[2468][048]|[13579][26])|(?:0[48]|[2468][048]|[13579][26])00)([-])0?2\\2(?:29))${'$'}"
                }
                "DATE_2" -> {
                    "" + "^(?:(?!0000)[0-9]{4}([/])(?:(?:0?[1-9]|1[0-2])\\1(?:0?[1-9]|1[0-9]|2[0-8])|(?:0?[13-9]|1[0-2])\\1(?:29|30)|(?:0?[13578]|1[02])\\1(?:31))|(?:[0-9]{2}(?:0[48]|[2468][048]|[13579][26])|(?:0[48]|[2468][048]|[13579][26])00)([/])0?2\\2(?:29))${'$'}"
                }
                else -> ""
            }
        }
    }

    /**
     * Serial-number control results keyed by warehouseSkuId. Any stored entry, NOTHING included,
     * means no request is made.
     */
    val snControlCache: MutableMap<String, SnControlData> by lazy(SnControlCacheFactory)

    fun snControlCache(f: BaseF?, warehouseSkuId: String?, func: (SnControlData) -> Unit) {
        var it: SnControlData?
        synchronized(snControlCache) {
            it = snControlCache[warehouseSkuId]
        }
        // Only the lookup runs under the lock. The request and func run outside it, so func never
        // runs while the cache is locked.
        if (it == null) {
            Net.post().url(Api.CHECK_CONTROL_SN_TRACKING_CODE)
                    .byF(f)
                    .`object`(listOf(warehouseSkuId))
                    .execute(SnControlCallback(f, func, warehouseSkuId))
            return
        } else {
            // it was checked non-null above and is only assigned inside the lock, so !! only
            // satisfies the compiler for the captured var.
            func(it!!)
        }
    }

    /**
     * Parse rules per company id and per warehouse company id. clearAttrParseRules empties only
     * the first, while clear() empties both.
     */
    val companyParseRulsCache by lazy(CompanyParseRulsCacheInitializer)
    val warehouseCompanyParseRulsCache by lazy(WarehouseCompanyParseRulsCacheFactory)

    fun companyParseRules(f: BaseF?, companyId: String?, func: (List<ReceiptEntity.DataBean.AttrParserRule>) -> Unit) {
        // A null or empty companyId answers an empty list at once, without a request.
        if (companyId?.isNotEmpty() != true) {
            func(emptyList())
            return
        }
        // Read under the lock, with the request and func outside it. An empty cached list is
        // treated as a miss, the same as an absent one.
        var l: List<ReceiptEntity.DataBean.AttrParserRule>?
        synchronized(companyParseRulsCache) {
            l = companyParseRulsCache[companyId]
        }
        if (l?.isNotEmpty() == true) {
            func(l!!)
        } else {
            // companyId is already known non-empty here, so the elvis only satisfies the type.
            Net.post().url(Api.FIND_REGEX_BY_COMPANYID)
                    .byF(f)
                    .value(companyId ?: "")
                    .execute(CompanyParseRulesCallback(f, func, companyId))
        }
    }

    /**
     * Same flow as companyParseRules, using the warehouse-level cache and endpoint. A null or
     * empty id answers an empty list at once.
     */
    fun warehouseCompanyParseRules(f: BaseF?, warehouseCompanyId: String?, func: (List<ReceiptEntity.DataBean.AttrParserRule>) -> Unit) {
        if (warehouseCompanyId?.isNotEmpty() != true) {
            func(emptyList())
            return
        }
        var l: List<ReceiptEntity.DataBean.AttrParserRule>?
        synchronized(warehouseCompanyParseRulsCache) {
            l = warehouseCompanyParseRulsCache[warehouseCompanyId]
        }
        if (l?.isNotEmpty() == true) {
            func(l!!)
        } else {
            Net.post().url(Api.FIND_REGEX_BY_WAREHOUSECOMPANY)
                    .byF(f)
                    .value(warehouseCompanyId ?: "")
                    .execute(WarehouseCompanyParseRulesCallback(f, func, warehouseCompanyId))
        }
    }

    fun clearAttrParseRules() {
        synchronized(companyParseRulsCache) {
            companyParseRulsCache.clear()
        }
    }

    fun clearUnitCache() {
        synchronized(unitsCache) {
            unitsCache.clear()
        }
    }

    /**
     * Ids of actions the current page allows. The boolean accessors below test membership.
     */
    val actions by lazy(ActionsInitializer)

    /**
     * Replaces the contents: it clears first, then adds each non-null node whose id is non-empty.
     * A null list leaves actions empty, so every flag below turns false.
     */
    fun withAction(acts: List<ActionNavNode?>?) {
        actions.clear()
        acts?.forEach {
            if (it?.id?.isNotEmpty() == true)
                // The check above already guarantees a non-empty id, so ?: "" never applies.
                actions.add(it.id ?: "")
        }
    }

    /**
     * Each id_ function returns the id its paired flag looks for. A flag is true only if the last
     * withAction call received a node with that id, for example quickPutaway.
     */
    fun id_quickPutaway(): String {
        return "quickPutaway"
    }

    fun quickPutAway(): Boolean {
        return actions.contains(id_quickPutaway())
    }

    fun id_checkLoc(): String {
        return "checkLocation"
    }

    fun checkLoc(): Boolean {
        return actions.contains(id_checkLoc())
    }

    fun id_checkSku(): String {
        return "checkSku"
    }

    fun checkSku(): Boolean {
        return actions.contains(id_checkSku())
    }

    fun id_shortPick(): String {
        return "shortPick"
    }

    fun shortPick(): Boolean {
        return actions.contains(id_shortPick())
    }

    fun id_overridePick(): String {
        return "overridePick"
    }

    fun overridePick(): Boolean {
        return actions.contains(id_overridePick())
    }

    fun id_overridePutaway(): String {
        return "overridePutaway"
    }

    fun overridePutaway(): Boolean {
        return actions.contains(id_overridePutaway())
    }

    /**
     * overrideReplish looks for the id overridePlntask, as the string stands.
     */
    fun id_overrideReplish(): String {
        return "overridePlntask"
    }

    fun overrideReplish(): Boolean {
        return actions.contains(id_overrideReplish())
    }

    fun id_reject(): String {
        return "reject"
    }

    fun reject(): Boolean {
        return actions.contains(id_reject())
    }

    /**
     * Last receipt attribute values per warehouseSkuId. lastReceiptAttr reads them back, and
     * saveReceiptAttr replaces a SKU's map whole.
     */
    val receipt_attr_cache by lazy(ReceiptAttrCacheFactory)
    fun lastReceiptAttr(warehouseSkuId: String): Map<String, String>? {
        synchronized(receipt_attr_cache) {
            return receipt_attr_cache[warehouseSkuId]
        }
    }

    fun cleanReceiptAttrCache() {
        synchronized(receipt_attr_cache) {
            receipt_attr_cache.clear()
        }
    }

    fun saveReceiptAttr(warehouseSkuId: String, map: Map<String, String>) {
        synchronized(receipt_attr_cache) {
            receipt_attr_cache[warehouseSkuId] = map
        }
    }

    /**
     * Empties only units, receipt platforms and disposal codes, so these are fetched again on next
     * use. Every other cache keeps its contents.
     */
    fun cleanTmp() {
        synchronized(unitsCache) {
            unitsCache.clear()
        }
        synchronized(receiptPlatform) {
            receiptPlatform.clear()
        }
        synchronized(disposeCodes) {
            disposeCodes.clear()
        }
    }

    /**
     * Nothing is cached: each call posts a request. Without byF, f is only handed to
     * CompanyCallback.
     */
    fun company(f: BaseF?, func: (List<Map<String, String>>) -> Unit) {
        Net.post().url(Api.COMPANY)
                .loadPamara("field", "warehouseCompanyId")
                .loadPamara("filters", listOf<String>())
                .loadPamara("objectId", "wmsLocationInventory")
                .loadPamara("formatter", true)
                .loadPamara("form", true)
                .loadPamara("searchString", "")
                .loadPamara("sortBy", "-lastUpdated")
                .addHeader("contextId", "WMS")
                .execute(CompanyCallback(f, func))
    }

    val shelfLifeSts: MutableList<DataBaseDataValue> by lazy(ShelfLifeStsFactory)

    /**
     * The property and this method share a name, and inside it shelfLifeSts is the lazy list. A
     * non-empty list answers at once. Otherwise the SHELF_LIFE_STS values are requested.
     */
    fun shelfLifeSts(f: BaseF?, func: (List<DataBaseDataValue>) -> Unit) {
        if (shelfLifeSts.isNotEmpty()) {
            func(shelfLifeSts)
        } else {
            Net.post().url(Api.FIND_SHELFLIFESTS)
                    .`object`(listOf("SHELF_LIFE_STS"))
                    .addHeader("contextId", "WMS")
                    .byF(f)
                    .execute(ShelfLifeStsCallback(f, func))
        }
    }

    /**
     * Keyed by warehouse SKU id. Any stored template counts as a hit, since there is no emptiness
     * check.
     */
    internal val attributeCache = mutableMapOf<String, AttributeTemplete>()

    fun attributeAt(f: BaseF?, warehousSkuId: String, func: (AttributeTemplete) -> Unit) {
        val attr = attributeCache[warehousSkuId]
        if (attr != null) {
            func(attr)
        } else {
            Net.post().url(Api.PICK.FIND_ATTRIBUTE_TEMPLETE)
                    .value(warehousSkuId)
                    .byF(f)
                    .execute(AttributeCallback(f, warehousSkuId, func))
        }
    }

    fun clearAttributeCache() {
        attributeCache.clear()
    }

    val nameCache by lazy(NameCacheInitializer)

    fun getNameById(f: BaseF?, id: String, func: (String) -> Unit) {
        val tmp = nameCache[id]
        // A missing or empty cached name triggers a request; the answer is cached.
        if (tmp.isNullOrEmpty()) {
            Net.post().url(Api.FIND_SKUNAME_BY_ID)
                    .`object`(listOf(id))
                    .byF(f)
                    .execute(NameByIdCallback(f, { name ->
                        synchronized(nameCache) { nameCache[id] = name }
                        // The name is stored under the lock before func runs, so later calls get
                        // it from the cache.
                        func(name)
                    }, id))
        } else {
            func(tmp)
        }
    }

    /**
     * Carrier list, where empty means not loaded. clearWarehouseCarrier empties it; clear() does
     * not.
     */
    internal val warehouseCarrier = mutableListOf<Map<String, String>>()

    fun clearWarehouseCarrier() {
        warehouseCarrier.clear()
    }

    fun warehouseCarrier(f: BaseF?, func: (List<Map<String, String>>) -> Unit) {
        if (warehouseCarrier.isEmpty()) {
            // Asks for warehouseCarrierId values from wmsShippingLoad records, with no filters.
            Net.post().url(Api.LOAD.CARRIER)
                    .loadPamara("field", "warehouseCarrierId")
                    .loadPamara("filters", listOf<String>())
                    .loadPamara("objectId", "wmsShippingLoad")
                    .loadPamara("formatter", true)
                    .loadPamara("form", true)
                    .loadPamara("searchString", "")
                    .loadPamara("sortBy", "-lastUpdated")
                    .addHeader("contextId", "WMS")
                    .byF(f)
                    .execute(WarehouseCarrierCallback(f, func))
        } else {
            func(warehouseCarrier)
        }
    }

    /**
     * 清理配置
     */
    fun clearConfig() {
        // Locks on the lazy map itself, so calling this first creates the map through
        // ConfigInitializer.
        synchronized(config) {
            config.clear()
        }
    }

    /**
     * 清除页面操作权限
     */
    fun clearAction() {
        actions.clear()
    }

    fun clearInvenstsCache() {
        synchronized(lastInventoryStsCache) {
            lastInventoryStsCache.clear()
        }
    }

    /**
     * 清理是否序列号缓存
     */
    fun cleanSnControl() {
        synchronized(snControlCache) {
            snControlCache.clear()
        }
    }

    /**
     * 清空所有
     */
    fun clear() {
        // Each cache is emptied under its own lock in turn, so another thread can briefly see some
        // cleared and others not. Lazy caches are created here if not yet touched. inventorySts,
        // actions and warehouseCarrier are left as they are.
        synchronized(unitsCache) {
            unitsCache.clear()
        }
        synchronized(receiptPlatform) {
            receiptPlatform.clear()
        }
        synchronized(disposeCodes) {
            disposeCodes.clear()
        }
        synchronized(receipt_attr_cache) {
            receipt_attr_cache.clear()
        }
        synchronized(config) {
            config.clear()
        }

        synchronized(pageCache) {
            pageCache.clear()
        }
        synchronized(attributeCache) {
            attributeCache.clear()
        }
        synchronized(nameCache) {
            nameCache.clear()
        }
        synchronized(shelfLifeSts) {
            shelfLifeSts.clear()
        }
        synchronized(lastInventoryStsCache) {
            lastInventoryStsCache.clear()
        }
        synchronized(snControlCache) {
            snControlCache.clear()
        }
        synchronized(companyParseRulsCache) {
            companyParseRulsCache.clear()
        }
        synchronized(warehouseCompanyParseRulsCache) {
            warehouseCompanyParseRulsCache.clear()
        }
    }
}
