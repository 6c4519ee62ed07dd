// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.components;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the services registered for it (from plugin.xml) and creates each one once. A service whose
 * class carries @State is loaded from, and saved to, its storage file under the config folder.
 */
public abstract class ComponentManager {
    private final Map<String, String> serviceClasses = new HashMap<>();
    private final Map<String, Object> services = new HashMap<>();

    public void registerService(String serviceInterface, String serviceImplementation) {
        serviceClasses.put(serviceInterface, serviceImplementation);
    }

    public synchronized <T> T getService(Class<T> serviceClass) {
        String implName = serviceClasses.get(serviceClass.getName());
        if (implName == null) {
            return null;
        }
        Object service = services.get(implName);
        if (service == null) {
            try {
                service = instantiate(Class.forName(implName, true, serviceClass.getClassLoader()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + implName, e);
            }
            services.put(implName, service);
            loadState(service);
        }
        return serviceClass.cast(service);
    }

    protected Object instantiate(Class<?> implClass) throws ReflectiveOperationException {
        // Only a no-argument constructor is tried here; the platform also passes the Project to a
        // project service whose constructor takes one.
        return implClass.getDeclaredConstructor().newInstance();
    }

    private static File storageFile(Object service) {
        State state = service.getClass().getAnnotation(State.class);
        if (!(service instanceof PersistentStateComponent) || state == null || state.storages().length == 0) {
            return null;
        }
        // Only the first storage is used, in a folder under the user's home; the platform keeps
        // these files in the IDE's config or project folder.
        return new File(System.getProperty("user.home"), ".standin-ide/options/" + state.storages()[0].value());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void loadState(Object service) {
        File file = storageFile(service);
        if (file == null || !file.isFile()) {
            return;
        }
        // State is read and written as java.beans XML, not in the format of the platform's
        // XmlSerializer.
        try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(file), null, null, service.getClass().getClassLoader())) {
            ((PersistentStateComponent) service).loadState(decoder.readObject());
        } catch (Exception e) {
            System.err.println("Cannot read " + file + ": " + e);
        }
    }

    /** Writes the state of every persistent service created so far. */
    public synchronized void saveSettings() {
        for (Object service : services.values()) {
            File file = storageFile(service);
            if (file == null) {
                continue;
            }
            file.getParentFile().mkdirs();
            try (XMLEncoder encoder = new XMLEncoder(new FileOutputStream(file))) {
                encoder.writeObject(((PersistentStateComponent<?>) service).getState());
            } catch (IOException e) {
                System.err.println("Cannot write " + file + ": " + e);
            }
        }
    }
}
