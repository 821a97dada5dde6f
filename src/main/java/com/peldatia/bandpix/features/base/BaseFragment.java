package com.peldatia.bandpix.features.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base for the app's fragments: onCreateView inflates the subclass's layout and binds its views
 * with ButterKnife; the binding is released in onDestroyView. Subclasses name their layout
 * through getLayoutResId or getLayoutId; 0 leaves the view to the subclass.
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    protected int getLayoutResId() {
        return getLayoutId();
    }

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = getLayoutResId();
        if (layoutRes == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(layoutRes, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
