/*
 * Shows a single line of text taken from the fragment arguments, falling back to a fixed default
 * when no arguments bundle is set. build supplies the "Nothing to show..." text through the
 * arguments.
 */
package fr.renteren.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.renteren.R;

/**
 * A placeholder fragment. Can be used as a dummy fragment for tabs with no data.
 */
public class StaticTextFragment extends Fragment {

    /**
     * The fragment argument holding the text to display.
     */
    public static final String ARG_MAIN_TEXT = "main_text";

    /**
     * Used only when the fragment has no arguments bundle at all.
     */
    private static final String DEFAULT_TEXT = "Coming soon…";
    private static final String NOTHING_TO_SHOW = "Nothing to show...";

    public StaticTextFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_section_dummy, container, false);
        String mainText = DEFAULT_TEXT;

        Bundle arguments = getArguments();

        if(arguments != null) {
            // If arguments exist but lack ARG_MAIN_TEXT, getString returns null and the default is
            // not applied.
            mainText = arguments.getString(ARG_MAIN_TEXT);
        }

        TextView dummyTextView = rootView.findViewById(android.R.id.text1);
        dummyTextView.setText(mainText);
        return rootView;
    }

    public static Fragment build() {
        Fragment fragment = new StaticTextFragment();
        Bundle arguments = new Bundle();
        // Fragments from build always carry NOTHING_TO_SHOW, so DEFAULT_TEXT applies only to
        // fragments made with the bare constructor.
        arguments.putString(StaticTextFragment.ARG_MAIN_TEXT, NOTHING_TO_SHOW);
        fragment.setArguments(arguments);
        return fragment;
    }
}
