/*
 * Chain of checkers: a permission passes only if this link and every later link accept it.
 */
package com.nordaren.core.permisson;

public abstract class AbsXmPermissonChecker {

    private AbsXmPermissonChecker mNext = null;

    /**
     * It returns the next checker, so a.setNextChecker(b).setNextChecker(c) builds the chain a, b,
     * c.
     */
    public AbsXmPermissonChecker setNextChecker(AbsXmPermissonChecker next) {
        mNext = next;
        return mNext;
    }

    public boolean check(XmPermission permsson) {
        if(exec(permsson)) {
            if(mNext != null) {
                // The first link that returns false stops the chain.
                return mNext.check(permsson);
            } else {
                return true;
            }
        }

        return false;
    }

    protected abstract boolean exec(XmPermission permsson);
}
