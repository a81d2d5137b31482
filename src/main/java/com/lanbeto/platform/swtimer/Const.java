package com.lanbeto.platform.swtimer;

/**
 * Defines constants for the Software Timer subsystem
 */
public class Const {
    /**
     * The invalid timer ID. This value should be used when initializing
     * a String to hold a timer ID that is not known.
     */
    public static final String InvalidTimerId() {
        return "";
    }
    
    /**
     * The only constructor is private, so no code outside Const can create an instance. The class
     * is used only through its static InvalidTimerId method.
     */
    private Const() {
        // Prevents direct instantiation.
    }
}
