/*
 * Runs a helper process and keeps the completion state for the editor plugin. Editor events enter
 * through onUpdate, which tracks the focused editor, reports file changes to the process and
 * either requests inline completions or clears them. submitQuery sends numbered snapshots of
 * changed files and the cursor, and stores the text before the caret under that id. Output from
 * the process is polled once a second on the UI thread, decoded by its "kind" field and dispatched
 * in handleMessage, which adds completion items to the matching state and updates status and
 * disable flags. checkCurrentState then picks the stored state that best continues what has been
 * typed since.
 */
package com.brameren.intellij.binary

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.brameren.intellij.AnyCompletion
import com.brameren.intellij.CompletionContext
import com.brameren.intellij.CompletionPreview
import com.brameren.intellij.TextCompletion
import com.brameren.intellij.authentication.StatusManager
import com.brameren.intellij.authentication.BramerenSettingsState
import com.brameren.intellij.authentication.WidgetRegistry
import com.brameren.intellij.binary.BinaryMessage.*
import com.brameren.intellij.chat.ChatWindowService
import com.brameren.intellij.chat.Provider
import com.brameren.intellij.listeners.BinaryDocumentListener
import com.brameren.intellij.listeners.BramerenFocusListener
import java.nio.file.Paths
import kotlin.concurrent.thread
import kotlin.math.min
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive

/**
 * purgeOldStateIds removes states whose id is more than this far below the current id; with
 * currentStateId 120, ids below 70 are removed and 70 through 120 stay.
 */
const val MAX_STATE_ID_RETENTION = 50;

/**
 * Passed to BinaryFetcher together with the base directory under the user's home.
 */
const val BINARY_VERSION = "v20";

/**
 * A Double equal to ten million; onUpdate compares the document's character count against it and
 * ignores larger documents entirely.
 */
const val HARD_SIZE_LIMIT = 10e6;

object BinaryLifecycle {
    /**
     * Maps a state id to the prefix recorded by submitQuery and the completion items received for
     * it. It is cleared by sendGreeting and when the caret moves into another document, and
     * trimmed by purgeOldStateIds.
     */
    private val stateMap = HashMap<Int, CompletionState>()

    /**
     * Null before a successful start or after the process is seen dead; checkProcess replaces it
     * on demand.
     */
    private var runningProcess: BinaryInstance? = null
    /**
     * Only ever incremented, once per snapshot actually sent by submitQuery.
     */
    private var currentStateId = 0
    /**
     * Replaced by metadata messages and passed into every CompletionParams built in
     * checkCurrentState.
     */
    private var dustStrings: List<String> = emptyList()
    private var apology: String = ""

    var activeRepo: String? = null

    /**
     * The "kind" field selects the message subclass when encoding and decoding; unknown keys are
     * ignored, so extra fields do not make a message fail.
     */
    private val kindDiscriminatorJson = Json {
        classDiscriminator = "kind"
        ignoreUnknownKeys = true
    }

    /**
     * lastText, lastPath and lastContext hold the previous onUpdate call's values so the next call
     * can tell an edit from a caret move.
     */
    private var lastText = ""
    private var lastPath = ""
    private var lastContext: CompletionContext? = null

    /**
     * Each line is decoded on its own, so a malformed line is only logged and the remaining lines
     * are still handled. The loop ends when poll returns null.
     */
    fun drainProcessStdout() {
        checkProcess()

        while (true) {
            val line = runningProcess?.poll() ?: break

            try {
                val msg = kindDiscriminatorJson.decodeFromString(BinaryMessage.serializer(), line)
                handleMessage(msg)
            }
            catch (e: Throwable) {
                println("Could not process message from binary: $line, error: $e")
            }
        }
    }

    /**
     * When a new process is created it is greeted at once. The greeting's sendJson calls
     * checkProcess again, but runningProcess is already set by then, so no second process is
     * started while it is alive. Returns false only when construction throws.
     */
    private fun checkProcess(): Boolean {
        if (runningProcess?.isAlive() == false) {
            runningProcess = null
        }

        if (runningProcess == null) {
            try {
                runningProcess = BinaryInstance(binaryFetcher)
            }
            catch (e: Throwable) {
                return false
            }
            sendGreeting()
        }
        return true
    }

    /**
     * Counts UTF-8 bytes, not UTF-16 chars; "é" gives 2. submitQuery sends the caret offset in
     * these units.
     */
    private fun utf8StringLength(s: String): Int {
        return s.encodeToByteArray().size
    }

