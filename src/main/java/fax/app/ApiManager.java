package fax.app;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

import core.AppDatabase;

/**
 * The app-wide access point: the app's strings and its database.
 */
public class ApiManager {
    public static final DatabaseDefinition database = FlowManager.getDatabase(AppDatabase.class);
    private static final ApiManager instance = new ApiManager();

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return instance;
    }

    public String getString(int resId) {
        return FlowManager.getContext().getString(resId);
    }

    public String getFormattedString(int resId, Object... formatArgs) {
        return FlowManager.getContext().getString(resId, formatArgs);
    }
}
