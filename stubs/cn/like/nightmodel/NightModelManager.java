// Stand-in for the night-mode library (cn.like.nightmodel): night mode dims the attached activities' windows.
package cn.like.nightmodel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NightModelManager {
    private static final NightModelManager instance = new NightModelManager();
    private final List<Activity> activities = new ArrayList<>();
    private boolean night;

    public static NightModelManager getInstance() {
        return instance;
    }

    public void attach(Activity activity) {
        activities.add(activity);
    }

    public void detach(Activity activity) {
        activities.remove(activity);
    }

    public void applyNightModel(Activity activity) {
        night = true;
        applyAll();
    }

    public void applyDayModel(Activity activity) {
        night = false;
        applyAll();
    }

    private void applyAll() {
        for (Activity activity : activities) {
            ((FrameLayout) activity.getWindow().getDecorView()).setForeground(night ? new ColorDrawable(0x99000000) : null);
        }
    }
}
