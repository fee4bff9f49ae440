package com.melvavo.reddit.Comments

import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.melvavo.rdown.HtmlTextView
import com.melvavo.rdown.Rdown
import com.melvavo.reddit.App
import com.melvavo.reddit.R
import com.melvavo.reddit.Utils.ActionModeCallback
import com.melvavo.reddit.Utils.ColorUtils
import com.melvavo.reddit.Utils.TimeUtils
import com.melvavo.reddit.Utils.URLhandler
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity

import java.util.ArrayList

import net.dean.jraw.http.SubmissionRequest
import net.dean.jraw.models.CommentNode
import net.dean.jraw.models.VoteDirection

import org.jetbrains.anko.async
import org.jetbrains.anko.onClick
import org.jetbrains.anko.uiThread

class CommentsAdapter(var commentsActivity: CommentsActivity , var items:ArrayList<CommentNode>): RecyclerView.Adapter<CommentsAdapter.ViewHolder>() {
  class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

  // hack to prevent getSubmission from being executed each time
  // we navigate up and down the list of comments.
  var masterList:ArrayList<CommentNode> = ArrayList()
  // ids of the comments whose threads are collapsed, so a row bound again keeps its state
  var collapsed:HashSet<String> = HashSet()

  fun addAll(list: ArrayList<CommentNode>) {
    async(this) {
      uiThread { _ ->
        // Every comment goes into both lists so masterList can restore collapsed children.
        list.forEach {
          masterList.add(it)
          items.add(it)
        }
        notifyDataSetChanged()
      }
    }
  }

  // appends a comment to the end of the list
  fun add(comment:CommentNode){
    masterList.add(comment)
    items.add(comment)
    // After the append the new comment sits at size - 1.
    notifyItemInserted(items.size - 1)
  }

  // create a new comment & display it on top of comments
  fun insertComment(id: String) {
    async(this) {
      val request = SubmissionRequest.Builder(commentsActivity.submission.id)
      request.focus(id)

      val _submission = commentsActivity.reddit.client.getSubmission(request.build())
      _submission.comments.walkTree().forEach {
        if (it.comment.id == id) {
          uiThread { _ ->
            items.add(0,it)
            masterList.add(0,it)
            notifyItemInserted(0)
            notifyItemChanged(1)
            notifyItemChanged(2)
          }
          return@async
        }
      }

    }
  }

  // create a new comment & display it a the appropriate time
  // we can't assume we want it in position + 1
  fun insertComment(id:String , parent:CommentNode){
    // The parent's index is taken before the request, and the reply goes at pos + 1, directly
    // under its parent.
    var pos = getUpdatedPosition(parent)

    commentsActivity.debug( "position $pos & target id is $id")

    async (this) {
      val request = SubmissionRequest.Builder(commentsActivity.submission.id)
      request.focus(parent.comment.id).context(1000)


      val _submission = commentsActivity.reddit.client.getSubmission(request.build())

      commentsActivity.debug("comments size " + _submission.commentCount)

      // Only the first node whose id matches is used; if none matches, the lists stay unchanged.
      _submission.comments.walkTree().forEach {

        commentsActivity.debug("comment id ${it.comment.id} & id = $id")
        if (it.comment.id == id) {
          commentsActivity.debug("comment depth ${it.depth}")
          uiThread { _ ->
            items.add(pos+1,it)
            masterList.add(getUpdatedPosition(parent,masterList)+1,it)
            notifyItemChanged(pos)
            notifyItemInserted(pos + 1)
            notifyItemChanged(pos + 2)
          }
          return@async
        }
      }
    }
  }

  // refresh commentNode to update its full list of comments along with upvote , downvote or
  // (un)voting state.
  fun updateComment(commentNode:CommentNode) {
    async(this){
      val request = SubmissionRequest.Builder(commentsActivity.submission.id)

      request.focus(commentNode.comment.id).context(1000).depth(commentNode.depth + 2)
      val _submission = commentsActivity.reddit.client.getSubmission(request.build())
      _submission.comments.walkTree().forEach {
        if (it.comment.id == commentNode.comment.id) {
          // Looked up after the network call, since the list may have shifted while the request
          // ran.
          var pos = getUpdatedPosition(commentNode)
          uiThread { _ ->
            // A comment hidden in a collapsed thread is not in items; it is updated in masterList alone.
            if (pos < items.size) {
              items[pos] = it
              notifyItemChanged(pos)
            }

            // update the master list for expand / collapse cases
            pos = getUpdatedPosition(commentNode,masterList)
            masterList[pos] = it
          }
          return@async
        }
      }
    }
  }

