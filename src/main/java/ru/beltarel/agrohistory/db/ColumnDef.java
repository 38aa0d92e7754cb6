/*
 * Immutable description of one table column: its field, null or key kind, default value, optional
 * foreign-key target and action, and optional index. Every public constructor funnels into the
 * private one. That constructor rejects a SET DEFAULT foreign key that has no default value.
 */
package ru.beltarel.agrohistory.db;

public class ColumnDef {
  public final IField field;
  public final FType type;
  public final String defaultVal;
  public final ITable fkTable;
  public final IField fkField;
  public final FKType fkType;
  public final IdxType idxType;
  public final String idxName;

  public ColumnDef(IField field, FType type) {
    this(field, type, "", null, null, null);
  }

  public ColumnDef(IField field, FType type, String defaultVal) {
    this(field, type, defaultVal, null, null, null, null, null);
  }

  /**
   * Passes an empty default, so calling this with FKType.SetDefault always throws from the private
   * constructor.
   */
  public ColumnDef(IField field, FType type, ITable fkTable, IField fkField, FKType fkType) {
    this(field, type, "", fkTable, fkField, fkType);
  }

  public ColumnDef(IField field, FType type, IdxType idxType, String idxName) {
    this(field, type, "", null, null, null, idxType, idxName);
  }

  public ColumnDef(IField field, FType type, String defaultVal, ITable fkTable, IField fkField, FKType fkType) {
    this(field, type, defaultVal, fkTable, fkField, fkType, null, null);
  }

  private ColumnDef(IField field, FType type, String defaultVal, ITable fkTable, IField fkField, FKType fkType, IdxType idxType, String idxName) {
    this.field = field;
    this.type = type;
    this.defaultVal = defaultVal;
    this.fkTable = fkTable;
    this.fkField = fkField;
    this.fkType = fkType;
    this.idxType = idxType;
    this.idxName = idxName;
    if (fkType == FKType.SetDefault && (defaultVal == null || defaultVal.isEmpty())) {
      throw new IllegalArgumentException("No default value specified for SET DEFAULT foreign key");
    }
  }

  /**
   * The column name is the field's toString(); for an F constant that is the constant's name, e.g.
   * cropfield_id.
   */
  public String getName() {
    return field.toString();
  }
}
