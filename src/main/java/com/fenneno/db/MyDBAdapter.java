/*
 * Keeps the app's records in one local SQLite database and converts rows to and from the model
 * objects. The constructor only builds the open-helper, and open() must run before any other
 * method, because every query and write goes through the database handle it sets; close() releases
 * that handle. Reads run a query, copy each cursor row by column position into a new object and
 * collect the objects in a Vector, so each column array must match the order its reader expects.
 * Writes fill ContentValues from getters and then insert, update or delete. Some writes choose
 * between insert and update from flags in AppCache, and the nested helper creates the tables on
 * first use and drops and rebuilds most of them when the version changes.
 */
package com.fenneno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenneno.FriendsTabsActivity;
import com.fenneno.Objects.Chat;
import com.fenneno.Objects.ChatComments;
import com.fenneno.Objects.Client;
import com.fenneno.Objects.Comments;
import com.fenneno.Objects.CompanyDetailBeans;
import com.fenneno.Objects.Expense;
import com.fenneno.Objects.ExpenseCategory;
import com.fenneno.Objects.Friend;
import com.fenneno.Objects.Prospects;
import com.fenneno.Objects.Revenue;
import com.fenneno.Objects.RevenueCategory;
import com.fenneno.util.AppCache;

import java.util.Vector;

public class MyDBAdapter {

	private static final String DATABASE_NAME = "fenneno.db";
	/**
	 * When this is higher than the version stored in an existing file, the helper runs onUpgrade,
	 * which deletes the rows of most tables.
	 */
	private static final int DATABASE_VERSION = 6;

	public static final String sbRevenueCategories = "sbRevenueCategories";

	public static final String expenseCategories_table = "expenseCategories";
	public static final String revenueCategories_table = "revenueCategories";
	public static final String expense_table = "expense";
	public static final String revenue_table = "revenue";
	public static final String client_table = "client";
	public static final String prospect_table = "prospect";
	public static final String friend_table = "friends";
	public static final String credentials_table = "credentials";
	public static final String comments_table = "comments";
	public static final String chat_table = "chat";
	public static final String chat_comments_table = "chatcomments";
	public static final String postedchat_comments_table = "postedchatcomments";
	public static final String prospect = "prospect";
	public static final String clientsList = "clientsList";
	public static final String friendsList = "friendsList";

	/**
	 * Column that removeEntry and updateEntry compare with the row index, for whatever table they
	 * are given.
	 */
	public static final String KEY_ID = "category_id";
	public static final String KEY_NAME = "name";

	public static final String COMPANY_DETAILS = "company_details";
	/**
	 * Fixes the cursor indices getExpenseCats reads: 0 id, 1 name, 2 the iscategory flag, 3 the
	 * parent id.
	 */
	public static String[] expenseCatCols = new String[] { "category_id",
			"category", "iscategory", "parentid" };

	/**
	 * getRevenueCats reads these by position, so index 3 (fedpart) goes to setFedPert and index 4
	 * (statepart) to setStatePert.
	 */
	public static String[] revenueCatCols = new String[] { "categoryid",
			"categoryname", "unitprice", "fedpart", "statepart", "iscategory",
			"parentid" };
	/**
	 * getUnSynchronizedExpenses reads by index, so a caller must pass this array or one in the
	 * same order; for example, index 12 must be issynchronized.
	 */
	public static String[] expenseCols = new String[] { "expenseid", "itemid",
			"expensetype", "expensedate", "statetax", "fedtax", "othertax",
			"paidwith", "price", "quantity", "netamount", "comments",
			"issynchronized" };
	/**
	 * Same rule for getUnSynchronizedRevenues: 17 columns, with issynchronized read as an int from
	 * index 16.
	 */
	public static String[] revenueCols = new String[] { "revenueid",
			"revenuetype", "revenuedate", "itemid", "statetax", "statepert",
			"fedtax", "fedpert", "othertax", "incometax", "netincome",
			"comments", "unitprice", "quantity", "discount", "clientid",
			"issynchronized" };
	/**
	 * Shared by the three client readers, which take index 8 (issynchronized) as a string such as
	 * "0" or "1".
	 */
	public static String[] clientCols = new String[] { "clientid",
			"firstname", "lastname", "city", "state", "company", "phone",
			"localadded", "issynchronized" };
	/**
	 * Index 7, sync, holds "0" for rows getUnsynchronizedProspects returns; saveProspects always
	 * stores "1".
	 */
	public static String[] prospectCols = new String[] { "prospectid",
			"firstname", "lastname", "city", "state", "company", "phone",
			"sync" };
	public static String[] friendCols = new String[] { "fuserid", "firstname",
			"lastname", "viewcomments", "profilepicture", };
	public static String[] credentialsCols = new String[] { "username",
			"password" };
	public static String[] commentsCols = new String[] { "prospectid",
			"comments" };
	/**
	 * getUnreadMsg reads index 6 (isread) and 7 (deleted); getChat sorts on time, index 8, but
	 * does not copy it into the Chat.
	 */
	public static String[] chatCols = new String[] { "firstname", "date",
			"transid", "frid", "transtype", "details", "isread", "deleted",
			"time" };
	/**
	 * Used for both chatcomments and postedchatcomments, which are created with identical columns.
	 */
	public static String[] chatCommentsCols = new String[] { "id", "type",
			"commentid", "commenton", "commentby", "comment", "commenttype",
			"lastmodified", "username", "issynchronized" };

	public static final int NAME_COLUMN = 1;

