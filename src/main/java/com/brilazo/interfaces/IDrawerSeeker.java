package com.brilazo.interfaces;

import android.net.Uri;

/** Told by each birth-announcement preview page when its image file is ready. */
public interface IDrawerSeeker {
	void next(int position, Uri uri);
}
