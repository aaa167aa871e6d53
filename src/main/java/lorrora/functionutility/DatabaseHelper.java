/*
 * Keeps offer installs in one SQLite table with an autoincrement id, the package name as the
 * lookup key and a status text of pending or completed. addInstall writes one row per call.
 * hasInstall and completeInstall consider only pending rows, while getInstall returns the newest
 * row whatever its status.
 */
package lorrora.functionutility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorrora.model.Install;

/**
 * Local record of offer installs. A record is added as "pending" when the store opens and marked
 * "completed" once the server has accepted the install report.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "installs";
    private static final String PENDING = "pending";
    private static final String COMPLETED = "completed";

    public DatabaseHelper(Context context) {
        // Version 1; raising it runs onUpgrade, which drops the table and every stored install
        // before recreating it.
        super(context, "installs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Ids grow with each insert, and getInstall relies on that to find the newest row.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " offer_id INTEGER, package TEXT, app_name TEXT, ref_id TEXT, credit INTEGER, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void addInstall(Install install) {
        ContentValues values = new ContentValues();
        // Values are taken from the Install as given, status included, and repeated calls for one
        // package add separate rows.
        values.put("offer_id", install.getOfferId());
        values.put("package", install.getPackage());
        values.put("app_name", install.getAppName());
        values.put("ref_id", install.getRefId());
        values.put("credit", install.getCredit());
        values.put("status", install.getStatus());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * True while a pending (not yet reported) record exists for the package.
     */
    public boolean hasInstall(String packageName) {
        // Counts matching rows, so two pending rows still give true, and a package with only
        // completed rows gives false.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE,
                "package = ? AND status = ?", new String[]{packageName, PENDING}) > 0;
    }

    /**
     * The newest record for the package, or null when there is none.
     */
    public Install getInstall(String packageName) {
        // Sorted by id descending and limited to 1, so only the latest row for the package is
        // read, pending or completed.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "package = ?",
                new String[]{packageName}, null, null, "id DESC", "1");
        Install install = null;
        if (cursor.moveToFirst()) {
            install = new Install();
            install.setOfferId(cursor.getInt(cursor.getColumnIndex("offer_id")));
            install.setPackage(cursor.getString(cursor.getColumnIndex("package")));
            install.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
            install.setRefId(cursor.getString(cursor.getColumnIndex("ref_id")));
            install.setCredit(cursor.getInt(cursor.getColumnIndex("credit")));
            install.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        }
        // Closed before returning, since only the copied Install leaves the method.
        cursor.close();
        return install;
    }

    /**
     * Marks the package's pending records completed.
     */
    public void completeInstall(String packageName) {
        ContentValues values = new ContentValues();
        values.put("status", COMPLETED);
        // Only pending rows change; with none for the package, no row is updated and nothing
        // signals it.
        getWritableDatabase().update(TABLE, values, "package = ? AND status = ?",
                new String[]{packageName, PENDING});
    }
}
