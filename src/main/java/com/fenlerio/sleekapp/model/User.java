/*
 * Holds the signed-in user's profile and, through static tables, translates between picker labels
 * and the numeric codes and drawable icons used for titles, incident types, severities and sort
 * orders. The static helpers fetch the registered user or login response from the app object,
 * change one part of it, and persist it to AppPreferences when stay-logged-in is on, otherwise
 * back into the app object. They call methods on what the app returns without a null check, so the
 * app must already hold a user or login response.
 */
package com.fenlerio.sleekapp.model;

import android.content.Context;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class User{

	private String firstName;

	private String lastName;

	private String email;

	private String dob;

	private String phoneNumber;

	private String address1;

	private String address2;

	private String suburb;

	private String state;

	private String country;

	private String postcode;

	private String password;

	/**
	 * Starts as an immutable one-element list holding a placeholder contact, so adding to it
	 * throws UnsupportedOperationException; replace it through setEmergencyContactList before
	 * editing.
	 */
	private List<EmergencyContact> emergencyContactList = Collections.singletonList(EmergencyContact.getDummyContact());

	private boolean hasSOSVoucher;

	/**
	 * Same pattern for trips: a fixed single list with the dummy trip until setTrips supplies real
	 * data.
	 */
	private List<Trip> trips = Collections.singletonList(Trip.getDummyTrip());

	private IncidentAlert incidentAlert;

	private String title;

	private int sosSubscriptionStatus;

	private String userMarkedAs;

	private String currency;

	/**
	 * Listed in the same order as the keys of titleIdMap and titleNameMap, so a picker position
	 * matches the maps' iteration order.
	 */
	public static String[] titles = {"Mr", "Mrs","Miss","Ms"};

	public static String[] incidentTypes = {"Natural Disaster", "Severe Weather", "Earthquake", "Flooding",
			"Fire", "Tsunami", "Volcanic eruption", "Civil Unrest", "Travel Disruption", "Security & Crime",
			"Terrorism", "Biomedical", "Political", "Holiday / Celebration", "Other"};

	/**
	 * Same labels as incidentTypes with All in front, so position i here is position i - 1 there;
	 * for example Fire is 5 here and 4 in incidentTypes. All has no entry in incidentTypeMap.
	 */
	public static String[] incidentTypes_For_Sorting =
			{"All","Natural Disaster", "Severe Weather", "Earthquake", "Flooding",
					"Fire", "Tsunami", "Volcanic eruption", "Civil Unrest", "Travel Disruption",
					"Security & Crime", "Terrorism", "Biomedical", "Political", "Holiday / Celebration", "Other"};

	/**
	 * Ids are not in display order: Mrs is 3 and Miss is 2, while insertion order keeps the Mr,
	 * Mrs, Miss, Ms sequence of titles.
	 */
	public static LinkedHashMap<Integer, String> titleIdMap = new LinkedHashMap<Integer, String>() {{
		put(1, "Mr");
		put(3, "Mrs");
		put(2, "Miss");
		put(4, "Ms");
	}};

	/**
	 * Inverse of titleIdMap; edit both together so a name turned into an id turns back into the
	 * same name.
	 */
	public static LinkedHashMap<String, Integer> titleNameMap = new LinkedHashMap<String, Integer>() {{
		put("Mr", 1);
		put("Mrs", 3);
		put("Miss", 2);
		put("Ms", 4);

	}};

	/**
	 * Codes 100 to 106 cover the natural event kinds, every other category takes its own hundred,
	 * and Other is 1000. For example Flooding gives 103, which then keys the icon maps below.
	 */
	public static LinkedHashMap<String, Integer> incidentTypeMap = new LinkedHashMap<String, Integer>() {{
		put("Natural Disaster", 100);
		put("Severe Weather", 101);
		put("Earthquake", 102);
		put("Flooding", 103);
		put("Fire", 104);
		put("Tsunami", 105);
		put("Volcanic eruption", 106);
		put("Civil Unrest", 200);
		put("Travel Disruption", 300);
		put("Security & Crime", 400);
		put("Terrorism", 500);
		put("Biomedical", 600);
		put("Political", 700);
		put("Holiday / Celebration", 800);
		put("Other", 1000);


	}};

	/**
	 * Inverse of incidentTypeMap for turning a code back into a label; a code with no entry gives
	 * null from get.
	 */
	public static LinkedHashMap<Integer, String> incidentTypeMapReverse = new LinkedHashMap<Integer, String>() {{
		put(100, "Natural Disaster");
		put(101, "Severe Weather");
		put(102, "Earthquake");
		put(103, "Flooding");
		put(104, "Fire");
		put(105, "Tsunami");
		put(106, "Volcanic eruption");
		put(200, "Civil Unrest");
		put(300, "Travel Disruption");
		put(400, "Security & Crime");
		put(500, "Terrorism");
		put(600, "Biomedical");
		put(700, "Political");
		put(800, "Holiday / Celebration");
		put(1000, "Other");
	}};

	/**
	 * Keyed by the fifteen incident codes, as are the white and pin maps below; 100 is inserted
	 * after 101 to 106 in all three, so iterating them gives a different order from
	 * incidentTypeMap. Example: code 104 yields R.drawable.icon_blue_fire.
	 */
	public static LinkedHashMap<Integer, Integer> incidentTypeBlueIcons = new LinkedHashMap<Integer, Integer>() {{
		put(101, R.drawable.icon_blue_severe);
		put(102, R.drawable.icon_blue_earthquake);
		put(103, R.drawable.icon_blue_flood);
		put(104, R.drawable.icon_blue_fire);
		put(105, R.drawable.icon_blue_tsunami);
		put(106, R.drawable.icon_blue_volcano);
		put(100, R.drawable.icon_blue_natural);
		put(200, R.drawable.icon_blue_civil_unrest);
		put(300, R.drawable.icon_blue_travel_disruption);
		put(400, R.drawable.icon_blue_security);
		put(500, R.drawable.icon_blue_terrorism);
		put(600, R.drawable.icon_blue_biomedical);
		put(700, R.drawable.icon_blue_political);
		put(800, R.drawable.icon_blue_holiday);
		put(1000, R.drawable.icon_blue_other);
	}};

	public static LinkedHashMap<Integer, Integer> incidentTypeWhiteIcons = new LinkedHashMap<Integer, Integer>() {{
		put(101, R.drawable.icon_white_severe);
		put(102, R.drawable.icon_white_earthquake);
		put(103, R.drawable.icon_white_flood);
		put(104, R.drawable.icon_white_fire);
		put(105, R.drawable.icon_white_tsunami);
		put(106, R.drawable.icon_white_volcano);
		put(100, R.drawable.icon_white_natural);
		put(200, R.drawable.icon_white_civil_unrest);
		put(300, R.drawable.icon_white_travel_disruption);
		put(400, R.drawable.icon_white_security);
		put(500, R.drawable.icon_white_terrorism);
		put(600, R.drawable.icon_white_biomedical);
		put(700, R.drawable.icon_white_political);
		put(800, R.drawable.icon_white_holiday);
		put(1000, R.drawable.icon_white_other);
	}};

	public static LinkedHashMap<Integer, Integer> incidentTypePinIcons = new LinkedHashMap<Integer, Integer>() {{
		put(101, R.drawable.icon_severe_pin);
		put(102, R.drawable.icon_earthquake_pin);
		put(103, R.drawable.icon_flood_pin);
		put(104, R.drawable.icon_fire_pin);
		put(105, R.drawable.icon_tsunami_pin);
		put(106, R.drawable.icon_volcano_pin);
		put(100, R.drawable.icon_natural_pin);
		put(200, R.drawable.icon_civil_unrest_pin);
		put(300, R.drawable.icon_travel_pin);
		put(400, R.drawable.icon_security_pin);
		put(500, R.drawable.icon_terrorism_pin);
		put(600, R.drawable.icon_biomedical_pin);
		put(700, R.drawable.icon_political_pin);
		put(800, R.drawable.icon_holiday_pin);
		put(1000, R.drawable.icon_other_pin);
	}};

	/**
	 * Keyed by 1 to 4 rather than the incident codes above, so looking up an incident code such as
	 * 100 here gives null.
	 */
	public static LinkedHashMap<Integer, Integer> incidentBgMap = new LinkedHashMap<Integer, Integer>() {{
		put(1, R.drawable.icon_blue_biomedical);
		put(2, R.drawable.icon_blue_civil_unrest);
		put(3, R.drawable.icon_blue_earthquake);
		put(4, R.drawable.icon_blue_fire);
	}};

	/**
	 * Index 0, Select, is a prompt with no entry in severityMap, so looking it up returns null;
	 * the same holds for sortByDate and sortDateMap.
	 */
	public static String[] sortBySeverity = {"Select", "High to Low", "Low to High"};

	public static String[] sortByDate = {"Select", "Most recent", "Least recent"};

	public static LinkedHashMap<String, Integer> severityMap = new LinkedHashMap<String, Integer>() {{
		put("High to Low", 1);
		put("Low to High", 2);
	}};

	public static LinkedHashMap<String, Integer> sortDateMap = new LinkedHashMap<String, Integer>() {{
		put("Most recent", 1);
		put("Least recent", 2);
	}};

	/**
	 * Numbered 1 to 4 in the order Information, Advisory, Warning, Emergency;
	 * severityLevelMapReverse is the inverse and must stay in step.
	 */
	public static LinkedHashMap<String, Integer> severityLevelMap = new LinkedHashMap<String, Integer>() {{
		put("Information", 1);
		put("Advisory", 2);
		put("Warning", 3);
		put("Emergency", 4);
	}};

	public static LinkedHashMap<Integer, String> severityLevelMapReverse = new LinkedHashMap<Integer, String>() {{
		put(1, "Information");
		put(2, "Advisory");
		put(3, "Warning");
		put(4, "Emergency");
	}};

	/**
	 * Maps a currency code to the symbol to display; a code with no entry returns null from get.
	 */
	public static LinkedHashMap<String, String> currencySymbolMap = new LinkedHashMap<String, String>() {{
		put("NGN","\u20A6");
	}};

	/**
	 * Reads only the user's status field, not the subscription list held by the login response.
	 */
	public static boolean hasActiveSOSSubscription(User user) {
		return user.getSosSubscriptionStatus() == SubscriptionStatus.ACTIVE.getValue();
	}

	public static boolean hasNewSOSSubscription(User user) {
		return user.getSosSubscriptionStatus() == SubscriptionStatus.NEW.getValue();
	}

	/**
	 * Sets the voucher flag on the app's registered user and persists that same object through
	 * update.
	 */
	public static void sosVoucherAvailable(Context context, UNWifiApp app) {
		User user = app.getRegisteredUser();
		user.setHasSOSVoucher(true);
		user.update(user, context, app);
	}

	/**
	 * Appends one subscription to the login response's list, creating a list first when it is
	 * null, then stores the response according to stay-logged-in. Duplicates are not checked, so
	 * calling it twice with the same subscription adds it twice.
	 */
	public static void updateLoginResponse(Context context, UNWifiApp app, SosAlertSubscriptionsInfo sosAlertSubscriptionsInfo) {
		LoginResponse loginResponse = app.getLoginResponse();
		List<SosAlertSubscriptionsInfo> sosAlertSubscriptionsInfoList = loginResponse.getSubscriptionsInfoList();
		if (sosAlertSubscriptionsInfoList == null) {
			sosAlertSubscriptionsInfoList = new ArrayList<>();
		}
		sosAlertSubscriptionsInfoList.add(sosAlertSubscriptionsInfo);
		loginResponse.setSubscriptionsInfoList(sosAlertSubscriptionsInfoList);
		if (AppPreferences.isStayLoggedInEnabled(context)) {
			AppPreferences.saveLoginResponse(context, loginResponse);
		} else {
			app.setLoginResponse(loginResponse);
		}
	}

	/**
	 * Overwrites the registered user's status with the given value and persists it; the value is
	 * not checked against SubscriptionStatus.
	 */
	public static void updateSOSSubscriptionStatus(Context context, UNWifiApp app, int status) {
		User user = app.getRegisteredUser();
		user.setSosSubscriptionStatus(status);
		user.update(user, context, app);
	}

	/**
	 * Promotes each NEW subscription to ACTIVE, leaves ACTIVE ones as they are and skips any other
	 * status; the list must not be null because the loop iterates it directly. For example one NEW
	 * and one ACTIVE entry both end ACTIVE, and the response is saved twice.
	 */
	public static void updateSOSSubscriptionToActive(Context context, UNWifiApp app) {
		LoginResponse loginResponse = app.getLoginResponse();
		List<SosAlertSubscriptionsInfo> sosAlertSubscriptionsInfoList = loginResponse.getSubscriptionsInfoList();
		for (SosAlertSubscriptionsInfo sosAlertSubscriptionsInfo : sosAlertSubscriptionsInfoList) {
			if (sosAlertSubscriptionsInfo.getStatus() == SubscriptionStatus.NEW.getValue()
					|| sosAlertSubscriptionsInfo.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {
				sosAlertSubscriptionsInfo.setStatus(SubscriptionStatus.ACTIVE.getValue());
				loginResponse.setSubscriptionsInfoList(sosAlertSubscriptionsInfoList);
				// Saving sits inside the loop, so the response is stored once per matching entry
				// and not at all when none match.
				if (AppPreferences.isStayLoggedInEnabled(context)) {
					AppPreferences.saveLoginResponse(context, loginResponse);
				} else {
					app.setLoginResponse(loginResponse);
				}
			}
		}
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCountry() {
		return country;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDob() {
		return dob;
	}

	public String getEmail() {
		return email;
	}

	public List<EmergencyContact> getEmergencyContactList() {
		return emergencyContactList;
	}

	public String getFirstName() {
		return firstName;
	}

	public IncidentAlert getIncidentAlert() {
		return incidentAlert;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPassword() {
		return password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPostcode() {
		return postcode;
	}

	public int getSosSubscriptionStatus() {
		return sosSubscriptionStatus;
	}

	public String getState() {
		return state;
	}

	public String getSuburb() {
		return suburb;
	}

	public String getTitle() {
		return title;
	}

	public List<Trip> getTrips() {
		return trips;
	}

	public String getUserMarkedAs() {
		return userMarkedAs;
	}

	public boolean hasSOSVoucher() {
		return hasSOSVoucher;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmergencyContactList(List<EmergencyContact> emergencyContactList) {
		this.emergencyContactList = emergencyContactList;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setHasSOSVoucher(boolean hasSOSVoucher) {
		this.hasSOSVoucher = hasSOSVoucher;
	}

	public void setIncidentAlert(IncidentAlert incidentAlert) {
		this.incidentAlert = incidentAlert;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setSosSubscriptionStatus(int sosSubscriptionStatus) {
		this.sosSubscriptionStatus = sosSubscriptionStatus;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSuburb(String suburb) {
		this.suburb = suburb;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTrips(List<Trip> trips) {
		this.trips = trips;
	}

	public void setUserMarkedAs(String userMarkedAs) {
		this.userMarkedAs = userMarkedAs;
	}

	// Stores the user in preferences when stay-logged-in is on, otherwise keeps it in memory.
	public void update(User user, Context context, UNWifiApp app) {
		// Both branches store the argument rather than this instance; the static helpers here pass
		// the same object as both.
		if (AppPreferences.isStayLoggedInEnabled(context)) {
			AppPreferences.storeRegisteredUserInfo(context, user);
		} else {
			app.setRegisteredUser(user);
		}
	}

}
