/*
 * Drives a separate IDE process through its command line to check the chat window's traffic in
 * both directions: messages the plug-in posts to the page show up in the process output, and the
 * test plays the page by sending JSON through the `page` command. Each test builds a temporary
 * project and opens an IdeSession on it. Messages queued for the page are only expected after the
 * pending ping is answered with a pong, so most checks go through `delivered`. Expected JSON is
 * matched as a substring of some output line, so each check pins only a prefix or fragment of a
 * message.
 */
package com.brameren.intellij

import com.brameren.intellij.IdeSession.Companion.project
import java.io.File
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Jobs 18 to 21, from the start command; the page's side is played by the `page` command. */
class ChatJobsTest {
    private val hello = "fun main() {\n    println(\"hello world\")\n    val x = 1\n}\n"
    /**
     * The page's reply to a ping; until it is sent, queued messages are not expected in the
     * output.
     */
    private val pong = "page {\"command\":\"pong\"}"

    /**
     * Expected filePath values are built from the canonical form because they are compared as
     * exact substrings of the posted JSON.
     */
    private fun IdeSession.path(name: String) = File(project, name).canonicalPath

    /** Answers the page's pending ping and waits for `text` among the messages it then gets. */
    private fun IdeSession.delivered(text: String) {
        // awaitOutput searches every line printed since the session started, not just those after
        // the pong, so a fragment already printed earlier would match at once.
        run(pong)
        awaitOutput(text)
    }

