package com.tellelin.android.data;

/**
 * A scenario the user can switch on or off. Filled by Gson.
 */
public class ScenarioTO {

    /**
     * Missing keys leave 0, null or false, so an absent active flag reads as off.
     */
    private long scenarioId;
    private String name;
    private boolean active;

    public long getScenarioId() {
        return scenarioId;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }
}
