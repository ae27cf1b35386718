/*
 * Builds a ski summary panel from an inflated layout: a content panel of label and value rows for
 * days, lifts, runs and each trail colour, plus a grey footer naming the units. setSummary or
 * setDays store the data, and refresh rebuilds both panels from it, so refresh must follow a
 * setter for changes to show. Each row view is inflated once and cached in its field; later
 * refreshes only rewrite its right-hand text. Rows whose statistics are null are left out.
 */
package milator.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import milator.analysis.DaySummaries;
import milator.analysis.SkiSummary;
import milator.analysis.TrailStats;
import milator.tracks.FeatureList;
import milator.tracks.UserOptions;
import milator.util.SeasonDates;

public class SummaryPanelView {
  private LinearLayout root;

  private View liftsView;

  private View runsView;

  private View greenView;

  private View blueView;

  private View blackView;

  private View unknownView;

  private View redView;

  private View daysView;

  private SkiSummary summary;

  private DaySummaries days;

  private LinearLayout contentPanel;

  private LinearLayout footerPanel;

  private TextView footerText;

  @SuppressWarnings("unused")
private int labelLength = "9 green trails".length();

  private LayoutInflater inflater;
  
  /**
   * Options singleton read for the units and the vertical flag when building the footer text.
   */
  UserOptions config = UserOptions.getInstance();
  
  /**
   * Inflates the summary layout once and keeps its content and footer panels, which every refresh
   * clears and refills.
   */
  public SummaryPanelView(Context context) {
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	root = (LinearLayout)inflater.inflate(LayoutIds.summary_view, null);
  	contentPanel = (LinearLayout)root.findViewById(ViewIds.contentPanel);
  	footerPanel = (LinearLayout)root.findViewById(ViewIds.footerPanel);
  }

  /**
   * Inflates a new line only when no cached view is passed, and sets the coloured left label only
   * then; the right text is rewritten on every call. A reused line therefore keeps the label and
   * colour it was first given.
   */
  private View fillLine(View original, String label, String text, int textColor) {
    View line = original;
    if (line == null) {
      line = inflater.inflate(LayoutIds.summary_line, null);
      TextView ltv = ((TextView)line.findViewById(ViewIds.leftText));
      ltv.setTextColor(textColor);
      ltv.setText(label);
    }
    TextView rtv = ((TextView)line.findViewById(ViewIds.rightText));
    rtv.setText(text);
    return line;
  }

  /**
   * Lifts give only the count, so 3 gives "3 Lifts". Other types get a count phrase, then distance
   * with its unit, max and average speed, and duration, plus vertical when enabled; a blue trail
   * with count 4 starts "4 blue trails, " and then the distance.
   */
  private String describeStats(TrailStats trail, short type) {
    final int n = trail.count;
    final String result;

    if (type == FeatureList.TYPE_LIFT) {
      result = n + " Lifts";
    } else {
      StringBuffer desc = new StringBuffer();
      if (type == FeatureList.TYPE_RUN) {
        desc.append(n + " Runs");
      } else if (type == FeatureList.TYPE_GREEN) {
        desc.append(n + " green trails");
      } else if (type == FeatureList.TYPE_BLUE) {
        desc.append(n + " blue trails");
      } else if (type == FeatureList.TYPE_BLACK) {
        desc.append(n + " black trails");
      } else if (type == FeatureList.TYPE_RED) {
          desc.append(n + " red trails");
      }

      // Unknown trails have no count phrase, so the separator is skipped and the text starts with
      // the distance.
      if (type != FeatureList.TYPE_UNKNOWN) {
        desc.append(", ");
      }
  	  UserOptions options = UserOptions.getInstance();
      String maxSpeed = options.formatSpeed(trail.maximum);
      String avgSpeed = options.formatSpeed(trail.average);
      String duration = SeasonDates.formatDuration(trail.time);
      // The distance unit is appended with no space, while the altitude below gets a space before
      // its unit.
      String dist = options.formatDistance(trail.distance) + options.getDistanceUnit();
      desc.append(dist + ", " + maxSpeed + " max, " + avgSpeed + " avg, " + duration);
      if (options.isShowVertical()) {
          desc.append(", " + options.formatAltitude(trail.altitude) + " " + options.getAltitudeUnit());
      }
      result = desc.toString();
    }
    return result;
  }

  private void addToFooter(View v) {
    footerPanel.addView(v);
  }

  /**
   * Each row builder follows this pattern: null stats give a null row, which refresh skips;
   * otherwise the cached line is filled, or created if not yet made.
   */
  private View buildLiftsRow() {
    View v = null;
    TrailStats lift = summary.getLift();
    if (lift != null) {
      String text = describeStats(lift, FeatureList.TYPE_LIFT);
      liftsView = fillLine(liftsView, "Lifts:", text, Color.BLACK);
      v = liftsView;
    }
    return v;
  }

  private View buildRunsRow() {
    View v = null;
    TrailStats trail = summary.getRun();
    if (trail != null) {
      String text = describeStats(trail, FeatureList.TYPE_RUN);
      runsView = fillLine(runsView, "Runs:", text, Color.BLACK);
      v = runsView;
    }
    return v;
  }

