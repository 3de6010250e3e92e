package com.jaltelio.company_client.data.bean

/** Old name of MorInfoModel (/specificAreaData/info, flag 4), kept for the map-parameter overload. */
typealias MortarInfoModel = MorInfoModel
