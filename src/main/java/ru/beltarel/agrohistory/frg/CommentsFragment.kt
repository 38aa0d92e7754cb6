/*
 * Shows the comments or field notes that belong to one owner id and lets the user write, reply to,
 * edit and delete them. Changes are stored in the local database before a network send is queued.
 * Arguments from newInstance reach the nested view model through its SavedStateHandle, which also
 * keeps the pending reply target and the note being edited. The fragment observes the database
 * list through the view model, feeds it to CommentsAdapter, and turns the adapter's callbacks into
 * view model updates and header changes. Sending builds either an edited copy or a new Comment,
 * then calls saveComment, which clears the reply and edit state.
 */
package ru.beltarel.agrohistory.frg

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import java.net.UnknownHostException
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.FragmentCommentsBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.BackgroundSyncer
import ru.beltarel.agrohistory.net.SyncComments
import ru.beltarel.agrohistory.net.SyncFieldNotes
import ru.beltarel.agrohistory.obj.Comment
import ru.beltarel.agrohistory.obj.FieldNote
import ru.beltarel.agrohistory.util.U

class CommentsFragment : Fragment() {
    private var _binding: FragmentCommentsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that span throws,
     * because _binding is null then.
     */
    private val binding get() = _binding!!

    /**
     * These constants hold the same strings that newInstance and the view model write as literals,
     * so a renamed key must change in all three places.
     */
    companion object {
        private const val TAG = "CommentsFragment"
        private const val OWNER_ID = "owner_id"
        private const val IS_FIELD_NOTES = "is_field_notes"
        private const val READ_ONLY = "read_only"

        /**
         * Packs the owner id and both flags into the arguments bundle. The view model's
         * SavedStateHandle reads them back under the same keys.
         */
        @JvmStatic
        fun newInstance(ownerId: String, readOnly: Boolean = false, isFieldNotes: Boolean = false) =
            CommentsFragment().apply {
                arguments = Bundle().apply {
                    putString("owner_id", ownerId)
                    putBoolean("read_only", readOnly)
                    putBoolean("is_field_notes", isFieldNotes)
                }
            }
    }

    class CommentsFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {
        val ownerId: String = state["owner_id"] ?: "00000000-0000-0000-0000-000000000000"
        val readOnly: Boolean = state["read_only"] ?: false
        val isFieldNotes: Boolean = state["is_field_notes"] ?: false

        var currentReply: Comment? = state["currentReply"] // Comment to reply to
            set(value) {
                // Writing to the handle as well as the field lets the value be restored after
                // process recreation. The value must be a type that SavedStateHandle accepts.
                field = value
                state["currentReply"] = value
            }

        var editingComment: Comment? = state["editingComment"] // Comment being edited (field notes)
            set(value) {
                field = value
                state["editingComment"] = value
            }

        /**
         * Queues one background job. Its lambda returns true when the send succeeds and false when
         * it throws. Field notes are converted with FieldNote.fromComment and sent through
         * SyncFieldNotes, and plain comments go through SyncComments. The job tag depends on the
         * mode.
         */
        private fun syncComment(comment: Comment) {
            BackgroundSyncer.enqueueSync(
                {
                    try {
                        if (isFieldNotes) {
                            SyncFieldNotes.sendNewFieldNotes(FieldNote.fromComment(comment))
                        } else {
                            SyncComments.sendNewComments(comment)
                        }
                        return@enqueueSync true
                    } catch (e: Exception) {
                        // Host lookup failures, stream resets and cancellations still yield false,
                        // but they print no stack trace. Only other exceptions are printed.
                        if (e !is UnknownHostException
                            && e !is StreamResetException
                            && e !is CancellationException
                        ) {
                            e.printStackTrace()
                        }
                        return@enqueueSync false
                    }
                },
                if (isFieldNotes) "field_notes" else "send_fitan",
                null,
                10,
                null,
            )
        }

