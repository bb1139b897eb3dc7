package com.synerex.inapp;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part of a run. Starts the backend stand-in, launches SplashActivity as
 * Android does (location allowed and on), starts the activity it opens and prints the main screen.
 * Run with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity main = App.launch();

        System.out.println("== Menu");
        RecyclerView menu = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            // Menu rows are expected to match config.lista_sezioni index for index. If they did
            // not, the marker would print beside the wrong row.
            boolean selected = config.lista_sezioni.get(i).getSelezionata();
            System.out.println((selected ? " > " : "   ") + App.text(App.row(menu, i), R.id.txtTitolo));
        }
        System.out.println("== Home cards");
        RecyclerView cards = main.findViewById(R.id.recyclerViewIntornoAMe);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            View card = App.row(cards, i);
            System.out.println("   " + App.text(card, R.id.textTitoloCard) + "  " + App.text(card, R.id.textDistanzaCard));
        }
        System.out.println("== Footer");
        ViewPager footer = main.findViewById(R.id.view_pagerPOI);
        for (int i = 0; i < footer.getAdapter().getCount(); i++) {
            // Pages are built through the adapter, so every footer page prints, not only those the
            // pager has already laid out.
            View card = (View) footer.getAdapter().instantiateItem(App.container(), i);
            System.out.println("   " + ((TextView) card.findViewById(R.id.textTitoloCard)).getText());
        }
    }
}