	/**
	 * No table here declares a key or a unique column, so an insert never conflicts, the same
	 * record can be stored twice, and deletes or updates by id hit every matching row.
	 */
	private static final String CREDENTIALS_CREATE = "create table IF NOT EXISTS credentials "
			+ "(username text , password text );";

	private static final String COMMENTS_CREATE = "create table IF NOT EXISTS comments "
			+ "(prospectid text , comments text );";

	private static final String FRIEND_CREATE = "create table IF NOT EXISTS friends "
			+ "(fuserid text , firstname text ,lastname text ,viewcomments text , profilepicture text );";

	private static final String PROSPECT_CREATE = "create table IF NOT EXISTS prospect "
			+ "(prospectid text , firstname text , lastname text , city text , state text ,company text ,phone text ,sync text );";

	private static final String CLIENT_CREATE = "create table IF NOT EXISTS client "
			+ "(clientid text , firstname text , lastname text , city text , state text ,company text ,phone text ,localadded text ,issynchronized text );";

	/**
	 * Most columns are declared text, so numbers are stored as text; that is why filters elsewhere
	 * compare with quoted values such as issynchronized='0'.
	 */
	private static final String REVENUE_CREATE = "create table IF NOT EXISTS revenue "
			+ "(revenueid text , revenuetype numeric , revenuedate text , itemid text , statetax text ,statepert text ,fedtax text ,fedpert text ,othertax text ,incometax text ,netincome text ,comments text ,unitprice text ,quantity text ,discount text ,clientid text ,issynchronized numeric );";

	private static final String EXPENSE_CREATE = "create table IF NOT EXISTS expense "
			+ "(expenseid text , expensetype text , expensedate text , itemid text , statetax text ,fedtax text ,othertax text ,paidwith text ,price text ,quantity text ,netamount text ,comments text ,issynchronized boolean );";

	private static final String REVENUE_CATEGORIES_CREATE = "create table IF NOT EXISTS revenueCategories "
			+ "( categoryid text  , categoryname text ,unitprice text ,fedpart text ,statepart text ,iscategory boolean , parentid text );";

	private static final String EXPENSE_CATEGORIES_CREATE = "create table IF NOT EXISTS expenseCategories "
			+ "(category_id text , category text ,iscategory boolean , parentid text );";

	private static final String CHAT_CREATE = "create table IF NOT EXISTS chat "
			+ "(firstname text , date text ,transid text ,frid text , transtype text ,details text , isread text,deleted text , time text );";

	private static final String CHAT_COMMENTS_CREATE = "create table IF NOT EXISTS chatcomments "
			+ "(id text , type text, commentid text , commenton text ,commentby text ,comment text , commenttype text ,lastmodified text, username text, issynchronized numeric );";

	private static final String POSTEDCHAT_COMMENTS_CREATE = "create table IF NOT EXISTS postedchatcomments "
			+ "(id text , type text, commentid text , commenton text ,commentby text ,comment text , commenttype text ,lastmodified text, username text, issynchronized numeric );";

	/**
	 * The 'Thanks' default applies only to inserts that omit message; both insert paths in this
	 * class always supply one.
	 */
	private static final String CREATE_COMPANY_DETAILS = "create table IF NOT EXISTS company_details "
			+ "(name text  , address text , phone text , message text DEFAULT 'Thanks',paper_size text, printer text);";

	private final Context context;

	private myDbHelper dbHelper;
	/**
	 * Null until open() runs and unusable after close(); every data method depends on it.
	 */
	private SQLiteDatabase db;

