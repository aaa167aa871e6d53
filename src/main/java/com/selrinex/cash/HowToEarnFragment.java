package com.selrinex.cash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrora.functionutility.AppUtils;

public class HowToEarnFragment extends android.support.v4.app.g implements View.OnClickListener{

    /**
     * Static, so every instance shares the value set by the latest first start.
     */
    private static Context context;
    private View rootView = null;
    private boolean initialized=false;


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.a(savedInstanceState);

        if(rootView==null){
            rootView =inflater.inflate(R.layout.fragment_how_to_earn,container,false);
        }

        // Tracked on every view creation, including those that reuse the cached view.
        AppUtils.trackScreen(n().getApplication(),"HowToEarn");

        return rootView;
    }

    @Override
    public void d(android.os.Bundle savedInstanceState){
        super.d(savedInstanceState);

        // The title is set only on a first start without saved state; a restored instance leaves
        // the host's title as it is.
        if(savedInstanceState==null){
            if(!initialized) {

                initialized=true;

                context=n();
                rootView = x();
                ((HostActivity)context).setToolbarTitle("How to Earn");
                View view = rootView;

            }
        }
    }

    @Override
    public void A() {
        super.A();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void y() {

        super.y();

    }
}
