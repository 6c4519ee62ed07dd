// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.project.Project;

public class InspectionProjectProfileManager {
    private static final InspectionProjectProfileManager instance = new InspectionProjectProfileManager();

    public static InspectionProjectProfileManager getInstance(Project project) { return instance; }

    public InspectionProfileImpl getCurrentProfile() { return InspectionProfileImpl.getInstance(); }
}