  private View buildGreenRow() {
    View v = null;
    TrailStats trail = summary.getGreen();
    if (trail != null) {
      String text = describeStats(trail, FeatureList.TYPE_GREEN);
      greenView = fillLine(greenView, "Green Trails:", text,
        SummaryPanel.greenColor);
      v = greenView;
    }
    return v;
  }

  private View buildBlueRow() {
    View v = null;
    TrailStats trail = summary.getBlue();
    if (trail != null) {
        String text = describeStats(trail, FeatureList.TYPE_BLUE);
        blueView = fillLine(blueView, "Blue Trails:", text,
          SummaryPanel.blueColor);
      v = blueView;
    }
    return v;
  }

  private View buildBlackRow() {
    View row = null;
    TrailStats trail = summary.getBlack();
    if (trail != null) {
      String text = describeStats(trail, FeatureList.TYPE_BLACK);
      blackView = fillLine(blackView, "Black Trails:", text,
        SummaryPanel.rhombusColor);
      row = blackView;
    }
    return row;
  }

  private View buildUnknownRow() {
    View v = null;
    TrailStats trail = summary.getUnknown();
    if (trail != null) {
      String text = describeStats(trail, FeatureList.TYPE_UNKNOWN);
      unknownView = fillLine(unknownView, "Unknown:", text,
        SummaryPanel.unknownColor);
      v = unknownView;
    }
    return v;
  }

  private View buildRedRow() {
    View v = null;
    TrailStats trail = summary.getRed();
    if (trail != null) {
        String text = describeStats(trail, FeatureList.TYPE_RED);
        redView = fillLine(redView, "Red Trails:", text,
          SummaryPanel.redColor);
      v = redView;
    }
    return v;
  }

  private View buildDaysRow() {
    View v = null;
    if (days != null) {
      String text = days.getDays() + " days";
      daysView = fillLine(daysView, "Days:", text, Color.BLACK);
      v = daysView;
    }
    return v;
  }
  
  /**
   * Names the units the row values use, distance and then speed, adding the vertical unit only
   * when vertical display is on.
   */
  private String buildDistanceText() {
      String description = "Dist in " + config.getDistanceUnit() +
      ", speed in " + config.getSpeedUnit();
	  if (config.isShowVertical()) {
		  description += ", Vert in " + config.getAltitudeUnit();
	  }
	  return description;
	}

  /**
   * Creates the footer text view lazily and reuses it, but resets its text on each call so unit
   * changes show after a refresh.
   */
  private TextView getSummaryFooter() {
    if (footerText == null) {
      footerText = newTextView(false);
      footerText.setGravity(Gravity.CENTER);
      footerText.setBackgroundColor(Color.GRAY);
    }
    if (footerText != null) {
      String description = buildDistanceText();
      footerText.setText(description);
    }
    return footerText;
  }

  /**
   * Inflates the platform one-line list item; flush left-aligns it and centres it vertically, and
   * every view gets a dim divider drawn below it.
   */
  TextView newTextView(boolean flush) {
    TextView tv = (TextView)
        inflater.inflate(android.R.layout.simple_list_item_1, null);
    if (flush) {
      tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }
    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
      android.R.drawable.divider_horizontal_dim_dark);
    return tv;
  }

  /**
   * Both panels are cleared before rows are re-added, because a cached row still attached to its
   * old parent cannot be added again. Rows go in this order: days, lifts, runs, then black, blue,
   * green, unknown and red.
   */
  public void refresh() {
    contentPanel.removeAllViews();
    footerPanel.removeAllViews();
    if (days != null) {
      View row = buildDaysRow();
      if (row != null) {
        contentPanel.addView(row);
      }
    }
    // Without a summary only the days row can show and the footer stays empty.
    if (summary != null) {
      View row = buildLiftsRow();
      if (row != null) {
        contentPanel.addView(row);
      }
      row = buildRunsRow();
      if (row != null) {
        contentPanel.addView(row);
      }
      row = buildBlackRow();
      if (row != null) {
        contentPanel.addView(row);
      }
      row = buildBlueRow();
      if (row != null) {
        contentPanel.addView(row);
      }
      row = buildGreenRow();
      if (row != null) {
        contentPanel.addView(row);
      }
      row = buildUnknownRow();
      if (row != null) {
        contentPanel.addView(row);
      }
      row = buildRedRow();
      if (row != null) {
          contentPanel.addView(row);
        }

      TextView summaryFooter = getSummaryFooter();
      if (summaryFooter != null) {
        addToFooter(summaryFooter);
      }
    }
  }

  /**
   * Clears any day data so a plain summary shows no days row.
   */
  public void setSummary(SkiSummary summary) {
    days = null;
    this.summary = summary;
  }

  public void setDays(DaySummaries days) {
    // The summary is set first because setSummary clears days; swapping these two lines would lose
    // the days.
    setSummary(days.getSummary());
    this.days = days;
  }
  
  View getView() {
    return root;
  }
}
