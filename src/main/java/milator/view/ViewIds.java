/*
 * Holds 138 named int view identifiers in a final class. OptionsView and PoiListAdapter pass
 * several of them to findViewById to locate their widgets. The 138 values are distinct and fill
 * one unbroken run, so each value names exactly one constant here. The blank lines only group the
 * declarations; values are not assigned in declaration order.
 */
package milator.view;

public final class ViewIds {
  /**
   * empty and list are declared in reverse value order: list holds the smaller value.
   */
  public static final int empty = 2131099746;
  public static final int list = 2131099745;
  public static final int optScrollView = 2131099747;
  /**
   * OptionsView appends the verbose-mode debug block into the container found under this id.
   */
  public static final int allViewsContainer = 2131099748;
  /**
   * OptionsView looks this id up inside the separately inflated debug layout, not the main options
   * layout, and only in verbose mode.
   */
  public static final int domain = 2131099727;
  /**
   * From metric through cancel, each id locates one OptionsView widget, a spinner, text field,
   * checkbox or button; values rise by one per line.
   */
  public static final int metric = 2131099749;
  public static final int weight = 2131099750;
  public static final int skiertype = 2131099751;
  public static final int interval = 2131099752;
  public static final int email = 2131099753;
  public static final int exportto = 2131099754;
  public static final int sensitivity = 2131099755;
  public static final int showvertstats = 2131099756;
  public static final int statsfromfirstlift = 2131099757;
  public static final int lifelongsummary = 2131099758;
  public static final int disablestatsexport = 2131099759;
  public static final int disableuploadproxy = 2131099760;
  public static final int save = 2131099761;
  public static final int cancel = 2131099762;
  /**
   * PoiListAdapter reads rightIcon and secondLine from each row, together with topLeft declared
   * further down.
   */
  public static final int leftText = 2131099763;
  public static final int rightIcon = 2131099764;
  public static final int secondLine = 2131099765;
  
  public static final int icon = 2131099690;
  public static final int title = 2131099691;
  public static final int expanded_menu = 2131099692;
  public static final int checkbox = 2131099693;
  public static final int shortcut = 2131099694;
  public static final int radio = 2131099695;
  public static final int edit_query = 2131099696;
  public static final int search_bar = 2131099697;
  public static final int search_badge = 2131099698;
  public static final int search_button = 2131099699;
  public static final int search_edit_frame = 2131099700;
  public static final int search_mag_icon = 2131099701;
  public static final int search_plate = 2131099702;
  public static final int search_src_text = 2131099703;
  public static final int search_close_btn = 2131099704;
  /**
   * Within the search block, search_voice_btn, search_go_btn and submit_area appear in falling
   * value order, unlike the rising values around them.
   */
  public static final int search_voice_btn = 2131099707;
  public static final int search_go_btn = 2131099706;
  public static final int submit_area = 2131099705;
  public static final int dialog = 2131099662;
  public static final int dropdown = 2131099663;
  public static final int none = 2131099664;
  public static final int normal = 2131099648;
  public static final int listMode = 2131099649;
  public static final int tabMode = 2131099650;
  public static final int useLogo = 2131099651;
  public static final int showHome = 2131099652;
  public static final int homeAsUp = 2131099653;
  public static final int showTitle = 2131099654;
  public static final int showCustom = 2131099655;
  public static final int disableHome = 2131099656;
  public static final int never = 2131099657;
  public static final int ifRoom = 2131099658;
  public static final int always = 2131099659;
  public static final int withText = 2131099660;
  public static final int collapseActionView = 2131099661;
  public static final int beginning = 2131099665;
  public static final int middle = 2131099666;
  public static final int end = 2131099667;
  public static final int home = 2131099668;
  public static final int up = 2131099681;
  public static final int top_action_bar = 2131099680;
  public static final int action_bar = 2131099676;
  public static final int action_context_bar = 2131099677;
  public static final int action_bar_container = 2131099675;
  public static final int action_bar_root = 2131099674;
  public static final int action_bar_activity_content = 2131099669;
  public static final int action_bar_subtitle = 2131099683;
  public static final int action_bar_title = 2131099682;
  public static final int action_menu_presenter = 2131099671;
  public static final int split_action_bar = 2131099678;
  public static final int action_bar_overlay_layout = 2131099679;
  public static final int action_mode_close_button = 2131099684;
  public static final int activity_chooser_view_content = 2131099685;
  public static final int default_activity_button = 2131099688;
  public static final int expand_activities_button = 2131099686;
  public static final int image = 2131099687;
  public static final int list_item = 2131099689;
  public static final int progress_circular = 2131099672;
  public static final int progress_horizontal = 2131099673;
  public static final int action_menu_divider = 2131099670;
  public static final int about_info_text = 2131099709;
  public static final int textline = 2131099710;
  public static final int customPanel = 2131099739;
  public static final int buttonPanel = 2131099718;
  public static final int mainAboutPanel = 2131099708;
  public static final int mainPanel = 2131099715;
  public static final int helpline = 2131099767;
  public static final int footerPanel = 2131099717;
  public static final int name = 2131099768;
  public static final int firstline = 2131099769;
  /**
   * secondline differs from secondLine above only by letter case and holds a different value;
   * PoiListAdapter uses secondLine.
   */
  public static final int secondline = 2131099770;
  public static final int thirdline = 2131099772;
  public static final int topHolder = 2131099775;
  public static final int thirdlineLeft = 2131099771;
  public static final int middleSpacer = 2131099777;
  public static final int exportButton = 2131099776;
  public static final int leftSpacer = 2131099723;
  public static final int parentPanel = 2131099722;
  public static final int message = 2131099721;
  public static final int rightSpacer = 2131099726;
  public static final int button1 = 2131099724;
  public static final int button2 = 2131099725;
  public static final int liftPanel = 2131099742;
  public static final int lifticon = 2131099743;
  public static final int liftName = 2131099744;
  /**
   * PoiListAdapter writes each point's name into the label found under this id.
   */
  public static final int topLeft = 2131099766;
  public static final int rightText = 2131099774;
  public static final int topRight = 2131099773;
  public static final int right_arrow_button = 2131099720;
  public static final int left_arrow_button = 2131099719;
  public static final int myLocationButton = 2131099714;
  public static final int viewPoisButton = 2131099713;
  public static final int recordButton = 2131099712;
  public static final int okButton = 2131099711;
  public static final int playButton = 2131099780;
  public static final int summaryButton = 2131099778;
  public static final int selectAll = 2131099779;
  public static final int viewButton = 2131099781;
  public static final int statsButton = 2131099782;
  public static final int leftButton = 2131099783;
  public static final int rightButton = 2131099784;
  public static final int preferences = 2131099785;
  public static final int contentPanel = 2131099716;
  
  /**
   * The last block takes values from inside the run, between domain and customPanel, rather than
   * continuing after preferences.
   */
  public static final int buy_button = 2131099733;
  public static final int item_choices = 2131099732;
  public static final int owned_items = 2131099735;
  public static final int log = 2131099736;
  public static final int item_name = 2131099737;
  public static final int item_quantity = 2131099738;
  public static final int refresh_item_list = 2131099730;
  public static final int payload_text = 2131099729;
  public static final int description = 2131099728;
  public static final int payload_edit_button = 2131099734;
  public static final int inputKey = 2131099741;
  public static final int custom = 2131099740;
  public static final int billing_supported = 2131099731;
}
