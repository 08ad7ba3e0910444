// Stand-in for the Matisse picker library (not served by any registry): only the members this app calls.
package com.zhihu.matisse.internal.entity;

/**
 * Where a photo taken in the picker would be stored: public or private storage, and the
 * FileProvider authority.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
