/*
 * Holds one recipe as plain fields. Each field has a getter and a setter that store and return the
 * value unchanged, with no checks. The JSON keys RecipeAppTest builds for server recipes match
 * these field names, except aimer and timeStamp, which that JSON never carries. A recipe built
 * from that JSON therefore keeps both at 0 until they are set.
 */
package com.fentetro.nastarecipe.api.response;

import java.io.Serializable;

/**
 * One recipe, as the server sends it and as TableRecipe stores it. Serializable so that it can be
 * passed to DetailsActivity in an Intent.
 */
public class ModelRecipe implements Serializable {
    /**
     * The sync works by id: RecipeAppTest expects the server to return only ids above last_id, and
     * expects the table's getLastId to report the highest stored id.
     */
    private int id;
    private String name;
    private String ingredients;
    private String preparation;
    /**
     * Time, cost and difficulty are free text shown as given, for example "10 min", "cheap" and
     * "easy"; they are not parsed.
     */
    private String time;
    private String cost;
    private String difficulty;
    private String image;
    private String author;
    /**
     * 1 for a favourite, 0 otherwise.
     */
    private int aimer;
    /**
     * Set by the table when it stores a row. DetailsActivity passes it back unchanged on a toggle,
     * and the tests expect a stored 100 to stay 100.
     */
    private long timeStamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public String getPreparation() {
        return preparation;
    }

    public void setPreparation(String preparation) {
        this.preparation = preparation;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getAimer() {
        return aimer;
    }

    /**
     * Accepts any int, but readers treat only exactly 1 as a favourite.
     */
    public void setAimer(int aimer) {
        this.aimer = aimer;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
