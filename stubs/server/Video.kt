// Server stand-in for the app's back ends (app., order., video., advice.service.example): the vehicle cameras.
// Channels and recordings come from the stored devices
// (videoDevices, videoRecords); each live or playback command changes the channel's row in videoSessions;
// every stream is a stored clip served at /files. Replies of the String calls are JSON string literals.
package com.jaltelio.stubs.server

import com.google.gson.JsonObject
import com.jaltelio.stubs.server.Envelope.APP
import com.jaltelio.stubs.server.Envelope.ORDER

fun Routes.videoRoutes() {
    // (order host) ChannelModel{code, msg, data{channelNames, channelNumber}}, code 1 = ok as on the
    // other /mapMonitor models; APP only so that a failure also carries msg.
    get(APP, "/mapMonitor/vehicle/getChannelNames") { call ->
        val device = call.device() ?: return@get call.fail("设备不存在")
        Reply.json(json("code" to 1, "msg" to "操作成功", "data" to device.pick("channelNames", "channelNumber")))
    }

    // starts a channel's live stream and answers its URL; the next route stops it.
    get(ORDER, "/video/start/{deviceNo}/{channel}") { call ->
        val device = call.device() ?: return@get call.fail("设备不存在")
        val channel = call.channel(device) ?: return@get call.fail("通道不存在")
        call.session("live", channel).addProperty("state", "playing")
        Reply.json(clipUrl(device.str("liveFile")).toJson())
    }
    get(ORDER, "/video/stop/{deviceNo}/{channel}") { call ->
        val channel = call.device()?.let { call.channel(it) } ?: return@get call.fail("通道不存在")
        call.session("live", channel).addProperty("state", "stopped")
        Reply.json("已停止".toJson())
    }

    // HistoryVideoModel{code, msg, data}: data is HistoryDataModel{itemCount, items, serialNo} as a JSON
    // string, the recordings overlapping the range (yyyy-MM-dd HH:mm:ss or yyMMddHHmmss) of channelNo (0 = all).
    // A failed query has no data.
    get(APP, "/video/hisQuery/{deviceNo}", empty = { JsonObject() }) { call ->
        call.device() ?: return@get call.fail("设备不存在")
        val begin = deviceTime(call.param("beginTimeStr"))
        val end = deviceTime(call.param("endTimeStr"))
        if (begin.isEmpty() || end.isEmpty()) return@get call.fail("请选择时间段")
        val channel = call.intParam("channelNo", 0)
        val items = call.records().filter {
            (channel == 0 || it.int("channelNo") == channel) && it.str("endTime") > begin && it.str("beginTime") < end
        }.map { it.pick("avType", "beginTime", "channelNo", "endTime", "fileSize", "storageType", "streamType") }
        val data = json("itemCount" to items.size, "items" to items, "serialNo" to 1)
        Reply.json(json("code" to "1", "msg" to "操作成功", "data" to gson.toJson(data)))
    }

    // opens the playback of the recording holding channelNo's beginTime–endTime and answers its URL.
    get(ORDER, "/video/avHisStart/{deviceNo}") { call ->
        val device = call.device() ?: return@get call.fail("设备不存在")
        val channel = call.channel(device) ?: return@get call.fail("通道不存在")
        val begin = deviceTime(call.param("beginTime"))
        val end = deviceTime(call.param("endTime"))
        val record = call.records().firstOrNull {
            it.int("channelNo") == channel && it.str("beginTime") <= begin && it.str("endTime") >= end
        } ?: return@get call.fail("该时间段没有录像")
        call.session("history", channel).apply {
            addProperty("state", "playing")
            addProperty("beginTime", begin)
            addProperty("endTime", end)
        }
        Reply.json(clipUrl(record.str("file")).toJson())
    }

    // Resume (StandardModel), pause (String) and stop (StandardModel) an opened playback.
    get(ORDER, "/video/avHisPlay/{deviceNo}") { call ->
        val session = call.openPlayback() ?: return@get call.fail("回放未开始")
        session.addProperty("state", "playing")
        call.ok(session.pick("channelNo", "state"))
    }
    get(ORDER, "/video/avHisPause/{deviceNo}") { call ->
        val session = call.openPlayback()?.takeIf { it.str("state") == "playing" } ?: return@get call.fail("回放未在播放")
        session.addProperty("state", "paused")
        Reply.json("已暂停".toJson())
    }
    get(ORDER, "/video/avHisStop/{deviceNo}") { call ->
        val session = call.openPlayback() ?: return@get call.fail("回放未开始")
        session.addProperty("state", "stopped")
        call.ok(session.pick("channelNo", "state"))
    }
}

private fun clipUrl(file: String) = "https://video.service.example/files/$file"

/** The device's time format, yyMMddHHmmss, from that or from yyyy-MM-dd HH:mm:ss; "" when absent. */
private fun deviceTime(time: String?): String = time.orEmpty().filter { it.isDigit() }.let { if (it.length == 14) it.drop(2) else it }

private fun Call.device(): JsonObject? = store.find("videoDevices", "deviceNo", param("deviceNo").orEmpty())

private fun Call.records(): List<JsonObject> = store.rows("videoRecords").filter { it.str("deviceNo") == param("deviceNo") }

/** The asked channel (path `channel` or query `channelNo`) if the device has it. */
private fun Call.channel(device: JsonObject): Int? =
    (param("channel") ?: param("channelNo"))?.toIntOrNull()?.takeIf { it in 1..device.int("channelNumber") }

/** The channel's live or history session, made (stopped) on first use. */
private fun Call.session(type: String, channel: Int): JsonObject {
    val deviceNo = param("deviceNo").orEmpty()
    return store.rows("videoSessions").firstOrNull {
        it.str("deviceNo") == deviceNo && it.int("channelNo") == channel && it.str("type") == type
    } ?: store.insert("videoSessions", json("deviceNo" to deviceNo, "channelNo" to channel, "type" to type, "state" to "stopped"))
}

/** The asked channel's playback, if opened and not stopped. */
private fun Call.openPlayback(): JsonObject? =
    store.rows("videoSessions").firstOrNull {
        it.str("deviceNo") == param("deviceNo") && it.str("channelNo") == param("channelNo") &&
            it.str("type") == "history" && it.str("state") != "stopped"
    }
