/*
 * Declares one no-argument tick method for implementers to define.
 */
package unnamed;

public interface Tickable
{

    void tick();
}
