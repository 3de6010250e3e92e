/*
 * Groups the app's MVP contracts as nested interfaces, mostly in pairs of one presenter and one
 * view per screen. A presenter takes request input, usually a HashMap of string fields, otherwise
 * a numeric id, a name or a multipart body. The paired view extends IView and receives the result
 * model through its show methods. Only some views also declare showError with a message and a
 * numeric code. Nothing here holds state; implementations decide threading and how results reach
 * the view.
 */
package com.jaltelio.company_client.ui.base

import com.jaltelio.company_client.data.bean.ContentBean
import com.jaltelio.company_client.data.bean.MortarInfoModel
import com.jaltelio.company_client.data.bean.NetVersionModel
import com.jaltelio.company_client.data.bean.SiteInfoModel
import com.jaltelio.company_client.data.bean.TrackModel
import com.jaltelio.company_client.data.bean.VehInfoModel
import com.jaltelio.company_client.data.model.AdDetailModel
import com.jaltelio.company_client.data.model.AdListModel
import com.jaltelio.company_client.data.model.BuildingListModel
import com.jaltelio.company_client.data.model.CommonModel
import com.jaltelio.company_client.data.model.CompanyInfoModel
import com.jaltelio.company_client.data.model.DeviceNoModel
import com.jaltelio.company_client.data.model.EntInformationModel
import com.jaltelio.company_client.data.model.LoginModel
import com.jaltelio.company_client.data.model.MortarDetailModel
import com.jaltelio.company_client.data.model.MortarListModel
import com.jaltelio.company_client.data.model.OnlineVehicleModel
import com.jaltelio.company_client.data.model.PassDetailModel
import com.jaltelio.company_client.data.model.PassListModel
import com.jaltelio.company_client.data.model.RepairListModel
import com.jaltelio.company_client.data.model.SiteControlModel
import com.jaltelio.company_client.data.model.UpLoadResultModel
import com.jaltelio.company_client.data.model.VehicleAlarmModel
import com.jaltelio.company_client.data.model.VehicleDetailModel
import com.jaltelio.company_client.data.model.VehicleListModel
import com.jaltelio.company_client.data.model.VehiclePopListModel
import com.jaltelio.company_client.data.model.VehicleRouteModel
import com.jaltelio.company_client.ui.base.view.IView

import okhttp3.MultipartBody

interface Contract {

    interface LoginPresenter {
        /**
         * The outcome comes back through LoginView, as either a LoginModel or an error.
         */
        fun login(map: HashMap<String, String>)
    }

    interface LoginView : IView {
        fun showLoginResult(loginModel: LoginModel)
        /**
         * Gives the view the error text together with a numeric code.
         */
        fun showError(msg: String, errorCode: Int)
    }

    //--------------------------------监控fragment--------------------------------

    interface MonitorPresenter {
        /**
         * Each fetch here has a matching show method in MonitorView: getAll pairs with showAll
         * taking a ContentBean, getEnterpriseInfo with showEnterpriseInfo, and so on.
         */
        fun getAll(map: HashMap<String, String>)

        fun getVehicleInfo(map: HashMap<String, String>)

        fun getTrack(map: HashMap<String, String>)

        fun getMortarInfo(map: HashMap<String, String>)

        fun getSiteInfo(map: HashMap<String, String>)

        fun getEnterpriseInfo(map: HashMap<String, String>)
    }

    interface MonitorView : IView {
        /**
         * Unlike LoginView, this view declares no showError callback.
         */
        fun showAll(allModel: ContentBean)

        fun showVehicleInfo(vechicleInfoModel: VehInfoModel)

        fun showTrack(trackModel: TrackModel)

        fun showMortarInfo(mortarInfoModel: MortarInfoModel)

        fun showSiteInfo(siteInfoModel: SiteInfoModel)

        fun showEnterpriseInfo(entInfoModel: EntInformationModel)
    }

    //--------------------------------监控fragment--------------------------------

    interface VehicleRouteView : IView {
        /**
         * Delivers the route list, and also declares an error callback carrying text and a code.
         */
        fun showVehicleRouteList(vehicleRouteModel: VehicleRouteModel)
        fun showError(msg: String, errorCode: Int)
    }

