package com.zalsabex.android.client.download;

/**
 * 建表语句构造器 / Builds a CREATE TABLE statement; columns keep insertion order, because readers
 * use column indexes.
 */
public class MyDBHelper {

    private final String mTableName;
    private final StringBuilder mColumns = new StringBuilder();

    public MyDBHelper(String tableName) {
        mTableName = tableName;
    }

    /**
     * @param name               column name
     * @param typeAndConstraints e.g. "TEXT" or "INTEGER PRIMARY KEY AUTOINCREMENT"
     */
    public void addColumn(String name, String typeAndConstraints) {
        if (mColumns.length() > 0) {
            mColumns.append(", ");
        }
        mColumns.append(name);
        if (typeAndConstraints != null && typeAndConstraints.length() > 0) {
            mColumns.append(' ').append(typeAndConstraints);
        }
    }

    public String getSql() {
        return "CREATE TABLE IF NOT EXISTS " + mTableName + " (" + mColumns + ")";
    }
}
