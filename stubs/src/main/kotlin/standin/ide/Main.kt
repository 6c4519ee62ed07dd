// Stand-in IDE (not a real IDE): it loads the plug-in through its META-INF/plugin.xml, installs the agent
// stand-in where the plug-in looks for the agent, opens a project folder and takes a user's actions as
// commands, one a line, from standard input, printing what the user would see.
package standin.ide

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.notification.NotificationAction
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionPromoter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.actionSystem.EditorWriteActionHandler
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefJSQuery
import java.awt.Container
import java.awt.EventQueue
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.io.File
import java.lang.reflect.InvocationTargetException
import javax.swing.DebugGraphics
import javax.swing.JCheckBox
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess
import org.w3c.dom.Element

/** The IDE's own Tab: inserts a tab at the caret. */
class EditorTabAction : EditorAction(object : EditorWriteActionHandler() {
    override fun executeWriteAction(editor: Editor, caret: Caret?, dataContext: DataContext?) {
        val offset = editor.caretModel.offset
        // The Tab inserts a literal tab character at the caret and leaves any selection in place.
        // IntelliJ's own Tab instead indents by the code style's settings and shifts selected
        // lines.
        editor.document.insertString(offset, "\t")
        editor.caretModel.moveToOffset(offset + 1)
    }
})

/** The IDE's own Escape: clears the selection. */
class EditorEscapeAction : EditorAction(object : EditorActionHandler() {
    // Escape here is enabled only when there is a selection, and all it does is drop that
    // selection. IntelliJ's Escape also removes secondary carets.
    override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext?) =
        editor.selectionModel.hasSelection()

    override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) {
        editor.selectionModel.removeSelection()
    }
})

/** The one inspection the IDE registers, for every language: lines that end in whitespace. */
class TrailingWhitespaceInspection : InspectionToolWrapper() {
    override fun checkFile(file: PsiFile): List<ProblemDescriptor> =
        file.text.split("\n").withIndex()
            .filter { (_, line) -> line.isNotEmpty() && line.last().isWhitespace() }
            .map { (i, _) -> ProblemDescriptor(i, "Trailing whitespace") }
}

/** Records the strings a renderer draws. */
private class TextRecorder : DebugGraphics(BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()) {
    val strings = mutableListOf<String>()
    override fun drawString(str: String, x: Int, y: Int) {
        strings.add(str)
    }
}

/** Installs the agent stand-in at the path the plug-in checks first: a script running standin.agent on this JVM's classpath. */
fun installAgent(home: File): File {
    val agent = File(home, "plugins/rust/target/debug/sm-agent")
    agent.parentFile.mkdirs()
    val java = File(System.getProperty("java.home"), "bin/java").path
    agent.writeText(
        "#!/bin/sh\n# Stand-in of the completion agent, installed by the stand-in IDE.\n" +
            "exec '$java' -XX:TieredStopAtLevel=1 -Duser.home='${home.path}' -cp '${System.getProperty("java.class.path")}' standin.agent.AgentKt \"\$@\"\n"
    )
    agent.setExecutable(true)
    return agent
}

class StandinIde(private val projectDir: File) {
    private val app = ApplicationManager.getApplication()
    private val projectServices = mutableListOf<Pair<String, String>>()
    private val projectListeners = mutableListOf<ProjectManagerListener>()
    private val startupActivities = mutableListOf<StartupActivity>()
    private val toolWindowFactories = mutableListOf<Pair<String, ToolWindowFactory>>()
    private val widgetFactories = mutableListOf<StatusBarWidgetFactory>()
    private val widgets = mutableListOf<EditorBasedStatusBarPopup>()
    private val promoters = mutableListOf<ActionPromoter>()
    private val intentions = mutableListOf<IntentionAction>()
    private val configurables = mutableListOf<Configurable>()
    private val actions = linkedMapOf<String, AnAction>("EditorTab" to EditorTabAction(), "EditorEscape" to EditorEscapeAction())
    private val shortcuts = mutableListOf("tab" to "EditorTab", "escape" to "EditorEscape")
    private var settingsPage: Pair<Configurable, Container>? = null
    lateinit var project: Project

    private fun <T> create(className: String): T {
        val cls = Class.forName(className)
        // A Kotlin object is used through its instance.
        @Suppress("UNCHECKED_CAST")
        return (runCatching { cls.getField("INSTANCE").get(null) }.getOrNull() ?: cls.getDeclaredConstructor().newInstance()) as T
    }

