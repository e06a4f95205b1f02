/*
 * Supplies two transformers that turn a ResponseWrapper with a non-SUCCESS code into a
 * ServerException carrying that code and message. check passes successful wrappers through whole,
 * and unwrap emits only their data.
 */
package com.sj.baselibrary.remote.repository;

import com.sj.baselibrary.remote.ResponseCode;
import com.sj.baselibrary.remote.ResponseWrapper;
import com.sj.baselibrary.remote.exception.ServerException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class BaseRepository {

    /*** 返回 ResponseWrapper 进行操作控制的 ***/
    public static ObservableTransformer<ResponseWrapper, ResponseWrapper> check() {
        return (observable) -> observable.map((wrapper) -> {
            if (wrapper.getCode() != ResponseCode.SUCCESS) {
                // Throwing inside map ends the stream with onError, so later operators never see a
                // failed wrapper.
                throw new ServerException(wrapper.getCode(), wrapper.getMsg());
            } else {
                return wrapper;
            }
        });
    }

    /*** 返回 ResponseWrapper 中 data 类型 ***/
    public static <R> ObservableTransformer<ResponseWrapper<R>, R> unwrap() {
        // Observable.just rejects null in RxJava 2, so a successful wrapper with null data also
        // ends in an error.
        return (observable) -> observable
                .flatMap(wrapper -> wrapper.getCode() != ResponseCode.SUCCESS
                        ? Observable.error(new ServerException(wrapper.getCode(), wrapper.getMsg()))
                        : Observable.just(wrapper.getData())
                , (wrapper, data) -> wrapper.getData());
    }
}
