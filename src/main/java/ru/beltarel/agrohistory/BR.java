/*
 * Integer ids for the bindable properties and layout variables named in the app's layouts. Binding
 * classes take these ids in setVariable and notifyPropertyChanged to tell which property changed.
 * The values carry no meaning beyond being distinct.
 */
package ru.beltarel.agrohistory;

/**
 * Ids of the bindable properties, as DataBinderMapperImpl.InnerBrLookup names them; the binding
 * classes compare variable ids with these numbers.
 */
public class BR {
  /**
   * Id 0 stands for every property at once: notifyPropertyChanged(BR._all) or notifyChange makes
   * each binding that observes the object re-evaluate all of its expressions.
   */
  public static final int _all = 0;

  /**
   * The other ids run from 1 to 55 in alphabetical order of name, without gaps, so adding a
   * property renumbers every id after it; callers should use the names, never the literal numbers.
   */
  public static final int agroper = 1;

  public static final int amountCoefficient = 2;

  public static final int approvingEnabled = 3;

  public static final int byRecommendation = 4;

  public static final int cadaster = 5;

  public static final int checked = 6;

  public static final int color = 7;

  public static final int columnCount = 8;

  public static final int combination = 9;

  public static final int comment = 10;

  public static final int compactMode = 11;

  public static final int consignment = 12;

  public static final int consumption = 13;

  public static final int criterion = 14;

  public static final int criterionValue = 15;

  public static final int cropfield = 16;

  public static final int croprotation = 17;

  public static final int culture = 18;

  public static final int deadline = 19;

  public static final int editMode = 20;

  public static final int enableUnscheduled = 21;

  public static final int fitanTask = 22;

  public static final int gardeningRow = 23;

  public static final int gardeningSection = 24;

  public static final int gardeningVariety = 25;

  public static final int height = 26;

  public static final int hint = 27;

  public static final int inlinePictures = 28;

  public static final int isConsumption = 29;

  public static final int isEdit = 30;

  /**
   * isEdit (30) and isEditing (31) are different ids, so a variable bound under one is not reached
   * through the other.
   */
  public static final int isEditing = 31;

  public static final int isSelected = 32;

  public static final int item = 33;

  public static final int itemData = 34;

  public static final int layer = 35;

  public static final int mode = 36;

  public static final int padding = 37;

  public static final int param = 38;

  public static final int qe = 39;

  public static final int qr = 40;

  public static final int readOnly = 41;

  public static final int request = 42;

  public static final int resource = 43;

  public static final int section = 44;

  public static final int stage = 45;

  public static final int state = 46;

  public static final int template = 47;

  public static final int text = 48;

  public static final int title = 49;

  public static final int typeString = 50;

  public static final int value = 51;

  public static final int variety = 52;

  public static final int vm = 53;

  public static final int writeoff = 54;

  public static final int writeoffListMode = 55;
}
