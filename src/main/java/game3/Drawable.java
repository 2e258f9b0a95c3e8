package game3;

/**
 * Implemented by widgets that paint themselves; LayoutGroup calls draw() on each visible child
 * after the refresh pass.
 */
public interface Drawable {
    /**
     * Runs after the refresh pass, so it can rely on the layout already being up to date.
     */
    void draw();
}
