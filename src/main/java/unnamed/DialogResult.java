/*
 * Button outcome passed to dialog listeners; Null means no button matched.
 */
package unnamed;

public enum DialogResult {
    Null,
    Cancel,
    Confirm,
}
