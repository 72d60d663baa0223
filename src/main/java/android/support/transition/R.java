package android.support.transition;

public final class R {
  public static final class id {
    public static final int async = 2131230772;
    public static final int blocking = 2131230780;
    public static final int forever = 2131230879;
    public static final int ghost_view = 2131230882;
    public static final int normal = 2131231069;
    public static final int parent_matrix = 2131231096;
    public static final int save_image_matrix = 2131231156;
    public static final int save_non_transition_alpha = 2131231157;
    public static final int save_scale_type = 2131231158;
    public static final int tag_transition_group = 2131231237;
    public static final int transition_position = 2131231267;
    public static final int transition_transform = 2131231269;
    public static final int action_container = 2131230735;
    public static final int action_divider = 2131230737;
    public static final int action_image = 2131230738;
    public static final int action_text = 2131230744;
    public static final int actions = 2131230745;
    public static final int chronometer = 2131230803;
    public static final int icon = 2131230894;
    public static final int icon_group = 2131230895;
    public static final int info = 2131230917;
    public static final int italic = 2131230924;
    public static final int line1 = 2131230983;
    public static final int line3 = 2131230984;
    public static final int notification_background = 2131231070;
    public static final int notification_main_column = 2131231071;
    public static final int notification_main_column_container = 2131231072;
    public static final int right_icon = 2131231127;
    public static final int right_side = 2131231128;
    public static final int text = 2131231239;
    public static final int text2 = 2131231240;
    public static final int time = 2131231255;
    public static final int title = 2131231256;
    public static final int transition_current_scene = 2131231265;
    public static final int transition_layout_save = 2131231266;
    public static final int transition_scene_layoutid_cache = 2131231268;
  }
}
