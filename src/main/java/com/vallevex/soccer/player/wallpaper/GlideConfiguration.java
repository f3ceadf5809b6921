package com.vallevex.soccer.player.wallpaper;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
    @Override
    public final void a(final GlideBuilder builder)
    {
        // Decodes images at 32 bits per pixel, trading memory for color depth.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
