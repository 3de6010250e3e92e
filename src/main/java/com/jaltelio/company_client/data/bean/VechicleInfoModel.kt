package com.jaltelio.company_client.data.bean

/** Old name of VehInfoModel (/specificAreaData/info, flag 3), kept for the map-parameter overload. */
typealias VechicleInfoModel = VehInfoModel
