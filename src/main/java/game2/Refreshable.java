package game2;

/** Interface for objects that can be refreshed. */
public interface Refreshable {
   /**
    * Redraws or reloads the object's current state.
    */
   void refresh();
}
