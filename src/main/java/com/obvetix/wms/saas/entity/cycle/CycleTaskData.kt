/*
 * Groups one location's inventory statuses, barcodes, task details and a string-keyed map of
 * CycleSnRule; taskDetailList can be reassigned and the map is mutable.
 */
package com.obvetix.wms.saas.entity.cycle

data class CycleTaskData(
    val inventoryStatusList: List<InventoryStatus>?,
    val locationCode: String?,
    val locationId: String?,
    val skuBarcodeList: List<SkuBarcode>?,
    var taskDetailList: List<CycleTaskDetail>?,
    val serialNumberCollectRuleData: MutableMap<String,CycleSnRule>?
)
