/*
 * Shows one video's photo across the whole page and opens MvPlayAct2 for that video when the image
 * is tapped. newInstance stores the VideoList in the fragment arguments, and onCreate reads it
 * back. onCreateView then builds the layout in code, loads the picture with Universal Image Loader
 * and attaches the click listener.
 */
package com.ixbetia.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixbetia.ui.activity.MvPlayAct2;
import com.ixbetia.config.Define;
import com.ixbetia.model.VideoList;
import com.ixbetia.util.AnimateFirstDisplayListener;

/**
 * Full-size image of one VideoList; tapping it opens MvPlayAct2 for that video.
 */
public class OnlineMusicScrollFragment extends Fragment {
        /**
         * Argument key under which newInstance stores the serialized VideoList object itself.
         */
        public static final String KEY_URl = "key_url";
        private Context mContext;
        private VideoList video = null;
        
        /**
         * Instances should come from this factory, because onCreate reads the video from
         * getArguments() and needs the bundle set here. Arguments set this way are kept when the
         * framework re-creates the fragment.
         */
        public static OnlineMusicScrollFragment newInstance(VideoList video) {
            OnlineMusicScrollFragment fragment = new OnlineMusicScrollFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_URl, video);
            fragment.setArguments(bundle);
            return fragment;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity captured here is used later by the click listener as the Intent's
            // context.
            mContext = getActivity();
            video = (VideoList) getArguments().getSerializable(KEY_URl);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout rl = new RelativeLayout(getActivity());
            rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            ImageView img = new ImageView(getActivity());
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            
            // The picture comes from getPhotourl with the shared Define.options1 display options,
            // and a new AnimateFirstDisplayListener is attached for each load.
            ImageLoader.getInstance().displayImage(video.getPhotourl(), img, Define.options1, new AnimateFirstDisplayListener() );
            
            rl.addView(img, lp1);
            img.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MvPlayAct2.class);
                    Bundle bundle = new Bundle();
                    // This is the same "VideoList" key OMLVideoFragment uses, so MvPlayAct2
                    // receives the item the same way from both screens.
                    bundle.putSerializable("VideoList", video);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    
                }
            });
            return rl;
        }
        
}
