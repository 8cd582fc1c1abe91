/*
 * Fragments extending this class pass a layout resource id to the constructor; onCreateView
 * inflates it, hands the view to the subclass's initialize and then returns it, and addActivity
 * starts another activity from the host with optional extras.
 */
package com.calravo.voicecameratranslator.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    int layout;

    public BaseFragment(int layout) {
        this.layout = layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout_ attributes on the layout's root are not applied against
        // container.
        View view = inflater.inflate(layout, null);
        initialize(view);

        return view;
    }

    protected abstract void initialize(View view);

    public void addActivity(Class<?> cls){
        startActivity(new Intent(requireActivity(),cls));
    }
    public void addActivity(Class<?> cls, Bundle myBundle){
        Intent intent = new Intent(requireActivity(),cls);
        intent.putExtras(myBundle);
        startActivity(intent);
    }


}
