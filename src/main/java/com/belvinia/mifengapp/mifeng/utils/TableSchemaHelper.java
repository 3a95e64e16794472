/*
 * Reads the CREATE TABLE statements bundled in assets/schema/tables.sql and uses regular
 * expressions over that text. With them it creates one named table, or drops every table the text
 * declares. Errors saying a table already exists, or does not exist, are not logged, so repeating
 * a create or drop stays quiet.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableSchemaHelper {

    private static final Logger logger = LoggerFactory.getLogger(TableSchemaHelper.class);

    /**
     * Lines are joined with no separator, so a line break must not be the only gap between words.
     * Example: "id INTEGER" ending one line and "NOT NULL" starting the next become "INTEGERNOT".
     * On a read error, the text read so far is returned.
     */
    public static String readTablesSql(Context context) {
        String tablesSql = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("schema/tables.sql")));
            String line;
            while ((line = reader.readLine()) != null) {
                tablesSql += line;
            }
        } catch (IOException e) {
            logger.warn("Exception when read tables.sql: " + e);
        } finally {
            IOUtils.closeQuietly(reader);
        }

        return tablesSql;
    }

    /**
     * Returns a regex, not SQL, and the name goes in unescaped, so regex characters in it keep
     * their regex meaning. [^;]* then \) stretches the match to the last closing parenthesis
     * before the next semicolon. Example: "CREATE TABLE a (x INT, y INT);" matches up to "y INT)".
     * "CREATE TABLE ab (" does not match "a", because \s*\( must follow the name directly.
     */
    public static String createTableSql(String tableName) {
        return "CREATE TABLE " + tableName + "\\s*\\([^;]*\\)";
    }

    /**
     * Group 1 is the table name. [\S]+ backtracks off a "(" written against the name, so "CREATE
     * TABLE foo(" still yields "foo".
     */
    public static String createTableRegex() {
        return "CREATE TABLE ([\\S]+)\\s*\\(";
    }

    public static void createTableFromSql(SQLiteDatabase db, String tableSql, String toTable) {
        Pattern pattern = Pattern.compile(createTableSql(toTable), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(tableSql);

        String targetSql;
        // Every match is executed, so a table declared twice in the text is attempted twice.
        while (matcher.find()) {
            targetSql = matcher.group(0);
            try {
                db.execSQL(targetSql);
            } catch (SQLException e) {
                if (!e.getMessage().contains("table " + toTable + " already exists")) {
                    logger.error("SQL exec error when CREATE TABLE " + toTable, e);
                }
            }
        }
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        try {
            // No IF EXISTS: a missing table raises an error, which is then filtered by its message
            // text.
            db.execSQL("DROP TABLE " + table);
        } catch (SQLException e) {
            if (!e.getMessage().contains("no such table: " + table)) {
                logger.error("SQL exec error when DROP TABLE " + table, e);
            }
        }
    }

    /**
     * Drops each table the text declares, in the order they appear.
     */
    public static void dropTablesFromSql(SQLiteDatabase db, String tableSql) {
        Pattern pattern = Pattern.compile(createTableRegex(), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(tableSql);

        while (matcher.find()) {
            String table = matcher.group(1);
            dropTable(db, table);
        }
    }

}
