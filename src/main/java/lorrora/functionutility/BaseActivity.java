package lorrora.functionutility;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's own activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Where a subclass sets up its views.
     */
    protected abstract void initViews();
}
