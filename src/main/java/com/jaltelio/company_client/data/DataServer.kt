/*
 * Holds app-wide constants and a set of properties, each delegated to Preference under a fixed key
 * with a default, so reading one returns the stored value or that default and assigning one stores
 * it. The builder functions return a new collection on every call. Their LinkedHashMaps keep
 * insertion order, so entries come out in the order written rather than sorted by key. The lists
 * from getOrderStateList and getOrderStateIds are matched by index, and so are those from
 * getVehStateList and getVehStateIds. clear() wipes every stored value through Preference and then
 * writes back the few that are kept, so those must be read before the wipe.
 */
package com.jaltelio.company_client.data

import com.jaltelio.company_client.data.bean.OptionBean

object DataServer {

    const val BASE_URL = "https://entapp.fleetvendor.example/"

    const val BASE_URL_ORDER = "https://order.fleetvendor.example/"

    /**
     * 隐私协议与用户协议URL
     */
    const val BASE_URL_AGREEMENT_PRIVATE = "https://apk.fleetvendor.example/agreement/terms.html?type=1"
    const val BASE_URL_AGREEMENT_USER = "https://apk.fleetvendor.example/agreement/terms.html?type=0"

    /**
     * 管理员账号
     */
    const val QD_ADMIN = "qdadmin"

    /**
     * 系统通知
     */
    const val BASE_URL_Advice = "http://ent.fleetvendor.example/"

    /**
     * 公告
     */
    const val NOTICE_WEB_URL = "http://h5.fleetvendor.example"

    /**
     * Three distinct integer codes; they must stay unequal so that a result carrying one of them
     * can be told apart from the others.
     */
    const val ACCESS_FINE_LOCATION_CODE = 1001

    const val ACCESS_CAMERA_CODE = 1002

    const val ACCESS_RECORD_AUDIO = 1003

    const val ERROR_MESSAGE = "业务操作失败，请联系管理员"

    const val REFRESH_VEHICLE_LIST = "refresh_vehicle_list"

    const val REFRESH_PASS_LIST = "refresh_pass_list"

    const val REFRESH_REPAIR_LIST = "refresh_repair_list"

    /**
     * 企业userToken
     */
    var mUserToken: String by Preference("user_token", "")

    /**
     * 企业账号
     */
    var mUserAccount: String by Preference("user_account", "")

    /**
     * 企业Id
     */
    var mUserEnterpriseId: Int by Preference("user_enterprise_id", 0)

    /**
     * 企业类型
     */
    var mUserType: Int by Preference("company_type", 3)

    /**
     * 企业是否有子账号管理权限  1拥有 0没有
     */
    var mAffairsEnable: Int by Preference("company_enable", 1)

    /**
     * 企业录像类型
     */
    var mIsRecorded: Int by Preference("company_record", 0)

    /**
     * 是否是特殊通道账户 true 是  false 否
     */
    var mSpecialUser: Boolean by Preference("is_special_account", false)

    /**
     * 企业纬度
     */
    var mUserLat: String by Preference("company_lat", "34.7566100641")

    /**
     * 企业经度
     */
    var mUserLon: String by Preference("company_lon", "113.64964385")

    /**
     * 企业城市编码
     */
    var mUserCityCode: String by Preference("city_code", "")

    /**
     * 企业区域编码
     */
    var mUserAreaCode: String by Preference("area_code", "")

    /**
     * 路面修复单位
     */
    var mUserBuildUnit: String by Preference("user_build_unit", "")

    /**
     * 企业名称
     */
    var mUserEnterpriseName: String by Preference("user_enterprise_name", "")

    /**
     * 默认选中工地地址
     */
    var mUserSiteAddress: String by Preference("user_site_address", "")

    /**
     * 默认选中工地id
     */
    var mUserSiteId: Int by Preference("user_site_id", 0)

    /**
     * 默认选中工地名称
     */
    var mUserSiteName: String by Preference("user_site_name", "")

    /**
     * 运营账号id
     */
    var mUserId: Int by Preference("user_operation_id", 0)

    /**
     * 运营账号 nick_name
     */
    var mUserNickName: String by Preference("user_operation_name", "")

    /**
     * 运营账号登录电话
     *
     * userPhone
     */
    var mUserPhone: String by Preference("user_operation_phone", "")