	/**
	 * Does no disk work: SQLiteOpenHelper defers creating or upgrading the file until a database
	 * is first requested in open().
	 */
	public MyDBAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new myDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The first call on a device with no file triggers onCreate, and a stored version below
	 * DATABASE_VERSION triggers onUpgrade; returning this allows new MyDBAdapter(ctx).open() in
	 * one expression.
	 */
	public MyDBAdapter open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		db.close();
	}

	public long insertEntry(ContentValues values, String table) {
		return db.insert(table, null, values);
	}

	/**
	 * Returns true when at least one row was removed; the number is concatenated into the where
	 * clause, e.g. 7 gives category_id=7.
	 */
	public boolean removeEntry(long rowIndex, String table) {
		return db.delete(table, KEY_ID + "=" + rowIndex, null) > 0;
	}

	/**
	 * The caller receives the open cursor and must close it.
	 */
	public Cursor getAllEntries(String table, String[] cols) {

		return db.query(table, cols, null, null, null, null, null);
	}

	/**
	 * There is no where clause, so each row of the table comes back whatever its flag; fields are
	 * copied by position from the columns passed in.
	 */
	public Vector getUnSynchronizedExpenses(String table, String[] cols) {
		Cursor c = db.query(table, cols, null, null, null, null, null);
		Vector v = new Vector();

		while (c.moveToNext()) {
			Expense expense = new Expense();
			expense.setExpenseId(c.getString(0));
			expense.setItemId(c.getString(1));
			// Read as an int although the column is declared text; SQLite converts numeric text
			// such as "2" to 2.
			expense.setExpenseType(c.getInt(2));
			expense.setExpenseDate(c.getString(3));
			expense.setStateTax(c.getString(4));
			expense.setFedTax(c.getString(5));
			expense.setOtherTax(c.getString(6));
			expense.setPaidWith(c.getString(7));
			expense.setPrice(c.getString(8));
			expense.setQuantity(c.getString(9));
			expense.setNetAmount(c.getString(10));
			expense.setComments(c.getString(11));
			expense.setIsSynchronized(c.getInt(12));

			v.add(expense);

		}
		c.close();
		return v;
	}

	/**
	 * Reads every row of the given table, with the same positional rule as the expense reader,
	 * mapping revenueCols order onto a Revenue.
	 */
	public Vector getUnSynchronizedRevenues(String table, String[] cols) {
		Cursor c = db.query(table, cols, null, null, null, null, null);
		Vector v = new Vector();

		while (c.moveToNext()) {
			Revenue rev = new Revenue();
			rev.setRevenueId(c.getString(0));
			rev.setRevenueType(c.getInt(1));
			rev.setRevenueDate(c.getString(2));
			rev.setItemId(c.getString(3));
			rev.setStateTax(c.getString(4));
			rev.setStatePert(c.getString(5));
			rev.setFedTax(c.getString(6));
			rev.setFedPert(c.getString(7));
			rev.setOtherTax(c.getString(8));
			rev.setIncomeTax(c.getString(9));
			rev.setNetIncome(c.getString(10));
			rev.setComments(c.getString(11));
			rev.setUnitPrice(c.getString(12));
			rev.setQuantity(c.getString(13));
			rev.setDiscount(c.getString(14));
			rev.setClientId(c.getString(15));
			rev.setIsSynchronized(c.getInt(16));

			v.add(rev);

		}
		c.close();
		return v;
	}

	/**
	 * Returns every stored posted comment; markPostedChatAsSynchronized removes them one at a
	 * time.
	 */
	public Vector<ChatComments> getUnSynchronizedPostedChat(String table, String[] cols) {
		Cursor c = db.query(table, cols, null, null, null, null, null);
		Vector v = new Vector<ChatComments>();
		while (c.moveToNext()) {
			ChatComments chatComments = new ChatComments();
			chatComments.setId(c.getString(0));
			chatComments.setType(c.getString(1));
			chatComments.setCommentid(c.getString(2));
			chatComments.setCommenton(c.getString(3));
			chatComments.setCommentby(c.getString(4));
			chatComments.setComment(c.getString(5));
			chatComments.setCommenttype(c.getString(6));
			chatComments.setLastmodified(c.getString(7));
			chatComments.setUsername(c.getString(8));
			chatComments.setIssynchronized(c.getInt(9));
			v.add(chatComments);
		}
		c.close();
		return v;

	}

	/**
	 * Removes the row instead of setting a flag, so the record leaves the table; returns true when
	 * at least one row had this id, and every duplicate with the same id goes too.
	 */
	public boolean markExpenseAsSynchronized(Expense expense) throws Exception {
		return db.delete("expense", "expenseid=?", new String[] { String.valueOf(expense.getExpenseId()) }) > 0;

	}

	/**
	 * Same as the expense variant: every revenue row with this id is deleted, and the result is
	 * true if any was.
	 */
	public boolean markRevenueAsSynchronized(Revenue revenue) throws Exception {
		return db.delete("revenue", "revenueid=?", new String[] { String.valueOf(revenue.getRevenueId()) }) > 0;

	}

	/**
	 * A plain DELETE with this where clause would remove every equal copy, so the subquery picks
	 * one rowid; the result is true when that one row was removed.
	 */
	public boolean markPostedChatAsSynchronized(ChatComments comments) throws Exception {
		// one row: two equal comments on one item are two posts
		return db.delete("postedchatcomments", "rowid IN (SELECT rowid FROM postedchatcomments WHERE id=? AND type=? AND comment=? LIMIT 1)",
				new String[] { String.valueOf(comments.getId()), String.valueOf(comments.getType()), String.valueOf(comments.getComment()) }) > 0;

	}

	public Object getEntry(long rowIndex) {

		Object entry = new Object();
		return entry;
	}

	public int updateEntry(long rowIndex, Object entry, String table) {

		String where = KEY_ID + "=" + rowIndex;
		ContentValues values = new ContentValues();
		return db.update(table, values, where, null);
	}

	/**
	 * The table name is concatenated into the SQL, so it has to be one of the table constants;
	 * rows are removed but the table itself stays.
	 */
	public void deleteTable(String table) {
		String query = "DELETE FROM " + table;
		db.execSQL(query);
	}

	/**
	 * Matches only the text '0', so rows whose flag is "1" or NULL are left out;
	 * markClientAsSynchronized moves a row out of this result.
	 */
	public Vector getUnsynchronizedClients() throws Exception {

		Cursor c = db.query(client_table, clientCols, "issynchronized='0'", null, null, null, null);
		Vector v = new Vector();

		while (c.moveToNext()) {
			Client client = new Client();
			client.setClientId(c.getString(0));
			client.setFirstName(c.getString(1));
			client.setLastName(c.getString(2));
			client.setCity(c.getString(3));
			client.setState(c.getString(4));
			client.setCompany(c.getString(5));
			client.setPhone(c.getString(6));
			client.setLocalAdded(c.getString(7));
			client.setIsSynchronized(c.getString(8));

			v.add(client);
		}
		c.close();
		return v;

	}

	/**
	 * Same mapping as above but with no filter, so both synchronized and unsynchronized clients
	 * are returned.
	 */
	public Vector getClients() throws Exception {

		Cursor c = db.query(client_table, clientCols, null, null, null, null, null);
		Vector v = new Vector();

		while (c.moveToNext()) {
			Client client = new Client();
			client.setClientId(c.getString(0));
			client.setFirstName(c.getString(1));
			client.setLastName(c.getString(2));
			client.setCity(c.getString(3));
			client.setState(c.getString(4));
			client.setCompany(c.getString(5));
			client.setPhone(c.getString(6));
			client.setLocalAdded(c.getString(7));
			client.setIsSynchronized(c.getString(8));

			v.add(client);
		}
		c.close();
		return v;

	}

	/**
	 * Each matching row overwrites the previous object, so when several rows share the id the last
	 * one read wins; with no match the result is null.
	 */
	public Client getClient(String clientId) throws Exception {

		Cursor c = db.query(client_table, clientCols, "clientid=?", new String[] { String.valueOf(clientId) }, null, null, null);
		Client client = null;
		while (c.moveToNext()) {
			client = new Client();
			client.setClientId(c.getString(0));
			client.setFirstName(c.getString(1));
			client.setLastName(c.getString(2));
			client.setCity(c.getString(3));
			client.setState(c.getString(4));
			client.setCompany(c.getString(5));
			client.setPhone(c.getString(6));
			client.setLocalAdded(c.getString(7));
			client.setIsSynchronized(c.getString(8));
		}
		c.close();
		return client;

	}

	/**
	 * Unlike the expense and revenue variants, the row is kept and only its flag becomes "1";
	 * returns how many rows were updated, 0 when the id is unknown.
	 */
	public int markClientAsSynchronized(Client client) throws Exception {
		String where = "clientid=?";
		ContentValues values = new ContentValues();
		values.put("issynchronized", "1");

		return db.update(client_table, values, where, new String[] { String.valueOf(client.getClientId()) });

	}

	public void deleteClients() throws Exception {
		db.execSQL("DELETE FROM client");
	}

	/**
	 * Plain inserts with no duplicate check, so calling this twice with the same list stores each
	 * client twice unless deleteClients runs first; each insert commits on its own.
	 */
	public void saveClients(Vector v) {
		for (int i = 0; i < v.size(); i++) {
			Client client = (Client) v.get(i);
			ContentValues values = new ContentValues();
			values.put("clientid", client.getClientId());
			values.put("firstname", client.getFirstName());
			values.put("lastname", client.getLastName());
			values.put("city", client.getCity());
			values.put("state", client.getState());
			values.put("company", client.getCompany());
			values.put("phone", client.getPhone());
			values.put("localadded", client.getLocalAdded());
			values.put("issynchronized", client.getIsSynchronized());

			db.insert(client_table, null, values);

		}

	}

	/**
	 * When AppCache.updateClient is 1 the row with this client's id is updated and clientid is
	 * left out of the values, so the id never changes; if no row has that id nothing is written.
	 * Any other value inserts a new row.
	 */
	public void saveClient(Client client) {
		ContentValues values = new ContentValues();
		values.put("firstname", client.getFirstName());
		values.put("lastname", client.getLastName());
		values.put("city", client.getCity());
		values.put("state", client.getState());
		values.put("company", client.getCompany());
		values.put("phone", client.getPhone());
		values.put("localadded", client.getLocalAdded());
		values.put("issynchronized", client.getIsSynchronized());

		if (AppCache.updateClient == 1) {
			db.update(client_table, values, "clientid=?", new String[] { String.valueOf(client.getClientId()) });
		} else {
			values.put("clientid", client.getClientId());
			db.insert(client_table, null, values);
		}

	}

	/**
	 * Returns prospects whose sync column is the text '0', in prospectCols order.
	 */
	public Vector getUnsynchronizedProspects() throws Exception {

		Cursor c = db.query(prospect_table, prospectCols, "sync='0'", null, null, null, null);
		Vector v = new Vector();

		while (c.moveToNext()) {
			Prospects prospects = new Prospects();
			prospects.setProspectId(c.getString(0));
			prospects.setFirstName(c.getString(1));
			prospects.setLastName(c.getString(2));
			prospects.setCity(c.getString(3));
			prospects.setState(c.getString(4));
			prospects.setCompany(c.getString(5));
			prospects.setPhone(c.getString(6));
			prospects.setSync(c.getString(7));

			v.add(prospects);
		}
		c.close();
		return v;

	}

	/**
	 * All prospects, whatever their sync value.
	 */
	public Vector getProspects() throws Exception {

		Cursor c = db.query(prospect_table, prospectCols, null, null, null, null, null);
		Vector v = new Vector();

		while (c.moveToNext()) {
			Prospects prospects = new Prospects();
			prospects.setProspectId(c.getString(0));
			prospects.setFirstName(c.getString(1));
			prospects.setLastName(c.getString(2));
			prospects.setCity(c.getString(3));
			prospects.setState(c.getString(4));
			prospects.setCompany(c.getString(5));
			prospects.setPhone(c.getString(6));
			prospects.setSync(c.getString(7));

			v.add(prospects);
		}
		c.close();
		return v;
	}

	public void deleteProspects() throws Exception {
		db.execSQL("DELETE FROM prospect");
	}

	/**
	 * Removes every row carrying this prospect's id.
	 */
	public void deleteProspect(Prospects prospects) throws Exception {
		db.execSQL("DELETE FROM prospect where prospectid=?", new Object[] { String.valueOf(prospects.getProspectId()) });
	}

	/**
	 * Stores sync as "1" whatever the object holds, so rows saved here never appear in
	 * getUnsynchronizedProspects.
	 */
	public void saveProspects(Vector v) throws Exception {
		for (int i = 0; i < v.size(); i++) {
			Prospects prospects = (Prospects) v.get(i);
			ContentValues values = new ContentValues();
			values.put("prospectid", prospects.getProspectId());
			values.put("firstname", prospects.getFirstName());
			values.put("lastname", prospects.getLastName());
			values.put("city", prospects.getCity());
			values.put("state", prospects.getState());
			values.put("company", prospects.getCompany());
			values.put("phone", prospects.getPhone());
			values.put("sync", "1");

			db.insert(prospect_table, null, values);

		}

	}

	/**
	 * The update path keys on AppCache.selectedProspect's id, not on the argument's id, so
	 * selectedProspect must be set whenever updateProspect is 1; the insert path uses the
	 * argument's own id.
	 */
	public void saveProspect(Prospects prospects) {
		ContentValues values = new ContentValues();
		values.put("firstname", prospects.getFirstName());
		values.put("lastname", prospects.getLastName());
		values.put("city", prospects.getCity());
		values.put("state", prospects.getState());
		values.put("company", prospects.getCompany());
		values.put("phone", prospects.getPhone());
		values.put("sync", prospects.getSync());

		if (AppCache.updateProspect == 1) {
			db.update(prospect_table, values, "prospectid=?", new String[] { String.valueOf(AppCache.selectedProspect.getProspectId()) });
		} else {
			// An empty id leaves prospectid out, so the column is stored as NULL; a null id fails
			// the equals test and is put as null, giving the same result.
			if (!"".equals(prospects.getProspectId()))
				values.put("prospectid", prospects.getProspectId());
			db.insert(prospect_table, null, values);
		}

	}

	public void deleteExpenseCategories() throws Exception {
		db.execSQL("DELETE FROM expenseCategories");
	}

	public void deleteChat() throws Exception {
		db.execSQL("DELETE FROM chat");
	}

	public void deleteChatComments() throws Exception {
		db.execSQL("DELETE FROM chatcomments");
	}

	/**
	 * Removes only the comments of one item, matched by both id and type, leaving those of other
	 * items.
	 */
	public void deleteChatCommentsForOneChat(String id, String type) throws Exception {
		db.execSQL("DELETE FROM chatcomments where id=? AND type=?", new Object[] { String.valueOf(id), String.valueOf(type) });
	}

	public void deletePostedChatComments() throws Exception {
		db.execSQL("DELETE FROM postedchatcomments");
	}

	/**
	 * Each insert is wrapped separately so an exception on one category does not stop the rest;
	 * insert itself reports SQL errors by returning -1 rather than throwing.
	 */
	public void saveExpenseCategories(Vector v) throws Exception {
		for (int i = 0; i < v.size(); i++) {
			ExpenseCategory expenseCategory = (ExpenseCategory) v.get(i);
			ContentValues values = new ContentValues();
			values.put("category_id", expenseCategory.getCategoryId());
			values.put("category", expenseCategory.getCategoryName());
			// getExpenseCats later reads this column with getShort and treats any value above 0 as
			// a category.
			values.put("iscategory", expenseCategory.getIsCategory());
			values.put("parentid", expenseCategory.getParentId());
			try {
				db.insert(expenseCategories_table, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The row id that insert returns is not passed back to the caller, unlike saveRevenue.
	 */
	public void saveExpense(Expense expense) throws Exception {
		ContentValues values = new ContentValues();
		values.put("expenseid", expense.getExpenseId());
		values.put("itemid", expense.getItemId());
		values.put("expensetype", expense.getExpenseType());
		values.put("expensedate", expense.getExpenseDate());
		values.put("statetax", expense.getStateTax());
		values.put("fedtax", expense.getFedTax());
		values.put("othertax", expense.getOtherTax());
		values.put("paidwith", expense.getPaidWith());
		values.put("price", expense.getPrice());
		values.put("quantity", expense.getQuantity());
		values.put("netamount", expense.getNetAmount());
		values.put("comments", expense.getComments());
		values.put("issynchronized", expense.getIsSynchronized());

		db.insert(expense_table, null, values);
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long saveRevenue(Revenue revenue) throws Exception {
		ContentValues values = new ContentValues();
		values.put("revenueid", revenue.getRevenueId());
		values.put("itemid", revenue.getItemId());
		values.put("revenuetype", revenue.getRevenueType());
		values.put("revenuedate", revenue.getRevenueDate());
		values.put("statetax", revenue.getStateTax());
		values.put("statepert", revenue.getStatePert());
		values.put("fedtax", revenue.getFedTax());
		values.put("fedpert", revenue.getFedPert());
		values.put("othertax", revenue.getOtherTax());
		values.put("unitprice", revenue.getUnitPrice());
		values.put("quantity", revenue.getQuantity());
		values.put("discount", revenue.getDiscount());
		values.put("clientid", revenue.getClientId());
		values.put("netincome", revenue.getNetIncome());
		values.put("incometax", revenue.getIncomeTax());
		values.put("comments", revenue.getComments());
		values.put("issynchronized", revenue.getIsSynchronized());

		return db.insert(revenue_table, null, values);
	}

	public void deleteFriends() throws Exception {
		db.execSQL("DELETE FROM friends");
	}

	/**
	 * Plain inserts with no duplicate check; deleteFriends clears the table if a full replacement
	 * is wanted.
	 */
	public void saveFriends(Vector v) throws Exception {
		for (int i = 0; i < v.size(); i++) {
			Friend friend = (Friend) v.get(i);
			ContentValues values = new ContentValues();
			values.put("fuserid", friend.getfUserId());
			values.put("firstname", friend.getFirstName());
			values.put("lastname", friend.getLastName());
			values.put("viewcomments", friend.getViewComments());
			values.put("profilepicture", friend.getprofilepicture());

			db.insert(friend_table, null, values);

		}

	}

	/**
	 * Never throws: any exception, including the one raised when open() has not run, is logged and
	 * the friends read so far are returned, possibly none. The cursor is closed on both paths.
	 */
	public Vector<Friend> getFriends() {
		Vector<Friend> v = new Vector<Friend>();
		Cursor c = null;
		try {
			FriendsTabsActivity.log("db: " + db);
			c = db.query(friend_table, friendCols, null, null, null, null, null);
			FriendsTabsActivity.log("cursor: " + c);
			while (c.moveToNext()) {
				Friend friend = new Friend();
				friend.setfUserId(c.getString(0));
				friend.setFirstName(c.getString(1));
				friend.setLastName(c.getString(2));
				friend.setViewComments(c.getString(3));
				friend.setprofilepicture(c.getString(4));
				v.add(friend);
			}
			c.close();
		} catch (Exception e) {
			FriendsTabsActivity.log(e.toString());
			if (c != null)
				c.close();
		}
		return v;
	}

	/**
	 * Returns the direct children of one parent; a null argument becomes the text "null" and
	 * matches only rows stored with that text.
	 */
	public Vector getExpenseCats(String parentId) {

		Cursor c = db.query(expenseCategories_table, expenseCatCols, "parentid=?", new String[] { String.valueOf(parentId) }, null, null, null);
		Vector v = new Vector();

		while (c.moveToNext()) {
			ExpenseCategory expCat = new ExpenseCategory();
			expCat.setCategoryId(c.getString(0));
			expCat.setCategoryName(c.getString(1));
			// A stored 1 gives true; 0 or NULL, which getShort reads as 0, give false.
			expCat.setIsCategory(c.getShort(2) > 0 ? true : false);
			expCat.setParentId(c.getString(3));
			v.add(expCat);
		}
		c.close();
		return v;
	}

	/**
	 * Same lookup for revenue categories, except that iscategory is copied as a string rather than
	 * turned into a boolean.
	 */
	public Vector getRevenueCats(String parentId) {

		Cursor c = db.query(revenueCategories_table, revenueCatCols, "parentid=?", new String[] { String.valueOf(parentId) }, null, null, null);
		Vector v = new Vector();

		while (c.moveToNext()) {
			RevenueCategory revCat = new RevenueCategory();
			revCat.setCategoryId(c.getString(0));
			revCat.setCategoryName(c.getString(1));
			revCat.setUnitPrice(c.getString(2));
			revCat.setFedPert(c.getString(3));
			revCat.setStatePert(c.getString(4));
			revCat.setIsCategory(c.getString(5));
			revCat.setParentId(c.getString(6));
			v.add(revCat);
		}
		c.close();
		return v;
	}

	/**
	 * Copies into AppCache.credentials, which must already exist; each row overwrites the last,
	 * and with no row the cached values stay as they were.
	 */
	public void loadCredentials() {
		Cursor c = db.query(credentials_table, credentialsCols, null, null, null, null, null);

		while (c.moveToNext()) {
			AppCache.credentials.setUsername(c.getString(0));
			AppCache.credentials.setPassword(c.getString(1));

		}
		c.close();
	}

	/**
	 * Clearing first keeps the table at one row; the two steps are not in a transaction, so if the
	 * insert fails the table is left empty.
	 */
	public void saveCredentials(String username, String password) {
		this.deleteTable(credentials_table);
		ContentValues v = new ContentValues();
		v.put("username", username);
		v.put("password", password);
		this.insertEntry(v, credentials_table);

	}

	/**
	 * Appends, so one prospect can collect many comment rows, all returned by getComments.
	 */
	public void saveComments(String comments, String prospectid) {
		ContentValues v = new ContentValues();
		v.put("prospectid", prospectid);
		v.put("comments", comments);
		this.insertEntry(v, comments_table);

	}

	public Vector<Comments> getComments(String prospectid) throws Exception {

		Cursor c = db.query(comments_table, commentsCols, "prospectid=?", new String[] { String.valueOf(prospectid) }, null, null, null);

		Vector<Comments> v = new Vector<Comments>();

		while (c.moveToNext()) {
			Comments comments = new Comments();
			comments.setProspectid(c.getString(0));
			comments.setComments(c.getString(1));
			v.add(comments);

		}

		c.close();
		return v;

	}

	/**
	 * Each chat starts unread and not deleted, so getChat and getUnreadMsg both include it. time
	 * is stored as text and getChat sorts it as text, which matches numeric order while the values
	 * have the same number of digits.
	 */
	public void saveChats(Vector v) {
		for (int i = 0; i < v.size(); i++) {
			Chat chat = (Chat) v.get(i);
			ContentValues values = new ContentValues();
			values.put("firstname", chat.getFirstName());
			values.put("date", chat.getDate());
			values.put("transid", chat.getTransID());
			values.put("frid", chat.getFruerID());
			values.put("transtype", chat.getTransType());
			values.put("details", chat.getDetails());
			values.put("isread", "0");
			values.put("deleted", "0");
			// + i: chats saved within one millisecond still sort newest (saved last) first
			values.put("time", "" + (System.currentTimeMillis() + i));
			try {

				db.insert(chat_table, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Inserts each comment separately, so one failure does not stop the rest; issynchronized is
	 * not set here and stays NULL.
	 */
	public void saveChatComments(Vector<ChatComments> v) {
		for (int i = 0; i < v.size(); i++) {
			ChatComments chatComments = v.get(i);
			ContentValues values = new ContentValues();
			values.put("id", chatComments.getId());
			values.put("type", chatComments.getType());
			values.put("commentid", chatComments.getCommentid());
			values.put("commenton", chatComments.getCommenton());
			values.put("commentby", chatComments.getCommentby());
			values.put("comment", chatComments.getComment());
			values.put("commenttype", chatComments.getCommenttype());
			values.put("lastmodified", chatComments.getLastmodified());
			values.put("username", chatComments.getUsername());
			try {
				db.insert(chat_comments_table, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Unlike saveChatComments, this also stores issynchronized, which getUnSynchronizedPostedChat
	 * reads back as an int.
	 */
	public void savePostedChatComments(ChatComments chatComments) {
		ContentValues values = new ContentValues();
		values.put("id", chatComments.getId());
		values.put("type", chatComments.getType());
		values.put("commentid", chatComments.getCommentid());
		values.put("commenton", chatComments.getCommenton());
		values.put("commentby", chatComments.getCommentby());
		values.put("comment", chatComments.getComment());
		values.put("commenttype", chatComments.getCommenttype());
		values.put("lastmodified", chatComments.getLastmodified());
		values.put("username", chatComments.getUsername());
		values.put("issynchronized", chatComments.getIssynchronized());
		try {
			db.insert(postedchat_comments_table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Skips rows marked deleted and lists the newest first by the stored time.
	 */
	public Vector<Chat> getChat() throws Exception {
		Cursor c = db.query(chat_table, chatCols, "deleted = '0'", null, null, null, "time DESC");

		Vector<Chat> v = new Vector<Chat>();

		while (c.moveToNext()) {
			Chat chat = new Chat();
			chat.setFirstName(c.getString(0));
			chat.setDate(c.getString(1));
			chat.setTransID(c.getString(2));
			chat.setFruerID(c.getString(3));
			chat.setTransType(c.getString(4));
			chat.setDetails(c.getString(5));
			chat.setIsread(c.getString(6));
			chat.setDeleted(c.getString(7));

			v.add(chat);

		}

		c.close();
		return v;

	}

	/**
	 * Counts in Java rather than in SQL: only rows with isread "0" and deleted "0" count, so rows
	 * (0,0), (1,0) and (0,1) give 1.
	 */
	public int getUnreadMsg() {
		Cursor c = db.query(chat_table, chatCols, null, null, null, null, null);
		int count = 0;
		while (c.moveToNext()) {
			if (c.getString(6).contentEquals("0") && c.getString(7).contentEquals("0")) {
				count++;
			}

		}
		c.close();
		return count;

	}

	/**
	 * Both values are bound directly, so neither may be null, since Android rejects a null bind
	 * argument; index 9, issynchronized, is not copied.
	 */
	public Vector<ChatComments> getChatComments(String id, String type) throws Exception {
		Cursor c = db.query(chat_comments_table, chatCommentsCols, "id=? AND type=?", new String[] { id, type }, null, null, null);

		Vector<ChatComments> v = new Vector<ChatComments>();

		while (c.moveToNext()) {
			ChatComments chatComments = new ChatComments();
			chatComments.setId(c.getString(0));
			chatComments.setType(c.getString(1));
			chatComments.setCommentid(c.getString(2));
			chatComments.setCommenton(c.getString(3));
			chatComments.setCommentby(c.getString(4));
			chatComments.setComment(c.getString(5));

			chatComments.setCommenttype(c.getString(6));

			chatComments.setLastmodified(c.getString(7));

			chatComments.setUsername(c.getString(8));

			v.add(chatComments);

		}

		c.close();
		return v;

	}

	/**
	 * Reads only the first row, by column name. A NULL or the text "null" in any case becomes ""
	 * for name, address and phone, "Thank You" for the message and "3" for the paper size; an
	 * empty table gives the same defaults. On an exception it logs and returns the bean as filled
	 * so far. The printer column is not read.
	 */
	public CompanyDetailBeans getCompanyDetails() {

		CompanyDetailBeans companyDetailBeans = new CompanyDetailBeans();

		try {
			Cursor cursor = db.rawQuery("SELECT * FROM company_details", null);
			if (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String message = cursor.getString(cursor.getColumnIndex("message"));
				String paperSize = cursor.getString(cursor.getColumnIndex("paper_size"));

				// For example, a name stored as "NULL" comes back as "".
				if (name == null || name.equalsIgnoreCase("null")) {
					name = "";
				}

				if (address == null || address.equalsIgnoreCase("null")) {
					address = "";
				}

				if (message == null || message.equalsIgnoreCase("null")) {
					message = "Thank You";
				}

				if (phone == null || phone.equalsIgnoreCase("null")) {
					phone = "";
				}

				if (paperSize == null || paperSize.equalsIgnoreCase("null")) {
					paperSize = "3";
				}
				companyDetailBeans.setAddress(address);
				companyDetailBeans.setMessage(message);
				companyDetailBeans.setName(name);
				companyDetailBeans.setPhone(phone);
				companyDetailBeans.setPaperSize(paperSize);
			} else {
				companyDetailBeans.setAddress("");
				companyDetailBeans.setMessage("Thank You");
				companyDetailBeans.setName("");
				companyDetailBeans.setPhone("");
				companyDetailBeans.setPaperSize("3");
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return companyDetailBeans;

	}

	/**
	 * Keeps a single settings row: updates it when one exists, otherwise inserts one. Returns the
	 * number of rows updated or the new row id, and -1 on an exception or a failed insert. The
	 * printer column is not touched, so an update keeps the old printer and an insert leaves it
	 * NULL.
	 */
	public long saveCompanyDetails(String name, String address, String message, String phone, String paperSize) {

		Cursor cursor = db.rawQuery("SELECT * FROM company_details", null);
		boolean hasRow = cursor.moveToNext();
		cursor.close();
		if (hasRow) {
			// that means data is already available
			ContentValues contentValues = new ContentValues();
			contentValues.put("name", name);
			contentValues.put("address", address);
			contentValues.put("phone", phone);
			contentValues.put("message", message);
			contentValues.put("paper_size", paperSize);
			try {
				// A null where clause updates every row; the table holds one row only because this
				// method and saveDetails insert just when it is empty.
				return db.update(COMPANY_DETAILS, contentValues, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// we will insert new row
			ContentValues contentValues = new ContentValues();
			contentValues.put("name", name);
			contentValues.put("address", address);
			contentValues.put("phone", phone);
			contentValues.put("message", message);
			contentValues.put("paper_size", paperSize);

			try {
				return db.insert(COMPANY_DETAILS, null, contentValues);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;

	}

	/**
	 * A soft delete: deleted becomes "1", so getChat and getUnreadMsg skip the row, but it stays
	 * stored and isTransAvail still finds it. Returns how many rows changed.
	 */
	public int deleteChat(String id) {
		String where = "transid=?";
		ContentValues values = new ContentValues();
		values.put("deleted", "1");

		return db.update(chat_table, values, where, new String[] { String.valueOf(id) });

	}

	/**
	 * Sets isread to "1" on every row with this transid, which removes them from getUnreadMsg's
	 * count; returns the number changed.
	 */
	public int updateRead(String id) {
		String where = "transid=?";
		ContentValues values = new ContentValues();
		values.put("isread", "1");

		return db.update(chat_table, values, where, new String[] { String.valueOf(id) });

	}

	/**
	 * Counts rows with this transid, soft-deleted ones included, so an id deleted through
	 * deleteChat(String) still gives true.
	 */
	public boolean isTransAvail(String id) throws Exception {
		String where = "transid=?";
		Cursor c = db.query(chat_table, chatCols, where, new String[] { String.valueOf(id) }, null, null, null);
		if (c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * Opens, creates and upgrades the file for the adapter; SQLite calls onCreate or onUpgrade
	 * from within getWritableDatabase.
	 */
	private static class myDbHelper extends SQLiteOpenHelper {

		public myDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);

		}

		// Called then no database exists in disk and the helper class needs
		// to create a new one.
		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets onCreate run again from onUpgrade without failing on tables that
			// were not dropped.
			db.execSQL(EXPENSE_CATEGORIES_CREATE);
			db.execSQL(REVENUE_CATEGORIES_CREATE);
			db.execSQL(EXPENSE_CREATE);
			db.execSQL(REVENUE_CREATE);
			db.execSQL(CLIENT_CREATE);
			db.execSQL(PROSPECT_CREATE);
			db.execSQL(FRIEND_CREATE);
			db.execSQL(CREDENTIALS_CREATE);
			db.execSQL(COMMENTS_CREATE);
			db.execSQL(CHAT_CREATE);
			db.execSQL(CHAT_COMMENTS_CREATE);
			db.execSQL(POSTEDCHAT_COMMENTS_CREATE);
			db.execSQL(CREATE_COMPANY_DETAILS);
			// Seeds the settings row: name "", address "", message "Thank You", phone "", a
			// printer value and paper size "3"; the argument order differs from
			// saveCompanyDetails, with the printer before the paper size.
			saveDetails(db, "", "", "Thank You", "", "Bixolon", "3");

		}

		// Called then there is a database version mismatch meaning that
		// the version of the database on disk needs to be upgraded to
		// the current version.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Log the version upgrade.
			Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

			// The simplest case is to drop the old table and create a new one.
			db.execSQL("DROP TABLE IF EXISTS " + expenseCategories_table);
			// chatcomments and postedchatcomments are not dropped, so they keep their rows and
			// columns through an upgrade, and onCreate's IF NOT EXISTS leaves them as they are.
			db.execSQL("DROP TABLE IF EXISTS " + revenueCategories_table);
			db.execSQL("DROP TABLE IF EXISTS " + expense_table);
			db.execSQL("DROP TABLE IF EXISTS " + revenue_table);
			db.execSQL("DROP TABLE IF EXISTS " + client_table);
			db.execSQL("DROP TABLE IF EXISTS " + prospect_table);
			db.execSQL("DROP TABLE IF EXISTS " + friend_table);
			db.execSQL("DROP TABLE IF EXISTS " + credentials_table);
			db.execSQL("DROP TABLE IF EXISTS " + comments_table);
			db.execSQL("DROP TABLE IF EXISTS " + chat_table);
			db.execSQL("DROP TABLE IF EXISTS " + COMPANY_DETAILS);

			// Create a new one.
			onCreate(db);
		}

		/**
		 * Inserts the defaults only when the table is empty, which is always the case right after
		 * onCreate builds or rebuilds it; returns the new row id, or -1 when a row exists or the
		 * insert fails.
		 */
		private long saveDetails(SQLiteDatabase db, String name, String address, String message, String phone, String printer, String paperSize) {

			Cursor cursor = db.rawQuery("SELECT * FROM company_details", null);
			boolean hasRow = cursor.moveToNext();
			cursor.close();
			if (!hasRow) {
				// no row yet, insert the defaults
				ContentValues contentValues = new ContentValues();
				contentValues.put("name", name);
				contentValues.put("address", address);
				contentValues.put("phone", phone);
				contentValues.put("message", message);
				contentValues.put("printer", printer);
				contentValues.put("paper_size", paperSize);

				try {
					return db.insert(COMPANY_DETAILS, null, contentValues);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return -1;

		}
	}
}
