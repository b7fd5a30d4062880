/*
 * Helpers for a live broadcast: sizing a 4:3 canvas, turning an on-screen region into fractional
 * crop bounds, and server calls that start a live, start a warm-up and end a live. Two
 * confirmation dialogs ask before ending or leaving a live. Every result goes through
 * LiveListener.onReturn, whose second argument carries a push URL on success or a message on
 * failure. The network methods read the session token from AppContext and report back from the
 * asynchronous HTTP handler, so callers must not expect the result before the call returns.
 */
package com.lordanor.wkb.presenter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lordanor.wkb.AppContext;
import com.loopj.android.http.AsyncHttpResponseHandler;

import net.calritix.alertdialog.AlertDialog;
import net.ixrito.api.remote.WkzjApi;
import net.ixrito.live2.common.LiveCropParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LivePresenter {
    /**
     * One callback for every operation here: startOrStop is true on success or confirm, and the
     * string slots hold URLs, a message, "cancel", an empty string or null depending on the
     * method.
     */
    public interface LiveListener {
        void onReturn(boolean startOrStop, String pushUrl, String audioPushUrl, String audioPullUrl);
    }

    /**
     * Returns the largest 4:3 box that fits in width × height, with each side rounded down to a
     * multiple of 16. For 1920×1080, the full-width height 1440 is too tall, so the box becomes
     * 1440×1080, and 1080 drops to 1072, giving [1440, 1072]; rounding each side separately means
     * the result can drift slightly from exactly 4:3.
     */
    public int[] getCanvasSize(float width, float height) {
        // The array is only a holder; both slots are overwritten below.
        int[] size = new int[]{(int) width, (int) height};
        float scanW = width;
        float scanH = 3f / 4f * scanW;
        if (scanH > height) {
            scanH = height;
            scanW = scanH / 3f * 4f;
        }

        if (scanW % 16 != 0) {
            scanW -= scanW % 16;
        }

        if (scanH % 16 != 0) {
            scanH -= scanH % 16;
        }

        size[0] = (int) scanW;
        size[1] = (int) scanH;
        return size;
    }

    // 录制屏幕数据 截图参数
    public LiveCropParams getScreenCropParams(Context context, int cropW, int cropH, int topViewH, int bottomViewH) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(dm);

        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;

        // Leftover height after both views and the crop, halved; it can go negative when the parts
        // are taller than the screen.
        float topHbottomM = (screenH - topViewH - bottomViewH - cropH) / 2.0f;
        float scanTop = topHbottomM + topViewH + bottomViewH;
        // Horizontal margin that centres cropW within the 80% of the width left after the first
        // 20%.
        float scanLeft = (screenW * 0.8f - cropW) / 2;

        float newScanLeft = 0.2f * screenW + scanLeft;
        float newScanTop = scanTop;
        float newScanRight = screenW - scanLeft;
        float newScanBottom = screenH - topHbottomM;

        float left = newScanLeft / screenW;
        float top = newScanTop / screenH;
        float w = (newScanRight - newScanLeft) / screenW;
        float h = (newScanBottom - newScanTop) / screenH;

        LiveCropParams cropParams = new LiveCropParams();
        cropParams.x = left;
        cropParams.y = top;
        cropParams.width = w;
        cropParams.height = h;
        return cropParams;
    }

    /**
     * Asks the server to start the live for courseId. Reply code 1 yields the video push URL,
     * audio push URL and audio pull URL. Code 9 passes on the server's own msg. Code 101 yields a
     * re-login message. Any other code, a JSON error or an HTTP failure yields the generic error
     * text.
     */
    public void getLivePushUrl(int courseId, final LiveListener liveListener) {
        WkzjApi.startLive(AppContext.getToken(), courseId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset.
                String jsonResult = new String(bytes);

                try {
                    JSONObject json = new JSONObject(jsonResult);
                    int code = json.getInt("code");
                    if (code == 1) {
                        // A missing data field or key throws, which the catch below reports as the
                        // generic error.
                        JSONObject data = json.getJSONObject("data");
                        String pushUrl = data.getString("pushurl");
                        String audioPushUrl = data.getString("audiopushurl");
                        String audioPullUrl = data.getString("audiourl");
                        if (liveListener != null) {
                            liveListener.onReturn(true, pushUrl, audioPushUrl, audioPullUrl);
                        }
                    } else if (code == 9) {
                        String msg = json.getString("msg");
                        if (liveListener != null) {
                            liveListener.onReturn(false, msg, null, null);
                        }
                    } else if (code == 101) {
                        if (liveListener != null) {
                            liveListener.onReturn(false, "请重新登录", null, null);
                        }
                    } else {
                        if (liveListener != null) {
                            liveListener.onReturn(false, "获取直播地址出错", null, null);
                        }
                    }
                } catch (Exception e) {
                    if (liveListener != null) {
                        liveListener.onReturn(false, "获取直播地址出错", null, null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (liveListener != null) {
                    liveListener.onReturn(false, "获取直播地址出错", null, null);
                }
            }
        });
    }

    /**
     * Shows a confirm dialog: cancel reports (false, "cancel") and the confirm button reports
     * (true, ""). Unlike the network methods, liveListener is not null-checked here, so it must be
     * non-null.
     */
    public void stopLive(Context context, final LiveListener liveListener) {
        AlertDialog alertDialog = new AlertDialog(context);
        alertDialog.setTitle("结束后将不能继续直播")
                .addCancel(new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        liveListener.onReturn(false, "cancel", null, null);
                        dialog.close();
                    }
                }).addBtn(1, "结束", new AlertDialog.BtnOnClickListener() {
            @Override
            public void onClick(AlertDialog dialog) {
                liveListener.onReturn(true, "", null, null);
                dialog.close();
            }
        });
        alertDialog.show();
    }

    /**
     * Same flow as stopLive but with a leave-room title and description; the confirm button again
     * reports (true, "") and cancel reports (false, "cancel").
     */
    public void exitLive(Context context, final LiveListener liveListener) {
        AlertDialog alertDialog = new AlertDialog(context);
        alertDialog.setTitle("退出直播间？")
                .setDesc("退出后直播将停止，您可以重新进入直播间")
                .addCancel(new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        liveListener.onReturn(false, "cancel", null, null);
                        dialog.close();
                    }
                }).addBtn(1, "退出", new AlertDialog.BtnOnClickListener() {
            @Override
            public void onClick(AlertDialog dialog) {
                liveListener.onReturn(true, "", null, null);
                dialog.close();
            }
        });
        alertDialog.show();
    }

    /**
     * Tells the server to end the live. Any HTTP success counts as done, without reading the body;
     * only an HTTP failure reports false, and all string slots are null.
     */
    public void stopLiveServer(int courseId, final LiveListener liveListener) {
        WkzjApi.endLive(AppContext.getToken(), courseId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (liveListener != null) {
                    liveListener.onReturn(true, null, null, null);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (liveListener != null) {
                    liveListener.onReturn(false, null, null, null);
                }
            }
        });
    }

    /**
     * Starts a warm-up stream for courseId. It follows the same code 1/9/101/other handling as
     * getLivePushUrl, but only the video push URL is returned and the audio slots stay null.
     */
    public void startwarmup(int courseId, final LiveListener liveListener) {
        WkzjApi.startwarmup(AppContext.getToken(), courseId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String jsonResult = new String(bytes);
                Log.d("###### s", jsonResult);

                try {
                    JSONObject json = new JSONObject(jsonResult);
                    int code = json.getInt("code");
                    if (code == 1) {
                        JSONObject data = json.getJSONObject("data");
                        String pushUrl = data.getString("pushurl");
                        if (liveListener != null) {
                            liveListener.onReturn(true, pushUrl, null, null);
                        }
                    } else if (code == 9) {
                        String msg = json.getString("msg");
                        if (liveListener != null) {
                            liveListener.onReturn(false, msg, null, null);
                        }
                    } else if (code == 101) {
                        if (liveListener != null) {
                            liveListener.onReturn(false, "请重新登录", null, null);
                        }
                    } else {
                        if (liveListener != null) {
                            liveListener.onReturn(false, "获取直播地址出错", null, null);
                        }
                    }
                } catch (Exception e) {
                    if (liveListener != null) {
                        liveListener.onReturn(false, "获取直播地址出错", null, null);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (liveListener != null) {
                    // Body can be null on a failed request, so it falls back to an empty string
                    // before logging; nothing is logged when there is no listener.
                    String jsonResult = bytes != null ? new String(bytes) : "";
                    Log.d("###### e", jsonResult);
                    liveListener.onReturn(false, "获取直播地址出错", null, null);
                }
            }
        });
    }
}