    /**
     * Disable status and widgets are refreshed before any early return, so the status stays
     * current even for oversized or mock files.
     */
    fun onUpdate(editor: Editor, source: OnChangeOrigin, force: Boolean = false) {
        val isEnabled = BramerenSettingsState.getInstance().isEnabled(BramerenFocusListener.currentLanguage)
        setDisabledByExtension(!isEnabled)
        for (widget in WidgetRegistry.getWidgets()) {
            widget.update()
        }

        if (editor.document.textLength > HARD_SIZE_LIMIT) {
            return
        }

        if (source == OnChangeOrigin.CARET_LISTENER) {
            val doc = editor.document;
            // Stored prefixes belong to the old document's text, so switching documents drops
            // every state.
            if (doc != focusedEditor?.document) {
                stateMap.clear()
            }

            focusedEditor = editor

            BinaryDocumentListener.ensureListener(editor)
        }

        if (source == OnChangeOrigin.DOCUMENT_LISTENER) {
            // Document events from an editor other than the focused one are ignored.
            if (editor != BramerenFocusListener.currentEditor) {
                return
            }
        }

        val file = FileDocumentManager.getInstance().getFile(editor.document) ?: return

        // Files with a "mock:" URL are neither reported to the process nor completed.
        if (file.url.startsWith("mock:")) {
            return
        }

        // Sends InformFileChangedMessage and queues the file for the next snapshot.
        documentChanged(file)

        val text = editor.document.text
        // An edit counts only when the text differs, nothing is selected and the path matches the
        // previous call. The first event after switching files therefore only records state.
        // Typing "a" in the same file gives changed = true. A pure caret move leaves the text
        // equal, but the offset in the context differs, so the display is removed.
        val changed = text != lastText && !editor.selectionModel.hasSelection() && file.path == lastPath
        val context = CompletionContext(file.path, text, editor.caretModel.offset)

        if (changed or force) {
            CompletionPreview.provideInlineCompletionItems(editor, context)
        } else if (context != lastContext) {
            CompletionPreview.removeDisplay()
        }

        lastPath = file.path
        lastText = text
        lastContext = context
    }

    private val binaryBasePath = Paths.get(System.getProperty("user.home"), ".brameren")
    private val binaryFetcher = BinaryFetcher(binaryBasePath.toString(), BINARY_VERSION)

    private var focusedEditor: Editor? = null

    /**
     * The two disable sources are kept apart and merged in onDisabledUpdate.
     */
    private var isDisabledByExtension = false
    private var isDisabledByBinary = false
    /**
     * Shown as the reason until the process sends its own disable_reason.
     */
    private var binaryDisableReason = ".gitignore"

    /**
     * The last snapshot sent by submitQuery; an identical next request returns the old id without
     * sending.
     */
    private var lastState: LastState? = null

    /**
     * Files whose text must go with the next snapshot; submitQuery empties the list after reading
     * it.
     */
    private val changedDocumentList = mutableListOf<VirtualFile>()

    /**
     * The process is started eagerly. A failure leaves null for checkProcess to retry, and unlike
     * checkProcess no greeting is sent here.
     */
    init {
        runningProcess = try {
            BinaryInstance(binaryFetcher)
        }
        catch (e: Throwable) {
            null
        }

        thread {
            while (true) {
                // drain the binary's output on the UI thread once a second
                Thread.sleep(1000)
                // The sleeping thread never exits, and each drain is posted to the UI thread
                // instead of running on it.
                ApplicationManager.getApplication().invokeLater {
                    drainProcessStdout()
                }
            }
        }
    }

    private fun documentChanged(file: VirtualFile) {
        val isEnabled = BramerenSettingsState.getInstance().isEnabled(BramerenFocusListener.currentLanguage)
        setDisabledByExtension(!isEnabled)
        for (widget in WidgetRegistry.getWidgets()) {
            widget.update()
        }

        // Files are deduplicated by name, not path, so a second file with the same name is not
        // added until the list is cleared.
        if (!changedDocumentList.any { it.name == file.name }) {
            changedDocumentList += file
        }

        sendJson(OutgoingMessage.InformFileChangedMessage(file.path))
    }

