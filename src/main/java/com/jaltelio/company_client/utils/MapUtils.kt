/*
 * Builds the marker icons and shapes that an AMap map shows, and converts AMap positioning fixes
 * into trace points. Every icon method inflates the same marker layout, labels it with a self
 * number or a plate/platform number, and picks drawables from the object's getMarkerType() code.
 * It also checks whether the object's deviceNo equals curDeviceNo, and a match selects the _big
 * drawable variants. The result becomes a BitmapDescriptor through fromView, fromResource or a
 * copied drawing-cache bitmap. The only shared state is the set of nullable descriptor fields,
 * which getCachedVehView fills lazily and reuses on later calls.
 */
package com.jaltelio.company_client.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.trace.TraceLocation
import com.jaltelio.company_client.R
import com.jaltelio.company_client.data.bean.Mor
import com.jaltelio.company_client.data.bean.Veh

object MapUtils {

    //region 图标缓存
    private var mVehicleAccOnBitmap: BitmapDescriptor? = null
    /**
     * These descriptors and the first field above are filled only by getCachedVehView, each on the
     * first request for its marker type. They are reused by every later call for any vehicle in
     * that state, and this set is returned when the vehicle's deviceNo differs from curDeviceNo.
     * They are never cleared, so they stay for the life of the process.
     */
    private var mVehicleReverseBitmap: BitmapDescriptor? = null
    private var mVehicleForwardBitmap: BitmapDescriptor? = null
    private var mVehicleOfflineBitmap: BitmapDescriptor? = null
    private var mVehicleChargingBitmap: BitmapDescriptor? = null
    private var mVehicleParkingBitmap: BitmapDescriptor? = null
    private var mVehicleSignalBitmap: BitmapDescriptor? = null
    /**
     * These are the _big counterparts of the cached descriptors above. getCachedVehView returns
     * them only when veh.deviceNo equals curDeviceNo, and it fills each one lazily in the same
     * way.
     */
    private var mVehicleAccOnBitmapBig: BitmapDescriptor? = null
    private var mVehicleReverseBitmapBig: BitmapDescriptor? = null
    private var mVehicleForwardBitmapBig: BitmapDescriptor? = null
    private var mVehicleOfflineBitmapBig: BitmapDescriptor? = null
    private var mVehicleChargingBitmapBig: BitmapDescriptor? = null
    private var mVehicleParkingBitmapBig: BitmapDescriptor? = null
    private var mVehicleSignalBitmapBig: BitmapDescriptor? = null
    /**
     * This is the outline colour for addCircle. Its alpha of 55 out of 255 keeps the 1-pixel
     * stroke mostly transparent over the map.
     */
    private val STROKE_COLOR: Int = Color.argb(55, 255, 0, 84)
    /**
     * This is the fill colour for addCircle. Its alpha of 75 out of 255 lets the map show through
     * the filled disc.
     */
    private val FILL_COLOR: Int = Color.argb(75, 247, 209, 222)
    //endregion

    /**
     * 计算两点连线的斜率
     */
    private fun getSlope(fromPoint: LatLng?, toPoint: LatLng?): Double {
        // Latitude and longitude are treated as plain x/y, with slope = Δlatitude / Δlongitude;
        // for example, (0,0) to (1,2) gives 0.5. Equal longitudes would divide by zero, so
        // Double.MAX_VALUE is returned as a sentinel, and getAngle tests for exactly that value.
        // Null points throw through the !! operators.
        return if (toPoint!!.longitude == fromPoint!!.longitude) Double.MAX_VALUE else ((toPoint.latitude - fromPoint.latitude)
                / (toPoint.longitude - fromPoint.longitude))
    }

