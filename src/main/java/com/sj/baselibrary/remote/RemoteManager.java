/*
 * Builds one Retrofit instance whose OkHttp client rewrites each outgoing URL through redirect
 * before sending it. accountBase is read from the setting once, at construction, and becomes
 * Retrofit's base URL, while redirect reads the settings again on every request, so later changes
 * still move traffic without rebuilding the client.
 */
package com.sj.baselibrary.remote;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理：Retrofit + Gson + RxJava2。
 * 服务器地址取自设置（系统属性），每次请求时读取：账号服务器 web.account；代码中写死的 Altitude Angel
 * 地址在设置了 web.altitudeangel 时改到该地址，禁飞区数据服务器在设置了 web.nofly 时改到该地址；未设置时不改。
 * 账号服务器的地址代码中没有，默认是本机的替身服务器。
 */
public class RemoteManager {
    public static final String ACCOUNT_SERVER = "web.account";
    public static final String ALTITUDE_ANGEL_SERVER = "web.altitudeangel";
    public static final String NO_FLY_ZONE_SERVER = "web.nofly";

    private static final String ALTITUDE_ANGEL_HOST = "api.altitudeangel.com";
    private static final String NO_FLY_ZONE_HOST = "203.0.113.10";

    private static RemoteManager instance;
    private final OkHttpClient okHttpClient;
    private final Retrofit retrofit;
    private final HttpUrl accountBase;

    private RemoteManager() {
        // HttpUrl.get throws IllegalArgumentException when the setting is not a valid http or
        // https URL, so a bad value makes the first getInstance call fail.
        accountBase = HttpUrl.get(setting(ACCOUNT_SERVER, "http://127.0.0.1:8083/"));
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Only scheme, host and port change; the path, query, headers and body of
                        // the original request are kept.
                        return chain.proceed(request.newBuilder().url(redirect(request.url())).build());
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(accountBase)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized RemoteManager getInstance() {
        if (instance == null) {
            instance = new RemoteManager();
        }
        return instance;
    }

    public <T> T createApi(Class<T> service) {
        return retrofit.create(service);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 按当前设置改写请求地址的协议、主机和端口；其他地址不变
     */
    private HttpUrl redirect(HttpUrl url) {
        String target;
        if (ALTITUDE_ANGEL_HOST.equals(url.host())) {
            target = setting(ALTITUDE_ANGEL_SERVER, null);
        } else if (NO_FLY_ZONE_HOST.equals(url.host())) {
            target = setting(NO_FLY_ZONE_SERVER, null);
        } else if (accountBase.host().equals(url.host()) && accountBase.port() == url.port()) {
            target = setting(ACCOUNT_SERVER, "http://127.0.0.1:8083/");
        } else {
            return url;
        }
        if (target == null) {
            return url;
        }
        HttpUrl to = HttpUrl.get(target);
        // Example: with the setting at https on host h and no port given, an http request on port
        // 80 becomes https on h at port 443, the default HttpUrl supplies.
        return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    private static String setting(String name, String def) {
        return System.getProperty(name, def);
    }
}
