/*
 * Declares the Retrofit calls to the finance backend. Every form call posts to one export script.
 * The action field picks the operation and params carries its arguments, so only the declared
 * response type tells the replies apart. The first three calls return Single and the other form
 * calls return Observable. getResource returns a plain Call that the caller must execute.
 */
package by.dalviria.finance.android.core.service

import by.dalviria.finance.android.core.remote.messaging.UserIdentResponse
import by.dalviria.finance.android.data.dto.BanksRatesResponse
import by.dalviria.finance.android.data.dto.BestRatesResponse
import by.dalviria.finance.android.data.dto.GetRatesArchiveResponse
import by.dalviria.finance.android.data.dto.PlacesResponse
import by.dalviria.finance.android.data.response.CurrenciesStatusResponse
import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationResponse
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterResponse

import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface FinanceApi{

    /**
     * auth_key, action and params are sent form-encoded, and the reply body is read into
     * PlacesResponse.
     */
    @FormUrlEncoded
    @POST ("/export/info_for_pda.php")
    fun getPlaces(
        @Field("auth_key") authKey : String,
        @Field("action") action : String,
        @Field("params") params : String
    ) : Single<PlacesResponse>

    @FormUrlEncoded
    @POST ("/export/info_for_pda.php")
    fun getBestRates(
        @Field("auth_key") authKey : String,
        @Field("action") action : String,
        @Field("params") params : String
    ) : Single<BestRatesResponse>

    @FormUrlEncoded
    @POST ("/export/info_for_pda.php")
    fun getBanksRates(
        @Field("auth_key") authKey : String,
        @Field("action") action : String,
        @Field("params") params : String
    ) : Single<BanksRatesResponse>

    @FormUrlEncoded
    @POST ("/export/info_for_pda.php")
    fun getCreditApplicationParameters(
        @Field("auth_key") authKey : String,
        @Field("action") action : String,
        @Field("params") params : String
    ) : Observable<SchemeParameterResponse>

    /**
     * No path is given here: the whole address comes from the url argument, and an absolute url
     * replaces the base address. The body stays raw for the caller to read and close.
     */
    @GET
    fun getResource(
        @Url url: String
    ) : Call<ResponseBody>

    @FormUrlEncoded
    @POST ("/export/info_for_pda.php")
    /**
     * Sends only the key and action, with no params field.
     */
    fun getCurrenciesStatuses(
        @Field("auth_key") authKey : String,
        @Field("action") action : String
    ) : Observable<CurrenciesStatusResponse>

    @FormUrlEncoded
    @POST ("/export/info_for_pda.php")
    fun sendUserIdent(
        @Field("auth_key" ) authKey : String,
        @Field("action" ) action : String,
        @Field("params" ) params : String
    ) : Observable<UserIdentResponse>

    @FormUrlEncoded
    @POST ("/export/info_for_pda.php")
    fun submitCreditSchemes(
        @Field("auth_key") authKey : String,
        @Field("action") action : String,
        @Field("params") params : String
    ) : Observable<CreditApplicationResponse>

    @FormUrlEncoded
    @POST ("/export/info_for_pda.php")
    /**
     * params is marked encoded, so Retrofit sends it as given without percent-encoding it. Unlike
     * the other calls, callers must encode it themselves.
     */
    fun getRatesArchive(
        @Field("auth_key") authKey : String,
        @Field("action") action : String,
        @Field(value = "params", encoded = true) params : String
    ) : Observable<GetRatesArchiveResponse>

}
