/*
 * Pairs the account popup's labels with their icons as two parallel lists: entry i of each list
 * belongs to row i. Both lists must therefore be set and kept the same length. Each list is stored
 * as given, not copied.
 */
package com.alridex.veda.model;

import java.util.List;

/** The rows of the menu's account popup: one label and one icon each. */
public class LoginPopupModel {
    private List<String> popupStringList;
    private List<Integer> popupIconList;

    public List<String> getPopupStringList() {
        return popupStringList;
    }

    public void setPopupStringList(List<String> popupStringList) {
        this.popupStringList = popupStringList;
    }

    public List<Integer> getPopupIconList() {
        return popupIconList;
    }

    public void setPopupIconList(List<Integer> popupIconList) {
        this.popupIconList = popupIconList;
    }
}
