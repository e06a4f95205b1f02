/*
 * Declares the Retrofit endpoints for account operations. Every value except the photo travels as
 * a query parameter, even on POST. Each response is a ResponseWrapper whose code BaseRepository
 * checks.
 */
package com.sj.baselibrary.remote.api;

import com.sj.baselibrary.remote.ResponseWrapper;
import com.sj.baselibrary.remote.model.UserBean;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserApi {

    /**
     * The payload is a Boolean in the wrapper's data field, which unwrap later extracts.
     */
    @POST("app/user/is_registered")
    Observable<ResponseWrapper<Boolean>> isRegistered(@Query("email") String email);

    /**
     * This is a raw ResponseWrapper with no payload type, so callers learn only success or failure
     * from its code.
     */
    @POST("app/user/register")
    Observable<ResponseWrapper> register(@Query("email") String email,
                                         @Query("password") String password,
                                         @Query("verification_code") String verificationCode);

    @POST("app/user/login")
    Observable<ResponseWrapper<UserBean>> login(@Query("email") String email,
                                                @Query("password") String password);

    /**
     * Multipart lets the photo travel as a form part while name, sex and country stay in the query
     * string. The user id key is userId here but user_id in updateOrderNumber.
     */
    @Multipart
    @POST("app/user/update_information")
    Observable<ResponseWrapper<UserBean>> updateInformation(@Query("userId") String userId, @Part MultipartBody.Part photo,
                                                            @Query("name") String name, @Query("sex") int sex,
                                                            @Query("country") int country);

    /**
     * This has the same parameter set as register and returns an untyped wrapper checked only by
     * its code.
     */
    @POST("app/user/reset_password")
    Observable<ResponseWrapper> resetPassword(@Query("email") String email,
                                              @Query("password") String password,
                                              @Query("verification_code") String verificationCode);

    /**
     * 更新订单号
     */
    @POST("app/user/update_order_number")
    Observable<ResponseWrapper> updateOrderNumber(@Query("user_id") String userId, @Query("order_number") String orderNumber);
}
