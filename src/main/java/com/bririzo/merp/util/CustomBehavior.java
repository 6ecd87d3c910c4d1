/*
 * Maps a configuration string to a behavior variant without regard to case.
 */
package com.bririzo.merp.util;

public enum CustomBehavior {

    MINISCHOGGI("minischoggi"),
    ONLEVEL("onlevel"),
    OPJET("opjet"),
    ALTERTECNIA("altertecnia"),
    PRO("");

    private final String name;

    public String getName() {
        return name;
    }

    CustomBehavior(String name) {
        this.name = name;
    }

    /**
     * Null or empty input, or input that matches no variant, gives PRO; for example "OnLevel"
     * gives ONLEVEL.
     */
    public static CustomBehavior get(String value) {
        if (!ValueHelper.isEmpty(value)) {
            for (CustomBehavior behavior : CustomBehavior.values()) {
                if (behavior.name.toUpperCase().equals(value.toUpperCase())) {
                    return behavior;
                }
            }
        }
        return PRO;
    }
}
