// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.lang;

import java.util.HashMap;
import java.util.Map;

/** A language, known by its id: "kotlin", "JAVA", "Python", "TEXT", ... */
public class Language {
    private static final Map<String, Language> languages = new HashMap<>();
    private final String id;

    private Language(String id) { this.id = id; }

    public static synchronized Language findLanguageByID(String id) {
        return languages.computeIfAbsent(id, Language::new);
    }

    /** The language of a file name's extension. */
    public static Language forFileName(String name) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        switch (ext) {
            case "kt": case "kts": return findLanguageByID("kotlin");
            case "java": return findLanguageByID("JAVA");
            case "py": return findLanguageByID("Python");
            case "js": case "mjs": return findLanguageByID("JavaScript");
            case "ts": return findLanguageByID("TypeScript");
            case "go": return findLanguageByID("go");
            case "rs": return findLanguageByID("Rust");
            case "xml": return findLanguageByID("XML");
            case "json": return findLanguageByID("JSON");
            case "md": return findLanguageByID("Markdown");
            default: return findLanguageByID("TEXT");
        }
    }

    public String getID() { return id; }

    @Override
    public String toString() { return "Language: " + id; }
}
