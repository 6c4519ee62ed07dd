// Stand-in of the completion agent binary (not the real agent, and no model): it speaks the plug-in's
// protocol on stdin/stdout and computes each reply from what the plug-in sent it. Its sign-in part answers
// unpaid: Pro activation never succeeds; the free tier is granted to anyone who gives an email.
package standin.agent

import java.io.File
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

const val ACTIVATE_URL = "https://brameren.com/activate"
/**
 * Sent to the plug-in in the metadata reply to every greeting.
 */
val DUST_STRINGS = listOf(")", "]", "}", ";")

/**
 * Holds the state of one connection: tier and token are set together by a free sign-up and cleared
 * by logout, and completions run only while tier is set.
 */
class Agent(private val home: File, private val send: (JsonObject) -> Unit) {
    private var tier: String? = null
    private var token: String? = null
    private var allowGitignore = false
    private var disabled = false
    // Holds the latest content per path from file_update entries, which stateUpdate reads before
    // falling back to the file on disk.
    private val documents = HashMap<String, String>()
    private val indexed = LinkedHashMap<String, List<String>>()
    // Ensures each folder is walked at most once per Agent.
    private val indexedFolders = HashSet<File>()
    private val apiKeys = HashMap<String, String>()

    // The later pair wins in map plus, so a field named kind in fields would replace the given
    // kind.
    private fun item(kind: String, vararg fields: Pair<String, JsonElement>) = JsonObject(mapOf("kind" to JsonPrimitive(kind)) + fields)

    private fun message(kind: String, vararg fields: Pair<String, JsonElement>) = send(item(kind, *fields))

    // Only leading spaces and tabs count, e.g. "\t  x = 1" gives "\t  ".
    private fun indentOf(line: String) = line.takeWhile { it == ' ' || it == '\t' }

    private fun todoBelow(lines: List<String>, caretLine: Int) = (caretLine + 1 until lines.size).firstOrNull { "TODO" in lines[it] }

    private fun activationRequest() = message("activation_request", "activateUrl" to JsonPrimitive(ACTIVATE_URL))

    fun handle(msg: JsonObject) {
        // A message with a missing or unknown kind is ignored.
        when (msg["kind"]?.jsonPrimitive?.content) {
            "greeting" -> {
                // Only the content "true" enables it, whether sent as a JSON boolean or as a
                // string.
                allowGitignore = msg["allowGitignore"]?.jsonPrimitive?.content == "true"
                message("metadata", "dustStrings" to JsonArray(DUST_STRINGS.map(::JsonPrimitive)))
                message("connection_status", "is_connected" to JsonPrimitive(true))
                // After a free sign-up, a repeated greeting sends no activation request.
                if (tier == null) activationRequest()
            }
            "use_free_version" -> {
                val email = msg["userEmail"]?.jsonPrimitive?.contentOrNull
                // A missing or blank email leaves the tier as it was and asks for activation
                // again.
                if (email.isNullOrBlank()) {
                    message("apology", "message" to JsonPrimitive("An email address is needed for the Free Tier."))
                    activationRequest()
                } else {
                    tier = "free"
                    // Each sign-up gets a fresh random token, which auth returns as key.
                    token = UUID.randomUUID().toString()
                    message("service_tier", "service_tier" to JsonPrimitive("free"), "display" to JsonPrimitive("Free Tier"))
                    message("user_status", "tier" to JsonPrimitive("Free Tier"), "email" to JsonPrimitive(email))
                    message("activation_success")
                }
            }
            "logout" -> {
                // With tier cleared, stateUpdate stores content but sends no completions until the
                // next sign-up.
                tier = null
                token = null
                activationRequest()
            }
            "auth" -> message(
                "auth_token_response",
                "key" to (token?.let(::JsonPrimitive) ?: JsonNull),
                "activateUrl" to (if (tier == null) JsonPrimitive(ACTIVATE_URL) else JsonNull),
                "userHomeDir" to JsonPrimitive(home.path),
            )
            "set_api_key_request" -> apiKeys[msg["provider"]!!.jsonPrimitive.content.lowercase()] = msg["apiKey"]!!.jsonPrimitive.content
            "chat_view_config_request" -> message("chat_view_config_response", "chatViewConfig" to JsonObject(apiKeys.mapValues { JsonPrimitive(it.value) }))
            "state_update" -> stateUpdate(msg)
        }
    }

