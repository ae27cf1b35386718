/*
 * Constant table of drawable resource ids kept as plain ints, so code can refer to drawables by
 * these names. The values run consecutively upward, one per drawable, in alphabetical order of
 * name.
 */
package milator.view;

/**
 * Int ids of the drawables the code sets on views, menus and notifications or decodes;
 * res/values/public.xml pins each drawable to the same value.
 */
public final class DrawableIds {
  /**
   * Each value must stay equal to the id pinned for that name in res/values/public.xml; changing
   * one side alone makes the code ask for a different or a missing drawable.
   */
  public static final int ball = 2130837504;
  public static final int bb_startrec = 2130837505;
  public static final int bb_stoprec = 2130837506;
  public static final int bb_view_pois_icon = 2130837507;
  public static final int berryski_icon = 2130837508;
  public static final int bluerectangle = 2130837509;
  public static final int doubleblack = 2130837510;
  public static final int doubleblue = 2130837511;
  public static final int empty = 2130837512;
  public static final int greencircle = 2130837513;
  public static final int homebutton = 2130837514;
  public static final int loading = 2130837515;
  public static final int maximized = 2130837516;
  public static final int minimized = 2130837517;
  public static final int myloc = 2130837518;
  public static final int redrectangle = 2130837519;
  public static final int rhombus = 2130837520;
  public static final int singlechair = 2130837521;
  public static final int startrec = 2130837522;
  public static final int stoprec = 2130837523;
  public static final int unknownrectangle = 2130837524;
  public static final int view_pois_icon = 2130837525;
}
