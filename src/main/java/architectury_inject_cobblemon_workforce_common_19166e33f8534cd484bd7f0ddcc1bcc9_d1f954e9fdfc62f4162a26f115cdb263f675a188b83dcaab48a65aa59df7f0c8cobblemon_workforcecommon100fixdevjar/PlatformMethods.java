/*
 * Reports the loader target as a fixed string: getCurrentTarget always returns "fabric" without
 * any runtime check.
 */
package architectury_inject_cobblemon_workforce_common_19166e33f8534cd484bd7f0ddcc1bcc9_d1f954e9fdfc62f4162a26f115cdb263f675a188b83dcaab48a65aa59df7f0c8cobblemon_workforcecommon100fixdevjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
