/*
 * Declares three package-private enums of fixed names for an event's category, action and label;
 * the outer class holds nothing else.
 */
package com.galravik.loopdevicecheck;

public class AnalyticsEvents {

    enum CATEGORY {
        BUTTON_CLICK
    }

    enum ACTION {
        PLAY_MUSIC,
        CHECK_LOOP_DEVICE,
        BANNER,
        ABOUT,
    }

    enum Label {
        DOESNT_SUPPORT_LOOP_DEVICE,
        MUSIC_ON,
        MUSIC_OFF,
        OPEN,
        SUPPORTS_LOOP_DEVICE,
        OPEN_ABOUT,
    }
}
