/*
 * Marker event with no fields, so it carries no data.
 */
package com.jaltelio.company_client.data.model.event

class CreateRouteEvent
