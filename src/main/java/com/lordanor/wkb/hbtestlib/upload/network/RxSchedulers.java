/*
 * Supplies a transformer for Response streams that passes through only replies whose success field
 * parses to 1 or 10. Any other value becomes a ServerException carrying that number and the
 * reply's message. The check runs on an io thread, and results and errors are delivered on the
 * Android main thread.
 */
package com.lordanor.wkb.hbtestlib.upload.network;

import com.lordanor.wkb.hbtestlib.model.Response;
import com.lordanor.wkb.hbtestlib.upload.upload.ServerException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    /**
     * Both codes count as success. For example, "10" passes, while "0" becomes ServerException(0,
     * message).
     */
    private final static int SUCCESS_CODE = 1;//成功码
    private static final int OTHER_SUCCESS_CODE = 10;

    public static <T extends Response> ObservableTransformer<T, T> io_main() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                // subscribeOn moves the upstream, including this map, onto Schedulers.io(), and
                // observeOn hands the output to the main thread.
                return observable.map(new Function<T, T>() {
                    @Override
                    public T apply(T response) {
                        // success is parsed from a String. A null or non-numeric value makes
                        // parseInt throw NumberFormatException, which map turns into onError just
                        // like a ServerException.
                        if(Integer.parseInt(response.getSuccess()) == SUCCESS_CODE || Integer.parseInt(response.getSuccess()) == OTHER_SUCCESS_CODE) {
                            return response;
                        }
                        else {
                            throw new ServerException(Integer.parseInt(response.getSuccess()), response.getMessage());
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
