/*
 * Shows the recorded track of one device between two times taken from the intent, both as a replay
 * on an AMap map and as a mileage summary with a record list. onCreate sets up the map, then
 * initView starts two independent Rx requests: the track reply fills mGpsList and gpsBeanList,
 * draws the route and wires the playback controls, while the mileage reply fills the summary views
 * and the adapter's list. Playback runs on a java.util.Timer whose TrailTask moves the seek bar
 * forward by one point per tick. Each progress change calls doMoveMarker, which redraws the moving
 * marker, its info window and any alarm waves for that point. isPause, timer and timerTask are
 * shared by the click handlers, the seek bar listener and the task, and play only schedules a new
 * Timer once cancelPlay has cleared the old one.
 */
package com.jaltelio.company_client.ui.modular.monitor_realtime.activity

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaltelio.common_library.utils.AnimatorUtils
import com.jaltelio.common_library.utils.DialogUtil
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.DataServer
import com.jaltelio.company_client.data.bean.Gps
import com.jaltelio.company_client.data.bean.TrackModel
import com.jaltelio.company_client.data.model.MilesModel
import com.jaltelio.company_client.data.model.MilesRecord
import com.jaltelio.company_client.ui.base.BaseActivity
import com.jaltelio.company_client.ui.modular.monitor_realtime.adapter.MileAdapter
import com.jaltelio.company_client.utils.MapUtils
import com.jaltelio.company_client.utils.RetrofitManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

/**
 * Handles its own clicks for the view switch, speed and play buttons, so onClick is the single
 * dispatch point for those ids.
 */
class TrackActivity : BaseActivity(),View.OnClickListener{

    /**
     * Both map fields are assigned in onCreate before initView runs, so every later method may use
     * them directly.
     */
    private lateinit var mapView:MapView
    private lateinit var mAMap:AMap

    /**
     * Assigned only in showTrackResult; the seek bar listener and the play and speed buttons are
     * wired after that assignment, so doMoveMarker never runs before it.
     */
    private lateinit var moveMarker: Marker
    private val startIcon by lazy { BitmapDescriptorFactory.fromResource(R.mipmap.start_point) }
    private val endIcon by lazy { BitmapDescriptorFactory.fromResource(R.mipmap.end_point)  }

    private val moveIcon by lazy { BitmapDescriptorFactory.fromResource(R.mipmap.move_marker) }

    private var timer : Timer? = null
    private var timerTask : TrailTask? = null

    /**
     * Counts taps on the speed button; changeSpeed uses speed % 3 to pick the tick interval, and
     * each new track resets it to 0.
     */
    private var speed = 0

    /**
     * mGpsList and gpsBeanList are filled together, so index i in both refers to the same point,
     * and the seek bar progress indexes both.
     */
    private val mGpsList = ArrayList<LatLng>()

    private val gpsBeanList = ArrayList<Gps>()
    private var animator: ValueAnimator? = null

    /**
     * Milliseconds between TrailTask ticks. play reads it only when it schedules the timer, so a
     * new value takes effect only after cancelPlay and play, as changeSpeed does.
     */
    private var timeInterval:Long = 1000
    /**
     * True while playback is stopped, and it starts true. TrailTask checks it on every tick, so a
     * timer that is still scheduled does nothing while this is set.
     */
    var isPause = true

    /**
     * Backing list handed to MileAdapter; showMiles appends to it and then notifies the adapter.
     */
    private  val list = ArrayList<MilesRecord>()
    private val adapter by lazy { MileAdapter(list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track)

        mapView = findViewById(R.id.textureMapView)
        // MapView needs onCreate with the saved state before its map is used; the matching
        // onResume, onPause, onSaveInstanceState and onDestroy calls are forwarded below.
        mapView.onCreate(savedInstanceState)
        mAMap = mapView.map

        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_back).setOnClickListener { onBackPressed() }


