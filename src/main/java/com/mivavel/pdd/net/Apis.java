/*
 * Retrofit service interface that declares the app's HTTP endpoints, each returning an RxJava
 * Observable that performs the call. Most responses are wrapped in BaseModel with a typed payload;
 * some endpoints instead return a raw JsonObject, JsonElement or ResponseBody that the caller must
 * read itself. The shared service instance is built once from BASE_URL, but nearly every endpoint
 * gives an absolute URL built from DOMAIN or another host, and Retrofit uses an absolute
 * annotation URL in place of the base. The MODULE_ constants are hash-route strings that nothing
 * in this interface combines with a URL.
 */
package com.mivavel.pdd.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivavel.pdd.pojos.BannerVO;
import com.mivavel.pdd.pojos.BuyVO;
import com.mivavel.pdd.pojos.CapitalFlow;
import com.mivavel.pdd.pojos.ClientUser;
import com.mivavel.pdd.pojos.Goods;
import com.mivavel.pdd.pojos.GoodsDetail;
import com.mivavel.pdd.pojos.HelpVO;
import com.mivavel.pdd.pojos.HomeVO;
import com.mivavel.pdd.pojos.LatLngToCity;
import com.mivavel.pdd.pojos.LoginVO;
import com.mivavel.pdd.pojos.MaterialVO;
import com.mivavel.pdd.pojos.OrderDetailVO;
import com.mivavel.pdd.pojos.OrderIncomeVO;
import com.mivavel.pdd.pojos.OrderVO;
import com.mivavel.pdd.pojos.PosterVo;
import com.mivavel.pdd.pojos.PromotionMoneyVO;
import com.mivavel.pdd.pojos.RecommendStoreVO;
import com.mivavel.pdd.pojos.RefounVO;
import com.mivavel.pdd.pojos.ServicePackage;
import com.mivavel.pdd.pojos.StoresCate;
import com.mivavel.pdd.pojos.TeamUser;
import com.mivavel.pdd.pojos.UpdateVO;
import com.mivavel.pdd.pojos.UploadVO;
import com.mivavel.pdd.pojos.UserInfoVO;
import com.mivavel.pdd.pojos.WriteOffVO;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface Apis {


    /**
     * Interface fields are implicitly public static final; these are compile-time constants, so
     * using them is inlined and does not initialise the interface or build service.
     */
    String MODULE_BILL = "#/bill";
    String MODULE_MEMBERHELP = "#/memberHelp";
    String MODULE_COLLABORATE = "#/collaborate";
    String MODULE_CLIENT = "#/client";
    String MODULE_TEAM = "#/team";
    String MODULE_INFORM = "#/inform";
    String MODULE_INTRODUCE = "#/introduce";
    String MODULE_INTRODUCESTORE = "#/introduceStore";
    String MODULE_INTELLIGENTGENERALIZE = "#/intelligentGeneralize";
    String MODULE_INVITEINTELLIGENT = "#/inviteIntelligent";
    String MODULE_INTELLIGENTTEAM = "#/intelligentTeam";
    String MODULE_QRCODE = "#/qrCode";
    /**
     * Unlike the other routes this one ends with '/', so a trailing segment can be appended
     * directly.
     */
    String MODULE_GOODS_DETAIL = "#/goodsDetail/";
    String MODULE_TEACH = "#/businessTeach";
    String MODULE_UP_LEVEL = "#/upLevel";
    String MODULE_AWARD_WAIT = "#/award/wait";
    String MODULE_AWARD_DONE = "#/award/done";


    /**
     * Ends with '/', as Retrofit requires of a base URL; endpoints that declare an absolute URL do
     * not use it.
     */
    String BASE_URL = "https://api.ticketapp.example/wechat/";
    /**
     * Has no trailing slash, so every path concatenated onto it starts with '/'; the concatenation
     * is a constant expression, which is why it is allowed inside the annotations.
     */
    String DOMAIN = "https://api.ticketapp.example";

    String H5_URL = "https://h5.ticketapp.example/build/index.html";

    String UPDATE_PATH = "https://download.ticketapp.example";

    /**
     * Runs when the interface is first initialised, which happens on the first read of this
     * non-constant field; every caller then shares this single instance.
     */
    Apis service = BaseNet.INSTANCE.create(Apis.class, BASE_URL);

    @FormUrlEncoded
    @POST(DOMAIN + "/general/user.app/login")
    Observable<BaseModel<LoginVO>> login(@Field("access_token") String access_token, @Field("openid") String openid);

    /**
     * Calls the WeChat OAuth service directly with query parameters on a GET, so the reply is a
     * plain JsonObject rather than a BaseModel wrapper.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<JsonObject> getAccessToken(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grant_type);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/main.index/banner")
    Observable<BaseModel<List<BannerVO>>> banner(@Field("cityid") String cityid, @Field("townid") String townid);


    /**
     * Retrofit's default converter turns the doubles into strings with toString before
     * form-encoding them.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/auth.location/getByGeo")
    Observable<BaseModel<LatLngToCity>> latLngToCity(@Field("lat") double lat, @Field("lng") double lng);

    /**
     * Page and limit are Strings here, whereas the other paged endpoints take ints.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/main.index/home")
    Observable<BaseModel<HomeVO>> home(@Field("cityid") String cityid, @Field("townid") String townid, @Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/bind.mobile/bindUser")
    Observable<BaseModel<Object>> bindPhone(@Field("mobile") String mobile, @Field("code") String code);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/bind.mobile/sendCode")
    Observable<BaseModel<Object>> getCode(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/goods.show/goodsList")
    Observable<BaseModel<List<Goods>>> goodsList(@Field("store_id") String storeId,
                                                 @Field("cityid") String cityid,
                                                 @Field("gid") String gid,
                                                 @Field("townid") String townid,
                                                 @Field("goodsname") String goodsName,
                                                 @Field("cateid") String cateid,
                                                 @Field("tags") String tags,
                                                 @Field("page") int page,
                                                 @Field("limit") int limit
    );

    /**
     * Same endpoint as the overload above, with caller-chosen keys; Retrofit throws
     * IllegalArgumentException if the map, any key or any value is null.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/goods.show/goodsList")
    Observable<BaseModel<List<Goods>>> goodsList(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/goods.show/goodsDetail")
    Observable<BaseModel<GoodsDetail>> getGoodsDetail(@Field("gid") String gid);

    @POST(DOMAIN + "/wechat/friends.show/grouplist")
    Observable<BaseModel<JsonElement>> materialType();

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/friends.show/list")
    Observable<BaseModel<List<MaterialVO>>> getMaterial(@Field("cityid") String cityid,
                                                        @Field("townid") String townid,
                                                        @Field("page") int page,
                                                        @Field("limit") int limit,
                                                        @Field("groupid") String grupid);

    /**
     * Same endpoint as the overload above but without the groupid field; passing null as grupid to
     * that overload produces the same request.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/friends.show/list")
    Observable<BaseModel<List<MaterialVO>>> getMaterial(@Field("cityid") String cityid,
                                                        @Field("townid") String townid,
                                                        @Field("page") int page,
                                                        @Field("limit") int limit);

    @POST(DOMAIN + "/wechat/auth.city/getPinyin")
    Observable<BaseModel<JsonObject>> getCity();

    /**
     * Unlike getCity, this payload is typed as JsonElement, so it may be an array or an object.
     */
    @POST(DOMAIN + "/wechat/auth.city/getStruct")
    Observable<BaseModel<JsonElement>> getCityStruct();

    @POST(DOMAIN + "/wechat/main.index/cate")
    Observable<BaseModel<List<StoresCate>>> getCategory();

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/orders.cancel/one")
    Observable<BaseModel<Object>> cancelOrder(@Field("orderid") long orderid);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/orders.cancel/canBackCheck")
    Observable<BaseModel<RefounVO>> checkRefound(@Field("orderid") long orderid);

    /**
     * buy and createOrder send an identical form to the same endpoint and differ only in how the
     * response is parsed: a BuyVO here, a raw JsonElement below.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/goods.order/submit")
    Observable<BaseModel<BuyVO>> buy(@Field("gid") String gid, @Field("specid") String specid, @Field("number") String number, @Field("deduct") String deduct);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/goods.order/submit")
    Observable<BaseModel<JsonElement>> createOrder(@Field("gid") String gid, @Field("specid") String specid, @Field("number") String number, @Field("deduct") String deduct);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/package.show/list")
    Observable<BaseModel<List<ServicePackage>>> getServicePackage(@Field("cityid") String cityId, @Field("townid") String townId);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/orders.rate/saveRate")
    Observable<BaseModel<Object>> comment(
            @Field("order_id") long order_id,
            @Field("ratecontent") String ratecontent,
            @Field("rates") int rates,
            @Field("plist[]") List<String> pictures
    );

    @Multipart
    @POST(DOMAIN + "/wechat/files.uploader/upImg")
    Observable<BaseModel<UploadVO>> upload(
            @Part MultipartBody.Part part
    );

    /**
     * Status is sent as a String, so the caller supplies whatever code the server expects.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/orders.show/orderList")
    Observable<BaseModel<List<OrderVO>>> getOrders(
            @Field("status") String status,
            @Field("page") int page,
            @Field("limit") int limit
    );

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/auth.location/setCity")
    Observable<BaseModel<JsonElement>> setCity(
            @Field("cityid") String cityid
    );

    /**
     * The token travels as a form field in the body rather than as a header.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center.user/info")
    Observable<BaseModel<UserInfoVO>> getUserInfo(@Field("token") String token);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/orders.show/orderDetail")
    Observable<BaseModel<OrderDetailVO>> getOrderDetail(@Field("order_id") long order_id);

    /**
     * This endpoint and cancelOrder use the key orderid, while getOrderDetail and comment use
     * order_id; each key must match its own endpoint.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/orders.show/useOrder")
    Observable<BaseModel<WriteOffVO>> getWriteOffCode(@Field("orderid") long order_id, @Field("number") int number);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/orders.show/useCheck")
    Observable<BaseModel<Object>> checkWiteOffCode(@Field("checkid") String checkid);

    /**
     * Every one of the seven fields is sent unless the caller passes null for it.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/stores.invite/storeInvite")
    Observable<BaseModel<JsonElement>> recommendStore(@Field("store_name") String store_name,
                                                      @Field("phone") String phone,
                                                      @Field("address") String address,
                                                      @Field("city") String city,
                                                      @Field("cityid") String cityid,
                                                      @Field("town") String town,
                                                      @Field("townid") String townid
    );

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/stores.invite/storeInvite")
    Observable<BaseModel<JsonElement>> recommendStore(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/stores.invite/inviteList")
    Observable<BaseModel<List<RecommendStoreVO>>> getRecommendStores(@Field("page") int page,
                                                                     @Field("limit") int limit);

    /**
     * The payload is typed as a bare Integer rather than a view object.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/stores.invite/cancelInvite")
    Observable<BaseModel<Integer>> cancelRecommendStore(@Field("id") int id);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center.invite/recommend")
    Observable<BaseModel<List<ClientUser>>> getClientUser(@Field("page") int page,
                                                          @Field("limit") int limit);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center.invite/superior")
    Observable<BaseModel<List<TeamUser>>> getTeamUser(@Field("level") int level,
                                                      @Field("page") int page,
                                                      @Field("limit") int limit,
                                                      @Field("type") String type);

    /**
     * The paged list of capital-flow records comes back as CapitalFlow entries.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center.money/finance")
    Observable<BaseModel<List<CapitalFlow>>> getCapitalFLow(@Field("page") int page,
                                                            @Field("limit") int limit);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center.invite/profit")
    Observable<BaseModel<List<OrderIncomeVO>>> getOrderIncome(@Field("status") String status,
                                                              @Field("page") int page,
                                                              @Field("limit") int limit);

    /**
     * The amount is a String, so the caller controls its formatting and precision.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center.drawing/submit")
    Observable<BaseModel<Object>> withdrawal(@Field("amount") String amount);


    /**
     * Returns the raw ResponseBody without conversion; the caller must read it and close it, or
     * the underlying connection is not released.
     */
    @GET(DOMAIN + "/wechat/center.poster/upgrade")
    Observable<ResponseBody> getRealPoster(@Query("token") String token, @Query("postid") long postid);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center/invite/vip")
    Observable<BaseModel<List<PromotionMoneyVO>>> getPromotionMoney(@Field("page") int page,
                                                                    @Field("limit") int limit);

    /**
     * gid is an int here, while the other goods endpoints take it as a String.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/goods.show/poster")
    Observable<ResponseBody> getPoster(@Field("gid") int gid);


    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center.poster/posterList")
    Observable<BaseModel<List<PosterVo>>> getPosters(@Field("type") String type);

    /**
     * Goes to a separate host given as an absolute URL, so neither BASE_URL nor DOMAIN applies.
     */
    @FormUrlEncoded
    @POST("https://site.ticketapp.example/api/form/verifyCode")
    Observable<BaseModel<Object>> getVerifyCode(@Field("mobile") String mobile, @Field("type") String type);

    /**
     * Sent to the same separate host as getVerifyCode, with the form fields taken entirely from
     * the map.
     */
    @FormUrlEncoded
    @POST("https://site.ticketapp.example/api/form/league")
    Observable<BaseModel<JsonElement>> joinCity(@FieldMap Map<String, String> map);

    /**
     * The caller builds the form map; the reply is left as a JsonElement.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center/upgrade")
    Observable<BaseModel<JsonElement>> upgrade(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/goods.remind/setRemind")
    Observable<BaseModel<JsonElement>> remindGoods(@Field("gid") String gid);

    /**
     * A GET with no parameters against the download host; its reply is still parsed as a BaseModel
     * carrying an UpdateVO.
     */
    @GET(UPDATE_PATH + "/newest")
    Observable<BaseModel<UpdateVO>> update();

    /**
     * subject selects which help content the server returns.
     */
    @FormUrlEncoded
    @POST(DOMAIN + "/wechat/center.helper/getHelper")
    Observable<BaseModel<HelpVO>> getHelp(@Field("subject") String subject);


}
