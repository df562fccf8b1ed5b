/*
 * Shows search results as rows with a title, channel, published-date text and thumbnail, and
 * passes row taps to a VideoClickListener by adapter position. The adapter keeps the caller's list
 * reference as is, so the rows reflect that list's current contents. A null list is replaced by an
 * empty one.
 */
package com.lorvilio.dianaplay.module.watch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.video.core.common.format.TextFormatter;
import app.video.core.ui.listener.VideoClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.lorvilio.dianaplay.R;
import com.lorvilio.dianaplay.common.entity.SearchModel;
import com.lorvilio.dianaplay.common.entity.SnippetVideo;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    // attr
    private final List<SearchModel> items;
    private final VideoClickListener listener;
    private final Context context;

    public SuggestionAdapter(Context context, List<SearchModel> items, VideoClickListener listener) {
        // Treating a null list as empty lets getItemCount and onBindViewHolder run without a null
        // check.
        if (items != null)
            this.items = items;
        else
            this.items = new ArrayList<>();

        this.listener = listener;
        this.context = context;
    }

    // display view of item

    class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleView;
        protected TextView channelView;
        protected TextView viewsView;
        protected ImageView thumbnailView;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            //itemView listener
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.titleItemSuggest_textview);
            channelView = itemView.findViewById(R.id.channelNameItemSuggest_textview);
            viewsView = itemView.findViewById(R.id.viewsTimeItemSuggest_textview);
            thumbnailView = itemView.findViewById(R.id.thumbnail_suggest);
        }

        // onClick listener
        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row that is being
            // removed; the listener receives that value unchanged.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * A null date is turned into an empty string before formatting, so TextFormatter never
     * receives null from this path.
     */
    private void setPublishedDate(SuggestionViewHolder holder, String publishedTime) {
        if (publishedTime == null)
            publishedTime = "";

        holder.viewsView.setText(TextFormatter.formatPublishedDate(context, publishedTime));
    }

    // retrieve size of data
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // data binding for views
    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        SearchModel searchModel = items.get(position);
        if (searchModel != null) {
            SnippetVideo snippetVideo = searchModel.getSnippet();
            if (snippetVideo != null) {
                String title = snippetVideo.getTitle();
                // When the title is null or empty, setText is skipped, so the view keeps whatever
                // text it already had.
                if (title != null && !title.isEmpty()) holder.titleView.setText(title);

                String channel = snippetVideo.getChannelTitle();
                if (channel != null && !channel.isEmpty()) holder.channelView.setText(channel);

                String urlImage = null;
                // The medium thumbnail is preferred and the default one is the fallback; if both
                // are missing, no image request is made.
                if (snippetVideo.getThumbnails().getMedium() != null)
                    urlImage = snippetVideo.getThumbnails().getMedium().getUrl();
                else if (snippetVideo.getThumbnails().getmDefault() != null)
                    urlImage = snippetVideo.getThumbnails().getmDefault().getUrl();

                if (urlImage != null && !urlImage.isEmpty()) {
                    // Glide ties the request to the context, shows loading_thumbnail while
                    // fetching and no_thumbnail if loading fails, and center-crops the result into
                    // the row.
                    RequestBuilder<Drawable> request = Glide.with(context).load(urlImage);
                    request.placeholder(R.drawable.loading_thumbnail);
                    request.error(R.drawable.no_thumbnail);
                    request.centerCrop();
                    request.into(holder.thumbnailView);
                }

                setPublishedDate(holder, snippetVideo.getPublishedAt());
            }
        }
    }

    // inflate view (load layout item_suggestion.xml)
    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing the parent
        // still applies the layout params from item_suggestion.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_suggestion, parent, false);
        return new SuggestionViewHolder(view);
    }

}
