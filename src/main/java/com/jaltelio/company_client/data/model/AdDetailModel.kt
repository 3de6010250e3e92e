package com.jaltelio.company_client.data.model

/**
 * Reply of /notice/noticeDetail. Nothing reads it, so it declares no field.
 */
class AdDetailModel
