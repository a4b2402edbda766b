package apps.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's open screens, so that they can all be closed at once.
 */
public class ActiivtyStack {
    private static ActiivtyStack instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActiivtyStack getScreenManager() {
        if (instance == null) {
            instance = new ActiivtyStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.remove(activity);
        activities.push(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public void clearAllActivity() {
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
