/*
 * Declares one no-argument refresh method for implementing classes to supply.
 */
package game3;

public interface Refreshable {
    void refresh();
}
