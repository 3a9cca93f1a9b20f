/*
 * Holds the string keys used to store and read saved values, such as the token and user info that
 * the phone-binding dialog blanks when the user cancels.
 */
package com.mivavel.pdd.cache

object CacheKeys {

    const val KEY_TOKEN = "TOKEN"
    const val KEY_REFRESH_TOKEN = "refresh_token"

    const val KEY_REFRESH_TOKEN_TIME = "refresh_token_time"

    const val KEY_LONGITUDE = "lng"
    const val KEY_LATITUDE = "lat"

    const val KEY_BASE_URL = "base_url"

    const val KEY_USER_INFO = "user_info"

    const val KEY_ACCOUNT="ACCOUNT"
    const val KEY_PASSWORD="PASSWORD"

    //定位城市id
    const val KEY_LOCATION_CITY_ID = "cityId"

    const val KEY_CITY_OPEN_STATUS = "city_open_status"
}