  override fun getItemCount(): Int {
    return items.size
  }


  override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
    val itemView = LayoutInflater.from(viewGroup.context).
        inflate(R.layout.comments_item, viewGroup, false)
    // Return a new holder instance
    return ViewHolder(itemView)
  }

  override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
    val itemView = viewHolder.itemView
    setComment(itemView,position)
  }

  // binds the data to the layout
  fun setComment(itemView:View,position:Int){
    val commentNode = items[position]
    val comment = commentNode.comment

    // Recycled views may still carry another thread's alpha and hidden body, so both are set from
    // this comment's collapsed state on every bind.
    val isCollapsed = collapsed.contains(comment.id)
    itemView.findViewById<LinearLayout>(R.id.comment_layout).alpha = if (isCollapsed) 0.3F else 1F
    itemView.findViewById<HtmlTextView>(R.id.comment_body).visibility = if (isCollapsed) View.GONE else View.VISIBLE

    // comment body & score display
    var header = ""
    var vote = "\u2195"
    if (comment.vote == VoteDirection.UPVOTE) vote = "\u2191"
    if (comment.vote == VoteDirection.DOWNVOTE) vote = "\u2193"
    // The score is forced non-null, so a comment without a score throws here.
    header += "<strong><big>" + vote + "</big></strong> " + comment.score!! + " \u25cf "

    header += "<strong>" + comment.author + "</strong>"

    if (comment.authorFlair != null)
      header += " <i>" + comment.authorFlair.text + "</i>"

    // Comments by the submission's author are tagged [S].
    if (comment.author == commentsActivity.submission.author)
      header += " [S] "

    header += " \u25cf "

    header += TimeUtils.getTimeAgo(comment.createdUtc.time)
    // The gilded marker and count appear only when the comment was gilded at least once.
    if (comment.timesGilded != 0)
      header += " \u25cf &#x272a;*" + comment.timesGilded


    // set the header color
    var color = ContextCompat.getColor(App.context, ColorUtils().colors.get(commentNode.depth - 1))
    if (comment.author == commentsActivity.submission.author)
      color = ContextCompat.getColor(App.context, R.color.midnight_blue)

    itemView.findViewById<TextView>(R.id.comment_header).setPadding(12,6,6,6)
    itemView.findViewById<TextView>(R.id.comment_header).setBackgroundColor(color)

    itemView.findViewById<TextView>(R.id.comment_header).setText(
        Html.fromHtml(header), TextView.BufferType.SPANNABLE)

    // open / close the comment thread on header clicked
    itemView.findViewById<TextView>(R.id.comment_header).onClick {

      // The bound position can be stale after earlier inserts or collapses, so the index is looked
      // up again by comment id at click time.
      var pos = getUpdatedPosition(commentNode)

      // comment body visibility status __ 0 if displayed & 8 if hidden
      val commentBodyVisibility:Int

      // Alpha doubles as the open/closed flag: 1F means the thread is shown, 0.3F means it is
      // collapsed.
      if (itemView.findViewById<LinearLayout>(R.id.comment_layout).alpha == 1F) {
        itemView.findViewById<LinearLayout>(R.id.comment_layout).alpha = 0.3F
        commentBodyVisibility = View.GONE
      } else {
        itemView.findViewById<LinearLayout>(R.id.comment_layout).alpha = 1F
        commentBodyVisibility = View.VISIBLE
      }

      itemView.findViewById<HtmlTextView>(R.id.comment_body).visibility = commentBodyVisibility
      if (commentBodyVisibility == View.GONE) collapsed.add(comment.id) else collapsed.remove(comment.id)


      async (this@CommentsAdapter) {

        if (commentBodyVisibility.equals(View.GONE)){ // we're closing
          val itemsToBeRemoved:ArrayList<CommentNode> = ArrayList()
          var r = pos + 1

          // Collapsing takes every following row deeper than this comment and stops at the first
          // sibling, shallower row or list end. Example: depths 2,3,4,3,2 starting at pos 4 remove
          // rows 5 to 7, three items.
          while (r != items.size && commentNode.depth < items[r].depth  ) {
            itemsToBeRemoved.add(items[r])
            r++
          }

          uiThread {
            try {
              items.removeAll(itemsToBeRemoved)
              notifyItemRangeRemoved(pos + 1 , itemsToBeRemoved.size)
            } catch (e:Exception){
            }
          }
          return@async
        }

        // we're opening: restore the children from the master list
        val mirrorPos = getUpdatedPosition(commentNode,masterList)

        val itemsToBeAdded:ArrayList<CommentNode> = ArrayList()
        var r = mirrorPos + 1
        while (r != masterList.size && commentNode.depth < masterList[r].depth ) {
          itemsToBeAdded.add(masterList[r])
          r++
        }

        uiThread {
          try {
            items.addAll(pos + 1 , itemsToBeAdded)
            notifyItemRangeInserted(pos + 1 , itemsToBeAdded.size)
          } catch (e:Exception){
          }
        }

      }

    }


    // comment body
    val html = Rdown.process(comment.body)
    itemView.findViewById<HtmlTextView>(R.id.comment_body).setHtmlFromString(html)
    itemView.findViewById<HtmlTextView>(R.id.comment_body).setPadding(12,6,6,6)
    itemView.findViewById<HtmlTextView>(R.id.comment_body).setLinkClickedListener(
        object : HtmlTextView.OnLinkClickedListener {
          override fun onClick(urlOrigin:String?) {
            // A non-empty link opens through the URL handler; a click with no link toggles the
            // reply panel, except on archived comments.
            if (urlOrigin != null && !urlOrigin.equals("")) {
              val lhandler = URLhandler(commentsActivity)
              val uri = Uri.parse(urlOrigin)
              lhandler.open(uri)
            } else if (commentNode.comment.isArchived)
              return
            else {
              commentsActivity.reddit.withUserContext({
                val slidingUpPanelLayout = commentsActivity.findViewById<SlidingUpPanelLayout>(
                    R.id.comments_sliding_layout)
                // A collapsed panel is hidden and focus cleared with -1; otherwise the panel opens
                // focused on this comment and its vote info is refreshed.
                if (slidingUpPanelLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                  slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
                  commentsActivity.setFocus(null, -1)
                } else {
                  slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                  commentsActivity.setFocus(commentNode, position)
                  commentsActivity.updateVoteInfo()
                }
              })
            }
          }

        })


    // text selection : the selected text can be searched using yahoo's library
    itemView.findViewById<HtmlTextView>(R.id.comment_body).setCustomSelectionActionModeCallback(
        ActionModeCallback(commentsActivity,
            itemView.findViewById<HtmlTextView>(R.id.comment_body),
            {q:String ->
              val builder = SearchActivity.IntentBuilder()
              builder.showTransparentBackground(true)
              builder.setQueryString(q)

              val i = builder.buildIntent(commentsActivity)
              commentsActivity.startActivity(i)

            }
        )
    )


    // margins between comments threads
    val layoutParams  = itemView.findViewById<LinearLayout>(R.id.comment_layout).layoutParams as LinearLayout.LayoutParams
    // Indent grows 24 px per level below the top: depth 3 gives a left margin of 48.
    layoutParams.setMargins((commentNode.depth - 1) * 24 ,12,0,12)
    itemView.findViewById<LinearLayout>(R.id.comment_layout).layoutParams = layoutParams

  }

  // we can't handle updating comments in items if we delete / insert references into items.
  // that's why it is important we calculate those indices.
  fun getUpdatedPosition(item: CommentNode,list:ArrayList<CommentNode> = items): Int {
    // Returns list.size when no comment with that id exists.
    var position = 0
    list.forEach {
      if (item.comment.id == it.comment.id) {
        return position
      }
      position ++
    }
    return position
  }
}
