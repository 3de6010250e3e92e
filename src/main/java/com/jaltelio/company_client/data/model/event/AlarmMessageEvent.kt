/*
 * Event object carrying one read-only type string, fixed at construction.
 */
package com.jaltelio.company_client.data.model.event

class AlarmMessageEvent(val type:String)
