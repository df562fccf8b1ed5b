/*
 * Implemented by the list fragments to receive the tapped row's view and position.
 */
package app.video.core.ui.listener;

import android.view.View;

public interface VideoClickListener {
    void onItemClick(View view, int position);
}
