/*
 * Binds a list of RateData to item_rating rows, showing each reviewer's name, avatar, comment and
 * star rating. The language is read from SharedPreferenceManager on every bind, defaulting to
 * "ar", and for Arabic the rating bar is rotated 180 degrees to mirror it.
 */
package com.galrevio.supermarket.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrevio.supermarket.R;
import com.galrevio.supermarket.model.db.rates.RateData;
import com.galrevio.supermarket.model.storage.SharedPreferenceManager;
import com.bumptech.glide.Glide;
import com.fuzzproductions.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RateAdapter extends RecyclerView.Adapter<RateAdapter.RateViewHolder> {

    private Activity activity;
    private List<RateData> rateDataList;
    /**
     * Refreshed on every bind from the stored app language.
     */
    private String lang;

    public RateAdapter(Activity activity, List<RateData> rateDataList) {
        this.activity = activity;
        this.rateDataList = rateDataList;
    }

    @NonNull
    @Override
    public RateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_rating, parent, false);
        return new RateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RateViewHolder holder, int position) {
        // The default "ar" applies when no language has been stored.
        lang = SharedPreferenceManager.getInstance().getString("APP_LANGUAGE", "ar");
        if (lang.equals("ar")) holder.ratingBar.setRotation(180);
        RateData  rateData = rateDataList.get(position);
        // A null entry is skipped, so the holder keeps whatever it showed before.
        if (rateData != null) {
            holder.name.setText(rateData.getUser_name());
            // The user drawable shows while the avatar loads.
            Glide.with(activity).load(rateData.getRate().getUser_image()).placeholder(R.drawable.user).into(holder.image);
            holder.comment.setText(rateData.getRate().getComment());
            // The rate value is a string and must parse as a float, e.g. "4.5".
            holder.ratingBar.setRating(Float.parseFloat(rateData.getRate().getRate()));
        }
    }

    @Override
    public int getItemCount() {
        return rateDataList.size();
    }


    /**
     * Caches the four item_rating views for one row.
     */
    static class RateViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView comment;
        private RatingBar ratingBar;
        private AppCompatTextView name;
        private CircleImageView image;

        RateViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.item_rating_img_user);
            comment = v.findViewById(R.id.item_rating_tv_comment);
            name = v.findViewById(R.id.item_rating_tv_user);
            ratingBar = v.findViewById(R.id.item_rating_rating_bar);
        }

    }
}
