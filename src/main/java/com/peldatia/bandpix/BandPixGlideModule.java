/*
 * Glide module that makes decoded bitmaps prefer ARGB_8888 and registers the zip loader, so a
 * ZipEntryModel loads as an InputStream read from an entry inside an archive.
 */
package com.peldatia.bandpix;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.peldatia.util.image.ZipModelLoader;

import java.io.InputStream;

public class BandPixGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        registry.register(ZipModelLoader.ZipEntryModel.class, InputStream.class, new ZipModelLoader.ZipModelLoaderFactory());

    }
}
