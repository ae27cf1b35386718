/*
 * Derives edition flags and a display title from one application ID. Every check calls getAppId
 * and compares the result with string literals or the public constants, so all answers follow from
 * that single value. getAppId returns a fixed website ID, so isWebsiteBuild, isHdOrWebsite and
 * isSignedEdition are true, while the carrier, all-resorts, purchasable, trial and HD checks are
 * false. isHdEdition keeps its answer in two static flags after the first call. Several methods
 * only delegate: isPurchasable follows isAllResortsEdition and isSignedEdition follows
 * isHdOrWebsite.
 */
package milator.tracks;

public class AppEdition {
    //Carrier specific apps
	public static final String VERIZON_FIVE_SINGLE_RESORT = "com.milator.gpsskimaps_na_verizon_single";
	public static final String VERIZON_FIVE_ALLRESORT = "com.milator.gpsskimaps_na_verizon_all";
	public static final String VERIZON_BUILD_FIVE = "com.milator.five_na.vzw_ad";
	public static final String INTERNET_BUILD_FIVE = "com.milator.gpsskimaps_northamerica_fiveresorts";
    public static final String CARRIER_APPSTORE_JAPAN = "com.milator.carrier_japanallresorts";
	public static final String CARRIER_APPSTORE_SOUTHAMERICA = "com.milator.carrier_southamerica";
	public static final String VODAFONE_APPSTORE_ALL_EUR = "com.milator.vodafone_eur_allresort";
	public static final String VODAFONE_APPSTORE_COUNTRY_EUR = "com.milator.vodafone_eur_singlecountry";
	public static final String VODAFONE_APPSTORE_SINGLE_RESORT_EUR = "com.milator.vodafone_eur_singleresort";

    /**
     * Cache for isHdEdition: bbxpbEnabled holds the answer and means something only once
     * bbxpbChecked is true.
     */
    private static boolean bbxpbEnabled = false;
	private static boolean bbxpbChecked = false;

    /**
     * True only for the two CARRIER_APPSTORE IDs; isAllResortsEdition uses it to turn those
     * editions away before checking its own list.
     */
    private static boolean isCarrierEdition() {
        boolean carrier = false;
        String appId = AppEdition.getAppId();
        if (appId.equals(AppEdition.CARRIER_APPSTORE_JAPAN) || 
        		appId.equals(AppEdition.CARRIER_APPSTORE_SOUTHAMERICA)) {
            carrier = true;
        }
        return carrier;
    }

	/**
	 * True only when the ID is not a carrier edition and matches one of nine IDs, which include
	 * single-resort and single-country builds; HD IDs, the other carrier constants and the website
	 * ID all fall through to false.
	 */
	public static boolean isAllResortsEdition() {
		boolean allEnabled = false;
		if (!isCarrierEdition()) {
		    String buildName = AppEdition.getAppId();
		    if (buildName.equals("com.milator.gpsskimaps_northamerica_singleresort")) {
		        allEnabled = true;
		    } else if (buildName.equals(INTERNET_BUILD_FIVE)) {
		        allEnabled = true;
		    } else if (buildName.equals("com.milator.gpsskimaps_northamerica_allresorts")) {
		        allEnabled = true;
		    } else if (buildName.equals("com.milator.gpsskimaps_eur_singleresort")) {
		        allEnabled = true;
		    } else if (buildName.equals("com.milator.gpsskimaps_eur_singlecountry")) {
		        allEnabled = true;
		    } else if (buildName.equals("com.milator.gpsskimaps_eur_allresort")) {
		        allEnabled = true;
		    } else if (buildName.equals("com.milator.japanallresorts")) {
		        allEnabled = true;
		    } else if (buildName.equals("com.milator.gpsskimaps_southamerica_allresorts")) {
		        allEnabled = true;
		    } else if (buildName.equals("com.milator.gpsskimaps_aussienz_allresorts")) {
                        allEnabled = true;
                    }

		}
		
		return allEnabled;
	}
	
    /**
     * The single source of the ID that every check uses, so changing it changes every flag and the
     * title at once, except that isHdEdition keeps whatever it computed on its first call.
     */
    public static String getAppId() {
		return "com.milator.gpsskimaps_website";
	}
    
    public static String getBaseAppId() {
		return "com.milator.gpsskimaps_website";
	}

