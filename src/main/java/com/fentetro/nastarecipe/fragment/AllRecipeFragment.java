/*
 * Shows the stored recipes in a searchable, fast-scrolling list and keeps it in step with the
 * server and with other fragments. On first display it fetches from the server when the local
 * table is empty and otherwise loads from SQLite; pulling to refresh fetches again. Fetched rows
 * go into TableRecipe, after which setDataList re-reads the table, filtered by strQuery, into the
 * adapter, and UpdateDataHelper tells the other listeners. Favorite toggles, search typing,
 * returning from DetailsActivity and update notifications all end in setDataList.
 */
package com.fentetro.nastarecipe.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fentetro.nastarecipe.R;
import com.fentetro.nastarecipe.activity.DetailsActivity;
import com.fentetro.nastarecipe.adapter.AdapterRecipe;
import com.fentetro.nastarecipe.api.ApiFactory;
import com.fentetro.nastarecipe.api.RxApiCallHelper;
import com.fentetro.nastarecipe.api.RxApiCallback;
import com.fentetro.nastarecipe.api.response.ModelRecipe;
import com.fentetro.nastarecipe.api.response.RecipeResponse;
import com.fentetro.nastarecipe.api.service.RecipeService;
import com.fentetro.nastarecipe.base.BaseFragment;
import com.fentetro.nastarecipe.constant.Constants;
import com.fentetro.nastarecipe.database.TableRecipe;
import com.fentetro.nastarecipe.listener.OnUpdateFragmentListener;
import com.fentetro.nastarecipe.listener.UpdateDataHelper;
import com.fentetro.nastarecipe.utils.NetworkUtils;
import com.fentetro.nastarecipe.utils.PreferenceHelper;
import com.fentetro.nastarecipe.utils.SpacesItemDecoration;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public class AllRecipeFragment extends BaseFragment implements AdapterRecipe.OnItemClickListener, OnUpdateFragmentListener {

    private static final String TAG = AllRecipeFragment.class.getSimpleName();
    /**
     * Current search text; setDataList lowercases and trims it before searching, and an empty
     * value means the full list.
     */
    String strQuery = "";

    @BindView(R.id.rvRecipeList)
    RecyclerView rvRecipeList;
    @BindView(R.id.llNoData)
    LinearLayout llNoData;
    @BindView(R.id.fastscroll)
    FastScroller fastScroller;
    @BindView(R.id.tvNoData)
    TextView tvNoData;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds the API subscription so that onDestroy can unsubscribe any request still running.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Request code for DetailsActivity; a result carrying it triggers a list refresh.
     */
    private static final int REQUEST_CODE_FAVORITE = 123;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;

    private AdapterRecipe mAdapterRecipe;

    public static AllRecipeFragment newInstance() {
        return new AllRecipeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not called and the search item is never added.
        setHasOptionsMenu(true);
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate menu to add items to action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        // Associate searchable configuration with the SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke re-queries the database through setDataList, so the list
                    // narrows as the user types.
                    strQuery = newText;
                    setDataList();
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only hides the keyboard, because onQueryTextChange has already
                    // filtered the list; returning true marks the event as handled.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returning false lets the search item's default handling run; any other item
            // re-attaches the query listener before the superclass handles it.
            case R.id.action_search:
                return false;
            default:
                searchView.setOnQueryTextListener(queryTextListener);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Registers this fragment so that UpdateDataHelper.notifyData calls onUpdateData here.
        UpdateDataHelper.getInstance().setOnUpdateFragmentListener(this);
    }

    private void initViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mAdapterRecipe = new AdapterRecipe(getContext());

        rvRecipeList.setLayoutManager(linearLayoutManager);
        rvRecipeList.addItemDecoration(new SpacesItemDecoration(6));
        rvRecipeList.setAdapter(mAdapterRecipe);
        mAdapterRecipe.setOnItemClickListener(this);

        fastScroller.setRecyclerView(rvRecipeList);
        tvNoData.setText(getString(R.string.no_recipe_found));
        //check if total records == 0 => call api or set data
        if (TableRecipe.getInstance(getContext()).getCount() == 0) {
            callGetNastaApi();
        } else {
            setDataList();
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            callGetNastaApi();
                        }
                    }
            );
        }
    }

    /**
     * call get nasta
     */
    private void callGetNastaApi() {
        if (!NetworkUtils.isInternetAvailable(getContext())) {
            showToast("No Internet");
        } else {
            showDialog();
            RecipeService recipeService = ApiFactory.newInstance(getContext()).providesService(RecipeService.class);
            // The request carries the table's current last id as a string, read through its own
            // TableRecipe instance because each call closes its connection; with an empty table
            // that is "0".
            mCompositeSubscription.add(RxApiCallHelper.call(recipeService.getRecipe(Constants.RECIPE_TYPE, String.valueOf(TableRecipe.getInstance(getContext()).getLastId()))
                    , new RxApiCallback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject result) {
                            hideDialog();
                            RecipeResponse mRecipeResponse = new Gson().fromJson(result, RecipeResponse.class);
                            if (mRecipeResponse != null && mRecipeResponse.getStatus().equals("1")) {
                                // lastId is read before the insert, so it is the table's last id
                                // before this batch; e.g. a table ending at 40 that receives 5 new
                                // rows records 40.
                                int lastId = TableRecipe.getInstance(getContext()).getLastId();
                                //save timestamp = sys time when insert to database
                                long nowTime = System.currentTimeMillis();
                                // The full insert writes each row's aimer from the response, which
                                // replaces any stored favorite flag for the same id, and every row
                                // in the batch gets the same nowTime.
                                TableRecipe.getInstance(getContext()).insert(new ArrayList<ModelRecipe>(mRecipeResponse.getData()), nowTime);
                                //every time get data from server, set last update time
                                if (mRecipeResponse.getData().size() > 0) {
                                    // Saved under KEY_LAST_UPDATE_TIME only when the response had
                                    // rows; an empty batch leaves the previous value.
                                    PreferenceHelper.getInstance(getContext()).setValue(Constants.KEY_LAST_UPDATE_TIME, lastId);
                                }
                                setDataList();
                                UpdateDataHelper.getInstance().notifyData();
                            }
                            // Reached on every successful response whatever its status, so the
                            // spinner stops either way; onFailed stops it too.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            hideDialog();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
            ));
        }
    }

    public FastScroller getFastScroller() {
        return fastScroller;
    }

    private void setDataList() {
        //set data
        if (getContext() != null) {
            // getContext is null once the fragment is detached, e.g. when a late callback arrives;
            // the list is then left as it is.
            ArrayList<ModelRecipe> listRecipe;
            if (strQuery.length() > 0) {
                // Example: a query of " Rost " becomes "rost"; a query of only spaces passes the
                // length check but trims to an empty term, which as %% matches every non-null
                // name.
                listRecipe = TableRecipe.getInstance(getContext()).getRecipeList(strQuery.toLowerCase().trim());
            } else {
                listRecipe = TableRecipe.getInstance(getContext()).getRecipeList();
            }
            mAdapterRecipe.setItems(listRecipe);
            //show no data if check empty
            if (listRecipe.size() > 0) {
                llNoData.setVisibility(View.GONE);
                rvRecipeList.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                rvRecipeList.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onItemClick(View view, ModelRecipe item, int position) {
        switch (view.getId()) {
            case R.id.cardView:
                // The request code makes onActivityResult refresh the list on return, so any
                // change saved in DetailsActivity shows up.
                startActivityForResult(DetailsActivity.getIntent(getContext(), item), REQUEST_CODE_FAVORITE);
                break;
            case R.id.fabLike:
                //toggle love 1/0
                item.setAimer(item.getAimer() == 1 ? 0 : 1);
                //keep the item's existing timestamp when saving
                TableRecipe.getInstance(getContext()).insert(item, item.getTimeStamp());
                //update list
                setDataList();
                //update other fragment
                UpdateDataHelper.getInstance().notifyData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FAVORITE) {
            setDataList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }


    @Override
    public void onUpdateData() {
        // Called through UpdateDataHelper after notifyData, so this list re-reads the table.
        setDataList();
    }
}
