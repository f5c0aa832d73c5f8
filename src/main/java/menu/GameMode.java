package menu;

import java.io.Serializable;
import java.util.Objects;

/**
 * The labyrinth to play: best of ten at the default size, or a custom size with an optional text
 * written in walls.
 */
public class GameMode implements Serializable {
    private boolean bestOfTenMode;
    /**
     * The best-of-ten size. The custom constructor always overwrites both sides.
     */
    private int width = 800;
    private int height = 600;
    private String text;

    public GameMode() {
        bestOfTenMode = true;
    }

    /**
     * A null or empty text means no text.
     */
    public GameMode(int width, int height, String text) {
        this.width = width;
        this.height = height;
        // Turning "" into null makes equals, hashCode and the serialized string treat no text one
        // way.
        this.text = text == null || text.isEmpty() ? null : text;
    }

    public boolean isBestOfTenMode() {
        return bestOfTenMode;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    /**
     * Four ';'-separated fields: "0" for a custom mode (then width, height and text), "1" for best
     * of ten. The coordinator's "createLobby" reads them back.
     */
    public String getCustomSerializedString() {
        // Best of ten gives "1;800;600;". new GameMode(1000, 700, "hi") gives "0;1000;700;hi". The
        // fourth field is empty when there is no text.
        return (bestOfTenMode ? "1" : "0") + ";" + width + ";" + height + ";" + (text == null ? "" : text);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GameMode)) return false;
        GameMode gameMode = (GameMode) o;
        return bestOfTenMode == gameMode.bestOfTenMode && width == gameMode.width && height == gameMode.height
                && Objects.equals(text, gameMode.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bestOfTenMode, width, height, text);
    }
}
