/*
 * Holds one account stored with Realm: username, token, color resource id and expiry time.
 */
package com.melvavo.reddit.Accounts

import com.melvavo.reddit.R

import io.realm.RealmObject

import java.util.Date

open class Account : RealmObject() {
    var username = ""
    var token = ""
    var color = R.color.turquoise
    var expireTime = Date()
}
