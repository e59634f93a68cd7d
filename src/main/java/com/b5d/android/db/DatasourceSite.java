/*
 * Stores sites and their filters in two SQLite tables and reads them back sorted by order_no. Each
 * site is kept as a Gson JSON blob beside its key and order. A single shared instance holds one
 * writable handle (wsd) and one readable handle (rsd) taken from DatabaseHelper, and every data
 * method reopens them through initWSD/initRSD when they are null or closed. getInstance must run
 * first because it sets databaseHelper and the shared timestamp. Adding a new site also seeds six
 * system filters for it, and deleting a site renumbers the sites ordered after it. Most public
 * methods catch exceptions, record them through ErrorUtils, and return null, an empty or partial
 * list, or nothing instead of throwing.
 */
package com.b5d.android.db;

import static com.b5d.android.util.LogUtils.LOGD;
import static com.b5d.android.util.LogUtils.LOGE;
import static com.b5d.android.util.LogUtils.LOGI;
import static com.b5d.android.util.LogUtils.makeLogTag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.b5d.android.pojo.navmenu.Filter;
import com.b5d.android.pojo.navmenu.Filter.FilterType;
import com.b5d.android.pojo.stackexchange.Site;
import com.b5d.android.util.ErrorUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatasourceSite {
	
	private static final String TAG = makeLogTag(DatasourceSite.class);

	/**
	 * Replaced on every getInstance call; initWSD and initRSD dereference it, so calling them
	 * before any getInstance throws a NullPointerException.
	 */
	private static DatabaseHelper databaseHelper;
	private static DatasourceSite singleton = null;
	private static SQLiteDatabase wsd = null, rsd = null;
	/**
	 * Seconds since the epoch, taken at the most recent getInstance call; every row this class
	 * writes is stamped with this value rather than the time of the write itself.
	 */
	private static long currentTimestamp;

	/*
	 * Returns the shared instance, refreshing the timestamp and the database helper
	 */
	public static DatasourceSite getInstance(Context context) {
		// Refreshed on every call, even when the singleton already exists, so callers that fetch
		// the instance before writing get a current timestamp.
		currentTimestamp = System.currentTimeMillis() / 1000;
		databaseHelper = DatabaseHelper.getInstance(context);
		// Handles are opened only when the singleton is first built; later calls reuse them and
		// rely on initWSD/initRSD to reopen a closed one.
		if (singleton == null) {
			singleton = new DatasourceSite();
			wsd = databaseHelper.getWritableDatabase();
			rsd = databaseHelper.getReadableDatabase();
		}
		return singleton;
	}

	public static void initWSD() {
		if (wsd == null || !wsd.isOpen())
			wsd = databaseHelper.getWritableDatabase();

	}

	public static void initRSD() {
		if (rsd == null || !rsd.isOpen())
			rsd = databaseHelper.getReadableDatabase();
	}

	/**
	 * Works as an upsert keyed by api_site_parameter: it tries an update first and inserts only
	 * when no row matched, so an existing site only gets its json, timestamp and order_no
	 * refreshed and keeps its filters.
	 */
	public void insertSite(Site item, int order) {
		try {
			
			initWSD();

			ContentValues cv = new ContentValues();
			cv.put("api_site_parameter", item.api_site_parameter);
			cv.put("timestamp", currentTimestamp);
			cv.put("order_no", order);
			Gson gson = new Gson();
			// The whole Site is serialized; getSite and getSiteList rebuild it from this column
			// but take order from order_no, since reordering touches only that column.
			cv.put("json", gson.toJson(item));

			String strWhere = "api_site_parameter=?";
			String[] whereArgs = { String.valueOf(item.api_site_parameter) };

			// update returns the number of rows changed; 0 means the site is not stored yet.
			if( wsd.update("site", cv, strWhere, whereArgs) == 0 )
			{
				long insertId = wsd.insert("site", null, cv);
				LOGD(TAG, "Inserted new site with id : " + insertId+" order "+order);
				// Runs only on the insert path, so system filters are seeded once, when a site is
				// first added.
				insertSystemFilters(item.api_site_parameter);
			}
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/insertSite", e.getMessage(), null, item);
		}

	}

	// insert system filters
	private int insertSystemFilters(String api_site_parameter) throws SQLException {
		// Clears every filter row for the site, system and user alike, so seeding never duplicates
		// the six system filters.
		deleteFilters(api_site_parameter);
		
		List<Filter> items = createSystemFilters();
		
		int numInserted = 0 ;
		if (items != null) {
			List<ContentValues> values = new ArrayList<ContentValues>();
			for (Filter item : items) {
				ContentValues cv = new ContentValues();
				cv.put("api_site_parameter", api_site_parameter);
				cv.put("filter_type", item.getType().getValue());
				cv.put("filter_name", item.filterName);
				cv.put("filter_color", item.filterColor);
				cv.put("filter_method", item.filterMethod);
				cv.put("filter_sort_name", item.filterSortName);
				cv.put("filter_sort_type", item.filterSortType);
				cv.put("order_no", item.order);
				cv.put("timestamp", currentTimestamp);
				values.add(cv);
			}

			// All inserts share one transaction: an exception skips setTransactionSuccessful,
			// endTransaction then rolls back all six rows, and the exception reaches insertSite's
			// catch. insert returns -1 on failure without throwing, which is why only rowId > 0 is
			// counted; a full success returns 6.
			initWSD();
			wsd.beginTransaction();
			try {
				for (ContentValues cv : values) {
					long rowId = wsd.insert("filter", null, cv);
					if (rowId > 0) {
						numInserted++;
					}
				}
				wsd.setTransactionSuccessful();
			} finally {
				wsd.endTransaction();
			}
		}
		
		LOGD(TAG, "returning inserted records : " + numInserted);
		return numInserted;
	}
	
	//remove filters before adding default system filters
	private void deleteFilters(String api_site_parameter) {		
		String sql = "delete from filter where api_site_parameter=?";
		initWSD();
		wsd.execSQL(sql, new String[] { api_site_parameter });
		LOGD(TAG, "deleted filters for : "+api_site_parameter);
	}
	
	//system filters - recent, featured, unanswered, hot, week, month
	private List<Filter> createSystemFilters() {
		// List order differs from display order: by order the filters show as Recent 0, Hot 1,
		// Month 2, Week 3, Unanswered 4, Featured 5, and getFilterList sorts by order_no, so list
		// position does not matter. Each filter gets a distinct color from 0 to 5.
		List<Filter> items = new ArrayList<Filter>();
		Filter recent = new Filter();
		recent.setType(FilterType.SYSTEM);
		recent.filterName = "Recent";
		recent.filterColor = 5;
		recent.filterMethod = "questions";		
		recent.filterSortName = "creation";
		recent.filterSortType = "desc";
		recent.order = 0;
		items.add(recent);

		Filter featured = new Filter();
		featured.setType(FilterType.SYSTEM);
		featured.filterName = "Featured";
		featured.filterColor = 0;
		featured.filterMethod = "questions/featured";
		featured.filterSortName = "activity"; 
		featured.filterSortType = "desc";
		featured.order = 5;
		items.add(featured);

		Filter unanswered = new Filter();
		unanswered.setType(FilterType.SYSTEM);
		unanswered.filterName = "Unanswered";
		unanswered.filterColor = 1;
		unanswered.filterMethod = "questions/unanswered";
		unanswered.filterSortName = "activity";
		unanswered.filterSortType = "desc";
		unanswered.order = 4;
		items.add(unanswered);

		Filter hot = new Filter();
		hot.setType(FilterType.SYSTEM);
		hot.filterName = "Hot";
		hot.filterColor = 2;
		hot.filterMethod = "questions";
		hot.filterSortName = "hot";
		hot.filterSortType = "desc";
		hot.order = 1;
		items.add(hot);

		Filter week = new Filter();
		week.setType(FilterType.SYSTEM);
		week.filterName = "Week";
		week.filterColor = 3;
		week.filterMethod = "questions";
		week.filterSortName = "week"; 
		week.filterSortType = "desc";
		week.order = 3;
		items.add(week);

		Filter month = new Filter();
		month.setType(FilterType.SYSTEM);
		month.filterName = "Month";
		month.filterColor = 4;
		month.filterMethod = "questions";
		month.filterSortName = "month"; 
		month.filterSortType = "desc";
		month.order = 2;
		items.add(month);
		return items;
	}
	
	// insert filter
	public Filter insertFilter(String api_site_parameter, String filterName,	Integer filterColor, 
			String inTitle, List<String> tags, String filterOrder, String filterSort, Integer order) {
		// Stays null unless the insert succeeds; the returned Filter mirrors the stored row and
		// carries the new row id as filterId.
		Filter filter = null;
		try {
	
			ContentValues cv = new ContentValues();
			cv.put("api_site_parameter", api_site_parameter);
			// User filters always use the "search" method, while system filters use the question
			// methods set in createSystemFilters.
			cv.put("filter_type", FilterType.USER.getValue());
			cv.put("filter_name", filterName);
			cv.put("filter_color", filterColor);
			cv.put("timestamp", currentTimestamp);
			cv.put("filter_method", "search");	
			cv.put("filter_sort_name", filterSort); 
			cv.put("filter_sort_type", filterOrder);	
			cv.put("filter_intitle", inTitle);				
			// Tags are stored as one ';'-joined string, e.g. ["java","sql"] becomes "java;sql",
			// and getFilter/getFilterList return that string as stored.
			cv.put("filter_tagged", TextUtils.join(";", tags));
			cv.put("order_no", order);
		
			initWSD();
			// insert reports failure as -1 instead of throwing, so a failed insert takes the else
			// branch, which records the values that were tried.
			long rowId = wsd.insert("filter", null, cv);
			if(rowId > 0)
			{
				LOGD(TAG, "inserted new filter");
				filter = new Filter();
				filter.filterId = rowId;
				filter.setType(FilterType.USER);
				filter.filterName = filterName;
				filter.filterColor = filterColor;
				filter.filterMethod = "search";	
				filter.filterSortName = filterSort;  
				filter.filterSortType = filterOrder;
				filter.filterInTitle = inTitle;	
				filter.filterTagged = TextUtils.join(";", tags);				
				filter.order = order;
			}
			else
			{
				ErrorUtils.recordError("DatasourceSite/insertFilter", "Insert filter failed", null, cv.toString());
			}
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/insertFilter", e.getMessage(), null, filter);
		}
		return filter;
	}
	
	//update filter
	public Filter updateFilter(Filter _filter, String filterName,
			Integer filterColor, String inTitle, List<String> tags,
			String filterOrder, String filterSort) {
		// Updates the row whose id is _filter.filterId and forces its type to USER; the site,
		// method and order_no columns are left unchanged in the table. Returns null when no row
		// matched or on an exception.
		Filter filter = null;
		try {
			ContentValues cv = new ContentValues();

			cv.put("filter_type", FilterType.USER.getValue());
			cv.put("filter_name", filterName);
			cv.put("filter_color", filterColor);
			cv.put("filter_sort_name", filterSort); 
			cv.put("filter_sort_type", filterOrder);	
			cv.put("filter_intitle", inTitle);				
			cv.put("filter_tagged", TextUtils.join(";", tags));
			initWSD();
			// Despite its name this holds the count of updated rows; id is the primary key, so the
			// count is 0 or 1.
			long rowId = wsd.update("filter", cv, "id=?", new String[] { String.valueOf(_filter.filterId) });
			if(rowId > 0)
			{				
				filter = new Filter();
				filter.filterId = _filter.filterId;
				filter.setType(FilterType.USER);
				filter.filterName = filterName;
				filter.filterColor = filterColor;
				filter.filterMethod = "search";	
				filter.filterSortName = filterSort;  
				filter.filterSortType = filterOrder;
				filter.filterInTitle = inTitle;	
				filter.filterTagged = TextUtils.join(";", tags);				
				// Order comes from the passed filter, because order_no is not part of this update.
				filter.order = _filter.order;
			}
			else
			{
				ErrorUtils.recordError("DatasourceSite/updateFilter", "Update filter failed", null, cv.toString());
			}
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/updateFilter", e.getMessage(), null, filter);
		}
		return filter;
	}

	/**
	 * Returns every stored site, sorted by order_no ascending. A row with empty json is skipped,
	 * and a row that fails to decode is recorded and skipped while the others are still returned.
	 * The list is empty when there are no rows or the query fails.
	 */
	public List<Site> getSiteList() {
		Gson gson = new Gson();
		List<Site> itemsList = new ArrayList<Site>();
		try {
			String sql = "select * from site order by order_no asc";
			initRSD();
			Cursor c = rsd.rawQuery(sql, null);
			try {
				while (c.moveToNext()) {
					String json = c.getString(c.getColumnIndex("json"));
					if (!TextUtils.isEmpty(json)) {
						try {
							Site value = gson.fromJson(json, Site.class);
							// The column value overrides the order inside the JSON, so reorders
							// done through updateReorderStack and updateReorderStackOnDelete are
							// what callers see.
							value.order = c.getInt(c.getColumnIndex("order_no"));
							itemsList.add(value);
						} catch (JsonSyntaxException e) {
							ErrorUtils.recordError("DatasourceSite/getSiteList", e.getMessage(), null,  "JsonSyntaxException" );
						}
						catch(Exception e)
						{
							ErrorUtils.recordError("DatasourceSite/getSiteList", e.getMessage(), null, "Exception");
						}
					}
				}
			} finally {
				// Closed in finally so the cursor is released even when reading a row throws.
				c.close();
			}
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/getSiteList", e.getMessage(), null, null);
		}
		return itemsList;
	}

	/**
	 * api_site_parameter is the primary key, so at most one row matches. Returns null when no row
	 * exists, its json is empty, or decoding fails.
	 */
	public Site getSite(String api_site_parameter) {
		Gson gson = new Gson();
		Site site = null;
		try {
			String sql = "SELECT * FROM site WHERE api_site_parameter=?";
			initRSD();
			Cursor cursor = rsd.rawQuery(sql,
					new String[] { api_site_parameter });
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					String json = cursor.getString(cursor.getColumnIndex("json"));
					if (!TextUtils.isEmpty(json)) {
						try {
							site = gson.fromJson(json, Site.class);
							site.order = cursor.getInt(cursor.getColumnIndex("order_no"));
						} catch (JsonSyntaxException e) {
							ErrorUtils.recordError("DatasourceSite/getSite", e.getMessage(), null, "JsonSyntaxException");
						} catch(Exception e)
						{
							ErrorUtils.recordError("DatasourceSite/getSite", e.getMessage(), null, "Exception");
						}
					}
				}

			}
			finally {
				cursor.close();
			}

		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/getSite", e.getMessage(), null, null);
		}
		return site;
	}

	// get filter by id
	public Filter getFilter(Long id) {
		// Returns null when no row has this id. If reading a column throws after the Filter is
		// created, the partly filled Filter is still returned.
		Filter filter = null;
		try {
			String sql = "SELECT * FROM filter WHERE id=?";
			initRSD();
			Cursor cursor = rsd.rawQuery(sql, new String[] { String.valueOf(id) });
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					try {
						filter = new Filter();
						filter.filterId = cursor.getLong(cursor.getColumnIndex("id"));
						// Only the SYSTEM value maps to SYSTEM; any other stored value becomes
						// USER.
						if (cursor.getInt(cursor.getColumnIndex("filter_type")) == FilterType.SYSTEM.getValue())
							filter.setType(FilterType.SYSTEM);
						else
							filter.setType(FilterType.USER);
						filter.api_site_parameter = cursor.getString(cursor.getColumnIndex("api_site_parameter"));
						filter.filterName = cursor.getString(cursor.getColumnIndex("filter_name"));
						filter.filterColor = cursor.getInt(cursor.getColumnIndex("filter_color"));
						filter.filterMethod = cursor.getString(cursor.getColumnIndex("filter_method"));
						filter.filterInTitle = cursor.getString(cursor.getColumnIndex("filter_intitle"));
						filter.filterTagged = cursor.getString(cursor.getColumnIndex("filter_tagged"));
						filter.filterNoTagged = cursor.getString(cursor.getColumnIndex("filter_notagged"));
						filter.filterSortName = cursor.getString(cursor.getColumnIndex("filter_sort_name"));
						filter.filterSortType = cursor.getString(cursor.getColumnIndex("filter_sort_type"));
						filter.order = cursor.getInt(cursor.getColumnIndex("order_no"));
					} catch (Exception e) {
						ErrorUtils.recordError("DatasourceSite/getFilter", e.getMessage(), null, "Exception");
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/getFilter", e.getMessage(), null, "filterId : " + id);
		}
		return filter;
	}

	// get filters by site
	public List<Filter> getFilterList(String api_site_parameter) {
		// Returns system and user filters of the site together, sorted by order_no. The catch sits
		// outside the loop, so an error part way through returns the filters read up to that
		// point.
		List<Filter> results = new ArrayList<Filter>();
		try {
			String sql = "SELECT * FROM filter WHERE api_site_parameter=? order by order_no asc";
			initRSD();
			Cursor cursor = rsd.rawQuery(sql,
					new String[] { api_site_parameter });
			try {
				Filter filter;
				while (cursor.moveToNext()) {
					filter = new Filter();
					filter.filterId = cursor.getLong(cursor.getColumnIndex("id"));
					if (cursor.getInt(cursor.getColumnIndex("filter_type")) == FilterType.SYSTEM.getValue())
						filter.setType(FilterType.SYSTEM);
					else
						filter.setType(FilterType.USER);
					filter.api_site_parameter = cursor.getString(cursor.getColumnIndex("api_site_parameter"));
					filter.filterName = cursor.getString(cursor.getColumnIndex("filter_name"));
					filter.filterColor = cursor.getInt(cursor.getColumnIndex("filter_color"));
					filter.filterMethod = cursor.getString(cursor.getColumnIndex("filter_method"));
					filter.filterInTitle = cursor.getString(cursor.getColumnIndex("filter_intitle"));
					filter.filterTagged = cursor.getString(cursor.getColumnIndex("filter_tagged"));
					filter.filterNoTagged = cursor.getString(cursor.getColumnIndex("filter_notagged"));
					filter.filterSortName = cursor.getString(cursor.getColumnIndex("filter_sort_name"));
					filter.filterSortType = cursor.getString(cursor.getColumnIndex("filter_sort_type"));
					filter.order = cursor.getInt(cursor.getColumnIndex("order_no"));
					results.add(filter);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/getFilterList", e.getMessage(), null, "api_site_parameter : " + api_site_parameter);
		}
		return results;
	}
	
	//update reorder site
	public void updateReorderStack(HashMap<String, Integer> orders) {
		// Sets order_no for each site key in the map, e.g. {"x": 2} moves site x to position 2;
		// keys with no stored site match no row and change nothing. The updates share one
		// transaction, and an exception inside the loop is caught by the inner catch without being
		// recorded, which skips setTransactionSuccessful so endTransaction rolls back every update
		// in the map.
		LOGD(TAG, "updateReorderStack");
		try {
			initWSD();				
			wsd.beginTransaction();
			try 
			{				
				for(String api_site_parameter : orders.keySet())
				{
					ContentValues args = new ContentValues();
					args.put("order_no", orders.get(api_site_parameter));
					wsd.update("site", args, "api_site_parameter=?", new String[] { api_site_parameter });
				}			
				wsd.setTransactionSuccessful();
			} catch (Exception ex) {
			} finally {
				wsd.endTransaction();
			}	
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/updateReorderStack", e.getMessage(), null, orders);
		}
	}

	// update order of filters
	public void updateReorderFilter(HashMap<Long, Integer> orders) {
		// Same pattern as updateReorderStack, but keyed by filter id. The Long key is written into
		// the where clause as its decimal text, and an error in the loop rolls back all updates
		// without being recorded.
		LOGD(TAG, "updateroorderFilter ");
		try {
			initWSD();
			wsd.beginTransaction();
			try 
			{				
				for(Long id : orders.keySet())
				{
					ContentValues args = new ContentValues();
					args.put("order_no", orders.get(id));
					wsd.update("filter", args, "id=" + id, null);
				}			
				wsd.setTransactionSuccessful();
			} catch (Exception ex) {
			} finally {
				wsd.endTransaction();
			}	
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/updateReorderFilter", e.getMessage(), null, orders);
		}
	}

	// delete site
	public void deleteSite(String api_site_parameter) {
		// Reads the site first to learn its position and renumbers the later sites before deleting
		// the row. If the site does not exist, getSite returns null, site.order throws, and the
		// catch records it, so nothing is deleted.
		try {
			Site site = getSite(api_site_parameter);
			updateReorderStackOnDelete(site.order);
			String sql = "delete from site where api_site_parameter=?";
			initWSD();
			wsd.execSQL(sql, new String[] { api_site_parameter });
			LOGD(TAG, "deleted site : "+api_site_parameter);
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/deleteSite", e.getMessage(), null, "api_site_parameter : " + api_site_parameter);
		}
		
	}

	// when a site is deleted, shift the order of the sites after it down by one
	private void updateReorderStackOnDelete(int order) {
		// Gathers the sites ordered after the removed position in ascending order, then gives them
		// consecutive numbers starting at that position. Example: orders 0,1,2,3 with order 1
		// deleted become 0,1,2, because sites 2 and 3 get 1 and 2. Any later gaps close too:
		// remaining orders 2 and 5 become 1 and 2.
		LOGD(TAG, "updateReorderStackOnDelete ");
		List<String> orders = new ArrayList<String>();
		String sql = "SELECT * from site where order_no>? ORDER BY order_no ASC";
		initRSD();
		// The query sits outside the try, so a query failure propagates to deleteSite's catch and
		// stops the delete.
		Cursor cursor = rsd.rawQuery(sql, new String[] { String.valueOf(order) });		
		try {
			while (cursor.moveToNext()) 
				orders.add(cursor.getString(cursor.getColumnIndex("api_site_parameter")));			
		} finally {
			cursor.close();
		}
		
		initWSD();
		// Update errors are only logged with LOGE; the skipped setTransactionSuccessful makes
		// endTransaction roll back, and deleteSite then goes on to delete the row.
		wsd.beginTransaction();
		try 
		{				
			for(String api_site_parameter : orders)
			{
				ContentValues args = new ContentValues();
				// The parameter doubles as the running counter, so each later site takes the next
				// consecutive number.
				args.put("order_no", order);
				wsd.update("site", args, "api_site_parameter=?", new String[] { api_site_parameter });
				order++;
			}			
			wsd.setTransactionSuccessful();
		} catch (Exception e) {
			LOGE(TAG,"e : "+e.getMessage());
		} finally {
			wsd.endTransaction();
		}
	}

	// delete a filter
	public void deleteFilter(Long id) {
		// Deletes by id whether the filter is a system or a user filter; an id with no matching
		// row is not treated as an error.
		try {
			String sql = "delete from filter where id=?";
			initWSD();
			wsd.execSQL(sql, new String[] { String.valueOf(id) });
			LOGD(TAG, "deleted filter");
		} catch (Exception e) {
			ErrorUtils.recordError("DatasourceSite/deleteFilter", e.getMessage(), null, "id : "+id);
		}
	}
	
	// SQL statement to create table Site
	private static final String DB_CREATE_SITE =
		    "CREATE TABLE IF NOT EXISTS 'site' (" +
		    "api_site_parameter TEXT NOT NULL," +
		    "timestamp NUMERIC NOT NULL," +
		    "order_no NUMERIC NULL default 0," +
		    "json TEXT NOT NULL," + 
		    "PRIMARY KEY ('api_site_parameter'))";
	
	// SQL statement to create table Filter
	private static final String DB_CREATE_FILTER =
		    "CREATE TABLE IF NOT EXISTS 'filter' (" +
		    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    "api_site_parameter TEXT NOT NULL," +
		    "filter_type NUMERIC NOT NULL," +
		    "filter_name TEXT NOT NULL," + 
		    "filter_color NUMERIC NOT NULL," + 
		    "filter_method TEXT NOT NULL," + 
		    "filter_intitle TEXT NULL," + 
		    "filter_tagged TEXT NULL," +
		    "filter_notagged TEXT NULL," +
		    "filter_sort_name TEXT NOT NULL," + 
		    "filter_sort_type TEXT NOT NULL," + 
		    "order_no NUMERIC NULL default 0," +
		    "timestamp NUMERIC NOT NULL)" ;
	
	// For initial db creation
	public static void onCreate(SQLiteDatabase db) {
		// Both tables are created only if absent. site is keyed by api_site_parameter, which keeps
		// insertSite's update-then-insert to one row per site. filter uses an autoincrement id
		// that insertFilter returns as filterId, and order_no defaults to 0 in both tables.
		LOGI(TAG, DB_CREATE_SITE);
		db.execSQL(DB_CREATE_SITE);
		LOGI(TAG, DB_CREATE_FILTER);
		db.execSQL(DB_CREATE_FILTER);
		
	}

	// handle the upgrades and drop tables
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, losing every stored site
		// and filter; the two version numbers are only logged.
		LOGI(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS site");
		db.execSQL("DROP TABLE IF EXISTS filter");
		onCreate(db);
	}
}
