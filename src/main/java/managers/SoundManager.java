package managers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import engine.SSActivity;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Sound effects (raw resources through a SoundPool) and the looped background music (raw
 * "music" through a MediaPlayer). The on/off switches are kept in the game state as "music" and
 * "sfx" ("1" on, "0" off; on when not yet set). While paused, nothing plays.
 */
public class SoundManager {
    public static final String PROPERTY_MUSIC = "music";
    public static final String PROPERTY_SFX = "sfx";
    public static final String MUSIC_RAW_NAME = "music";

    private static SoundPool pool;
    /** SoundPool sample id per raw resource id. */
    private static final HashMap<Integer, Integer> samples = new HashMap<Integer, Integer>();
    private static final HashSet<Integer> loaded = new HashSet<Integer>();
    /** Samples asked to play before they finished loading. */
    private static final HashSet<Integer> waiting = new HashSet<Integer>();

    private static MediaPlayer music;
    private static boolean paused = false;

    private static Context getContext() {
        return SSActivity.instance.getApplicationContext();
    }

    public static boolean isMusicOn() {
        return !"0".equals(SSActivity.dcm.getGameStateProperty(PROPERTY_MUSIC, "1"));
    }

    public static boolean isSfxOn() {
        return !"0".equals(SSActivity.dcm.getGameStateProperty(PROPERTY_SFX, "1"));
    }

    public static synchronized void toggleMusic() {
        boolean on = !isMusicOn();
        SSActivity.dcm.setGameStateProperty(PROPERTY_MUSIC, on ? "1" : "0");
        if (on) {
            if (!paused) {
                startMusic();
            }
        } else {
            stopMusic();
        }
    }

    public static synchronized void toggleSfx() {
        boolean on = !isSfxOn();
        SSActivity.dcm.setGameStateProperty(PROPERTY_SFX, on ? "1" : "0");
        if (!on && pool != null) {
            pool.autoPause();
        }
    }

    /**
     * Plays a raw resource by name, e.g. "build"; unknown names play nothing.
     */
    public static void playSfx(String name) {
        Context context = getContext();
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (resId != 0) {
            playSfx(resId);
        }
    }

    /**
     * Plays a raw resource (R.raw.*) once, when sound effects are on. The first call for a sound
     * loads it and plays it as soon as it is loaded.
     */
    public static synchronized void playSfx(int resId) {
        if (!isSfxOn() || paused) {
            return;
        }
        if (pool == null) {
            createPool();
        }
        Integer sample = samples.get(resId);
        if (sample == null) {
            sample = pool.load(getContext(), resId, 1);
            samples.put(resId, sample);
            waiting.add(sample);
        } else if (loaded.contains(sample)) {
            pool.play(sample, 1f, 1f, 1, 0, 1f);
        } else {
            waiting.add(sample);
        }
    }

    private static void createPool() {
        pool = new SoundPool.Builder()
          .setMaxStreams(4)
          .setAudioAttributes(new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build())
          .build();
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                synchronized (SoundManager.class) {
                    if (status == 0) {
                        loaded.add(sampleId);
                        if (waiting.remove(sampleId) && isSfxOn() && !paused) {
                            soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                        }
                    } else {
                        waiting.remove(sampleId);
                    }
                }
            }
        });
    }

    private static void startMusic() {
        if (music == null) {
            Context context = getContext();
            int resId = context.getResources().getIdentifier(MUSIC_RAW_NAME, "raw", context.getPackageName());
            if (resId == 0) {
                return;
            }
            // create() returns null when the player cannot be prepared
            music = MediaPlayer.create(context, resId);
            if (music == null) {
                return;
            }
            music.setLooping(true);
        }
        if (!music.isPlaying()) {
            music.start();
        }
    }

    private static void stopMusic() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
    }

    /**
     * Pauses the music and the playing effects (e.g. while an ad or another app is in front).
     */
    public static synchronized void pause() {
        paused = true;
        if (music != null && music.isPlaying()) {
            music.pause();
        }
        if (pool != null) {
            pool.autoPause();
        }
    }

    /**
     * Ends a pause: the music (re)starts when it is on, and paused effects go on.
     */
    public static synchronized void resume() {
        paused = false;
        if (isMusicOn()) {
            startMusic();
        }
        if (pool != null && isSfxOn()) {
            pool.autoResume();
        }
    }
}
