/*
 * Stand-in for the card app's fragment. The card app is another program, installed beside the
 * launcher; it is not rebuilt here. This plain list (a header row, then a dozen cards) lets the
 * launcher's card page load and animate it.
 */
package com.ixlalor.card.entity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

public class CardListFragment extends Fragment {

    private Context mExternalContext;

    public CardListFragment() {
    }

    public void setExternalContext(Context context) {
        mExternalContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = new ContextThemeWrapper(mExternalContext, android.R.style.Theme_Material);
        FrameLayout root = new FrameLayout(context);
        ListView cards = new ListView(context);
        View header = new View(context);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 680));
        cards.addHeaderView(header);
        // A dozen cards, more than the screen holds, so the list scrolls as a phone's does.
        String[] titles = new String[12];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "Card " + (i + 1);
        }
        cards.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
        root.addView(cards);
        return root;
    }
}
