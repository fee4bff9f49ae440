/*
 * Shows the stored accounts as a RecyclerView list in which each row can switch to its account,
 * sign it out, pick a new color, open preferences or, on a long press, be deleted. The adapter
 * edits the dataset list in place: add and addAll redraw the list, but clear empties it without
 * notifying the RecyclerView. Switching and sign-out write "currentAccount" and "expireTime"
 * through App.editSettings before calling authenticate on the MainActivity's reddit object. Color
 * changes and deletion run inside db.realm transactions, and context must be a MainActivity
 * because rows cast it.
 */
package com.melvavo.reddit.Accounts

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.melvavo.reddit.App
import com.melvavo.reddit.Main.MainActivity
import com.melvavo.reddit.R
import com.melvavo.reddit.Utils.ColorUtils
import com.melvavo.reddit.api.DB
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.IconicsDrawable

import org.jetbrains.anko.onClick

/**
 * aclv is the anchor view for every Snackbar shown here, and db supplies the Realm used for
 * writes.
 */
class AccountsAdapter(var dataset : MutableList<Account>, val context: Context, val aclv: CoordinatorLayout, val db: DB) : RecyclerView.Adapter<AccountsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun addAll(accounts: Collection<Account>) {
        dataset.addAll(accounts)
        notifyDataSetChanged()
    }

    fun add(account: Account) {
        dataset.add(account)
        notifyDataSetChanged()
    }

    fun clear() {
        dataset.clear()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.accounts_item, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val account = dataset[position]
        // This cast runs on every bind and throws ClassCastException if the adapter was built with
        // any other Context.
        val mainActivity = context as MainActivity

        holder.itemView.findViewById<TextView>(R.id.accounts_username).text = account.username

        //set color
        val color = account.color
        // account.color holds a color resource id, so it is resolved through
        // ContextCompat.getColor rather than used as a raw ARGB value.
        holder.itemView.findViewById<TextView>(R.id.accounts_username).setBackgroundColor(ContextCompat.getColor(context, color))

        //using account
        holder.itemView.findViewById<TextView>(R.id.accounts_username).setOnClickListener {
            // The new current account and an expireTime of -1 are written before authenticate is
            // called with that username.
            App.editSettings.putString("currentAccount", account.username).commit()
            App.editSettings.putLong("expireTime", -1L).commit()
            Snackbar.make(aclv, "Using account " + account.username, Snackbar.LENGTH_LONG).show()

            //sign in using this account
            mainActivity.reddit.authenticate(account.username) {}
        }
        holder.itemView.findViewById<TextView>(R.id.accounts_username).setOnLongClickListener { v ->
            showDeleteDialog(account, position)
            // Returning true consumes the long press, so the row's click listener does not also
            // switch accounts.
            true
        }

        holder.itemView.findViewById<ImageButton>(R.id.accounts_signout).setImageDrawable(
                IconicsDrawable(context, FontAwesome.Icon.faw_sign_out).color(Color.WHITE).sizeDp(24)
        )

        holder.itemView.findViewById<ImageButton>(R.id.accounts_signout).setOnClickListener {
            val currentAccount = App.username
            // Sign-out acts only on the row of the active account. Tapping it on any other row
            // does nothing.
            if ((currentAccount != "") && (account.username == currentAccount)) {
                App.editSettings.putString("currentAccount", "").commit()
                App.editSettings.putLong("expireTime", -1L).commit()
                Snackbar.make(aclv, "Logging out account " + account.username, Snackbar.LENGTH_LONG).show()

                //logout
                mainActivity.reddit.authenticate("") {}

            }
        }

        holder.itemView.findViewById<ImageButton>(R.id.accounts_palette).setImageDrawable(
                IconicsDrawable(context, GoogleMaterial.Icon.gmd_palette).color(Color.WHITE).sizeDp(24)
        )

        holder.itemView.findViewById<ImageButton>(R.id.accounts_palette).setOnClickListener {
            // Account is a Realm object, so its color field can only be changed inside a write
            // transaction. The row's background is also recolored right away, without waiting for
            // a rebind.
            db.realm.executeTransaction {
                val colorUtils = ColorUtils()
                val color = colorUtils.randomColor
                account.color = color

                //set color background
                holder.itemView.findViewById<TextView>(R.id.accounts_username).setBackgroundColor(ContextCompat.getColor(context, color))

                // MainActivity is told about the change after the new color has been set.
                mainActivity.onAccountChange()

            }
        }


        holder.itemView.findViewById<ImageButton>(R.id.accounts_pref).setImageDrawable(
                IconicsDrawable(context, GoogleMaterial.Icon.gmd_settings).color(Color.WHITE).sizeDp(24)
        )

        holder.itemView.findViewById<ImageButton>(R.id.accounts_pref).onClick {
            val currentAccount = App.username
            // Preferences open only from the active account's row, and the check reads
            // App.username, as sign-out does.
            if ((currentAccount != "") && (account.username == currentAccount)) {
                val intent = Intent(context, AccountPreferenceActivity::class.java)
                context.startActivity(intent)
            }
        }



    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    /**
     * position is the index captured at bind time and is later used to remove the row from
     * dataset.
     */
    fun showDeleteDialog(account: Account, position: Int) {
        val builder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert)

        builder.setTitle("Alert")
        builder.setMessage("Do you want to delete account ${account.username}?")

        builder.setPositiveButton("Delete") { dialog, which ->

            Snackbar.make(aclv, "Deleted Account " + account.username, Snackbar.LENGTH_LONG).show()
            //sign out if the deleted account is the current one
            val currentAccount = App.settings.getString("currentAccount", "")
            // Unlike the row buttons, this check reads currentAccount straight from App.settings.
            // If the deleted account is the current one, it is signed out before its record is
            // removed.
            if ((currentAccount != "") && (account.username == currentAccount)) {
                App.editSettings.putString("currentAccount", "").commit()
                App.editSettings.putLong("expireTime", -1L).commit()

                //sign out
                (context as MainActivity).reddit.authenticate("") {}
            }

            db.realm.executeTransaction {
                // The Realm record is removed first, and then the list entry at the captured
                // position.
                account.removeFromRealm()

            }
            dataset.removeAt(position)
            // A full refresh rebinds every row, so later rows get listeners that hold their
            // shifted positions.
            notifyDataSetChanged()


        }

        // Cancel has no listener, so it only dismisses the dialog and leaves the account in place.
        builder.setNegativeButton("Cancel", null)

        builder.show()
    }
}
