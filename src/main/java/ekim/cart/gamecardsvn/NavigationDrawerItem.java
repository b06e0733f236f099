/*
 * Plain data holder for one drawer row: its label, icon resource and underline colour string, plus
 * the flags and category id that NavigationDrawerAdapter uses to pick the row's form.
 */
package ekim.cart.gamecardsvn;

public class NavigationDrawerItem {
    public String navName;
    public int navIcon;
    public String underlineColor;
    /**
     * When false on a menu row, the adapter draws it as a card category submenu entry keyed by
     * cateid.
     */
    public boolean hideCate;
    /**
     * When false, the adapter draws the row as the user header with login button and badge instead
     * of a menu entry.
     */
    public boolean hideLogin;
    public int cateid;

    public NavigationDrawerItem(String navName, int navIcon, String underlineColor, boolean hideCate, boolean hideLogin, int cateid) {
        this.navName = navName;
        this.navIcon = navIcon;
        this.underlineColor = underlineColor;
        this.hideCate = hideCate;
        this.hideLogin = hideLogin;
        this.cateid = cateid;
    }

    public String getNavName() {
        return navName;
    }

    public void setNavName(String name) {
        this.navName = name;
    }

    public int getNavIcon() {
        return navIcon;
    }

    public void setNavIcon(int icon) {
        this.navIcon = icon;
    }

    public String getUnderlineColor() {
        return underlineColor;
    }

    public void setUnderlineColor(String underlineColor) {
        this.underlineColor = underlineColor;
    }

    public boolean isHideCate() {
        return hideCate;
    }

    public void setHideCate(boolean hideCate) {
        this.hideCate = hideCate;
    }

    public boolean isHideLogin() {
        return hideLogin;
    }

    public void setHideLogin(boolean hideLogin) {
        this.hideLogin = hideLogin;
    }

    public int getCateid() {
        return cateid;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }
}
