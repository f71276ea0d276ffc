/*
 * Binds a list of recipes to cards that show the name and a heart icon, and reports taps to a
 * single listener. setItems swaps in the caller's list and redraws every row, and onBindViewHolder
 * reads that list by position. Each ViewHolder sends taps on both the card and the heart to the
 * listener, with the item at its current adapter position. The caller tells the two apart by the
 * tapped view's id.
 */
package com.fentetro.nastarecipe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fentetro.nastarecipe.R;
import com.fentetro.nastarecipe.api.response.ModelRecipe;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * The recipe list: each item shows the recipe's name and its favourite state.
 */
public class AdapterRecipe extends RecyclerView.Adapter<AdapterRecipe.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * @param view the card or the favourite button that was tapped
         */
        void onItemClick(View view, ModelRecipe item, int position);
    }

    private final LayoutInflater mInflater;
    /**
     * Starts empty, so getItemCount works before the first setItems. setItems keeps the caller's
     * list object itself, so passing null there makes getItemCount throw.
     */
    private List<ModelRecipe> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AdapterRecipe(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<ModelRecipe> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_recipe, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ModelRecipe item = mItems.get(position);
        holder.tvName.setText(item.getName());
        holder.fabLike.setImageResource(item.getAimer() == 1 ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.fabLike)
        ImageButton fabLike;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.cardView, R.id.fabLike})
        void onClick(View view) {
            // Read at tap time rather than at bind time, because a recycled holder may show a
            // different row by now. NO_POSITION, which RecyclerView returns for example after
            // notifyDataSetChanged until the next layout, is ignored.
            int position = getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(view, mItems.get(position), position);
            }
        }
    }
}