    private fun stateUpdate(msg: JsonObject) {
        var cursorPath: String? = null
        var cursorBytes = 0
        // Updates apply in order, and the last entry that is not a file_update decides the cursor
        // path and byte offset.
        for (update in msg["updates"]!!.jsonArray.map { it.jsonObject }) {
            val path = update["path"]!!.jsonPrimitive.content
            if (update["kind"]?.jsonPrimitive?.content == "file_update") {
                documents[path] = update["content"]!!.jsonPrimitive.content
            } else {
                cursorPath = path
                cursorBytes = update["offset"]!!.jsonPrimitive.int
            }
        }
        // Without a cursor entry, contents are stored and nothing is sent.
        val path = cursorPath ?: return
        // Reading a missing file throws even when signed out, and main's runCatching then drops
        // the message.
        val content = documents[path] ?: File(path).readText()
        if (tier == null) return
        val file = File(path)
        // Finds the nearest ancestor, starting at the file's own folder, that holds a .git entry;
        // if none exists up to the root, it is null.
        val repo = generateSequence(file.parentFile) { it.parentFile }.firstOrNull { File(it, ".git").exists() }
        message(
            "active_repo",
            "repo_display_name" to (repo?.name?.let(::JsonPrimitive) ?: JsonNull),
            "commit_hash" to JsonNull, "display_text" to JsonNull, "tooltip_text" to JsonNull,
        )
        val folder = repo ?: file.parentFile
        if (indexedFolders.add(folder)) index(folder)
        // Only the chosen folder's own .gitignore is read.
        val ignored = !allowGitignore && isIgnored(folder, file)
        // Sends true each time the file is ignored, and false once on the first update after that
        // which is not ignored; after that it stays silent.
        if (ignored || disabled) {
            disabled = ignored
            message("set", "key" to JsonPrimitive("disabled"), "value" to JsonPrimitive(ignored))
            if (ignored) message("set_v2", "key" to JsonPrimitive("disable_reason"), "value" to JsonPrimitive(".gitignore"))
        }
        if (ignored) return
        // The cursor offset counts UTF-8 bytes.
        val offset = content.encodeToByteArray().copyOfRange(0, cursorBytes).decodeToString().length
        val items = complete(path, content, offset)
        val stateId = JsonPrimitive(msg["newId"]!!.jsonPrimitive.content)
        // The first response ends at the first text item, e.g. dedent, text, text, jump gives
        // [dedent, text] and then [text, jump, end]; with no text item it holds just the first
        // item, and with none at all it is empty.
        val split = items.indexOfFirst { it["kind"]!!.jsonPrimitive.content == "text" }.let { if (it < 0) 1 else it + 1 }
        message("response", "stateId" to stateId, "items" to JsonArray(items.take(split)))
        message("response", "stateId" to stateId, "items" to JsonArray(items.drop(split) + item("end")))
    }

    /** Reads the folder's text files, reporting the percent read. */
    private fun index(folder: File) {
        // onEnter prunes hidden subfolders but keeps the root, and hidden files are still read;
        // files of 1,000,000 bytes or more are skipped.
        val files = folder.walkTopDown().onEnter { it == folder || !it.name.startsWith(".") }
            .filter { it.isFile && it.length() < 1_000_000 }.toList()
        files.forEachIndexed { i, f ->
            val bytes = f.readBytes()
            // A file holding a zero byte is not stored but still counts toward progress.
            if (0.toByte() !in bytes) indexed[f.canonicalPath] = bytes.decodeToString().split("\n")
            // Integer division: three files report 33, 66 and 100.
            message("task_status", "task" to JsonPrimitive("Indexing"), "status" to JsonPrimitive("in_progress"), "percent_complete" to JsonPrimitive((i + 1) * 100 / files.size))
        }
        // An empty folder reports only this completion.
        message("task_status", "task" to JsonPrimitive("Indexing"), "status" to JsonPrimitive("complete"), "percent_complete" to JsonPrimitive(100))
    }

    /** A .gitignore line matches a file by its name, its path from the folder, a folder on that path, or a *.ext pattern. */
    private fun isIgnored(folder: File, file: File): Boolean {
        val gitignore = File(folder, ".gitignore")
        if (!gitignore.isFile) return false
        // Compared with forward slashes, e.g. folder /r and file /r/build/out.txt give
        // build/out.txt.
        val relative = file.canonicalFile.relativeTo(folder.canonicalFile).invariantSeparatorsPath
        // "/build/" trims to build, which matches build/out.txt by prefix and also src/build/x,
        // because any path segment equal to the pattern counts; blank lines and # lines are
        // dropped.
        return gitignore.readLines().map { it.trim().trim('/') }.filter { it.isNotEmpty() && !it.startsWith("#") }.any { pattern ->
            if (pattern.startsWith("*.")) file.name.endsWith(pattern.substring(1))
            else relative == pattern || relative.startsWith("$pattern/") || pattern in relative.split("/")
        }
    }

    // line must lie inside lines, or lines[line] throws; precede and follow are empty at the first
    // and last line.
    private fun jumpTo(path: String, lines: List<String>, line: Int) = item(
        "jump", "file_name" to JsonPrimitive(path), "line_number" to JsonPrimitive(line), "verify" to JsonPrimitive(lines[line]),
        "precede" to JsonArray(listOfNotNull(lines.getOrNull(line - 1)).map(::JsonPrimitive)),
        "follow" to JsonArray(listOfNotNull(lines.getOrNull(line + 1)).map(::JsonPrimitive)),
    )