    /**
     * 是否需要升级
     */
    var mNeedUpdate: Boolean by Preference("is_update", false)

    /**
     * These update fields have their own keys and are not saved in clear(), so after it they read
     * as empty or false.
     */
    var mUpdateUrl: String by Preference("update_url", "")

    var mUpdateContent: String by Preference("update_content", "")

    var mUpdateVersion: String by Preference("update_version", "")

    var mUpdateForce: Boolean by Preference("update_force", false)

    /**
     * Alarm notification switches. They default to on and survive clear().
     */
    var mSwitchOverSpeed: Boolean by Preference("switch_over_speed", true)

    var mSwitchSprinkling: Boolean by Preference("switch_sprinkling", true)

    var mSwitchIllegalUnloading: Boolean by Preference("switch_illegal_unloading", true)

    var mSwitchDeviate: Boolean by Preference("switch_deviate", true)

    var mSwitchOffline: Boolean by Preference("switch_offline", true)

    var mSwitchMessage: Boolean by Preference("switch_message", true)

    var mSwitchAdas: Boolean by Preference("switch_adas", true)

    /**
     * 当前选中车辆的在列表中的位置
     *
     * 车辆状态筛选，用于默认定位下标
     */
    var currentIndex: Int by Preference("current_index", 0)

    /**
     * 未读消息数量
     */
    var mUnReadMessageCount: Int by Preference("un_read_message_count", 0)

    /**
     * 未读公告消息数量
     */
    var mUnReadNoticeCount: Int by Preference("un_read_notice_count", 0)

    /**
     * 未读报警消息
     */
    var mUnReadAlarmMessage: Boolean by Preference("un_read_alarm_message", false)

    /**
     * 是否阅读隐私协议
     */
    var mReadPrivacyAgreement: Boolean by Preference("read_privacy_agreement", false)

    /**
     * 是否同意隐私协议
     */
    var mAgreePrivacyAgreement: Boolean by Preference("agree_privacy_agreement", false)

    /**
     * Builds a new list on each call, so a caller may change its copy without affecting later
     * callers. The order is 3, 4, 2, 1, not numeric.
     */
    fun getOptionList(): List<OptionBean> {
        val list = ArrayList<OptionBean>()
        list.add(OptionBean(3, true, "车"))
        list.add(OptionBean(4, true, "砂浆罐"))
        list.add(OptionBean(2, true, "工地"))
        list.add(OptionBean(1, true, "企业"))
        return list
    }

    /**
     * Here "-1" stands for all entries. Insertion order puts it first, followed by "1", "0", "2".
     */
    fun getVehOnlineState(): LinkedHashMap<String, String> {
        val linkedHashMap = LinkedHashMap<String, String>()
        linkedHashMap["-1"] = "全部"
        linkedHashMap["1"] = "在线"
        linkedHashMap["0"] = "离线"
        linkedHashMap["2"] = "欠费"
        return linkedHashMap
    }

    /**
     * Insertion order, not key order, fixes the sequence. For example, "12" and "16" follow "2"
     * directly and come before "3", so a numeric sort would move them. The text for "7" includes a
     * trailing space.
     */
    fun getVehType(): LinkedHashMap<String, String> {
        val linkedHashMap = LinkedHashMap<String, String>()
        linkedHashMap["-1"] = "全部"
        linkedHashMap["1"] = "重型特殊结构货车"
        linkedHashMap["2"] = "混凝土搅拌运输车"
        linkedHashMap["12"] = "新能源（电）-混凝土搅拌运输车"
        linkedHashMap["16"] = "新能源（氢）-混凝土搅拌运输车"
        linkedHashMap["3"] = "干混砂浆运输车"
        linkedHashMap["4"] = "散装水泥运输车"
        linkedHashMap["5"] = "小轿车"
        linkedHashMap["6"] = "面包车"
        linkedHashMap["7"] = "混凝土泵车 "
        linkedHashMap["8"] = "渣土车"
        linkedHashMap["9"] = "其他"
        return linkedHashMap
    }

