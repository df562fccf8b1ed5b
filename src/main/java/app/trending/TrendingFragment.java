/*
 * Shows the popular videos handed over in the activity's intent: the JSON extra is parsed into
 * VideoModels, each is copied into a SearchModel row so SuggestionAdapter can display it, and a
 * tap opens the VideoModel at the same position. Rows are built in the same order as videos, so
 * one position indexes both lists. Without the extra both lists are empty and the screen shows no
 * rows.
 */
package app.trending;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.core.ui.listener.VideoClickListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvilio.dianaplay.R;
import com.lorvilio.dianaplay.common.entity.IdSearch;
import com.lorvilio.dianaplay.common.entity.SearchModel;
import com.lorvilio.dianaplay.common.entity.VideoModel;
import com.lorvilio.dianaplay.main.MainActivity;
import com.lorvilio.dianaplay.module.watch.SuggestionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0: the popular videos that LoadActivity passed to MainActivity as the "videos" extra.
 */
public class TrendingFragment extends Fragment implements VideoClickListener {
    /**
     * Starts empty so a missing extra still gives a list to iterate.
     */
    private List<VideoModel> videos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_videos, container, false);
        String json = requireActivity().getIntent().getStringExtra("videos");
        // The anonymous TypeToken subclass keeps the ArrayList<VideoModel> element type, which
        // Gson needs at run time to build VideoModel objects.
        if (json != null)
            videos = new Gson().fromJson(json, new TypeToken<ArrayList<VideoModel>>() {
            }.getType());
        List<SearchModel> rows = new ArrayList<>();
        for (VideoModel video : videos) {
            SearchModel row = new SearchModel();
            // A new SearchModel has a null id, so an IdSearch must be set before the video id can
            // be written into it.
            row.setId(new IdSearch());
            row.getId().setVideoId(video.getId());
            row.setSnippet(video.getSnippet());
            rows.add(row);
        }
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // This fragment is passed as the click listener, so taps come back to onItemClick with the
        // row position.
        list.setAdapter(new SuggestionAdapter(inflater.getContext(), rows, this));
        return list;
    }

    @Override
    public void onItemClick(View view, int position) {
        ((MainActivity) requireActivity()).openWatching(videos.get(position));
    }
}
