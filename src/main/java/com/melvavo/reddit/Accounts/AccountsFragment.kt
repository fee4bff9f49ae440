/*
 * Lists the accounts stored in a Realm database and adds new ones through an OAuth login in an
 * embedded WebView. The add button toggles the browser. showBrowser reveals it with a circular
 * animation centred on the button, clears cookies, loads the authorization URL and checks each
 * page start for "code=" or "error=". On a code, the redirect URL goes to Reddit.getOAuthByUrl,
 * whose callback hands the token data and account to onAccountsUpdate. That method creates or
 * updates the matching Account row and rebuilds the adapter, which onViewCreated must have set
 * first.
 */
package com.melvavo.reddit.Accounts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewAnimationUtils
import android.webkit.WebView
import android.webkit.WebViewClient

import com.melvavo.reddit.R
import com.melvavo.reddit.Utils.BaseFragment
import com.melvavo.reddit.Utils.ColorUtils
import com.melvavo.reddit.api.Reddit
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable

import kotlinx.android.synthetic.main.accounts_fragment.*

import net.dean.jraw.http.oauth.OAuthData
import net.dean.jraw.models.LoggedInAccount

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class AccountsFragment : BaseFragment() {
    override var layout: Int = R.layout.accounts_fragment
    /**
     * Set in onViewCreated; onAccountsUpdate reads it, so it must not run before the view exists.
     */
    lateinit var accountsAdapter: AccountsAdapter

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        mainActivity.accountsFragment = this
        // set the add button icon
        accounts_add_account_btn
                .apply {
                    setImageDrawable(IconicsDrawable(this@AccountsFragment.context,GoogleMaterial.Icon.gmd_add)
                            .color(Color.WHITE)
                            .sizeDp(24))
                }

        accounts_add_account_btn.onClick {
            // The browser's visibility is the toggle state. It becomes INVISIBLE only when the
            // hide animation ends, so a tap during that animation starts hideBrowser again.
            if(accounts_oauth2_browser.visibility==View.VISIBLE){
                hideBrowser()
            }
            else{
                showBrowser()
            }
        }

        val listAccounts : MutableList<Account> = ArrayList()
        // Starts from an empty list and is then filled with every stored Account row.
        accountsAdapter = AccountsAdapter(listAccounts,activity!!,accounts_coordinatorLayoutView, db)
        val results = db.getRealm().where(Account::class.java).findAll()

        accountsAdapter.addAll(results)

        var mLayoutManager = LinearLayoutManager(activity!!.applicationContext)

        accounts_list.setHasFixedSize(true)
        accounts_list.adapter = accountsAdapter
        accounts_list.layoutManager = mLayoutManager
    }

    fun showBrowser(){
        // get the center for the clipping circle
        val cy = (accounts_add_account_btn.getTop() + accounts_add_account_btn.getBottom()) / 2
        val cx = (accounts_add_account_btn.getLeft() + accounts_add_account_btn.getRight()) / 2

        // get the final radius for the clipping circle

        val finalRadius = Math.max(accounts_coordinatorLayoutView.width, accounts_coordinatorLayoutView.height).toFloat()

        val anim = ViewAnimationUtils.createCircularReveal(accounts_oauth2_browser, cx, cy, 0f, finalRadius)

        // The view is made visible before the animator starts so the reveal is drawn.
        accounts_oauth2_browser.visibility = View.VISIBLE
        anim.start()
        accounts_add_account_btn.rotation = 45f
        // Removing and flushing cookies means the login page does not reuse a session left from an
        // earlier login.
        android.webkit.CookieManager.getInstance().removeAllCookies(null)
        android.webkit.CookieManager.getInstance().flush()
        var reddit = Reddit()
        // A default client keeps navigation inside this WebView; the watching client below
        // replaces it.
        accounts_oauth2_browser.webViewClient =  WebViewClient()
        accounts_oauth2_browser.loadUrl(reddit.getAuthorizationUrl())

        // watch the redirect for the authorization code or an error
        accounts_oauth2_browser.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // This is a substring match anywhere in the URL, and it is checked first, so a URL
                // containing both "code=" and "error=" is treated as success.
                if (url.contains("code=")) {
                    // The browser closes straight away, before the token exchange finishes.
                    hideBrowser()
                    // get the refresh-token by providing the callback url
                    reddit.getOAuthByUrl(url,{error : String?, oa: OAuthData?, account: LoggedInAccount? ->
                        if(error != null){
                            // On error only a toast is shown and no stored account changes.
                            activity.toast("Error : $error")
                        }else{
                            onAccountsUpdate(oa!!,account!!)
                        }
                    })
                }else if (  url.contains("error=") ){
                    Snackbar.make(accounts_list, "Error: make sure to allow access to your account", Snackbar.LENGTH_LONG).show()
                    hideBrowser()
                }
            }
        }
    }

    fun hideBrowser(){
        val cy = (accounts_add_account_btn.getTop() + accounts_add_account_btn.getBottom()) / 2
        val cx = (accounts_add_account_btn.getLeft() + accounts_add_account_btn.getRight()) / 2
        // Distance from the view's origin to the button centre, e.g. cx 900 and cy 1700 give about
        // 1923.
        val initialRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
            // create the animator for this view (the final radius is zero)
            val anim = ViewAnimationUtils.createCircularReveal(accounts_oauth2_browser, cx, cy, initialRadius, 0f)
            // make the view invisible when the animation is done
            anim.addListener( object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Hiding only when the animation ends lets the shrinking circle be seen.
                    // Resetting rotation undoes the 45° turn set in showBrowser.
                    accounts_oauth2_browser.visibility = View.INVISIBLE
                    /* action Button rotation  */
                    accounts_add_account_btn.rotation = 0f
                }
            })

            anim.start()
    }

    /**
     * Called when the authorization succeeded. Saves or updates the user account.
     * @param oauth : Provides the refresh token and expiration date of the authorization.
     * @param account : The logged-in user account.
     */
    fun onAccountsUpdate(oauth :OAuthData, account: LoggedInAccount){
        // Accounts are matched by full name. With no match a new row is created; otherwise the
        // first match is updated.
        var user = db.getRealm().where(Account::class.java).equalTo("username",account.getFullName()).findAll()
        // The default text says "Updated" and switches to "Added" inside the transaction when no
        // match exists.
        var message = "Updated Account "+account.getFullName()
        db.getRealm().executeTransaction { realm ->
            var userAccount : Account
            if(user.size == 0) {
                message = "Added Account "+account.getFullName()
                // save new account
                userAccount = db.getRealm().createObject(Account::class.java)
            }else{
                // update account
                userAccount = user.get(0)
            }
            userAccount.username = account.getFullName()
            userAccount.token = oauth.refreshToken
            // A new random colour is assigned on every login, including updates of an existing
            // account.
            userAccount.color = ColorUtils().randomColor
            userAccount.expireTime = oauth.expirationDate
        }
        // The adapter is cleared and refilled from all rows rather than patched, so it reflects
        // the new or changed account.
        var allAccounts = db.getRealm().where(Account::class.java).findAll()
        accountsAdapter.clear()
        accountsAdapter.addAll(allAccounts)
        Snackbar.make(accounts_list, message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
