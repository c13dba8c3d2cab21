package gui;

/**
 * The former social options window. Only its name is checked by the tutorial; the social panel is
 * NewSocialOptions, and nothing opens this one.
 */
public class SocialOptions {
}
