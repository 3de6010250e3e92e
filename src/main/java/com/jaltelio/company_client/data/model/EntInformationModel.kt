package com.jaltelio.company_client.data.model

import com.jaltelio.company_client.data.bean.EntInfoModel

/** Old name of EntInfoModel (/specificAreaData/info, flag 1), kept for the map-parameter overload. */
typealias EntInformationModel = EntInfoModel