    /** The first TODO below the caret line, in this file, else in another indexed file. */
    private fun todo(path: String, lines: List<String>, caretLine: Int): JsonObject? {
        todoBelow(lines, caretLine)?.let { return jumpTo(path, lines, it) }
        for ((other, otherLines) in indexed) {
            if (other == path) continue
            otherLines.indexOfFirst { "TODO" in it }.takeIf { it >= 0 }?.let { return jumpTo(other, otherLines, it) }
        }
        return null
    }

    // Tries the numbered rules in order and returns the first that yields items.
    private fun complete(path: String, content: String, offset: Int): List<JsonObject> {
        val lines = content.split("\n")
        // Counting the newlines before the offset gives the index into lines.
        val caretLine = content.substring(0, offset).count { it == '\n' }
        val line = lines[caretLine]
        // At the start of the first line, lastIndexOf gives -1, so the prefix starts at 0.
        val prefix = content.substring(content.lastIndexOf('\n', offset - 1) + 1, offset)
        val indent = indentOf(line)
        val next = lines.getOrNull(caretLine + 1)
        // 1. Delete a line that repeats the caret line.
        if (line.isNotBlank() && next?.trim() == line.trim()) {
            // Whitespace around the lines is ignored, e.g. "  x = 1" followed by "x = 1" matches.
            return listOf(item("delete", "verify" to JsonPrimitive(next)))
        }
        // 2. Text: the rest of an earlier line that starts with what is typed.
        val typed = prefix.trimStart()
        // A prefix of only whitespace falls through to rule 3.
        if (typed.isNotBlank()) {
            // This file's lines above the caret, nearest first, then the other indexed files.
            val sources = listOf(lines to (caretLine - 1 downTo 0).toList()) +
                indexed.filterKeys { it != path }.values.map { it to it.indices.toList() }
            for ((sourceLines, order) in sources) {
                // The candidate must start with typed after its indent and be longer than it.
                val at = order.firstOrNull { sourceLines[it].trimStart().startsWith(typed) && sourceLines[it].trimStart() != typed } ?: continue
                val earlier = sourceLines[at]
                val earlierIndent = indentOf(earlier)
                // Holds when the earlier line is less indented than the typed prefix.
                val dedent = earlierIndent.length < indentOf(prefix).length
                // Collects at most five following lines deeper than the earlier line, stopping at
                // a blank line or one at equal or shallower depth.
                val following = sourceLines.drop(at + 1).takeWhile { indentOf(it).length > earlierIndent.length && it.isNotBlank() }.take(5)
                val items = mutableListOf<JsonObject>()
                // E.g. earlier "    foo(bar)" and prefix "  foo" is no dedent and gives "(bar)",
                // with following lines re-indented from four spaces to the caret line's indent.
                val text = if (dedent) {
                    items.add(item("dedent", "text" to JsonPrimitive(prefix.substring(earlierIndent.length))))
                    (listOf(earlier.substring(earlierIndent.length)) + following).joinToString("\n")
                } else {
                    (listOf(earlier.trimStart().substring(typed.length)) + following.map { indent + it.removePrefix(earlierIndent) }).joinToString("\n")
                }
                // Five characters split as two then three.
                val half = text.length / 2
                items.add(item("text", "text" to JsonPrimitive(text.substring(0, half))))
                items.add(item("text", "text" to JsonPrimitive(text.substring(half))))
                todoBelow(lines, caretLine)?.let { items.add(jumpTo(path, lines, it)) }
                return items
            }
        }
        // 3. Jump to a TODO below.
        if (line.isNotBlank()) {
            todo(path, lines, caretLine)?.let { return listOf(it) }
        }
        // 4. Skip the blank lines below a blank caret line.
        val blank = lines.drop(caretLine + 1).takeWhile { it.isBlank() }.size
        if (line.isBlank() && blank > 0) {
            return listOf(item("skip", "n" to JsonPrimitive(blank)))
        }
        // With no rule matching, the first response is empty and the second holds only end.
        return emptyList()
    }
}

/**
 * Handles one JSON message per stdin line, logs each raw line under the home folder, and writes
 * each reply as one stdout line prefixed SM-MESSAGE.
 */
fun main() {
    val home = File(System.getProperty("user.home"))
    val log = File(home, ".brameren/agent.log").apply { parentFile.mkdirs() }
    val agent = Agent(home) { msg ->
        println("SM-MESSAGE$msg")
        // Flushing per message sends each reply at once.
        System.out.flush()
    }
    while (true) {
        // End of input ends the process.
        val line = readlnOrNull() ?: return
        log.appendText(line + "\n")
        // Malformed lines and handler exceptions are dropped, so the loop goes on.
        runCatching { agent.handle(Json.parseToJsonElement(line).jsonObject) }
    }
}
