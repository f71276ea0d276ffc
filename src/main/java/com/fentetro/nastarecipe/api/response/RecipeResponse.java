package com.fentetro.nastarecipe.api.response;

import java.util.List;

/**
 * The server's reply: status "1" on success, with the recipes in data.
 */
public class RecipeResponse {
    private String status;
    private List<ModelRecipe> data;

    public String getStatus() {
        return status;
    }

    public List<ModelRecipe> getData() {
        return data;
    }
}
