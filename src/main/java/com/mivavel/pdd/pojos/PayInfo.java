/*
 * Holds seven payment fields bound to snake_case JSON keys; with no accessors, they are reached
 * only through reflection such as Gson's.
 */
package com.mivavel.pdd.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Description : 微信支付信息
 */

public class PayInfo {

    @SerializedName("mch_id")
    private String partnerId;
    @SerializedName("appid")
    private String appId;
    /**
     * Named packages because package is a Java keyword; the annotation keeps the JSON key.
     */
    @SerializedName("package")
    private String packages;
    @SerializedName("nonce_str")
    private String nonceStr;
    @SerializedName("prepay_id")
    private String prepayId;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("sign")
    private String sign;
}
