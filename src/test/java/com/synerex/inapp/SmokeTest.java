package com.synerex.inapp;

import static org.junit.Assert.assertNotNull;

import com.synerex.inapp.model.Sezione;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        assertNotNull(Robolectric.buildActivity(SplashActivity.class).setup().get());
        config.lista_sezioni = new ArrayList<>();
        config.lista_sezioni.add(new Sezione("Intorno a me", "sez_intorno", 1, 6));
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
