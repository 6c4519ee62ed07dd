/*
 * Works out where the agent executable for this OS, architecture and version should live, and
 * fetches it in the background when it is missing. The constructor prefers a local debug build.
 * Otherwise it sets binaryPath at once and starts a thread that runs downloadBinaryLoop.
 * downloadBinary asks a server for a download URL as JSON and checks that URL's prefix. It then
 * streams the file into a randomly named temp file beside the target, renames it into place and
 * marks it executable.
 */
package com.brameren.intellij.binary

import com.intellij.util.io.isFile
import java.io.FileOutputStream
import java.net.URI
import java.net.URL
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.channels.Channels
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.random.Random
import kotlinx.serialization.json.Json

class BinaryFetcher(binaryBasePath: String, binaryVersion: String) {
    private val httpClient: HttpClient;
    private val httpResponseJson: Json;
    private val osPlatform: String;
    private val osArch: String;

    val binaryPath: String;

    val binaryLogPath: String? = null;

    init {
        httpClient = HttpClient.newHttpClient()
        httpResponseJson = Json { ignoreUnknownKeys = true };
        osPlatform = getPlatform()
        osArch = getArch()

        // The layout is base/binary/<version>/<platform>-<arch>. For example, os.name "Windows 10"
        // with arch "amd64" gives the folder "windows10-amd64".
        val basePath = Paths.get(binaryBasePath, "binary", binaryVersion, "${osPlatform}-${osArch}")

        val agentPath = if(isWindows(osPlatform)) {
            Paths.get(basePath.toString(),
                "sm-agent.exe")

        } else {
            Paths.get(basePath.toString(),
                "sm-agent")
        }

        // A locally built agent takes precedence over the downloaded one
        val debugPath = Paths.get(System.getProperty("user.home"), "plugins", "rust", "target", "debug", "sm-agent");
        if(Files.exists(debugPath)){
            this.binaryPath = debugPath.toString();
        } else {
            // The download runs off the constructor's thread, so construction does not wait for
            // the network. binaryPath is assigned before the file exists, so callers can see a
            // missing file until the loop succeeds.
            thread {
                if (!agentPath.isFile()) {
                    downloadBinaryLoop(agentPath)
                }
            }
            this.binaryPath = agentPath.toString()
        }
    }



    private fun getPlatform(): String {
        // Lowercases with the ROOT locale and drops all whitespace, so "Mac OS X" becomes
        // "macosx". The same string is used in the directory name and in the query parameter.
        return System.getProperty("os.name").lowercase(Locale.ROOT).filterNot { it.isWhitespace() }
    }

    private fun getArch(): String {
        return System.getProperty("os.arch").lowercase(Locale.ROOT).filterNot { it.isWhitespace() }
    }

    internal fun downloadBinaryLoop(binaryPath: Path) {
        // Retries with no limit, sleeping 10 seconds after each failed attempt. It returns only
        // once downloadBinary reports true.
        while (true) {
            val result = this.downloadBinary(binaryPath);
            if (result) {
                return;
            }
            else {
                println("Could not download binary, trying again in 10 seconds")
                Thread.sleep(10 * 1000)
            }
        }
    }

    private fun isWindows(osPlatform: String): Boolean {
        val osPlatformLower = osPlatform.lowercase()
        // Checks the already stripped platform string, so "windows10" matches through "window".
        return osPlatformLower.contains("win32") || osPlatformLower.contains("window")
    }

    private fun downloadBinary(binaryPath: Path): Boolean {
        val parentDir = binaryPath.parent
        if (!Files.exists(parentDir)) {
            Files.createDirectories(parentDir)
        }
        // The random name keeps a partial download away from the final path. Putting it in the
        // same directory means the later renameTo moves it only within that directory.
        val randomString = this.randomString(8)
        val randomFileName = "$randomString.tmp"
        val tempPath = Paths.get(parentDir.toString(), randomFileName)

        val getUrl = "https://brameren.com/api/download-path-v2?platform=$osPlatform&arch=$osArch&editor=intellij";

        val request = HttpRequest.newBuilder()
            .uri(URI.create(getUrl))
            .GET()
            .build()

        try {
            val httpResponse = httpClient.send(request, HttpResponse.BodyHandlers.ofString())

            if (httpResponse.statusCode() != 200)
            {
                // Every exception thrown inside this try, including this one, is caught below. It
                // is printed and turned into false, which makes the loop retry.
                throw Exception("Status: ${httpResponse.statusCode()} when trying to reach '$getUrl'")
            }

            val responseData = httpResponseJson.decodeFromString<DownloadInfo>(httpResponse.body())
            val responseError = responseData.error;
            if (responseError != null && responseError.isNotEmpty()) {
                throw Exception("Error given by server: $responseError")
            }
            val downloadUrl = responseData.downloadUrl ?: throw Exception("Did not find downloadUrl from $getUrl")
            // Only URLs under this fixed prefix are opened; any other URL counts as a failed
            // attempt.
            if (!downloadUrl.startsWith("https://brameren-public.s3.amazonaws.com/")) {
                throw Exception("Download URL $downloadUrl does not start with required prefix")
            }
            val url = URL(downloadUrl)
            val downloadOriginChannel = Channels.newChannel(url.openStream())
            try {
                val downloadDestination = FileOutputStream(tempPath.toString())
                val downloadDestinationChannel = downloadDestination.channel
                try {
                    // Requests up to Long.MAX_VALUE bytes, starting at position 0 of the temp
                    // file.
                    downloadDestinationChannel.transferFrom(downloadOriginChannel, 0, Long.MAX_VALUE)
                } catch (t: Throwable) {
                    println("Error downloading binary: ${t.message}")
                    return false;
                } finally {
                    downloadOriginChannel.close()
                    downloadDestinationChannel.close()
                }

                val tempFile = tempPath.toFile()
                val binaryFile = binaryPath.toFile()
                // The rename result is not checked. Success is judged by whether the target exists
                // afterwards, and only then is it made executable.
                tempFile.renameTo(binaryFile);
                if (binaryFile.exists()) {
                    binaryFile.setExecutable(true);
                    return true
                } else {
                    return false
                }
            } finally {
                // Runs on every path out of this block, so a failed copy or rename leaves no temp
                // file. After a successful rename the temp path is already gone.
                Files.deleteIfExists(tempPath);
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }



    private fun randomString(length: Int): String {
        val charPool = ('a'..'z') + ('0'..'9')
        return (1..length).map { charPool[Random.nextInt(0, charPool.size)] }
            .joinToString("")
    }

}
