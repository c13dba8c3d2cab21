package items;

import common.F;

import engine.SSActivity;

import game.GameState;

import interfaces.Buildable;

import objects.StaticUnit;

/**
 * Skips a number of seconds of game time for every placed unit.
 */
public class TimeWarp {
    private final int seconds;

    private TimeWarp(int seconds) {
        this.seconds = seconds;
    }

    public static TimeWarp get(int seconds) {
        return new TimeWarp(seconds);
    }

    /**
     * Advances the timers of every unit and stores the stamp of the warp.
     */
    public void use() {
        for (Buildable unit : GameState.getUnits()) {
            if (unit instanceof StaticUnit) {
                ((StaticUnit) unit).warpSeconds(seconds);
            }
        }
        SSActivity.dcm.setGameStateProperty("lastTimewarpStamp", F.getYYYYMMDDHHSS());
    }
}
