/*
 * Shows a Reddit user's profile screen. onCreate reads the "username" extra, sets up the toolbar
 * and an empty contribution list, then loads the account in the background. Once the account
 * arrives, setProfile fills in the karma buttons and starts a second background load of trophies
 * and the first page of overview contributions, which are then added on the UI thread. The
 * lateinit account and menu fields must be set before setProfile, updateActionButtons or the
 * friend toggle read them. Toggling friendship re-fetches the account and refreshes the toolbar
 * icon.
 */
package com.melvavo.reddit.Profile

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melvavo.reddit.App
import com.melvavo.reddit.R
import com.melvavo.reddit.Utils.TimeUtils
import com.fasterxml.jackson.databind.JsonNode
import com.koushikdutta.ion.Ion
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsButton

import kotlin.properties.Delegates

import net.dean.jraw.Endpoints
import net.dean.jraw.managers.AccountManager
import net.dean.jraw.models.Account
import net.dean.jraw.models.Contribution
import net.dean.jraw.paginators.UserContributionPaginator

import org.jetbrains.anko.async
import org.jetbrains.anko.displayMetrics
import org.jetbrains.anko.setPadding
import org.jetbrains.anko.uiThread

class ProfileActivity : AppCompatActivity() {
    /**
     * Set in onCreate; the notNull delegate throws if it is read before then.
     */
    var whiteColor by Delegates.notNull<Int>()
    lateinit var account: Account
    /**
     * Assigned in onCreateOptionsMenu; updateActionButtons reads it, so it fails if called before
     * the menu exists.
     */
    lateinit var menu: Menu
    lateinit var profileAdapter: ProfileAdapter
    fun debug(line:String)=Log.d("ProfileActivity",line)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)

        whiteColor=ContextCompat.getColor(this,R.color.white)
        val username=intent.getStringExtra("username")
        setSupportActionBar(findViewById<Toolbar>(R.id.profile_toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(username)
        }
        val list= mutableListOf<Contribution>()
        profileAdapter=ProfileAdapter(list,this)
        findViewById<RecyclerView>(R.id.profile_recyclerView).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.profile_recyclerView).itemAnimator= DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.profile_recyclerView).adapter=profileAdapter
        findViewById<RecyclerView>(R.id.profile_recyclerView).isNestedScrollingEnabled=false
        val delay:Long=100
        // The fetch starts 100 ms later on the UI thread; getUser then runs in the background, and
        // setProfile runs only after account has been assigned.
        TimeUtils.runDelayedOnUiThread(delay){
            App.reddit.withContext {
                async{
                    account= App.reddit.client.getUser(username)
                    uiThread {
                        setProfile()
                    }

                }
            }
        }
    }

    /**
     * Blocking network call, so it is only called inside async. It collects the "data" object of
     * each entry in the response's data.trophies array, in order.
     */
    fun getTrophies(username: String):List<JsonNode>{

        val reportNode = App.reddit.client.execute(
                App.reddit.client.request()
                        .endpoint(Endpoints.OAUTH_USER_USERNAME_TROPHIES, username)
                        .build())
        val trophies= mutableListOf<JsonNode>()
        reportNode.json.get("data").get("trophies").forEach {
            trophies.add(it.get("data"))
        }
        return  trophies
    }
    fun setProfile(){
        updateActionButtons()
        // The {cmd-...} tokens are rendered as icons by IconicsButton.
        findViewById<IconicsButton>(R.id.profile_links_karma).text = "{cmd-link-variant} ${account.linkKarma} links karma"
        findViewById<IconicsButton>(R.id.profile_comments_karma).text = "{cmd-comment-multiple-outline} ${account.commentKarma} comments karma"
        // Used to give each trophy icon a 36dp minimum size; for example, density 2.0 gives 72 px.
        val density=App.context.displayMetrics.density
        async {
            val trophies=getTrophies(account.fullName)
            // Passes account.fullName as the username. Only the first page is fetched by next(),
            // holding at most 100 items.
            val contributions=UserContributionPaginator(App.reddit.client,"overview",account.fullName)
            contributions.limit=100
            val moreList=contributions.next()
            uiThread {

                trophies.forEach {
                    val container=LinearLayout(this@ProfileActivity).apply {
                        orientation=LinearLayout.VERTICAL
                        setPadding(24)
                    }
                    // Each trophy gets its own vertical container in profile_trophies, holding the
                    // icon above the name.
                    findViewById<LinearLayout>(R.id.profile_trophies).addView(container)
                    val icon=ImageView(this@ProfileActivity).apply {
                        setPadding(12)
                        minimumWidth=(36*density).toInt()
                        minimumHeight=(36*density).toInt()
                    }
                    container.addView(icon)
                    // Ion loads the icon_70 URL into the ImageView asynchronously; ?.asText()
                    // yields null when the field is absent.
                    Ion.with(icon)
                            .load(it.get("icon_70")?.asText())
                    val details=TextView(this@ProfileActivity).apply {
                        text=it.get("name")?.asText()
                        setPadding(12)
                    }
                    container.addView(details)

                }
                // Contributions reach the adapter on the UI thread, after the trophies have been
                // added.
                moreList.forEach {
                    profileAdapter.add(it)
                }

            }
        }


    }
    fun updateActionButtons(){
        App.reddit.withUserContext {
                // On the user's own profile the friend icon stays unchanged. The check is a
                // case-sensitive string comparison with App.username.
                if (!account.fullName.equals(App.username)){
                    val unfriendIcon= IconicsDrawable(this@ProfileActivity, CommunityMaterial.Icon.cmd_account_minus)
                            .color(whiteColor).sizeDp(18)

                    val friendIcon= IconicsDrawable(this@ProfileActivity, CommunityMaterial.Icon.cmd_account_plus)
                            .color(whiteColor).sizeDp(18)

                    // Only an explicit false shows the add-friend icon; any other value shows the
                    // remove icon.
                    if(account.isFriend==false){
                      menu.findItem(R.id.profile_tb_friend).icon=friendIcon
                    }
                    else menu.findItem(R.id.profile_tb_friend).icon=unfriendIcon
                }
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.profile_menu,menu)
        // Kept so updateActionButtons can change the friend item's icon later.
        this.menu=menu
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
      when (item.itemId){
          R.id.profile_tb_friend -> {
              App.reddit.withUserContext {
                  async{
                      // A false flag adds the friend and a true flag removes them; any other value
                      // does neither. Exceptions from deleteFriend are discarded. The account is
                      // then re-fetched, so the icon reflects the server's state.
                      if(account.isFriend==false)AccountManager(App.reddit.client).updateFriend(account.fullName)
                      if(account.isFriend==true) {
                          try{ AccountManager(App.reddit.client).deleteFriend(account.fullName)} catch (e:Exception){}
                      }
                      account= App.reddit.client.getUser(account.fullName)
                      uiThread {
                          updateActionButtons()
                      }
                  }
              }
              // Consumes the friend item. Every other item, including the home/up button, goes to
              // super.
              return true
          }

      }
        return super.onOptionsItemSelected(item)
    }
}
