package org.cysarix.gesturetrails;

public final class R {
    public static final class string {
        /**
         * Resource id constant; the value is fixed by the build and should not be edited by hand.
         */
        public static final int app_name = 2131165286;
    }
}
