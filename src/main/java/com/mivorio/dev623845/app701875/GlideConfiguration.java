package com.mivorio.dev623845.app701875;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
	@Override
	public final void a(GlideBuilder builder) {
		 // Decodes images as ARGB_8888 for full colour and alpha, at four bytes per pixel.
		 builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
