/*
 * Shows the second welcome page. It binds the page's ImageView in initView, then has Glide load a
 * bundled drawable into it in initData.
 */
package rensato.com.runtai.view.splash;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import rensato.com.runtai.R;

public class WelcomeFragment2 extends BaseFragment1 {

    private ImageView welimage;

    @Override
    protected int layoutId() {
        return R.layout.fragment_welcome_fragment2;

    }

    @Override
    protected void initView(View view) {
        welimage = (ImageView) view.findViewById(R.id.welimage);
    }

    @Override
    protected void initData(Context context) {

        // welimage was bound in initView, which BaseFragment1 always calls before this method.
        Glide.with(context).load(R.drawable.image2).into(welimage);

    }


}
