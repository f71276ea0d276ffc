/*
 * Shared string constants: the recipe type sent with the API request, the SQLite table name that
 * TableRecipe builds its SQL from, and keys for stored settings.
 */
package com.fentetro.nastarecipe.constant;

public class Constants {
    public static final String DEV_ID = "exampledeveloper";
    public static final String RECIPE_TYPE = "german_thuringian";
    public static final String TABLE_NAME = "german_thuringian";
    public static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    public static final String KEY_ENABLE_NOTIFICATION = "enable_notification";
}
