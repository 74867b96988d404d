// Stand-in for the push SDK (com.igexin.*): turns a file list (bean f) into JSON and back.
// The JSON object maps each entry's key to its file name.
package com.igexin.push.core.a;

import com.igexin.push.core.bean.e;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class f {

    private static f instance;

    public static f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    public com.igexin.push.core.bean.f a(JSONObject json) throws JSONException {
        Map<String, e> entries = new HashMap<String, e>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            entries.put(key, new e(json.getString(key)));
        }
        return new com.igexin.push.core.bean.f(entries);
    }

    public String b(com.igexin.push.core.bean.f list) {
        Map<String, String> names = new HashMap<String, String>();
        for (Map.Entry<String, e> entry : list.b().entrySet()) {
            names.put(entry.getKey(), entry.getValue().c());
        }
        return new JSONObject(names).toString();
    }
}
