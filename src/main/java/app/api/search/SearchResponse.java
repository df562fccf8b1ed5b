/*
 * Gson target for a search list response; items is null when absent.
 */
package app.api.search;

import com.lorvilio.dianaplay.common.entity.SearchModel;

import java.util.List;

public class SearchResponse {
    private List<SearchModel> items;

    public List<SearchModel> getItems() {
        return items;
    }
}
