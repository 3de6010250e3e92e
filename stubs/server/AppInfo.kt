// Server stand-in for the app's back ends (app., order., video., advice.service.example): what the splash
// screen asks before login (the Android version, the adverts) and the home banners.
package com.jaltelio.stubs.server

import com.jaltelio.stubs.server.Envelope.APP
import com.jaltelio.stubs.server.Envelope.ORDER

fun Routes.appInfoRoutes() {
    // NetVersionModel{data: VersionData{apkUrl, content, isForce, version}}; apkUrl is a file served here.
    post(APP, "/appUpdate/getAndroidVersion", open = true) { call ->
        call.ok(call.store.record("androidVersion").pick("apkUrl", "content", "isForce", "version"))
    }

    // (advice host) AdviceModel{data: [Data]}, the adverts of the asked appType and state, by levelType.
    post(APP, "/businessBannerConfigOs/list", open = true, empty = { Empty.DATA_LIST }) { call ->
        val adverts = call.store.rows("adverts").filter { advert ->
            listOf("appType", "state").all { key -> call.param(key)?.let { it == advert.str(key) } ?: true }
        }
        call.ok(adverts.sortedBy { it.int("levelType") })
    }

    // Home banners (order host): BannerModel{list + paging}, the enterprise's banners of the asked appType
    // that are switched on.
    post(ORDER, "/dispatch/wsBusinessBannerConfig/{enterpriseId}/listAppWsBusinessBanner", empty = { Empty.PAGE }) { call ->
        call.okPage(call.store.rows("homeBanners").filter {
            it.str("enterpriseId") == call.param("enterpriseId") && it.str("appType") == call.param("appType") && it.int("state") == 1
        })
    }
}