    /**
     * First tries to continue a chain: it takes the source state's items from completionIndex on.
     * With 5 items, index 2 and insertNewline, the list is ["\n", item2, item3, item4] and the
     * index is 1, so a derived completionIndex of 3 becomes 4 relative to the source. That result
     * is returned unless both the chain and the result are text, in which case a fresh lookup
     * follows.
     */
    fun checkCurrentState(
        prefix: String,
        lineBeforeCursor: String,
        lineAfterCursor: String,
        requestStartTime: Long,
        canRetry: Boolean,
        getFollowingLine: (Int) -> String,
        queryStateId: Int,
        cachedChainInfo: ChainInfo?,
    ): AnyCompletion? {
        val input = CompletionParams(
            lineBeforeCursor,
            lineAfterCursor,
            getFollowingLine,
            dustStrings,
            true,
            canRetry,
            queryStateId
        )

        if (cachedChainInfo != null && cachedChainInfo.completionIndex != null) {
            val state = stateMap[cachedChainInfo.sourceStateId]
            var completion: List<ResponseItem> = state?.completion ?: emptyList()
            // When the size equals the index the slice is empty, and deriveCompletion receives
            // only the optional newline.
            if (completion.size >= cachedChainInfo.completionIndex) {
                completion = completion.slice(cachedChainInfo.completionIndex until completion.size)
                var index = cachedChainInfo.completionIndex
                if (cachedChainInfo.insertNewline) {
                    completion = listOf(ResponseItem.CompletionText("\n")) + completion
                    index -= 1
                }
                val completionObj = Textual.deriveCompletion(completion, input)

                if (completionObj != null) {
                    completionObj.sourceStateId = cachedChainInfo.sourceStateId
                    completionObj.completionIndex = completionObj.completionIndex?.let { index + it }
                    val shouldUpdateChainInfo =
                        (cachedChainInfo.kind == ChainKind.TEXT && completionObj is TextCompletion);

                    if (!shouldUpdateChainInfo) {
                        return completionObj
                    }
                }
            }
        }

        // Draining first lets items that have just arrived reach stateMap before the scan.
        drainProcessStdout()

        var bestResponse = listOf<ResponseItem>()
        var bestLength = 0
        var stateId = -1

        // Among states whose prefix starts the current prefix, the typed difference is stripped
        // and the longest remaining text wins. Ties go to the higher id. For a state with prefix
        // "fo" and items ["obar"], typing "foo" strips "o" and leaves ["bar"], length 3. If
        // nothing matches, an empty list is passed on.
        stateMap.forEach { (id, state) ->
            val responses = state.completion
            if (prefix.startsWith(state.prefix) && prefix.length >= state.prefix.length) {
                val typed = prefix.substring(state.prefix.length)
                val respItems = stripPrefix(responses, typed)
                if (respItems != null) {
                    val responseLen = completionTextLength(respItems)
                    if (responseLen > bestLength || (responseLen == bestLength && id > stateId)) {
                        bestLength = responseLen
                        stateId = id
                        bestResponse = respItems
                    }
                }
            }
        }

        return Textual.deriveCompletion(bestResponse, input)
    }

    /**
     * Only CompletionText items add to the length; other item kinds count as zero.
     */
    private fun completionTextLength(completion: List<ResponseItem>): Int {
        return completion.fold(0) { acc, resp ->
            acc + (if (resp is ResponseItem.CompletionText) resp.text.length else 0)
        }
    }

    // Drops the already typed text from the front of a completion; null if the typed text diverges from it.
    private fun stripPrefix(completion: List<ResponseItem>, originalPrefix: String): List<ResponseItem>? {
        // Typed text is consumed across items. ["ab","cd"] with "abc" gives "" (dropped) and then
        // "d", so the result is ["d"]. Delete items are always kept, Dedent requires all typed
        // text consumed, and other kinds are silently dropped until it is.
        var prefix = originalPrefix
        val res = mutableListOf<ResponseItem>()
        completion.forEach { item ->
            if (item is ResponseItem.CompletionText) {
                var text = item.text
                if (!sharesCommonPrefix(text, prefix)) {
                    return null
                }
                val toRemove = min(text.length, prefix.length)
                text = text.substring(toRemove)
                prefix = prefix.substring(toRemove)

                if (text.isNotEmpty()) {
                    res.add(ResponseItem.CompletionText(text))
                }
            } else if (item is ResponseItem.Delete) {
                res.add(item)
            } else if (item is ResponseItem.Dedent) {
                if (prefix.isNotEmpty()) {
                    return null
                }
                res.add(item)
            } else {
                if (prefix.isEmpty()) {
                    res.add(item)
                }
            }
        }
        return res
    }

    /**
     * Compares only up to the shorter length, so "" matches anything and "ab" matches "abc".
     */
    private fun sharesCommonPrefix(a: String, b: String): Boolean {
        val len = min(a.length, b.length)
        for (i in 0..<len) {
            if (a[i] != b[i]) {
                return false
            }
        }
        return true
    }

