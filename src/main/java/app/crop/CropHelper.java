/*
 * Runs a pick or capture, crop, then optional compress flow from activity results.
 * onActivityResult dispatches on the request code and updates the CropParams2 that the callback
 * returns. It then either finishes at once or asks the callback to start a crop activity under
 * request code 127, whose result re-enters the same method. finishCrop hands the finished file to
 * the callback and resets the URIs for the next round.
 */
package app.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.luck.picture.lib.PictureSelector;

import java.io.File;
import java.util.UUID;

import app.ViewHost;
import app.editbar.BitmapLoader;
import app.editbar.FileUtils2;

import wkb.core2.export.Wkb;

public class CropHelper {

    public static Intent createCaptureIntent(CropParams2 cropParams) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cropParams.inputUri);
    }

    /**
     * Cancel is reported only for RESULT_CANCELED; any other non-OK code is ignored without a
     * callback. Cases that break out of the switch reach the shared tail, which finishes at once
     * when useCropIntent is false and otherwise launches the crop activity.
     */
    public static void onActivityResult(CropCallback callback, int requestCode, int resultCode, Intent result) {

        if (callback == null) {
            return;
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        final CropParams2 cropParams = callback.getCropParams();
        if (cropParams == null) {
            callback.onFailed("CropHandler's params MUST NOT be null!");
            return;
        }
        Uri inputUri;
        switch (requestCode) {
            case 129:
            case 127:
                // crop result

                if (isFileNonEmpty(cropParams.outputUri)) {
                    Log.i("####",System.currentTimeMillis()+"_06");
                    Log.d("CropHelper", "Photo cropped!");
                    finishCrop(callback, cropParams);
                    return;
                }

                Context context = callback.getCropParams().context;
                if (context != null) {
                    String errorMsg;
                    // Otherwise the returned data is copied into inputUri's path, and the break
                    // lets the tail crop or finish with that copy.
                    if (result != null && result.getData() != null) {
                        String path = FileUtils2.getPath(context, result.getData());
                        if (FileUtils2.copyFile(path, cropParams.inputUri.getPath())) {
                            break;
                        } else {
                            errorMsg = "Copy file to cached folder failed";
                        }
                    } else {
                        errorMsg = "Returned data is null " + result;
                    }
                    callback.onFailed(errorMsg);
                    return;
                } else {
                    callback.onFailed("CropHandler's context MUST NOT be null!");
                }
                break;
            case 126:
                // image picked from the gallery
                String filepath = PictureSelector.obtainMultipleResult(result).get(0).getPath();
                inputUri = Uri.parse("file://" + filepath);
                cropParams.initUris();
                cropParams.inputUri = inputUri;
                cropParams.useCropIntent = true;
                cropParams.compress = false;
                cropParams.asPng = false;
                // The suffix check ignores case, so .png and .PNG both keep as_png true; any other
                // extension sends false.
                if(filepath.toLowerCase().endsWith("png")){
                    cropParams.asPng = true;
                }
                break;
            case 125:
                // camera capture
                String path = result.getStringExtra(MediaStore.EXTRA_OUTPUT);

                if (TextUtils.isEmpty(path)) {
                    return;
                }

                inputUri = Uri.parse(path);
                cropParams.inputUri = inputUri;
                cropParams.useCropIntent = true;
                cropParams.compress = false;
                cropParams.asPng = false;
                break;
            case 128:
                break;
            case 130:
                if (cropParams.useCropIntent) {
                    break;
                }
                finishCrop(callback, cropParams);
                return;
            case 131:
                // picked image becomes the background without cropping
                String fp = PictureSelector.obtainMultipleResult(result).get(0).getPath();
                Uri nocropInputUri = Uri.parse("file://" + fp);
                Bitmap nbitmap = BitmapLoader.load(ViewHost.INSTANCE.getContext(),nocropInputUri);
                Wkb.setBackgroundBitmap(nbitmap,false);
                return;
            default:
                return;
        }

        if (!cropParams.useCropIntent) {
            Log.d("CropHelper", "Photo cropped!");
            finishCrop(callback, cropParams);
            return;
        }

        // The crop result returns as request code 127, which the first case above handles.
        callback.handleIntent(createCropIntent(cropParams), 127);

    }

    /**
     * outputUri is copied before initUris replaces both URIs, so the callback gets the file just
     * written while the params point at new files.
     */
    private static void finishCrop(CropCallback callback, CropParams2 cropParams) {
        final Uri output = Uri.parse(cropParams.outputUri.toString());
        cropParams.initUris();
        if (cropParams.compress) {
            final Uri compressOutputUri = createOutputUri();
            // Compression writes to a new random .jpg, and onCompressed receives that URI instead
            // of the crop output.
            ImageCompressor.compress(cropParams, output, compressOutputUri);
            callback.onCompressed(compressOutputUri);
        } else {
            callback.onPhotoCropped(output);
        }
    }

    /**
     * Deletes the direct children of the thumbnail cache folder and logs each outcome. Returns
     * true whenever the folder exists and can be listed, even if some deletions failed.
     */
    public static boolean clearCacheFolder() {
        final File dir = new File(StoragePaths.thumbnailImagesDir);
        if (dir.exists() && dir.listFiles() != null) {
            for (File child : dir.listFiles()) {
                String failure = child.delete() ? " succeeded" : " failed";
                Log.d("CropHelper", "Delete " + child.getAbsolutePath() + failure);
            }
            return true;
        }
        return false;
    }

    /**
     * File.length returns 0 for a missing file, so absent and empty files both give false.
     */
    public static boolean isFileNonEmpty(final Uri uri) {
        return new File(uri.getPath()).length() > 0;
    }

    private static Intent createCropIntent(CropParams2 cropParams) {
        Intent intent = new Intent("com.soundcloud.android.crop.CropImage");
        intent.putExtra("INPUT_URI", cropParams.inputUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropParams.outputUri);
        intent.putExtra("as_png", cropParams.asPng);
        intent.putExtra("multiple", cropParams.multiple);
        intent.putExtra("max_crop_count", cropParams.maxCropCount);
        return intent;
    }

    /**
     * Creates the workspace images folder if it is absent. A failed mkdirs is only logged, and a
     * URI is still returned, named by a random UUID so that each call gets a distinct file.
     */
    public static Uri createOutputUri() {
        File file = new File(StoragePaths.workspaceImagesDir);
        if (!file.exists()) {
            try {
                boolean result = file.mkdirs();
                Log.d("CropHelper", "generateUri " + file + " result: " + (result ? "succeeded" : "failed"));
            } catch (Exception e) {
                Log.e("CropHelper", "generateUri failed: " + file, e);
            }
        }

        String name = String.format("%s.jpg", UUID.randomUUID().toString());

        return Uri.fromFile(file).buildUpon().appendPath(name).build();
    }
}
