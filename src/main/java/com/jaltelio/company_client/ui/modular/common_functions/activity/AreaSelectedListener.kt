/*
 * Records the selected area's id and name into shared Ref holders whenever the area wheel changes.
 * Any other code holding the same refs then sees the pending choice.
 */
package com.jaltelio.company_client.ui.modular.common_functions.activity

import com.jaltelio.company_client.data.bean.AddressBean
import com.zyyoona7.wheel.WheelView
import kotlin.jvm.internal.Ref

class AreaSelectedListener(
    val popup: RecordApprovalActivity.BottomPopAreaView, val tempCountryCode: Ref.ObjectRef<String>
    , val pPosition: Ref.IntRef, val cPosition: Ref.IntRef, val tempCountryName: Ref.ObjectRef<String>
) : WheelView.OnItemSelectedListener<AddressBean.CityBean.AreaBean> {
    override fun onItemSelected(view: WheelView<AddressBean.CityBean.AreaBean>, bean: AddressBean.CityBean.AreaBean, position: Int) {
        // Indexes addressList by the province and city positions stored in the refs, so those
        // positions must already point at valid entries.
        tempCountryCode.element =
            popup.activity.addressList[pPosition.element].city[cPosition.element].area[position].id
        tempCountryName.element =
            popup.activity.addressList[pPosition.element].city[cPosition.element].area[position].areaname
    }
}
