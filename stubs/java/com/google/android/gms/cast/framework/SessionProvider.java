// Stand-in for the Google Cast framework: a further kind of session, known by the route category
// it adds to CastContext's merged selector.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {

    private final String category;

    protected SessionProvider(String category) {
        this.category = category;
    }

    public final String getCategory() {
        return category;
    }
}
