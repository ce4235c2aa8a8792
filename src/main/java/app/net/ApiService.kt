package app.net

import http.Body
import http.FieldMap
import http.FormUrlEncoded
import http.GET
import http.HeaderMap
import http.POST
import http.Path
import http.QueryMap
import http.Url
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

interface ApiService {

    @GET
    suspend fun get(
        @Url url: String,
        @QueryMap map: Map<String, String>?,
        @HeaderMap headers: Map<String, String>,
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("{path}")
    suspend fun postFormData(
        @Path("path", encoded = true) url: String,
        @FieldMap map: Map<String, String>?,
        @HeaderMap headers: Map<String, String>,
    ): Response<ResponseBody>

    @POST("{path}")
    suspend fun postBody(
        @Path("path", encoded = true) url: String,
        @Body requestBody: RequestBody,
        @HeaderMap headers: Map<String, String>,
    ): Response<ResponseBody>

}
