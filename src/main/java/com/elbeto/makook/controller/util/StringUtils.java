package com.elbeto.makook.controller.util;

public class StringUtils {

    /**
     * How many times word occurs in text, counting occurrences that do not overlap, e.g. "%s" in
     * "a=%s&b=%s" gives 2.
     */
    public static int countWord(String word, String text) {
        int count = 0;
        int index = text.indexOf(word);
        while (index != -1) {
            count++;
            index = text.indexOf(word, index + word.length());
        }
        return count;
    }
}
