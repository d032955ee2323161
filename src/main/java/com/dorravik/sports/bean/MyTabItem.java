/*
 * Tab descriptor holding a label and three int icons, one each for the normal, focused and
 * unfocused states. Setters assign the capitalized fields directly, which works because the
 * parameter names differ from them in case.
 */
package com.dorravik.sports.bean;

public class MyTabItem {

    private String  TabItemText;
    private int  TabItemNormalIcon;
    private int  TabItemFocusIcon;
    private int  TabItemUnFocusIcon;

    public String getTabItemText() {
        return TabItemText;
    }

    public void setTabItemText(String tabItemText) {
        TabItemText = tabItemText;
    }

    public int getTabItemNormalIcon() {
        return TabItemNormalIcon;
    }

    public void setTabItemNormalIcon(int tabItemNormalIcon) {
        TabItemNormalIcon = tabItemNormalIcon;
    }

    public int getTabItemFocusIcon() {
        return TabItemFocusIcon;
    }

    public void setTabItemFocusIcon(int tabItemFocusIcon) {
        TabItemFocusIcon = tabItemFocusIcon;
    }

    public int getTabItemUnFocusIcon() {
        return TabItemUnFocusIcon;
    }

    public void setTabItemUnFocusIcon(int tabItemUnFocusIcon) {
        TabItemUnFocusIcon = tabItemUnFocusIcon;
    }
}
