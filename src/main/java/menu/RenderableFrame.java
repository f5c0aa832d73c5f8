package menu;

/**
 * A screen that shows itself in the main window.
 */
public interface RenderableFrame {
    /**
     * Each screen draws its own content into the main window when this is called.
     */
    void render();
}