    @Test
    fun `the chat window loads its page, which gets what was queued after its pong`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            val html = File(ide.home, "page.html")
            // Opens the tool window by its title, which loads the page.
            ide.run("toolwindow Brameren Chat")
            // The page's HTML is written to this file so the test can read the script it runs.
            ide.run("page-html $html")
            // On load, the page's script asks for the current file itself.
            assertTrue(html.readText().contains("send({ command: \"currentFileRequest\" });"))
            ide.run("open Main.kt")
            // Waiting for the ping first makes sure the pong that follows answers a ping that is
            // actually pending.
            ide.awaitOutput("[page] window.postMessage({\"command\":\"ping\"}, '*');")
            // Only the part up to fileContents is matched, so the file text itself is not checked
            // here.
            ide.delivered("[page] window.postMessage( {\"command\":\"currentFile\",\"filePath\":\"${ide.path("Main.kt")}\",\"fileContents\":")
        }
    }

    @Test
    fun `actions send the file and selection to the chat, and toggle its window`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            ide.run("open Main.kt")
            ide.run("select 1 4 1 11")
            ide.run("action AddToChat")
            // content is the selected text and wideContent the whole line it sits on; the
            // backslash-quote pairs are JSON escaping of the quotes around hello world.
            ide.delivered("{\"command\":\"addToChat\",\"filePath\":\"${ide.path("Main.kt")}\",\"selection\":{\"start\":{\"line\":1,\"character\":4},\"end\":{\"line\":1,\"character\":11},\"content\":\"println\",\"wideContent\":\"    println(\\\"hello world\\\")\"")
            ide.run("action EditWithBrameren")
            ide.delivered("{\"command\":\"editWithBrameren\",\"filePath\":\"${ide.path("Main.kt")}\",\"selection\":{")
            ide.run("action NewConversationTab")
            ide.delivered("{\"command\":\"newConversation\"}")
            // The first toggle hides the open window and the second shows it again; run returns
            // only what that one command printed.
            assertTrue(ide.run("action ToggleWindow").contains("[toolwindow] Brameren Chat hidden"))
            assertTrue(ide.run("action ToggleWindow").contains("[toolwindow] Brameren Chat shown"))
        }
    }

    @Test
    fun `the fix intention is offered where an inspection finds a problem, and sends it`() {
        IdeSession(project("Main.kt" to "fun main() {\n    val x = 1  \n}\n")).use { ide ->
            ide.run("open Main.kt")
            // The caret only has to sit inside the flagged line for the intention to be offered.
            ide.run("caret 1 3")
            assertTrue(ide.run("intentions").contains("[intention] Brameren: fix"))
            ide.run("intention Brameren: fix")
            ide.delivered("\"selection\":{\"start\":{\"line\":1,\"character\":0},\"end\":{\"line\":1,\"character\":15}")
            // The same message also carries the inspection's findings, with the offending line's
            // text and its range.
            ide.awaitOutput("\"errors\":[{\"codeWithError\":\"    val x = 1  \",\"errorMessage\":\"Trailing whitespace\",\"startLine\":1,\"startCharacter\":0,\"endLine\":1,\"endCharacter\":15}]")
        }
    }

    @Test
    fun `the chat follows the caret with the current file and selection`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            ide.run("open Main.kt")
            // Only selecting, with no action, is enough for a currentFile message carrying the
            // selection to be queued.
            ide.run("select 2 4 2 9")
            // fileContents holds the whole file, JSON-escaped, ahead of the selection.
            ide.delivered("{\"command\":\"currentFile\",\"filePath\":\"${ide.path("Main.kt")}\",\"fileContents\":\"fun main() {\\n    println(\\\"hello world\\\")\\n    val x = 1\\n}\\n\",\"selection\":{\"start\":{\"line\":2,\"character\":4},\"end\":{\"line\":2,\"character\":9},\"content\":\"val x\"")
        }
    }

    @Test
    fun `edit requests from the page apply, check and reveal ranges`() {
        IdeSession(project("Main.kt" to hello, "B.kt" to "fun b() {\n    return\n}\n")).use { ide ->
            val main = ide.path("Main.kt")
            ide.run("open Main.kt")
            // The trigger gives the text to replace and where it sits: lineSpan 2 to 2 is the
            // zero-based line "    val x = 1", and modelEdit is its replacement.
            val edit = "{\"command\":\"applyEdit\",\"trigger\":{\"path\":\"$main\",\"contents\":\"    val x = 1\",\"lineSpan\":{\"start\":2,\"end\":2}},\"modelEdit\":\"    val x = 42\"}"
            ide.run("page $edit")
            ide.awaitIn("show", "   3      val x = 42")
            // Sending the same edit again must fail, because the trigger text was replaced by the
            // first one.
            ide.run("page $edit")
            ide.awaitOutput("ERROR Brameren: The edit could not be applied because the original text was not found")
            // The reply echoes the edit's id and returns requestId as responseId; the result
            // depends on whether contents is found at the given span.
            fun canApply(contents: String) = "page {\"command\":\"canApplyEditRequest\",\"editRequest\":{\"id\":\"e1\",\"trigger\":{\"path\":\"$main\",\"contents\":\"$contents\",\"lineSpan\":{\"start\":2,\"end\":2}}},\"requestId\":\"r1\"}"
            ide.run(canApply("    val x = 42"))
            ide.delivered("{\"command\":\"canApplyEditResponse\",\"id\":\"e1\",\"canApplyEdit\":true,\"responseId\":\"r1\"}")
            ide.run(canApply("    val y = 1"))
            ide.delivered("{\"command\":\"canApplyEditResponse\",\"id\":\"e1\",\"canApplyEdit\":false,\"responseId\":\"r1\"}")
            // openFile reveals the span and selects its text; the caret ends at 1:10, the end of "
            // return", which is 10 characters long.
            ide.run("page {\"command\":\"openFile\",\"file\":{\"path\":\"${ide.path("B.kt")}\",\"contents\":\"    return\",\"lineSpan\":{\"start\":1,\"end\":1}}}")
            val shown = ide.awaitIn("show", "/B.kt caret 1:10")
            assertTrue(shown.contains("[selection] \"    return\""))
            // Neither the span 5 to 9 nor the text exists in the three-line B.kt, and the caret
            // lands at 3:0, the empty line after the final newline.
            ide.run("page {\"command\":\"openFile\",\"file\":{\"path\":\"${ide.path("B.kt")}\",\"contents\":\"    gone\",\"lineSpan\":{\"start\":5,\"end\":9}}}")
            ide.awaitIn("show", "/B.kt caret 3:0")
        }
    }

    @Test
    fun `content requests from the page are answered`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            val main = ide.path("Main.kt")
            ide.run("open Main.kt")
            // Asks for the contents of a list of paths; only the start of the first entry is
            // matched.
            ide.run("page {\"command\":\"trackedFilesContent\",\"trackedFiles\":[\"$main\"]}")
            ide.delivered("{\"command\":\"trackedFilesContentResponse\",\"trackedFiles\":[{\"path\":\"$main\",\"contents\":\"fun main() {")
            ide.run("page {\"command\":\"currentFileRequest\"}")
            ide.delivered("{\"command\":\"currentFile\",\"filePath\":\"$main\",\"fileContents\":\"fun main() {\\n")
            ide.run("page {\"command\":\"themeKindRequest\"}")
            // theme 0 is what this session reports for its theme kind.
            ide.delivered("{\"command\":\"themeKindResponse\",\"theme\":0}")
        }
    }

    @Test
    fun `account requests from the page reach the agent and are answered`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            ide.awaitOutput("[Use free version]")
            // The activateUrl is opened in the browser, which the session prints as a [browser]
            // line.
            assertTrue(ide.run("page {\"command\":\"openLoginPage\",\"activateUrl\":\"https://brameren.com/activate\"}").contains("[browser] https://brameren.com/activate"))
            ide.run("page {\"command\":\"authTokenRequest\"}")
            // The response echoes the activate URL and gives the session's home folder as
            // userHomeDir.
            ide.awaitOutput("{\"command\":\"authTokenResponse\",\"authToken\":\"\",\"activateUrl\":\"https://brameren.com/activate\",\"userHomeDir\":\"${ide.home.path}\"}")
            ide.run("page {\"command\":\"setApiKeyRequest\",\"apiKey\":\"sk-test\",\"provider\":\"OpenAI\"}")
            ide.run("page {\"command\":\"chatViewConfigRequest\"}")
            // After the key is set under one provider, the config reports it there and null for
            // the other provider.
            ide.awaitOutput("{\"command\":\"chatViewConfigResponse\",\"openAI\":\"sk-test\",\"anthropic\":null}")
            // `answer` supplies the reply to the next input prompt, here the email that the free
            // tier asks for.
            ide.run("answer you@example.com")
            ide.run("page {\"command\":\"useFreeVersion\"}")
            // The agent log is polled for the email that went with the free-tier request.
            ide.awaitLog("{\"kind\":\"use_free_version\",\"userEmail\":\"you@example.com\"}")
            ide.run("page {\"command\":\"logout\"}")
            ide.awaitLog("{\"kind\":\"logout\"}")
        }
    }
}
