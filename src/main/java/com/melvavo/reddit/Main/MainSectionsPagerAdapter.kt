/*
 * Supplies the main pager's three pages (submissions, subreddits and accounts), each built fresh
 * when the pager requests that position.
 */
package com.melvavo.reddit.Main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.melvavo.reddit.Accounts.AccountsFragment
import com.melvavo.reddit.Submissions.SubmissionsFragment
import com.melvavo.reddit.Subreddits.SubredditsFragment

class MainSectionsPagerAdapter(var supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager) {

    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return SubmissionsFragment()
            1 -> return SubredditsFragment()
            2 -> return AccountsFragment()
        }
        return null
    }

    /**
     * Must match the positions getItem handles, since any other position gets null.
     */
    override fun getCount(): Int {
        return 3
    }
}
