package com.fentetro.nastarecipe.api.service;

import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface RecipeService {
    /**
     * Recipes of the given type whose id is above lastId.
     */
    @GET("recipes")
    Observable<JsonObject> getRecipe(@Query("type") String type, @Query("last_id") String lastId);
}
