/*
 * Declares two-way lookups between strings and integer ids, plus checks for system strings.
 */
package com.draroro.compiler.expr.common;

public interface StringSupport {
    String getString(int id);
    int getStringId(String value, boolean addNew);
    int getStringId(String value);
    boolean isSysString(int id);
    boolean isSysString(String value);
}
