/* Stand-in for XPopup's animations (see com.lxj.xpopup.XPopup); the stand-in shows popups at once. */
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    NoAnimation, ScaleAlphaFromCenter
}
