package com.brameren.intellij

import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.fail

/**
 * The stand-in IDE in its own process, as the README's start runs it: the plug-in on the classpath,
 * user.home a scratch folder. Conditions are polled with a bound.
 */
class IdeSession(
    val project: File,
    vararg installed: String,
    val home: File = Files.createTempDirectory("home").toFile(),
) : AutoCloseable {
    private val output = CopyOnWriteArrayList<String>()
    private val process = ProcessBuilder(
        listOf(File(System.getProperty("java.home"), "bin/java").path, "-Duser.home=${home.path}", "-cp", System.getProperty("java.class.path"), "standin.ide.MainKt") +
            installed.flatMap { listOf("--installed", it) } + project.path
    ).redirectErrorStream(true).start()
    private val input = process.outputStream.bufferedWriter()

    init {
        Thread { process.inputStream.bufferedReader().forEachLine { output.add(it) } }.apply { isDaemon = true }.start()
        awaitOutput("[project]")
    }

    val agentLog: String get() = File(home, ".brameren/agent.log").takeIf { it.isFile }?.readText().orEmpty()

    private fun prompts() = output.count { it == "ide>" }

    /** Runs a command and returns what it printed. */
    fun run(command: String): String {
        val before = output.size
        val prompts = prompts()
        input.write(command + "\n")
        input.flush()
        poll("the prompt after '$command'") { prompts() > prompts }
        return output.drop(before).joinToString("\n")
    }

    fun poll(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail<Unit>("Timed out waiting for $what; output:\n" + output.joinToString("\n"))
            Thread.sleep(50)
        }
    }

    fun awaitOutput(text: String) = poll("'$text'") { output.any { text in it } }

    fun awaitLog(text: String) = poll("'$text' in the agent log") { text in agentLog }

    /** Runs `command` until what it prints holds `text`, and returns that. */
    fun awaitIn(command: String, text: String): String {
        var last = ""
        poll("'$text' in '$command'") { run(command).also { last = it }.contains(text) }
        return last
    }

    fun output() = output.joinToString("\n")

    /** Takes the free tier from the activation notification. */
    fun activate() {
        awaitOutput("[Use free version]")
        run("answer you@example.com")
        run("click 1 Use free version")
        awaitOutput("Activation Success")
    }

    override fun close() {
        runCatching { input.write("quit\n"); input.flush() }
        if (!process.waitFor(20, TimeUnit.SECONDS)) process.destroyForcibly()
    }

    companion object {
        /** A project folder holding the given files. */
        fun project(vararg files: Pair<String, String>): File {
            val dir = Files.createTempDirectory("project").toFile()
            files.forEach { (path, text) -> File(dir, path).apply { parentFile.mkdirs() }.writeText(text) }
            return dir
        }
    }
}
