/*
 * Declares nine named int constants, ascending from 0x7f0e0000 to 0x7f0e000a with 0x7f0e0005 and
 * 0x7f0e0007 unheld. The shared upper bits 0x7f0e keep them apart from DrawableIds and ViewIds
 * values.
 */
package app.dialog;

public final class MipmapIds {
  public static final int camera_close=0x7f0e0000;

  public static final int camera_swap=0x7f0e0001;

  public static final int camera_zoom_in=0x7f0e0002;

  public static final int camera_zoom_out=0x7f0e0003;

  public static final int ic_launcher=0x7f0e0004;

  public static final int ic_launcher_round=0x7f0e0006;

  public static final int qrcode_default_grid_scan_line=0x7f0e0008;

  public static final int qrcode_default_scan_line=0x7f0e0009;
  public static final int round_corner_progress_icon = 0x7f0e000a;
}
