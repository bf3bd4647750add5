/*
 * Describes staging for one pallet: its customer, the recommended stage location by code and ID,
 * and lists of related shipment and container IDs, each of which may be null.
 */
package com.obvetix.wms.saas.entity.stage

data class PalletStageData(
    val customerCode: String?,                  // 货主编码
    val customerName: String?,                  // 货主名称
    val palletCode: String?,                    // 托盘码
    val recommendStageLocCode: String?,         // 推荐暂存库位编码
    val recommendStageLocId: String?,           // 推荐暂存库位ID
    val shipmentIds: List<String>?,             // 出仓单ID列表
    val containerIds: List<String>?             // 箱ID列表
)
