/*
 * Covers the plug-in's start, status bar widget, tier activation, on and off switches and conflict
 * warning, mostly through separate IDE processes driven by IdeSession. Two tests run two sessions
 * in turn on the same home folder, checking what the plug-in keeps between starts. The status bar
 * text is read from the `show` listing and the widget's menu from `widget`, whose numbered entries
 * are chosen with `widget N`. One test instead builds a BinaryInstance in this JVM, to watch the
 * threads it starts.
 */
package com.brameren.intellij

import com.brameren.intellij.IdeSession.Companion.project
import com.brameren.intellij.binary.BinaryFetcher
import com.brameren.intellij.binary.BinaryInstance
import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Jobs 1, 10, 11, 12, 14, 15 and 17, from the start command. */
class StartAndStatusJobsTest {
    private val hello = "fun main() {\n    println(\"hello world\")\n    val x = 1\n\n}\n"

    @Test
    fun `the project opens with the plug-in loaded, and the chat is shown once`() {
        val project = project("Main.kt" to hello)
        val home = Files.createTempDirectory("home").toFile()
        // The home folder is passed in so the second session below reuses it.
        IdeSession(project, home = home).use { ide ->
            assertTrue(ide.output().contains("[toolwindow] Brameren Chat shown"))
            // With nothing changed in settings, the greeting sent to the agent carries
            // allowGitignore false.
            ide.awaitLog("{\"kind\":\"greeting\",\"allowGitignore\":false}")
            assertTrue(ide.run("show").contains("[statusbar] Brameren (tooltip: Brameren)"))
        }
        // The second start with the same home must not show the chat window again.
        IdeSession(project, home = home).use { ide -> assertFalse(ide.output().contains("Brameren Chat shown")) }
    }

    @Test
    fun `when the agent exits, the threads that talk to it stop running`() {
        val home = Files.createTempDirectory("home").toFile()
        // An executable script at this path under the home exits at once, so the agent process
        // ends right after it starts.
        File(home, "plugins/rust/target/debug/sm-agent").apply { parentFile.mkdirs(); writeText("#!/bin/sh\nexit 0\n"); setExecutable(true) }
        val userHome = System.getProperty("user.home")
        // Threads are snapshotted first so only those started while the instance is built are
        // tracked.
        val before = Thread.getAllStackTraces().keys
        System.setProperty("user.home", home.path)
        // user.home is switched only while the instance is built and restored in finally, so the
        // rest of this JVM keeps its own value.
        val agent = try { BinaryInstance(BinaryFetcher(home.path, "v20")) } finally { System.setProperty("user.home", userHome) }
        val started = Thread.getAllStackTraces().keys - before
        // A thread counts as still working only while runnable with a BinaryInstance frame on its
        // stack, so threads that are blocked or waiting are not counted.
        fun running() = started.filter { t -> t.state == Thread.State.RUNNABLE && t.stackTrace.any { it.className == BinaryInstance::class.java.name } }
        val end = System.currentTimeMillis() + 20_000
        // Passes once the agent is dead and no such thread runs; fails if that takes more than 20
        // seconds.
        while (agent.isAlive() || running().isNotEmpty()) {
            assertTrue(System.currentTimeMillis() < end, "Still running after the agent exited: ${running()}")
            Thread.sleep(50)
        }
    }

    @Test
    fun `the widget shows the repo, and a file ignored by gitignore as disabled`() {
        // .git/HEAD makes the folder a repository, and .gitignore excludes every .log file, so
        // debug.log is ignored.
        val project = project(".git/HEAD" to "ref: refs/heads/main\n", ".gitignore" to "*.log\n", "src/Main.kt" to hello, "debug.log" to "entry\n")
        IdeSession(project).use { ide ->
            ide.run("open src/Main.kt")
            ide.activate()
            ide.run("caret 3 0")
            ide.run("type x")
            // Once a completion request is made, the widget names the project folder.
            ide.awaitIn("show", "[statusbar] Brameren Free Tier: ${project.name} (tooltip: Brameren using model adapted to '${project.name}')")
            ide.run("open debug.log")
            ide.run("caret 0 5")
            ide.run("type s")
            // Typing in the ignored file changes the widget to report the gitignore block.
            ide.awaitIn("show", "[statusbar] Brameren Free Tier: ${project.name} (disabled by .gitignore)")
        }
    }

