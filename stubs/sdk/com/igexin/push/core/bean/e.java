// Stand-in for the push SDK's extension entry of the ext config: one extension and the file
// it lives in (under com.igexin.push.core.g.ad).
package com.igexin.push.core.bean;

public class e {
    private final int a;
    private final String b;

    public e(int id, String fileName) {
        this.a = id;
        this.b = fileName;
    }

    public int a() {
        return a;
    }

    /** The extension's file name. */
    public String c() {
        return b;
    }
}