    /** Registers what plugin.xml declares. */
    fun loadPlugin() {
        // Only the tag names read below are acted on, wherever they sit in the file. The IntelliJ
        // Platform loads every extension the descriptor declares.
        val stream = javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml") ?: error("No META-INF/plugin.xml on the classpath")
        val xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
        fun elements(tag: String): List<Element> = xml.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
        fun Element.attr(name: String): String? = getAttribute(name).ifEmpty { null }

        for (e in elements("applicationService")) {
            app.registerService(e.attr("serviceInterface") ?: e.attr("serviceImplementation"), e.attr("serviceImplementation"))
        }
        for (e in elements("projectService")) {
            projectServices.add((e.attr("serviceInterface") ?: e.attr("serviceImplementation")!!) to e.attr("serviceImplementation")!!)
        }
        elements("applicationConfigurable").forEach { configurables.add(create(it.attr("instance")!!)) }
        elements("statusBarWidgetFactory").forEach { widgetFactories.add(create(it.attr("implementation")!!)) }
        elements("toolWindow").forEach { toolWindowFactories.add(it.attr("id")!! to create(it.attr("factoryClass")!!)) }
        elements("editorFactoryListener").forEach { EditorFactory.getInstance().addEditorFactoryListener(create<EditorFactoryListener>(it.attr("implementation")!!)) }
        elements("postStartupActivity").forEach { startupActivities.add(create(it.attr("implementation")!!)) }
        elements("listener").filter { it.attr("topic") == ProjectManagerListener::class.java.name }.forEach { projectListeners.add(create(it.attr("class")!!)) }
        elements("actionPromoter").forEach { promoters.add(create(it.attr("implementation")!!)) }
        elements("intentionAction").forEach { intentions.add(create(it.getElementsByTagName("className").item(0).textContent.trim())) }
        for (e in elements("action")) {
            val action = create<AnAction>(e.attr("class")!!)
            if (action.templatePresentation.text == null) {
                action.templatePresentation.text = e.attr("text")
            }
            actions[e.attr("id")!!] = action
            val keys = e.getElementsByTagName("keyboard-shortcut")
            (0 until keys.length).forEach { shortcuts.add(normalizeKey((keys.item(it) as Element).attr("first-keystroke")!!) to e.attr("id")!!) }
        }
        for (e in elements("editorActionHandler")) {
            val action = actions[e.attr("action")] as EditorAction
            val wrapper = Class.forName(e.attr("implementationClass")).getConstructor(EditorActionHandler::class.java)
            action.setupHandler(wrapper.newInstance(action.handler) as EditorActionHandler)
        }
        InspectionProfileImpl.getInstance().addTool(TrailingWhitespaceInspection())
    }

    /** Opens the project: its services, listeners, tool windows, status bar widgets, then its startup activities. */
    fun openProject() {
        project = Project(projectDir.name, projectDir.canonicalPath)
        projectServices.forEach { (iface, impl) -> project.registerService(iface, impl) }
        ProjectManager.getInstance().projectOpened(project)
        projectListeners.forEach { it.projectOpened(project) }
        toolWindowFactories.forEach { (id, factory) -> ToolWindowManager.getInstance(project).registerToolWindow(id, factory) }
        widgetFactories.forEach { widgets.add(it.createWidget(project) as EditorBasedStatusBarPopup) }
        startupActivities.forEach { it.runActivity(project) }
        println("[project] ${project.basePath} opened")
    }

    private fun editor(): Editor = FileEditorManager.getInstance(project).selectedTextEditor ?: error("No file is open")

    private fun dataContext(): DataContext {
        val editor = FileEditorManager.getInstance(project).selectedTextEditor
        val file = editor?.let { FileDocumentManager.getInstance().getFile(it.document) }
        return SimpleDataContext(
            mapOf(
                CommonDataKeys.PROJECT.name to project,
                CommonDataKeys.EDITOR.name to editor,
                CommonDataKeys.VIRTUAL_FILE.name to file,
                CommonDataKeys.PSI_FILE.name to file?.let { PsiManager.getInstance(project).findFile(it) },
            )
        )
    }

    private fun event(action: AnAction) =
        AnActionEvent(dataContext(), Presentation().apply { text = action.templatePresentation.text })

    /** Runs an action if its update leaves it enabled. */
    private fun perform(action: AnAction): Boolean {
        val e = event(action)
        action.update(e)
        if (!e.presentation.isEnabled) {
            return false
        }
        action.actionPerformed(e)
        return true
    }

    private fun normalizeKey(key: String) = key.trim().lowercase().split(Regex("\\s+")).joinToString(" ")

    private fun offset(line: Int, column: Int): Int {
        val document = editor().document
        return (document.getLineStartOffset(line) + column).coerceAtMost(document.getLineEndOffset(line))
    }

