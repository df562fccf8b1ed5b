/*
 * Lists the names from one string array and, on a tap, passes the entry at the same position of a
 * parallel id array to MainActivity.openChannel.
 */
package app.channel;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.lorvilio.dianaplay.R;
import com.lorvilio.dianaplay.main.MainActivity;

/**
 * Tab 1: the channels of R.array.channel_names; a tap opens that channel's videos.
 */
public class ChannelListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.channel_names)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // channel_names and channel_ids are matched only by position, so both arrays must keep the
        // same order and length; a tap on row 0 opens the first id.
        String channelId = getResources().getStringArray(R.array.channel_ids)[position];
        ((MainActivity) requireActivity()).openChannel(channelId);
    }
}
