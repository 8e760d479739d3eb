package dao;

import android.content.Context;

import com.pelrelio.db.dao.AccountDao;
import com.pelrelio.db.dao.idao.IAccountDao;

public class AccountDaoProvider {
    public static IAccountDao get(Context context) {
        return new AccountDao(context);
    }
}
