/*
 * Callback interface with one no-argument method, loginSuccess, returning nothing.
 */
package com.taldatra.app.fragments;

public interface LoginSuccessCallback {

    void loginSuccess();

}
