/*
 * Shows a static earning guide screen. The layout is inflated once and reused whenever the view is
 * created again, and each view creation records a screen view. The first time the fragment
 * attaches to its activity, it sets the host toolbar title; clicks are received but not acted on.
 */
package com.selrinex.cash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrora.functionutility.AppUtils;

public class HowToEarnFragment extends android.support.v4.app.Fragment implements View.OnClickListener{

    private Context context;
    private View rootView = null;
    private boolean initialized=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // rootView is a field, so when this instance creates its view again it returns the tree
        // inflated earlier instead of inflating a new one.
        if(rootView==null){
            rootView =inflater.inflate(R.layout.fragment_how_to_earn,container,false);
        }

        // Runs on every view creation, so each return to this screen is tracked again, not only
        // the first visit.
        AppUtils.trackScreen(getActivity().getApplication(),"HowToEarn");

        return rootView;
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The title is set once per instance, on a first start and on a restored one alike.
        if(!initialized) {

            initialized=true;

            context=getActivity();
            rootView = getView();
            ((HostActivity)context).setToolbarTitle("How to Earn");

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
