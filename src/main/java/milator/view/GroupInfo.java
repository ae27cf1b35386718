package milator.view;

/**
 * Inclusive index range [start, end] of one run of same-category points. end is -1 until the run
 * is closed.
 */
public class GroupInfo {
	public int type;  /* Type of features in the group  */
	public int start; /* INDEX on which this group starts */
	public int end;  /* Last index in this group */


	final GroupedListAdapter owner;
	
	public GroupInfo(GroupedListAdapter owner, int type, int start, int end) {
		this.owner = owner;
		this.type = type; this.start = start; this.end = end;
		
	}
	

}
