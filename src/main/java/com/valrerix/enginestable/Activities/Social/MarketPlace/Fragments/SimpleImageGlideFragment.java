/*
 * Shows one image whose source comes from the "url" argument. onCreateView inflates fragment_sigf
 * and reads the argument. If a context is present, it loads the image through
 * ImageUtils.setFromFile with center crop, a failed-load placeholder and full disk caching.
 * Without arguments it only prints a message and returns the empty layout.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

public class SimpleImageGlideFragment extends Fragment
{




    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_sigf, container, false);


        Context context = getContext();

        String url = null;
        if(getArguments() != null)
        {
            // A missing "url" key yields null, which is passed on unchanged to the image loader.
            url = getArguments().getString("url");

            if(context != null)
            {
                createView(rootView, url, context);
            }

        }else
        {
            System.out.println("FATAL ERROR WITH ARGUMENTS");
        }



        return rootView;
    }

    private void createView(View view, String url, Context context)
    {

        if(context != null)
        {
            // DiskCacheStrategy.ALL keeps both the source data and the transformed image on disk,
            // so the same url can later be served from the disk cache.
            ImageUtils.setFromFile((ImageView) view.findViewById(R.id.image), url, context, new RequestOptions().centerCrop().error(R.drawable.package_failedload), DiskCacheStrategy.ALL);
        }
    }
}
