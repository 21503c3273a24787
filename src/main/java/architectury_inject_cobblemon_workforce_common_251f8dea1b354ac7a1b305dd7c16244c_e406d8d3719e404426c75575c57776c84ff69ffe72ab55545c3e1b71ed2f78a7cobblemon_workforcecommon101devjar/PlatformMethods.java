/*
 * Reports the current target platform as the constant string "neoforge", with no state or inputs.
 */
package architectury_inject_cobblemon_workforce_common_251f8dea1b354ac7a1b305dd7c16244c_e406d8d3719e404426c75575c57776c84ff69ffe72ab55545c3e1b71ed2f78a7cobblemon_workforcecommon101devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
