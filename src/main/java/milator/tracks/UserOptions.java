/*
 * Holds the user's measurement and tracking preferences in a lazily created shared instance and
 * persists them as one XML element in a file under the install directory. The constructor reads
 * that file, so the first getInstance call performs the load. Setters change only memory until
 * save writes every field back under the attribute names loadOptions reads. Formatting methods
 * choose metric or imperial from unitSystem, and the export folder on external storage is created
 * on first request, cached, and retried after a failed creation.
 */
package milator.tracks;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.util.FileUtil;
import milator.util.UnitConverter;

public class UserOptions{
	static UserOptions instance = null;
	/**
	 * Indexed by unitSystem: 0 gives the metric pair and 1 the imperial pair.
	 */
	private static String unitNames[] = {
		"km,kgs", "miles, lbs"
	};
	private static String optionsFileName = "opts";
	private static String exportFolderName = "TrkExports";
	//keeps the user measuring system preferences
	//must persist between runs of the application

	String dataPath = DeviceInfo.getInstallDir();

	/**
	 * Defaults that stay in place when the options file is absent or an attribute cannot be
	 * parsed; isMetric treats 0 as metric and any other value as imperial.
	 */
	private int unitSystem = 0;
	private int activityType = 0;
	private double weight = 70;
	private short intervalSeconds = 1;
	private boolean trackOnStart = false;
	String exportDir = null;
	String email = ""; //export user email
	boolean exportFile = false;
	
	boolean sportMode             =  false; //sport mode functions
	int verticalSmoothing         = 32; //approximate smoothing of vertical readings, 0 - no smoothing, 32 - about 30 meters
	boolean negativeElevation     = false;  //off by default
	boolean reserved              = false;
	boolean statsExport           = false; //off by default
	boolean uploadProxy           = false; //proxy for uploading files
	boolean showVertical          = false; //option to show vertical instead of altitude
	boolean lifelong              = false; //keeps track of lifelong vertical
	boolean skiFlightLog          = false; //option to keep track of SkiFlightLog daily tally
	int moveThreshold             = 16; //threshold for ignoring altitude changes while moving during the sampling interval

	
	public UserOptions() {
		// Field initializers, including dataPath and the defaults, run after super() and before
		// loadOptions, so loaded values overwrite the defaults and the file path is already known.
		super();
		loadOptions();
	}

