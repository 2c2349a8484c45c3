/*
 * Downloads company logo PNGs and writes them into the folder stored under the "Path" preference.
 * onStartCommand first downloads the logo for a single id, if the "compID" extra holds one other
 * than "null". It then checks whether CHECK_URL is reachable on a single-thread executor and, if
 * so, downloads the logos for every id from Company_Info. When the stored update time is non-zero,
 * that bulk download is skipped once "Company_Logo_Download" reads "Completed". ImageDownloader
 * builds a background thread that keeps only the names whose URL answers 200 and hands parallel
 * bitmap and name arrays to saveLogos, which writes the files, records "Completed" and stops the
 * service.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import dorriZo.Company_Info;
import dorriZo.User_Info;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixvitia.daba.Get_Server_Info;
import ixvitia.daba.R;

import org.apache.http.NameValuePair;

public class Getting_Image_list extends Service {
	String[] companyIds, logoNames, compIds, downloadedNames;
	Company_Info companyInfo;
	User_Info userInfo;
	String blankText = "", separator = "`";
	SharedPreferences preferences;
	Bitmap[] logoBitmaps;
	String logoUrlPrefix = "";
	String logoPath;
	List<NameValuePair> requestParams = new ArrayList<NameValuePair>(1);
	Thread downloadThread;
	SharedPreferences.Editor prefsEditor;
	int autoStart = 0;
	Boolean online = false;
	long updateTime = 0;

	/**
	 * Makes its own GET connection just to read the status code. The download in ImageDownloader
	 * then opens a second connection to the same URL.
	 */
	public static int getResponseCode(String urlString)
			throws MalformedURLException, IOException {
		URL u = new URL(urlString);
		HttpURLConnection huc = (HttpURLConnection) u.openConnection();
		huc.setRequestMethod("GET");
		huc.connect();
		int code = huc.getResponseCode();
		huc.disconnect();
		return code;
	}

	/**
	 * start works only as a flag, and the thread runs only when it is non-zero. Callers pass 1 or
	 * companyIds.length, so an empty id array never starts a thread.
	 */
	public void ImageDownloader(String path, String[] logonames, int start) {
		final List<Bitmap> logoBitmapList = new ArrayList<Bitmap>();
		final List<String> downloadedNameList = new ArrayList<String>();
		autoStart = start;
		logoUrlPrefix = getString(R.string.COMPANY_LOG);
		logoNames = new String[logonames.length];
		logoNames = logonames;
		logoPath = path;
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int nameIndex = 0;
					for (int i = 0; i < logoNames.length; i++) {
						// Names whose URL does not answer 200 are dropped from both lists
						// together, so the lists stay aligned by index. For example, with
						// {"a","b","c"} and "b" missing, bitmap 0 is a and bitmap 1 is c.
						if (getResponseCode(logoUrlPrefix + logoNames[i]+ ".png") == HttpURLConnection.HTTP_OK) {
							Bitmap logoBitmap = BitmapFactory.decodeStream(new URL(logoUrlPrefix + logoNames[i]+ ".png").openConnection().getInputStream());
							logoBitmapList.add(logoBitmap);
							downloadedNameList.add(logoNames[i]);
						}
					}
					// These shared fields are what saveLogos receives. Both arrays come from lists
					// of equal length, so they match index for index.
					logoBitmaps = new Bitmap[logoBitmapList.size()];
					downloadedNames = new String[downloadedNameList.size()];
					int i = 0;
					for (Bitmap b : logoBitmapList) {
						logoBitmaps[i] = b;
						i++;
					}
					for (String name : downloadedNameList) {
						downloadedNames[nameIndex] = name;
						nameIndex++;
					}
				} catch (MalformedURLException elogo) {
					elogo.printStackTrace();
					logoBitmaps = null;
					prefsEditor.putString("Company_Logo_Download","NotCompleted");
					prefsEditor.commit();
					
				} catch (IOException e) {
					// Any I/O failure ends the whole loop. Setting logoBitmaps to null makes the
					// save step below skip everything, even logos that were already fetched.
					logoBitmaps = null;
					prefsEditor.putString("Company_Logo_Download","NotCompleted");
					prefsEditor.commit();
				
				}
				try {
					if (logoBitmaps != null) {
						saveLogos(logoBitmaps, logoPath, downloadedNames);
					}
				} catch (Exception e) {
				}

			}
		});
		// A zero start leaves the thread built but not run.
		if (autoStart != 0) {
			downloadThread.start();
		}
	}

	/*
	 * Copy Bitmap to bitmap folder
	 */
	public void saveLogos(Bitmap[] logos, String dir, String[] names) {
		// names drives the loop and indexes logos, so both arrays must have the same length.
		try {
			String folderPath = dir + "/";

			for (int i = 0; i < names.length; i++) {
				File f = new File(folderPath, names[i] + ".png");
				// A name that resolves outside the folder, such as "../x", is skipped and nothing
				// is written for it.
				if (!isInsideFolder(new File(folderPath), f)) {
					continue;
				}
				FileOutputStream out = new FileOutputStream(f);
				logos[i].compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			}
			// Reached only when every write succeeded or was skipped. An exception jumps past both
			// the "Completed" flag and stopSelf.
			prefsEditor.putString("Company_Logo_Download", "Completed");
			prefsEditor.commit();
			stopSelf();
		} catch (Exception e) {
			// Do nothing
		}
	}

	/**
	 * Appending the separator stops a sibling folder from matching. For example, "/d/logos2/a.png"
	 * does not start with "/d/logos/".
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A new executor is created on every start, so the checks of separate starts are not
		// queued behind each other.
		ExecutorService service = Executors.newSingleThreadExecutor();
		preferences = getSharedPreferences(Get_Server_Info.Preferences_File_Name, MODE_PRIVATE);
		prefsEditor = preferences.edit();
		compIds = new String[1];
		// The string "null" is the default. If the extra exists but is absent, getString gives
		// null and the comparison below throws, which is caught.
		compIds[0] = "null";
		try {
			compIds[0] = intent.getExtras().getString("compID");
		} catch (Exception e) {
		}
		companyInfo = new Company_Info(this);
		userInfo = new User_Info(this);

		try {
			companyIds = new String[companyInfo.get_company_Id().length];
			companyIds = companyInfo.get_company_Id();
			// A parse failure leaves updateTime at its earlier value, which is 0 on a first start.
			updateTime = Long.valueOf(companyInfo.get_UpdateTime());
		} catch (Exception e) {
		}
		try {
			if (!(compIds[0].equalsIgnoreCase("null"))) {
				ImageDownloader(preferences.getString("Path", null), compIds, 1);
			}
		} catch (Exception e) {
		}
		service.submit(new Thread(new Runnable() {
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
				// A saved "IxviTia_Connection" value of "yes" lets the download go ahead even when
				// the reachability check fails.
				if (online
						|| preferences.getString("IxviTia_Connection", "")
								.equalsIgnoreCase("yes")) {
					try {
						// A non-zero update time downloads again only while the flag is not
						// "Completed". A zero update time always downloads every logo.
						if (!(updateTime == 0)) {
							if (!preferences
									.getString("Company_Logo_Download", "")
									.equalsIgnoreCase("Completed")) {
								ImageDownloader(preferences.getString("Path",
										null), companyIds, companyIds.length);
							}
						} else {
							ImageDownloader(preferences.getString("Path", null),
									companyIds, companyIds.length);
						}
					} catch (Exception e) {
					}
				}
			}
		}));
		// START_STICKY asks Android to recreate the service after it is killed.
		return Service.START_STICKY;
	}
}
