// Stand-in for the Android-Image-Cropper library's CropImage: only the three static methods the
// app calls, written from those calls (no registry serves the library).
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public final class CropImage {

	private CropImage() {}

	/** True when the manifest declares CAMERA but it is not granted (a capture intent would then fail). */
	public static boolean isExplicitCameraPermissionRequired(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) return false;
		try {
			String[] pedidos = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			return pedidos != null && Arrays.asList(pedidos).contains(Manifest.permission.CAMERA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The picked image's Uri. The app's camera intents set no output file (the capture comes back
	 * as the "data" thumbnail), so a capture or a result without data gives null.
	 */
	public static Uri getPickImageResultUri(Context context, Intent data) {
		if (data == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction())) return null;
		return data.getData();
	}

	/** True for a content Uri while READ_EXTERNAL_STORAGE is not granted. */
	public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
		return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}
}
