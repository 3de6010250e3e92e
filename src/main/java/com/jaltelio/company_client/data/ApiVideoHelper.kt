/*
 * Declares the Retrofit service for live and recorded video commands, each addressed by device and
 * channel. Unlike the other services, its paths have no leading slash, so they resolve relative to
 * the base URL's path, which Retrofit requires to end in a slash. Several commands exist in two
 * forms: one puts the device number in the path, and a ByQuery form sends deviceNo and channelNo
 * as query parameters to a different URL.
 */
package com.jaltelio.company_client.data

import com.jaltelio.company_client.data.model.HistoryVideoModel
import com.jaltelio.company_client.data.model.response.StandardModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiVideoHelper {
    /**
     * 初始化历史视频
     */
    @GET("video/avHisStart/{deviceNo}")
    fun initVideoHistory(
        @Path("deviceNo") deviceNo: String,
        @Query("beginTime") beginTimeStr: String,
        @Query("endTime") endTimeStr: String,
        @Query("channelNo") channel: String
    ): Observable<String>

    /**
     * 开始
     */
    @GET("video/avHisPlay/{deviceNo}")
    fun playVideoHistory(
        @Path("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String,
        @Query("beginTime") beginTimeStr: String,
        @Query("endTime") endTimeStr: String
    ): Observable<StandardModel>


    @GET("video/avHisPlay")
    fun playVideoHistoryByQuery(
        @Query("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String,
        @Query("beginTime") beginTimeStr: String,
        @Query("endTime") endTimeStr: String
    ): Observable<StandardModel>


    /**
     * 停止
     */
    @GET("video/avHisStop/{deviceNo}")
    fun stopVideoHistory(
        @Path("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String
    ): Observable<StandardModel>

    @GET("video/avHisStop")
    fun stopVideoHistoryByQuery(
        @Query("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String
    ): Observable<StandardModel>

    /**
     * 暂停
     */
    @GET("video/avHisPause/{deviceNo}")
    fun pauseVideoHistory(
        @Path("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String
    ): Observable<String>

    @GET("video/avHisPause")
    fun pauseVideoHistoryByQuery(
        @Query("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String
    ): Observable<StandardModel>


    /**
     * Both ids are path segments, so deviceNo D1 with channel 2 requests video/start/D1/2. The
     * reply is read as a plain String, which needs a converter on the Retrofit instance that can
     * produce one.
     */
    @GET("video/start/{deviceNo}/{channel}")
    fun sendPlayCMD(
        @Path("deviceNo") deviceNo: String,
        @Path("channel") channel: String
    ): Observable<String>


    /**
     * Despite its name, this method requests the video/stop path.
     */
    @GET("video/stop/{deviceNo}/{channel}")
    fun sendPauseCMD(
        @Path("deviceNo") deviceNo: String,
        @Path("channel") channel: String
    ): Observable<String>


    @GET("video/stop")
    fun sendPauseCMDByQuery(
        @Query("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String
    ): Observable<StandardModel>


    /**
     * The query keys here are beginTimeStr and endTimeStr, not the beginTime and endTime used by
     * the playback calls.
     */
    @GET("video/hisQuery/{deviceNo}")
    fun getVideoHistory(
        @Path("deviceNo") deviceNo: String,
        @Query("beginTimeStr") beginTimeStr: String,
        @Query("endTimeStr") endTimeStr: String,
        @Query("channelNo") channel: String
    ): Observable<HistoryVideoModel>

    /**
     * This declares exactly the same request and model as getVideoHistory.
     */
    @GET("video/hisQuery/{deviceNo}")
    fun getVideoHistory1(
        @Path("deviceNo") deviceNo: String,
        @Query("beginTimeStr") beginTimeStr: String,
        @Query("endTimeStr") endTimeStr: String,
        @Query("channelNo") channel: String
    ): Observable<HistoryVideoModel>


}
