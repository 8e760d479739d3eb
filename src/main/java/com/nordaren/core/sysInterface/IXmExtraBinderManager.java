package com.nordaren.core.sysInterface;

import android.content.Context;

/**
 * Searches the local network for cameras. Each one found goes to every added listener.
 */
public interface IXmExtraBinderManager {
    boolean xmAddLanSearchListener(IXmOnLanSearchDevListener listener);

    boolean xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener);

    boolean xmBeginSearchDevInLan(Context applicationContext);

    boolean xmIsLanSearching();

    boolean xmEndSearchDev();
}