    interface VehicleRoutePresenter {
        fun getVehicleRouteList(map: HashMap<String, String>)
    }

    //--------------------------------车辆报警列表--------------------------------

    interface VehicleAlarmView : IView {
        /**
         * Receives the alarm list that getVehicleAlarmList requests using its map.
         */
        fun showVehicleAlarmList(vehicleAlarmModel: VehicleAlarmModel)
    }

    interface VehicleAlarmPresenter {
        fun getVehicleAlarmList(map: HashMap<String, String>)
    }

    //--------------------------------砂浆罐列表--------------------------------

    interface MortarListView : IView {
        /**
         * The in-and-out action returns only a generic CommonModel rather than a dedicated result
         * type.
         */
        fun showMortarList(mortarListModel: MortarListModel)
        fun showBuildingList(buildingListModel: BuildingListModel)
        fun showInAndOutResult(commonModel: CommonModel)
    }

    interface MortarListPresenter {
        fun getMortarList(map: HashMap<String, String>)
        /**
         * Takes no arguments, unlike the two map-based calls beside it.
         */
        fun getBuildingList()
        fun inAndOutBuilding(map: HashMap<String, String>)
    }

    //--------------------------------砂浆罐详情--------------------------------

    interface MortarDetailView : IView {
        /**
         * Shares the building list and in-and-out callbacks with MortarListView, and adds the
         * detail and settings results.
         */
        fun showMortarDetail(mortarDetailModel: MortarDetailModel)
        fun showInAndOutResult(commonModel: CommonModel)
        fun showBuildingList(buildingListModel: BuildingListModel)
        fun showSetMortarSettingResult(commonModel: CommonModel)
    }

    interface MortarDetailPresenter {
        /**
         * The detail is looked up by a numeric id rather than a map, as getVehicleListDetail and
         * getApplyPassDetail also do.
         */
        fun getMortarDetail(id: Int)
        fun inAndOutBuilding(map: HashMap<String, String>)
        fun getBuildingList()
        fun setMortarSetting(map: HashMap<String, String>)
    }

    //--------------------------------车辆列表--------------------------------

    interface VehicleListView : IView {
        fun showVehicleList(vehicleListModel: VehicleListModel)
    }

    interface VehicleListPresenter {
        fun getVehicleList(map: HashMap<String, String>)
    }

    //--------------------------------车辆列表详情--------------------------------

    interface VehicleListDetailView : IView {
        fun showVehicleListDetail(vehicleListDetailModel: VehicleDetailModel)
    }

    interface VehicleListDetailPresenter {
        fun getVehicleListDetail(id: Int)
    }

    interface DoVehicleRouteView : IView {
        /**
         * This getVehicleList result is a VehiclePopListModel, a different model from the
         * VehicleListModel that VehicleListView receives.
         */
        fun showDoVehicleRouteResult(commonModel: CommonModel)
        fun showVehicleList(vehiclePopListModel: VehiclePopListModel)
        fun showBuildingList(buildingListModel: BuildingListModel)
    }

    interface DoVehicleRoutePresenter {
        fun doVehicleRoute(map: HashMap<String, String>)
        fun getVehicleList()
        fun getBuildingList()
    }

    //--------------------------------申请备案--------------------------------

    interface ApplyRecordView : IView {
        fun showApplyRecordResult(commonModel: CommonModel)
        /**
         * Upload results arrive separately from the apply result, so a file upload and the record
         * application are two distinct calls.
         */
        fun showUploadFileResult(upLoadResultModel: UpLoadResultModel)
        fun showCompanyInfo(companyInfoModel: CompanyInfoModel)
    }

    interface ApplyRecordPresenter {
        fun doApplyToBeRecord(map: HashMap<String,String>)
        fun doUploadFile(multipartBody: MultipartBody)
        /**
         * The only fetch here that takes a Boolean isShowLoading instead of request fields.
         */
        fun getCompanyInfo(isShowLoading: Boolean)
    }

    //--------------------------------申请放行列表--------------------------------

    interface ApplyPassListView : IView {
        fun showApplyPassList(passListModel: PassListModel)
    }

    interface ApplyPassListPresenter {
        fun getApplyPassList(map: HashMap<String, String>)
    }

    //--------------------------------申请放行详情--------------------------------

