/*
 * Declares a single no-argument update() method with no return value.
 */
package unnamed;

public interface Updatable {
    void update();
}
