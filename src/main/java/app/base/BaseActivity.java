/*
 * Toggles the action bar's up arrow: subclasses call onShowFragment when a fragment covers the
 * main screen and onReturnToMain when it is gone, and an activity with no support action bar is
 * left unchanged.
 */
package app.base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the action bar's up arrow while a fragment stands over the main screen.
 */
public class BaseActivity extends AppCompatActivity {

    protected void onShowFragment() {
        updateNavigation(true);
    }

    protected void onReturnToMain() {
        updateNavigation(false);
    }

    protected void updateNavigation(boolean showUp) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(showUp);
    }
}
