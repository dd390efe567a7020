/*
 * Strips accents from text by replacing each character whose code lies between MIN and MAX with a
 * plain replacement string looked up in a static table built once when the class loads. The table
 * is read by position only, so its order must match the character codes one by one; some
 * replacements are two characters long, which is why removeAccent tracks how far its output has
 * shifted from its input.
 */
package com.cyvivik.feedget.utility;

import java.util.Vector;

public class KTString {
    /**
     * Map use for removing the accent
     */
    private static final Vector<String> map = initMap();
    /**
     * MIN is the code stored at table index 0; a code c reads index c - MIN.
     */
    private static final int MIN = 192;
    private static final int MAX = 255;

    // Map use for removing the accent, indexed by (character - MIN)
    private static Vector<String> initMap() {
        // Each add appends at the next index, so inserting or removing one entry shifts the lookup
        // for every later character code.
        Vector<String> output = new Vector<String>();
        String A = new String("A");
        String AE = new String("AE");
        String C = new String("C");
        String E = new String("E");
        String I = new String("I");
        String D = new String("D");
        String N = new String("N");
        String O = new String("O");
        String star = new String("*");
        String zero = new String("0");
        String U = new String("U");
        String Y = new String("Y");
        String Thorn = new String("\u00de");
        String B = new String("B");
        String a = new String("a");
        String ae = new String("ae");
        String c = new String("c");
        String e = new String("e");
        String i = new String("i");
        String d = new String("d");
        String n = new String("n");
        String o = new String("o");
        String slash = new String("/");
        String zeroLetter = new String("0");
        String u = new String("u");
        String y = new String("y");
        String thorn = new String("\u00fe");
        String yDiaeresis = new String("y");
        //
        // remove uppercase.
        //
        output.add(A);
        output.add(A);
        output.add(A);
        output.add(A);
        output.add(A);
        output.add(A);
        output.add(AE);
        output.add(C);
        output.add(E);
        output.add(E);
        output.add(E);
        output.add(E);
        output.add(I);
        output.add(I);
        output.add(I);
        output.add(I);
        output.add(D);
        output.add(N);
        output.add(O);
        output.add(O);
        output.add(O);
        output.add(O);
        output.add(O);
        output.add(star);
        output.add(zero);
        output.add(U);
        output.add(U);
        output.add(U);
        output.add(U);
        output.add(Y);
        output.add(Thorn);
        output.add(B);
        //
        // Remove lower case
        //
        output.add(a);
        output.add(a);
        output.add(a);
        output.add(a);
        output.add(a);
        output.add(a);
        output.add(ae);
        output.add(c);
        output.add(e);
        output.add(e);
        output.add(e);
        output.add(e);
        output.add(i);
        output.add(i);
        output.add(i);
        output.add(i);
        output.add(d);
        output.add(n);
        output.add(o);
        output.add(o);
        output.add(o);
        output.add(o);
        output.add(o);
        output.add(slash);
        output.add(zeroLetter);
        output.add(u);
        output.add(u);
        output.add(u);
        output.add(u);
        output.add(y);
        output.add(thorn);
        output.add(yDiaeresis);
        output.add(yDiaeresis);
        return output;
    }

    /**
     * Characters outside MIN..MAX are copied unchanged, and an empty string returns empty; a null
     * argument fails in the StringBuilder constructor.
     */
    public static String removeAccent(String w) {
        StringBuilder result = new StringBuilder(w);
        char c;
        // replacements may be longer than one char, so track the shift in result
        int offset = 0;

        // loop on character of the string
        for (int i = 0; i < w.length(); i++)
        {
            // Reads from the untouched input w, while edits go into result at i + offset.
            c = w.charAt(i);
            if ((c >= MIN) && (c <= MAX))
            {
                // get the letter without accent in the table
                String newChar = map.get(c - MIN);
                // replace it
                result.replace(i + offset, i + offset + 1, newChar);
                // Example: input codes 198 then 233; 198 reads index 6, "AE", so offset becomes 1;
                // 233 reads index 41, "e", replaced at result positions 2..3, giving "AEe".
                offset += newChar.length() - 1;
            }
        }

        return result.toString();
    }

}
