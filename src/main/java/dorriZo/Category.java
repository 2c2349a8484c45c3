/*
 * Opens IxviTia.db read-write from the folder saved under the "Path" preference, then deletes,
 * inserts and reads rows of its category table. DeleteAllCategory, Insert_category, fetchCategory
 * and fetchCategoryById each close the shared connection when they finish. One instance therefore
 * serves only one of these calls, and a new instance is needed for the next.
 */
package dorriZo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ixvitia.daba.Get_Server_Info;

/**
 * Reads and writes the category table of IxviTia.db, in the folder stored under the "Path"
 * preference.
 */
public class Category {
    SQLiteDatabase database;
    private Context  context;
	String logTag="Category";
    SharedPreferences preferences;

    /**
     * The path comes only from the stored preference, and openDatabase throws here if the file is
     * missing, because it is opened without creation.
     */
    public Category(Context context) {
        this.context = context;
        preferences=context.getSharedPreferences(Get_Server_Info.Preferences_File_Name,Context.MODE_PRIVATE);
        File Dir = new File(context.getExternalFilesDir(null) + "/" + "IxviTia.db");
        database = SQLiteDatabase.openDatabase (preferences.getString("Path",null) + "/" + "IxviTia.db", null, SQLiteDatabase.OPEN_READWRITE );
    }
    
      /**
       * Removes every category row and closes the connection; any error is swallowed, so the
       * caller gets no signal.
       */
      public void DeleteAllCategory()
      {
    	  try{
    		  database.delete("category", null, null);
    		  database.close();
    	  }catch (Exception e){}
      } 
    
   /**
    * Returns the new row ID from SQLiteDatabase.insert, or -1 when the insert fails; the id
    * argument is stored in the id_origin column.
    */
   public Long Insert_category(Long id ,String Url_Image,String DescCategory_fa,String DescCategory_en)
    {
	   long  rowId = 0;
       ContentValues values = new ContentValues();
       values.put("id_origin", id);
       values.put("url_image", Url_Image);
       values.put("desc_category_fa", DescCategory_fa);
       values.put("desc_category_en", DescCategory_en);
       rowId=  database.insert("category",null, values);
       database.close();
       return rowId;
    }
   
    public void closeDatabase(){
		try {
			if (database.isOpen()) {
				database.close();
			}
		} catch (Exception e) {
		}

	}
    
   /**
    * Returns all categories ordered by id_origin and positioned on the first row; if the query
    * throws, the result is null.
    */
   public Cursor fetchCategory() {
      Cursor mCursor = null;
      try{
      mCursor = database.query("category", new String[]{"*"}, null, null, null, null, " id_origin ASC", null);
      if (mCursor != null) {mCursor.moveToFirst();}
      }
      catch(Exception e){}
      database.close();
      return mCursor;
    }
   
   /**
    * Positions the cursor on the row whose id_origin equals id; with no match the cursor is empty
    * and moveToFirst leaves it unpositioned.
    */
   public Cursor fetchCategoryById(int id) {
       Cursor mCursor = database.rawQuery( " select * from category where id_origin = " + id  , null);
       if (mCursor != null) {
           mCursor.moveToFirst();
       }
       database.close();
       return mCursor;
     }

}
