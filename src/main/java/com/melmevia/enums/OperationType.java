/*
 * Names the two SQLite insert conflict clauses that the parsers forward to DAO insertRecords, and
 * getValue returns the literal SQL text. REPLACE overwrites an existing row with the same key,
 * while IGNORE keeps it.
 */
package com.melmevia.enums;

public enum OperationType {

    OPERATION_INSERT_OR_REPLACE("INSERT OR REPLACE"),
    OPERATION_INSERT_OR_IGNORE("INSERT OR IGNORE");

    private final String operation;

    OperationType(String operation) {
        this.operation = operation;
    }

    public String getValue() {
        return operation;
    }
}
