package com.zalrolia.hkflight.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Makes Glide generate its API for this app as ImageLoader. */
@GlideModule(glideName = "ImageLoader")
public final class HKFlightGlideModule extends AppGlideModule {
}
