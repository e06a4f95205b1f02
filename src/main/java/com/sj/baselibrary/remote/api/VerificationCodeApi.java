/*
 * Declares the two verification-code endpoints: sending a code to an email and checking a code for
 * it, with both values as query parameters on POST.
 */
package com.sj.baselibrary.remote.api;

import com.sj.baselibrary.remote.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VerificationCodeApi {
    @POST("app/ver_code/create")
    Observable<ResponseWrapper> send(@Query("email") String email);

    /**
     * The Boolean payload is the server's verdict on the code.
     */
    @POST("app/ver_code/check")
    Observable<ResponseWrapper<Boolean>> check(@Query("email") String email,@Query("verification_code") String verificationCode);
}
