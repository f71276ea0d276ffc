/*
 * Robolectric tests that drive the app end to end. They seed the recipe table through TableRecipe,
 * launch MainActivity and read the names the list shows. They also start local HTTP servers on the
 * api_base_url port, so the app's real Retrofit calls reach them. Replies arrive on other threads
 * and reach views only once the main looper is idled, so the helpers idle it by hand, and waitFor
 * polls while doing so. A RecipeServer goes in the server field, which stopServer shuts after each
 * test so the port is free for the next.
 */
package com.fentetro.nastarecipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fentetro.nastarecipe.activity.DetailsActivity;
import com.fentetro.nastarecipe.activity.MainActivity;
import com.fentetro.nastarecipe.api.ApiFactory;
import com.fentetro.nastarecipe.api.response.ModelRecipe;
import com.fentetro.nastarecipe.api.service.RecipeService;
import com.fentetro.nastarecipe.constant.Constants;
import com.fentetro.nastarecipe.database.TableRecipe;
import com.fentetro.nastarecipe.listener.UpdateDataHelper;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

import stubs.RecipeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipeAppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test servers listen on this port because the app's client sends its requests there.
     */
    private final int port = Uri.parse(context.getString(R.string.api_base_url)).getPort();
    private RecipeServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Every text field starts with the recipe's name, so the details test can check each view by
     * prefix; aimer and timeStamp stay 0.
     */
    private static ModelRecipe recipe(int id, String name) {
        ModelRecipe recipe = new ModelRecipe();
        recipe.setId(id);
        recipe.setName(name);
        recipe.setIngredients(name + " ingredients");
        recipe.setPreparation(name + " preparation");
        recipe.setTime("10 min");
        recipe.setCost("cheap");
        recipe.setDifficulty("easy");
        recipe.setImage(name + ".jpg");
        recipe.setAuthor(name + " author");
        return recipe;
    }

    private TableRecipe table() {
        return TableRecipe.getInstance(context);
    }

    private void store(ModelRecipe... recipes) {
        // Stores every given recipe with timestamp 100, which the favourite test later expects a
        // toggle to keep.
        table().insert(new ArrayList<>(Arrays.asList(recipes)), 100);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 rounds, idling the main looper and sleeping 20 ms each time, so about 5
        // seconds. The final assert makes a timeout fail the test instead of hanging it.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static MainActivity launch() {
        // setup runs create, start and resume, and idling afterwards runs whatever the activity
        // posted to the main looper before views are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rvRecipeList);
    }

    private static List<String> shownNames(Activity activity) {
        RecyclerView list = list(activity);
        // Nothing draws under Robolectric, so measuring and laying the list out at 480 by 4000
        // pixels is what makes it create child views for its rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        // Names are read only while the list is visible, so a hidden list yields an empty result.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static List<String> names(List<ModelRecipe> recipes) {
        List<String> names = new ArrayList<>();
        for (ModelRecipe recipe : recipes) {
            names.add(recipe.getName());
        }
        return names;
    }

    private static View itemView(Activity activity, int position, int id) {
        // The layout pass makes sure the row has a view holder; if the row was not laid out,
        // findViewHolderForAdapterPosition returns null and this throws.
        shownNames(activity);
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int favouriteIcon(Activity activity) {
        // Gives the drawable resource the heart on row 0 was last set from, which tells
        // ic_favorite from ic_favorite_border.
        return shadowOf(((ImageButton) itemView(activity, 0, R.id.fabLike)).getDrawable()).getCreatedFromResId();
    }

    /** A tap as a user makes it; ButterKnife takes the next one once the main looper has run. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What a pull on the list does: the spinner turns and the layout's refresh listener is called
     * (under Robolectric the spinner's animation, which calls it, never ends).
     */
    private static SwipeRefreshLayout pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swiperefresh);
        // Takes the listener the app registered from SwipeRefreshLayout's private mListener field;
        // if that field were renamed, getDeclaredField would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as a real pull does, so tests can wait for the app to
        // turn it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    @Test
    public void startShowsStoredRecipesByNameUnderTheActionBar() {
        // Inserted with ids 2, 1, 3, out of name order, so the expected list shows sorting by
        // name, not by id or insertion.
        store(recipe(2, "Bratwurst"), recipe(1, "Mutzbraten"), recipe(3, "Aschekuchen"));
        MainActivity activity = launch();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(Arrays.asList("Aschekuchen", "Bratwurst", "Mutzbraten"), shownNames(activity));
    }

    @Test
    public void firstSyncSavesAndListsTheServersRecipesOfTheAppsType() throws Exception {
        // A screen left while its sync runs is not called back.
        final List<Throwable> errors = new ArrayList<>();
        // Records whatever RxJava reports to its global error handler while the late reply
        // arrives. reset comes first because RxJava refuses a second handler registration with
        // IllegalStateException.
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                errors.add(e);
            }
        });
        // The server holds its reply until this latch opens, so the request is still in flight
        // when the next line destroys the activity.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer late = replying("{\"status\":\"1\",\"data\":[" + serverRecipe("Late", 9) + "]}", left);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Opens the gate, gives the reply half a second, then runs anything it posted to the main
        // looper.
        left.countDown();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Frees the port before RecipeServer binds it below.
        late.stop(0);
        // Removes the recording handler, so later RxJava errors are no longer collected into this
        // list.
        RxJavaPlugins.getInstance().reset();
        assertEquals(new ArrayList<Throwable>(), errors);
        server = new RecipeServer(Paths.get("stubs/recipes.json"), port);
        final MainActivity activity = launch();
        waitFor(() -> !shownNames(activity).isEmpty());
        assertEquals(Arrays.asList("Aschekuchen", "Bratwurst", "Mutzbraten", "Thuringian Dumplings"), shownNames(activity));
        assertEquals(4, table().getCount());
        // getLatestDialog is null if no dialog was ever shown, so this also expects the app to
        // have shown one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // -1 is what a missing key returns, so 0 means the app wrote the key, and wrote 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt(Constants.KEY_LAST_UPDATE_TIME, -1));
    }

    @Test
    public void pullToRefreshAddsOnlyRecipesAboveTheHighestStoredId() throws Exception {
        Path data = Files.createTempFile("recipes", ".json");
        // Server ids 1, 2 and 7 against a stored id of 5: only 7 is above it, so "Old" and
        // "Skipped" must not appear.
        Files.write(data, ("[" + serverRecipe("Old", 1) + "," + serverRecipe("Skipped", 2) + "," + serverRecipe("New", 7) + "]").getBytes());
        store(recipe(5, "Stored"));
        server = new RecipeServer(data, port);
        final MainActivity activity = launch();
        final SwipeRefreshLayout layout = pullToRefresh(activity);
        waitFor(() -> !layout.isRefreshing());
        // Name order puts "New" before "Stored", even though New has the higher id.
        assertEquals(Arrays.asList("New", "Stored"), shownNames(activity));
    }

    @Test
    public void syncErrorsSaveNothingAndStopTheSpinner() throws Exception {
        // Server down: the first sync fails and hides its dialog.
        final MainActivity activity = launch();
        // The dialog must already exist after launch; a null latest dialog makes the condition
        // throw at once instead of polling.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A reply whose status is not "1" is not saved, even with recipes in it.
        HttpServer refusing = replying("{\"status\":\"0\",\"data\":[" + serverRecipe("Refused", 1) + "]}", new CountDownLatch(0));
        try {
            final SwipeRefreshLayout layout = pullToRefresh(activity);
            waitFor(() -> !layout.isRefreshing());
        } finally {
            // Runs even when the wait fails, freeing the port RecipeServer binds below.
            refusing.stop(0);
        }
        // No network: a toast and no call.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A working server now answers, so the empty table checked below means neither the refused
        // reply nor the offline pull saved anything.
        server = new RecipeServer(Paths.get("stubs/recipes.json"), port);
        pullToRefresh(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        // Gives any request that did start time to finish before the table is checked.
        Thread.sleep(300);
        assertEquals(0, table().getCount());
    }

    @Test
    public void searchFiltersByNameOnEachChangeAndSaysWhenNothingMatches() {
        store(recipe(1, "Bratwurst"), recipe(2, "Mutzbraten"), recipe(3, "Rostbratwurst"));
        MainActivity activity = launch();
        // The search box is the action view of the options menu's action_search item.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Submit is false, so filtering must happen on the text change alone. "BRATW" is expected
        // to match regardless of case and inside a name too, as in Rostbratwurst.
        search.setQuery("BRATW", false);
        assertEquals(Arrays.asList("Bratwurst", "Rostbratwurst"), shownNames(activity));
        search.setQuery("pizza", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoData).getVisibility());
        assertEquals(context.getString(R.string.no_recipe_found), ((TextView) activity.findViewById(R.id.tvNoData)).getText().toString());
        search.setQuery("", false);
        assertEquals(3, shownNames(activity).size());
    }

    @Test
    public void tappingTheHeartTogglesTheFavouriteKeepingItsTimestamp() {
        store(recipe(1, "Bratwurst"));
        MainActivity activity = launch();
        final int[] notified = {0};
        UpdateDataHelper.getInstance().setOnUpdateFragmentListener(() -> notified[0]++);
        tap(itemView(activity, 0, R.id.fabLike));
        ModelRecipe saved = table().getRecipeFavoriteList().get(0);
        // The timestamp is still 100 from store(), not a new time.
        assertEquals(100, saved.getTimeStamp());
        assertEquals(R.drawable.ic_favorite, favouriteIcon(activity));
        // Exactly one notification after one tap.
        assertEquals(1, notified[0]);
        tap(itemView(activity, 0, R.id.fabLike));
        // The second tap clears the flag, so no favourite remains.
        assertTrue(table().getRecipeFavoriteList().isEmpty());
    }

    @Test
    public void tappingTheCardOpensItsDetailsWhereTheFavouriteCanChange() {
        store(recipe(1, "Bratwurst"));
        MainActivity activity = launch();
        tap(itemView(activity, 0, R.id.cardView));
        // The card tap starts DetailsActivity for a result, and the same Intent is used below to
        // build that screen.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        for (int id : new int[]{R.id.tvName, R.id.tvIngredients, R.id.tvPreparation, R.id.tvAuthor}) {
            assertTrue(((TextView) details.findViewById(id)).getText().toString().startsWith("Bratwurst"));
        }
        assertEquals("easy", ((TextView) details.findViewById(R.id.tvDifficulty)).getText().toString());
        tap(details.findViewById(R.id.fabLike));
        assertEquals(1, table().getRecipeFavoriteList().size());
        // RESULT_CANCELED is what a back press returns. The filled heart expected next must
        // therefore come from a reload whatever the result code.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.ic_favorite, favouriteIcon(activity));
    }

    @Test
    public void tableAnswersItsCallersFromSqlite() {
        ModelRecipe liked = recipe(3, "Mutzbraten");
        liked.setAimer(1);
        // Four recipes are stored, and only id 3 is a favourite.
        store(recipe(1, "Bratwurst"), recipe(2, "Aschekuchen"), liked, recipe(4, "Rostbratwurst"));
        assertEquals(4, table().getCount());
        assertEquals(4, table().getLastId());
        assertEquals("Mutzbraten", table().getRecipeFavoriteList().get(0).getName());
        // 'brat' finds Mutzbraten inside its name, ignoring case; 'wurst' only matches recipes
        // that are not favourites, so the favourite search returns none.
        assertEquals(1, table().getRecipeFavoriteList("brat").size());
        assertTrue(table().getRecipeFavoriteList("wurst").isEmpty());
        // Ids above 1, sorted by name, so Bratwurst (id 1) is left out.
        assertEquals(Arrays.asList("Aschekuchen", "Mutzbraten", "Rostbratwurst"), names(table().getNewRecipeList(1)));
        assertEquals(Arrays.asList("Rostbratwurst"), names(table().getNewRecipeList(1, "wurst")));
        ModelRecipe renamed = recipe(2, "Zwiebelkuchen");
        // Passing recipe 3 with aimer 0 still leaves one favourite afterwards, so update keeps the
        // stored flag. The count stays 4, so existing ids are replaced rather than added.
        table().update(new ArrayList<>(Arrays.asList(renamed, recipe(3, "Mutzbraten"))), 500);
        assertEquals(1, table().getRecipeFavoriteList().size());
        ModelRecipe updated = table().getRecipeList("zwiebel").get(0);
        // Id 2's row, now named Zwiebelkuchen, carries the new timestamp 500.
        assertEquals(500, updated.getTimeStamp());
        assertEquals(4, table().getCount());
    }

    @Test
    public void serverStandInAnswersTheAppsServiceWithNewerRecipesOfTheType() throws Exception {
        server = new RecipeServer(Paths.get("stubs/recipes.json"), port);
        RecipeService service = ApiFactory.newInstance(context).providesService(RecipeService.class);
        // Expects the data file to hold exactly one german_bavarian recipe with an id above 3.
        JsonObject reply = service.getRecipe("german_bavarian", "3").toBlocking().first();
        assertEquals("1", reply.get("status").getAsString());
        assertEquals(1, reply.getAsJsonArray("data").size());
        assertEquals("Weisswurst", reply.getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
    }

    /** A recipe server that gives every call this reply once the gate is open. */
    private HttpServer replying(String reply, CountDownLatch gate) throws IOException {
        // Binds the same loopback address and port as RecipeServer, so only one of the two can run
        // at a time.
        HttpServer replying = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        replying.createContext("/", exchange -> {
            try {
                // Each request blocks here until the test counts the latch down; an interrupt ends
                // the exchange with an IOException.
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        replying.start();
        return replying;
    }

    private static String serverRecipe(String name, int id) {
        // Uses the app's RECIPE_TYPE, so the server's type filter keeps these recipes; aimer and
        // timeStamp are left out.
        return "{\"id\":" + id + ",\"type\":\"" + Constants.RECIPE_TYPE + "\",\"name\":\"" + name + "\",\"ingredients\":\"i\","
                + "\"preparation\":\"p\",\"time\":\"t\",\"cost\":\"c\",\"difficulty\":\"d\",\"image\":\"m\",\"author\":\"a\"}";
    }
}
