// Stand-in for Minecraft's sound events: the ones the mod plays.
package net.minecraft.sounds;

/**
 * Each name is the field name in lower case, not the game's registered sound id, and nothing here
 * is registered.
 */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("amethyst_block_chime");
    public static final SoundEvent BELL_BLOCK = new SoundEvent("bell_block");
    public static final SoundEvent BELL_RESONATE = new SoundEvent("bell_resonate");
    public static final SoundEvent BLAZE_SHOOT = new SoundEvent("blaze_shoot");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = new SoundEvent("chorus_fruit_teleport");
    public static final SoundEvent CONDUIT_ACTIVATE = new SoundEvent("conduit_activate");
    public static final SoundEvent CONDUIT_AMBIENT = new SoundEvent("conduit_ambient");
    public static final SoundEvent DOLPHIN_PLAY = new SoundEvent("dolphin_play");
    public static final SoundEvent ELYTRA_FLYING = new SoundEvent("elytra_flying");
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("enderman_teleport");
    public static final SoundEvent FLINTANDSTEEL_USE = new SoundEvent("flintandsteel_use");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = new SoundEvent("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = new SoundEvent("lightning_bolt_thunder");
    public static final SoundEvent PHANTOM_SWOOP = new SoundEvent("phantom_swoop");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = new SoundEvent("player_attack_sweep");
    public static final SoundEvent PORTAL_TRIGGER = new SoundEvent("portal_trigger");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent("ui_toast_challenge_complete");
    public static final SoundEvent WARDEN_HEARTBEAT = new SoundEvent("warden_heartbeat");
    public static final SoundEvent WARDEN_SONIC_BOOM = new SoundEvent("warden_sonic_boom");
    public static final SoundEvent WARDEN_TENDRIL_CLICKS = new SoundEvent("warden_tendril_clicks");
}
