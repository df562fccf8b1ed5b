/*
 * Gson target for a videos list response; items is null when absent.
 */
package app.api.video;

import com.lorvilio.dianaplay.common.entity.VideoModel;

import java.util.List;

public class VideoResponse {
    private List<VideoModel> items;

    public List<VideoModel> getItems() {
        return items;
    }
}
