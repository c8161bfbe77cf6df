/*
 * Wraps the app's blocking HTTP calls to its backend. Each public method either builds a GET query
 * string or a form-encoded POST body, and returns a status string, the raw body, a Vector of model
 * objects or a DashboardData. Every URL is SERVER_BASE_URL with an endpoint name appended, and
 * most calls send AppCache.userId, so it must already hold the user's id; login returns that id
 * but does not store it. Read calls create a fresh DefaultHttpClient each time, while most writes
 * go through HttpUtil.postDataAndGetResponse. getRevenueSources also rewrites the local
 * revenueCategories table through GoggagaActivity.db, and getDashboardData keeps its result in the
 * dash field.
 */
package com.fenneno.util;

import android.content.ContentValues;
import android.util.Log;

import com.fenneno.GoggagaActivity;
import com.fenneno.Objects.Chat;
import com.fenneno.Objects.ChatComments;
import com.fenneno.Objects.Client;
import com.fenneno.Objects.Expense;
import com.fenneno.Objects.ExpenseCategory;
import com.fenneno.Objects.Friend;
import com.fenneno.Objects.Notes;
import com.fenneno.Objects.Prospects;
import com.fenneno.Objects.Revenue;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no connection or session of its own. Apart from dash, each call builds its request from
 * its arguments and AppCache, so the methods can be called in any order once the user id is set.
 */
public class FennenoServer {

	/** the base URL to use to perform JSON/Service calls */
	public static final String SERVER_BASE_URL = System.getProperty("fenneno.server", "https://api.backend-service.example/");
	/**
	 * Assigned only by getDashboardData when the reply reports success, and returned by that
	 * method. It therefore keeps the last good dashboard between calls on the same instance.
	 */
	private DashboardData dash;

	/**
	 * Log tag used by makeServiceCall and barcodeServiceCall; it is taken from HttpHandler's
	 * simple name, not from this class.
	 */
	final String TAG = HttpHandler.class.getSimpleName();

	/**
	 * send revenue to the server
	 */
	public static String postValueRevenue(String date, String item, String statePert, String stateTax, 
			  String fed_pert, String federal_tax, String other_tax, String comment, String price, String income, 
			  String quantity, String discount, String credit_given, String revenue_type,String clientID){
		// Starts as "false" and becomes "success" only when the reply parses as JSON whose status
		// equals success, ignoring case. A network error, an error status, a non-JSON body or a
		// missing status field is caught below and leaves "false".
		String val="false";
		DefaultHttpClient httpClient=new DefaultHttpClient();
		// BasicResponseHandler returns the body text for a 2xx reply and throws
		// HttpResponseException otherwise, which the catch below turns into the "false" result.
		ResponseHandler<String> handler=new BasicResponseHandler();
		HttpPost post= new HttpPost(SERVER_BASE_URL+"PostRevenue.aspx");
		List<NameValuePair> namepairs = new ArrayList<NameValuePair>(2);
		namepairs.add(new BasicNameValuePair("date", date));
		namepairs.add(new BasicNameValuePair("item", item));
		namepairs.add(new BasicNameValuePair("state_pert", statePert));
		namepairs.add(new BasicNameValuePair("state_tax", stateTax));
		namepairs.add(new BasicNameValuePair("fed_pert", fed_pert));
		namepairs.add(new BasicNameValuePair("federal_tax", federal_tax));
		namepairs.add(new BasicNameValuePair("other_tax", other_tax));
		namepairs.add(new BasicNameValuePair("comments", comment));
		namepairs.add(new BasicNameValuePair("unit_price", price));
		namepairs.add(new BasicNameValuePair("income", income));
		namepairs.add(new BasicNameValuePair("quantity", quantity));
		namepairs.add(new BasicNameValuePair("discount", discount));
		namepairs.add(new BasicNameValuePair("creditgiven", credit_given));
		namepairs.add(new BasicNameValuePair("revenuetype", String.valueOf(revenue_type) ));
		// The user id comes from AppCache rather than from a parameter, so it must be set before
		// this call.
		namepairs.add(new BasicNameValuePair("user_id", AppCache.userId));
		namepairs.add(new BasicNameValuePair("client_id", clientID));
		
		Log.i("namepairs", ""+namepairs.toString());
		try {
				post.setEntity(new UrlEncodedFormEntity(namepairs,"utf-8"));
			} 
		catch(UnsupportedEncodingException e) 
			{e.printStackTrace();}
			try 
			  {
					// Blocks the calling thread until the whole reply has been read.
					String resp = httpClient.execute(post,handler);
					JSONObject jobj = new JSONObject(resp);
					String status=jobj.getString("status");
					if(status.equalsIgnoreCase("success"))
						val="success";
					else 
						val="false";
					Log.i("response from server", ""+resp);
		      }
		    catch (Exception e) 
			   {
				e.printStackTrace();
			   }
		return val;
	}