        /**
         * Both branches insert the comment. An edit also sets sync status 2 after the insert,
         * while a new comment keeps the status it was built with. Reply and edit state are then
         * cleared through their setters, so the saved state is cleared too, and the send is
         * queued.
         */
        fun saveComment(comment: Comment) {
            if (editingComment != null) {
                AppDb.getInstance().DAO().insertComment(comment)
                comment.setSyncStatus(2, null)
                Log.i(TAG, "Edited comment: $comment")
            } else {
                AppDb.getInstance().DAO().insertComment(comment)
                Log.i(TAG, "New comment: $comment")
            }

            currentReply = null
            editingComment = null
            syncComment(comment)
        }

        /**
         * Observes the database query for ownerId with the given owner. onDataLoaded runs on each
         * emitted list while that owner is at least started, and stops when the owner is
         * destroyed.
         */
        fun loadData(lifecycleOwner: LifecycleOwner, onDataLoaded: (List<Comment>) -> Unit) {
            AppDb.getInstance().DAO().loadComments(ownerId).observe(lifecycleOwner) {
                onDataLoaded(it)
            }
        }

        /**
         * Marks the comment with sync status 4 and queues a send. This method itself calls no
         * delete on the database.
         */
        fun deleteComment(comment: Comment) {
            comment.setSyncStatus(4, null)
            syncComment(comment)
        }
    }

    /**
     * viewModels() scopes the view model to this fragment, so it outlives view recreation and
     * receives the fragment arguments as its saved state.
     */
    private val vm: CommentsFragmentViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCommentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun showReply(replyTo: Comment?) {
        // The header row is shown only for a reply in comment mode. The delimiter is hidden only
        // in comment mode with no reply, so in field-note mode it stays visible until showEditing
        // sets it again.
        binding.layoutReplyToComment.visibility = if (vm.isFieldNotes || replyTo == null) View.GONE else View.VISIBLE
        binding.viewReplyDelimiter.visibility = if (!vm.isFieldNotes && replyTo == null) View.GONE else View.VISIBLE
        if (replyTo != null) {
            binding.tvReplyUser.text = AgrohistoryApp.getTextRes(R.string.reply_to, replyTo.authorName)
            binding.tvReplyText.text = replyTo.text
        }
    }

    // Shows the field note being edited
    private fun showEditing(editingComment: Comment?) {
        // Reuses the reply header views. Both the header and the delimiter follow whether a note
        // is being edited, and a null title shows as an empty string in the label.
        binding.layoutReplyToComment.visibility = if (editingComment != null) View.VISIBLE else View.GONE
        binding.viewReplyDelimiter.visibility = if (editingComment != null) View.VISIBLE else View.GONE
        if (editingComment != null) {
            binding.tvReplyUser.text =
                AgrohistoryApp.getTextRes(R.string.editing_field_note, editingComment.title ?: "")
            binding.tvReplyText.text = editingComment.text
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.etWriteComment.hint =
            AgrohistoryApp.getStringRes(if (vm.isFieldNotes) R.string.write_note_hint else R.string.write_comment_hint)

        binding.tvNoCommentsYet.text =
            AgrohistoryApp.getStringRes(if (vm.isFieldNotes) R.string.no_field_notes else R.string.no_comments_left)

        // Show title only if this comments list is working as field notes
        binding.layoutCommentTitle.visibility = if (vm.isFieldNotes) View.VISIBLE else View.GONE
        binding.viewTitleDelimiter.visibility = if (vm.isFieldNotes) View.VISIBLE else View.GONE

        val adapter = CommentsAdapter(
            onReplyClicked = {
                vm.currentReply = it
                showReply(it)
            },
            onJumpToReplied = { comment ->
                comment.parentComment?.let { parentComment ->
                    val scroller = object : LinearSmoothScroller(context) {
                        // SNAP_TO_START aligns the target's top with the top of the list, so the
                        // replied-to comment lands at the top.
                        override fun getVerticalSnapPreference(): Int {
                            return SNAP_TO_START
                        }
                    }
                    // The target is found by equality in the adapter's current list.
                    scroller.targetPosition = (binding.rvComments.adapter as CommentsAdapter)
                        .items.indexOf(parentComment)
                    (binding.rvComments.layoutManager as LinearLayoutManager).startSmoothScroll(scroller)
                }
            },
            onShowSyncError = { comment ->
                // Sync error flag
                if ((comment.syncStatus and 0x100) != 0) {
                    // syncError is shown as it is. When the flag bit is clear, the tap has no
                    // effect.
                    Toast.makeText(context, comment.syncError, Toast.LENGTH_LONG).show()
                }
            },
            onEditFieldNote = { fieldNote ->
                binding.etTitle.setText(fieldNote.title ?: "")
                binding.etWriteComment.setText(fieldNote.text)
                vm.editingComment = fieldNote
                showEditing(fieldNote)
            },
            onDelete = { comment ->
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.delete_field_note_question)
                    .setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, null)
                    .run {
                        // The positive button is added inside run, so its lambda captures this
                        // row's comment. Deletion happens only after OK is pressed.
                        setPositiveButton(android.R.string.ok) { _, _ ->
                            vm.deleteComment(comment)
                        }
                        show()
                    }
            }
        )