    /**
     * Items are appended to the state's existing list. Responses for ids that were purged or
     * cleared are dropped.
     */
    private fun updateState(completionMessage: BinaryResponse) {
        val id = completionMessage.stateId.toInt()
        val state = stateMap.get(id)
        if (state != null) {
            state.completion += completionMessage.items
        }
    }

    /**
     * Pending output is handled before the new message is written, and the process may be
     * restarted first. If starting fails, runningProcess stays null and the message is not sent.
     */
    private fun sendJson(json: OutgoingMessage) {
        drainProcessStdout()
        checkProcess()

        val jsonString = kindDiscriminatorJson.encodeToString(OutgoingMessage.serializer(), json)
        runningProcess?.offer(jsonString)
    }

    fun onAcceptText(path: String, text: String) {
        val outMsg = OutgoingMessage.PassthroughToServerMessage(
            PassthroughToServerPayload.TextAcceptedMessage(path, text)
        )
        sendJson(outMsg)
    }

    private fun handleMessage(msg: BinaryMessage) {
        when (msg) {
            is BinaryResponse -> {
                // Any completion response clears a pending activation URL.
                StatusManager.activateUrl = null
                updateState(msg)
            }

            is BinaryMetadataMessage -> dustStrings = msg.dustStrings
            is BinaryApologyMessage -> apology = msg.message
            is BinaryPopupMessage -> println("Popup message: ${msg.message}")
            is BinaryActivationRequestMessage -> {
                StatusManager.activateUrl = msg.activateUrl
                StatusManager.showActivationMessage()
            }

            is BinaryActivationSuccessMessage -> StatusManager.activationSuccessful()

            is ActiveRepoMessage -> activeRepo = msg.repoDisplayName

            is ServiceTierMessage -> StatusManager.serviceTier = msg.display

            is PassthroughMessage -> handleMessage(msg.passthrough)

            is BinaryTaskUpdateMessage -> StatusManager.onTaskUpdate(msg)

            is BinarySetKeyValueMessage -> {
                // jsonPrimitive and boolean throw when the value has another shape; the error is
                // logged and the flags stay unchanged.
                try {
                    if (msg.key == "disabled") {
                        isDisabledByBinary = msg.value.jsonPrimitive.boolean
                        onDisabledUpdate()
                    } else if (msg.key == "disable_reason") {
                        binaryDisableReason = msg.value.jsonPrimitive.content
                        onDisabledUpdate()
                    }
                } catch (e: Throwable) {
                    println("Error handling BinarySetKeyValueMessage: ${e.message}")
                }
            }

            is UserStatusMessage -> StatusManager.serviceTier = msg.tier
            is ConnectionStatus -> {}

            is AuthTokenResponse -> {
                // The response is forwarded to the chat view of every open project that has one;
                // missing key or URL become empty strings.
                ProjectManager.getInstance().openProjects.forEach { project ->
                    val service = project.getService(ChatWindowService::class.java)
                    service.chatView?.authTokenResponse(msg.key ?: "", msg.activateUrl ?: "", msg.userHomeDir)
                }
            }

            is ChatViewConfigResponse -> {
                ProjectManager.getInstance().openProjects.forEach { project ->
                    val service = project.getService(ChatWindowService::class.java)
                    service.chatView?.chatViewConfigResponse(
                        msg.chatViewConfig["openai"],
                        msg.chatViewConfig["anthropic"]
                    )
                }
            }

            is BinarySetKeyValueMessageV2 -> {
                if (msg.key == SetKey.disabled) {
                    // The value is a string here, and only exactly "true" disables.
                    isDisabledByBinary = msg.value == "true"
                    onDisabledUpdate()
                } else if (msg.key == SetKey.disable_reason) {
                    binaryDisableReason = msg.value
                    onDisabledUpdate()
                }
            }
        }
    }

    /**
     * A disable by the extension takes precedence and shows no reason; the process's reason
     * appears only when the process alone has disabled.
     */
    private fun onDisabledUpdate() {
        StatusManager.isDisabled = isDisabledByExtension || isDisabledByBinary

        if (isDisabledByExtension) {
            StatusManager.disableReason = null
        } else if (isDisabledByBinary) {
            StatusManager.disableReason = binaryDisableReason
        } else {
            StatusManager.disableReason = null
        }
    }

    fun setDisabledByExtension(disabled: Boolean) {
        isDisabledByExtension = disabled
        onDisabledUpdate()
    }

