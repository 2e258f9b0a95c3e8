/*
 * Declares one no-argument tick callback for implementing types to supply.
 */
package game3;

public interface Tickable {

   void tick();
}
