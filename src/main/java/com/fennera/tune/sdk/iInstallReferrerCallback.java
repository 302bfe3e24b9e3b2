/*
 * Package-private, so only classes in com.fennera.tune.sdk can implement it.
 */
package com.fennera.tune.sdk;

/**
 * onNeededReferrer asks for the install referrer; done means it was already sent.
 */
interface iInstallReferrerCallback {

    void onNeededReferrer();

    void done();
}
