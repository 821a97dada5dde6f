package com.peldatia.bandpix;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.peldatia.util.image.ZipModelLoader;

import java.io.InputStream;

public class BandPixGlideModule implements com.bumptech.glide.e.a_2 {

    @Override
    public void a(Context context, h_2 builder) {
        builder.a(com.bumptech.glide.load.a_2.PREFER_ARGB_8888);
    }

    @Override
    public void a(Context context, g_2 registry) {
        // Lets a ZipEntryModel be used as an image model, read as an InputStream through
        // ZipModelLoaderFactory.
        registry.a(ZipModelLoader.ZipEntryModel.class, InputStream.class, new ZipModelLoader.ZipModelLoaderFactory());

    }
}
