/*
 * Holds integer identifiers for animation resources as static final fields of a class that is
 * never instantiated, so callers read them directly as R$anim.name. Most fields receive their
 * value in the declaration. Nine cj_pay fields are instead declared blank and set once in the
 * static block below when the class initializes. No field changes after that.
 */
package com.bytedance.gromore;

public final class R$anim {
    /**
     * Private, so no instance is ever made and the class only carries its static fields.
     */
    private R$anim() {
    }

    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * Blank final: the compiler requires it to be assigned exactly once in the static block, and
     * other classes read it at run time instead of inlining a value.
     */
    public static final int cj_pay_activity_add_in_animation;
    public static final int cj_pay_activity_fade_in_animation;
    public static final int cj_pay_activity_fade_out_animation;
    public static final int cj_pay_activity_remove_out_animation;
    /**
     * Given inline, yet it sits between static-block values: 2130771999 just before and 2130772001
     * just after. The cj_pay group therefore runs from 2130771996 through 2130772006 without gaps.
     */
    public static final int cj_pay_expo_easeout_interpolator = 2130772000;
    public static final int cj_pay_fragment_down_out_animation;
    public static final int cj_pay_fragment_up_in_animation;
    public static final int cj_pay_quadratic_easein_interpolator = 2130772003;
    public static final int cj_pay_slide_in_from_bottom_with_bezier;
    public static final int cj_pay_slide_out_to_bottom_with_bezier;
    public static final int cj_pay_slide_right_in;
    /**
     * The ec_ values run contiguously from 2130772015 to 2130772031.
     */
    public static final int ec_alpha_in = 2130772015;
    public static final int ec_alpha_out = 2130772016;
    public static final int ec_base_enter = 2130772017;
    public static final int ec_base_exit = 2130772018;
    public static final int ec_bottom_in = 2130772019;
    public static final int ec_bottom_out = 2130772020;
    public static final int ec_commerce_activity_in = 2130772021;
    public static final int ec_commerce_activity_out = 2130772022;
    public static final int ec_commerce_pre_out = 2130772023;
    public static final int ec_pop_bottom_in = 2130772024;
    public static final int ec_pop_bottom_out = 2130772025;
    public static final int ec_pop_slide_in = 2130772026;
    public static final int ec_pop_slide_out = 2130772027;
    public static final int ec_slide_in = 2130772028;
    public static final int ec_slide_out = 2130772029;
    public static final int ec_zoom_in = 2130772030;
    public static final int ec_zoom_out = 2130772031;
    public static final int shopping_popup_fade_in = 2130772047;
    public static final int shopping_popup_fade_out = 2130772048;
    public static final int tt_text_animation_x_in = 2130772057;
    public static final int tt_text_animation_y_in = 2130772058;
    public static final int tt_text_animation_y_out = 2130772059;
    /**
     * Declared last but numbered 2130771994 and 2130771995, below the cj_pay range, so declaration
     * order does not follow value order.
     */
    public static final int bullet_bottom_dialog_enter = 2130771994;
    public static final int bullet_bottom_dialog_exit = 2130771995;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Each assignment here covers one blank final above, and dropping any of them leaves that
        // field unassigned so the class fails to compile.
        cj_pay_activity_add_in_animation = 2130771996;
        cj_pay_activity_fade_in_animation = 2130771997;
        cj_pay_activity_fade_out_animation = 2130771998;
        cj_pay_activity_remove_out_animation = 2130771999;
        cj_pay_fragment_down_out_animation = 2130772001;
        cj_pay_fragment_up_in_animation = 2130772002;
        cj_pay_slide_in_from_bottom_with_bezier = 2130772004;
        cj_pay_slide_out_to_bottom_with_bezier = 2130772005;
        cj_pay_slide_right_in = 2130772006;
    }
}