	//check if sdcard is mounted and available for write
	private static boolean isExternalStorageMounted() {
		boolean mounted = false;
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard != null) {
			//verify that we can write to it
			String state = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts; a read-only mount leaves this false, so no export
			// directory is offered.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				mounted = true;
			}
		}
		return mounted;
	}

	private String getOptionsFilePath() {

		String basePath = getBasePath();
		// Adds the separator only when it is missing, so a base of "data" and one of "data/" both
		// give "data/opts".
		if (!basePath.endsWith("/")) {
			basePath += "/";
		}
		String path = basePath + optionsFileName; 
		return path;
	}

	private void loadOptions(){
		String fileContents = FileUtil.readText(getOptionsFilePath());
		// A null read leaves every default in place.
		if (fileContents == null) {
			return;
		}
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder        = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(fileContents.getBytes("UTF-8")));
			Element root = doc.getDocumentElement();
			root.normalize();
			String kph   = root.getAttribute("kph");
			String weight= root.getAttribute("weight");
			String type  = root.getAttribute("type");
			String interval = root.getAttribute("interval");
			String tos = root.getAttribute("tos");
			String expfile    = root.getAttribute("exportfile");
			String sport      = root.getAttribute("sp");
			String sv         = root.getAttribute("sv");
			String negelev    = root.getAttribute("negelev");
			String statsexport= root.getAttribute("statsexport");
			String showvert   = root.getAttribute("showvert");
			String lifelong   = root.getAttribute("lifelong");
			String sffl       = root.getAttribute("sffl");
			String uploadProxyStr = root.getAttribute("uploadproxy");
			String move       = root.getAttribute("move");
			// These six attributes are parsed without guards. A missing one is an empty string
			// from getAttribute, so parsing throws and the outer catch abandons the rest. Fields
			// assigned earlier in this order keep their loaded values, while later ones, the
			// optional flags and email keep their defaults. For example, without interval the
			// first four are loaded but exportFile and everything after stay at their defaults.
			trackOnStart    = Integer.parseInt(tos, 10) > 0;
			unitSystem      = Integer.parseInt(kph, 10);
			this.weight     = Double.parseDouble(weight);
			this.activityType = Integer.parseInt(type, 10);
			this.intervalSeconds = Short.parseShort(interval, 10);
			this.exportFile = Short.parseShort(expfile, 10) > 0;
			// Each optional attribute has its own try, so an unparsable value leaves only that one
			// field at its default; a flag is true for any integer above zero, so "2" is true and
			// "-1" false.
			if (negelev != null && !negelev.equals("")) {
				try {
					this.negativeElevation = Integer.parseInt(negelev, 10) > 0;
				} catch (Exception nfe) {}
			}
			if (statsexport != null && !statsexport.equals("")) {
				try {
					this.statsExport = Integer.parseInt(statsexport, 10) > 0;
				} catch (Exception nfe) {}
				
			}
			if (showvert != null && !showvert.equals("")) {
				try {
					this.showVertical = Integer.parseInt(showvert, 10) > 0;
				} catch (Exception nfe) {}				
			}
			if (lifelong != null && !lifelong.equals("")) {
				try {
					this.lifelong = Integer.parseInt(lifelong, 10) > 0;
				} catch (Exception nfe) {}				
			}
			if (sffl != null && !sffl.equals("")) {
				try {
					this.skiFlightLog = Integer.parseInt(sffl, 10) > 0;
				} catch (Exception nfe) {}				
			}
			if (uploadProxyStr != null && !uploadProxyStr.equals("")) {
				try {
					this.uploadProxy = Integer.parseInt(uploadProxyStr, 10) > 0;
				} catch (Exception nfe) {}				
			}
			if( sport != null && !sport.equals("")) {
				try {
					sportMode = Integer.parseInt (sport, 10) > 0;
				} catch (Exception nfe) {}
			}
			if (sv  != null && !sv.equals("")) {
				try {
					verticalSmoothing = Integer.parseInt(sv, 10);
				} catch (Exception nfe) {}
			}
			if (move  != null && !move.equals("")) {
				try {
					moveThreshold = Integer.parseInt(move, 10);
				} catch (Exception nfe) {}
			}
			// Reads the text of the first email element's first child; an absent or empty element
			// gives null, which is stored as an empty string.
			this.email = getElementText(root, "email");
			if (email == null) {
				email = "";
			}
		}
		catch(Exception e){
		}
	}

	private String findExportDirectory() {
		String path = null;
		// Returns the cached directory when one is set. Otherwise it builds TrkExports/ under
		// external storage, adding a separator if needed, and resets the cache to null if creation
		// fails so the next call tries again. It returns null when storage is not mounted.
		if (this.exportDir != null) {
			path = this.exportDir;
		} else if (isExternalStorageMounted()) {
			File sdcard = Environment.getExternalStorageDirectory();
			exportDir = sdcard.getAbsolutePath();
			if (!exportDir.endsWith("/")) {
				exportDir += "/";
			}
			exportDir += exportFolderName + "/";
			boolean created = FileUtil.createDirQuietly(exportDir);
			if (!created) {
				exportDir = null;
			}
			path = exportDir;
		} 
		return path;
	}

	private String getElementText(Element root, String tag) {
		String text = null;
		NodeList nodeList = root.getElementsByTagName(tag);
		if (nodeList != null && nodeList.getLength() > 0) {
			Node element = nodeList.item(0);
			Node elementValue = element.getFirstChild();
			if (elementValue != null) {
				text = elementValue.getNodeValue();
			}
		}
		return text;
	}

	public static UserOptions getInstance() {
		// The first call constructs the instance and so loads it from disk; later calls share that
		// object.
		if (instance == null) {
			instance = new UserOptions();
		}
		return instance;
	}

	public int getMoveThreshold() {
		return moveThreshold;
	}
	
	public String formatPoint(float lat, float lng, float alt) {
		// Example: in metric, 46.5, 7.25 and altitude -120 give "46.5, 7.25, 120.0 m"; a NaN
		// altitude leaves only the coordinates.
		String result = lat + ", " + lng ;
		if (!Float.isNaN(alt)) {
			result += ", " + this.formatAltitude(Math.abs(alt)) + " " + 
					this.getAltitudeUnit();
		}
		return result;
	}
	
	public short getIntervalSeconds() {
		return intervalSeconds;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	public void setSpeedMode(int type) {
		// Sets unitSystem, the value that isMetric and every formatter read.
		unitSystem = type;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setIntervalSeconds(short seconds) {
		intervalSeconds = seconds;
	}
	
	public void setTrackOnStart(boolean trackonstart) {
		trackOnStart = trackonstart;
	}

	public boolean isTrackOnStart() {
		return trackOnStart;
	}


	public void setStatsExport(boolean export) {
		statsExport = export;
	}

	public String formatDistance(double distInMeters) {
		// The converted double is turned into text as it is, with no rounding here.
		return this.isMetric() ?("" + UnitConverter.metersToKilometers(distInMeters)) :
			("" + UnitConverter.metersToMiles(distInMeters));
	}
	
	public void setActivityType(int type) {
		activityType = type;
	}

	public boolean isSportMode() {
		return sportMode;
	}

	public void setShowVertical(boolean show) {
		showVertical = show;
	}

	//formats the double value as altitude
	public String formatAltitude(double distInMeters) {
		// Metric truncates toward zero at two decimals, so 1234.567 m gives "1234.56"; imperial
		// shows the absolute value in feet, unrounded here.
		return this.isMetric() ? ("" + Math.abs((long)(distInMeters * 100)/100.0)) :
			("" + Math.abs(UnitConverter.metersToFeet(distInMeters)));
	}
	
	public void setMoveThreshold(int threshold) {
		moveThreshold = threshold;
	}

	public int getVerticalSmoothing() {
		return verticalSmoothing;
	}
	
	public void setLifelong(boolean updateTotals) {
		lifelong = updateTotals;
	}

	public String formatSpeed(double distInMeters) {
		// Passes the argument to the m/s-to-kph or m/s-to-mph converter chosen by isMetric,
		// without rounding here.
		return isMetric() ? (""  + UnitConverter.metersPerSecondToKmh(distInMeters)) :
			(""  + UnitConverter.metersPerSecondToMph(distInMeters));
	}

	public String formatDegrees(double degrees) {
		// Truncates toward zero at two decimals: 12.349 gives 12.34° and -12.349 gives -12.34°.
		degrees = (long)(degrees * 100)/100.0;
		return degrees + "\u00B0";
	}

	public void setSkiFlightLog(boolean skiFlightLog) {
		this.skiFlightLog = skiFlightLog;
	}

	public boolean isStatsExport() {
		return statsExport;
	}

	public void setUploadProxy(boolean useProxy) {
		this.uploadProxy = useProxy;
	}
	
	public boolean isShowVertical() {
		return showVertical;
	}

	public void setExportFile(boolean exportFile) {
		this.exportFile = exportFile;		
	}

	public boolean isLifelong() {
		return lifelong;
	}

	public boolean isSkiFlightLog() {
		return skiFlightLog;
	}

	public boolean isUploadProxy() {
		return uploadProxy;
	}
	
	public String[] getUnitNames(){
		// Returns the shared static array itself, so writing into it changes the names for every
		// caller.
		return unitNames;
	}

	public String getDataPath(){
		return this.dataPath;
	}

	//base path for storing data files
	public String getBasePath() {
		return this.dataPath;
	}

	//get the save file path for the current profile
	public String getTrackFilePath() {
		String path = this.getBasePath();
		// Same separator rule as getOptionsFilePath; getStatsFilePath differs only in the file
		// name.
		if (!path.endsWith("/")) {
			path += "/";
		}
		path += "track.gpx.gz";
		return path;
	}

	//get the save file path for the current profile
	public String getStatsFilePath() {
		String path = this.getBasePath();
		if (!path.endsWith("/")) {
			path += "/";
		}
		path += "stats.gpx.gz";
		return path;
	}
	
	public void save() {
		//create the current save file
		StringBuffer content = new StringBuffer();
		// Attribute names must match the ones loadOptions reads, or a saved value is ignored on
		// the next load.
		content.append("<options ");
		content.append(" kph=\""  + this.unitSystem + "\"");
		content.append(" weight=\""  + this.weight + "\"");
		content.append(" type=\"" + this.activityType + "\"");
		content.append(" tos=\""  + (this.trackOnStart ? "1" :"0") + "\"");
		content.append(" negelev=\""  + (this.negativeElevation ? "1" :"0") + "\"");
		content.append(" statsexport=\""  + (this.statsExport ? "1" :"0") + "\"");
		content.append(" showvert=\""  + (this.showVertical ? "1" :"0") + "\"");
		// lifelong and sffl are written only when true; loading treats their absence as false, so
		// the round trip still holds.
		if (lifelong) {
			content.append(" lifelong=\""  + (this.lifelong ? "1" :"0") + "\"");
		}
		if (skiFlightLog) {
			content.append(" sffl=\""  + (this.skiFlightLog ? "1" :"0") + "\"");
		}
		content.append( " uploadproxy=\""  + (this.uploadProxy ? "1" :"0") + "\"");
		// Written as an int so that Short.parseShort can read it back.
		content.append(" interval=\""  + (int)(this.intervalSeconds) + "\"");
		content.append(" exportfile=\"" + (this.exportFile ? "1" : "0") + "\"");
		content.append(" sp=\"" + (this.sportMode ? "1" : "0") + "\"");
		content.append(" sv=\"" + (this.verticalSmoothing) + "\"");
		content.append(" move=\"" + (this.moveThreshold) + "\"");
		content.append(" >");
		// The email goes inside CDATA, and getElementText reads it back from the element's first
		// child.
		content.append("<email><![CDATA[" + email + "]]></email>");
		content.append("</options>");
		
		try {
			String path = this.getOptionsFilePath();
			// Write failures are swallowed, so the caller gets no signal.
			FileUtil.writeText(path, content.toString());
		} catch (Exception e) {
		}
	}

	public boolean isMetric() {
		return this.unitSystem == 0;
	}

	public int getUnitSystem() {
		return unitSystem;
	}

	public double getWeight() {
		return weight;
	}

	public int getActivityType() {
		return activityType;
	}
	
	public String getDistanceUnit() {
		return this.isMetric() ? "km" : "mi";
	}
	
	
	public String getAltitudeUnit() {
		return this.isMetric() ? "m" : "ft";
	}
	
	public String getSpeedUnit() {
		return this.isMetric() ? "kph" : "mph";
	}

	//throws an I/O exception (undeclared), if it cannot create the directory
	public String requireExportDirectory() {
		String dir = findExportDirectory();
		if (dir == null) {
			// The type parameter of sneakyThrow is inferred as RuntimeException, so the checked
			// IOException leaves here undeclared; callers must catch Exception to handle it, since
			// a catch of IOException alone would not compile.
			throw UserOptions.<RuntimeException>sneakyThrow(new IOException("Error creating export directory."));
		}
		return dir;
	}
	
	public boolean isExportFile() {
		return exportFile;
	}

	public String getEmail() {
		return email;
	}

	//rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased and not checked at run time, so the original exception
		// propagates unchanged; the RuntimeException return type only lets callers write throw,
		// and this method never returns.
		throw (T) thrown;
	}
}
