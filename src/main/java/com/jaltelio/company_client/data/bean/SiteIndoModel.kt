package com.jaltelio.company_client.data.bean

/** Old name of SiteInfoModel (/specificAreaData/info, flag 2), kept for the map-parameter overload. */
typealias SiteIndoModel = SiteInfoModel
