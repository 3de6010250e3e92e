/*
 * Reads JSON in two ways. parseData takes the "data" member out of a response envelope and maps it
 * onto a given class with a shared Gson. getJson joins the lines of an asset text file into one
 * string.
 */
package com.jaltelio.common_library.utils

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONObject

object JsonUtils {

    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * JSONObject throws on null or malformed input, and getString throws if "data" is absent. An
     * object value is passed to Gson as its JSON text.
     */
    fun <T> parseData(json: String?, classOfT: Class<T>?): T? {
        val dataJson = JSONObject(json).getString("data")
        return gson.fromJson(dataJson, classOfT)
    }

    fun getJson(context: Context,fileName: String?): String {
        //AssetManager是一个用来访问应用程序的原始资产文件，以流的形式返回，其本身不是一个类似View的视图控件
        //StringBuilder用来存储数据，它是一个类似字符串缓存器，在进行大量字符串操作时，使用它不会像String一样固定大小。
        val stringBuilder = StringBuilder()
        // A null fileName throws at the !! and is not caught here. A missing asset is caught as
        // IOException, and whatever was read so far is returned, which may be "".
        try {
            //调用getAssets()获取AssetManager
            val assetManager = context.assets
            val reader = BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName!!)
                )
            )
            var line: String? = ""
            reader.use {
                // Lines are appended without separators, so line breaks are dropped; this is
                // harmless for JSON.
                while (reader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }
}
