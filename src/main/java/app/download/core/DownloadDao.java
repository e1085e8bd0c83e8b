/*
 * Keeps each download as a row of one SQLite table and maps rows to DownloadBean objects in
 * readBean. Queries are built from optional id and status filters with bound parameters, and the
 * ORDER BY column comes from a fixed list, so only integers and known column names reach the SQL
 * text. Bulk updates go through updateRows, which binds the SET values first and the ids after
 * them. Writes other than markNotifyComplete go through execute, which logs and swallows errors.
 * markNotifyComplete reports its outcome through its return value.
 */
package app.download.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloads table. Writers synchronize on this object, as the service's own SQL does. Rows
 * are deleted softly (deleted=1) and purged by clearDeletedDownloads.
 */
public class DownloadDao extends SQLiteOpenHelper {
    public static final String TAG = "DownloadDBHelper";
    /** Columns a query may be ordered by. */
    public static final List<String> ORDER_COLUMNS = Arrays.asList("_id", "lastmod", "title", "status", "total_bytes", "current_bytes");

    public DownloadDao(Context context) {
        // Schema version 1. onUpgrade is empty, so raising this number would leave the existing
        // table as it is.
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column readBean reads must exist here, since it uses getColumnIndexOrThrow. The
        // m3u8_status and m3u8_info columns map to progressStatus and progressInfo.
        db.execSQL("CREATE TABLE downloads(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
                + " lastmod INTEGER, mimetype TEXT, uri TEXT, referer_v2 TEXT, status INTEGER, cookie_v2 TEXT,"
                + " local_uri TEXT, extra TEXT, connection_type INTEGER DEFAULT 0, current_bytes INTEGER DEFAULT 0,"
                + " total_bytes INTEGER DEFAULT 0, etag TEXT, numfailed INTEGER DEFAULT 0, reason INTEGER DEFAULT 0,"
                + " slice_status TEXT, m3u8_status TEXT, m3u8_info TEXT, has_notify_complete INTEGER DEFAULT 0,"
                + " deleted INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The id condition for the service's UPDATE statements, e.g. "_id IN (3,5)". The ids are
     * ints, so nothing but digits and commas reaches the SQL.
     */
    public String buildIdWhereClause(int[] ids) {
        // An empty array yields "_id IN ()" with nothing between the parentheses.
        StringBuilder clause = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                clause.append(',');
            }
            clause.append(ids[i]);
        }
        return clause.append(')').toString();
    }

