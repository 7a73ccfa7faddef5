package com.solnevex.wccomic.wedjet;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solnevex.wccomic.util.EventMessages;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's edit bar (delete, details, share) that replaces the tabs in edit mode. A tap
 * posts the button's position to the shelf being edited.
 */
public class LocalBottomTabHost extends LinearLayout {
    private final List<View> tabViews = new ArrayList<>();
    private int clickType;

    public LocalBottomTabHost(Context context) {
        this(context, null);
    }

    public LocalBottomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The bundle, container, pop index and hide index are taken as the tab hosts take them; this
     * bar hosts no fragment, and the caller's -1 marks no pop and no hidden button.
     */
    public void setup(Bundle savedInstanceState, int containerId, List<String> titles, List<Integer> icons,
                      int popIndex, int hideIndex) {
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            View tab = BottomTabHost.tabView(getContext(), titles.get(i), icons.get(i));
            tab.setOnClickListener(v -> onTabClick(position));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabViews.add(tab);
        }
        setSize(0);
    }

    /**
     * 0: the shelf is being edited (EditModeEvent), 1: the favourites (AddShelfEvent).
     */
    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    /**
     * As LocalBottomTabHostNew.setTabsEnabledState: with nothing selected no button works, with one
     * all do, with more only delete.
     */
    public void setSize(int selectedCount) {
        for (int i = 0; i < tabViews.size(); i++) {
            boolean enabled = selectedCount == 1 || (selectedCount > 1 && i == 0);
            tabViews.get(i).setSelected(enabled);
            tabViews.get(i).setClickable(enabled);
        }
    }

    private void onTabClick(int position) {
        if (clickType == 0) {
            EventBus.getDefault().post(new EventMessages.EditModeEvent(EventMessages.EditModeEvent.TYPE_CLICK, position));
        } else {
            EventBus.getDefault().post(new EventMessages.AddShelfEvent(EventMessages.AddShelfEvent.TYPE_CLICK, position));
        }
    }
}
