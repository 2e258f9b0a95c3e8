/*
 * Declares a single no-argument refresh callback for implementing classes to supply.
 */
package app.ui;

public interface Refreshable {
   void refresh();
}
