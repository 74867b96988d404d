package com.igexin.push.config;

/**
 * The push settings that the store a saves to and loads from the "config" table; the comment of
 * each field gives its row id.
 */
public class k {
    /** id 1 */
    public static Integer e;
    /** id 2 */
    public static Integer f;
    /** id 3 */
    public static Long g;
    /** id 15 */
    public static Integer h;
    /** id 16 */
    public static Integer i;
    /** id 4 */
    public static Boolean j;
    /** id 5 */
    public static Boolean k;
    /** id 6 */
    public static Boolean l;
    /** id 7 */
    public static Boolean m;
    /** id 8 */
    public static Boolean n;
    /** id 9 */
    public static Boolean o;
    /** id 13 */
    public static Boolean p;
    /** id 14 */
    public static Boolean q;
    /** id 10 */
    public static Boolean r;
    /** id 11 */
    public static Boolean s;
    /** id 12 */
    public static Long t;
    /** id 17 */
    public static Boolean u;
    /** id 18 */
    public static Boolean v;
    /** id 19 */
    public static Boolean w;
    /** id 20, a list of the SDK's files, which lie in g.ag */
    public static com.igexin.push.core.bean.f x;
    /** id 21 */
    public static String y;
    /** id 22 */
    public static String z;
    /** id 23 */
    public static Boolean A;
}
