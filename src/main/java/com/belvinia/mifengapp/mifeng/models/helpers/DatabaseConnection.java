/*
 * Opens a separate SQLite database for each account, building its tables from the SQL script at
 * assets/schema/tables.sql. DatabaseConnection creates its DatabaseHelper on first request and
 * keeps it. The helper creates all tables on first open and handles upgrades by either dropping
 * and recreating everything or adding one table. It also owns a single-thread executor that
 * shutdown drains, for up to 60 seconds, before closing the database.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvinia.mifengapp.mifeng.utils.NamedThreadFactory;
import com.belvinia.mifengapp.mifeng.utils.TableSchemaHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseConnection {
    /**
     * Upgrades from below this version rebuild the whole schema; DB_CURRENT_VERSION is the version
     * passed to SQLiteOpenHelper.
     */
    private static final int DB_OLD_VERSION = 22;
    private static final int DB_CURRENT_VERSION = 25;
    private static final String DB_NAME = "mimi.db";
    private static final Logger logger = LoggerFactory.getLogger(DatabaseConnection.class);

    private String currentUserId;
    private Context context;
    private DatabaseHelper helper;

    public DatabaseConnection(Context context, String accountId) {
        this.context = context;
        this.currentUserId = accountId;
    }

    /**
     * Created on first call and reused afterwards, so every caller on this connection shares one
     * helper.
     */
    public DatabaseHelper getDatabaseHelper() {
        if (helper == null) {
            helper = new DatabaseHelper(context, currentUserId);
        }

        return helper;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private Context context;

        /**
         * One worker thread at minimum priority, so queued tasks run one at a time in order.
         */
        private final ExecutorService executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("db-thread") {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = super.newThread(r);
                thread.setPriority(Thread.MIN_PRIORITY);

                return thread;
            }
        });

        public DatabaseHelper(Context context, String uid) {
            // The file name joins DB_NAME and the account id, so account "42" uses "mimi.db_42".
            super(context, DB_NAME + "_" + uid, null, DB_CURRENT_VERSION);
            this.context = context;
        }

        /**
         * Runs on a new thread so the caller does not block. Queued tasks get up to 60 seconds to
         * finish before being interrupted, and the finally block closes the database in every
         * case.
         */
        public void shutdown() {
            final DatabaseHelper helper = this;
            new Thread() {
                @Override
                public void run() {
                    try {
                        executorService.shutdown();

                        if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                            executorService.shutdownNow();
                        }
                    } catch (InterruptedException e) {
                        executorService.shutdownNow();
                        Thread.currentThread().interrupt();
                    } finally {
                        helper.close();
                    }
                }
            }.start();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("schema/tables.sql")));
                String sql = "";
                String line;
                // Statements may span several lines; run each one once its terminating ';' is read
                while ((line = reader.readLine()) != null) {
                    sql += line;
                    if (line.trim().endsWith(";")) {
                        db.execSQL(sql.replace(";", ""));
                        sql = "";
                    }
                }

            } catch (IOException e) {
                // A read error is logged and not rethrown, so tables already created stay and
                // opening continues.
                logger.warn("Exception when creates tables: " + e);

            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
            String tablesSql = TableSchemaHelper.readTablesSql(context);

            // Example: from 20, v = 20 is below DB_OLD_VERSION, so all tables are dropped and
            // recreated, then the loop stops. From 23 to 25, v = 23 and v = 24 each call
            // createTableFromSql for "secret_survey".
            for (int v = oldVersion; v < newVersion; ++v) {
                if (v < DB_OLD_VERSION) {
                    TableSchemaHelper.dropTablesFromSql(db, tablesSql);
                    onCreate(db);
                    break;
                } else if (v <= 24) {
                    TableSchemaHelper.createTableFromSql(db, tablesSql, "secret_survey");
                }
            }
        }
    }
}