    /**
     * Unlike getVehOnlineState and getVehType, "0" is the all entry here and "-1" is a real
     * choice, so code that treats "-1" as no filter does not fit this map.
     */
    fun getVehPassType(): LinkedHashMap<String, String> {
        val linkedHashMap = LinkedHashMap<String, String>()
        linkedHashMap["0"] = "全部"
        linkedHashMap["1"] = "常态化通行证"
        linkedHashMap["2"] = "橙警通行证"
        linkedHashMap["3"] = "黄警通行证"
        linkedHashMap["4"] = "红警通行证"
        linkedHashMap["-1"] = "无通行证"
        return linkedHashMap
    }

    fun getMortarSort(): LinkedHashMap<String, String> {
        val linkedHashMap = LinkedHashMap<String, String>()
        linkedHashMap["-1"] = "默认"
        linkedHashMap["0"] = "由多到少"
        linkedHashMap["1"] = "由少到多"
        return linkedHashMap
    }

    /**
     * Seven texts that pair by position with getOrderStateIds. Adding, removing or reordering an
     * entry here requires the same change there.
     */
    fun getOrderStateList(): List<String> {
        val list = ArrayList<String>()
        list.add("全部订单")
        list.add("待审核")
        list.add("计划安排中")
        list.add("实验室配比中")
        list.add("调度中")
        list.add("已完成")
        list.add("已关闭")
        return list
    }

    /**
     * Index 0 is an empty string for the all entry, and every later index i holds i-1. For
     * example, position 4 ("调度中") maps to "3" and position 6 ("已关闭") maps to "5".
     */
    fun getOrderStateIds() : ArrayList<String> {
        val ids = ArrayList<String>()
        ids.add("")
        ids.add("0")
        ids.add("1")
        ids.add("2")
        ids.add("3")
        ids.add("4")
        ids.add("5")
        return ids
    }

    /**
     * Nine texts paired by position with getVehStateIds, so the two lists must stay the same
     * length and order.
     */
    fun getVehStateList(): List<String> {
        val list = ArrayList<String>()
        list.add("全部车辆")
        list.add("待运中")
        list.add("待装料")
        list.add("装料中")
        list.add("运输中")
        list.add("卸料中")
        list.add("返程中")
        list.add("停运中")
        list.add("外调中")
        return list
    }

    /**
     * Index 0 joins all eight codes with commas to stand for every state, and index k from 1 to 8
     * holds the single code k-1. For example, position 5 ("卸料中") maps to "4".
     */
    fun getVehStateIds() : ArrayList<String> {
        val ids = ArrayList<String>()
        ids.add("0,1,2,3,4,5,6,7")
        ids.add("0")
        ids.add("1")
        ids.add("2")
        ids.add("3")
        ids.add("4")
        ids.add("5")
        ids.add("6")
        ids.add("7")
        return ids
    }

    /**
     * Clears every stored preference, then writes back the account name, the alarm switches and
     * the privacy-agreement flags, so a logout keeps the login account prefilled and the user's
     * settings and consent. The values must be read before Preference.clearPreference() runs;
     * reading them afterwards would return the defaults.
     */
    fun clear() {
        val userAccount = mUserAccount
        val mOverSpeed = mSwitchOverSpeed
        val mSprinkling = mSwitchSprinkling
        val mIllegalUnloading = mSwitchIllegalUnloading
        val mDeviate = mSwitchDeviate
        val mOffline = mSwitchOffline
        val mMessage = mSwitchMessage
        val mAdas = mSwitchAdas
        val mRead = mReadPrivacyAgreement
        val mAgree = mAgreePrivacyAgreement
        // Every value not captured above falls back to its default after this call. mUserToken
        // reads "", mUserType reads 3, mAffairsEnable reads 1 even if it was 0, and currentIndex
        // and the unread counts read 0.
        Preference.clearPreference()
        // These assignments store the captured values again. Without them, the account name, the
        // alarm switches and the consent flags would read their defaults after a logout.
        mUserAccount = userAccount
        mSwitchOverSpeed = mOverSpeed
        mSwitchSprinkling = mSprinkling
        mSwitchIllegalUnloading = mIllegalUnloading
        mSwitchDeviate = mDeviate
        mSwitchOffline = mOffline
        mSwitchMessage = mMessage
        mSwitchAdas = mAdas
        mReadPrivacyAgreement = mRead
        mAgreePrivacyAgreement = mAgree
    }
}
