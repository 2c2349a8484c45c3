/*
 * Stores and reads notices in the notification table of IxviTia.db, opened read-write from the
 * folder saved under the "Path" preference. Insert_notification closes the shared connection after
 * writing, so it must be the last call on an instance. deleteNotificationById, fetchnotification
 * and fetchnotificationById leave the connection open. fetchnotification turns each row into a
 * NotificationItem built from id_, company name, description, image URL and page URL.
 */
package dorriZo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import ixvitia.daba.Get_Server_Info;

/**
 * Data access for the notification table in IxviTia.db, in the folder stored under the "Path"
 * preference.
 */
public class Notification {
    SQLiteDatabase database;
    Context context;
	String logTag="Notification";
    SharedPreferences preferences;

    /**
     * openDatabase throws here if the file does not exist, because it is opened without creation.
     */
    public Notification(Context context) {
        this.context = context;
        preferences=context.getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        File Dir = new File(context.getExternalFilesDir(null)+"/"+"IxviTia.db");
        database = SQLiteDatabase.openDatabase (preferences.getString("Path",null) + "/" + "IxviTia.db", null, SQLiteDatabase.OPEN_READWRITE );
    }
    
    
   /**
    * Returns the new row ID, or -1 when the insert fails.
    */
   public Long Insert_notification(String companyName ,String desc,String urlcompanyImages,String urlNotification)
    {
	   long  rowId = 0;
       ContentValues values = new ContentValues();
       values.put("company_name", companyName);
       values.put("description", desc);
       values.put("url_company_image", urlcompanyImages);
       values.put("url_notification", urlNotification);
       rowId=  database.insert("notification",null, values);
       database.close();
       return rowId;
    }
   
  
    /**
     * Deletes the row whose id_ equals the given text; no match deletes nothing.
     */
    public void deleteNotificationById(String id)
    {
    	database.delete("notification", " id_  = ?", new String[] { String.valueOf(id) });
    }


   
    
   /**
    * Reads rows in the table's natural order and closes only the cursor. An empty table gives an
    * empty list because the loop runs zero times.
    */
   public ArrayList<NotificationItem> fetchnotification() {
      Cursor mCursor = null;
	  ArrayList<NotificationItem> notificationList = new ArrayList<NotificationItem>();
      mCursor = database.query("notification", new String[]{"*"}, null, null, null, null, null, null);
      if (mCursor != null) {mCursor.moveToFirst();}
      int rowCount = mCursor.getCount();
      for (int j = 0 ; j < rowCount; j++)
      {
    	  notificationList.add( new NotificationItem( mCursor.getString(mCursor.getColumnIndex("id_")),  mCursor.getString(mCursor.getColumnIndex("company_name")), mCursor.getString(mCursor.getColumnIndex("description")), 
    			  mCursor.getString(mCursor.getColumnIndex("url_company_image")) , mCursor.getString(mCursor.getColumnIndex("url_notification"))));
    	  mCursor.moveToNext();
      }
      mCursor.close();
    
      
      return notificationList;
    }
   
   /**
    * Filters on id_origin, whereas deleteNotificationById uses id_; the cursor is returned open on
    * its first row, and the caller must close it.
    */
   public Cursor fetchnotificationById(int id) {
       Cursor mCursor = database.query("notification", new String[]{"*"}, " id_origin = "+ id, null, null, null, null, null);
       if (mCursor != null) {
           mCursor.moveToFirst();
       }
       return mCursor;
     }

}
