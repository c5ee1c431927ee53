/*
 * An immutable description of one menu row: three Android resource ids for the title, detail and
 * icon, plus the access code that MenuRecycleViewAdapter maps to a screen.
 */
package com.alridex.veda.menu.model;

/** One row of the menu: title, detail line, icon, and the access code that names its screen. */
public class MenuModel {
    private final int titleRes;
    private final int detailRes;
    private final int iconRes;
    /**
     * Must match one of the codes in the adapter's switch for the row to open anything. It must
     * not be null, because that switch would throw.
     */
    private final String access_code;

    public MenuModel(int titleRes, int detailRes, int iconRes, String access_code) {
        this.titleRes = titleRes;
        this.detailRes = detailRes;
        this.iconRes = iconRes;
        this.access_code = access_code;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDetailRes() {
        return detailRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getAccess_code() {
        return access_code;
    }
}
