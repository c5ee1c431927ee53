/*
 * Retrofit endpoints for reading materials, both form-encoded POSTs. Each call gives a full URL
 * through @Url, which replaces ApiClient's base URL for that call. Replies come back as an untyped
 * Object, so the caller must convert Gson's maps and lists itself.
 */
package com.alridex.veda.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetrofitApiService {

    @FormUrlEncoded
    @POST
    Call<Object> postSubjectListReadingMaterials(@Url String url, @Field("app_id") String appId,
                                                 @Field("app_user_id") String appUserId);

    /**
     * Offset and subject go as plain form fields, so a page offset is passed as text, for example
     * "0".
     */
    @FormUrlEncoded
    @POST
    Call<Object> postListReadingMaterials(@Url String url, @Field("app_id") String appId,
                                          @Field("app_user_id") String appUserId, @Field("offset") String offset,
                                          @Field("subject") String subject);
}
