/*
 * Declares a second Retrofit service for order, dispatch, route, task, notice and message calls,
 * each returning an RxJava Observable of the parsed model. Most paths carry the enterprise id in
 * the {enterpriseId} segment. Filters travel as URL query parameters even on POSTs, which then
 * send an empty body. Only getOrderList, saveRoute and getTaskList send an @Body object,
 * serialized by the instance's converter, and feedback is the only form-encoded call. Every path
 * begins with a slash and resolves from the host root. Its StandardModel is the class in
 * model.response, not the bean-package class that ApiHelper uses.
 */
package com.jaltelio.company_client.data

import com.jaltelio.company_client.data.model.ChannelModel
import com.jaltelio.company_client.data.model.MilesModel
import com.jaltelio.company_client.data.model.OrderListModel
import com.jaltelio.company_client.data.model.UnReadNoticeModel
import com.jaltelio.company_client.data.model.request.CreateRouteBody
import com.jaltelio.company_client.data.model.request.QueryOrderListBody
import com.jaltelio.company_client.data.model.request.QueryTaskListBody
import com.jaltelio.company_client.data.model.response.BannerModel
import com.jaltelio.company_client.data.model.response.ContractInfoModel
import com.jaltelio.company_client.data.model.response.InfoModel
import com.jaltelio.company_client.data.model.response.MessageCountModel
import com.jaltelio.company_client.data.model.response.MessageModel
import com.jaltelio.company_client.data.model.response.NoticeDetailModel
import com.jaltelio.company_client.data.model.response.NoticeModel
import com.jaltelio.company_client.data.model.response.OrderInfoModel
import com.jaltelio.company_client.data.model.response.RouteContentModel
import com.jaltelio.company_client.data.model.response.RouteListModel
import com.jaltelio.company_client.data.model.response.SiteOfEntModel
import com.jaltelio.company_client.data.model.response.StandardModel
import com.jaltelio.company_client.data.model.response.TaskInfoModel
import com.jaltelio.company_client.data.model.response.TaskListModel
import com.jaltelio.company_client.data.model.response.TaskSubInfoModel
import com.jaltelio.company_client.data.model.response.TaskTimeNodeModel
import com.jaltelio.company_client.data.model.response.VehDetailModel
import com.jaltelio.company_client.data.model.response.VehListModel

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiOrderHelper {

    /**
     * 当前账号信息
     */
    @GET("/authority/staff/current")
    fun getAccountInfo() : Observable<InfoModel>


     /**合同信息
     *
     *
     */
    @GET("/orderform/app/siteContract/{enterpriseId}/getInfo")
    fun getContractInfo(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("siteId") siteId: String
    ) : Observable<ContractInfoModel>


    /**
     * 合同审核
     */
    @POST("/dispatch/wsEntSiteContract/{enterpriseId}/approveEntSiteContract")
    fun approveOrder(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("approveState") approveState: String,     //审核结果：1 通过 2 拒绝
        @Query("contractNo") contractNo: String,          //合同编号
        @Query("isOrder") isOrder: Int = 1,         //是否审核订单：1 是 0 不是   拒绝合同，固定传1
        @Query("rejectReason") rejectReason: String      //审核拒绝反馈原因
    ) : Observable<StandardModel>


    /**
     * 订单列表
     */
    @POST("/orderform/app/order/{enterpriseId}/getPages")
    fun getOrderList(
        @Path("enterpriseId") enterpriseId: Int,
        @Body body: QueryOrderListBody
    ) : Observable<OrderListModel>


    /**订单详情
     *
     */
    @GET("/orderform/app/order/{enterpriseId}/getInfo")
    fun getOrderInfo(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("OrderNo") orderNo: String
    ) : Observable<OrderInfoModel>


    /**车辆列表
     *
     */
    @GET("/dispatch/tVehicle/{enterpriseId}/listAppVehicle")
    fun getVehicleList(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("searchKey") searchKey: String?,      //car_no 后四位
        @Query("yszt") yszt: String,                //渣土车状态
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ) : Observable<VehListModel>


     /**
     * 车辆信息
     */
    @GET("/dispatch/tVehicle/{enterpriseId}/getVehicleDetail")
    fun getVehDetail(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("vehicleId") vehicleId: String           //车辆id
    ) : Observable<VehDetailModel>


     /**
     * 工地信息
     */

    @GET("/dispatch/tEnterpriseSite/{enterpriseId}/listSiteByEntId")
    fun getSiteList(
        @Path("enterpriseId") enterpriseId: Int
    ) : Observable<SiteOfEntModel>

    /**新增路线*/
    @POST("/dispatch/wsVehicleRoute/{enterpriseId}/saveVehicleRoute")
    fun saveRoute(
        @Path("enterpriseId") enterpriseId: Int,
        @Body body: CreateRouteBody
    ) : Observable<StandardModel>


    /**
     * 删除线路
     */
    @POST("/dispatch/wsVehicleRoute/{enterpriseId}/delVehicleRoute")
    fun deleteRoute(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("id") id: String?         //路线ID
    ) : Observable<StandardModel>


    /**
     * 线路列表
     */
    @GET("/dispatch/wsVehicleRoute/{enterpriseId}/pageVehicleRoute")
    fun getRouteList(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("type") type: String?,                    //路线类型 1 常用路线 2 运输路线
        @Query("siteName") siteName: String?,            //工地名称
        @Query("routeNo") routeNo: String?,              //路线编号
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ) : Observable<RouteListModel>


    /**
     * 线路内容
     */
    @POST("/dispatch/wsVehicleRoute/{enterpriseId}/detailVehicleRoute")
    fun getRouteContent(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("id") id: String?,                //路线ID
        @Query("type") type: String?
    ) : Observable<RouteContentModel>


    /**
    * 任务列表
    */
    @POST("/orderform/app/order/task/{enterpriseId}/getPages")
    fun getTaskList(
        @Path("enterpriseId") enterpriseId: Int,
        @Body body: QueryTaskListBody

    ) : Observable<TaskListModel>


     /**
     * 任务详情
     */
    @GET("/orderform/app/order/task/{enterpriseId}/getInfo")
    fun getTaskInfo(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("taskNo") taskNo: String
    ) : Observable<TaskInfoModel>




    /**
     * 任务状态记录列表
     */
    @POST("/orderform/app/orderState/{enterpriseId}/getRecordList")
    fun getTaskRecords(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("taskNo") taskNo: String,
        @Query("type") type: Int = 1
    ) : Observable<TaskTimeNodeModel>



    /**
     * 任务详情进入子页面详情
     */
    @GET("/orderform/app/orderState/{enterpriseId}/getRecordInfo")
    fun getTaskSubInfo(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("taskNo") taskNo: String,
        @Query("orderNo") orderNo: String,
        @Query("state") state: String
    ) : Observable<TaskSubInfoModel>



    /**
     * 提交反馈
     */
    @FormUrlEncoded
    @POST("/notify/enterpriseFeedback/save")
    fun feedback(
        @Field("content") content: String,
        @Field("imgUrl") imgUrl: String?,
        @Field(value = "project") project: String = "1",
        @Field("type") type: String
    ) : Observable<StandardModel>


    /**轮播图
     *
     */
    @POST("/dispatch/wsBusinessBannerConfig/{enterpriseId}/listAppWsBusinessBanner")
    fun getBanners(
        @Path("enterpriseId") enterpriseId: Int,
        @Query("appType") appType: Int = 1
    ) : Observable<BannerModel>


    /**
     * 公告列表
     */
    @GET("/notify/notice/page")
    fun getNotices(
        @Query("limit") limit: Int,
        @Query("page") current: Int
    ) : Observable<NoticeModel>


    /**未读公告
     *
     */
    @GET("/notify/notice/getMsgUnreadCount")
    fun getMsgUnreadCount() : Observable<MessageCountModel>



     /**
     * 公告详情
     */
    @GET("/notify/notice/noticeDetail")
    fun getNoticeDetail(
        @Query("noticeId") noticeId: Int,
        @Query("skin") skin: Int = 0,
        @Query("checkNum") checkNum: Int = 1
    ) : Observable<NoticeDetailModel>


      /**
      * 消息列表
      */
    @GET("/notify/message/page")
    fun getMessages(
        @Query("limit") limit: Int,
        @Query("page") current: Int
    ) : Observable<MessageModel>




   /**
   * 消息单条状态更新
   */
    @POST("/notify/message/updateStatus")
    fun updateMessageStatus(
        @Query("id") id: String
    ) : Observable<StandardModel>


     /**
     * 更新消息为全部已读
     */
    @POST("/notify/message/updateAllStatus")
    fun updateAllMessageStatus() : Observable<StandardModel>



     /**
     * 获取ID对应的所有通道名称
     */
    @GET("/mapMonitor/vehicle/getChannelNames")
    fun getChannelNamesFromDeviceNo(
        @Query("deviceNo") deviceNo: String
    ) : Observable<ChannelModel>



    /**
     * All three values go out as query parameters in declaration order, exactly as passed, with
     * Retrofit URL-encoding characters such as spaces. For example, deviceNo D1 with times T1 and
     * T2 requests /mapMonitor/vehicleMile/list?deviceNo=D1&startTime=T1&endTime=T2. The time text
     * must already be in the format the server parses.
     */
    @GET("/mapMonitor/vehicleMile/list")
    fun getMileList(
        @Query("deviceNo") deviceNo: String,
        @Query("startTime") startTime: String,
        @Query("endTime") endTime: String
    ) : Observable<MilesModel>



    /**
     * platformType is the only filter sent. The result is parsed into UnReadNoticeModel.
     */
    @GET("/notify/notice/noticeForMonth")
    fun getUnReadNotice(
        @Query("platformType") platformType: String
    ) : Observable<UnReadNoticeModel>

}
