/*
 * Gives every screen a shared base: a light status bar, a response filter for network calls,
 * toasts, and helpers that build multipart upload parts and compress images. Network responses go
 * through handel(), which checks the server code and lets only successful results reach
 * subscribers. When it lets a result through, it also saves the "member" part of the response's
 * extra data. When the server asks for a login, it clears the saved session and offers a login
 * flow, which reports the user's grade on RxBus.
 */
package com.mivavel.pdd.base

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast
import com.google.gson.JsonElement
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.App
import com.mivavel.pdd.fragment.DialogBindPhone
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.net.PDDException
import com.mivavel.pdd.pojos.UserInfoVO
import com.mivavel.pdd.utils.LoginUtil
import com.mivavel.pdd.utils.StatusBarUtil
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.rxkotlin.toFlowable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import java.io.File

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusTextColor(true,this)
    }

    /**
     * Use this with compose() on a stream of BaseModel. Code 0 passes the model through unchanged.
     * Code 3 clears the session, shows the login prompt and fails. Any other code fails with
     * PDDException(msg, code). For example, code 5 reaches onError as PDDException(msg, 5).
     */
    fun <T> handel(): ObservableTransformer<BaseModel<T>, BaseModel<T>> {
        return ObservableTransformer { it ->
            it.flatMap {
                if (it.code == 0) {
                    dealExtend(it.extend)
                    Observable.just(it)
                } else if (it.code == 3) {
                    // The token and saved user are cleared before the prompt, so the session is
                    // gone even if the user presses cancel.
                    App.getPref().put("TOKEN", "")
                    App.getPref().put("user_info", "")
                    AlertDialog.Builder(this).setTitle("此功能需要登录之后才能使用，现在去登录？")
                        .setPositiveButton("登录", { _, _ ->
                            LoginUtil.login(this, object : LoginUtil.LoginCallback {
                                override fun success(vo: UserInfoVO) {
                                    // A user with no mobile number must bind a phone first, and
                                    // grade is posted only after binding succeeds.
                                    if (TextUtils.isEmpty(vo.mobile)) {
                                        DialogBindPhone()
                                            .setCallback(object : DialogBindPhone.PhoneBindCallback {
                                                override fun callback() {
                                                    RxBus.get().post("grade", vo.grade)
                                                }
                                            })
                                            .show(supportFragmentManager, "")
                                    } else {
                                        RxBus.get().post("grade", vo.grade)
                                    }
                                }
                            })
                        })
                        .setNegativeButton("取消", null)
                        .create().show()
                    // The stream still errors after the dialog, so the caller's success path never
                    // runs; the result of the login arrives only through the "grade" RxBus event.
                    Observable.error(PDDException(it.msg, it.code))
                }else{
                    Observable.error(PDDException(it.msg, it.code))
                }
            }
        }
    }

    /**
     * 主要用来处理会员处理逻辑
     */
    private fun dealExtend(json: JsonElement) {
        // Every successful response overwrites user_info with the JSON text of its "member" field.
        json.asJsonObject.let {
            App.getPref().put("user_info", it.get("member").toString())
        }
    }

    /**
     * 弹出提示信息
     */
    fun showMsg(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 创建单个图片文件
     */
    fun createMultipart(path: String): MultipartBody.Part {
        return createMultipart(File(path))
    }
    /**
     * 创建单个图片文件
     */
    fun createMultipart(file: File): MultipartBody.Part {
        val mediaType = "image/*"

        // The wildcard image type is sent for any file, whatever its real format.
        val requestBody = RequestBody.create(MediaType.parse(mediaType), file)

        // The server receives the part under the field name "file", with the file's own name.
        return MultipartBody.Part.createFormData("file", file.name, requestBody)
    }

    fun createMultipartBody(param: String): RequestBody {
        // With a null media type, the text goes as an untyped body part.
        return RequestBody.create(null, param)
    }

    fun picCompress(path:String):Observable<File>?{
        // The lambda uses the captured path, not the emitted value. Compression runs when the
        // stream is subscribed, and each file Luban returns is emitted as its own item.
        return Flowable.just(path)
            .flatMap {
                Luban.with(this)
                    .load(path)
                    .get()
                    .toFlowable()
            }.toObservable()
    }
}
