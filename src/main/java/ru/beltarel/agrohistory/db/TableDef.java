/*
 * Holds a table's column definitions keyed by field, in the order they were added, and offers
 * static helpers that build ColumnDef and TableDef values. SQLG uses this order when an insert
 * lists all columns.
 */
package ru.beltarel.agrohistory.db;

import java.util.Collection;
import java.util.LinkedHashMap;

public class TableDef {
    /**
     * A LinkedHashMap keeps insertion order, and that order decides the column order in generated
     * SQL.
     */
    private final LinkedHashMap<IField, ColumnDef> columns = new LinkedHashMap<>();

    public TableDef() {
    }

    public static TableDef tdef(ColumnDef... args) {
        TableDef table = new TableDef();
        for(ColumnDef cd: args) {
            // A repeated field replaces the earlier ColumnDef but keeps the first one's position.
            table.columns.put(cd.field, cd);
        }
        return table;
    }

    public static ColumnDef cdef(IField field, FType type) {
        return new ColumnDef(field, type);
    }

    public static ColumnDef cdef(IField field, FType type, String defaultValue) {
        return new ColumnDef(field, type, defaultValue);
    }

    public static ColumnDef cdef(IField field, FType type, ITable referencedTable, IField referencedField, FKType fkType) {
        return new ColumnDef(field, type, referencedTable, referencedField, fkType);
    }

    public static ColumnDef cdef(IField field, FType type, IdxType idxType, String idxName) {
        return new ColumnDef(field, type, idxType, idxName);
    }

    public static ColumnDef cdef(IField field, FType type, String defaultValue, ITable referencedTable, IField referencedField, FKType fkType) {
        return new ColumnDef(field, type, defaultValue, referencedTable, referencedField, fkType);
    }

    /**
     * Returns the map's live values view in insertion order, not a copy.
     */
    public Collection<ColumnDef> getColumns() {
        return columns.values();
    }

    /**
     * Returns null for a field that was never added.
     */
    public ColumnDef getColumn(IField field) {
        return columns.get(field);
    }
}
