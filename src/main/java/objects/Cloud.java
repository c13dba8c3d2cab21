package objects;

import common.F;

import drawables.Image;

import engine.GameActivity;
import engine.SSActivity;

import java.util.ArrayList;

/**
 * Clouds drifting from left to right above the island. Each crossing is one MoveModifier; when it
 * ends the cloud starts again at the left edge at a new height, size and speed.
 */
public class Cloud extends SpriteHolder {

    private static final String IMAGE = "images/cloud.png";
    /** Clouds are painted above everything else in the scene. */
    private static final int Z_INDEX = 1000000;

    private static final ArrayList<Cloud> clouds = new ArrayList<Cloud>();

    /**
     * Puts SSActivity.game.getCloudAmount() clouds in the scene, replacing those of an earlier
     * call. The first crossing of each starts at a random point on its way.
     */
    public static void spawn() {
        for (Cloud cloud : clouds) {
            cloud.removeFromScene();
        }
        clouds.clear();
        int amount = SSActivity.game.getCloudAmount();
        for (int i = 0; i < amount; i++) {
            clouds.add(new Cloud());
        }
    }

    private Cloud() {
        setSprite(Image.fromCache(IMAGE));
        setZindex(Z_INDEX);
        setPaintWhenOutsideViewport(true);
        startCrossing(F.getRandom(0, GameActivity.getBackgroundTotalWidth()));
    }

    /**
     * Starts a crossing from startX to just past the right edge, at a speed of 15 to 40 scene
     * pixels per second.
     */
    private void startCrossing(int startX) {
        float size = F.getRandom(60, 140) / 100f;
        scale(size, size);
        int endX = GameActivity.getBackgroundTotalWidth();
        int y = F.getRandom(0, GameActivity.getBackgroundTotalHeight() - getHeight());
        int pixelsPerSecond = F.getRandom(15, 40);
        int duration = (endX - startX) * 1000 / pixelsPerSecond;
        setLocation(startX, y);
        setMoveModifier(new MoveModifier(startX, y, endX, y + F.getRandom(-100, 100), duration));
    }

    @Override
    public void onSceneUpdate() {
        super.onSceneUpdate();
        if (getMoveModifier() != null && getMoveModifier().isFinished()) {
            startCrossing(-getWidth());
        }
    }
}
