/*
 * Shows all the text fields of one recipe passed in its Intent and lets the user flip its
 * favourite flag. getIntent packs the recipe as a Serializable extra and onCreate reads it back
 * into mRecipe. onCreate then fills the bound views and draws the heart. A tap on the heart
 * changes mRecipe, writes it through TableRecipe and redraws the heart from mRecipe.
 */
package com.fentetro.nastarecipe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fentetro.nastarecipe.R;
import com.fentetro.nastarecipe.api.response.ModelRecipe;
import com.fentetro.nastarecipe.database.TableRecipe;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * One recipe's fields, with its favourite button.
 */
public class DetailsActivity extends AppCompatActivity {
    private static final String EXTRA_RECIPE = "extra_recipe";

    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.fabLike)
    ImageButton fabLike;
    @BindView(R.id.tvIngredients)
    TextView tvIngredients;
    @BindView(R.id.tvPreparation)
    TextView tvPreparation;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvCost)
    TextView tvCost;
    @BindView(R.id.tvDifficulty)
    TextView tvDifficulty;
    @BindView(R.id.tvAuthor)
    TextView tvAuthor;

    private ModelRecipe mRecipe;

    /**
     * Callers should open this screen through here, so the extra is stored under the key onCreate
     * reads.
     */
    public static Intent getIntent(Context context, ModelRecipe recipe) {
        return new Intent(context, DetailsActivity.class).putExtra(EXTRA_RECIPE, recipe);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Must follow setContentView, because it looks up the @BindView ids in the inflated
        // layout; before it the fields are null.
        ButterKnife.bind(this);
        // The cast assumes the extra was set by getIntent; a missing extra gives null, and the
        // next line then throws.
        mRecipe = (ModelRecipe) getIntent().getSerializableExtra(EXTRA_RECIPE);
        setTitle(mRecipe.getName());
        tvName.setText(mRecipe.getName());
        tvIngredients.setText(mRecipe.getIngredients());
        tvPreparation.setText(mRecipe.getPreparation());
        tvTime.setText(mRecipe.getTime());
        tvCost.setText(mRecipe.getCost());
        tvDifficulty.setText(mRecipe.getDifficulty());
        tvAuthor.setText(mRecipe.getAuthor());
        showFavorite();
    }

    /**
     * Same as the list: toggle 1/0 and save with the recipe's own timestamp. The list reloads when
     * this screen returns.
     */
    @OnClick(R.id.fabLike)
    void onLikeClick() {
        // Only exactly 1 counts as a favourite, so any other value, 0 or say 2, becomes 1.
        mRecipe.setAimer(mRecipe.getAimer() == 1 ? 0 : 1);
        TableRecipe.getInstance(this).insert(mRecipe, mRecipe.getTimeStamp());
        showFavorite();
    }

    private void showFavorite() {
        fabLike.setImageResource(mRecipe.getAimer() == 1 ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
    }
}
