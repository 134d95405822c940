/*
 * Immutable description of a SQLite table, mapping each column name to its column type, with a
 * separate list of primary key field names. Lombok generates the getters, builder and constructor.
 */
package com.linecorp.pion.promotion.internal.model;

import com.linecorp.pion.promotion.internal.enumeration.SQLiteColumnType;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class SQLiteTableSchema {
    /** For special cases, such as composite primary keys. */
    private final List<String> primaryKeyFields;
    private final Map<String, SQLiteColumnType> columns;
}
