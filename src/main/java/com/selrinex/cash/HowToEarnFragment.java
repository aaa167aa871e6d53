package com.selrinex.cash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrora.functionutility.AppUtils;

public class HowToEarnFragment extends android.support.v4.app.Fragment implements View.OnClickListener{

    /**
     * Static, so every instance shares the value set by the latest first start.
     */
    private static Context context;
    private View rootView = null;
    private boolean initialized=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if(rootView==null){
            rootView =inflater.inflate(R.layout.fragment_how_to_earn,container,false);
        }

        // Tracked on every view creation, including those that reuse the cached view.
        AppUtils.trackScreen(getActivity().getApplication(),"HowToEarn");

        return rootView;
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The title is set only on a first start without saved state; a restored instance leaves
        // the host's title as it is.
        if(savedInstanceState==null){
            if(!initialized) {

                initialized=true;

                context=getActivity();
                rootView = getView();
                ((HostActivity)context).setToolbarTitle("How to Earn");
                View view = rootView;

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

    }
}