	/**
	 * String.valueOf turns a null argument into the text "null" instead of throwing, and UTF-8
	 * form encoding makes values query-safe. For example, "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Login to the server
	 */
	public String login(String email, String password) throws Exception {
		try {
			String strCode = "";

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Both values are form-encoded so that characters such as "+", "&" or "@" cannot split
			// the query. For example, "a+b@x" is sent as "a%2Bb%40x".
			String uri = SERVER_BASE_URL + "Login.aspx?email=" + URLEncoder.encode(email, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8");
			// The printed line stops after the email, so the password part of the URI is not
			// written to the console.
			System.out.println(SERVER_BASE_URL + "Login.aspx?email=" + email);
			HttpGet request = new HttpGet(uri);
			HttpResponse response = httpClient.execute(request);
			HttpEntity httpEntity = response.getEntity();
			String result = EntityUtils.toString(httpEntity);

			JSONObject json = null;

			// A body that is not JSON, such as an HTML error page, is reported as the connection
			// message below rather than as the parse error.
			try {
				json = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("Please check your internet connection.");
			}

			// Status code (success/fail)
			String status = json.getString("status");
			// Requires an exact, case-sensitive "success". Any other status leaves strCode empty,
			// so a rejected login returns "" instead of throwing.
			if (status.compareTo("success") == 0) {
				strCode = json.getString("userId");
				// On success, the picture and screen name are cached for the rest of the app. If
				// either key is missing, getString throws, and the whole login fails even though
				// the status was success.
				AppCache.profileImage=json.getString("ProfilePicture");
				AppCache.name=json.getString("ScreenName");
			}

			return strCode;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * get all the friends of the user
	 * 
	 * @param userId the user's id
	 * @return Vector of Friends
	 * @throws Exception
	 */
	public Vector getFriendsList(String userId) throws Exception {
		// Each entry in the friends array must carry all five keys. One missing key throws
		// JSONException out of the method, so the caller gets no partial list, only the exception.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String uri = SERVER_BASE_URL + "ListFriends.aspx?user_id=" + encodeParam(userId);
		System.out.println(uri);
		HttpGet request = new HttpGet(uri);
		HttpResponse response = httpClient.execute(request);
		HttpEntity httpEntity = response.getEntity();
		String result = EntityUtils.toString(httpEntity);

		JSONObject json = null;

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			throw new Exception("Please check your internet connection.");
		}

		// A raw Vector whose elements are Friend objects, in the order the server lists them.
		Vector vFriends = new Vector();
		// Array list
		JSONArray jsonArray = json.getJSONArray("friends");
		// Iterate the jsonArray and collect the info of JSONObjects
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Friend obj = new Friend();
			obj.fUserId = jsonObject.getString("fUserId");
			obj.firstName = jsonObject.getString("firstName");
			obj.lastName = jsonObject.getString("lastName");
			obj.viewComments = jsonObject.getString("viewComment");
			obj.profilepicture = jsonObject.getString("ProfilePicture");
			vFriends.addElement(obj);
		}
		return vFriends;
	}
	
	/**
	 * get the list of all prospects
	 * 
	 * @param userId the user's id
	 * @return the Vector of Prospects
	 * @throws Exception
	 */
	public Vector getProspects(String userId) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The user id is encoded through encodeParam, so a null id is sent as the text "null".
		String uri = SERVER_BASE_URL +  "GetProspects.aspx?user_id=" + encodeParam(userId);
		System.out.println(uri);
		HttpGet request = new HttpGet(uri);
		HttpResponse response = httpClient.execute(request);
		HttpEntity httpEntity = response.getEntity();
		String result = EntityUtils.toString(httpEntity);

		JSONObject json = null;

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			throw new Exception("Please check your internet connection.");
		}

		// The returned Vector holds Prospects only, in server order.
		Vector vProspects = new Vector();
		// Array list
		JSONArray jsonArray = json.getJSONArray("prospects");
		// Iterate the jsonArray and collect the info of JSONObjects
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Prospects obj = new Prospects();
			
