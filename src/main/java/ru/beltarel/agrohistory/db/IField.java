/*
 * Lets table code treat F constants as fields with a declared Java type.
 */
package ru.beltarel.agrohistory.db;

public interface IField {
  Class<?> getDataType();
}
