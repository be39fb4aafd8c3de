package com.a.b.a;

/**
 * Stand-in for the ONE store client's product detail (see f).
 */
public class e {
    private final String productId;
    private final String type;
    private final String title;

    e(String productId, String type, String title) {
        this.productId = productId;
        this.type = type;
        this.title = title;
    }

    public String b() {
        return productId;
    }

    public String c() {
        return type;
    }

    public String d() {
        return title;
    }

    @Override
    public String toString() {
        return productId + "/" + type + "/" + title;
    }
}
