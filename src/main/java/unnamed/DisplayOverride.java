/*
 * One method giving the text a node shows instead of its value.
 */
package unnamed;

/**
 * Text a node shows in place of its rendered value.
 */
public interface DisplayOverride {

    String getHumanReadableDisplayString();
}
