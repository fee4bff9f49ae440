package com.melvavo.reddit.api;

import com.melvavo.reddit.Accounts.Account;
import com.melvavo.reddit.App;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Opens the account store; close() when done with it.
 */
public class DB {
    private final Realm realm = Realm.getInstance(App.context);

    public Realm getRealm() {
        return realm;
    }

    /**
     * The stored account with this username, or null when there is none.
     */
    public Account getAccountByUsername(String username) {
        RealmResults<Account> accounts = realm.where(Account.class).equalTo("username", username).findAll();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public void close() {
        realm.close();
    }
}
