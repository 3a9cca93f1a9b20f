/*
 * Entry point that hands out a fresh location Observable per call.
 */
package com.mivavel.location.rx

import android.content.Context

object RxMap{

    fun location(ctx: Context) : LocationObservable{
        return LocationObservable(ctx)
    }

}
