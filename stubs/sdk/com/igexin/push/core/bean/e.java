// Stand-in for the push SDK's extension entry of the ext config: one extension and the file
// it lives in (under com.igexin.push.core.g.ad).
package com.igexin.push.core.bean;

public class e {
    private final int id;
    private final String fileName;

    public e(int id, String fileName) {
        this.id = id;
        this.fileName = fileName;
    }

    public int a() {
        return id;
    }

    /** The extension's file name. */
    public String c() {
        return fileName;
    }
}
