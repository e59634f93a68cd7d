/*
 * A fragment built without a layout file. newInstance stores the message and the drawable id in
 * the arguments bundle. onCreateView reads them back and builds a centred vertical LinearLayout
 * with the image above the text. Because the values live in the arguments, the system can rebuild
 * the fragment after recreation using the no-argument constructor.
 */
package com.b5d.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b5d.android.util.LogUtils;

/**
 * A placeholder showing an image above a message.
 */
public class EmptyFragment extends Fragment {
    public static final String TAG = LogUtils.makeLogTag(EmptyFragment.class);

    public static EmptyFragment newInstance(String message, int imageRes) {
        EmptyFragment fragment = new EmptyFragment();
        Bundle args = new Bundle();
        // These keys must match the keys read in onCreateView.
        args.putString("message", message);
        args.putInt("image", imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(getActivity());
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        // Without arguments, as when the fragment is made with the plain constructor, the image
        // and text are added empty.
        if (getArguments() != null) {
            image.setImageResource(getArguments().getInt("image"));
            text.setText(getArguments().getString("message"));
        }
        layout.addView(image);
        layout.addView(text);
        return layout;
    }
}
