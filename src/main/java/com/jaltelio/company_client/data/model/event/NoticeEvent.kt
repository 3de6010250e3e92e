/*
 * Event holding an id and message content, both read-only non-null strings.
 */
package com.jaltelio.company_client.data.model.event

class NoticeEvent(val id: String,val msgContent:String)
