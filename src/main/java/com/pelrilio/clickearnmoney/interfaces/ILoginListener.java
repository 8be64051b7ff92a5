package com.pelrilio.clickearnmoney.interfaces;

/**
 * Lets the login, sign-up and forgot-password fragments ask their host to switch forms.
 */
public interface ILoginListener {

    void pageNumberListener();

    /**
     * 0 = login, 1 = sign-up, 2 = forgot password.
     */
    void replaceFragment(int index);
}
