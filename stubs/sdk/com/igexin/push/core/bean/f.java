// Stand-in for the push SDK's ext config: the extensions the push service told the device to
// keep, by extension id.
package com.igexin.push.core.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class f {
    private final Map<Integer, e> extensions = new LinkedHashMap<Integer, e>();

    /** Extensions by id. */
    public Map<Integer, e> b() {
        return extensions;
    }
}
