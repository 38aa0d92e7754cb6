/*
 * Tables expose their TableDef; DbHelper names and drops them through toString().
 */
package ru.beltarel.agrohistory.db;

public interface ITable {
  TableDef getTableDef();
}
