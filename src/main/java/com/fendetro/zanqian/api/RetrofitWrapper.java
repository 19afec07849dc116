package com.fendetro.zanqian.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit holder. The base URL is the system property "zanqian.api.url" when it is set, otherwise
 * the URL of the first getInstance call. Scalars comes before Gson so that Call<String> replies and
 * String parts stay raw text.
 */
public class RetrofitWrapper {
    private static RetrofitWrapper instance;
    private Retrofit retrofit;

    private RetrofitWrapper(String url) {
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("zanqian.api.url", url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static RetrofitWrapper getInstance(String url) {
        if (instance == null) {
            instance = new RetrofitWrapper(url);
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