    private fun unescape(text: String) = text.replace(Regex("\\\\([nt\\\\])")) {
        when (it.groupValues[1]) { "n" -> "\n"; "t" -> "\t"; else -> "\\" }
    }

    private fun rendered(inlay: Inlay<*>): String {
        val recorder = TextRecorder()
        inlay.renderer.paint(inlay, recorder, Rectangle(0, 0, 1000, 1000), TextAttributes())
        return recorder.strings.joinToString("\n")
    }

    private fun show() {
        FileEditorManager.getInstance(project).selectedTextEditor?.let { editor ->
            val document = editor.document
            val file = FileDocumentManager.getInstance().getFile(document)
            val caret = editor.caretModel.logicalPosition
            println("[editor] ${file?.path} caret ${caret.line}:${caret.column}")
            val inlays = editor.inlayModel.inlays
            val lineCount = maxOf(document.lineCount, 1)
            for (line in 0 until lineCount) {
                val start = document.getLineStartOffset(line)
                val end = document.getLineEndOffset(line)
                val text = StringBuilder()
                for (offset in start..end) {
                    if (editor.caretModel.offset == offset) text.append('|')
                    inlays.filter { it.placement == Inlay.Placement.INLINE && it.offset == offset }.forEach { text.append("«${rendered(it)}»") }
                    if (offset < end) text.append(document.text[offset])
                }
                inlays.filter { it.placement == Inlay.Placement.AFTER_LINE_END && document.getLineNumber(it.offset) == line }
                    .forEach { text.append("  «${rendered(it)}»") }
                println("%4d  %s".format(line + 1, text))
                inlays.filter { it.placement == Inlay.Placement.BLOCK && document.getLineNumber(it.offset) == line }
                    .forEach { inlay -> rendered(inlay).split("\n").forEach { println("      » $it") } }
            }
            if (editor.selectionModel.hasSelection()) {
                val text = document.getText(TextRange(editor.selectionModel.selectionStart, editor.selectionModel.selectionEnd))
                println("[selection] \"${text.replace("\n", "\\n")}\"")
            }
            for (h in editor.markupModel.allHighlighters) {
                val c = h.textAttributes.backgroundColor
                println("[highlight] lines ${document.getLineNumber(h.startOffset) + 1}-${document.getLineNumber(h.endOffset) + 1} background ${c?.let { "${it.red},${it.green},${it.blue},${it.alpha}" }}")
            }
        }
        for (widget in widgets) {
            widget.update()
            println("[statusbar] ${widget.state.text} (tooltip: ${widget.state.toolTip})")
        }
        val manager = ToolWindowManager.getInstance(project)
        manager.toolWindowIdSet.filter { manager.getToolWindow(it)!!.isVisible }.forEach { println("[toolwindow] $it visible") }
    }

    private fun settings(args: List<String>) {
        val (configurable, component) = settingsPage ?: configurables.first().let { it to it.createComponent() }.also { settingsPage = it }
        configurable.reset()
        val boxes = mutableListOf<JCheckBox>()
        fun collect(c: Container) { c.components.forEach { if (it is JCheckBox) boxes.add(it) else if (it is Container) collect(it) } }
        collect(component)
        if (args.size == 2) {
            val box = boxes.first { it.text.lowercase().contains(args[0].lowercase()) }
            box.isSelected = args[1] == "on"
            if (configurable.isModified) configurable.apply()
        }
        println("[settings] ${configurable.displayName}")
        boxes.forEach { println("  [${if (it.isSelected) "x" else " "}] ${it.text}") }
    }