    /**
     * Rows that match the query (null means all), deleted ones only when includeDeleted is set.
     */
    public synchronized List<DownloadBean> queryDownloads(DownloadQuery query, boolean includeDeleted) {
        ArrayList<DownloadBean> beans = new ArrayList<>();
        // A null query becomes a new DownloadQuery, so the filters and ordering come from its
        // defaults.
        if (query == null) {
            query = new DownloadQuery();
        }
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (!includeDeleted) {
            where.add("deleted=0");
        }
        // Each id becomes a '?' and its string form is added to args, keeping args in the same
        // order as the marks in the WHERE text.
        if (query.ids != null) {
            where.add("_id IN (" + placeholders(query.ids, args) + ")");
        }
        if (query.statuses != null) {
            where.add("status IN (" + placeholders(query.statuses, args) + ")");
        }
        // ORDER BY cannot take a bound parameter, so only listed column names are spliced in;
        // anything else, including null, falls back to _id. A sortOrder of 1 is ascending and any
        // other value is descending.
        String order = ORDER_COLUMNS.contains(query.orderBy) ? query.orderBy : "_id";
        String direction = query.sortOrder == 1 ? " ASC" : " DESC";
        StringBuilder sql = new StringBuilder("SELECT * FROM downloads");
        for (int i = 0; i < where.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(where.get(i));
        }
        // _id is added as a tie-breaker in the same direction. Example: orderBy "status" with
        // sortOrder 0 gives "ORDER BY status DESC, _id DESC".
        sql.append(" ORDER BY ").append(order).append(direction).append(", _id").append(direction);
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
            while (c.moveToNext()) {
                beans.add(readBean(c));
            }
        } catch (Exception e) {
            // A failing query is logged, and the rows read before the failure are returned instead
            // of an exception.
            Log.e(TAG, "query downloads error", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return beans;
    }

    /**
     * Appends one string argument per value and returns the matching marks. Example: {7,9} gives
     * "?,?" with "7" and "9" added to args. An empty array adds nothing and returns "".
     */
    public final String placeholders(int[] values, List<String> args) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            args.add(Integer.toString(values[i]));
        }
        return marks.toString();
    }

    public final DownloadBean readBean(Cursor c) {
        DownloadBean bean = new DownloadBean();
        bean.id = c.getInt(c.getColumnIndexOrThrow("_id"));
        bean.title = c.getString(c.getColumnIndexOrThrow("title"));
        bean.description = c.getString(c.getColumnIndexOrThrow("description"));
        bean.lastModified = c.getLong(c.getColumnIndexOrThrow("lastmod"));
        bean.mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
        bean.url = c.getString(c.getColumnIndexOrThrow("uri"));
        bean.referer = c.getString(c.getColumnIndexOrThrow("referer_v2"));
        bean.status = c.getInt(c.getColumnIndexOrThrow("status"));
        bean.cookie = c.getString(c.getColumnIndexOrThrow("cookie_v2"));
        bean.localUri = c.getString(c.getColumnIndexOrThrow("local_uri"));
        bean.extra = c.getString(c.getColumnIndexOrThrow("extra"));
        bean.connectionType = c.getInt(c.getColumnIndexOrThrow("connection_type"));
        bean.currentBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
        bean.totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
        bean.etag = c.getString(c.getColumnIndexOrThrow("etag"));
        bean.reason = c.getInt(c.getColumnIndexOrThrow("reason"));
        bean.sliceStatus = c.getString(c.getColumnIndexOrThrow("slice_status"));
        bean.progressStatus = c.getString(c.getColumnIndexOrThrow("m3u8_status"));
        bean.progressInfo = c.getString(c.getColumnIndexOrThrow("m3u8_info"));
        bean.deleted = c.getInt(c.getColumnIndexOrThrow("deleted")) != 0;
        // Both flags are derived, not stored. unknownSize is true exactly when total_bytes is
        // negative. For resumable, total -1, current 4096 and no playlist give false, while a zero
        // current_bytes always gives true.
        bean.unknownSize = bean.totalBytes < 0;
        // Bytes of a download of unknown size cannot be continued safely unless it is a playlist.
        bean.resumable = bean.totalBytes > 0 || bean.progressInfo != null || bean.currentBytes == 0;
        return bean;
    }

    /**
     * Errors are logged and swallowed, so a failed write leaves the rows unchanged without the
     * caller knowing.
     */
    public synchronized void execute(String sql, Object[] args) {
        try {
            getWritableDatabase().execSQL(sql, args);
        } catch (Exception e) {
            Log.e(TAG, "execute error: " + sql, e);
        }
    }

    public void updateStatus(int[] ids, int status) {
        // Each listed row gets the new status, and lastmod is stamped with the current time.
        updateRows(ids, "status=?, lastmod=?", status, System.currentTimeMillis());
    }

    public void markFailed(int[] ids, int reason) {
        // Sets status 400, stores the reason and adds one to numfailed for each listed row.
        updateRows(ids, "status=400, reason=?, numfailed=numfailed+1, lastmod=?", reason, System.currentTimeMillis());
    }

    /**
     * "UPDATE downloads SET " + set + " WHERE _id IN (ids)", the values and the ids as parameters.
     */
    public final void updateRows(int[] ids, String set, Object... values) {
        // Values are bound before ids, matching the order of the marks. Example: ids {4,6} with
        // "status=?, lastmod=?", 200, t runs "... SET status=?, lastmod=? WHERE _id IN (?,?)" with
        // 200, t, "4", "6".
        List<String> idArgs = new ArrayList<>();
        String marks = placeholders(ids, idArgs);
        List<Object> args = new ArrayList<>(Arrays.asList(values));
        args.addAll(idArgs);
        execute("UPDATE downloads SET " + set + " WHERE _id IN (" + marks + ")", args.toArray());
    }

    public void updateSize(DownloadBean bean) {
        // A null mime type is stored as an empty string.
        execute("UPDATE downloads SET total_bytes=?, etag=?, mimetype=? WHERE _id=?",
                new Object[]{bean.totalBytes, bean.etag, bean.mimeType == null ? "" : bean.mimeType, bean.id});
    }

    public void updateProgress(DownloadBean bean) {
        // Writes only the progress columns; status and total size are written by other methods.
        execute("UPDATE downloads SET current_bytes=?, slice_status=?, m3u8_status=?, m3u8_info=? WHERE _id=?",
                new Object[]{bean.currentBytes, bean.sliceStatus, bean.progressStatus, bean.progressInfo, bean.id});
    }

    /** Soft delete. */
    public void deleteDownloads(int[] ids) {
        updateRows(ids, "deleted=1, lastmod=?", System.currentTimeMillis());
    }

    public void clearDeletedDownloads() {
        // Hard delete of every row that deleteDownloads marked.
        execute("DELETE FROM downloads WHERE deleted=1", new Object[0]);
    }

    /**
     * @return true the first time it is called for a finished row (until a resume or restart
     * clears the flag)
     */
    public synchronized boolean markNotifyComplete(int id) {
        try {
            // The has_notify_complete=0 condition lets the update change a row only once. Repeated
            // calls change 0 rows and return false, as does an unknown id.
            SQLiteStatement statement = getWritableDatabase().compileStatement("UPDATE downloads SET has_notify_complete=1 WHERE _id=? AND has_notify_complete=0");
            statement.bindLong(1, id);
            return statement.executeUpdateDelete() > 0;
        } catch (Exception e) {
            Log.e(TAG, "mark notify complete error", e);
            // An error counts as already notified, so no completion notification is posted.
            return false;
        }
    }
}
