/*
 * Declares the Retrofit service for the client's main backend. Each method becomes one HTTP
 * request whose reply is parsed by the Retrofit instance's converter into the named model and
 * returned as an RxJava Observable, so nothing is sent until something subscribes. Most calls are
 * POSTs with form-encoded bodies built from a HashMap or from single @Field values; a few POST an
 * empty body, one is a GET, and the upload sends a prepared multipart body. Every path starts with
 * a slash, so it resolves from the host root of the base URL. Several endpoints are declared more
 * than once with different result types.
 */
package com.jaltelio.company_client.data

import com.jaltelio.company_client.data.bean.ContentModel
import com.jaltelio.company_client.data.bean.EntInfoModel
import com.jaltelio.company_client.data.bean.MorInfoModel
import com.jaltelio.company_client.data.bean.MortarInfoModel
import com.jaltelio.company_client.data.bean.NetVersionModel
import com.jaltelio.company_client.data.bean.SearchBean
import com.jaltelio.company_client.data.bean.SiteInfoModel
import com.jaltelio.company_client.data.bean.StandardModel
import com.jaltelio.company_client.data.bean.TrackModel
import com.jaltelio.company_client.data.bean.VehInfoModel
import com.jaltelio.company_client.data.model.AdDetailModel
import com.jaltelio.company_client.data.model.AdListModel
import com.jaltelio.company_client.data.model.AdviceModel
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
import com.jaltelio.company_client.data.model.UserStatusModel
import com.jaltelio.company_client.data.model.VehicleAlarmModel
import com.jaltelio.company_client.data.model.VehicleDetailModel
import com.jaltelio.company_client.data.model.VehicleListModel
import com.jaltelio.company_client.data.model.VehiclePopListModel
import com.jaltelio.company_client.data.model.VehicleRouteModel
import com.jaltelio.company_client.data.model.response.AdasModel
import com.jaltelio.company_client.data.model.response.AlarmFileModel
import com.jaltelio.company_client.data.model.response.AlarmTypeModel
import com.jaltelio.company_client.data.model.response.SiteDetailModel
import com.jaltelio.company_client.data.model.response.SiteListModel

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiHelper {
    /**
     * Each map entry becomes one form field, URL-encoded by Retrofit. An empty map sends an empty
     * form body. A null key or value in the map makes Retrofit throw instead of sending the
     * request.
     */
    @POST("/login")
    @FormUrlEncoded
    fun login(@FieldMap params: HashMap<String, String>) : Observable<LoginModel>

    @POST("/user/userStatus")
    fun getUserStatus() : Observable<UserStatusModel>

    @POST("/vehiclealarm/record")
    @FormUrlEncoded
    fun getVehicleAlarmList(@FieldMap params: HashMap<String, String>) : Observable<VehicleAlarmModel>

    @POST("/vehicle/onLineVehicle")
    fun getVehicleOnLineList() : Observable<OnlineVehicleModel>

    @POST("/notice/list")
    @FormUrlEncoded
    fun getAdList(@FieldMap params: HashMap<String, String>) : Observable<AdListModel>

    @POST("/businessBannerConfigOs/list")
    @FormUrlEncoded
    fun getAdvice(@FieldMap params: HashMap<String, String>) : Observable<AdviceModel>

    @POST("/notice/noticeDetail")
    @FormUrlEncoded
    fun getAdDetail(@FieldMap params: HashMap<String, String>) : Observable<AdDetailModel>

    @POST("/gatePass/page")
    @FormUrlEncoded
    fun getPassList(@FieldMap params: HashMap<String, String>) : Observable<PassListModel>

    /**
     * This returns the same type as getVehicleOnLineList but uses a different path under
     * /gatePass. It also overloads the HashMap getVehicleList further down, which hits
     * /vehicle/page and returns VehicleListModel. The argument list alone decides which endpoint
     * is called.
     */
    @POST("/gatePass/onLineVehicle")
    fun getVehicleList() : Observable<OnlineVehicleModel>

    @POST("/specificAreaData/monitorMapAndListInfo")
    @FormUrlEncoded
    fun getAllContent(@Field("flag") flag: String) : Observable<ContentModel>

    /**
     * This is the only method here that returns a raw ResponseBody. The built-in converter hands
     * the body back unparsed, so the subscriber must read it and close it itself. The same path,
     * with the same flag and id fields, is declared eight more times below with typed results.
     */
    @POST("/specificAreaData/info")
    @FormUrlEncoded
    fun getContentInfo(@Field("flag") flag: String, @Field("id") id: String) : Observable<ResponseBody>

    /**
     * Retrofit does not check that the reply fits VehInfoModel. The caller must pick the method
     * whose model matches what the server returns for the flag and id values it sends.
     */
    @POST("/specificAreaData/info")
    @FormUrlEncoded
    fun getVehInfo(@Field("flag") flag: String, @Field("id") id: String) : Observable<VehInfoModel>

    @POST("/specificAreaData/info")
    @FormUrlEncoded
    fun getMorInfo(@Field("flag") flag: String, @Field("id") id: String) : Observable<MorInfoModel>

    /**
     * This overload and the HashMap getSiteInfo below share a name and differ only by parameter
     * types, so a call picks one by its arguments. Both parse into SiteInfoModel.
     */
    @POST("/specificAreaData/info")
    @FormUrlEncoded
    fun getSiteInfo(@Field("flag") flag: String, @Field("id") id: String) : Observable<SiteInfoModel>

    @POST("/site/page")
    @FormUrlEncoded
    fun getSiteList(@FieldMap params: HashMap<String, String>) : Observable<SiteListModel>

    @POST("/site/detail")
    @FormUrlEncoded
    fun getSiteDetail(@Field("id") id: String) : Observable<SiteDetailModel>

    @POST("/specificAreaData/info")
    @FormUrlEncoded
    fun getVehicleInfo(@FieldMap params: HashMap<String, String>) : Observable<VehInfoModel>

    /**
     * This parses into EntInformationModel, which is a different class from the EntInfoModel that
     * getEntInfo below returns for the same path.
     */
    @POST("/specificAreaData/info")
    @FormUrlEncoded
    fun getEnterpriseInfo(@FieldMap params: HashMap<String, String>) : Observable<EntInformationModel>


    @POST("/specificAreaData/info")
    @FormUrlEncoded
    fun getEntInfo(@Field("flag") flag: String, @Field("id") id: String) : Observable<EntInfoModel>

    @POST("/specificAreaData/info")
    @FormUrlEncoded
    fun getSiteInfo(@FieldMap params: HashMap<String, String>) : Observable<SiteInfoModel>

    @POST("/specificAreaData/info")
    @FormUrlEncoded
    fun getMortarInfo(@FieldMap params: HashMap<String, String>) : Observable<MortarInfoModel>

    /**
     * This is the map form of getAllContent, with the same path and model. Every form field comes
     * from the map, so a flag entry has to be added to the map when the server needs one.
     */
    @POST("/specificAreaData/monitorMapAndListInfo")
    @FormUrlEncoded
    fun getExactContent(@FieldMap params: HashMap<String, String>) : Observable<ContentModel>

    @POST("/specificAreaData/vehicleTrackEnt")
    @FormUrlEncoded
    fun getTrack(@FieldMap params: HashMap<String, String>) : Observable<TrackModel>

    @POST("/specificAreaData/search")
    @FormUrlEncoded
    fun searchContentofParam(@Field("param") param: String) : Observable<SearchBean>

    /**
     * This is the only GET in this interface. It takes no parameters, so the URL is just the path.
     */
    @GET("/adas/alarmType")
    fun getAlarmType() : Observable<AlarmTypeModel>

    @POST("/adas/alarmHis")
    @FormUrlEncoded
    fun getAdasAlarmList(@FieldMap params: HashMap<String, String>) : Observable<AdasModel>

    @POST("/adas/lookOver")
    @FormUrlEncoded
    fun getAdasAlarmFile(@Field("alarmNumStr") alarmNumStr: String) : Observable<AlarmFileModel>


    @POST("/lineVehicle/page")
    @FormUrlEncoded
    fun getVehicleRouteList(@FieldMap params: HashMap<String, String>) : Observable<VehicleRouteModel>

    @POST("/lineVehicle/save")
    @FormUrlEncoded
    fun doVehicleRoute(@FieldMap params: HashMap<String, String>) : Observable<CommonModel>

    @POST("/enterprise/saveForAudit")
    @FormUrlEncoded
    fun applyToBeRecord(@FieldMap params: HashMap<String, String>) : Observable<CommonModel>

    @POST("/equipmentMaintenance/save")
    @FormUrlEncoded
    fun doTobeRepaired(@FieldMap params: HashMap<String, String>) : Observable<CommonModel>

    @POST("/equipmentMaintenance/deviceList")
    @FormUrlEncoded
    fun getDeviceNoList(@FieldMap params: HashMap<String, String>) : Observable<DeviceNoModel>

    @POST("/equipmentMaintenance/page")
    @FormUrlEncoded
    fun getRepairList(@FieldMap params: HashMap<String, String>) : Observable<RepairListModel>

    @POST("/gatePass/save")
    @FormUrlEncoded
    fun applyPass(@FieldMap params: HashMap<String, String>) : Observable<CommonModel>

    @POST("/appUpdate/getAndroidVersion")
    fun getNetVersion() : Observable<NetVersionModel>

    /**
     * It posts to the same path as setMortarSetting further down. This one parses the reply into
     * the StandardModel from the bean package, and the other parses it into CommonModel, so the
     * choice only changes how the reply is read.
     */
    @POST("/remote/setting/mortarpot")
    @FormUrlEncoded
    fun setMorSetting(@FieldMap params: HashMap<String, String>) : Observable<StandardModel>

    @POST("/vehicle/page")
    @FormUrlEncoded
    fun getVehicleList(@FieldMap params: HashMap<String, String>) : Observable<VehicleListModel>

    @POST("/vehicle/findInfoByVehicleId")
    @FormUrlEncoded
    fun getVehicleDetail(@Field("vehicleId") vehicleId: Int) : Observable<VehicleDetailModel>

    @POST("/vehicle/combo")
    fun getVehiclePopList() : Observable<VehiclePopListModel>

    @POST("/upload")
    fun upLoadFile(@Body requestBody: MultipartBody) : Observable<UpLoadResultModel>

    /**
     * 泥淖查询列表
     */
    @POST("/mortarpot/sitelist")
    fun getBuildingList() : Observable<BuildingListModel>

    /**
     * 运土备案列表
     */
    @POST("/mortarpot/list")
    @FormUrlEncoded
    fun getMortarList(@FieldMap params: HashMap<String, String>) : Observable<MortarListModel>

    @POST("/mortarpot/inoutsite")
    @FormUrlEncoded
    fun inAndOutBuilding(@FieldMap params: HashMap<String, String>) : Observable<CommonModel>

    @POST("/mortarpot/detail")
    @FormUrlEncoded
    fun getMortarDetail(@Field("mortarPotId") mortarPotId: Int) : Observable<MortarDetailModel>

    @POST("/editPwd")
    @FormUrlEncoded
    fun modPassword(@FieldMap params: HashMap<String, String>) : Observable<CommonModel>

    @POST("/gatePass/detail")
    @FormUrlEncoded
    fun getPassListDetail(@Field("id") id: Int) : Observable<PassDetailModel>

    @POST("/remote/setting/mortarpot")
    @FormUrlEncoded
    fun setMortarSetting(@FieldMap params: HashMap<String, String>) : Observable<CommonModel>

    /**
     * 电子看板
     */
    @POST("/thirdSiteControlDust/list")
    @FormUrlEncoded
    fun getControlSiteList(@Field("name") name: String) : Observable<SiteControlModel>

    /**
     * There are no arguments and the POST body is empty, so the request names no enterprise. Which
     * company's details come back is decided by the server.
     */
    @POST("/enterprise/ownDetail")
    fun getCompanyInfo() : Observable<CompanyInfoModel>

}
