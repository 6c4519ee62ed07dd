// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
    private final String name;

    private DataKey(String name) { this.name = name; }

    public static <T> DataKey<T> create(String name) { return new DataKey<>(name); }

    public String getName() { return name; }

    @SuppressWarnings("unchecked")
    public T getData(DataContext dataContext) { return (T) dataContext.getData(name); }
}
