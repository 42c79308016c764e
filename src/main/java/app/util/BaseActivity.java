/*
 * Gives each screen a context field, a toolbar set up from its layout, and small helpers.
 * Subclasses call setupToolbar after setContentView, since it finds the toolbar in the current
 * content view. The back arrow sends android.R.id.home, which onOptionsItemSelected turns into
 * onBackPressed, so it behaves like the system back key.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peldedor.belshare.R;

/**
 * Parent of the app's screens: the shared toolbar, string and keyboard helpers. The toolbar's
 * back arrow closes the screen.
 */
public class BaseActivity extends AppCompatActivity {
    /** This screen, set before the subclass builds its views. */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so code reached from the superclass's onCreate already sees
        // it.
        context = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Installs the layout's toolbar_default as the action bar with the given title; showBack
     * shows the back arrow, which finishes the screen. Layouts without that toolbar keep none.
     */
    public void setupToolbar(String title, boolean showBack) {
        // findViewById searches the content view, so this returns early when called before
        // setContentView.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(showBack);
        actionBar.setDisplayShowHomeEnabled(showBack);
        actionBar.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The text of a string resource in the current locale. */
    public String getResString(int resId) {
        return getResources().getString(resId);
    }

    /** Hides the soft keyboard from the focused view, if any. */
    public void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            // The focused view's window token picks the window whose keyboard is hidden; flags 0
            // asks for no special conditions.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * No screen shows a progress dialog of its own: the API classes show theirs and close it at
     * the reply, so there is nothing to close here.
     */
    public void hideProgress() {
    }
}
