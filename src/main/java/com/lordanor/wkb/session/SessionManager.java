/*
 * Provides one shared SessionManager, created on the first getInstance call under the class lock.
 * Its init, login and logout hooks have empty bodies, so calling them has no effect.
 */
package com.lordanor.wkb.session;

import android.content.Context;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;

public class SessionManager {
    private static SessionManager instance = null;
    private boolean loggedIn = false;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void init(BaseApplication application) {

    }

    public void onLogin(LoginUserBean user, Context context) {

    }

    public void onLogout(LoginUserBean loginUserBean, Context context) {

    }

}
