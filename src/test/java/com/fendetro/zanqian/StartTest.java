/*
 * Checks that launching the main activity with an empty token selects the square tab and lists a
 * wish created on the server just before.
 */
package com.fendetro.zanqian;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fendetro.zanqian.constants.StaticConstant;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheSquareWithTheServersWishes() throws Exception {
        login();
        createWish("环游世界", "5000.0");
        // Clearing the token makes the launch run with no session.
        StaticConstant.token = "";
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        RecyclerView list = main.findViewById(R.id.rv_square);
        waitFor(() -> shows(list, "环游世界"));
        assertTrue(main.findViewById(R.id.main_square).isSelected());
    }
}
