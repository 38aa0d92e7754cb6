/*
 * Counters of new operations and sub-operations. newMyOperations starts at zero and is not set by
 * the constructor.
 */
package ru.beltarel.agrohistory.obj;

public class RunStatus {
    public int newMyOperations;
    public int newOperations;
    public int newSubOperations;

    public RunStatus(int newOperations, int newSubOperations) {
        this.newOperations = newOperations;
        this.newSubOperations = newSubOperations;
        this.newMyOperations = 0;
    }
}
