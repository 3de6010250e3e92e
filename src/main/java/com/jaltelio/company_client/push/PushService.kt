/*
 * Subclasses JPush's JCommonService without adding members, so it behaves as the base service.
 */
package com.jaltelio.company_client.push

import cn.jpush.android.service.JCommonService

class PushService : JCommonService()
