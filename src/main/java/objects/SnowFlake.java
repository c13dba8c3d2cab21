/*
 * Animates a falling snow flake. Its height is computed from elapsed game time instead of being
 * moved each frame. Each flake gets a random column, size and fall speed. Once it drops below the
 * scene it restarts just above the top, with a new size and speed in the same column.
 */
package objects;

import common.F;

import drawables.Image;

import engine.GameActivity;

import game.Game;

public class SnowFlake extends SpriteHolder {

    private int speed;
    private int sceneWidth;
    private int sceneHeight;
    private int startX;
    private int startY;
    private long startTime;

    public SnowFlake(){
        this.setSprite(Image.fromCache("images/snow.png"));
        sceneWidth = GameActivity.getBackgroundTotalWidth();
        sceneHeight = GameActivity.getBackgroundTotalHeight();
        startX = F.getRandom(0,sceneWidth);
        startY = F.getRandom(-100,sceneHeight);
        startTime = Game.getTimePassedMillis();
        init();
    }

    private void init(){
        int factor = F.getRandom(0,100);
        // Factor 0–100 gives scale 0.4–1.4. speed is the milliseconds taken to fall one scene
        // height, from 65000 at factor 0 to 15000 at factor 100. Larger flakes therefore fall
        // faster. For example, factor 50 gives scale 0.9 and 40000 ms.
        float scale = ((float)factor + 40.0f)/100.0f;
        scale(scale, scale);
        speed = (100 - factor) * 500 + 15000;
    }

    public int getX(){
        return startX;
    }

    public int getY(){
        // Falls linearly. For example, with a scene height of 1000 and a speed of 40000, 20000 ms
        // after the start the flake is 500 below startY.
        return (int)(startY + (Game.getTimePassedMillis() - startTime) * sceneHeight / speed);
    }

    @Override
    public void onSceneUpdate(){
        if(Game.isLoadingCompleted()){
            if(getY() > sceneHeight){
                // Restarting at the negative height hides the flake fully above the top edge
                // before it falls back in.
                startY = -getHeight();
                startTime = Game.getTimePassedMillis();
                init();
            }
            super.onSceneUpdate();
        }
    }

}
