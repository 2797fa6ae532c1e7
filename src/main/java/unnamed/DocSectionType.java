/*
 * Two plain constants, with no fields or behaviour attached.
 */
package unnamed;

/** The kinds of section in a shell method's help: prose, or an example script. */
public enum DocSectionType {
    DESCRIPTION, EXAMPLE
}
