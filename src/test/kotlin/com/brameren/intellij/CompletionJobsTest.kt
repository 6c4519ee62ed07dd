/*
 * Checks inline completions end to end in a separate IDE process. Each test uses typeAt to open a
 * file, take the free tier, place the caret and type, then polls `show` until its listing holds
 * the expected hint, where | marks the caret and « » the shown completion. Keys then accept or
 * dismiss the hint, and the listing or the agent log is checked. The hints covered are plain text,
 * a multi-line text first shown as an ellipsis, jumps within and across files, deletes, skips and
 * dedents, plus the setting that turns jumps off.
 */
package com.brameren.intellij

import com.brameren.intellij.IdeSession.Companion.project
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Jobs 2 to 9 and 13, from the start command, with the agent stand-in. */
class CompletionJobsTest {
    private val hello = "fun main() {\n    println(\"hello world\")\n    val x = 1\n\n}\n"

    /** Opens the file, takes the free tier, puts the caret at line:column and types. */
    private fun IdeSession.typeAt(file: String, line: Int, column: Int, text: String) {
        run("open $file")
        // Taking a tier has to come before typing, since before a tier no completion is shown.
        activate()
        run("caret $line $column")
        run("type $text")
    }

    @Test
    fun `typing a prefix of an earlier line shows its rest, and Tab inserts it`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            ide.typeAt("Main.kt", 3, 0, "    pri")
            ide.awaitIn("show", "    pri|«ntln(\"hello world\")»")
            // run returns what the key printed, which names the action it invoked.
            assertTrue(ide.run("key Tab").contains("AcceptDisplayedCompletion"))
            assertTrue(ide.run("show").contains("   4      println(\"hello world\")|"))
            // The agent log records the accepted text with the file's canonical path,
            // JSON-escaped.
            ide.awaitLog("\"text_accepted\",\"path\":\"${ide.project.canonicalPath}/Main.kt\",\"text\":\"ntln(\\\"hello world\\\")\"")
        }
    }

    @Test
    fun `a multi-line completion first shows an ellipsis until Tab`() {
        val text = "fun a(x: Int) {\n    if (x > 0) {\n        println(x)\n    }\n\n}\n"
        IdeSession(project("A.kt" to text)).use { ide ->
            ide.typeAt("A.kt", 4, 0, "    if")
            // The completion for "    if" spans several lines, so only " ..." is shown at first.
            ide.awaitIn("show", "    if|« ...»")
            ide.run("key Tab")
            // The first Tab expands the hint: the first line follows the caret and the later lines
            // are drawn on rows marked with ».
            val shown = ide.awaitIn("show", "    if|« (x > 0) {»")
            assertTrue(shown.contains("      »         println(x)"))
            ide.run("key Tab")
            assertTrue(ide.run("show").contains("   5      if (x > 0) {\n   6          println(x)|"))
        }
    }

    @Test
    fun `the word-accept shortcut inserts only the next word`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            ide.typeAt("Main.kt", 3, 0, "    pri")
            ide.awaitIn("show", "«ntln(\"hello world\")»")
            assertTrue(ide.run("key ctrl RIGHT").contains("AcceptPartialCompletion"))
            // Only "ntln" is inserted, leaving the caret right after println.
            assertTrue(ide.run("show").contains("   4      println|"))
        }
    }

    @Test
    fun `Escape dismisses the completion and still clears the selection`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            ide.typeAt("Main.kt", 3, 0, "    pri")
            ide.awaitIn("show", "«ntln(\"hello world\")»")
            // The first Escape only dismisses the completion.
            ide.run("key Escape")
            assertFalse(ide.run("show").contains("«"))
            ide.run("select 1 4 1 11")
            assertTrue(ide.run("show").contains("[selection] \"println\""))
            // With no completion shown, Escape clears the selection as usual.
            ide.run("key Escape")
            assertFalse(ide.run("show").contains("[selection]"))
        }
    }

    @Test
    fun `after Tab accepts a text on an indented line, the jump of the same reply follows`() {
        // A fresh reply for the accepted line would be the text " // again" instead of the jump.
        val text = "fun main() {\n    println(\"hello world\") // again\n    println(\"hello world\")\n\n    // TODO more\n}\n"
        IdeSession(project("Main.kt" to text)).use { ide ->
            ide.typeAt("Main.kt", 3, 0, "    pri")
            ide.awaitIn("show", "«ntln(\"hello world\")»")
            ide.run("key Tab")
            ide.awaitIn("show", "« ↓ 1 → 5> // TODO more»")
        }
    }

    @Test
    fun `a TODO below gives a jump hint, and Tab moves the caret there`() {
        val text = "fun main() {\n    val a = 1\n\n    val b = 2\n    val c = 3\n    // TODO more\n}\n"
        IdeSession(project("Main.kt" to text)).use { ide ->
            ide.typeAt("Main.kt", 2, 0, "    zzz")
            val shown = ide.awaitIn("show", "   3      zzz|  « ↓ 3 → 6> // TODO more»")
            assertTrue(shown.contains("[highlight] lines 6-6"))
            ide.run("key Tab")
            assertTrue(ide.run("show").contains("caret 4:13"))
        }
    }

    @Test
    fun `of two TODOs in the same context, the jump keeps the one it names`() {
        IdeSession(project("Main.kt" to "fun a() {\n    // TODO\n}\n\nfun a() {\n    // TODO\n}\n")).use { ide ->
            ide.typeAt("Main.kt", 3, 0, "zzz")
            assertTrue(ide.awaitIn("show", "« ↓ 2 → 6> // TODO»").contains("[highlight] lines 6-6"))
            ide.run("key Tab")
            assertTrue(ide.run("show").contains("caret 4:9"))
        }
    }

    @Test
    fun `a jump into another file opens it at the TODO`() {
        IdeSession(project("A.kt" to "fun a() {\n\n}\n", "B.kt" to "fun b() {\n    // TODO in b\n}\n")).use { ide ->
            ide.typeAt("A.kt", 1, 0, "    zzz")
            // For another file the hint gives its name and one-based line instead of a distance.
            ide.awaitIn("show", "« → B.kt:2> // TODO in b»")
            ide.run("key Tab")
            assertTrue(ide.run("show").contains("/B.kt caret 0:9"))
        }
    }

    @Test
    fun `a repeated line gives a delete hint, and Tab deletes it`() {
        IdeSession(project("Main.kt" to "fun main() {\n    val b = \n    val b = 2\n}\n")).use { ide ->
            ide.typeAt("Main.kt", 1, 12, "2")
            val shown = ide.awaitIn("show", "   2      val b = 2|  « ⌦ 1»")
            assertTrue(shown.contains("[highlight] lines 3-3 background 255,0,0,38"))
            ide.run("key Tab")
            // After the delete, the closing brace follows the edited line.
            assertTrue(ide.run("show").contains("   2      val b = 2|\n   3  }"))
        }
    }

    @Test
    fun `blank lines give a skip hint, and Tab moves the caret down`() {
        IdeSession(project("Main.kt" to "fun main() {\n    val a = 1\n\n\n\n    val b = 2\n}\n")).use { ide ->
            ide.typeAt("Main.kt", 2, 0, "  ")
            ide.awaitIn("show", "   3    |  «↓ 2»")
            ide.run("key Tab")
            assertTrue(ide.run("show").contains("caret 4:0"))
        }
    }

    @Test
    fun `an over-indented prefix gives a dedent that Tab and the word-accept shortcut mend`() {
        IdeSession(project("Main.kt" to "fun a() {\n}\nval b = 1\n\n\n")).use { ide ->
            ide.typeAt("Main.kt", 3, 0, "    fu")
            ide.awaitIn("show", "«fun a() {»")
            ide.run("key Tab")
            assertTrue(ide.run("show").contains("   4  fun a() {|"))
            ide.run("caret 4 0")
            ide.run("type     va")
            ide.awaitIn("show", "   5      va|«val b = 1»")
            ide.run("key ctrl RIGHT")
            val shown = ide.run("show")
            // The word-accept shortcut also drops the indent, inserting only "val" and removing
            // the leading spaces.
            assertTrue(shown.contains("   5  val|") && !shown.contains("    va"))
        }
    }

    @Test
    fun `unticking jump suggestions stops the jump hints`() {
        val text = "fun main() {\n    val a = 1\n\n    // TODO more\n}\n"
        IdeSession(project("Main.kt" to text)).use { ide ->
            assertTrue(ide.run("settings jump off").contains("[ ] Enable jump suggestions"))
            ide.typeAt("Main.kt", 2, 0, "    zzz")
            // Seeing the typed text in the agent log shows that a request was made, so the missing
            // hint is down to the setting rather than to no request.
            ide.awaitLog("zzz")
            ide.run("wait 500")
            assertFalse(ide.run("show").contains("↓"))
            ide.run("settings jump on")
            // One more keystroke makes a new request once the setting is on again.
            ide.run("type z")
            ide.awaitIn("show", "« ↓ 1 → 4> // TODO more»")
        }
    }
}
