/*
 * Runs the verification-code calls on the io scheduler, delivers results on the main thread, and
 * maps failure codes to ServerException. send keeps the wrapper, and check emits the server's
 * Boolean verdict.
 */
package com.sj.baselibrary.remote.repository;

import com.sj.baselibrary.remote.RemoteManager;
import com.sj.baselibrary.remote.ResponseWrapper;
import com.sj.baselibrary.remote.api.VerificationCodeApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VerificationCodeRepository extends BaseRepository {
    private static final VerificationCodeApi api = RemoteManager.getInstance().createApi(VerificationCodeApi.class);

    public static Observable<ResponseWrapper> send(String email) {
        // check() with no arguments resolves to the inherited BaseRepository transformer, not to
        // the two-argument check declared below.
        return api.send(email).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(check());
    }

    public static Observable<Boolean> check(String email, String verificationCode) {
        return api.check(email, verificationCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(unwrap());
    }
}
