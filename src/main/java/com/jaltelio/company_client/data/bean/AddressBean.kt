package com.jaltelio.company_client.data.bean

/**
 * One province of assets/json.json: province -> city -> area, each level with its code in id.
 */
data class AddressBean(
    val id: String,
    val city: List<CityBean>
) {
    data class CityBean(
        val id: String,
        val area: List<AreaBean>
    ) {
        /**
         * A district, the item type of the area WheelView, which shows toString(). The name is
         * the JSON key label; areaname is the same value under the name another caller reads.
         */
        data class AreaBean(
            val id: String,
            val label: String
        ) {
            val areaname: String
                get() = label

            /**
             * The data-class default would print id too. The wheel needs label alone.
             */
            override fun toString(): String {
                return label
            }
        }
    }
}
