package com.a.b.a;

/**
 * Stand-in for the ONE store client's constants (see f).
 */
public class c {
    public enum a {
        IN_APP("inapp");

        private final String type;

        a(String type) {
            this.type = type;
        }

        public String a() {
            return type;
        }
    }
}
