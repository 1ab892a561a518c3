/*
 * Holds a profile's email, with a getter and no setter.
 */
package sollebex.nikunj.nikads.view.model;

public class UserDetail {
    private String email;

    public String getEmail() {
        return email;
    }
}
