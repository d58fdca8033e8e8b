package net.brivaria.mrkq8;

import androidx.fragment.app.Fragment;

//the search screen; its own content lies outside this code
public class SearchFragment extends Fragment {

    public SearchFragment() {
        super(R.layout.screen);
    }
}
