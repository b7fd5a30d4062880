/*
 * Groups 36 named int constants in one holder that cannot be instantiated, so callers can refer to
 * each shader by name instead of by raw number. The names come in 18 pairs, each with a frag and a
 * vert entry, built from the words anim, light, texture and colors, plus skybox and light2 pairs.
 * They are compile-time constants, so javac copies their values into each class that uses them,
 * and changing a value means recompiling those users.
 */
package app.render;

public final class ShaderIds {
    /**
     * Values run consecutively from 0x7f0f000c to 0x7f0f002f, one step per constant, in the
     * alphabetical order of the names. Keeping that order means a name inserted in the middle
     * shifts every later value by one.
     */
    public static final int shader_anim_colors_frag = 0x7f0f000c;
    public static final int shader_anim_colors_vert = 0x7f0f000d;
    public static final int shader_anim_frag = 0x7f0f000e;
    public static final int shader_anim_light_colors_frag = 0x7f0f000f;
    public static final int shader_anim_light_colors_vert = 0x7f0f0010;
    public static final int shader_anim_light_frag = 0x7f0f0011;
    public static final int shader_anim_light_texture_colors_frag = 0x7f0f0012;
    public static final int shader_anim_light_texture_colors_vert = 0x7f0f0013;
    public static final int shader_anim_light_texture_frag = 0x7f0f0014;
    public static final int shader_anim_light_texture_vert = 0x7f0f0015;
    public static final int shader_anim_light_vert = 0x7f0f0016;
    public static final int shader_anim_texture_colors_frag = 0x7f0f0017;
    public static final int shader_anim_texture_colors_vert = 0x7f0f0018;
    public static final int shader_anim_texture_frag = 0x7f0f0019;
    public static final int shader_anim_texture_vert = 0x7f0f001a;
    public static final int shader_anim_vert = 0x7f0f001b;
    public static final int shader_colors_frag = 0x7f0f001c;
    public static final int shader_colors_vert = 0x7f0f001d;
    public static final int shader_frag = 0x7f0f001e;
    public static final int shader_light2_frag = 0x7f0f001f;
    public static final int shader_light2_vert = 0x7f0f0020;
    public static final int shader_light_colors_frag = 0x7f0f0021;
    public static final int shader_light_colors_vert = 0x7f0f0022;
    public static final int shader_light_frag = 0x7f0f0023;
    public static final int shader_light_texture_colors_frag = 0x7f0f0024;
    public static final int shader_light_texture_colors_vert = 0x7f0f0025;
    public static final int shader_light_texture_frag = 0x7f0f0026;
    public static final int shader_light_texture_vert = 0x7f0f0027;
    public static final int shader_light_vert = 0x7f0f0028;
    public static final int shader_skybox_frag = 0x7f0f0029;
    public static final int shader_skybox_vert = 0x7f0f002a;
    public static final int shader_texture_colors_frag = 0x7f0f002b;
    public static final int shader_texture_colors_vert = 0x7f0f002c;
    public static final int shader_texture_frag = 0x7f0f002d;
    public static final int shader_texture_vert = 0x7f0f002e;
    public static final int shader_vert = 0x7f0f002f;

    /**
     * The private constructor blocks instances, because the class only serves as a namespace for
     * static constants.
     */
    private ShaderIds() {}
}
