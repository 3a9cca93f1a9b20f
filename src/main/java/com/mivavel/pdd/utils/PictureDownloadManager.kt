/*
 * Turns an image, given as raw bytes or as a path, into a Bitmap with Glide and writes it as a
 * JPEG under DCIM/Camera on external storage. It then also inserts the image into the MediaStore
 * and asks the media scanner to index the file. save and download wrap the blocking Glide load in
 * an Observable and flatMap the bitmap into save2DICM. save2DICM emits one success message or an
 * error. Glide's blocking get() needs a background thread, so subscribe off the main thread.
 */
package com.mivavel.pdd.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import com.bumptech.glide.Glide

import io.reactivex.Observable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 *  描述：保存图片到相册
 */

object PictureDownloadManager {


    fun save(ctx: Context, content: ByteArray): Observable<String> {

        return Observable.create<Bitmap> {
            // get() blocks until Glide finishes; a failed load throws inside create, and RxJava
            // passes that on as onError.
            it.onNext(
                    Glide.with(ctx).asBitmap().load(content).submit().get()
            )
            it.onComplete()
        }.flatMap { bmp ->
            save2DICM(bmp, "pic-${System.currentTimeMillis()}", ctx)
        }

    }

    fun download(ctx: Context, path: String): Observable<String>? {

        return Observable.create<Bitmap> {
            it.onNext(
                    Glide.with(ctx).asBitmap().load(path).submit().get()
            )
            it.onComplete()
        }.flatMap { bmp ->
            save2DICM(bmp, path.substring(path.lastIndexOf("/") + 1, path.length), ctx)
        }

    }

    /**
     * 保存图片到DCIM文件
     *
     * @param bmp  要保存的图片
     * @param name 文件名（不含扩展名）
     * @param mContext 上下文
     */
    fun save2DICM(bmp: Bitmap, name: String, mContext: Context): Observable<String> {

        val appDir = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator)
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // An existing file with the same name is overwritten, since FileOutputStream truncates it.
        val file = File(appDir, "$name.jpg")
        var fos: FileOutputStream? = null
        var absFile = file.toString()
        try {
            fos = FileOutputStream(absFile)
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos)
        } catch (e: Exception) {
            e.stackTrace
            // The finally block still closes the stream before this error is returned.
            return Observable.error(e)
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        // The bitmap is stored again through the MediaStore, with the file path as its title.
        MediaStore.Images.Media.insertImage(mContext.contentResolver, bmp, absFile, null)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)
        mContext.sendBroadcast(intent)

        return Observable.just("$name is success")
    }

}
