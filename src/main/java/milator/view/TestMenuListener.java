/*
 * Shows a share dialog with a fixed sample text when menu position 0 is selected; other positions
 * do nothing.
 */
package milator.view;

class TestMenuListener implements ItemSelectionCallback {
  final TestActivity activity;
    
  TestMenuListener(TestActivity a) {
    activity = a;
  }

  public void onItemSelected(int position) {
    if (position == 0) {
      new ShareDialog(activity, "Skied 21 miles, 100ft at Squaw (http://slopes.example)", false).show();
    }
  }
}
