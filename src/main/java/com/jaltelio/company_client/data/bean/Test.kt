package com.jaltelio.company_client.data.bean

/**
 * Every field is non-null with no default, so construction requires all sixteen values;
 * task_enable_from and task_enable_to are plain Ints with no enforced ordering.
 */
data class Test(
    val bees: Bees,
    val client_fee: Double,
    val copyright: Copyright,
    val geofences: List<Geofence>,
    val geofencing_alert: String,
    val geofencing_enabled: Boolean,
    val goods_price: Int,
    val haulingpPicingItems: HaulingPricingItems,
    val helper_fee: Double,
    val invitation_code_enabled: Boolean,
    val order_distance_limit: Int,
    val pricing_list: List<Pricing>,
    val service_categories: ServiceCategories,
    val stairs_price: Int,
    val task_enable_from: Int,
    val task_enable_to: Int
)
