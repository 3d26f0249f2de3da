/*
 * Stand-in for the content engine's classification error: a tag or tag structure could not be
 * read.
 */
package com.drasatia.classification;

public class ClassificationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ClassificationException(String pMessage) {
        super(pMessage);
    }
}
