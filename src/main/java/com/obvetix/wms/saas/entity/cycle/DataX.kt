package com.obvetix.wms.saas.entity.cycle

//bin data info
data class DataX(
    val aisleCode: String?,
    val aisleId: String?,
    val allowStatusChange: String?,
    val checkDigit: String?,
    val code: String?,
    val col: Int?,
    val cycleCountSeq: Int?,
    val floor: String?,
    val id: String?,
    val ingoreCapacity: String?,
    val locationClass: String?,
    val locationTypeCode: String?,
    val locationTypeId: String?,
    val maxLots: Int?,
    val maxLpns: Int?,
    val maxSkus: Int?,
    val operationSeq: Int?,
    val operationType: String?,
    val row: Int?,
    val rplnIngoreCapacity: String?,
    val status: String?,
    val tier: Int?,
    val trackLpn: String?,
    val warehouseCode: String?,
    val warehouseId: String?,
    val zoneCode: String?,
    val zoneId: String?
)
