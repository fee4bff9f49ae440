/*
 * Base for fragments that inflate the layout id a subclass puts in layout. Each fragment owns one
 * DB, opened at construction and closed in onDestroy.
 */
package com.melvavo.reddit.Utils

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melvavo.reddit.Main.MainActivity
import com.melvavo.reddit.api.DB
import kotlin.properties.Delegates

open class BaseFragment : Fragment() {
    /**
     * Subclasses must override this with a real layout resource, since onCreateView inflates it
     * directly.
     */
    open var layout: Int = 0
    var db: DB by Delegates.notNull()

    init {
        db = DB()
    }

    fun debug(line: String) {
        Log.e(this.javaClass.simpleName, line)
    }

    /**
     * Throws if the fragment is detached or is hosted by any activity other than MainActivity.
     */
    val mainActivity: MainActivity
        get() = activity as MainActivity

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        db.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
