/*
 * Screen for writing a note on a record, with "@" and "#" mentions suggested from the server while
 * the user types. On each text change, MentionTokenizer finds the mention word before the cursor,
 * the server is asked for matches, and every returned name is stored with its id in users or
 * channels. saveLogNote passes both maps to convertMentionsToHtml. The record to write on is read
 * from the arguments set by newInstance, so the fragment must be created through it.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.MultiAutoCompleteTextView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.BackListenerFragment
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.model.LogNoteData
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.convertMentionsToHtml

/**
 * Writes a log note on the record of [LogNoteData]. Typing "@" or "#" offers users or channels to
 * mention; mentioned users are notified. The listener hears of a saved note and of going back.
 */
class AddLogNoteDialogFragment : BaseFragment(), BackListenerFragment {

    interface LogNoteFragmentResultListener {
        fun onUpdate()
        fun onBack()
    }

    /**
     * A plain field, so it is lost when the fragment is recreated and must be set again.
     */
    private var listener: LogNoteFragmentResultListener? = null

    /**
     * Suggested names with their ids, by mention symbol. Only names that follow their symbol in
     * the text become mentions.
     */
    private val users = HashMap<String, ErpId>()
    private val channels = HashMap<String, ErpId>()

    private lateinit var messageView: MultiAutoCompleteTextView

    fun setFragmentResultListener(listener: LogNoteFragmentResultListener) {
        this.listener = listener
    }

    /**
     * Read again on every access. The cast fails if the arguments lack this entry.
     */
    private val logNoteData: LogNoteData
        get() = requireArguments().getSerializable(ARG_LOG_NOTE_DATA) as LogNoteData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_add_log_note, container, false)
        messageView = view.findViewById(R.id.et_log_note_message)
        messageView.setTokenizer(MentionTokenizer())
        // A threshold of 1 lets suggestions appear after a single typed character.
        messageView.threshold = 1
        messageView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // selectionEnd is -1 when there is no selection, and loadSuggestions rejects that
                // value.
                loadSuggestions(s, messageView.selectionEnd)
            }
        })
        view.findViewById<Button>(R.id.btn_save).setOnClickListener { saveLogNote() }
        return view
    }

    override fun onResume() {
        super.onResume()
        mActivity.setActionBarSubTitle(logNoteData.subtitle)
    }

    override fun getActionBarTitle(): String = getString(R.string.add_log_note)

    override fun onBackPressed(): Boolean {
        listener?.onBack()
        return false
    }

    /**
     * Asks the server for the users ("@") or channels ("#") matching the word being typed.
     */
    private fun loadSuggestions(text: CharSequence, cursor: Int) {
        if (cursor < 0) return
        // Same rule as the tokenizer: the symbol starts the text or follows a space.
        val start = MentionTokenizer().findTokenStart(text, cursor)
        // The tokenizer returns the cursor itself when it finds no mention, so this test must
        // repeat the symbol and whitespace rules. In "a@" the tokenizer returns 2 and text[1] is
        // '@', so only the whitespace test stops the request. In "hi @jo" with the cursor at 6,
        // start is 4, text[3] is '@' and text[2] is a space, so "jo" is searched.
        if (start == 0 || text[start - 1] !in MENTION_SYMBOLS || (start > 1 && !text[start - 2].isWhitespace())) return
        val symbol = text[start - 1]
        val search = text.subSequence(start, cursor).toString()
        val handler = object : JsonResponseHandler<FormDataResponse>(true) {
            override fun onSuccess(response: FormDataResponse) {
                // The reply can arrive after the view is destroyed, and the field must not be
                // touched then.
                if (view == null) return
                val target = if (symbol == '@') users else channels
                // Names without a value are dropped. A repeated name keeps the id of its last
                // record, and names from earlier searches stay in the maps.
                val names = response.result.orEmpty().mapNotNull { record ->
                    record.name?.also { target[it] = record.id }
                }
                messageView.setAdapter(ArrayAdapter(requireContext(), R.layout.list_item_mention, names))
                // The dropdown opens only while the field has focus, so a late reply after the
                // user has left the field opens nothing.
                if (names.isNotEmpty() && messageView.hasFocus()) messageView.showDropDown()
            }
        }
        val dataService = ErpService.getInstance().dataService
        if (symbol == '@') {
            dataService.getMentionSuggestionsUsers(null, search, handler)
        } else {
            dataService.getMentionSuggestionsChannels(null, search, handler)
        }
    }

    private fun saveLogNote() {
        val text = messageView.text.toString().trim()
        // A blank note posts nothing and shows no message.
        if (text.isEmpty()) return
        val data = logNoteData
        val converted = convertMentionsToHtml(
            text, users, channels, ErpPreference.getServerUrl(requireContext()).orEmpty()
        )
        val progress = DialogUtil.showProgress(R.string.progress_loading, mActivity)
        // Only onSuccess leaves the screen, so after a failed post the typed note stays in the
        // field. onFinish hides the progress dialog.
        ErpService.getInstance().dataService.postMessage(
            data.modelId, data.modelName, converted.convertedText,
            converted.matchedUserIds.map { it.longValue() },
            object : JsonResponseHandler<ErpGenericResponse<ErpId>>() {
                override fun onSuccess(response: ErpGenericResponse<ErpId>) {
                    Toast.makeText(mActivity, R.string.log_note_saved, Toast.LENGTH_SHORT).show()
                    // popBackStack is asynchronous, so onUpdate runs before this screen is
                    // actually removed.
                    mActivity.supportFragmentManager.popBackStack()
                    listener?.onUpdate()
                }

                override fun onFinish() {
                    DialogUtil.hideDialog(progress)
                }
            })
    }

    /**
     * A token is the text after the last "@" or "#" that starts a word; a picked name ends with a
     * space.
     */
    private class MentionTokenizer : MultiAutoCompleteTextView.Tokenizer {
        /**
         * Walks back from the cursor until it reaches a symbol or a line break. The symbol counts
         * only at the start of the text or after whitespace, so in "a@b" the cursor itself is
         * returned, which means no token.
         */
        override fun findTokenStart(text: CharSequence, cursor: Int): Int {
            var i = cursor
            while (i > 0 && text[i - 1] !in MENTION_SYMBOLS && text[i - 1] != '\n') i--
            return if (i > 0 && text[i - 1] in MENTION_SYMBOLS && (i == 1 || text[i - 2].isWhitespace())) i else cursor
        }

        override fun findTokenEnd(text: CharSequence, cursor: Int): Int = text.length

        override fun terminateToken(text: CharSequence): CharSequence = "$text "
    }

    companion object {
        private const val ARG_LOG_NOTE_DATA = "AddLogNoteDialogFragment.ARG_LOG_NOTE_DATA"
        /**
         * loadSuggestions uses these symbols too, so it agrees with the tokenizer on what starts a
         * mention.
         */
        private val MENTION_SYMBOLS = charArrayOf('@', '#')

        @JvmStatic
        fun newInstance(logNoteData: LogNoteData): AddLogNoteDialogFragment =
            AddLogNoteDialogFragment().apply {
                arguments = bundleOf(ARG_LOG_NOTE_DATA to logNoteData)
            }
    }
}
