package net.brivaria.mrkq8;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

//the category listing, showing the section_title it is given; its own content lies outside this code
public class CategoryListing extends Fragment {

    public CategoryListing() {
        super(R.layout.screen);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        ((TextView) view).setText(getArguments().getString("section_title"));
    }
}