    /**
     * Keys are collected first and removed afterwards, because removing during iteration of the
     * HashMap's key set would throw ConcurrentModificationException.
     */
    private fun purgeOldStateIds() {
        val toDelete = mutableListOf<Int>()
        stateMap.keys.forEach { key ->
            if (key < currentStateId - MAX_STATE_ID_RETENTION) {
                toDelete.add(key)
            }
        }
        toDelete.forEach { stateMap.remove(it) }
    }

    private var chainInfo: ChainInfo? = null

    fun logout() {
        StatusManager.serviceTier = null

        sendJson(OutgoingMessage.LogoutMessage)
    }

    /**
     * stateMap is cleared after sending, so responses for ids stored before the greeting no longer
     * find a state.
     */
    fun sendGreeting() {
        val allowGitignore = BramerenSettingsState.getInstance().allowGitignore

        sendJson(OutgoingMessage.GreetingMessage(allowGitignore))

        stateMap.clear()
    }

    fun useFreeVersion(project: Project?) {
        // The input dialog runs inside invokeLater on the UI thread. A cancelled or invalid entry
        // yields null, which is still sent.
        ApplicationManager.getApplication().invokeLater {
            val email = getUserEmail(project)
            sendJson(OutgoingMessage.UseFreeVersionMessage(email))
        }
    }

    private fun getUserEmail(project: Project?): String? {
        val email = Messages.showInputDialog(
            project,
            "Please enter your email address to use the Brameren Free Tier",
            "Brameren",
            Messages.getQuestionIcon()
        )
        val emailRegex = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+\$")
        return if (!email.isNullOrEmpty() && emailRegex.matches(email)) {
            email
        } else {
            null
        }
    }

    fun sendAuthTokenRequest() {
        sendJson(OutgoingMessage.AuthMessage)
    }

    fun setApiKey(apiKey: String, provider: Provider) {
        sendJson(OutgoingMessage.SetApiKeyRequest(apiKey, provider))
    }

    fun chatViewConfigRequest() {
        sendJson(OutgoingMessage.ChatViewConfigRequest)
    }

    /**
     * Returns the id that completions for this caret position will use, or null when the editor is
     * not focused. Old states are purged first, before any new id is issued.
     */
    fun submitQuery(editor: Editor, virtualFile: VirtualFile): Int? {
        purgeOldStateIds()

        val activeEditor = BramerenFocusListener.currentEditor
        if (activeEditor != editor) {
            return null
        }

        val document = editor.document;
        val fullText = document.text;
        // The caret offset is converted to UTF-8 bytes: for text "é" with the caret at 1, the byte
        // offset sent is 2.
        val offset = utf8StringLength(fullText.substring(0, editor.caretModel.offset))

        val newDocumentState = StateUpdate.FileUpdate(virtualFile.path, fullText)
        val newCursorState = StateUpdate.CursorPositionUpdate(
            virtualFile.path,
            offset
        )

        if (lastState != null) {
            // The id is reused only when no other file has pending changes and path, byte offset
            // and full text all match the last snapshot.
            if (changedDocumentList.isEmpty() &&
                lastState!!.cursor.path == newCursorState.path &&
                lastState!!.cursor.offset == newCursorState.offset &&
                lastState!!.document.path == newDocumentState.path &&
                lastState!!.document.content == newDocumentState.content
            ) {
                return currentStateId
            }
        }

        val updates = mutableListOf<StateUpdate>()

        // Adds the current file to the list so its text goes with this snapshot; this also sends
        // InformFileChangedMessage.
        documentChanged(virtualFile)
        for (file in changedDocumentList) {
            // Files without a loaded document are skipped.
            val document = FileDocumentManager.getInstance().getDocument(file) ?: continue
            updates.add(
                StateUpdate.FileUpdate(
                    file.path,
                    document.text
                )
            )
        }
        changedDocumentList.clear()

        // The cursor update follows all file updates in the message.
        updates.add(newCursorState)

        currentStateId++
        val outputMessage = OutgoingMessage.StateUpdateMessage(
            currentStateId.toString(), updates
        )
        sendJson(outputMessage)

        // The prefix is cut at the caret's character offset, not the byte offset sent;
        // checkCurrentState compares it with startsWith.
        val prefix = newDocumentState.content.substring(0, editor.caretModel.offset)
        // Starts with no items; completion items arrive later through updateState.
        stateMap[currentStateId] = CompletionState(prefix, mutableListOf())

        // Recorded only after sending, so the next identical request returns this id.
        lastState = LastState(newCursorState, newDocumentState)
        return currentStateId
    }
}
