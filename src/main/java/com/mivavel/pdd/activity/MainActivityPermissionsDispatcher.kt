/*
 * Gates two MainActivity actions behind runtime permissions. Each check runs its action at once
 * when every listed permission is already held, and otherwise asks the system. The activity must
 * forward the system's result to the result handler. That handler matches the request code back to
 * its action and runs the action only when all grants succeeded; a denial is dropped silently.
 */
package com.mivavel.pdd.activity

import android.app.Activity
import android.content.Context
import android.support.v4.app.ActivityCompat
import java.util.Arrays
import permissions.dispatcher.PermissionUtils

/**
 * Request codes must differ so the result handler can tell which action a result belongs to.
 */
private val REQUEST_PHONESTATE = 0

private val PERMISSION_PHONESTATE = arrayOf("android.permission.READ_PHONE_STATE")

private var REQUEST_STOREANDLOCATION = 1

private val PERMISSION_STOREANDLOCATION = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

fun MainActivity.phoneStateWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_PHONESTATE)) {
        phoneState()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_PHONESTATE, REQUEST_PHONESTATE)
    }
}

fun MainActivity.storeAndLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_STOREANDLOCATION)) {
        storeAndLocation()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STOREANDLOCATION, REQUEST_STOREANDLOCATION)
    }
}

/**
 * Codes other than the two known ones fall through and do nothing.
 */
fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_PHONESTATE -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            phoneState()
        }
        REQUEST_STOREANDLOCATION -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            storeAndLocation()
        }
    }
}
