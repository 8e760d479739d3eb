/*
 * Caches one account DAO per application context and builds a new one when a different application
 * context arrives. The method is synchronized, so concurrent callers share one instance.
 */
package dao;

import android.content.Context;

import com.pelrelio.db.dao.AccountDao;
import com.pelrelio.db.dao.idao.IAccountDao;

public class AccountDaoProvider {
    private static Context sAppContext;
    private static IAccountDao sAccountDao;

    public static synchronized IAccountDao get(Context context) {
        if (sAppContext != context.getApplicationContext()) {
            sAppContext = context.getApplicationContext();
            sAccountDao = new AccountDao(sAppContext);
        }
        return sAccountDao;
    }
}
