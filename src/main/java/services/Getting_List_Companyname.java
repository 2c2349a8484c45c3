/*
 * Syncs company records from a server into the Company_Info store. Each start reads the stored
 * update time and queues a reachability check of CHECK_URL on the service's single-thread
 * executor. When that check passes, or the saved flag allows it, the check queues one of two
 * tasks. A full sync runs when the update time is 0 or unreadable: it calls the three delete
 * methods and then reinserts every company with its locations. Otherwise a change sync sends
 * last_update_time and applies the returned add, delete and update lists. After a full sync, one
 * thread waiting on IxviTiaApplication.CheckDatabase is woken, and the logo service is started
 * with compID "null" so that it fetches every logo. Parsed values pass through shared fields that
 * both paths overwrite.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import dorriZo.Company_Info;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ixvitia.daba.Get_Server_Info;
import ixvitia.daba.JSONParser;
import ixvitia.daba.IxviTiaApplication;
import ixvitia.daba.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Getting_List_Companyname extends Service {

	private Intent logoIntent;
	int[] rates;
	Company_Info companyInfo;
	/**
	 * Holds the task submitted most recently, either the check or the sync task that the check
	 * queued. onDestroy cancels only this one.
	 */
	Future syncFuture;
	// One executor for every start, so the syncs of two starts never overlap on the fields below.
	ExecutorService service = Executors.newSingleThreadExecutor();
	private Thread fullSyncThread, changeSyncThread;
	String blankD = "", blankE = "", blankF = "", logTag = "service_Companyname";
	Long[] timestamps = null;
	String[] names, persianNames, compIds, catIds, urls;
	String latitude, longitude, nasName, address, phone;

	SharedPreferences preferences;
	Boolean online = false;
	List<NameValuePair> requestParams = new ArrayList<NameValuePair>(1);
	long updateTime = 0;

	/**
	 * The trailing separator keeps a sibling such as "/d/logos2/x.png" from counting as inside
	 * "/d/logos".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
	}

	public void onDestroy() {
		super.onDestroy();
		// Passing true interrupts the task if it is running. Other tasks already queued on the
		// executor are not affected.
		syncFuture.cancel(true);
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(logTag, " Service Started ... ");
		// Because this is a single-thread executor, the inner sync task queues behind the
		// reachability check. No two tasks, of this start or another, run at the same time.
		preferences = getSharedPreferences(Get_Server_Info.Preferences_File_Name, MODE_PRIVATE);
		companyInfo = new Company_Info(this);
		try {
			// Long.decode also accepts hex and leading-zero octal, so "010" gives 8. Any failure
			// falls back to 0, which chooses the full sync below.
			updateTime = Long.decode(companyInfo.get_UpdateTime());
			Log.i(logTag, "update time " + updateTime);

		} catch (Exception e) {
			updateTime = 0;
		}
		Log.i(logTag, "update time " + updateTime);
		logoIntent = new Intent(this, Getting_Image_list.class);
		// Getting_Image_list reads "null" as no single id, so it goes straight to its bulk
		// download of all logos.
		logoIntent.putExtra("compID", "null");
		syncFuture = service.submit(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection urlc = (HttpURLConnection) (new URL(
							getString(R.string.CHECK_URL)).openConnection());
					urlc.setInstanceFollowRedirects(true);
					urlc.connect();
					if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
						online = true;
					} else {
						online = false;
					}
				} catch (Exception e) {
					online = false;
				}

				// A saved "IxviTia_Connection" value of "yes" bypasses a failed reachability
				// check.
				if (online
						|| preferences.getString("IxviTia_Connection", "")
								.equalsIgnoreCase("yes")) {
					Log.i("tag", "updateTime: " + updateTime);
					// Zero means nothing has been synced, so the whole list is requested.
					if (updateTime == 0) {
						fullSyncThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// requestParams is a field shared by every task. Clearing it
									// drops any parameters left from an earlier sync.
									requestParams.clear();
									requestParams.add(new BasicNameValuePair(
											"action", "get_all"));
									JSONObject response = JSONParser
											.getJSONFromUrl("companyinfo",
													requestParams);
									Log.i("tag", "updateTime:in if "
											+ response);
									JSONArray jsonArray = response
											.getJSONObject("response")
											.getJSONArray("companies");
									// One slot per company. The location strings hold only the
									// current location and are overwritten on each pass.
									persianNames = new String[jsonArray.length()];
									names = new String[jsonArray.length()];
									compIds = new String[jsonArray.length()];
									catIds = new String[jsonArray.length()];
									urls = new String[jsonArray.length()];
									rates = new int[jsonArray.length()];
									// company_update_time is read before any delete. If it is
									// missing, the task fails with the stored data untouched.
									long Server_Update_Time = response
											.getLong("company_update_time");
									// From here on, an exception in the loop leaves only the
									// companies inserted so far. It also skips the notify and the
									// logo start.
									companyInfo.delete_companies();
									companyInfo.delete_company();
									companyInfo.delete_location_table();
									// For each company, its location rows are inserted before its
									// companies and company rows.
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jsonOb = (JSONObject) jsonArray
												.get(j);
										persianNames[j] = jsonOb
												.getString("name_persian");
										names[j] = jsonOb.getString("name");
										compIds[j] = jsonOb.getString("comp_id");
										catIds[j] = jsonOb.getString("cat_id");
										urls[j] = jsonOb.getString("url");
										rates[j] = jsonOb.getInt("rate");

										JSONArray locations = jsonOb
												.getJSONArray("locations");
										for (int k = 0; k < locations.length(); k++) {
											JSONObject location = (JSONObject) locations
													.get(k);
											latitude = String.valueOf(location
													.getDouble("location_lat"));
											longitude = String.valueOf(location
													.getDouble("location_long"));
											nasName = location
													.getString("nasname");
											address = location
													.getString("address");
											phone = location.getString("phone");
											companyInfo
													.insert_company_location(
															compIds[j],
															latitude,
															longitude,
															nasName, phone,
															address);
										}
										// Each row stores the server's update time, so the next
										// start reads a non-zero value and takes the change path.
										companyInfo.insert_into_companies(
												compIds[j], persianNames[j],
												Server_Update_Time, rates[j],
												0, names[j]);
										Log.i(logTag,
												" Service insert data ... "
														+ compIds[j]
														+ persianNames[j]
														+ Server_Update_Time
														+ rates[j] + "0"
														+ names[j]);
										companyInfo.insert_into_company(
												compIds[j], urls[j], catIds[j]);
									}
									Log.e("tag", "...notification");
									// Wakes one thread waiting on IxviTiaApplication.CheckDatabase
									// once the full load has finished.
									new Thread(new LockNotifier(
											IxviTiaApplication.CheckDatabase))
											.start();
									// stopSelf does not end this thread, so startService on the
									// next line still runs.
									stopSelf();
									startService(logoIntent);
								} catch (Exception e) {
								}
							}
						});
						// Queued on the same single-thread executor, this task starts only after
						// the current check returns. It replaces syncFuture, so onDestroy cancels
						// it instead of the check.
						syncFuture = service.submit(fullSyncThread);
					} else {
						Log.i("tag", "updateTime:in else " + updateTime);
						try {
							changeSyncThread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										requestParams.clear();
										requestParams
												.add(new BasicNameValuePair(
														"action", "get_change"));

										// The last known update time is sent as a decimal string,
										// for example "1500" for 1500.
										requestParams
												.add(new BasicNameValuePair(
														"last_update_time",
														String.valueOf(updateTime)));
										JSONObject json_obg = JSONParser
												.getJSONFromUrl("companyinfo",
														requestParams);

										Log.i("tag", "updateTime:json_obg "
												+ json_obg);

										// All three arrays must be present. If any one is missing,
										// an exception is thrown before anything is applied.
										JSONObject response = json_obg
												.getJSONObject("response");
										JSONArray update = response
												.getJSONArray("update");
										JSONArray add = response
												.getJSONArray("add");
										JSONArray delete = response
												.getJSONArray("delete");

										// The sections run in the order add, delete, update. An
										// exception in add, or in reading company_update_time,
										// skips the later ones; delete catches its other errors.
										// company_update_time is read only when a section has
										// entries.
										if (add.length() > 0) {
											long Server_Update_Time = json_obg
													.getLong("company_update_time");
											// These arrays reuse the shared fields and are sized
											// to the add list.
											names = new String[add.length()];
											persianNames = new String[add
													.length()];
											compIds = new String[add.length()];
											catIds = new String[add.length()];
											urls = new String[add.length()];
											rates = new int[add.length()];
											for (int i = 0; i < add.length(); i++) {
												JSONObject jsonOb = (JSONObject) add
														.get(i);
												names[i] = jsonOb
														.getString("name");
												persianNames[i] = jsonOb
														.getString("name_persian");
												compIds[i] = jsonOb
														.getString("comp_id");
												catIds[i] = jsonOb
														.getString("cat_id");
												urls[i] = jsonOb
														.getString("url");
												rates[i] = jsonOb.getInt("rate");

												JSONArray locations = jsonOb
														.getJSONArray("locations");
												for (int locationindex = 0; locationindex < locations
														.length(); locationindex++) {
													JSONObject location = (JSONObject) locations
															.get(locationindex);
													Log.e(logTag,
															"update location : "
																	+ location);
													latitude = String
															.valueOf(location
																	.getDouble("location_lat"));
													longitude = String
															.valueOf(location
																	.getDouble("location_long"));
													nasName = location
															.getString("nasname");
													address = location
															.getString("address");
													phone = location
															.getString("phone");
													companyInfo
															.insert_company_location(
																	compIds[i],
																	latitude,
																	longitude,
																	nasName,
																	phone,
																	address);
												}
												companyInfo
														.insert_into_companies(
																compIds[i],
																persianNames[i],
																Server_Update_Time,
																rates[i],
																0,
																names[i]);
												companyInfo
														.insert_into_company(
																compIds[i],
																urls[i],
																catIds[i]);
											}
											// The task keeps running after stopSelf, so the delete
											// and update sections that follow are still reached.
											stopSelf();
										}
										if (delete.length() > 0) {
											long Server_Update_Time = json_obg
													.getLong("company_update_time");
											String[] deletedCompIds = new String[delete
													.length()];
											try {
												for (int i = 0; i < delete
														.length(); i++) {
													// Each entry must be a JSON string. Any other type
													// throws, which is caught by the outer try, so
													// delete_company is skipped for the whole batch.
													deletedCompIds[i] = (String) delete
															.get(i);

													// To delete the Logos
													// stored for the old
													// companies
													try {
														// When Path is unset, the file and the folder check
														// both resolve against the working directory.
														String logoFolder = preferences
																.getString(
																		"Path",
																		null);
														File file = new File(
																logoFolder,
																deletedCompIds[i] + ".png");
														// Only existing files inside the logo folder are
														// removed. The per-file try keeps one failure from
														// stopping the others.
														if (file.exists()
																&& isInsideFolder(
																		new File(logoFolder == null ? "" : logoFolder),
																		file)) {
															file.delete();
														}
													} catch (Exception e) {
													}

												}
												// All deleted ids go in one call, together with the
												// server's update time.
												companyInfo.delete_company(
														deletedCompIds,
														Server_Update_Time);

											} catch (Exception e) {
											}
											stopSelf();
										}
										// Update entries carry only coordinates and nasname per
										// location. Address and phone are not read here.
										if (update.length() > 0) {
											long Server_Update_Time = json_obg
													.getLong("company_update_time");
											Log.w(logTag,
													"Server_Update_Time jsonOb: "
															+ Server_Update_Time);
											String[] updateName = new String[update
													.length()];
											String[] updatePersianName = new String[update
													.length()];
											String[] updateCompId = new String[update
													.length()];

											String[] updateCatId = new String[update
													.length()];

											String[] updateUrl = new String[update
													.length()];

											int[] updaterates = new int[update
													.length()];
											for (int i = 0; i < update.length(); i++) {
												JSONObject jsonOb = (JSONObject) update
														.get(i);
												Log.e(logTag,
														"update:jsonOb "
																+ jsonOb.getString("cat_id"));
												updateName[i] = jsonOb
														.getString("name");
												updatePersianName[i] = jsonOb
														.getString("name_persian");
												updateCompId[i] = jsonOb
														.getString("comp_id");
												updateCatId[i] = jsonOb
														.getString("cat_id");
												updateUrl[i] = jsonOb
														.getString("url");
												updaterates[i] = jsonOb
														.getInt("rate");

												JSONArray locations = jsonOb
														.getJSONArray("locations");
												// Location updates are keyed by comp_id.
												// update_company_location gets no index or other
												// per-location key.
												for (int k = 0; k < locations
														.length(); k++) {
													JSONObject location = (JSONObject) locations
															.get(k);
													latitude = String
															.valueOf(location
																	.getDouble("location_lat"));
													longitude = String
															.valueOf(location
																	.getDouble("location_long"));
													nasName = location
															.getString("nasname");
													companyInfo
															.update_company_location(
																	updateCompId[i],
																	latitude,
																	longitude,
																	nasName);
												}
												// The 0 stands in the same argument place as the 0
												// passed to insert_into_companies.
												companyInfo.update_company(
														updateCompId[i],
														0,
														updaterates[i],
														updateUrl[i],
														updateCatId[i],
														updatePersianName[i],
														Server_Update_Time,
														updateName[i]);
											}
											stopSelf();
										}
									} catch (Exception e) {
									}
								}
							});
							// Queued behind the running check task and stored so that onDestroy
							// can cancel it.
							syncFuture = service.submit(changeSyncThread);
						} catch (Exception e) {
						}
					}
				}
			}
		}));
		return Service.START_STICKY;
	}

	/**
	 * Runs on its own thread, so the sync thread never waits for the monitor itself. notify wakes
	 * only one waiter, and the signal is lost if no thread is waiting at that moment.
	 */
	public class LockNotifier implements Runnable {
		private Object lock;

		LockNotifier(Object lock) {
			this.lock = lock;
		}

		@Override
		public void run() {
			synchronized (lock) {
				Log.e("data", "notify in class");
				lock.notify();
			}
		}
	}
}
