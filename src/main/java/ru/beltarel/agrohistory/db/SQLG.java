/*
 * Builds SQL statement text with ? placeholders for insert, update, select and delete, taking the
 * table name from the table's toString and the column names from its TableDef. Each builder looks
 * up every IField through TableDef.getColumn and joins the names with a first-item flag. The
 * caller binds parameters in the same order the fields were passed. Nothing is executed here, and
 * no state is kept between calls.
 */
package ru.beltarel.agrohistory.db;

import java.util.ArrayList;
import java.util.Collection;

public class SQLG {

    /**
     * Selects whether the "or replace" clause is added after "insert".
     */
    public enum InsertType {
        Insert,
        InsertOrReplace
    }

    public static String insert(ITable table, IField... fields) {
        return insert(InsertType.Insert, table, fields);
    }

    public static String insertOrReplace(ITable table, IField... fields) {
        return insert(InsertType.InsertOrReplace, table, fields);
    }

    /**
     * With no fields, every column of the table definition is used, in definition order; otherwise
     * only the given fields are used, in argument order. Example: a table T with columns a and b
     * and no fields gives "insert into T (a, b) values (?, ?)".
     */
    public static String insert(InsertType type, ITable table, IField... fields) {
        StringBuilder sql = new StringBuilder();
        sql.append("insert ");
        if (type == InsertType.InsertOrReplace) {
            sql.append("or replace ");
        }
        sql.append("into ");
        sql.append(table.toString());
        sql.append(" (");

        final TableDef tableDef = table.getTableDef();
        Collection<ColumnDef> columns;
        if (fields.length == 0) {
            columns = tableDef.getColumns();
        } else {
            columns = new ArrayList<>();
            for (IField field : fields) {
                columns.add(tableDef.getColumn(field));
            }
        }

        // The flag suppresses the separator before the first name only, so no leading comma
        // appears.
        boolean flag = true;
        for (ColumnDef coldef: columns) {
            if (flag) {
                flag = false;
            } else {
                sql.append(", ");
            }
            sql.append(coldef.getName());
        }

        sql.append(") values (");

        // Walks the same column collection again, so there is exactly one placeholder per listed
        // column.
        flag = true;
        for (ColumnDef coldef: columns) {
            if (flag) {
                flag = false;
            } else {
                sql.append(", ");
            }
            sql.append("?");
        }

        sql.append(")");
        return sql.toString();
    }

    /**
     * Placeholders come from the set fields first and then the where fields, so values are bound
     * in that combined order. A null or empty whereFields omits the where clause, so every row is
     * updated.
     */
    public static String update(ITable table, IField[] fieldsToUpdate, IField[] whereFields) {
        StringBuilder sql = new StringBuilder();
        sql.append("update ");
        sql.append(table.toString());
        sql.append(" set ");

        final TableDef tableDef = table.getTableDef();

        boolean flag = true;
        for (IField field: fieldsToUpdate) {
            if (flag) {
                flag = false;
            } else {
                sql.append(", ");
            }
            // A field absent from the table definition makes getColumn return null, and getName
            // then throws NullPointerException.
            sql.append(tableDef.getColumn(field).getName());
            sql.append(" = ?");
        }

        if (whereFields != null && whereFields.length > 0) {
            sql.append(" where ");
            flag = true;
            for (IField field: whereFields) {
                if (flag) {
                    flag = false;
                } else {
                    sql.append(" and ");
                }
                sql.append(tableDef.getColumn(field).getName());
                sql.append(" = ?");
            }
        }

        return sql.toString();
    }

    /**
     * Where conditions are equality tests joined by "and". With null or empty whereFields, the
     * statement reads every row of the table.
     */
    public static String select(ITable table, IField[] selectFields, IField[] whereFields) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");

        final TableDef tableDef = table.getTableDef();

        boolean flag = true;
        for (IField field: selectFields) {
            if (flag) {
                flag = false;
            } else {
                sql.append(", ");
            }
            sql.append(tableDef.getColumn(field).getName());
        }

        sql.append(" from ");
        sql.append(table.toString());

        if (whereFields != null && whereFields.length > 0) {
            sql.append(" where ");
            flag = true;
            for (IField field: whereFields) {
                if (flag) {
                    flag = false;
                } else {
                    sql.append(" and ");
                }
                sql.append(tableDef.getColumn(field).getName());
                sql.append(" = ?");
            }
        }

        return sql.toString();

    }

    /**
     * With no pk fields, the statement has no where clause and deletes every row of the table.
     */
    public static String delete(ITable table, IField ...pk) {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ");

        final TableDef tableDef = table.getTableDef();
        sql.append(table.toString());

        if (pk != null && pk.length > 0) {
            sql.append(" where ");
            boolean flag = true;

            for (IField field: pk) {
                if (flag) {
                    flag = false;
                } else {
                    sql.append(" and ");
                }
                sql.append(tableDef.getColumn(field).getName());
                sql.append(" = ?");
            }
        }

        return sql.toString();
    }
}