			obj.city = jsonObject.getString("city");
			obj.company = jsonObject.getString("company");
			obj.firstName = jsonObject.getString("firstName");
			obj.lastName = jsonObject.getString("lastName");
			obj.phone = jsonObject.getString("phone");
			obj.prospectId = jsonObject.getString("prospectId");
			obj.state = jsonObject.getString("state");
			// Marks each prospect as already held by the server, in contrast to ones created
			// locally.
			obj.sync = "1";
			vProspects.addElement(obj);
		} 
		
		// The reply must also contain a Notes array. getJSONArray throws if it is absent, and each
		// note needs all five keys or the whole call fails.
		jsonArray = json.getJSONArray("Notes");
		Vector vNotes = new Vector();
		for (int i = 0; i < jsonArray.length(); i++) {
			Notes obj = new Notes();
			
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			obj.prospectId = jsonObject.getString("prospectId");
			obj.diaryID = jsonObject.getString("diaryID");
			obj.prospectNote = jsonObject.getString("prospectNote");
			obj.diarydate = jsonObject.getString("diarydate");
			obj.commentBy=jsonObject.getString("CommentBy");
			
			vNotes.addElement(obj);
		}
		
		return vProspects;
	}

	/**
	 * get all the revenue sources
	 * 
	 * @param userId the user's id
	 * @return the Vector of all Revenue Sources
	 * @throws Exception
	 */
	
	public Vector getRevenueSources(String userId) throws Exception {
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Same endpoint that barcodeServiceCall reads as raw text; this method parses the reply
		// and stores it locally.
		String uri = SERVER_BASE_URL +  "GetRevenueSources.aspx?user_id=" + encodeParam(userId);
		System.out.println(uri);
		HttpGet request = new HttpGet(uri);
		HttpResponse response = httpClient.execute(request);
		HttpEntity httpEntity = response.getEntity();
		String result = EntityUtils.toString(httpEntity);

		JSONObject json = null;

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			throw new Exception("Please check your internet connection.");
		}

		Vector vCategories = new Vector();
		// Array list
		JSONArray jsonArray = json.getJSONArray("categories");
		// Store each category in the local database, in place of the stored ones only now that
		// the new ones have come
		GoggagaActivity.db.open();
		// Runs only after the reply has parsed and the categories array has been found. A
		// malformed reply therefore throws before the stored rows are removed.
		GoggagaActivity.db.deleteTable("revenueCategories");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			
			ContentValues cv = new ContentValues();
			cv.put("categoryid", jsonObject.getString("categoryId"));
			cv.put("categoryname", jsonObject.getString("categoryName"));
			cv.put("unitprice", jsonObject.getString("unitPrice"));
			cv.put("fedpart", jsonObject.getString("fedPert"));
			cv.put("statepart", jsonObject.getString("statePert"));
			String strIsCategory = jsonObject.getString("isCategory");
			// Stored as 1 when the flag is "True" in any case or is empty, and as 0 for anything
			// else. For example, "true" gives 1, "" gives 1 and "False" gives 0.
			cv.put("iscategory", (strIsCategory.equalsIgnoreCase("True") || strIsCategory.equalsIgnoreCase("")) ? 1 : 0);
			cv.put("parentid", jsonObject.getString("parentId"));
			
			// A failed insert is printed and skipped, so the table can end up with fewer rows than
			// the server sent.
			try {
				GoggagaActivity.db.insertEntry(cv, "revenueCategories");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Reached only if every getString above succeeded; a missing key in any entry throws out
		// of the loop first.
		GoggagaActivity.db.close();
		
		return vCategories;
	}
	
	public DashboardData getDashboardData(String userID) throws Exception {
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Unlike most reads, the query string is added when the request is built rather than
		// stored in uri, so the printed URI does not include the user id.
		String uri = SERVER_BASE_URL + "GetAdminDashboard.aspx";
		System.out.println(uri);
		HttpGet request = new HttpGet(uri+"?user_id="+encodeParam(userID));
		HttpResponse response = httpClient.execute(request);
		HttpEntity httpEntity = response.getEntity();
		String result = EntityUtils.toString(httpEntity);

		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			throw new Exception("Please check your internet connection.");
		}
		// contentEquals is an exact, case-sensitive match. Any other status skips the block and
		// leaves dash untouched.
		if(json.getString("status").contentEquals("success")){
			// The key names must match the server's spelling exactly; a missing report object
			// throws JSONException and the method fails.
			JSONObject simpleReport=json.getJSONObject("simplereport");
			JSONObject businessRevenueReport=json.getJSONObject("bussinessrevenuereport");
			JSONObject inventoryReport=json.getJSONObject("invertoryreport");
			JSONObject creditGivenReport=json.getJSONObject("creditgivenreport");
			JSONObject clientsReport=json.getJSONObject("clientsreport");
			JSONObject prospectsReport=json.getJSONObject("prospectsreport");
			// A new object replaces dash on every successful call, so values from an earlier call
			// never mix with the new ones.
			dash=new DashboardData();
			dash.setTotalrevenue_before_discount(simpleReport.getString("totalrevenuebeforediscount")); 
			dash.setTotal_qunty(businessRevenueReport.getString("totalqty")); 
			dash.setTotal_expenses(simpleReport.getString("totalexpense")); 
			dash.setTotal_inventory_in(inventoryReport.getString("totalinventoryin")); 
			dash.setTotal_clients(clientsReport.getString("totalclients")); 
			dash.setNet_revenue(simpleReport.getString("netrevenue")); 
			dash.setTotal_credit_given(creditGivenReport.getString("totalcreditgiven"));
			dash.setTotal_net_income(businessRevenueReport.getString("totalnetincome"));
			dash.setTotal_inventory_out(inventoryReport.getString("totalinventoryout"));
			dash.setTotal_prospcts(prospectsReport.getString("totalprospect"));
			dash.setNetprospct_income(prospectsReport.getString("netprospectincome"));
			dash.setTotal_profit_loss(inventoryReport.getString("totalprofitloss"));
			
		}
		
		// When the status was not success, this returns the result of an earlier successful call
		// on this instance, or null if there was none.
		return dash;
	}
	
	/**
	 * Sends no user id, so every user gets the same category list back.
	 */
	public Vector getExpenseCategories() throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String uri = SERVER_BASE_URL + "GetExpenseCategories.aspx";
		System.out.println(uri);
		HttpGet request = new HttpGet(uri);
		HttpResponse response = httpClient.execute(request);
		HttpEntity httpEntity = response.getEntity();
		String result = EntityUtils.toString(httpEntity);

		JSONObject json = null;

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			throw new Exception("Please check your internet connection.");
		}

		Vector vCategories = new Vector();
		// Array list
		JSONArray jsonArray = json.getJSONArray("categories");
		// Iterate the jsonArray and collect the info of JSONObjects
		GoggagaActivity.db.open();
		// The finally block closes the database even when reading one of the entries throws.
		try {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ExpenseCategory obj = new ExpenseCategory();
			
			obj.categoryId = jsonObject.getString("categoryId");
			obj.categoryName = jsonObject.getString("categoryName");
			// getBoolean accepts a JSON boolean or the strings "true" and "false" in any case. Any
			// other value throws, and the whole call fails.
			obj.isCategory = jsonObject.getBoolean("isCategory");
			obj.parentId = jsonObject.getString("parentId");
			
			vCategories.addElement(obj);
		}
		} finally {
			GoggagaActivity.db.close();
		}
		
		return vCategories;
	}
	
	  /**
	   * synchronized, so two calls on the same instance run one after another rather than sending
	   * overlapping requests.
	   */
	  public synchronized Vector getChat() throws Exception {
		  
		  DefaultHttpClient httpClient = new DefaultHttpClient();
		  // The user comes from AppCache.userId rather than a parameter, encoded so that a null id
		  // becomes "null".
		  String uri = SERVER_BASE_URL + "GetChat.aspx?user_id="+encodeParam(AppCache.userId);
		  System.out.println(uri);
		  HttpGet request = new HttpGet(uri);
		  HttpResponse response = httpClient.execute(request);
		  HttpEntity httpEntity = response.getEntity();
		  String result = EntityUtils.toString(httpEntity);

		  JSONObject json = null;
		
		  try {
			  json = new JSONObject(result);
		  } catch (Exception e) {
		      throw new Exception("Please check your internet connection.");
		  }
		
			Vector vChat = new Vector();
			JSONArray jsonArray = json.getJSONArray("chat");
			
			if (jsonArray != null)
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						Chat obj = new Chat();
						
						// A missing key drops only that entry; the stack trace is printed and the
						// loop goes on to the next chat item.
						try {
							obj.setFirstName(jsonArray.getJSONObject(i).getString("firstName"));
							obj.setDate(jsonArray.getJSONObject(i).getString("date"));
							obj.setTransID(jsonArray.getJSONObject(i).getString("TransID"));
							obj.setFruerID(jsonArray.getJSONObject(i).getString("fruerid"));
							obj.setTransType(jsonArray.getJSONObject(i).getString("TransType"));
							obj.setDetails(jsonArray.getJSONObject(i).getString("details"));
							vChat.add(obj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			
			return vChat;
	  }
	
	public Vector<ChatComments> getChatComments(String id, String type) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Both the item id and the comment type are encoded, so spaces or "&" inside them cannot
		// break the query.
		String uri = SERVER_BASE_URL + "getCommentsByItemID.aspx?itemID="+encodeParam(id)+"&commentType="+encodeParam(type);
		HttpGet request = new HttpGet(uri);
		HttpResponse response = httpClient.execute(request);
		HttpEntity httpEntity = response.getEntity();
		String result = EntityUtils.toString(httpEntity);
		
		JSONObject json = null;
		
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			throw new Exception("Please check your internet connection.");
		}
		
		Vector<ChatComments> vComments = new Vector<ChatComments>();
		JSONArray jsonArray = json.getJSONArray("comments");
		
		if (jsonArray != null)
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					ChatComments obj = new ChatComments();
					
					// Id and type are copied from the arguments, not from the reply, so each
					// comment can later be posted back against the same item through
					// postChatComment.
					obj.setId(id);
					obj.setType(type);
					
					// As in getChat, one malformed comment is skipped while the rest are still
					// returned.
					try {
						obj.setCommentid(jsonArray.getJSONObject(i).getString("CommentId"));
						obj.setCommenton(jsonArray.getJSONObject(i).getString("CommentOn"));
						obj.setCommentby(jsonArray.getJSONObject(i).getString("CommentBy"));
						obj.setComment(jsonArray.getJSONObject(i).getString("Comment"));
						obj.setCommenttype(jsonArray.getJSONObject(i).getString("CommentType"));
						obj.setLastmodified(jsonArray.getJSONObject(i).getString("LastModified"));
						obj.setUsername(jsonArray.getJSONObject(i).getString("username"));
						
						vComments.add(obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		
		return vComments;
		
	}

	public String postExpense (Expense e) throws Exception {
		String stateTax = e.stateTax;
		String federalTax = e.fedTax;
		String otherTax = e.otherTax;
		
		// The tax fields must not be null, because compareTo would throw NullPointerException.
		// Only an empty string is replaced with "0".
		if (stateTax.compareTo("") == 0)
			stateTax = "0";
		
		if (federalTax.compareTo("") == 0)
			federalTax = "0";
		
		if (otherTax.compareTo("") == 0)
			otherTax = "0";
		
		List <NameValuePair> namepairs = new ArrayList <NameValuePair> (2);
		
		namepairs.add(new BasicNameValuePair("date", e.expenseDate));
		namepairs.add(new BasicNameValuePair("item", e.itemId));
		namepairs.add(new BasicNameValuePair("state_tax", stateTax));
		namepairs.add(new BasicNameValuePair("federal_tax", federalTax));
		namepairs.add(new BasicNameValuePair("other_tax", otherTax));
		namepairs.add(new BasicNameValuePair("comments", e.comments));
		namepairs.add(new BasicNameValuePair("paid_with", e.paidWith));
		namepairs.add(new BasicNameValuePair("price", e.price));
		namepairs.add(new BasicNameValuePair("quantity", e.quantity));
		// Concatenating with "" converts the expense type to its text form, whatever type the
		// field has.
		namepairs.add(new BasicNameValuePair("expense_type", e.expenseType + ""));
		namepairs.add(new BasicNameValuePair("user_id", AppCache.userId));
		
		String postURL = SERVER_BASE_URL + "PostExpense.aspx";
		System.out.println("POST:::" + postURL);
		
		// HttpUtil performs the POST and hands back the response; its exceptions propagate to the
		// caller.
		HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
		
		String result = EntityUtils.toString(response.getEntity());
		Log.i("resp", result);	
		
		// Returns the raw reply body; the status inside it is not checked here.
		return result;
	}
	
	public String postRevenue (Revenue r) throws Exception {
		String fedPert = r.getFedPert();
		String statePert = r.getStatePert();
		String unitPrice = r.getUnitPrice();
		String quantity = r.quantity;
		String stateTax = r.getStateTax();
		String fedTax = r.getFedTax();
		String otherTax = r.getOtherTax();
		String discount = r.getDiscount();
		String creditGiven = r.getCreditGiven();
		
		// Personal and future revenue (types 1 and 2) send the income the user typed. A business
		// line's income is quantity times unit price, worked out before any defaults are applied,
		// so both values must parse as numbers; otherwise the parse exception propagates to the
		// caller. Double formatting is used, so quantity "3" and price "2" send "6.0", and "3" by
		// "2.5" sends "7.5". Discount is not subtracted here.
		String income = r.revenueType < 3 ? r.getIncomeTax() : String.valueOf(Double.parseDouble(quantity) * Double.parseDouble(unitPrice));
		if (discount == null || discount.compareTo("") == 0)
			discount = "0";
		if (stateTax == null || stateTax.compareTo("") == 0)
			stateTax = "0";
		if (fedTax == null || fedTax.compareTo("") == 0)
			fedTax = "0";
		if (otherTax == null || otherTax.compareTo("") == 0)
			otherTax = "0";
		
		// Missing percentages and unit price are sent as empty strings, whereas missing taxes and
		// discount above are sent as "0".
		if (fedPert == null)
			fedPert = "";
		if (statePert == null)
			statePert = "";
		if (unitPrice == null)
			unitPrice = "";
		
		List <NameValuePair> namepairs = new ArrayList <NameValuePair>(2);
		namepairs.add(new BasicNameValuePair("date", r.revenueDate));
		namepairs.add(new BasicNameValuePair("item", r.itemId));
		namepairs.add(new BasicNameValuePair("state_pert", statePert));
		namepairs.add(new BasicNameValuePair("state_tax", stateTax));
		namepairs.add(new BasicNameValuePair("fed_pert", fedPert));
		namepairs.add(new BasicNameValuePair("federal_tax", fedTax));
		namepairs.add(new BasicNameValuePair("other_tax", otherTax));
		namepairs.add(new BasicNameValuePair("comments", r.comments));
		namepairs.add(new BasicNameValuePair("unit_price", unitPrice));
		namepairs.add(new BasicNameValuePair("income", income));
		// Quantity is sent unchanged, even for revenue types 1 and 2 where it is not used to work
		// out income.
		namepairs.add(new BasicNameValuePair("quantity", r.quantity));
		namepairs.add(new BasicNameValuePair("discount", discount));
		// Credit given is not defaulted, so a null value is passed to BasicNameValuePair as it is.
		namepairs.add(new BasicNameValuePair("creditgiven", creditGiven));
		namepairs.add(new BasicNameValuePair("revenuetype", String.valueOf(r.revenueType)));
		namepairs.add(new BasicNameValuePair("user_id", AppCache.userId));
		namepairs.add(new BasicNameValuePair("client_id", r.getClientId()));
		
		String postURL = SERVER_BASE_URL + "PostRevenue.aspx";
		Log.i("GOGA", postURL);
		
		HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
		Log.i("GOGA", "Namevalue pairs: " + namepairs);
		// Returns the raw reply body without checking its status, unlike the static
		// postValueRevenue.
		return EntityUtils.toString(response.getEntity());
	}
	
	public String postChatComment (ChatComments c) throws Exception {
		String id = c.getId();
		String comment = c.getComment();
		String commentOn = c.getCommenton();
		String commentBy = c.getCommentby();
		// The type sent is the item type that getChatComments copies from its argument, not the
		// CommentType field read from the server.
		String commentType = c.getType();
		
		List <NameValuePair> namepairs = new ArrayList <NameValuePair>(8);
		namepairs.add(new BasicNameValuePair("itemID", id));
		namepairs.add(new BasicNameValuePair("userComments", comment));
		namepairs.add(new BasicNameValuePair("commentOn", commentOn));
		namepairs.add(new BasicNameValuePair("commentsby", commentBy));
		namepairs.add(new BasicNameValuePair("commentsType", commentType));
		
		// Comments on any item type go to this one endpoint; the commentsType field tells them
		// apart.
		String postURL = SERVER_BASE_URL + "PostExpenseComments.aspx";
		
		HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
		// Returns the raw reply body.
		return EntityUtils.toString(response.getEntity());
	}
	
	public String postClient (Client c) throws Exception {
		List <NameValuePair> namepairs = new ArrayList <NameValuePair>(8);
		
		// The client id is sent as given, so the same call serves whatever id the caller has set
		// on the Client.
		namepairs.add(new BasicNameValuePair("client_id", c.clientId));
		namepairs.add(new BasicNameValuePair("first_name", c.firstName));
		namepairs.add(new BasicNameValuePair("last_name", c.lastName));
		namepairs.add(new BasicNameValuePair("city", c.city));
		namepairs.add(new BasicNameValuePair("state", c.state));
		namepairs.add(new BasicNameValuePair("company", c.company));
		namepairs.add(new BasicNameValuePair("phone", c.phone));
		namepairs.add(new BasicNameValuePair("user_id", AppCache.userId));
		
		String postURL = SERVER_BASE_URL + "PostClient.aspx";
		System.out.println("POST:::" + postURL);
		
		HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
		return EntityUtils.toString(response.getEntity());
	}
	
	public String postProspect (Prospects p) throws Exception {
		List<NameValuePair> namepairs = new ArrayList<NameValuePair>(8);
		
		namepairs.add(new BasicNameValuePair("user_id", AppCache.userId));
		namepairs.add(new BasicNameValuePair("first_name", p.firstName));
		namepairs.add(new BasicNameValuePair("last_name", p.lastName));
		namepairs.add(new BasicNameValuePair("city", p.city));
		namepairs.add(new BasicNameValuePair("state", p.state));
		namepairs.add(new BasicNameValuePair("company", p.company));
		namepairs.add(new BasicNameValuePair("phone", p.phone));
		// Every prospect is posted with an active status and an empty description.
		namepairs.add(new BasicNameValuePair("prospectstatus", "true"));
		namepairs.add(new BasicNameValuePair("description", ""));
		 
		// A non-empty id turns the request into an update of that prospect. A null or empty id is
		// sent as "0", which the endpoint receives without an EventMethod.
		if (p.prospectId != null && !p.prospectId.equals("")) {
			namepairs.add(new BasicNameValuePair("prospect_id", p.prospectId));
			namepairs.add(new BasicNameValuePair("EventMethod", "UpdateProspect"));
		} else
			namepairs.add(new BasicNameValuePair("prospect_id", "0"));
		String postURL = SERVER_BASE_URL + "PostProspect.aspx";
		System.out.println("POST:::" + postURL);
		HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
		HttpEntity httpEntity = response.getEntity();
		
		String statusCode = "";
		String result = EntityUtils.toString(httpEntity);
		// The status is only printed. The raw body is returned whether or not it parses, so
		// callers must check the outcome themselves.
		try {
			JSONObject json = new JSONObject(result);
			statusCode = json.getString("status");
			System.out.println(statusCode);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Builds the same form as postRevenue and posts it to the dummy revenue endpoint to obtain a
	 * transaction id. Income is always quantity times unit price here, whatever the revenue type.
	 * Both values must parse as numbers; otherwise NumberFormatException or NullPointerException
	 * reaches the caller before the null defaults below apply.
	 */
	public String getTID(Revenue r) throws Exception {
		String fedPert = r.getFedPert();
		String statePert = r.getStatePert();
		String unitPrice = r.getUnitPrice();
		String stateTax = r.getStateTax();
		String fedTax = r.getFedTax();
		String otherTax = r.getOtherTax();
		String discount = r.getDiscount();
		String creditGiven = r.getCreditGiven();
		
		// For example, quantity "4" and unit price "1.5" give "6.0".
		String income = String.valueOf(Double.parseDouble(r.quantity) * Double.parseDouble(unitPrice));
		if (discount == null || discount.compareTo("") == 0)
			discount = "0";
		if (stateTax == null || stateTax.compareTo("") == 0)
			stateTax = "0";
		if (fedTax == null || fedTax.compareTo("") == 0)
			fedTax = "0";
		if (otherTax == null || otherTax.compareTo("") == 0)
			otherTax = "0";
		
		if (fedPert == null)
			fedPert = "";
		if (statePert == null)
			statePert = "";
		if (unitPrice == null)
			unitPrice = "";
		
		List <NameValuePair> namepairs = new ArrayList <NameValuePair>(2);
		namepairs.add(new BasicNameValuePair("date", r.revenueDate));
		namepairs.add(new BasicNameValuePair("item", r.itemId));
		namepairs.add(new BasicNameValuePair("state_pert", statePert));
		namepairs.add(new BasicNameValuePair("state_tax", stateTax));
		namepairs.add(new BasicNameValuePair("fed_pert", fedPert));
		namepairs.add(new BasicNameValuePair("federal_tax", fedTax));
		namepairs.add(new BasicNameValuePair("other_tax", otherTax));
		namepairs.add(new BasicNameValuePair("comments", r.comments));
		namepairs.add(new BasicNameValuePair("unit_price", unitPrice));
		namepairs.add(new BasicNameValuePair("income", income));
		namepairs.add(new BasicNameValuePair("quantity", r.quantity));
		namepairs.add(new BasicNameValuePair("discount", discount));
		namepairs.add(new BasicNameValuePair("creditgiven", creditGiven));
		namepairs.add(new BasicNameValuePair("revenuetype", String.valueOf(r.revenueType)));
		namepairs.add(new BasicNameValuePair("user_id", AppCache.userId));
		namepairs.add(new BasicNameValuePair("client_id", r.getClientId()));
		
		String postURL = SERVER_BASE_URL + "PostRevenueDummy.aspx";
		Log.i("GOGA", postURL);
		
		HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
		Log.i("GOGA", "Namevalue pairs: " + namepairs);
		// Worked example: the body "abc\n123\n" trims to "abc\n123". lastIndexOf finds the newline
		// at index 3, so the substring from 4 gives "123". When there is no newline, lastIndexOf
		// is -1 and the whole trimmed body is used.
		String result = EntityUtils.toString(response.getEntity()).trim();
		// the transaction id is on the last line of the response (the whole reply if it has one line)
		String tid = result.substring(result.lastIndexOf("\n") + 1).trim();
		return tid;
	}
	
	/**
	 * Sends every value exactly as given, with no defaults, and takes user_id as a parameter
	 * rather than from AppCache.
	 */
	public String postDummyReceipt(String item, String revenue_date,String state_pert, String state_tax, String fed_pert, String federal_tax,String other_tax,String client_id, String comments, String unit_price, String income, String quantity, String discount, String creditGiven, String revenuetype, String user_id) throws Exception {
		List <NameValuePair> namepairs = new ArrayList <NameValuePair>(2);
		namepairs.add(new BasicNameValuePair("date", revenue_date));
		namepairs.add(new BasicNameValuePair("item", item));
		namepairs.add(new BasicNameValuePair("state_pert", state_pert));
		namepairs.add(new BasicNameValuePair("state_tax", state_tax));
		namepairs.add(new BasicNameValuePair("fed_pert", fed_pert));
		namepairs.add(new BasicNameValuePair("federal_tax", federal_tax));
		namepairs.add(new BasicNameValuePair("other_tax", other_tax));
		namepairs.add(new BasicNameValuePair("comments", comments));
		namepairs.add(new BasicNameValuePair("unit_price", unit_price));
		namepairs.add(new BasicNameValuePair("income", income));
		namepairs.add(new BasicNameValuePair("quantity", quantity));
		namepairs.add(new BasicNameValuePair("discount", discount));
		namepairs.add(new BasicNameValuePair("creditgiven", creditGiven));
		namepairs.add(new BasicNameValuePair("revenuetype", revenuetype));
		namepairs.add(new BasicNameValuePair("user_id", user_id));
		namepairs.add(new BasicNameValuePair("client_id", client_id));
		
		String postURL = SERVER_BASE_URL + "PostRevenueDummyReceipt.aspx";
		Log.i("GOGA", SERVER_BASE_URL + "PostRevenueDummy.aspx");
		
		HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
		Log.i("GOGA", "Namevalue pairs: " + namepairs);
		String result = EntityUtils.toString(response.getEntity());
		// Throws JSONException if the body is not JSON or has no RevenueId.
		JSONObject json  =new JSONObject(result); 
		return json.getString("RevenueId");
	}
	
	public String convertToClient(Prospects p) throws Exception {
		List <NameValuePair>namepairs = new ArrayList <NameValuePair>(2);
		// Shares the prospect endpoint; the EventMethod value selects conversion instead of create
		// or update.
		namepairs.add(new BasicNameValuePair("EventMethod", "ConvertToClient"));
		namepairs.add(new BasicNameValuePair("prospect_id", p.prospectId));
		System.out.println(p.prospectId);
		String postURL = SERVER_BASE_URL + "PostProspect.aspx";
		HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
		HttpEntity httpEntity = response.getEntity();
		// "error" is returned when the body is not JSON or has no clientid. Network failures still
		// throw from HttpUtil.
		String clientId = "error";
		try {
			JSONObject json = new JSONObject(EntityUtils.toString(httpEntity));
			clientId = json.getString("clientid");
		} catch(Exception e) {

		}
		return clientId;
	}
	
	public Vector getClients(String userId) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String uri = SERVER_BASE_URL + "GetClients.aspx?user_id=" + encodeParam(userId);
		System.out.println(uri);
		HttpGet request = new HttpGet(uri);
		HttpResponse response = httpClient.execute(request);
		HttpEntity httpEntity = response.getEntity();
		String result = EntityUtils.toString(httpEntity);

		JSONObject json = null;

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			throw new Exception("Please check your internet connection.");
		}

		Vector vClients = new Vector();
		JSONArray jsonArray = json.getJSONArray("clients");

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Client obj = new Client();
			
			obj.clientId = jsonObject.getString("clientId");
			obj.firstName = jsonObject.getString("firstName");
			obj.lastName = jsonObject.getString("lastName");
			obj.city = jsonObject.getString("city");
			obj.state = jsonObject.getString("state");			
			obj.company = jsonObject.getString("company");
			obj.phone = jsonObject.getString("phone");
			// Clients fetched here are marked as synchronized and not added locally, so they can
			// be told apart from clients created on the device.
			obj.isSynchronized = "1";
			obj.localAdded = "0";
			
			vClients.addElement(obj);
		}
		return vClients;
	}
	
	/**
	 * Sends the comment and ignores both the reply and any exception. The caller cannot tell
	 * whether the comment was stored.
	 */
	public void postProspectComment(String comment, Prospects p) {
		try {
			List <NameValuePair> namepairs = new ArrayList <NameValuePair>(2);
			namepairs.add(new BasicNameValuePair("user_id", AppCache.userId));
			namepairs.add(new BasicNameValuePair("prospectID", p.getProspectId()));
			namepairs.add(new BasicNameValuePair("comment", comment));
			System.out.println(p.prospectId);
		
			String postURL = SERVER_BASE_URL + "PostProspectComments.aspx";
		
			HttpUtil.postDataAndGetResponse(postURL, namepairs);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public String postAmountTemp(String amount, String paymentType, String orderDetail)
	{
		String status = "";
		try {
			List <NameValuePair> namepairs = new ArrayList <NameValuePair>(2);
			// The clientid field carries the signed-in user's id.
			namepairs.add(new BasicNameValuePair("clientid", AppCache.userId));
			namepairs.add(new BasicNameValuePair("amount", amount));
			namepairs.add(new BasicNameValuePair("paymenttype", paymentType));
			namepairs.add(new BasicNameValuePair("orderdetail",orderDetail));
		
			String postURL = SERVER_BASE_URL + "POSTransactionInfo.aspx";
		
			HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
			HttpEntity httpEntity = response.getEntity();
			JSONObject json = new JSONObject(EntityUtils.toString(httpEntity));
			// Returns the server status, or "" when the request, the JSON parse or the status
			// lookup fails.
			status = json.getString("status");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public String getAmountTemp()
	{
		String str = "";
		try {
			List <NameValuePair> namepairs = new ArrayList <NameValuePair>(2);
			namepairs.add(new BasicNameValuePair("clientid", AppCache.userId));
			
			String postURL = SERVER_BASE_URL + "GetTransactionInfo.aspx";
		
			// Despite its name, this read is sent as a POST, with the user id in the form body.
			HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
			HttpEntity httpEntity = response.getEntity();
			String strJSON = EntityUtils.toString(httpEntity);
			// the server sends OrderDetail as a quoted string; unquote it so it parses as an object
			strJSON = strJSON.replace("\"OrderDetail\":\"{", "\"OrderDetail\":{").replace("}\"} ]}", "}} ]}");
			// For example, the text "OrderDetail":"{ becomes "OrderDetail":{ and the ending }"} ]}
			// becomes }} ]}. If the rewritten text is still not valid JSON, the parse throws and
			// "" is returned. On success str is the re-serialized object, so its spacing differs
			// from the server's text.
			JSONObject json = new JSONObject(strJSON);

			str = json.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	  /**
	   * The encoded user id is appended straight to baseUrl, so baseUrl must already end with the
	   * query key. For example, "X?user_id=" with id "7" requests "X?user_id=7". Any failure is
	   * logged under TAG and yields null.
	   */
	  public String makeServiceCall(String baseUrl) {
	        String response = null;

	        try {
	            // open the Connection
	            URL url = new URL(baseUrl + encodeParam(AppCache.userId));
	            // openConnection does not contact the server yet; the request goes out when the
	            // input stream is first requested below.
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            // establish the connection.
	            conn.setRequestMethod("GET");

	            // retrieve the response from the Connection.
	            InputStream in = new BufferedInputStream(conn.getInputStream());

	            // convert the response to a string representation.
	            response = convertStreamToString(in);
	        } catch (MalformedURLException e) {

	            Log.e(TAG, "MalformedURLException: " + e.getMessage());
	        } catch (ProtocolException e) {

	            Log.e(TAG, "ProtocolException: " + e.getMessage());
	        } catch (IOException e) {

	            Log.e(TAG, "IOException: " + e.getMessage());
	        } catch (Exception e) {
	            Log.e(TAG, "Exception: " + e.getMessage());
	        }

	        return response;
	    }

	    /** converts an input stream to a string representation of that data */
	    private String convertStreamToString(InputStream is) {
	        // No charset is given, so bytes are decoded with the platform default charset.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        try {
	            while ((line = reader.readLine()) != null) {
	                // readLine strips "\n" or "\r\n", and this adds back a single "\n". For
	                // example, "a\r\nb" becomes "a\nb\n", so a non-empty result always ends with a
	                // newline.
	                sb.append(line).append('\n');
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                // The stream is closed even after a read error, and whatever text was read
	                // before the error is returned.
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return sb.toString();
	    }
	    
	    /**
	     * Reads the same endpoint as getRevenueSources but returns the raw text, leaving the local
	     * database alone. Returns null on any failure, which is logged under TAG.
	     */
	    public String barcodeServiceCall() {
	        String response = null;
	        
	        try {
	        	// The user id comes from AppCache and is encoded, so a null id is sent as "null".
	        	URL url = new URL(SERVER_BASE_URL +  "GetRevenueSources.aspx?user_id=" + encodeParam(AppCache.userId)  );
	        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setRequestMethod("GET");
	            InputStream in = new BufferedInputStream(conn.getInputStream());
	            response = convertStreamToString1(in);
	        } 
	        catch (MalformedURLException e) {

	            Log.e(TAG, "MalformedURLException: " + e.getMessage());
	        } catch (ProtocolException e) {

	            Log.e(TAG, "ProtocolException: " + e.getMessage());
	        } catch (IOException e) {

	            Log.e(TAG, "IOException: " + e.getMessage());
	        } catch (Exception e) {
	            Log.e(TAG, "Exception: " + e.getMessage());
	        }

	        return response;
	    }
	    
	    /**
	     * Posts the revenue id and returns the raw reply body; network errors propagate to the
	     * caller.
	     */
	    public String getOrderDetail(String revenueid) throws Exception {
			
			List<NameValuePair> namepairs = new ArrayList<NameValuePair>(8);
			namepairs.add(new BasicNameValuePair("revenueid", revenueid));
					
			String postURL = SERVER_BASE_URL + "GetRevenueDummyReceipt.aspx";
			HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
			
			return EntityUtils.toString(response.getEntity());
		}
	    
	    /**
	     * Links a barcode to a category on the server and returns the raw reply body without
	     * checking its status.
	     */
	    public String barcodeUpdate(String barcodeId , String categoryId) throws Exception {
			
			List<NameValuePair> namepairs = new ArrayList<NameValuePair>(8);
			namepairs.add(new BasicNameValuePair("categoryid", categoryId));
			namepairs.add(new BasicNameValuePair("barcode", barcodeId));
			
			String postURL = SERVER_BASE_URL + "UpdateBarcode.aspx";
			HttpResponse response = HttpUtil.postDataAndGetResponse(postURL, namepairs);
			
			return EntityUtils.toString(response.getEntity());
		}
		
	    /**
	     * Behaves the same as convertStreamToString: default charset, one "\n" after every line,
	     * and the stream closed in all cases. barcodeServiceCall uses it.
	     */
	    private String convertStreamToString1(InputStream is) {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        try {
	            while ((line = reader.readLine()) != null) {
	                sb.append(line).append('\n');
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return sb.toString();
	    }
	  
}
