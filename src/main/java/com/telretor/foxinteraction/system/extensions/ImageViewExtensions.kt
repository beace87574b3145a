/*
 * Glide loading helpers for ImageView, one overload per source type: a nullable URL string, a
 * File, a URI and a Drawable. Each overload builds a request tied to the view's context and shows
 * the launcher icon while loading and on failure. Each one then places the result into the
 * receiver view.
 */
package com.telretor.foxinteraction.system.extensions

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.telretor.foxinteraction.R

import java.io.File
import java.net.URI

/**
 * Carga las imagenes del ImageView
 */
fun ImageView.loadImage(url: String?) {
    Glide.with(context)
            .load(url)
            .centerCrop()
            .error(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
            .placeholder(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
            .crossFade()
            .fitCenter()
            .into(this)
}

/**
 * Carga las imagenes del ImageView
 */
fun ImageView.loadImage(file: File) {
    // Same request chain as the URL overload, with a local file as the source.
    Glide.with(context)
            .load(file)
            .centerCrop()
            .error(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
            .placeholder(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
            .crossFade()
            .fitCenter()
            .into(this)
}

/**
 * Carga las imagenes del ImageView
 */
fun ImageView.loadImage(uri: URI) {
    // Same request chain as the URL overload, with a URI as the source.
    Glide.with(context)
            .load(uri)
            .centerCrop()
            .error(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
            .placeholder(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
            .crossFade()
            .fitCenter()
            .into(this)
}

/**
 * Carga las imagenes del ImageView
 */
fun ImageView.loadImage(drawable: Drawable) {
    // This overload decodes to a bitmap through asBitmap and, unlike the other three, does not
    // cross-fade.
    Glide.with(context)
            .load(drawable)
            .asBitmap()
            .centerCrop()
            .error(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
            .placeholder(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
            .fitCenter()
            .into(this)
}
