/*
 * Wraps each UserApi call in the same pipeline. The request runs on the io scheduler, results
 * arrive on the Android main thread, and then BaseRepository's check or unwrap turns failure codes
 * into ServerException errors. Calls whose answer is only success or failure keep the whole
 * ResponseWrapper, while calls with a payload emit the payload alone. updateInformation also
 * builds the multipart photo part from a file path.
 */
package com.sj.baselibrary.remote.repository;

import com.sj.baselibrary.remote.RemoteManager;
import com.sj.baselibrary.remote.ResponseWrapper;
import com.sj.baselibrary.remote.api.UserApi;
import com.sj.baselibrary.remote.model.UserBean;
import com.valdelix.baselibrary.utils.ObjectUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserRepository extends BaseRepository {
    private static final UserApi api = RemoteManager.getInstance().createApi(UserApi.class);

    public static Observable<Boolean> isRegistered(String email) {
        // observeOn comes before compose, so the code check and the unwrapping run on the main
        // thread.
        return api.isRegistered(email).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(unwrap());
    }

    public static Observable<ResponseWrapper> register(String email, String password, String verificationCode) {
        return api.register(email, password, verificationCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(check());
    }

    public static Observable<UserBean> login(String email, String password) {
        return api.login(email, password).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(unwrap());
    }

    public static Observable<UserBean> updateInformation(String userId, String photoPath, String name, int sex, int country) {
        MultipartBody.Part part;
        // An empty path still sends a form-data part, one whose name and value are both empty
        // strings.
        if (!ObjectUtils.isEmpty(photoPath)) {
            final File file = new File(photoPath);
            // The media type is fixed at image/jpg whatever the file holds. For a path ending in
            // a.png, the part is named portrait with filename a.png.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
            part = MultipartBody.Part.createFormData("portrait", file.getName(), requestBody);
        } else {
            part = MultipartBody.Part.createFormData("", "");
        }

        return api.updateInformation(userId, part, name, sex, country).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(unwrap());
    }

    public static Observable<ResponseWrapper> resetPassword(String email, String password, String verificationCode) {
        return api.resetPassword(email, password, verificationCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(check());
    }

    public static Observable<ResponseWrapper> updateOrderNumber(String userId, String orderNumber) {
        return api.updateOrderNumber(userId, orderNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(check());
    }
}
