/*
 * Exposes one SQLite database and one result cursor to the web layer as a stepwise API.
 * openOrCreateDatabase must run first to set db. execSQL runs a statement, or for a SELECT it
 * replaces the current cursor. hasData and next then walk that cursor one row at a time as JSON.
 * State lives in the instance, so the calls must share one Database object.
 */
package com.runner;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Database {

    private SQLiteDatabase db;
    private Cursor cursor;

    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("openOrCreateDatabase")) {
            db = app.contexto.openOrCreateDatabase(args.getString(0), Context.MODE_PRIVATE, null);
            // Every database opened here gets the log table if it is missing.
            db.execSQL("CREATE TABLE IF NOT EXISTS __runner__logs_aplicativo (data_hora_do_evento TEXT, autor TEXT, " +
                    "informacoes_adicionais TEXT, origem_ip_estacao TEXT)");
        } else if (action.equals("execSQL")) {
            String sql = args.getString(1);
            JSONArray values = args.optJSONArray(2);
            // Argument 2 is optional and a missing array binds nothing. JSON null binds SQL NULL,
            // and other values bind their string form, so 5 binds "5".
            String[] params = new String[values == null ? 0 : values.length()];
            for (int i = 0; i < params.length; i++) {
                params[i] = values.isNull(i) ? null : values.get(i).toString();
            }
            if (DatabaseUtils.getSqlStatementType(sql) == DatabaseUtils.STATEMENT_SELECT) {
                cursor = db.rawQuery(sql, params);
            } else {
                db.execSQL(sql, params);
            }
        } else if (action.equals("hasData")) {
            // True while a row remains past the current position. A fresh cursor sits at -1, so
            // with 2 rows this is true before each of two next calls and false after them.
            return String.valueOf(cursor != null && cursor.getPosition() + 1 < cursor.getCount());
        } else if (action.equals("next")) {
            cursor.moveToNext();
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL: row.put(cursor.getColumnName(i), JSONObject.NULL); break;
                    case Cursor.FIELD_TYPE_INTEGER: row.put(cursor.getColumnName(i), cursor.getLong(i)); break;
                    case Cursor.FIELD_TYPE_FLOAT: row.put(cursor.getColumnName(i), cursor.getDouble(i)); break;
                    default: row.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            return row.toString();
        }
        return null;
    }
}
