/*
 * Counts the days that passed the filter and holds one running SkiSummary. The first non-null
 * summary becomes the stored object, and later ones are merged into it.
 */
package milator.analysis;

public class DaySummaries {
     private int days;
     SkiSummary summary;

     public DaySummaries() {
          days = 0;
          summary = null;
     }

	public void addDay()
	{
		days++;
	}
	
	/**
	 * Null input is ignored once a summary exists, and while none exists it leaves the store null.
	 */
	public void addSummary(SkiSummary summary) {
		if (this.summary == null) {
			this.summary = summary;
		}
		else if (summary != null) {
			this.summary.mergeFrom(summary);
		}
	}
	

     public SkiSummary getSummary() {
          return summary;
     }

     public int getDays() {
          return days;
     }

     @Override
     public String toString() {
          return ("days = " + days) + "summary = " +
                  (summary == null ? "null" : summary.toString());

     }
}
