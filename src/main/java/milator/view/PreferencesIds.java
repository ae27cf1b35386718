package milator.view;

public final class PreferencesIds {
  /**
   * A compile-time constant. Readers inline it, so a change needs them recompiled.
   */
  public static final int preferences = 2131034112;
}