    /** Runs one command on the UI thread. */
    fun run(line: String) {
        val command = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "")
        val args = rest.split(' ').filter { it.isNotEmpty() }
        when (command) {
            "open" -> {
                val file = File(rest).let { if (it.isAbsolute) it else File(projectDir, rest) }
                val vf = LocalFileSystem.getInstance().findFileByIoFile(file) ?: error("No such file: $file")
                FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, vf), true)
                println("[editor] ${vf.path} opened")
            }
            "caret" -> editor().caretModel.moveToLogicalPosition(LogicalPosition(args[0].toInt(), args[1].toInt()))
            "select" -> {
                val end = offset(args[2].toInt(), args[3].toInt())
                editor().selectionModel.setSelection(offset(args[0].toInt(), args[1].toInt()), end)
                editor().caretModel.moveToOffset(end)
            }
            "type" -> {
                val editor = editor()
                val text = unescape(rest)
                // Typed text goes straight into the document, replacing the selection. In
                // IntelliJ, typing passes through TypedAction handlers and plug-ins' typed
                // handlers, so auto-closed brackets and similar effects do not happen here.
                WriteCommandAction.runWriteCommandAction(project) {
                    val selection = editor.selectionModel
                    val start = selection.selectionStart
                    editor.document.replaceString(start, selection.selectionEnd, text)
                    editor.caretModel.moveToOffset(start + text.length)
                }
            }
            "key" -> {
                val key = normalizeKey(rest)
                var bound = shortcuts.filter { it.first == key }.map { actions[it.second]!! }
                for (promoter in promoters) {
                    val promoted = promoter.promote(bound, dataContext()).orEmpty()
                    bound = promoted + bound.filter { it !in promoted }
                }
                val ran = bound.firstOrNull { perform(it) }
                println("[key] $rest -> ${ran?.let { a -> actions.entries.first { it.value === a }.key } ?: "nothing"}")
            }
            "action" -> {
                val action = actions[rest] ?: error("No action $rest")
                if (!perform(action)) println("[action] $rest is disabled")
            }
            "show" -> show()
            "notifications" -> Notifications.Bus.getShown().forEachIndexed { i, n ->
                println("[notification ${i + 1}] ${n.title}: ${n.content}" + n.actions.joinToString("") { " [${it.templatePresentation.text}]" })
            }
            "click" -> {
                val notification = Notifications.Bus.getShown()[args[0].toInt() - 1]
                val text = rest.substringAfter(' ')
                val action = notification.actions.first { it.templatePresentation.text == text }
                (action as NotificationAction).actionPerformed(event(action), notification)
            }
            "answer" -> Messages.setNextAnswer(rest)
            "widget" -> {
                val popup = widgets.first().showPopup(dataContext())
                if (args.isEmpty()) {
                    popup.actions.forEachIndexed { i, action ->
                        val e = event(action).also { action.update(it) }
                        println("[widget ${i + 1}] ${e.presentation.text}")
                    }
                } else {
                    perform(popup.actions[args[0].toInt() - 1])
                }
            }
            "settings" -> settings(args)
            "intentions" -> intentions.filter { it.isAvailable(project, editor(), psiFile()) }.forEach { println("[intention] ${it.text}") }
            "intention" -> {
                val intention = intentions.first { it.text == rest && it.isAvailable(project, editor(), psiFile()) }
                intention.invoke(project, editor(), psiFile())
            }
            "toolwindow" -> ToolWindowManager.getInstance(project).getToolWindow(rest)?.show() ?: error("No tool window $rest")
            "page" -> JBCefJSQuery.getQueries().forEach { it.receive(rest) }
            "page-html" -> File(rest).writeText(JBCefBrowser.getBrowsers().first().html)
            else -> error("Unknown command: $command")
        }
    }

    private fun psiFile(): PsiFile? =
        FileDocumentManager.getInstance().getFile(editor().document)?.let { PsiManager.getInstance(project).findFile(it) }

    /** Closes the project: listeners hear it, settings and documents are saved. */
    fun close() {
        projectListeners.forEach { it.projectClosed(project) }
        // Every widget is handed to every factory's disposeWidget. IntelliJ disposes each widget
        // only through the factory that created it.
        widgets.forEach { w -> widgetFactories.forEach { it.disposeWidget(w) } }
        ProjectManager.getInstance().projectClosed(project)
        app.saveSettings()
        FileDocumentManager.getInstance().saveAllDocuments()
    }
}

private fun onUiThread(block: () -> Unit) {
    try {
        EventQueue.invokeAndWait(block)
    } catch (e: InvocationTargetException) {
        println("[error] ${e.cause}")
    }
}

fun main(args: Array<String>) {
    var projectPath: String? = null
    var i = 0
    while (i < args.size) {
        if (args[i] == "--installed") {
            PluginManagerCore.addPlugin(IdeaPluginDescriptor(PluginId.getId(args[++i]), true))
        } else {
            projectPath = args[i]
        }
        i++
    }
    val projectDir = File(projectPath ?: run {
        System.err.println("usage: standin-ide [--installed PLUGIN_ID]... PROJECT_FOLDER")
        exitProcess(2)
    })
    require(projectDir.isDirectory) { "No such folder: $projectDir" }
    installAgent(File(System.getProperty("user.home")))
    val ide = StandinIde(projectDir)
    onUiThread {
        ide.loadPlugin()
        ide.openProject()
    }
    println("ide>")
    while (true) {
        val line = readlnOrNull()?.trimStart()?.trimEnd('\r') ?: "quit"
        when {
            line.isBlank() -> continue
            line.trim() == "quit" -> {
                onUiThread { ide.close() }
                println("[project] closed")
                exitProcess(0)
            }
            line.startsWith("wait ") -> Thread.sleep(line.substringAfter(' ').trim().toLong())
            else -> onUiThread { ide.run(line) }
        }
        println("ide>")
    }
}
