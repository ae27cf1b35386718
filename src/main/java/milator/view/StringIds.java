/*
 * Holds 40 named int constants in a final class. Each value is distinct and together they form one
 * unbroken run, each one above the smallest. Declaration order does not fully follow value order,
 * so nothing should assume a constant's position in the list matches its value.
 */
package milator.view;

public final class StringIds {
  /**
   * The first thirteen constants share the abc_ prefix and take consecutive values, apart from the
   * swapped pair below.
   */
  public static final int abc_action_mode_done = 2131427328;
  public static final int abc_action_bar_home_description = 2131427329;
  public static final int abc_action_bar_up_description = 2131427330;
  public static final int abc_action_menu_overflow_description = 2131427331;
  public static final int abc_searchview_description_search = 2131427332;
  public static final int abc_searchview_description_query = 2131427333;
  public static final int abc_searchview_description_clear = 2131427334;
  public static final int abc_searchview_description_submit = 2131427335;
  public static final int abc_searchview_description_voice = 2131427336;
  /**
   * These two are declared out of value order: the see_all entry holds the larger value and the
   * choose_application entry the smaller.
   */
  public static final int abc_activity_chooser_view_see_all = 2131427338;
  public static final int abc_activitychooserview_choose_application = 2131427337;
  public static final int abc_shareactionprovider_share_with_application = 2131427339;
  public static final int abc_shareactionprovider_share_with = 2131427340;
  /**
   * From here each value is one more than the one above it, continuing the run without gaps to the
   * end.
   */
  public static final int hello = 2131427341;
  public static final int app_name = 2131427342;
  public static final int billing_not_supported_title = 2131427343;
  public static final int billing_not_supported_message = 2131427344;
  public static final int cannot_connect_title = 2131427345;
  public static final int cannot_connect_message = 2131427346;
  public static final int restoring_transactions = 2131427347;
  public static final int learn_more = 2131427348;
  public static final int help_url = 2131427349;
  public static final int buy = 2131427350;
  public static final int select_item = 2131427351;
  public static final int edit_payload = 2131427352;
  public static final int edit_payload_title = 2131427353;
  public static final int edit_payload_accept = 2131427354;
  public static final int edit_payload_clear = 2131427355;
  public static final int prompt_to_select_message = 2131427356;
  public static final int items_for_sale = 2131427357;
  public static final int items_info_next = 2131427358;
  public static final int back_button_help_text = 2131427359;
  public static final int items_you_own = 2131427360;
  public static final int recent_transactions = 2131427361;
  public static final int two_handed_sword = 2131427362;
  public static final int potions = 2131427363;
  public static final int android_test_canceled = 2131427364;
  public static final int android_test_purchased = 2131427365;
  public static final int android_test_item_unavailable = 2131427366;
  public static final int android_test_refunded = 2131427367;
}