        // Clears whichever state matches the mode: the edited note for field notes, the reply
        // target otherwise.
        binding.ivCancelReply.setOnClickListener {
            if (vm.isFieldNotes) {
                vm.editingComment = null
                showEditing(null)
            } else {
                vm.currentReply = null
                showReply(null)
            }
        }

        // Restores header state from the view model after recreation. In field-note mode
        // showEditing runs second and overrides the header views that showReply set.
        showReply(vm.currentReply)
        if (vm.isFieldNotes) {
            showEditing(vm.editingComment) // (Field Notes)
        }

        (binding.rvComments.layoutManager as LinearLayoutManager).stackFromEnd = true

        if (binding.rvComments.adapter == null) {
            binding.rvComments.adapter = adapter
        }

        vm.loadData(viewLifecycleOwner) { comments ->
            adapter.items = comments
            // An empty list hides the RecyclerView and shows the empty message. Otherwise the list
            // scrolls to its last item; with 5 comments it scrolls to position 4, so the newest
            // entry is in view, matching stackFromEnd.
            binding.rvComments.visibility = if (comments.isEmpty()) View.GONE else View.VISIBLE
            binding.tvNoCommentsYet.visibility = if (comments.isEmpty()) View.VISIBLE else View.GONE
            if (comments.isNotEmpty()) {
                (binding.rvComments.layoutManager as LinearLayoutManager).smoothScrollToPosition(
                    binding.rvComments,
                    null,
                    comments.size - 1
                )
            }
        }

        this.binding.ivSendComment.setOnClickListener {
            // Field notes need a non-blank title first. Text is required in both modes.
            if (vm.isFieldNotes && binding.etTitle.text.isBlank()) {
                Toast.makeText(context, R.string.field_note_title_required, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            if (binding.etWriteComment.text.isBlank()) {
                Toast.makeText(context, R.string.field_note_text_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            (activity as? MainActivity)?.hideSoftKeyboard()

            // When a note is being edited, its copy keeps id, author, owner, date, parent and
            // status and replaces only text and title. Otherwise a new Comment gets a fresh id,
            // the current user, this owner and status 1.
            val comment: Comment = vm.editingComment?.copy(
                text = binding.etWriteComment.text.toString(),
                title = if (vm.isFieldNotes) binding.etTitle.text.toString() else null
            ) ?: Comment(
                id = U.generateNewGUID(),
                authorId = AgrohistoryApp.getCurrentUser().userId,
                ownerId = vm.ownerId,
                dateTimeStr = if (vm.isFieldNotes) {
                    // Field notes are dated at the start of today in local time with no offset.
                    // Comments keep the full current time with its offset.
                    LocalDate.now().atStartOfDay().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                } else {
                    OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                },
                text = binding.etWriteComment.text.toString(),
                parentId = vm.currentReply?.id,
                syncStatus = 1,
                entityType = if (vm.isFieldNotes) 1 else 0,
                title = if (vm.isFieldNotes) binding.etTitle.text.toString() else null,
            )

            // saveComment reads editingComment before clearing it, so it must run before the
            // inputs are reset.
            vm.saveComment(comment)

            binding.etWriteComment.setText("")
            binding.etTitle.setText("")
            // Both headers are hidden here because the view model has already cleared the reply
            // and edit state. showEditing runs last, which also hides the delimiter that showReply
            // leaves visible in field-note mode.
            showReply(null)
            showEditing(null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view tree, while the fragment itself may live on in
        // the back stack.
        _binding = null
    }
}
