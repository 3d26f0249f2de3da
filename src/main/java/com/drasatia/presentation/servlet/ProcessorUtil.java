package com.drasatia.presentation.servlet;

final class ProcessorUtil {
    private ProcessorUtil() {
    }

    /**
     * Returns the index of the first '/' or '?' at or after pFromIndex,
     * or the length of the path if neither occurs.
     */
    static int findComponentEnd(String pRemainingPath, int pFromIndex) {
        int slashIndex = pRemainingPath.indexOf('/', pFromIndex);
        slashIndex = slashIndex >= 0 ? slashIndex : pRemainingPath.length();

        int questionIndex = pRemainingPath.indexOf('?', pFromIndex);
        questionIndex = questionIndex >= 0 ? questionIndex : pRemainingPath.length();

        // For "news/x?y=1" from index 0 this returns 4. For "news" it returns 4, the length.
        return Math.min(slashIndex, questionIndex);
    }

}
