/*
 * Declares one operation, close, for objects that can be shut down.
 */
package app.ui;

public interface Closeable
{
  public void close();
}
