/*
 * Logs settings and onboarding choices to Flurry analytics. Each method builds a one-entry
 * parameter map and records it under the caller's event id, or under a fixed lock id. Each one
 * catches any Throwable, so a failed log does not reach the caller. Several pairs of methods share
 * a parameter key: one records the user's choice and the other records the preset value, so both
 * land under the same key.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class FlurryEvents {
    /**
     * Biometric add-on choices. logPlusModeSelection sends the constant's name as the value.
     */
    public enum PlusMode {
        PLUS_MODE_FINGERPRINT,
        PLUS_MODE_FACE_ID,
        PLUS_MODE_NONE
    }

    /**
     * Lock screen styles: a normal number style and a normal pattern style, each with four
     * variants. logStyleSelection sends the constant's name.
     */
    public static enum StyleType {
        STYLE_NUMBER_NORMAL,
        STYLE_NUMBER_1,
        STYLE_NUMBER_2,
        STYLE_NUMBER_3,
        STYLE_NUMBER_4,
        STYLE_PATTERN_NORMAL,
        STYLE_PATTERN_1,
        STYLE_PATTERN_2,
        STYLE_PATTERN_3,
        STYLE_PATTERN_4;

    }

    /**
     * Sends the fixed value number under click_times. The other counter-style methods below follow
     * the same pattern with their own keys.
     */
    public static void logClickTimes(String eventId) {
        try {
            Map params = new HashMap();
            params.put("click_times", "number");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * true maps to on and false to off under video_volume_on_app_lock.
     * logAppLockVideoVolumeDefaultOff uses the same key with default_off.
     */
    public static void logAppLockVideoVolume(String eventId, boolean on) {
        try {
            Map params = new HashMap();
            params.put("video_volume_on_app_lock", on ? "on" : "off");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logAppLockVideoVolumeDefaultOff(String eventId) {
        try {
            Map params = new HashMap();
            params.put("video_volume_on_app_lock", "default_off");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares video_volume_on_home_screen with logHomeScreenVideoVolume, which sends on or off.
     */
    public static void logHomeScreenVideoVolumeDefaultOff(String eventId) {
       try {
           Map params = new HashMap();
           params.put("video_volume_on_home_screen", "default_off");
           FlurryAgent.logEvent(eventId, params);
       } catch(Throwable e) {
           e.printStackTrace();
       }
    }

    /**
     * Shares visible_line with logVisibleLine, whose values are visible and invisible.
     */
    public static void logVisibleLineDefaultOn(String eventId) {
        try {
           Map params = new HashMap();
           params.put("visible_line", "default_on");
           FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares magic_animation_switch with logMagicAnimationSwitch, which sends on or off.
     */
    public static void logMagicAnimationDefaultOff(String eventId) {
        try {
           Map params = new HashMap();
           params.put("magic_animation_switch", "default_off");
           FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares vibration_switch with logVibrationSwitch, which sends on or off.
     */
    public static void logVibrationDefaultOff(String eventId) {
        try {
           Map params = new HashMap();
           params.put("vibration_switch", "default_off");
           FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logIntroductionSeen(String eventId) {
        try {
            Map params = new HashMap();
            params.put("introduction_seen", "number");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logHomeScreenVideoVolume(String eventId, boolean on) {
        try {
            Map params = new HashMap();
            params.put("video_volume_on_home_screen", on ? "on" : "off");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logVisibleLine(String eventId, boolean visible) {
        try {
            Map params = new HashMap();
            params.put("visible_line", visible?"visible": "invisible");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logMagicAnimationSwitch(String eventId, boolean on) {
        try {
            Map params = new HashMap();
            params.put("magic_animation_switch", on ? "on" : "off");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Counter style: the fixed value number under later_draw_overall_permission.
     */
    public static void logLaterDrawOverallPermission(String eventId) {
        try {
            Map params = new HashMap();
            params.put("later_draw_overall_permission", "number");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logVibrationSwitch(String eventId, boolean on) {
        try {
            Map params = new HashMap();
            params.put("vibration_switch", on ? "on" : "off");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logLaterUsageDataPermission(String eventId) {
        try {
            Map params = new HashMap();
            params.put("later_usage_data_permission", "number");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logEmailAddrConfig(String eventId) {
        try {
            Map params = new HashMap();
            params.put("email_addr_config", "number");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares email_addr_setup with logEmailAddrSetup, which sends true or false as text.
     */
    public static void logEmailAddrDefault(String eventId) {
        try {
            Map params = new HashMap();
            params.put("email_addr_setup", "default_none");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logEmailAddrSetup(String eventId, boolean isSetUp) {
        try {
            Map params = new HashMap();
            params.put("email_addr_setup", isSetUp ? "true" : "false");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * true gives lock_on_screen_off and false gives 5_min_after_screen_off. logDrawStrategyDefault
     * reports default_lock_on_screen_off under the same key.
     */
    public static void logDrawStrategySelection(String eventId, boolean lockOnScreenOff) {
        try {
            Map params = new HashMap();
            params.put("draw_strategy_selection", lockOnScreenOff ? "lock_on_screen_off" : "5_min_after_screen_off");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logDrawStrategyDefault(String eventId) {
        try {
            Map params = new HashMap();
            params.put("draw_strategy_selection", "default_lock_on_screen_off");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fixed event id flurry.event_id.lock with lock_type set to activity.
     * logLockWindowType sends window under the same id.
     */
    public static void logLockActivityType() {
        try {
            Map params = new HashMap();
            params.put("lock_type", "activity");
            FlurryAgent.logEvent("flurry.event_id.lock", params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logLockWindowType() {
        try {
            Map params = new HashMap();
            params.put("lock_type", "window");
            FlurryAgent.logEvent("flurry.event_id.lock", params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares plus_mode_selection with logPlusModeSelection, using default_none as the preset
     * value.
     */
    public static void logPlusModeDefault(String eventId) {
        try {
            Map params = new HashMap();
            params.put("plus_mode_selection", "default_none");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the PlusMode constants for the one whose ordinal matches mode. values() holds every
     * constant, so a match is always found and the map gets mode.name(), for example
     * PLUS_MODE_FACE_ID. A null mode throws on ordinal(), the catch swallows it, and nothing is
     * logged.
     */
    public static void logPlusModeSelection(String eventId, PlusMode mode) {
        try {
            Map params = new HashMap();
            PlusMode[] modes = PlusMode.values();
            int count = modes.length;
            int index = 0;
            while(index < count) {
                if(modes[index].ordinal() != mode.ordinal()) {
                    ++index;
                } else {
                    params.put("plus_mode_selection", mode.name());
                    break;
                }
            }
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * true gives pattern and false gives pin_code.
     */
    public static void logBaseModeSelection(String eventId, boolean isPattern) {
        try {
            Map params = new HashMap();
            params.put("base_mode_selection", isPattern ? "pattern" : "pin_code");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same scan as logPlusModeSelection, so STYLE_PATTERN_2 is sent as STYLE_PATTERN_2
     * and a null style logs nothing.
     */
    public static void logStyleSelection(String eventId, StyleType style) {
        try {
            Map params = new HashMap();
            StyleType[] styles = StyleType.values();
            int count = styles.length;
            int index = 0;
            while(index < count) {
                if(styles[index].ordinal() != style.ordinal()) {
                    ++index;
                } else {
                    params.put("style_selection", style.name());
                    break;
                }
            }
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the two grants to one of four labels. Both true gives Both granted, only
     * usageDataGranted gives UsageData granted only, only drawOverAllGranted gives DrawOverAll
     * granted only, and neither gives Neither granted.
     */
    public static void logGuidePermission(String eventId, boolean usageDataGranted, boolean drawOverAllGranted) {
        try {
            Map params = new HashMap();
            if(usageDataGranted && drawOverAllGranted) {
                params.put("guide_permission", "Both granted");
            } else if(usageDataGranted) {
                    params.put("guide_permission", "UsageData granted only");
                 } else if(drawOverAllGranted) {
                          params.put("guide_permission", "DrawOverAll granted only");
                        } else {
                 params.put("guide_permission", "Neither granted");
        }
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Counter style: the fixed value number under skip_guide_permission.
     */
    public static void logSkipGuidePermission(String eventId) {
        try {
            Map params = new HashMap();
            params.put("skip_guide_permission", "number");
            FlurryAgent.logEvent(eventId, params);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
