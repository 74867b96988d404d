// Stand-in for the push SDK (com.igexin.*): one entry of a file list (bean f), naming the
// entry's file in the SDK's folder.
package com.igexin.push.core.bean;

public class e {

    private final String name;

    public e(String name) {
        this.name = name;
    }

    /** The entry's file name. */
    public String c() {
        return name;
    }
}
