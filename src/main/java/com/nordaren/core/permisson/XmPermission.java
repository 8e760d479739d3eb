/*
 * Carries the action, account and optional device that each checker in the chain reads. The
 * two-argument constructor leaves the device null, which the device checker treats as
 * unrestricted. The no-argument constructor leaves every field null, so the account must be set
 * through setAccout before a check that includes the account checker.
 */
package com.nordaren.core.permisson;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmPermissonAction;

public class XmPermission {
    private XmPermissonAction action;
    private XmAccount accout;
    private XmDevice device;
    /**
     * With no arguments, action, account and device all stay null until their setters are called.
     */
    public XmPermission(){}
    public XmPermission(XmPermissonAction mAction,XmAccount mAccout){
        action =mAction;
        accout =mAccout;
    }
    public XmPermission(XmPermissonAction mAction,XmAccount mAccout,XmDevice mDevice){
        action =mAction;
        accout =mAccout;
        device=mDevice;
    }
    public XmPermissonAction getAction() {
        return action;
    }

    public void setAction(XmPermissonAction action) {
        this.action = action;
    }

    public XmAccount getAccout() {
        return accout;
    }

    public void setAccout(XmAccount accout) {
        this.accout = accout;
    }

    public XmDevice getDevice() {
        return device;
    }

    public void setDevice(XmDevice device) {
        this.device = device;
    }
}
