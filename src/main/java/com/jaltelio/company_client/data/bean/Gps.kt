/*
 * Holds one vehicle position report and derives from it labelled text lines and a numeric category
 * code. Each is recomputed on every read, and Serializable lets a whole record be passed along.
 */
package com.jaltelio.company_client.data.bean

import com.amap.api.maps.model.LatLng
import java.io.Serializable

data class Gps (val acc :Int,
                val address :String,
                val alarmStatus: Int,
                val direction: Int,
                var drumStatus: String,
                val gpsTime: String,
                val lat: Double,
                val lng: Double,
                val location: Int,
                val plateNo: String,
                val selfNo: String,
                val mileage: String?,//里程
                val directionStr: String?,//方向
                val speed: Double,
                val vehicleType: Int,
                val oilPercentage: String): Serializable{
 /**
  * drumStatus is a var, so this text follows any later change to it.
  */
 val plateNoAndStatus:String get(){
     return "$plateNo      $drumStatus"
 }
    val speedText:String get(){
        return "速度:${speed}km/h"
    }
    val time:String get(){
        return "时间:$gpsTime"
    }
    val miles:String get(){ return "里程:$mileage"}
    val directionText:String get(){ return "方向:$directionStr"}
    val oilPercentages:String get(){ return "油量:$oilPercentage"}
/**
 * Any alarmStatus other than 0 or 1 returns 2 without looking at location, speed or drum status.
 */
val vehType:Int get(){
    // 按报警、定位、车速和罐体转向给出车辆分类
    if (alarmStatus == 0 || alarmStatus == 1){
    if(location ==0){
        return 3//未定位
    } else {
var type = 0
        // When moving, forward gives 5, reverse gives 6 and any other drum text gives 4; for
        // example, speed 30 with reverse gives 6.
        if (speed > 0 ){
            type =  when (drumStatus) {
                "正转" -> 5;
                "反转" -> 6;
                "停转" -> 4;
                "" -> 4;
                else -> 4;
            }
        } else {
        // At speed 0 or below, a stopped or empty drum splits on acc, with acc 1 giving 7 and any
        // other value giving 8; unknown drum text gives 4.
        type = when (drumStatus) {
                "正转" -> 9;
                "反转" -> 10;
                "停转" -> if (acc == 1) 7 else 8;
                "" -> if (acc == 1) 7 else 8;
                else -> 4;
            }
        }
        return type
    }
    } else{
    return 2//报警
         }

    }
    val latLng:LatLng get(){//返回经纬度
        return LatLng(lat, lng)
    }



}
