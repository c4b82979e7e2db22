/*
 * Supplies a blank placeholder page: each call to newInstance builds a new fragment whose view
 * holds nothing.
 */
package com.garvonor.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptyStatsFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public static Fragment newInstance() {
        return new EmptyStatsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created in code rather than inflated from a layout, so there is nothing to
        // size, fill or bind.
        return new View(getActivity());
    }
}
