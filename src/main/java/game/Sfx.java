/*
 * Static shortcuts that each play one raw sound resource through SoundManager, so callers name the
 * effect instead of the resource id.
 */
package game;

import com.sparklingsociety.cigbasis.R;

import managers.SoundManager;

public class Sfx
{
    public static void cashRegister()
    {
        SoundManager.playSfx(R.raw.cash_register);
    }

    /**
     * The construction cue plays the upgrade resource, and bulldozer plays the demolish resource.
     */
    public static void construction()
    {
        SoundManager.playSfx(R.raw.upgrade);
    }

    public static void bulldozer()
    {
        SoundManager.playSfx(R.raw.demolish);
    }
    
    public static void fairy()
    {
        SoundManager.playSfx(R.raw.fairy);
    }
    
    public static void applause()
    {
        SoundManager.playSfx(R.raw.applause);
    }
    
    public static void carHorn()
    {
        SoundManager.playSfx(R.raw.car_horn);
    }
}
