/*
 * Keeps one shared instance. connect starts the init service only when the application object
 * exists and the SDK reports it is not yet initialised, so a call after init does nothing.
 */
package connection;

import android.content.Intent;

import com.nordaren.core.sys.XmSystem;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.service.XmInitMsgService;

/**
 * 与服务器的连接：SDK 未初始化时启动初始化服务
 */
public class ConnectionManager {
    private static final ConnectionManager sInstance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return sInstance;
    }

    public void connect() {
        PelrelioApplication app = PelrelioApplication.sInstance;
        if (app != null && !XmSystem.getInstance().isInited()) {
            app.startService(new Intent(app, XmInitMsgService.class));
        }
    }
}
