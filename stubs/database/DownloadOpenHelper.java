// Stands in for FileDownloader's SQLite open helper. The download tables' SQL and names are hidden in TypedHolder,
// so none is created here, and the database has no file name (SQLite keeps it in memory).
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadOpenHelper extends SQLiteOpenHelper {
    public DownloadOpenHelper(Context context) {
        super(context, null, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
