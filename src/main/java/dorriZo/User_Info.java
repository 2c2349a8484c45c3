/*
 * Opens the app's local SQLite database once per instance and reads and writes the rows of its
 * User table. The database folder comes from the "Path" entry in the preferences file named by
 * Get_Server_Info. After that, every method works through the one shared connection and cursor
 * field. Writes use bound SQL or ContentValues keyed by phone number, and reads return the first
 * row. DeleteUser empties the table and closes the connection, after which this instance can no
 * longer reach the database.
 */
package dorriZo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ixvitia.daba.Get_Server_Info;

/**
 * Wraps the single IxviTia.db database whose folder is stored under "Path" in the shared
 * preferences. Most methods swallow every exception and return a default.
 */
public class User_Info {
    Context context;
    SQLiteDatabase database;
    /**
     * Shared by getUser and getUser_Info; each call replaces it with a new query.
     */
    Cursor cursor;

    SharedPreferences preferences;
    public User_Info(Context context) {
        this.context = context;
        try {
            preferences = context.getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);

            Log.e("userInfo", "path::: " + preferences.getString("Path", null));
            // If "Path" is missing, the path becomes "null/IxviTia.db". Any failure here is
            // swallowed and leaves database null.
            database = SQLiteDatabase.openDatabase(preferences.getString("Path", null) + "/IxviTia.db", null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
        }
    }

    public void Insert_user_info(String Name, String Email, String Family, String gender, String birth_day,String regId,String phone) {
        try {
            // Parameters arrive as Name, Email, Family, but the bound array follows the SQL column
            // list, so Family goes into the second placeholder.
            database.execSQL("insert into User(Name,Family,Email,Gender,Birthday,RegID,PhoneNumber) " +
                    "values(?,?,?,?,?,?,?)",
                    new Object[]{Name, Family, Email, gender, birth_day, regId, phone});


        } catch (Exception e) {
        }

    }

    public void Update_Password(String password,String phone) {

        try {

            // Changes only rows whose PhoneNumber equals phone; when nothing matches, nothing
            // changes and nothing is reported.
            database.execSQL("update User set Password=? where PhoneNumber=?", new Object[]{password, phone});

        } catch (Exception e) {
        }

    }

    public int Update_user_info(String Name, String Email, String Family, String gender, String birth_day,
                                String id,String phone) {
        int i=0;
        try {
            ContentValues updateValue = new ContentValues();
            updateValue.put("Name", Name);
            updateValue.put("Family", Family);
            updateValue.put("Email", Email);
            updateValue.put("Gender", gender);
            updateValue.put("Birthday", birth_day);
            // Holds the number of rows whose PhoneNumber matched; it stays 0 if nothing matched or
            // the update threw.
            i = database.update("User", updateValue, " PhoneNumber = ?",
                                new String[]{phone});
        } catch (Exception e) {
        }

        return i;

    }


    public int Update_user_info_phoneNumber(String oldPhoneNumber, String newPhoneNumber) {
        int i=0;
        try {
            ContentValues updateValue = new ContentValues();
            updateValue.put("PhoneNumber", newPhoneNumber);

            i = database.update("User", updateValue, " PhoneNumber = ?",
                    new String[]{oldPhoneNumber});
        } catch (Exception e) {
        }

        return i;

    }

    public void DeleteUser(){
        // Passing null as the where clause deletes every row. Unlike the other methods this is not
        // inside a try, so a null database throws here.
        database.delete("User", null, null);
        database.close();
    }
    public String getUser(String column_name){
        String result = "";
        try {
            // column_name is pasted into the SQL text, so it must be an exact column of User; an
            // unknown name throws and the method returns "".
            cursor = database.rawQuery("select " + column_name + " from User", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex(column_name));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    public String[] getUser_Info() {
        String[] user_info = null;
        try {

            cursor = database.rawQuery("select * from User", null);
            cursor.moveToFirst();
            // Sized by the table's column count but filled only at indexes 0 to 6, in the order
            // Name, Family, Email, Birthday, Gender, RegID, PhoneNumber. With an empty table the
            // first getString throws, and the caught exception leaves this array full of nulls.
            user_info = new String[cursor.getColumnCount()];

            user_info[0] = cursor.getString(cursor.getColumnIndex("Name"));
            user_info[1] = cursor.getString(cursor.getColumnIndex("Family"));
            user_info[2] = cursor.getString(cursor.getColumnIndex("Email"));
            user_info[3] = cursor.getString(cursor.getColumnIndex("Birthday"));
            user_info[4] = cursor.getString(cursor.getColumnIndex("Gender"));
            user_info[5] = cursor.getString(cursor.getColumnIndex("RegID"));
            user_info[6] = cursor.getString(cursor.getColumnIndex("PhoneNumber"));
            cursor.close();

        } catch (Exception e) {
        }
        return user_info;
    }


}
