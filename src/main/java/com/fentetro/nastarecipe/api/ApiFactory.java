/*
 * Builds a Retrofit client on the base URL taken from the api_base_url string resource. Gson
 * converts bodies, and RxJava call adapters let service methods return Observables. Each
 * newInstance builds a new client, and providesService turns an interface such as RecipeService
 * into a working implementation.
 */
package com.fentetro.nastarecipe.api;

import android.content.Context;

import com.fentetro.nastarecipe.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    private final Retrofit mRetrofit;

    private ApiFactory(Context context) {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static ApiFactory newInstance(Context context) {
        return new ApiFactory(context);
    }

    public <T> T providesService(Class<T> service) {
        return mRetrofit.create(service);
    }
}
