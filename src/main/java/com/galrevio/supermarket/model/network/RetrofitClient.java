package com.galrevio.supermarket.model.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit instance of the app. The backend address is the system property
 * "supermarket.backend" (default https://grocer.example/api/), so a run can point it elsewhere.
 */
public class RetrofitClient {
    private static final String DEFAULT_BASE_URL = "https://grocer.example/api/";

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    private RetrofitClient() {
    }

    /**
     * The backend's base URL, always ending in '/'.
     */
    public static String getBaseUrl() {
        // Read on every call, so setting the property later takes effect at the next getClient().
        String url = System.getProperty("supermarket.backend", DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Returns the Retrofit instance, rebuilt when the base URL changed since the last call.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = getBaseUrl();
        // Services created from an earlier instance keep the old URL; only later getClient() calls
        // see the new one.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
