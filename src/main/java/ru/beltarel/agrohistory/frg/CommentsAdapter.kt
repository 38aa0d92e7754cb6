/*
 * Binds a list of Comment objects to comment rows in a RecyclerView and routes taps on each row to
 * optional callbacks supplied by the owner. Setting items replaces the whole list and redraws it.
 * onCreateViewHolder inflates a row binding, and onBindViewHolder sets the row's comment and wires
 * its reply, jump, sync-status and menu views. Any callback may be null, and then the matching tap
 * does nothing.
 */
package ru.beltarel.agrohistory.frg

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.recyclerview.widget.RecyclerView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.CommentItemBinding
import ru.beltarel.agrohistory.obj.Comment

class CommentsAdapter(
    private var onReplyClicked: ((Comment) -> Unit)? = null,
    private var onJumpToReplied: ((Comment) -> Unit)? = null,
    private var onShowSyncError: ((Comment) -> Unit)? = null,
    private var onEditFieldNote: ((Comment) -> Unit)? = null,
    private var onDelete: ((Comment) -> Unit)? = null
) : RecyclerView.Adapter<CommentsAdapter.CommentViewHolder>() {

    /**
     * Empty until items is set, so no rows are shown.
     */
    var items: List<Comment> = listOf()
        set(value) {
            // Keeps the given list itself, not a copy, and the getter returns that same list. No
            // diff is computed, so every row is rebound.
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = items[position]

        holder.bind(comment)

        // Listeners are set again on every bind because a recycled holder may now show a different
        // comment. Each lambda captures the comment for this position.
        holder.binding.ivCommentReply.setOnClickListener { onReplyClicked?.invoke(comment) }
        holder.binding.tvCommentReply.setOnClickListener { onJumpToReplied?.invoke(comment) }
        holder.binding.ivCommentSyncStatus.setOnClickListener { onShowSyncError?.invoke(comment) }

        // The popup is built anew on each tap from R.menu.edit_actions. Only its delete and edit
        // items reach callbacks.
        holder.binding.ivCommentMenu.setOnClickListener {
            AgrohistoryApp.mainActivity?.hideSoftKeyboard()
            val popup = PopupMenu(AgrohistoryApp.context, holder.binding.ivCommentMenu)
            val inflater = popup.menuInflater
            inflater.inflate(R.menu.edit_actions, popup.menu)
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.actionMenuDelete -> onDelete?.invoke(comment)
                    R.id.actionMenuEdit -> onEditFieldNote?.invoke(comment)
                }
                // Returning true marks the click as handled for every item id, including ids the
                // when does not match.
                return@setOnMenuItemClickListener true
            }
            popup.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        return CommentViewHolder(
            CommentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class CommentViewHolder(val binding: CommentItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(comment: Comment) {
            binding.comment = comment
        }
    }

}