    interface ApplyPassDetailView : IView {
        fun showApplyPassDetail(passDetailModel: PassDetailModel)
    }

    interface ApplyPassDetailPresenter {
        fun getApplyPassDetail(id: Int)
    }

    //--------------------------------申请放行--------------------------------

    interface DoApplyPassView : IView {
        /**
         * The netImg list is a parameter of both doUploadFile and this callback, so the view
         * receives a list alongside each upload result.
         */
        fun doUploadFileResult(upLoadResultModel: UpLoadResultModel, netImg: MutableList<String>)
        fun doApplyPassResult(commonModel: CommonModel)
    }

    interface DoApplyPassPresenter {
        fun doUploadFile(multipartBody: MultipartBody, netImg: MutableList<String>)
        /**
         * The final application is sent as a map, separately from any file uploads.
         */
        fun doApplyPass(map:HashMap<String,String>)
    }

    //--------------------------------控制地点列表--------------------------------

    interface ShowBuildingListView : IView {
        /**
         * Paired with BuildingListPresenter below, whose name differs from this view's.
         */
        fun showControlSiteList(siteControlModel: SiteControlModel)
        fun showUploadFileResult(upLoadResultModel: UpLoadResultModel)
    }

    interface BuildingListPresenter {
        /**
         * The site list is requested by a single name string instead of a map.
         */
        fun getControlSiteList(name: String)
        fun doUploadFile(multipartBody: MultipartBody)
    }

    //--------------------------------维修记录--------------------------------

    interface RepairListView : IView {
        /**
         * Receives the repair records requested through getRepairList's map.
         */
        fun showRepairList(repairListModel: RepairListModel)
    }

    interface RepairListPresenter {
        fun getRepairList(map: HashMap<String,String>)
    }

    //--------------------------------故障申报--------------------------------

    interface DoRepairView : IView {
        /**
         * getDeviceNo reports through showDeviceNo, and doRepair reports its outcome as a
         * CommonModel.
         */
        fun showDeviceNo(deviceNoModel: DeviceNoModel)
        fun showDoRepairResult(commonModel: CommonModel)
    }

    interface DoRepairPresenter {
        fun getDeviceNo(map: HashMap<String,String>)
        fun doRepair(map: HashMap<String,String>)
    }

    //--------------------------------冲洗池广告--------------------------------

    interface AdView : IView {
        /**
         * Receives the list that getAdList requests with its map.
         */
        fun showAdList(adListModel: AdListModel)
    }

    interface AdPresenter {
        fun getAdList(map: HashMap<String, String>)
    }

    interface AdDetailView: IView {
        fun showAdDetail(adDetailModel: AdDetailModel)
    }

    interface AdDetailPresenter {
        /**
         * This detail call takes a map, unlike the id-based detail presenters above.
         */
        fun getAdDetail(map: HashMap<String, String>)
    }

    //--------------------------------修改密码--------------------------------
    
    interface ModPasswordView : IView {
        /**
         * The password change outcome arrives only as a generic CommonModel.
         */
        fun showModPasswordResult(commonModel: CommonModel)
    }
    
    interface ModPasswordPresenter {
        fun modPassword(map: HashMap<String, String>)
    }


    interface ChooseVehicleListView : IView{
        /**
         * Receives an OnlineVehicleModel, which getVehicleList requests with no arguments.
         */
        fun showVehicleList(onlineVichcleModel: OnlineVehicleModel)
    }

    interface ChooseVehicleListPresenter {
        fun getVehicleList()
    }

    //--------------------------------个人中心--------------------------------

    interface PersonView : IView{
        /**
         * PersonView and MainView declare the same two methods, so a NetVersionModel or an error
         * reaches either screen.
         */
        fun showNetVersion(netVersionModel: NetVersionModel)
        fun showError(msg: String, errorCode: Int)
    }

    interface PersonPresenter {
        /**
         * Takes no arguments; MainPresenter declares the identical getNetVersion.
         */
        fun getNetVersion()
    }

    //--------------------------------首页--------------------------------

    interface MainView : IView{
        fun showNetVersion(netVersionModel: NetVersionModel)
        fun showError(msg: String, errorCode: Int)
    }

    interface MainPresenter {
        fun getNetVersion()
    }

}
