/*
 * The kinds of column a ColumnDef can declare: nullable, not null, primary key or foreign key.
 */
package ru.beltarel.agrohistory.db;

public enum FType {
  AllowNull,
  NotNull,
  PrimaryKey,
  ForeignKey
}
