// Stand-in for the push SDK (com.igexin.*): a list of the SDK's files, entries (bean e) by key.
package com.igexin.push.core.bean;

import java.util.Map;

public class f {

    private final Map<String, e> entries;

    public f(Map<String, e> entries) {
        this.entries = entries;
    }

    public Map<String, e> b() {
        return entries;
    }
}
