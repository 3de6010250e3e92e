/*
 * Empty marker event class; it holds no state to read.
 */
package com.jaltelio.company_client.data.model.event

class OrderSuccessEvent
