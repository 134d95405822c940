/*
 * SQLite column types, each holding the type keyword that getValue returns for table definitions.
 */
package com.linecorp.pion.promotion.internal.enumeration;

public enum SQLiteColumnType {
    INTEGER("INTEGER"), TEXT("TEXT");

    private final String value;

    SQLiteColumnType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
