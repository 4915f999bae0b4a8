/*
 * Declares a Retrofit service: each method becomes one HTTP request, and the returned Call does
 * nothing until the caller executes or enqueues it. Most methods send the same kb-token and
 * kb-type headers plus form-encoded fields. Paths without a scheme resolve against the base URL of
 * the Retrofit instance that builds this interface. Methods whose annotation holds a full https
 * URL go to that host instead. Methods typed Call<ResponseBody> return the raw body, so the caller
 * parses it and must close it.
 */
package com.application.koinbazar.controller

import com.application.koinbazar.model.HyperInitresponse
import com.application.koinbazar.model.Hyperresponse
import com.application.koinbazar.model.IFSC_Response
import com.application.koinbazar.model.ImageResponse
import com.application.koinbazar.model.MarketInputs
import com.application.koinbazar.model.Marketresponse
import com.application.koinbazar.model.UserData
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RemoteApis {

    @Multipart
    @POST("upload")
    fun uploadImage(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Part("path") path: String,
        @Part file: MultipartBody.Part
    ): Call<ImageResponse>

    @FormUrlEncoded
    @POST("user/kycaml")
    fun userKycAML(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("occupation") occupation: String,
        @Field("source_fund") source_fund: String,
        @Field("income_range") income_range: String,
        @Field("pep_status") pep_status: String,
        @Field("declaration") declaration: String
    ): Call<ResponseBody>

    @GET
    fun getIFSC(
        @Url url: String
    ): Call<IFSC_Response>

    /**
     * Not form-encoded: MarketInputs is serialized into the request body by the converter
     * registered on the Retrofit instance.
     */
    @POST("trade/marketPairs")
    fun getPairs(
        @Body marketinput: MarketInputs,
    ): Call<Marketresponse>

    /**
     * Unlike most calls here, this and belrabexStatusCall return typed models, so the converter
     * must be able to map the response onto HyperInitresponse or Hyperresponse.
     */
    @FormUrlEncoded
    @POST("user/v1/hyperKycIntiateCall")
    fun belrabexPro(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("type") type: String
    ): Call<HyperInitresponse>

    @FormUrlEncoded
    @POST("user/v1/hyperStatusCall")
    fun belrabexStatusCall(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("type") type: String
    ): Call<Hyperresponse>

    /**
     * The Kotlin parameter named type is sent on the wire as the statusData field.
     */
    @FormUrlEncoded
    @POST("user/v1/hyperStatusChange")
    fun hyperStatusChange(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("transactionId") transactionId: String,
        @Field("statusData") type: String,
        @Field("deviceType") deviceType: String
    ): Call<ResponseBody>

    /**
     * Sends a POST with no parameters, headers or body.
     */
    @POST("http/user/initialise")
    fun getUrlDigilocker(
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("http://getstatus")
    fun getStatusUrlDigilocker(
        @Field("client_id") client_id: String
    ): Call<ResponseBody>

    @POST("account/get_receipt/")
    fun downloadFile(
        @Body userData: UserData
    ): Call<ResponseBody>

    @POST("export-pdf/")
    @Streaming
    fun download(
        @Body userData: UserData
    ): Call<ResponseBody>

    /**
     * Sends no kb headers: user_id and token travel only as form fields.
     */
    @FormUrlEncoded
    @POST("account/getAllPrograms")
    fun getlend(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): Call<ResponseBody>

    /**
     * Absolute URL, so this goes to the earn host rather than the base URL. Two wire names differ
     * from their parameters: duration is sent as duration_days and auto_renewal as autorenewal.
     */
    @FormUrlEncoded
    @POST("https://earn-api.example/account/startearn")
    fun earnStart(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("earning_id") earning_id: String,
        @Field("lend_amount") lend_amount: String,
        @Field("est_amount") est_amount: String,
        @Field("total_amount") total_amount: String,
        @Field("duration_days") duration: String,
        @Field("percentage") percentage: String,
        @Field("autorenewal") auto_renewal: String,
        @Field("public_id") public_id: String,
        @Field("crypto_id") crypto_id: String
    ): Call<ResponseBody>

    /**
     * The parameter named earning_id is sent as the crypto_id field.
     */
    @FormUrlEncoded
    @POST("https://earn-api.example/account/getProgramDetail")
    fun getProgramDetails(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("crypto_id") earning_id: String,
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("https://earn-api.example/account/lend_page")
    fun landDetails(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("earning_id") earning_id: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("account/user_balance")
    fun userBalance(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
    ): Call<ResponseBody>

    /**
     * program_status is an Int, and Retrofit sends it as its decimal string, for example 1 becomes
     * "1".
     */
    @FormUrlEncoded
    @POST("https://earn-api.example/account/getUsersPortfolio")
    fun earnActiveHistory(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("program_status") program_status: Int
    ): Call<ResponseBody>


    /**
     * Sends the same fields as viewEarn; only the endpoint differs.
     */
    @FormUrlEncoded
    @POST("https://earn-api.example/account/exit_earn_api")
    fun exitEarn(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("earning_id") earning_id: String,
        @Field("user_mapping_id") user_mapping_id: String
    ): Call<ResponseBody>


    @FormUrlEncoded
    @POST("https://earn-api.example/account/viewEarningsPortfolio")
    fun viewEarn(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("earning_id") earning_id: String,
        @Field("user_mapping_id") user_mapping_id: String
    ): Call<ResponseBody>

    /**
     * This endpoint expects mapping_id, while exitEarn and viewEarn send the same kind of value as
     * user_mapping_id.
     */
    @FormUrlEncoded
    @POST("https://earn-api.example/account/auto_renewal_update")
    fun autoRenewal(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("mapping_id") mapping_id: String,
        @Field("auto_renewal") auto_renewal: String
    ): Call<ResponseBody>

    /**
     * The header parameter is named token, while the form token comes from AUTH_TOKEN. apikey is
     * sent as the from field and source as remarks.
     */
    @FormUrlEncoded
    @POST("trade/place_order")
    fun placeOrder(
        @Header("kb-token") token: String,
        @Header("kb-type") brandname: String,
        @Field("user_id") USER_ID: String,
        @Field("token") AUTH_TOKEN: String,
        @Field("pair") pairs: String,
        @Field("type") type: String,
        @Field("order_type") ordertype: String,
        @Field("amount") amount: String,
        @Field("price") price: String,
        @Field("from") apikey: String,
        @Field("remarks") source: String,
        @Field("liq_type") liq: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("https://learning-api.example/user/get_learninglist")
    fun learn_list(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("deviceType") deviceType: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("https://learning-api.example/user/learning_status")
    fun learn_initiate(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("type") type: String,
        @Field("post_id") post_id: Any?
    ): Call<ResponseBody>

    /**
     * This call and newPrftloss identify the device by fcm_token and device_type rather than by an
     * auth token field.
     */
    @FormUrlEncoded
    @POST("trade/newrecentlist")
    fun newListing(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("fcm_token") fcm_token: String,
        @Field("device_type") device_type: String,
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("trade/newprftloss")
    fun newPrftloss(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("fcm_token") fcm_token: String,
        @Field("device_type") device_type: String,
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("trade/tradepair_details")
    fun tradepairdetails(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("fcm_token") fcm_token: String,
        @Field("pair_name") pair_name: String,
    ): Call<ResponseBody>

    /**
     * Field names here are capitalized, unlike most other endpoints. The Booleans are sent as the
     * strings "true" or "false".
     */
    @FormUrlEncoded
    @POST("trade/favorite-tokens/update")
    fun favoriteUpdate(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("PairName") pair_name: String,
        @Field("IsFav") isFav: Boolean,
        @Field("IsUserId") isUserID: Boolean,
        @Field("UserId") user_id: String,
        @Field("FcmToken") fcm_token: String,
        ): Call<ResponseBody>

    /**
     * IsUserId is nullable: passing null drops the field from the form body.
     */
    @FormUrlEncoded
    @POST("trade/favorite-tokens/list")
    fun favoriteList(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("UserId") user_id: String,
        @Field("FcmToken") fcm_token: String,
        @Field("IsUserId") isUserID: Boolean?
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/v1/shuftiKycIntiateCall")
    fun shuftiPro(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("type") type: String,
        @Field("theme") theme: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/v1/shuftiStatusCall")
    fun shuftiStatusCall(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("type") type: String
    ): Call<ResponseBody>

    /**
     * Sends the reference and event values for the user to the status-change endpoint.
     */
    @FormUrlEncoded
    @POST("user/v1/shuftiStatusChange")
    fun shuftiEventCall(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("user_id") user_id: String,
        @Field("type") type: String,
        @Field("reference") reference: String,
        @Field("event") event: String
    ): Call<ResponseBody>

    /**
     * Differs from tradeHistory only by the extra liqname field. liq is sent as a decimal string.
     */
    @FormUrlEncoded
    @POST("trade/lp_tradehistory")
    fun lpTradeHistory(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("pair_name") pair: String,
        @Field("liq") liq: Int,
        @Field("liqname") liqname: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("trade/tradehistory")
    fun tradeHistory(
        @Header("kb-token") kbToken: String,
        @Header("kb-type") kbType: String,
        @Field("pair_name") pair: String,
        @Field("liq") liq: Int
    ): Call<ResponseBody>

    /**
     * Only user_id is sent, with no kb headers.
     */
    @FormUrlEncoded
    @POST("user/manage_static_content")
    fun withdrawNotes(
        @Field("user_id") user_id: String
    ): Call<ResponseBody>

}