    /**
     * 根据点获取图标转的角度
     */
    fun getAngle(fromPoint: LatLng, toPoint: LatLng): Float {
        val slope: Double
        var angle = 0f

        // The result is in degrees, measured counterclockwise from north: north is 0, south is
        // 180, north-east is -45 and north-west is 45.
        slope = getSlope(fromPoint, toPoint)
        // In the sentinel case the two points share a longitude. The angle stays 0 when toPoint
        // lies north, and it becomes 180 when toPoint lies south or on the same latitude (a
        // repeated point therefore gives 180).
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude <= fromPoint.latitude) {
                angle = 180f
            }
            return angle
        }
        var deltAngle = 0f
        // Math.atan only returns -90..90 degrees, so it cannot tell opposite directions apart. The
        // sign of Δlat·slope equals the sign of Δlongitude, so a negative product means westward
        // movement, and 180 is added.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180f
        }
        angle = (Math.atan(slope) / Math.PI * 180).toFloat()
        // The -90 turns an east-based atan angle into a north-based one. For example, (0,0) to
        // (1,1) gives atan(1)=45 with no 180 added, so the result is -45. (0,0) to (1,-1) gives
        // atan(-1)=-45 with 180 added, so the result is 45.
        return deltAngle + angle - 90
    }


    //region 获取车辆图标
    fun getCachedVehView(context: Context?, veh: Veh, curDeviceNo: String?): BitmapDescriptor? {
        // The layout is inflated and labelled on every call. Only the moving branches (4, 5 and 6)
        // render it, though. The cached branches return a shared resource descriptor that carries
        // no label text and no rotation.
        val view = View.inflate(context, R.layout.map_marker_image, null)
        val tvNo = view.findViewById<TextView>(R.id.vehNo)
        val imvInner = view.findViewById<ImageView>(R.id.imgInner)
        val imvOuter = view.findViewById<ImageView>(R.id.imgOuter)
        if (TextUtils.isEmpty(veh.selfNo)) {
            tvNo.text = veh.plateNo
        } else {
            tvNo.text = veh.selfNo
        }
        tvNo.visibility = View.VISIBLE
        // Only codes 0, 1 and 4 to 11 are handled. Any other code, such as 2 or 3, skips the when
        // block and reaches the final null return.
        when (veh.getMarkerType()) {
            0 ->                 //充电
                if (curDeviceNo != veh.deviceNo) {
                    if (mVehicleChargingBitmap == null) {
                        mVehicleChargingBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.veh_charging)
                    }
                    return mVehicleChargingBitmap
                } else {
                    if (mVehicleChargingBitmapBig == null) {
                        mVehicleChargingBitmapBig = BitmapDescriptorFactory.fromResource(R.mipmap.veh_charging_big)
                    }
                    return mVehicleChargingBitmapBig
                }
            1 ->                 //离线
                if (curDeviceNo != veh.deviceNo) {
                    if (mVehicleOfflineBitmap == null) {
                        mVehicleOfflineBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.veh_offline)
                    }
                    return mVehicleOfflineBitmap
                } else {
                    if (mVehicleOfflineBitmapBig == null) {
                        mVehicleOfflineBitmapBig = BitmapDescriptorFactory.fromResource(R.mipmap.veh_offline_big)
                    }
                    return mVehicleOfflineBitmapBig
                }
            // Moving states render the inflated view each call, so that the label and rotation are
            // included. Here only the outer ring turns with directionAngle.
            4 -> {               //前进
                if (curDeviceNo != veh.deviceNo) {
                    //外部图标换
                    imvOuter.setImageResource(R.mipmap.veh_run_forward_outer)
                    //内部图标换
                    imvInner.setImageResource(R.mipmap.veh_run_forward_inner)
                    //设置旋转角度
                    imvOuter.rotation = veh.directionAngle
                } else {
                    //外部图标换
                    imvOuter.setImageResource(R.mipmap.veh_run_forward_outer_big)
                    //内部图标换
                    imvInner.setImageResource(R.mipmap.veh_run_forward_inner_big)
                    //设置旋转角度
                    imvOuter.rotation = veh.directionAngle
                }
                return BitmapDescriptorFactory.fromView(view)
            }
            // Unlike 4 and 6, this case leaves the outer image as the layout defines it and
            // rotates the inner image by directionAngle.
            5 -> { //表示有GPS无方向运行
                if (curDeviceNo != veh.deviceNo) {
                    //内部图标换
                    imvInner.setImageResource(R.mipmap.veh_run)
                    //设置旋转角度
                    imvInner.rotation = veh.directionAngle
                } else {
                    //内部图标换
                    imvInner.setImageResource(R.mipmap.veh_run_big)
                    //设置旋转角度
                    imvInner.rotation = veh.directionAngle
                }
                return BitmapDescriptorFactory.fromView(view)
            }
            6 -> {               //后退
                if (curDeviceNo != veh.deviceNo) {
                    //外部图标换
                    imvOuter.setImageResource(R.mipmap.veh_run_reverse_outer)
                    //内部图标换
                    imvInner.setImageResource(R.mipmap.veh_run_reverse_inner)
                    //设置旋转角度
                    imvOuter.rotation = veh.directionAngle
                } else {
                    //外部图标换
                    imvOuter.setImageResource(R.mipmap.veh_run_reverse_outer_big)
                    //内部图标换
                    imvInner.setImageResource(R.mipmap.veh_run_reverse_inner_big)
                    //设置旋转角度
                    imvOuter.rotation = veh.directionAngle
                }
                return BitmapDescriptorFactory.fromView(view)
            }
            7 ->                 //静止ACC开
                if (curDeviceNo != veh.deviceNo) {
                    if (mVehicleAccOnBitmap == null) {
                        mVehicleAccOnBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.veh_stop_acc_on)
                    }
                    return mVehicleAccOnBitmap
                } else {
                    if (mVehicleAccOnBitmapBig == null) {
                        mVehicleAccOnBitmapBig = BitmapDescriptorFactory.fromResource(R.mipmap.veh_stop_acc_on_big)
                    }
                    return mVehicleAccOnBitmapBig
                }
            8 ->                 //静止前进挡
                if (curDeviceNo != veh.deviceNo) {
                    if (mVehicleForwardBitmap == null) {
                        mVehicleForwardBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.veh_stop_forward)
                    }
                    return mVehicleForwardBitmap
                } else {
                    if (mVehicleForwardBitmapBig == null) {
                        mVehicleForwardBitmapBig = BitmapDescriptorFactory.fromResource(R.mipmap.veh_stop_forward_big)
                    }
                    return mVehicleForwardBitmapBig
                }
            9 ->                 //静止后退档
                if (curDeviceNo != veh.deviceNo) {
                    if (mVehicleReverseBitmap == null) {
                        mVehicleReverseBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.veh_stop_reverse)
                    }
                    return mVehicleReverseBitmap
                } else {
                    if (mVehicleReverseBitmapBig == null) {
                        mVehicleReverseBitmapBig = BitmapDescriptorFactory.fromResource(R.mipmap.veh_stop_reverse_big)
                    }
                    return mVehicleReverseBitmapBig
                }
            10 ->                 //停车acc
                if (curDeviceNo != veh.deviceNo) {
                    if (mVehicleParkingBitmap == null) {
                        mVehicleParkingBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.veh_stop_acc_off)
                    }
                    return mVehicleParkingBitmap
                } else {
                    if (mVehicleParkingBitmapBig == null) {
                        mVehicleParkingBitmapBig = BitmapDescriptorFactory.fromResource(R.mipmap.veh_stop_acc_off_big)
                    }
                    return mVehicleParkingBitmapBig
                }
            11 ->                 //停车未熄火,即上信号没有GPS定位
                if (curDeviceNo != veh.deviceNo) {
                    if (mVehicleSignalBitmap == null) {
                        mVehicleSignalBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.veh_signal_icon)
                    }
                    return mVehicleSignalBitmap
                } else {
                    if (mVehicleSignalBitmapBig == null) {
                        mVehicleSignalBitmapBig = BitmapDescriptorFactory.fromResource(R.mipmap.veh_signal_icon_big)
                    }
                    return mVehicleSignalBitmapBig
                }
        }
        // Callers must handle null here, because marker codes outside the listed set produce no
        // icon.
        return null
    }
    //endregion

    //region 获取砂浆车图标
    fun getMorViewBitmap(context: Context?, mor: Mor, curDeviceNo: String?): BitmapDescriptor {
        // Only the inner image and the label are changed; the outer image is left as the layout
        // defines it. Code 0 sets mor_charging in both branches, so the current device looks the
        // same as the others. Codes not listed (such as 1) keep the layout's default inner image.
        val view = View.inflate(context, R.layout.map_marker_image, null)
        val tvNo = view.findViewById<TextView>(R.id.vehNo)
        val ivInner = view.findViewById<ImageView>(R.id.imgInner)
        if (TextUtils.isEmpty(mor.selfNO)) {
            tvNo.text = mor.platformNo
        } else {
            tvNo.text = mor.selfNO
        }
        tvNo.visibility = View.VISIBLE
        // Marker codes here follow Mor.getMarkerType(), so the numbers do not line up with the Veh
        // codes; for example, 3 is offline here, but 1 is offline for Veh.
        when (mor.getMarkerType()) {
            0 ->                 //充电
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.mor_charging)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_charging)
                }
            2 ->                 //在线，有gps定位不工作
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.mor_online)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_online_big)
                }
            3 ->                 //离线
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.mor_offline)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_offline_big)
                }
            4 ->                 //有报警
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.mor_alarm)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_alarm_big)
                }
            5 ->  //表示有GPS无方向运行
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.signal_icon)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_signal_icon_big)
                }
            6 ->                 // 在作业中
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.icon_mortar_work)
                } else {
                    ivInner.setImageResource(R.mipmap.icon_mortar_work_big)
                }
        }
        // The drawing cache is enabled only just before it is read, once the view is measured and
        // laid out. Copying it with createBitmap keeps the descriptor independent of the view's cache.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.isDrawingCacheEnabled = true
        // Each call produces a new descriptor with no caching, so repeated calls for many markers
        // create one bitmap each.
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(view.drawingCache))
    }
    //endregion

    //region 获取车辆图标（区分电动车）
    fun getVehView(context: Context?, veh: Veh, curDeviceNo: String?): BitmapDescriptor {
        // This renders a fresh view on every call with no caching. Unlike getCachedVehView, it
        // adds electric variants and always returns a non-null descriptor, even for codes it does
        // not handle.
        val view = View.inflate(context, R.layout.map_marker_image, null)
        val tvNo = view.findViewById<TextView>(R.id.vehNo)
        val imvInner = view.findViewById<ImageView>(R.id.imgInner)
        val imvOuter = view.findViewById<ImageView>(R.id.imgOuter)
        if (TextUtils.isEmpty(veh.selfNo)) {
            tvNo.text = veh.plateNo
        } else {
            tvNo.text = veh.selfNo
        }
        var isElectric = false
        // Vehicle types 12 and 16 are the only ones treated as electric. That choice switches both
        // the label background and most drawables to the _electric_ set.
        if ((veh.vehicleType == 12) || (veh.vehicleType == 16)) {
            isElectric = true
        }
        if (isElectric) {
            tvNo.setBackgroundResource(R.drawable.font_border_electric)
        } else {
            tvNo.setBackgroundResource(R.drawable.font_border)
        }
        tvNo.visibility = View.VISIBLE
        // Code 2 has no electric variant and uses veh_no_info for both. Code 3 and any unlisted
        // code leave the inner and outer images as the layout defines them, while still showing
        // the label.
        when (veh.getMarkerType()) {
            0 ->                 //充电
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_charging)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_charging)
                    }
                } else {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_charging_big)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_charging_big)
                    }
                }
            1 ->                 //离线
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_offline)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_offline)
                    }
                } else {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_offline_big)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_offline_big)
                    }
                }
            2 ->                 //在线，无gps定位
                if (curDeviceNo != veh.deviceNo) {
                    imvInner.setImageResource(R.mipmap.veh_no_info)
                } else {
                    imvInner.setImageResource(R.mipmap.veh_no_info_big)
                }
            // For driving forward, both rings change, but only the outer ring is rotated by
            // directionAngle. The inner image keeps its drawn orientation.
            4 ->                 //前进
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        //外部图标换
                        imvOuter.setImageResource(R.mipmap.veh_electric_run_forward_outer)
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_electric_run_forward_inner)
                    } else {
                        //外部图标换
                        imvOuter.setImageResource(R.mipmap.veh_run_forward_outer)
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_run_forward_inner)
                    }
                    //设置旋转角度
                    imvOuter.rotation = veh.directionAngle
                } else {
                    if (isElectric) {
                        //外部图标换
                        imvOuter.setImageResource(R.mipmap.veh_electric_run_forward_outer_big)
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_electric_run_forward_inner_big)
                    } else {
                        //外部图标换
                        imvOuter.setImageResource(R.mipmap.veh_run_forward_outer_big)
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_run_forward_inner_big)
                    }
                    //设置旋转角度
                    imvOuter.rotation = veh.directionAngle
                }
            // Here the inner image is rotated instead. The outer image is left as the layout
            // defines it, unlike in codes 4 and 6.
            5 ->  //表示有GPS无方向运行
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_electric_run)
                    } else {
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_run)
                    }
                    //设置旋转角度
                    imvInner.rotation = veh.directionAngle
                } else {
                    if (isElectric) {
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_electric_run_big)
                    } else {
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_run_big)
                    }
                    //设置旋转角度
                    imvInner.rotation = veh.directionAngle
                }
            // This mirrors code 4 with the reverse drawables: the outer ring turns with
            // directionAngle, and the inner one stays fixed.
            6 ->                 //后退
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        //外部图标换
                        imvOuter.setImageResource(R.mipmap.veh_electric_run_reverse_outer)
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_electric_run_reverse_inner)
                    } else {
                        //外部图标换
                        imvOuter.setImageResource(R.mipmap.veh_run_reverse_outer)
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_run_reverse_inner)
                    }
                    //设置旋转角度
                    imvOuter.rotation = veh.directionAngle
                } else {
                    if (isElectric) {
                        //外部图标换
                        imvOuter.setImageResource(R.mipmap.veh_electric_run_reverse_outer_big)
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_electric_run_reverse_inner_big)
                    } else {
                        //外部图标换
                        imvOuter.setImageResource(R.mipmap.veh_run_reverse_outer_big)
                        //内部图标换
                        imvInner.setImageResource(R.mipmap.veh_run_reverse_inner_big)
                    }
                    //设置旋转角度
                    imvOuter.rotation = veh.directionAngle
                }
            // Codes 7 to 11 are stationary or no-fix states. They set only the inner image, with
            // no rotation, and choose between the electric and standard sets and between small and
            // _big.
            7 ->                 //静止ACC开
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_stop_acc_on)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_stop_acc_on)
                    }
                } else {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_stop_acc_on_big)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_stop_acc_on_big)
                    }
                }
            8 ->                 //静止前进挡
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_stop_forward)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_stop_forward)
                    }
                } else {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_stop_forward_big)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_stop_forward_big)
                    }
                }
            9 ->                 //静止后退档
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_stop_reverse)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_stop_reverse)
                    }
                } else {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_stop_reverse_big)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_stop_reverse_big)
                    }
                }
            10 ->                 //停车acc
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_stop_acc_off)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_stop_acc_off)
                    }
                } else {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_stop_acc_off_big)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_stop_acc_off_big)
                    }
                }
            11 ->                 //停车未熄火,即上信号没有GPS定位
                if (curDeviceNo != veh.deviceNo) {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_signal_icon)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_signal_icon)
                    }
                } else {
                    if (isElectric) {
                        imvInner.setImageResource(R.mipmap.veh_electric_signal_icon_big)
                    } else {
                        imvInner.setImageResource(R.mipmap.veh_signal_icon_big)
                    }
                }
        }
        // fromView renders the view in whatever state the when block left it, so an unmatched
        // marker code still yields a labelled icon rather than null.
        return BitmapDescriptorFactory.fromView(view)
    }
    //endregion

    //region 获取砂浆车图标
    fun getMorView(context: Context?, mor: Mor, curDeviceNo: String?): BitmapDescriptor {
        // This uses the same drawable choice as getMorViewBitmap, with code 0 sharing one drawable
        // and unlisted codes keeping the layout default. It differs only in rendering the view
        // through fromView instead of copying a drawing-cache bitmap.
        val view = View.inflate(context, R.layout.map_marker_image, null)
        val tvNo = view.findViewById<TextView>(R.id.vehNo)
        val ivInner = view.findViewById<ImageView>(R.id.imgInner)
        if (TextUtils.isEmpty(mor.selfNO)) {
            tvNo.text = mor.platformNo
        } else {
            tvNo.text = mor.selfNO
        }
        tvNo.visibility = View.VISIBLE
        when (mor.getMarkerType()) {
            0 ->                 //充电
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.mor_charging)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_charging)
                }
            // Here the label text says no GPS fix, whereas the matching case in getMorViewBitmap
            // says it has a GPS fix but is not working. Both set the same mor_online drawables.
            2 ->                 //在线，无gps定位
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.mor_online)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_online_big)
                }
            3 ->                 //离线
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.mor_offline)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_offline_big)
                }
            4 ->                 //有报警
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.mor_alarm)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_alarm_big)
                }
            5 ->  //表示有GPS无方向运行
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.signal_icon)
                } else {
                    ivInner.setImageResource(R.mipmap.mor_signal_icon_big)
                }
            6 ->                 // 在作业中
                if (curDeviceNo != mor.deviceNo) {
                    ivInner.setImageResource(R.mipmap.icon_mortar_work)
                } else {
                    ivInner.setImageResource(R.mipmap.icon_mortar_work_big)
                }
        }
        return BitmapDescriptorFactory.fromView(view)
    }
    //endregion

    //region 获取场站图标
    fun getSiteView(context: Context?, isBig: Boolean): BitmapDescriptor {
        // No label text is set and the text view's visibility is left untouched, so the site icon
        // shows only what the layout shows by default, plus the chosen inner image. isBig picks
        // site_icon_big instead of site_icon.
        val view = View.inflate(context, R.layout.map_marker_image, null)
        val ivInner = view.findViewById<ImageView>(R.id.imgInner)
        if (!isBig) {
            ivInner.setImageResource(R.mipmap.site_icon)
        } else {
            ivInner.setImageResource(R.mipmap.site_icon_big)
        }
        return BitmapDescriptorFactory.fromView(view)
    }

    //endregion

    //region 获取园区图标
    fun getEntView(context: Context?, isBig: Boolean): BitmapDescriptor {
        // This follows the same pattern as getSiteView: no label is set, and isBig alone chooses
        // between the standard and _big enterprise drawables for the inner image.
        val view = View.inflate(context, R.layout.map_marker_image, null)
        val ivInner = view.findViewById<ImageView>(R.id.imgInner)
        if (!isBig) {
            ivInner.setImageResource(R.mipmap.icon_enterprise)
        } else {
            ivInner.setImageResource(R.mipmap.icon_enterprise_big)
        }
        return BitmapDescriptorFactory.fromView(view)
    }
    //endregion

    /**
     * 添加圆
     *
     * @param latLng 中心点
     * @param radius 半径
     * @param aMap 地图对象
     */
    fun addCircle(latLng: LatLng?, radius: Double, aMap: AMap): Circle {
        // Every circle gets the same 1-pixel stroke and the semi-transparent colours from the
        // fields above. AMap interprets the radius in metres. A null latLng is passed straight to
        // CircleOptions.center.
        val options = CircleOptions()
        options.strokeWidth(1f)
        options.fillColor(FILL_COLOR)
        options.strokeColor(STROKE_COLOR)
        options.center(latLng)
        options.radius(radius)
        // The Circle that AMap returns is handed back so that the caller can later move, resize or
        // remove it. Each call adds another circle rather than replacing an earlier one.
        return aMap.addCircle(options)
    }

    /**
     * 赋值位置信息
     *
     * @param aMapLocation 位置信息
     * @return TraceLocation 轨迹对象
     */
    fun parseTraceLocation(aMapLocation: AMapLocation): TraceLocation {
        // Only bearing, latitude, longitude, speed and time are copied. Any other data on the
        // AMapLocation, such as accuracy or address, is dropped because TraceLocation here carries
        // just these five values.
        val location = TraceLocation()
        location.bearing = aMapLocation.bearing
        location.latitude = aMapLocation.latitude
        location.longitude = aMapLocation.longitude
        location.speed = aMapLocation.speed
        location.time = aMapLocation.time
        return location
    }

    /**
     * @param list 位置信息
     * @return List<TraceLocation> 轨迹对象
     */
    fun parseTraceLocationList(list: List<AMapLocation>): List<TraceLocation> {
        // This copies the same five fields as parseTraceLocation for each element. The output
        // keeps the input order and has the same size, and an empty input gives an empty
        // ArrayList.
        val locationList = ArrayList<TraceLocation>()
        for (i in list.indices) {
            val location = TraceLocation()
            val aMapLocation = list[i]
            location.bearing = aMapLocation.bearing
            location.latitude = aMapLocation.latitude
            location.longitude = aMapLocation.longitude
            location.speed = aMapLocation.speed
            location.time = aMapLocation.time
            locationList.add(location)
        }
        return locationList
    }


}
