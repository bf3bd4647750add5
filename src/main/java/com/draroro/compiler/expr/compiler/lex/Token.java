/*
 * Base token that records only its kind; subclasses set one of the TYPE_ codes and add their own
 * value field.
 */
package com.draroro.compiler.expr.compiler.lex;

public class Token {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_FLOAT = 2;
    public static final int TYPE_STRING = 3;
    public static final int TYPE_SYMBOL = 4;
    public static final int TYPE_WORD = 5;
    /**
     * Stays TYPE_NONE until a subclass constructor overwrites it.
     */
    public int mType = TYPE_NONE;
}
