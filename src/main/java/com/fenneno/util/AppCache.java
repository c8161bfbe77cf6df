/*
 * Holds app-wide state in static fields that screens share, such as the current category parent id
 * and the expense or revenue item picked on the level screens.
 */
package com.fenneno.util;

import com.fenneno.Objects.Credentials;
import com.fenneno.Objects.ExpenseCategory;
import com.fenneno.Objects.Prospects;
import com.fenneno.Objects.RevenueCategory;

public class AppCache {
	public static ExpenseCategory selectedExpItem = new ExpenseCategory();
	public static RevenueCategory selectedRevItem = new RevenueCategory();
	public static Credentials credentials = new Credentials();
	public static Prospects selectedProspect = new Prospects();
	public static String userId = "", name = "",profileImage="";
	public static int position = 0, updateProspect = 0, updateClient = 0, menu=0;
	public static String fname = "", lname = "", city = "", state = "",
			company = "", phone = "", clientId = "",clientName="";
	/**
	 * Set when a leaf category is picked; level screens close themselves on resume while it is
	 * true.
	 */
	public static boolean finish = false;
	public static String parentId = "";
	/**
	 * Resets only the client fields and position; the other fields keep their values.
	 */
	public static void clearClient() {
		fname = "";
		lname = "";
		city = "";
		state = "";
		company = "";
		phone = "";
		clientId = "";
		clientName = "";
		position = 0;
	}

}
