package app.dialog;

/**
 * Animation resource IDs as fixed integers. They must equal the app's generated resource IDs, or
 * AnimationLoader.loadAnimation will fail to find or will load the wrong animation. CustomAlertDialog uses
 * dialog_in.
 */
public final class AnimRes { 
	 
	public static final int abc_fade_in = 2130771970; 
	public static final int abc_fade_out = 2130771971; 
	public static final int abc_grow_fade_in_from_bottom = 2130771972; 
	public static final int abc_popup_enter = 2130771973; 
	public static final int abc_popup_exit = 2130771974; 
	public static final int abc_shrink_fade_out_from_bottom = 2130771975; 
	public static final int abc_slide_in_bottom = 2130771976; 
	public static final int abc_slide_in_top = 2130771977; 
	public static final int abc_slide_out_bottom = 2130771978; 
	public static final int abc_slide_out_top = 2130771979; 
	public static final int abc_tooltip_enter = 2130771980; 
	public static final int abc_tooltip_exit = 2130771981; 
	public static final int design_bottom_sheet_slide_in = 2130771983; 
	public static final int design_bottom_sheet_slide_out = 2130771984; 
	public static final int design_snackbar_in = 2130771985; 
	public static final int design_snackbar_out = 2130771986; 
	public static final int dialog_in = 2130771987; 
	public static final int dialog_out = 2130771988; 
	public static final int pophidden_anim = 2130772006; 
	public static final int popshow_anim = 2130772007; 
	 
}
