/*
 * Shows one image full screen in a title-less dialog, loading it with Picasso from the web or from
 * a local file depending on the string passed to the constructor. Loading happens in onCreate, so
 * nothing is fetched until the dialog is first created.
 */
package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.squareup.picasso.Picasso;

import java.io.File;

import talrifen.associates.advocates.R;

public class ImageZoom_Dialog extends Dialog {

    public Context c;
    String mUrl="";
    TouchImageView img_fullscreen;
    public ImageZoom_Dialog(Context context,String Url) {
        super(context);
        mUrl=Url;
        c=context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fullscreenimage_dialog);
        // Stretches the dialog window to the full screen width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        img_fullscreen=(TouchImageView)findViewById(R.id.img_fullscreen);

        // Any string containing "http" counts as remote, which already covers "https", and spaces
        // are encoded as %20 before loading. Anything else is taken as a file path, and a file
        // that does not exist leaves the view empty.
        if (mUrl.toLowerCase().contains("http") || mUrl.toLowerCase().contains("https"))
        {
            mUrl=mUrl.replace(" ","%20");
            Picasso.get().load(mUrl).into(img_fullscreen);
        }
        else {
            File imgFile = new File(mUrl);
            if (imgFile.exists()) {
                Picasso.get().load(imgFile).into(img_fullscreen);
            }
        }

    }
}