        findViewById<TextView>(R.id.tvMapRecord).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTextRecord).setOnClickListener(this)

        mAMap.uiSettings.isCompassEnabled = true
        mAMap.uiSettings.isScaleControlsEnabled = true
        mAMap.uiSettings.isZoomControlsEnabled = false
        mAMap.uiSettings.isRotateGesturesEnabled = false

        //移动地图到用户所在位置
        val lat = DataServer.mUserLat.toDouble()
        val lon = DataServer.mUserLon.toDouble()
        val cu = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 11f)
        mAMap.animateCamera(cu)

        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The two requests run independently and may finish in either order; each one updates its
        // own views.
        getTrack()
        getMileList()
    }
    /**
     * Missing extras become empty strings, and an empty deviceNo skips the request altogether. On
     * failure the error is only printed, so no route or controls are set up.
     */
    private fun getTrack() {
        val deviceNo = intent.getStringExtra("deviceNo") ?: ""
        val startTime = intent.getStringExtra("startTime") ?: ""
        val endTime = intent.getStringExtra("endTime") ?: ""
        if (deviceNo.isEmpty())return

        val params = java.util.HashMap<String, String>()
        params["deviceNo"] = deviceNo
        params["startTime"] = startTime
        params["endTime"] = endTime

        // Work runs on the io scheduler and the result is delivered on the main thread, so
        // showTrackModel can touch views.
        RetrofitManager.apiHelper.getTrack(params)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showTrackModel(it)
            },{
                it.printStackTrace()
            })
    }

    /**
     * Uses the same extras and the same empty-deviceNo guard as getTrack, but passes the values as
     * three arguments instead of a map.
     */
    private fun getMileList(){
        val deviceNo = intent.getStringExtra("deviceNo") ?: ""
        val startTime = intent.getStringExtra("startTime") ?: ""
        val endTime = intent.getStringExtra("endTime") ?: ""
        if (deviceNo.isEmpty())return

        RetrofitManager.apiOrderHelper.getMileList(deviceNo,startTime,endTime)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
               showMiles(it)
            },{
                it.printStackTrace()
            })
    }

    /**
     * Resets speed and both point lists, then copies every Gps into them and into the bounds
     * builder on the io scheduler. A single emission on the main thread then triggers the drawing.
     * An empty gpsList shows a tip dialog instead.
     */
    private fun showTrackModel(trackModel: TrackModel) {

        if (trackModel.data.gpsList.isNotEmpty()) {
            speed = 0
            mGpsList.clear()
            gpsBeanList.clear()
            val boundBuilder = LatLngBounds.builder()
            Observable.create<Int> {
                for (gpsBean in trackModel.data.gpsList) {
                    val lat = gpsBean.lat
                    val lng = gpsBean.lng
                    mGpsList.add(LatLng(lat, lng))
                    gpsBeanList.add(gpsBean)
                    boundBuilder.include(LatLng(lat, lng))
                }
                // The emitted 1 is never read; it only signals that the copy loop has finished.
                it.onNext(1)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                // showTrackResult indexes the first and last point, so it is only called when at
                // least one point was copied.
                if (mGpsList.isNotEmpty()) {
                    showTrackResult(boundBuilder)
                }
            }
        } else {
           showTip("暂无历史轨迹!")
        }
    }

    /**
     * code 1 is the path that fills the four summary values and either the record list or the
     * empty layout; any other code shows "-" in all four and the empty layout. Null or empty
     * records also select the empty layout.
     */
    private fun showMiles(model: MilesModel){
        if(model.code == 1) {

            // If anything in this block throws, the exception is printed and the views set before
            // it keep their new values.
            try {
                findViewById<TextView>(R.id.tvMiles).text = model.data.totalMileage

                findViewById<TextView>(R.id.tvDuration).text = model.data.totalDrivingTime

                findViewById<TextView>(R.id.tvTime).text = model.data.totalStayTime

                findViewById<TextView>(R.id.tvSpeed).text = model.data.averageSpeed

                if (model.data.records==null||model.data.records.isEmpty()){
                    findViewById<LinearLayout>(R.id.layEmpty).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layContent).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.layEmpty).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layContent).visibility = View.VISIBLE
                    // Records are appended, not replaced, and the adapter is then told the whole
                    // data set changed.
                    list.addAll(model.data.records)
                    adapter.notifyDataSetChanged()
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }else{
            findViewById<TextView>(R.id.tvMiles).text = "-"

            findViewById<TextView>(R.id.tvDuration).text = "-"

            findViewById<TextView>(R.id.tvTime).text = "-"

            findViewById<TextView>(R.id.tvSpeed).text = "-"

            findViewById<LinearLayout>(R.id.layEmpty).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layContent).visibility = View.GONE
        }

    }

    private fun showTip(msg: String){
        DialogUtil.showTipDialog(this,msg,"我知道了"){}
    }

    /**
     * Requires mGpsList to be non-empty and the same size as gpsBeanList. With one point, the
     * start and end markers sit at the same position.
     */
    private fun showTrackResult(boundBuilder: LatLngBounds.Builder) {
        findViewById<LinearLayout>(R.id.controlView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.controlView).isClickable = true
        findViewById<LinearLayout>(R.id.controlView).isFocusable = true
        //起点图标
        val beginPosition = mGpsList[0]
        val endPosition = mGpsList[mGpsList.size - 1]
        mAMap.addMarker(
            MarkerOptions().position(beginPosition).anchor(0.5f, 0.3f)
                .icon(startIcon)
        )

        mAMap.addMarker(
            MarkerOptions().position(endPosition).anchor(0.5f, 0.3f)
                .icon(endIcon)
        )

        // The moving marker starts on the first point and carries its Gps as object, because
        // getInfoWindow returns no window for a marker without one.
        val markerOptions = MarkerOptions().position(beginPosition).anchor(0.5f, 0.5f).icon(moveIcon)
        moveMarker = mAMap.addMarker(markerOptions)
        moveMarker.`object` = gpsBeanList[0]
        val bounds = boundBuilder.build()
        // Fits the whole route into view with 180 px padding around the bounds.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 180))
        val polyline = PolylineOptions().addAll(mGpsList).color(Color.parseColor("#018AFF"))
            .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound).useGradient(true)
        polyline.width(18f)
        mAMap.addPolyline(polyline)

        mAMap.setInfoWindowAdapter(infoWindowAdapter)
        moveMarker.snippet = "trick"
        // The info window adapter is set just above so that this first window is rendered from the
        // first point.
        moveMarker.showInfoWindow()
        findViewById<FrameLayout>(R.id.fl_speed).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_status).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(mSeekBarChangeListener)
        // With max set to size - 1, progress equals the point index; for example 50 points give a
        // range of 0 to 49.
        findViewById<AppCompatSeekBar>(R.id.seekBar).max = mGpsList.size - 1
        findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0
        // In this class the stop image means paused and the play image means playing; resolvePlay
        // and the seek bar listener keep that pairing.
        findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
    }



    /**
     * Only the first two ids affect playback; the other two switch between the map view and the
     * text list.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.fl_speed -> changeSpeed() //更改播放速度
            R.id.img_status -> resolvePlay() //播放暂停
            //切换地图列表展示
            R.id.tvMapRecord ->{
                findViewById<RelativeLayout>(R.id.layMap).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layText).visibility = View.GONE
                findViewById<View>(R.id.indicatorMap).visibility = View.VISIBLE
                findViewById<View>(R.id.indicatorText).visibility = View.GONE
                findViewById<TextView>(R.id.tvMapRecord).setTextColor(Color.parseColor("#FFFFFF"))
                findViewById<TextView>(R.id.tvTextRecord).setTextColor(Color.parseColor("#333333"))
            }

            R.id.tvTextRecord ->{
                // Switching to the list stops the timer when playback is running.
                if(!isPause) cancelPlay()
                findViewById<RelativeLayout>(R.id.layMap).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layText).visibility = View.VISIBLE
                findViewById<View>(R.id.indicatorMap).visibility = View.GONE
                findViewById<View>(R.id.indicatorText).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTextRecord).setTextColor(Color.parseColor("#FFFFFF"))
                findViewById<TextView>(R.id.tvMapRecord).setTextColor(Color.parseColor("#333333"))
            }
        }
    }

    /**
     * Starts or stops the timer according to the current state and flips isPause last, so the flag
     * always ends up opposite to its value on entry.
     */
    private fun resolvePlay() {
        if (isPause) {
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.play)
            play()
        } else {
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
            cancelPlay()
        }
        isPause = !isPause
    }

    /**
     * Each tap moves through three intervals: speed 1 gives 600 ms, 2 gives 300 ms and 3 (3 % 3 =
     * 0) returns to 1000 ms. The timer is rescheduled even when paused, but its ticks do nothing
     * until isPause is cleared.
     */
    private fun changeSpeed(){
        // play only schedules when timer is null, so without this call the old timer would keep
        // its old interval.
        cancelPlay()
        speed += 1
        when(speed % 3){
            0 -> {
                timeInterval = 1000
                findViewById<ImageView>(R.id.img_speed).setImageResource(R.mipmap.one_icon)
            }
            1 -> {
                timeInterval  = 600
                findViewById<ImageView>(R.id.img_speed).setImageResource(R.mipmap.two_icon)
            }
            2 -> {
                timeInterval = 300
                findViewById<ImageView>(R.id.img_speed).setImageResource(R.mipmap.three_icon)
            }
        }
        play()
    }

    @SuppressLint("InflateParams")
    private fun doMoveMarker(position: Int) {
        //当前位置到下个位置的角度
        val angle = if (findViewById<AppCompatSeekBar>(R.id.seekBar) != null
            && position == findViewById<AppCompatSeekBar>(R.id.seekBar).max) {
            // The last index has no next point, so the heading there is 0.
            0f
        }else {
            MapUtils.getAngle(mGpsList[position], mGpsList[position + 1])
        }
        //旋转视图后转化为marker的Bitmap
        val markerView = View.inflate(this, R.layout.marker_image, null)
        val deviceFrontPart = markerView.findViewById<ImageView>(R.id.image_main_part)
        val deviceBackPart = markerView.findViewById<ImageView>(R.id.image_sub_part)

        //赋值默认旋转角度为0
        deviceFrontPart.rotation = 0f
        // vehicleType 12 or 16 selects the veh_electric_* image set in every branch below.
        val isEVGps = gpsBeanList[position].vehicleType == 12 || gpsBeanList[position].vehicleType == 16

        // A vehType outside 3 to 10 leaves the layout's own images and no rotation.
        when(gpsBeanList[position].vehType){
            3 ->{
                //仅显示信号
                if (!isEVGps) {
                    deviceFrontPart.setImageResource(R.mipmap.signal_icon)
                }else {
                    deviceFrontPart.setImageResource(R.mipmap.veh_electric_signal_icon)
                }
            }
            4 ->{
                //车辆在线行驶中
                if (!isEVGps){
                    deviceFrontPart.setImageResource(R.mipmap.veh_run)
                }else {
                    deviceFrontPart.setImageResource(R.mipmap.veh_electric_run)
                }

                //箭头朝向北，旋转为逆时针
                deviceFrontPart.rotation = -angle
            }
            5 ->{
                //前进档行驶中
                if (!isEVGps){
                    deviceFrontPart.setImageResource(R.mipmap.veh_run_forward_outer)
                    deviceBackPart.setImageResource(R.mipmap.veh_run_forward_inner)
                }else {
                    deviceFrontPart.setImageResource(R.mipmap.veh_electric_run_forward_outer)
                    deviceBackPart.setImageResource(R.mipmap.veh_electric_run_forward_inner)
                }

                //箭头朝向北，旋转为逆时针
                deviceFrontPart.rotation = -angle
            }
            6 ->{
                //倒档行驶中
                if (!isEVGps){
                    deviceFrontPart.setImageResource(R.mipmap.veh_run_reverse_outer)
                    deviceBackPart.setImageResource(R.mipmap.veh_run_reverse_inner)
                }else {
                    deviceFrontPart.setImageResource(R.mipmap.veh_electric_run_reverse_outer)
                    deviceBackPart.setImageResource(R.mipmap.veh_electric_run_reverse_inner)
                }

                //箭头朝向北，旋转为逆时针
                deviceFrontPart.rotation = -angle
            }
            7 ->{
                //车辆未行驶，ACC 开
                if (!isEVGps){
                    deviceFrontPart.setImageResource(R.mipmap.veh_stop_acc_on)
                }else {
                    deviceFrontPart.setImageResource(R.mipmap.veh_electric_stop_acc_on)
                }
            }
            8 ->{
                //车辆未行驶,ACC 关
                if (!isEVGps){
                    deviceFrontPart.setImageResource(R.mipmap.veh_stop_acc_off)
                }else {
                    deviceFrontPart.setImageResource(R.mipmap.veh_electric_stop_acc_off)
                }
            }
            9 ->{
                //车辆未行驶 显示前进档
                if (!isEVGps){
                    deviceFrontPart.setImageResource(R.mipmap.veh_stop_forward)
                }else {
                    deviceFrontPart.setImageResource(R.mipmap.veh_electric_stop_forward)
                }
            }
            10 ->{
                //车辆未行驶 显示倒档
                if (!isEVGps){
                    deviceFrontPart.setImageResource(R.mipmap.veh_stop_reverse)
                }else {
                    deviceFrontPart.setImageResource(R.mipmap.veh_electric_stop_reverse)
                }
            }
        }
        // Waves are redrawn before the marker moves, and only for points whose alarmStatus is
        // non-zero.
        addAlarmWaves(gpsBeanList[position])
        moveMarker.setIcon(BitmapDescriptorFactory.fromView(markerView))
        // The marker is placed with latLng, while the alarm waves and the reverse geocoding
        // use lat/lng.
        moveMarker.position = gpsBeanList[position].latLng
        // Setting object before showInfoWindow makes the adapter render this point's fields.
        moveMarker.`object` = gpsBeanList[position]
        moveMarker.showInfoWindow()
    }

    /**
     * A single search instance is created on first use; getInfoWindow replaces its listener on
     * every call, so only the latest window's address view is updated.
     */
    internal val geocodeSearch by lazy { GeocodeSearch(this) }
    /**
     * The last resolved address. A new info window shows it at once, before its own lookup
     * returns, so the address shown trails the marker by one lookup.
     */
    var oldAddress = "当前位置:"
    private val infoWindowAdapter = object : AMap.InfoWindowAdapter {


        //如果不想自定义InfoWindow的样式，可以只实现此方法。给Marker设置InfoWindow内容。
        override fun getInfoContents(marker: Marker?): View {
            return View.inflate(this@TrackActivity, R.layout.pop_vehicle_trail, null)
        }



        // Markers without an object, such as the start and end markers, get no custom window here.
        override fun getInfoWindow(marker: Marker?): View? {
            if (marker?.`object` == null) {
                return null
            }
            val infoWindow = View.inflate(this@TrackActivity, R.layout.pop_vehicle_trail, null)
            // The cast holds for moveMarker, whose object is always set to a Gps in this class.
            val moveMarkerObject = marker?.`object` as Gps
            val tvNoAndStatus = infoWindow.findViewById<TextView>(R.id.tv_1)
            val tvSpeed = infoWindow.findViewById<TextView>(R.id.tv_2)
            val tvTime = infoWindow.findViewById<TextView>(R.id.tv_3)
            val tvMiles = infoWindow.findViewById<TextView>(R.id.tv_lc)
            val tvDirection = infoWindow.findViewById<TextView>(R.id.tv_fx)
            val tvAddress = infoWindow.findViewById<TextView>(R.id.tv_4)

            val tvOil = infoWindow.findViewById<TextView>(R.id.tv_oil)
            tvNoAndStatus.text = moveMarkerObject.plateNoAndStatus
            tvSpeed.text = moveMarkerObject.speedText
            tvTime.text = moveMarkerObject.time
            tvMiles.text = moveMarkerObject.miles
            tvDirection.text = moveMarkerObject.directionText
            tvAddress.text = oldAddress
            tvOil.text = moveMarkerObject.oilPercentages//剩余油量
            //获取当前地址
            val point = LatLonPoint(
                moveMarkerObject.lat,
                moveMarkerObject.lng
            )
            geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                    // A null result is ignored and rCode is not checked, so the previous address
                    // stays.
                    if (null != regeocodeResult) {
                        val address = regeocodeResult.regeocodeAddress

                        tvAddress.text = "当前位置:" + address.formatAddress
                        // Saved so the next window rendered for a following point starts with this
                        // address.
                        oldAddress = "当前位置:" + regeocodeResult.regeocodeAddress.formatAddress
                    }
                }

                override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

                }
            })

            // 参数一为点坐标。参数二为范围，单位为米。参数三表示是计算点的火星坐标还是wgs84坐标，autonavi代表计算的点的火星坐标，gps代表输入的是wgs84坐标
            val query = RegeocodeQuery(
                point, 300f,
                GeocodeSearch.AMAP
            )// 第一个参数表示一个Latlng（经纬度），第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocodeSearch.getFromLocationAsyn(query) // 设置异步逆地理编码请求

            return infoWindow


        }


    }


    /**
     * Converts a 15 px base radius and spacing into metres using scalePerPixel. For example, at 2
     * m per pixel the five circles are 30, 60, 90, 120 and 150 m. Every call removes the previous
     * circles and cancels the previous animator, so waves only exist for the current point.
     */
    private fun addAlarmWaves(gps: Gps) {
        mCenterRadius = mAMap.scalePerPixel * 15.0// 15px
        mInterval = 15.0 * mAMap.scalePerPixel
        val latLng = LatLng(gps.lat, gps.lng)
        if ((animator != null)) {
            animator?.cancel()
        }
        if (circleList.isNotEmpty()) {
            var i = 0
            val len = circleList.size
            while (i < len) {
                val circle = circleList[i]
                circle?.remove()
                i++
            }
            circleList.clear()
        }
        if (gps.alarmStatus != 0) {
            val circles = ArrayList<Circle>()
            // Five circles, for i = 0 to 4, each one interval wider than the last.
            for (i in 0..4) {
                val pathCircle =
                    MapUtils.addCircle(latLng, mCenterRadius + mInterval * i, mAMap)
                circles.add(pathCircle)
            }
            circleList.addAll(circles)
            // Each update adds the animated value, read directly as metres, to every radius and
            // lowers alpha by the same amount. At value 50 the stroke alpha is 5 and the fill
            // alpha 25. Scale is recomputed on each frame, so zooming during the animation keeps
            // the pixel spacing.
            animator = AnimatorUtils.getValueAnimator(0, 50, ValueAnimator.AnimatorUpdateListener {
                val value = it.animatedValue as Int
                for (i in 0 until circles.size) {
                    mCenterRadius = mAMap.scalePerPixel * 15.0// 15px
                    mInterval = 15.0 * mAMap.scalePerPixel
                    val circle = circles[i]
                    circle?.radius = value + mCenterRadius + mInterval * i
                    circle?.strokeColor = Color.argb(55 - value, 255, 0, 84)
                    circle?.fillColor = Color.argb(75 - value, 247, 209, 222)
                }
            })
        }
    }

    /**
     * Both values are recomputed from scalePerPixel at the start of addAlarmWaves and on each
     * animation frame before use.
     */
    private var mCenterRadius = 15.0
    private var mInterval = 15.0
    private val circleList = ArrayList<Circle>()//警情的响应波

    /**
     * 对marker标注点进行动画的滑动条监听器
     */
    private val mSeekBarChangeListener: SeekBar.OnSeekBarChangeListener = object :
        SeekBar.OnSeekBarChangeListener {
        // Touching the bar always pauses playback and cancels the timer, so dragging is not fought
        // by timer ticks.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            //暂停播放
            isPause = true
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
            cancelPlay()
        }

        // Releasing the bar always resumes playback, even if it was paused before the drag.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isPause = false
            findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.play)
            play()

        }

        // Fires for user drags, for TrailTask increments and for resets to 0; fromUser is ignored,
        // so every change redraws the marker.
        override fun onProgressChanged(
            seekBar: SeekBar?, progress: Int,
            fromUser: Boolean
        ) {
            doMoveMarker(progress)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }



    override fun onDestroy() {
        // The timer is cancelled before the map is destroyed, so the task stops stepping the seek
        // bar first.
        cancelPlay()
        mapView.onDestroy()
        super.onDestroy()
    }

    /**
     * Schedules only when no timer exists, with a 10 ms first delay and timeInterval between
     * ticks. cancelPlay clears timerTask as well, so after it a fresh TrailTask is always made; a
     * cancelled TimerTask cannot be scheduled again.
     */
    private fun play() {
        if (timer == null) {
            timer = Timer()
            if (timerTask == null) {
                timerTask = TrailTask()
            }
            timer?.schedule(timerTask,10,timeInterval)
        }
    }

    /**
     * Cancels and clears both fields. When nothing is scheduled, it only sets both to null.
     */
    private fun cancelPlay(){
        if (timerTask!=null){
            timerTask?.cancel()
        }
        if (timer!=null){
            timer?.cancel()
        }
        timerTask = null
        timer = null
    }

    /**
     * Runs on the Timer's own thread. Below max it advances the bar by one, which triggers
     * doMoveMarker through the listener. At max, for example progress 49 of 49, it pauses on the
     * UI thread and resets to 0, so the marker returns to the start while the timer keeps ticking
     * idly.
     */
    inner class TrailTask: TimerTask() {
        override fun run() {
            if (!isPause){
                if (findViewById<AppCompatSeekBar>(R.id.seekBar).progress < findViewById<AppCompatSeekBar>(R.id.seekBar).max){
                    findViewById<AppCompatSeekBar>(R.id.seekBar).incrementProgressBy(1)
                }else{
                    runOnUiThread {
                        isPause = true
                        findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
                        findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0
                    }
                }
            }
        }
    }
}
