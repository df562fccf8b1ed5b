/*
 * Builds a channel's video list: onCreateView inflates a RecyclerView and starts a channel search,
 * and the callback, which ApiClient runs on the main thread, stores the rows and attaches a
 * SuggestionAdapter. A tap turns the tapped search row into a VideoModel and asks MainActivity to
 * open it for watching. The videos field links the callback and onItemClick; taps can only arrive
 * once the adapter exists, which is after videos is set.
 */
package app.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.search.SearchResponse;
import app.video.core.ui.listener.VideoClickListener;

import com.lorvilio.dianaplay.R;
import com.lorvilio.dianaplay.common.entity.SearchModel;
import com.lorvilio.dianaplay.common.entity.VideoModel;
import com.lorvilio.dianaplay.main.MainActivity;
import com.lorvilio.dianaplay.module.watch.SuggestionAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The newest videos of the channel in the "channelId" argument. A failed request leaves the list
 * empty.
 */
public class ChannelVideosFragment extends Fragment implements VideoClickListener {
    /**
     * Search rows in adapter order; set only when a response body arrives.
     */
    private List<SearchModel> videos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_videos, container, false);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The fragment must be created with a "channelId" entry in its arguments; requireArguments
        // throws if none were set.
        String channelId = (String) requireArguments().getSerializable("channelId");
        // Up to 25 video results with snippets, newest first.
        ApiClient.searchChannelVideos(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                // A response with an error status has a null body, so the list gets no adapter,
                // just as on failure.
                if (response.body() != null) {
                    videos = response.body().getItems();
                    list.setAdapter(new SuggestionAdapter(list.getContext(), videos, ChannelVideosFragment.this));
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
            }
        }, "snippet", channelId, "video", 25, ApiConfig.apiKey);
        return list;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Search rows carry the id as an object, so only its videoId and the snippet are copied;
        // the new VideoModel has no statistics.
        SearchModel row = videos.get(position);
        VideoModel video = new VideoModel();
        video.setId(row.getId().getVideoId());
        video.setSnippet(row.getSnippet());
        ((MainActivity) requireActivity()).openWatching(video);
    }
}
