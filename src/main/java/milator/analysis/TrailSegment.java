package milator.analysis;

import milator.tracks.FeatureList;

/** This class represents a grouped trail/lift consolidated from the various
 * lift/trail by grouping like ski runs together and lift rides together 
 * */
public final class TrailSegment { 
    /**
     * Holds one of FeatureList's type constants. Only TYPE_LIFT and TYPE_RUN get special handling.
     */
    public short type;
    private String name;
    public TrailStats stats;

    /** Create a new trail segment 
     * @param type the type of segment, one of the type constants in FeatureList
     * @param name the label for the segment
     * @param stats the stats for the segment
     */
    public TrailSegment(short type, String name, TrailStats stats) {
        this.type = type;
        this.name = name;
        this.stats = stats;
    }
    /** Get the name of the segment */
    public String getName() {
        return name;
    }
    /** @return true if the segment is a lift */
    public boolean isLift() {
        return type == FeatureList.TYPE_LIFT;
    }

    /** 
     * Convert the trail segment into its xml representation
     * @return the xml representation of the trail segment
     */
    public String toXml() {
    	// A lift emits only its name. A RUN emits only an opening tag with its totals and no name.
    	// Other types emit a trail element with their totals and type label. Altitude is always
    	// written as a magnitude.
    	String xmlTag;
    	if (type == FeatureList.TYPE_LIFT) {
    		// CDATA stops markup characters in names from being parsed.
    		xmlTag = "<lift><![CDATA[" + getName() + "]]></lift>";
    	} else if (type ==  FeatureList.TYPE_RUN) {
            xmlTag = "<run d=\""
                + stats.distance + "\" max=\""
                + stats.maximum + "\" avg=\""
                + stats.average + "\" t=\""
                + stats.time + "\" a=\""
                + Math.abs(stats.altitude) + "\">";
    	} else { 
    		String tagLabel = FeatureList.typeName(type);
            xmlTag = "<trail d=\""
    			+ stats.distance + "\" max=\""
    			+ stats.maximum +  "\" avg=\""
    			+ stats.average +  "\" t=\""
    			+ stats.time + "\" type=\""
    			+ tagLabel + "\" a=\""
                + Math.abs(stats.altitude) + "\"><![CDATA["
    			+ getName() + "]]></trail>";
    	}
    	return xmlTag;
    }
    /** 
     * @return the trail/lift segment represented as a string with the
     * corresponding TrailStats preceded with the segment name. 
     */
    @Override
    public String toString() {  
        return (type == FeatureList.TYPE_LIFT ? "LIFT " : "TRAIL ")
        	+ name + ": " + stats.toString() ;
    }
}
