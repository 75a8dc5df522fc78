/*
 * Holds the user signed in at the till. login keeps the user's id in preferences, so that
 * recoverSession (called by SplashActivity off the main thread) reloads the same user after a
 * process restart; logout forgets it.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmerix.easycash.models.User;

public final class SessionManager {

    private static final String PREFS = "session";
    private static final String KEY_USER_ID = "current_user_id";
    private static final SessionManager INSTANCE = new SessionManager();

    private volatile User currentUser;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void login(Context context, User user) {
        currentUser = user;
        prefs(context).edit().putInt(KEY_USER_ID, user.getId()).apply();
    }

    public void logout(Context context) {
        currentUser = null;
        prefs(context).edit().remove(KEY_USER_ID).apply();
    }

    /** Reloads the user of the last login from the database; reads the database, so off the main thread. */
    public void recoverSession(Context context) {
        SharedPreferences prefs = prefs(context);
        if (currentUser != null || !prefs.contains(KEY_USER_ID)) {
            return;
        }
        User user = AppDatabaseProvider.get(context).userDao().getById(prefs.getInt(KEY_USER_ID, -1));
        if (user != null && user.isActive()) {
            currentUser = user;
        } else {
            prefs.edit().remove(KEY_USER_ID).apply();
        }
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public boolean isManager() {
        return currentUser != null && "MANAGER".equals(currentUser.getRole());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
