package com.lanbeto.platform.swtimer;

/**
 * The result of an operation performed on a TimerNotifier.
 */
public enum Result {
    /**
     * The operation was performed successfully
     */
    Ok,
    /**
     * The operation failed
     */
    Fail;
    
    /**
     * Turns an ordinal back into its constant. getEnumConstants returns constants in declaration
     * order, so 0 gives Ok and 1 gives Fail. Reordering the constants changes the mapping. Any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    static private Result from_ordinal(int ordinal) {
        return Result.class.getEnumConstants()[ordinal];
    }
    
}