    /**
     * Appends an edition suffix to the base title by exact ID match; for example,
     * INTERNET_BUILD_FIVE gives the base title followed by " - North America", and the website ID,
     * like any unmatched ID, gives the base title alone.
     */
    public static String getAppTitle() {
        String baseTitle = "GpsSkiMaps";
		String subTitle = "";
		String buildName = AppEdition.getAppId();
		if (buildName.equals("com.milator.gpsskimaps_website")) {
			subTitle = "";
		} else if (buildName.equals("com.milator.gpsskimaps_northamerica_singleresort")) {	
			subTitle = " - N. America Single Resort";
		} else if (buildName.equals(INTERNET_BUILD_FIVE)) {
			subTitle = " - North America";
		} else if (buildName.equals("com.milator.gpsskimaps_northamerica_allresorts")) {
			subTitle = " - N. America All Resorts";
		} else if (buildName.equals("com.milator.gpsskimaps_bbxpb_fiveresortsn")) {
			subTitle = " HD - North America";
		} else if (buildName.equals("com.milator.gpsskimaps_bbxpb_allresorts")) {
			subTitle = " HD - N. America All Resorts";
		} else if (buildName.equals("com.milator.gpsskimaps_bbxpb_eurcountryn")) {
			subTitle = " HD - Europe";
		} else if (buildName.equals("com.milator.gpsskimaps_bbxpb_eurall")) {
			subTitle = " HD - All Europe ";
		} else if (buildName.equals("com.milator.bbxpb_aussienz_allresorts")) {
			subTitle = " HD - Australia/New Zealand All Resorts";
        } else if (buildName.equals("com.milator.bbxpb_southamerica_allresorts")) {
                        subTitle = " HD - South America All Resorts";
		} else if (buildName.equals(AppEdition.VERIZON_BUILD_FIVE)) {
			subTitle = " (Carrier Specific) - North America";
		} else if (buildName.equals(AppEdition.VERIZON_FIVE_SINGLE_RESORT)) {
			subTitle = " (Carrier Specific) - N. America Single Resort";
		} else if (buildName.equals(AppEdition.VERIZON_FIVE_ALLRESORT)) {
			subTitle = " (Carrier Specific) - N. America All Resorts";
        } else if (buildName.equals("com.milator.gpsskimaps_eur_singleresort")) {
			subTitle = " - Europe Single Resort Complex";
		} else if (buildName.equals("com.milator.gpsskimaps_eur_singlecountry")) {
			subTitle = " - Europe";
		} else if (buildName.equals("com.milator.gpsskimaps_eur_allresort")) {
			subTitle = " - All Europe";
		} else if (buildName.equals("com.milator.japanallresorts")) {
			subTitle = " - All Japan";
		} else if (buildName.equals("com.milator.carrier_japanallresorts")) {
			subTitle = " - All Japan";
		} else if (buildName.equals("com.milator.carrier_southamerica")) {
			subTitle = " - Chile/Argentina";
		} else if (buildName.equals(AppEdition.VODAFONE_APPSTORE_SINGLE_RESORT_EUR)) {
			subTitle = " (Carrier Specific) - Europe Single Resort Complex";
		} else if (buildName.equals(AppEdition.VODAFONE_APPSTORE_COUNTRY_EUR)) {
			subTitle = " (Carrier Specific) - Europe";
		} else if (buildName.equals(AppEdition.VODAFONE_APPSTORE_ALL_EUR)) {
			subTitle = " (Carrier Specific) - All Europe ";
        } else if (buildName.equals("com.milator.gpsskimaps_southamerica_allresorts")) {
			subTitle = " - S. America All Resorts";
        } else if (buildName.equals("com.milator.gpsskimaps_aussienz_allresorts")) {
                        subTitle = " - New Zealand/Australia All Resorts";
                } else if (buildName.equals("com.milator.gpsskimaps_samsung_nzd_all")) {
                        subTitle = " - New Zealand/Australia All Resorts";
                }

        return baseTitle + subTitle;
    }

	//returns true for the website build or an HD edition
	public static boolean isHdOrWebsite() {
		String appId = AppEdition.getAppId();
		// Short-circuits on the website literal, so isHd, and with it the HD cache, is consulted
		// only for other IDs.
		return "com.milator.gpsskimaps_website".equals(appId) || isHd();
	}
	
	/**
	 * Editions that fetch the resort list signed, as the key-activated ones do all their requests.
	 */
	public static boolean isSignedEdition() {
		// Gives the same answer as isHdOrWebsite in every case, since it only delegates.
		return isHdOrWebsite();
	}

	public static boolean isTrialBuild() {
		// Fixed to false, whatever the application ID.
		boolean trial = false;
		return trial;
	}

	public static boolean isPurchasable() {
	    boolean purchasable = false;
	    // purchasable is only all resort
	    purchasable = isAllResortsEdition();
		return purchasable;
	}

	/**
	 * Checks the three IDs declared first; isCarrierEdition tests a different pair, so the two
	 * carrier checks are never both true for the same ID.
	 */
	public static boolean isVerizonCarrier() {
		boolean carrier = false;
	    String buildName = AppEdition.getAppId();
		if (buildName.equals(AppEdition.VERIZON_BUILD_FIVE) ||
				buildName.equals(AppEdition.VERIZON_FIVE_ALLRESORT) ||
				buildName.equals(AppEdition.VERIZON_FIVE_SINGLE_RESORT)) {
			carrier = true;
		}
		return carrier;
	}

	//HD editions; the result is computed once and cached
	public static boolean isHdEdition() {
		// The six HD IDs are tested only on the first call; later calls return the stored flag
		// without calling getAppId again.
		if (!bbxpbChecked) {
			bbxpbEnabled = false;
			String buildName = AppEdition.getAppId();
			if (buildName.equals("com.milator.gpsskimaps_bbxpb_fiveresortsn") ||
					buildName.equals("com.milator.gpsskimaps_bbxpb_allresorts") ||
					buildName.equals("com.milator.gpsskimaps_bbxpb_eurcountryn") ||
					buildName.equals("com.milator.gpsskimaps_bbxpb_eurall") ||
					buildName.equals("com.milator.bbxpb_aussienz_allresorts") ||
                    buildName.equals("com.milator.bbxpb_southamerica_allresorts")) {
				bbxpbEnabled = true;
			}
			// Set after bbxpbEnabled is stored, so later calls skip the test and return the value
			// just computed.
			bbxpbChecked = true;
		}	
		return bbxpbEnabled;
	}

	public static boolean isHd() {
		return isHdEdition();
	}

    public static boolean isWebsiteBuild() {
        // Compares against the same literal that isHdOrWebsite tests first, but without the HD
        // fallback.
        return AppEdition.getAppId().equals("com.milator.gpsskimaps_website");
    }
}
