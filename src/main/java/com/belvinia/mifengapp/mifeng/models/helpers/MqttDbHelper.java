/*
 * Stores MQTT messages in SQLite, one table per server and client pair, with a text primary-key
 * column and a blob message column. A single shared instance is built on the first getInstance
 * call. The table name comes from that call's serverURI and clientId, and the table is created
 * whenever the database opens writable rather than in onCreate.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttDbHelper extends SQLiteOpenHelper {
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_MESSAGE = "message";
    private static final String DATABASE_NAME = "com.qualeto.android.pushService.db";
    private static final int DATABASE_VERSION = 1;
    private static MqttDbHelper dbHelper;
    private static Logger logger = LoggerFactory.getLogger(MqttDbHelper.class);
    private String clientId;
    private String serverURI;
    private String tableName;

    /**
     * The arguments matter only on the first call. Later calls return the same instance even when
     * they pass a different client id or server URI.
     */
    public static MqttDbHelper getInstance(Context context, String clientId, String serverURI) {
        if (dbHelper == null) {
            logger.info("init MqttDbHelper");
            dbHelper = new MqttDbHelper(context, clientId, serverURI);
        }
        return dbHelper;
    }

    private MqttDbHelper(Context context, String clientId, String serverURI) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.clientId = clientId;
        this.serverURI = serverURI;
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onOpen(SQLiteDatabase db) {
        // Because the table is created here rather than in onCreate, it is also rebuilt on the
        // next writable open after onUpgrade drops it.
        if (!db.isReadOnly()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + " (" + COLUMN_KEY + " TEXT PRIMARY KEY," + COLUMN_MESSAGE + " BLOB)");
        }
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + getTableName());
        onCreate(sqLiteDatabase);
    }

    public String getTableName() {
        if (this.tableName == null) {
            StringBuilder tempTableName = new StringBuilder();
            for (int i = 0; i < this.serverURI.length(); i++) {
                char c = this.serverURI.charAt(i);
                if (Character.isJavaIdentifierPart(c)) {
                    tempTableName.append(c);
                }
            }
            tempTableName.append("_");
            for (int i = 0; i < this.clientId.length(); i++) {
                char c = this.clientId.charAt(i);
                if (Character.isJavaIdentifierPart(c)) {
                    tempTableName.append(c);
                }
            }
            this.tableName = tempTableName.toString();
        }
        return this.tableName;
    }
}
