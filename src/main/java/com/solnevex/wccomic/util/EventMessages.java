package com.solnevex.wccomic.util;

import android.content.Intent;

import java.util.List;

/**
 * The EventBus events.
 */
public class EventMessages {

    /** The shelf edit bar: enter edit mode, leave it, or a tap on its button clickPosition. */
    public static class EditBarEvent {
        public static final int TYPE_ENTER = 1;
        public static final int TYPE_EXIT = 2;
        public static final int TYPE_CLICK = 3;
        public final int type;
        public final int clickPosition;

        EditBarEvent(int type, int clickPosition) {
            this.type = type;
            this.clickPosition = clickPosition;
        }
    }

    /** The delete/details/share bar of a shelf. */
    public static class EditModeEvent extends EditBarEvent {
        public EditModeEvent(int type) {
            super(type, 0);
        }

        public EditModeEvent(int type, int clickPosition) {
            super(type, clickPosition);
        }
    }

    /** The favourites' delete/details bar. */
    public static class AddShelfEvent extends EditBarEvent {
        public AddShelfEvent(int type) {
            super(type, 0);
        }

        public AddShelfEvent(int type, int clickPosition) {
            super(type, clickPosition);
        }
    }

    /** A tap on the reading history's bottom bar. */
    public static class ShowOrHideEvent extends EditBarEvent {
        public ShowOrHideEvent(int type, int clickPosition) {
            super(type, clickPosition);
        }
    }

    public static class ActivityResultEvent {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /** A share's activity result: code is the request code, message the result code. */
    public static class ShareResultEvent {
        public final int code;
        public final int message;
        public final Intent extra;

        public ShareResultEvent(int requestCode, int resultCode, Intent data) {
            this.code = requestCode;
            this.message = resultCode;
            this.extra = data;
        }
    }

    /** Switches the main screen to tab tabIndex. */
    public static class CollectActionEvent {
        public final int tabIndex;

        public CollectActionEvent(int tabIndex) {
            this.tabIndex = tabIndex;
        }
    }

    /** How many shelf entries are selected. */
    public static class CollectCountEvent {
        public final int count;

        public CollectCountEvent(int count) {
            this.count = count;
        }
    }

    /** The favourites changed: 0 and 2 reload them, 1 empties them. */
    public static class CollectChangedEvent {
        public final int type;

        public CollectChangedEvent(int type) {
            this.type = type;
        }
    }

    /** A login (type 3) or logout (-1), with the login record. */
    public static class CollectEvent {
        public final int type;
        public final Object data;

        public CollectEvent(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public static class CartoonUpdateEvent {
        public final String cartoonId;

        public CartoonUpdateEvent(String cartoonId) {
            this.cartoonId = cartoonId;
        }
    }

    public static class ColumnEvent {
        public final List<String> columns;
        public final int position;
        public final boolean updateColumns;

        public ColumnEvent(List<String> columns, int position, boolean updateColumns) {
            this.columns = columns;
            this.position = position;
            this.updateColumns = updateColumns;
        }
    }

    /** The three column filters: serial status, region and label. */
    public static class FilterEvent {
        public final String status;
        public final String address;
        public final String label;

        public FilterEvent(String status, String address, String label) {
            this.status = status;
            this.address = address;
            this.label = label;
        }
    }

    public static class RackChangeEvent {
        public static final int TYPE_REFRESH = 1;
        public static final int TYPE_RELOAD = 2;
        public final int type;

        public RackChangeEvent(int type) {
            this.type = type;
        }
    }

    public static class DayNightEvent {
        public final boolean isNight;

        public DayNightEvent(boolean isNight) {
            this.isNight = isNight;
        }
    }

    public static class FavoriteSyncEvent {
    }

    public static class RegisterOkEvent {
    }

    public static class ChannelEvent {
    }
}
