/*
 * Declares two no-argument callbacks, one named for location permission success and one for its
 * failure.
 */
package com.pelrelio.myutil.permission;

public interface IPermissonListener {

    public void getLocationPerSuc();

    public void getLocationPerFail();

}
