/*
 * Starts the agent binary in "stdio" mode and connects its pipes to two bounded queues of 2048
 * lines each. Callers offer lines that a writer thread sends one by one, each ending in a newline
 * and a flush. A reader thread keeps only stdout lines marked "SM-MESSAGE" and queues them, minus
 * the marker, for poll. The process starts in the constructor, so a failed start throws from it.
 */
package com.brameren.intellij.binary

import java.io.BufferedReader
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.concurrent.ArrayBlockingQueue
import kotlin.concurrent.thread

const val SUBPROCESS_STDIO_QUEUE_SIZE = 2048;

class BinaryInstance(binaryFetcher: BinaryFetcher) {
    private val processStdin: ArrayBlockingQueue<String>;
    private val processStdout: ArrayBlockingQueue<String>;
    private var currentProcess: Process;
    private var outputReader: BufferedReader;
    private var stdin: OutputStreamWriter;

    init {
        processStdin = ArrayBlockingQueue(SUBPROCESS_STDIO_QUEUE_SIZE);
        processStdout = ArrayBlockingQueue(SUBPROCESS_STDIO_QUEUE_SIZE);
        val processBuilder = ProcessBuilder(listOf(binaryFetcher.binaryPath, "stdio"))
        // The log path variable is set only when binaryLogPath is non-null.
        binaryFetcher.binaryLogPath?.let {
            println("settings logPath: $it")
            processBuilder.environment()["SM_LOG_PATH"] = it;
        };
        processBuilder.environment()["SM_EDITOR"] = "intellij"

        currentProcess = processBuilder.start()
        outputReader = currentProcess.inputStream.bufferedReader(StandardCharsets.UTF_8)
        stdin = currentProcess.outputStream.writer(StandardCharsets.UTF_8)

        thread {
            while (true) {
                // take blocks until a line is queued. After a write IOException this thread ends,
                // and later offers pile up until the queue is full.
                val line = processStdin.take();
                try {
                    write(line)
                } catch (t: IOException) {
                    println("error in process stdin: $t");
                    return@thread
                }

            }
        }
        thread {
            while (true) {
                var possibleLine: String?;
                try {
                    possibleLine = outputReader.readLine()
                } catch (t: IOException) {
                    return@thread
                }
                // readLine returns null once the process's stdout is closed, and the reader thread
                // then stops.
                if (possibleLine == null) return@thread

                if (!possibleLine.startsWith("SM-MESSAGE")) continue
                // put blocks once 2048 messages wait unpolled, which also stops reading the
                // process's stdout.
                processStdout.put(possibleLine.removePrefix("SM-MESSAGE"))
            }
        }
    }

    fun isAlive(): Boolean {
        return currentProcess.isAlive()
    }

    private fun write(line: String): Boolean {
        stdin.write("$line\n");
        stdin.flush();

        return true;
    }

    fun poll(): String? {
        return processStdout.poll();
    }

    fun offer(line: String): Boolean {
        // Never blocks: it returns false instead of waiting when the queue already holds 2048
        // lines.
        return processStdin.offer(line)
    }

    fun destroy() {
        currentProcess.destroy();
    }
}
