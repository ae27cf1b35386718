/*
 * Constant table of layout resource ids kept as plain ints, so inflating code can name layouts
 * without the generated resource class. The values run consecutively upward, one per layout, in
 * alphabetical order of name.
 */
package milator.view;

/**
 * Int ids of the layouts handed to inflate and setContentView; res/values/public.xml pins each
 * layout to the same value.
 */
public final class LayoutIds {
  /**
   * Each value must match the id pinned for that name in res/values/public.xml; if only one side
   * changes, inflate and setContentView receive an id that names another layout or none at all.
   */
  public static final int about_info = 2130903040;
  public static final int action_view_map_bar = 2130903041;
  public static final int bidir_iter_controls = 2130903042;
  public static final int debug_opt_views = 2130903043;
  public static final int dist_bearing = 2130903044;
  public static final int key_input_screen = 2130903045;
  public static final int lift_entry = 2130903046;
  public static final int list_view_empty_in_frame = 2130903047;
  public static final int map_locating = 2130903048;
  public static final int options_view = 2130903049;
  public static final int padded_text_image = 2130903050;
  public static final int pick_choices = 2130903051;
  public static final int poi_entry = 2130903052;
  public static final int poi_info = 2130903053;
  public static final int run_entry = 2130903054;
  public static final int summary_line = 2130903055;
  public static final int summary_view = 2130903056;
  public static final int top_holder_in_mapview = 2130903057;
  public static final int track_footer = 2130903058;
  public static final int track_header = 2130903059;
  public static final int trail_entry = 2130903060;
  public static final int two_horizontal_buttons = 2130903061;
  public static final int waypoint_help = 2130903062;
}