    @Test
    fun `the widget menu offers activation, then per-language and gitignore switches that take effect`() {
        IdeSession(project(".gitignore" to "*.log\n", "debug.log" to "first entry\n\n")).use { ide ->
            ide.run("open debug.log")
            ide.awaitOutput("[Use free version]")
            // Before activation the menu offers only activation and the free tier.
            assertTrue(ide.run("widget").contains("[widget 1] Activate Extension\n[widget 2] Use Free Tier"))
            ide.run("answer you@example.com")
            ide.run("widget 2")
            ide.awaitOutput("Activation Success")
            val menu = ide.run("widget")
            // After activation, entry 2 switches the current file's language, TEXT for debug.log,
            // entry 3 allows ignored files and entry 4 upgrades.
            assertTrue(menu.contains("[widget 2] Disable Brameren for 'TEXT'\n[widget 3] Enable Brameren in files ignored by .gitignore\n[widget 4] Upgrade to Pro"))
            ide.run("widget 2")
            ide.run("caret 1 0")
            ide.run("type fir")
            // With TEXT disabled, typing shows the plain disabled status.
            ide.awaitIn("show", "Brameren Free Tier (disabled)")
            assertTrue(ide.run("widget").contains("[widget 2] Enable Brameren for 'TEXT'"))
            ide.run("widget 2")
            ide.run("type s")
            // Enabling TEXT again is not enough, because debug.log is still excluded by
            // .gitignore.
            ide.awaitIn("show", "(disabled by .gitignore)")
            ide.run("widget 3")
            // Allowing ignored files sends a new greeting with allowGitignore true.
            ide.awaitLog("{\"kind\":\"greeting\",\"allowGitignore\":true}")
            ide.run("type t")
            ide.awaitIn("show", "first|« entry»")
        }
    }

    @Test
    fun `ToggleBrameren stops completions, and brings them back`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            ide.run("open Main.kt")
            ide.activate()
            ide.run("action ToggleBrameren")
            ide.run("caret 3 0")
            ide.run("type     pri")
            // Typing while switched off leaves the widget reporting disabled.
            ide.awaitIn("show", "[statusbar] Brameren Free Tier (disabled)")
            ide.run("action ToggleBrameren")
            ide.run("type n")
            // After switching back on, one more letter makes "    prin", and its rest is offered.
            ide.awaitIn("show", "    prin|«tln(\"hello world\")»")
        }
    }

    @Test
    fun `before a tier there are no completions, and the free tier needs a good email`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            ide.run("open Main.kt")
            ide.run("caret 3 0")
            ide.run("type     pri")
            // Typing before any tier raises the notification asking for activation or the free
            // tier.
            ide.awaitOutput("[Activate] [Use free version]")
            ide.awaitLog("state_update")
            // Requests still reach the agent, but no completion is shown.
            assertFalse(ide.run("show").contains("«"))
            assertTrue(ide.run("click 1 Activate").contains("[browser] https://brameren.com/activate"))
            ide.run("answer not-an-email")
            ide.run("click 1 Use free version")
            // With an invalid answer, the free-tier request is logged with no userEmail field.
            ide.awaitLog("{\"kind\":\"use_free_version\"}")
            ide.run("answer you@example.com")
            ide.run("click 1 Use free version")
            ide.awaitOutput("Activation Success")
            ide.awaitIn("show", "[statusbar] Brameren Free Tier")
            assertTrue(ide.run("widget").contains("Upgrade to Pro"))
            ide.run("type n")
            // Typing "n" after activation makes "    prin", and its rest is now offered.
            ide.awaitIn("show", "«tln(\"hello world\")»")
        }
    }

    @Test
    fun `upgrading logs out, and activation is asked for again`() {
        IdeSession(project("Main.kt" to hello)).use { ide ->
            ide.run("open Main.kt")
            ide.activate()
            // Entry 4 is the upgrade entry; choosing it logs out.
            ide.run("widget 4")
            ide.awaitLog("{\"kind\":\"logout\"}")
            // Polled because the menu only offers activation again after the logout goes through.
            ide.awaitIn("widget", "[widget 1] Activate Extension")
        }
    }

    @Test
    fun `another completion plug-in gives a warning until Don't show again`() {
        val project = project("Main.kt" to hello)
        val home = Files.createTempDirectory("home").toFile()
        // The extra argument reports this plug-in id as installed, which raises a conflict
        // warning.
        IdeSession(project, "com.github.copilot", home = home).use { ide ->
            assertTrue(ide.run("notifications").contains("[notification 1] Brameren: Copilot is active. Please disable it to avoid conflicts with Brameren. [Don't show again]"))
            ide.run("click 1 Don't show again")
        }
        // Run on the same home, the second session shows no warning once "Don't show again" was
        // clicked.
        IdeSession(project, "com.github.copilot", home = home).use { ide -> assertFalse(ide.run("notifications").contains("Copilot")) }
    }
}
