/*
 * Keeps a local copy of company data in IxviTia.db across three tables keyed by company ID:
 * companies (names, favourite flag, rating, update time), company_info (URL, category, delete
 * flag) and company_location (coordinates, phone, address). The constructor opens one connection
 * that every method shares. The cursor field cr is reused by several readers, so each of them
 * replaces the previous cursor. Several methods close the connection on return, and after that the
 * instance cannot run further queries, so those calls belong at the end of a sequence.
 * get_company_info joins the three tables and folds location rows into one entry per company.
 */
package dorriZo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import ixvitia.daba.Get_Server_Info;
import ixvitia.daba.SetGetForIxvitia;

/**
 * Data access for the companies, company_info and company_location tables in IxviTia.db. Most
 * methods swallow SQL errors and return a default value instead.
 */
public class Company_Info {
	SQLiteDatabase database;
	SharedPreferences preferences;
	Cursor cr;
	Context context;
	String logTag = "Company_Info";
	/**
	 * Any failure while opening is swallowed and leaves database null, so later calls either fail
	 * inside their own handlers or throw.
	 */
	public Company_Info(Context context) {
		try {
			this.context = context;
			preferences = context.getSharedPreferences(
					Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
			database = SQLiteDatabase.openDatabase(preferences
					.getString("Path", null) + "/" + "IxviTia.db", null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {

		}
	}

	/**
	 * Sets favCompany for one company and returns the count of changed rows, which is 0 when no
	 * compID matches; SQL errors propagate to the caller here.
	 */
	public Integer UpdateCompanies(String CompID, String favCompany) {

		ContentValues values = new ContentValues();
		values.put("favCompany", favCompany);
		return database.update("companies", values, "compID = ?",
				new String[] { CompID });

	}

	/**
	 * Closes the shared connection even when the update failed.
	 */
	public void Update_ConnectionTime(String ConnectionTime, String CompanyID) {
		try {

			database.execSQL("update company_info set Connection_Time=? where companyID=?",
					new Object[] { ConnectionTime, CompanyID });
		} catch (Exception e) {
		}
		database.close();
	}

	/**
	 * Returns null in every case; updateTime is concatenated into the SQL as a number, while the
	 * ID is bound.
	 */
	public Long Update_UpdateTime(String CompanyID, int updateTime) {
		try {
			database.execSQL("update companies set UpdateTime="
					+ updateTime + " where compID=?", new Object[] { CompanyID });
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Empties companies only; company_info and company_location are cleared by delete_company()
	 * and delete_location_table().
	 */
	public void delete_companies() {
		try {
			database.execSQL("delete from companies ");
		} catch (Exception e) {
		}
	}

	public void delete_company() {
		try {
			database.execSQL("delete from company_info");
		} catch (Exception e) {
		}
	}

	/**
	 * Marks each listed company with deleteFlag '0' and stamps its UpdateTime, keeping its rows.
	 * The full list in get_company_info keeps only deleteFlag 1, so these companies drop out of
	 * it. An exception ends the loop, and changes already made for earlier IDs remain.
	 */
	public void delete_company(String[] ComID, long updateTime) {
		int i = 0;
		try {
			while (i < ComID.length) {
				database.execSQL("update company_info set deleteFlag='0' where companyID=?",
						new Object[] { ComID[i] });
				database.execSQL("update companies set UpdateTime="
						+ String.valueOf(updateTime) + " where compID=?",
						new Object[] { ComID[i] });
				i++;
			}
		} catch (Exception e) {
		}
	}

	public void delete_location_table() {
		try {
			database.execSQL("delete from company_location");

		} catch (Exception e) {
		}
	}

	/**
	 * The join condition restricts companies to ComID, and the WHERE clause drops rows without a
	 * matching name, so the first remaining row supplies the time; with none, getString throws and
	 * null is returned.
	 */
	public String fetchConnectionTime(String ComID) {
		String result = null;
		try {
			cr = database
					.rawQuery(
							"SELECT company_info.Connection_Time, companies.compName as name  ,companies.favCompany as fav  FROM company_info  LEFT JOIN companies ON ( companies.compID =company_info.companyID  and companies.compID =  ? ) where companies.compName is not null ",
							new String[] { ComID });
			cr.moveToFirst();
			result = cr.getString(cr.getColumnIndex("Connection_Time"));

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns the largest UpdateTime across all companies. On an empty table the aggregate still
	 * yields one row holding NULL, so null is returned; the initial value survives only when the
	 * query fails.
	 */
	public String get_UpdateTime() {

		String result = "";

		try {
			cr = database.rawQuery(
					"select max (UpdateTime) UpdateTime from companies", null);
			cr.moveToFirst();
			result = cr.getString(cr.getColumnIndex("UpdateTime"));

		} catch (Exception e) {
		}

		return result;

	}

	/**
	 * Pairs every location with nonzero coordinates with its company's two names, and the LEFT
	 * JOIN keeps locations whose company is missing, with null names. On an empty result the first
	 * getString throws and the empty list is returned; rows read before a failure stay in the
	 * list.
	 */
	public ArrayList<location_set_get> get_all_comapanies_location() {

		ArrayList<location_set_get> arr = new ArrayList<location_set_get>();

		try {

			Cursor cursor = database
					.rawQuery(
							"select company_location.*,companies.compName ,companies.compName_en from company_location LEFT JOIN companies ON companies.compID=company_location.company_id where lat!=0.0 and lon!=0.0",
							null);
			cursor.moveToFirst();
			do {
				arr.add(new location_set_get(cursor.getString(cursor
						.getColumnIndex("lat")), cursor.getString(cursor
						.getColumnIndex("lon")), cursor.getString(cursor
						.getColumnIndex("company_id")), cursor
						.getString(cursor.getColumnIndex("compName")), cursor
						.getString(cursor.getColumnIndex("compName_en")), "",
						""));

			} while (cursor.moveToNext());

		} catch (Exception e) {

		}

		return arr;
	}

	/**
	 * Looks up the compID for an exact compName. The connection is closed only when the lookup
	 * succeeds; with no match, null is returned and the connection stays open.
	 */
	public String get_companyID(String CompName) {
		String result = null;
		try {
			cr = database.rawQuery("select compID from companies"
					+ " where compName=?", new String[] { CompName });
			cr.moveToFirst();
			result = cr.getString(cr.getColumnIndex("compID"));
			database.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The array is sized from the row count before any read. An empty table therefore gives a
	 * zero-length array, because the first getString throws and is caught; only a failed query
	 * gives null.
	 */
	public String[] get_company_Id() {
		int i = 0;
		String[] ID = null;
		try {

			cr = database.rawQuery(
					"select * from company_info", null);
			cr.moveToFirst();
			ID = new String[cr.getCount()];
			do {

				ID[i] = cr.getString(cr.getColumnIndex("companyID"));
				i++;

			} while (cr.moveToNext());

		} catch (Exception e) {

		}
		return ID;

	}

	/**
	 * Builds one entry per favourite company from its name, its ID and an image name of ID +
	 * ".png" (compID 12 gives "12.png"). The row count bounds the loop, and the connection is
	 * closed before returning.
	 */
	public ArrayList<SetGetForIxvitia> get_company_fav() {
		Cursor cr = null;
		try {
			cr = database.rawQuery("select * from companies where favCompany='1'", null);
			cr.moveToFirst();

		} catch (Exception e) {
		}

		ArrayList<SetGetForIxvitia> list = new ArrayList<SetGetForIxvitia>();

		for (int i = 0; i < cr.getCount(); i++) {
			String id = cr
					.getString(cr
							.getColumnIndexOrThrow("compID"));
			String name = cr
					.getString(cr
							.getColumnIndexOrThrow("compName"));
			SetGetForIxvitia company = new SetGetForIxvitia(name,
					id, id + ".png");
			cr.moveToNext();
			list.add(company);
		}

		database.close();
		return list;
	}

	public ArrayList<SetGetForIxvitia> get_company_info(String companyID) {

		ArrayList<SetGetForIxvitia> list = new ArrayList<SetGetForIxvitia>();
		ArrayList<location_set_get> list_location = new ArrayList<location_set_get>();
		// A non-empty ID selects an inner join of the three tables for that company, giving one
		// row per matching location. Otherwise the query lists companies with deleteFlag 1 and a
		// location with nonzero coordinates.
		if (!companyID.equals(null) && !companyID.equals("")) {

			cr = database
					.rawQuery(
							"select company_info.*, companies.* , company_location. * from companies , company_info, company_location where companies.compID = ?"
									+ " and company_info.companyID = ?"
									+ " and company_location.company_id = ?",
							new String[] { companyID, companyID, companyID });

		}

		else {
			cr = database
					.rawQuery(
							"SELECT company_info.*, companies.* ,company_location. * FROM companies LEFT JOIN company_info ON companies.compID =company_info.companyID LEFT JOIN company_location ON companies.compID  = company_location.company_id where  (company_info.deleteFlag =1 and company_location.lat != 0.0 and  company_location.lon != 0.0) order by  companies.UpdateTime and companies.compID desc, companies.rowid ",
									null);
		}

		int j = 0;
		cr.moveToFirst();
		Log.i(logTag, "cr.getCount(): " + cr.getCount());
		// For a single company, each row becomes its own entry carrying that row's lat and lon, so
		// three locations yield three entries.
		if (!companyID.equals(null) && !companyID.equals("")) {
			do {

				if (cr.getCount() > 0)
					list.add(new SetGetForIxvitia(cr.getString(cr
							.getColumnIndex("companyID")), cr.getString(cr
							.getColumnIndex("compName")), cr.getString(cr
							.getColumnIndex("compName_en")), cr.getString(cr
							.getColumnIndex("companyID")) + ".png", cr
							.getString(cr.getColumnIndex("CategoryID")), cr
							.getInt(cr.getColumnIndex("favCompany")),
							cr.getString(cr.getColumnIndex("Url")), cr
									.getInt(cr.getColumnIndex("comRate")), cr
									.getString(cr.getColumnIndex("lat")), cr
									.getString(cr.getColumnIndex("lon"))));

			} while (cr.moveToNext());
		}

		else {

			// Rows of one company are folded into one entry whose location list gathers all their
			// coordinates, and rows merge only while they are consecutive in the cursor. j and
			// rowsRead advance with the cursor, so reaching rowCount ends both loops.
			int rowCount = cr.getCount();
			int rowsRead = 0;
			while (rowsRead < rowCount) {
				Log.w(logTag, "i: " + rowsRead + " count: " + rowCount);
				String id = cr.getString(cr.getColumnIndex("companyID"));
				String nextId;
				// collect consecutive rows that belong to the same company
				do {

					list_location
							.add(new location_set_get(cr.getString(cr
									.getColumnIndex("lat")), cr.getString(cr
									.getColumnIndex("lon")), cr.getString(cr
									.getColumnIndex("companyID")), ""));
					// Only the cursor's first row creates an entry here; every later company's
					// entry is created below, once its first row is reached.
					if (cr.isFirst()) {
							list.add(new SetGetForIxvitia(cr.getString(cr
									.getColumnIndex("companyID")), cr
									.getString(cr.getColumnIndex("compName")),
									cr.getString(cr.getColumnIndex("compName_en")), cr
											.getString(cr
													.getColumnIndex("companyID"))
											+ ".png", cr.getString(cr
											.getColumnIndex("CategoryID")), cr
											.getInt(cr
													.getColumnIndex("favCompany")),
									cr.getString(cr.getColumnIndex("Url")), cr
											.getInt(cr
													.getColumnIndex("comRate")),
									list_location));
							Log.i(logTag, "name_comp: "
									+ cr.getString(cr.getColumnIndex("compName")));
						
					}

					cr.moveToNext();

					j++;
				    // Past the last row no ID can be read, so null ends the inner loop and skips
				    // creating another entry.
				    if(j<rowCount) nextId = cr.getString(cr.getColumnIndex("companyID"));
				    else nextId=null;
				    rowsRead++;
				} while (nextId != null && nextId.equalsIgnoreCase(id));
				// The cursor now sits on the first row of the next company, so that row supplies
				// this entry, with a location list of its own that the next pass fills.
				if (nextId != null) {
					// Trace with rows A, A, B: rows 0 and 1 go into A's list and the cursor stops
					// on row 2 with nextId B. B's entry is made here with an empty list, and the
					// next outer pass adds row 2 to that list, then meets the end with nextId
					// null.
					list_location = new ArrayList<location_set_get>();
					SetGetForIxvitia nextCompany = new SetGetForIxvitia(cr
							.getString(cr.getColumnIndex("companyID")), cr
							.getString(cr.getColumnIndex("compName")),
							cr.getString(cr.getColumnIndex("compName_en")), cr.getString(cr
									.getColumnIndex("companyID"))
									+ ".png", cr.getString(cr
									.getColumnIndex("CategoryID")), cr
									.getInt(cr.getColumnIndex("favCompany")),
							cr.getString(cr.getColumnIndex("Url")), cr
									.getInt(cr.getColumnIndex("comRate")),
							list_location);
					Log.e(logTag, "name_comp: "
							+ cr.getString(cr.getColumnIndex("compName")));
					list.add(nextCompany);
				}

			}

		}
		// Walks the cursor again from the start only to log each company name; list is already
		// complete.
		j = 0;
		cr.moveToFirst();
		while (j < cr.getCount()) {

			Log.i(logTag,
					"name2: " + cr.getString(cr.getColumnIndex("compName")));
			j++;
			cr.moveToNext();

		}

		return list;

	}

	/**
	 * Any exception, including the one an empty result causes, returns null rather than a list, so
	 * callers must check for null; get_all_comapanies_location returns an empty list in that case.
	 */
	public ArrayList<location_set_get> get_lat_lon(String companyId) {

		ArrayList<location_set_get> arr = new ArrayList<location_set_get>();

		try {

			cr = database.rawQuery("select * from company_location"
					+ " where company_id=? and lat!=0.0 and lon!=0.0", new String[] { companyId });
			cr.moveToFirst();
			do {
				arr.add(new location_set_get(cr.getString(cr
						.getColumnIndex("lat")), cr.getString(cr
						.getColumnIndex("lon")), cr.getString(cr
						.getColumnIndex("phone")), cr.getString(cr
						.getColumnIndex("address"))));

			} while (cr.moveToNext());

		} catch (Exception e) {

			arr = null;

		}
		return arr;
	}

	/**
	 * Returns the row ID, -1 when SQLiteDatabase.insert reports a failure, or 0 if an exception is
	 * caught before a result is set.
	 */
	public long insert_company_location(String companyID, String lat,
			String lon, String nas_ip, String phone, String address) {

		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("lat", lat);
			values.put("lon", lon);
			values.put("company_id", companyID);
			values.put("nas_ip", nas_ip);
			values.put("phone", phone);
			values.put("address", address);
			result = database.insert("company_location", null, values);
			Log.e(logTag, "update insert_company_location try: ");

		} catch (Exception e) {

			Log.e(logTag, "update insert_company_location catch: ");
		}

		return result;
	}

	/**
	 * Numeric arguments are bound as strings, and a failed insert is only logged, so the caller
	 * cannot tell it from success.
	 */
	public void insert_into_companies(String compID, String compName,
			long updateTime, int comRate, int favCompany, String compName_en) {
		try {
			database.execSQL("insert into companies (compID,compName,favCompany,updateTime,comRate,compName_en)  " +
					"values(?,?,?,?,?,?)",
					new Object[] { compID, compName, String.valueOf(favCompany),
							String.valueOf(updateTime), String.valueOf(comRate), compName_en });

			Log.e(logTag, "insert_into_companies : update in try");
		} catch (Exception e) {
			Log.e(logTag, "insert_into_companies : update");
		}
	}

	/**
	 * Returns the new row ID, -1 on a failed insert, or 0 when an exception was caught.
	 */
	public long insert_into_company(String companyID, String Url,
			String CategoryID) {
		long rowId = 0;
		ContentValues values = new ContentValues();
		try {
			values.put("companyID", companyID);
			values.put("Url", Url);
			values.put("CategoryID", CategoryID);
			rowId = database.insert("company_info", null, values);
		} catch (Exception e) {
		}
		return rowId;
	}

	/**
	 * Resets rating and favourite flag on every company, then closes the shared connection.
	 */
	public void updateAllFavDataToDefault() {

		try {
			database.execSQL("update companies set comRate='0' , favCompany= '0' ");
		} catch (Exception e) {
		}

		database.close();
	}

	/**
	 * Each ID is updated in its own try block, so one failure does not stop the rest; the result
	 * is always 1, whatever matched, and the connection is closed at the end.
	 */
	public int updateCompaniesFav(String[] compids) {
		int i = 0;

		while (i < compids.length) {
			
			try {
				ContentValues values = new ContentValues();
				values.put("favCompany", 1);
				database.update("companies", values, "compID = ?", new String[] { compids[i]});
			} catch (Exception e) {
			}

			i++;
		}

		database.close();
		return 1;
	}

	/**
	 * Always returns 1 and closes the connection, even when no row matched or the update failed.
	 */
	public int updateCompaniesRate(String CompID, int rate) {

		try {
			ContentValues values = new ContentValues();
			values.put("comRate", rate);
			database.update("companies", values, "compID = ?",
			          new String[] { CompID});
		} catch (Exception e) {
		}

		database.close();
		return 1;
	}

	/**
	 * Expects two parallel rows, with companies[0][i] as the rate for compID companies[1][i], and
	 * the length of row 0 sets the count. For example, {{"3","5"},{"a","b"}} gives a a rate of 3
	 * and b a rate of 5. The key ComRate matches comRate because SQLite column names ignore case.
	 */
	public int updateCompaniesRate(String[][] companies) {
		int i = 0;

		while (i < companies[0].length) {
			try {
				
				ContentValues values = new ContentValues();
				values.put("ComRate", companies[0][i]);
				database.update("companies", values, "compID = ?",
				          new String[] { companies[1][i]});
			} catch (Exception e) {
			}

			i++;
		}

		database.close();
		return 1;
	}

	/**
	 * Updates both tables keyed by compID and writes compID back onto itself. favCompany, comRate
	 * and updateTime go into the SQL text while the strings are bound; an absent ID changes
	 * nothing and inserts nothing.
	 */
	public void update_company(String compID, int favCompany, int comRate,
			String Url, String CategoryID, String compName, long updateTime,
			String compName_en) {
		try {
			database.execSQL("update company_info set companyID=?,Url=?,CategoryID=? where companyID=?",
					new Object[] { compID, Url, CategoryID, compID });
			database.execSQL("update companies set compName_en=?,compName=?,compID=?"
					+ ",favCompany=" + favCompany + ","
					+ "comRate="
					+ comRate
					+ ","
					+ "UpdateTime="
					+ String.valueOf(updateTime) + " where compID=?",
					new Object[] { compName_en, compName, compID, compID });
			Log.i(logTag, "update_company:In try jsonOb " + updateTime);
		} catch (Exception e) {
			Log.i(logTag, "update_company: catch jsonOb " + e.toString());
		}

	}

	/**
	 * Locations are matched by nas_ip rather than company, so this can move a location to compID;
	 * no match changes nothing.
	 */
	public void update_company_location(String compID, String lat, String lon,
			String nas_ip) {
		try {
			database.execSQL("update company_location set lat=?,lon=?,company_id=? where nas_ip=?",
					new Object[] { lat, lon, compID, nas_ip });
		} catch (Exception e) {
		}

	}

}
