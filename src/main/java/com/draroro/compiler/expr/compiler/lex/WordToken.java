/*
 * Token for a word, stored as the int passed in as cmdId; the constructor tags it TYPE_WORD.
 */
package com.draroro.compiler.expr.compiler.lex;

public class WordToken extends Token {
    public int mValue;

    public WordToken(int cmdId) {
        mType = Token.TYPE_WORD;
        mValue = cmdId;
    }

    public String toString() {
        return String.format("Type:word value:%d", mValue);
    }
}
