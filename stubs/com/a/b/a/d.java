package com.a.b.a;

/**
 * Stand-in for the ONE store client's result of a failed request (see f).
 */
public class d {
    private final int code;
    private final String description;

    d(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int a() {
        return code;
    }

    public String b() {
        return description;
    }

    @Override
    public String toString() {
        return code + " " + description;
    }
}
