package com.jaltelio.company_client.data.bean

/**
 * No field of it is read, so it declares none; Gson skips the keys it does not know.
 */
class Pricing
