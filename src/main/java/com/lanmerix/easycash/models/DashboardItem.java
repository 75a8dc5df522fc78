/*
 * Immutable descriptor for one dashboard entry: an id, a title, an optional subtitle, an icon
 * resource id and the permission string the entry requires. The four-argument constructor
 * delegates with a null subtitle, so callers of getSubtitle must handle null.
 */
package com.lanmerix.easycash.models;

public class DashboardItem {

    private int id;
    private String title;

    private String subtitle;
    private int iconRes;

    // Το απαιτούμενο δικαίωμα
    private String requiredPermission;

    public DashboardItem(int id, String title, int iconRes,String requiredPermission) {
        this(id, title, null, iconRes, requiredPermission);
    }

    public DashboardItem(int id, String title, String subtitle, int iconRes,String requiredPermission) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.requiredPermission = requiredPermission;

    }

    // --- Getters ---
    public int getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public int getIconRes() {
        return iconRes;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }
}
