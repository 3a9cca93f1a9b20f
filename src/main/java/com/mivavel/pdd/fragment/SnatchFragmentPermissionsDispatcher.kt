/*
 * Permission helpers for SnatchFragment that run location() or checkStoreagePermission() only with
 * the needed grants. Each check runs its action at once if the permissions are already held;
 * otherwise it asks for them with its own request code. onRequestPermissionsResult sends the
 * answer back to the matching action when every result is granted.
 */
package com.mivavel.pdd.fragment

import android.Manifest

import permissions.dispatcher.PermissionUtils

private val REQUEST_CHECKSTOREAGEPERMISSION = 2
private var REQUEST_LOCATION = 3
private val PERMISSION_CHECKSTOREAGEPERMISSION = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
private val PERMISSION_LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

fun SnatchFragment.locationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_LOCATION)) {
        location()
    } else {
        requestPermissions(PERMISSION_LOCATION, REQUEST_LOCATION)
    }
}

fun SnatchFragment.checkStoreagePermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_CHECKSTOREAGEPERMISSION)) {
        checkStoreagePermission()
    } else {
        requestPermissions(PERMISSION_CHECKSTOREAGEPERMISSION, REQUEST_CHECKSTOREAGEPERMISSION)
    }
}


/**
 * Codes 3 and 2 tell the location and storage flows apart, and a denied or unknown code does
 * nothing.
 */
fun SnatchFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_LOCATION -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            location()
        }
        REQUEST_CHECKSTOREAGEPERMISSION -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            checkStoreagePermission()
        }
    }
}
