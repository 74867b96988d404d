// Stand-in for the push SDK (com.igexin.*): the SDK's shared runtime fields, set when it starts.
package com.igexin.push.core;

public class g {

    /** Key of the SDK's stored ciphered data. */
    public static String D;

    /** The SDK version last stored (com.igexin.push.core.c.f), null when none is. */
    public static String P;

    /** Folder of the SDK's own files. */
    public static String ag;
}
