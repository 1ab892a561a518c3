/*
 * Callback that receives the result of a connectivity check, as Isonline delivers it.
 */
package sollebex.nikunj.nikads.view.i;

public interface NetworkAvailable {
    void isAvailable(boolean isAvailable);
}
