/*
 * Declares one no-argument method with no result for implementers to supply.
 */
package game2;

public interface Callback
{
	void invoke();
}
