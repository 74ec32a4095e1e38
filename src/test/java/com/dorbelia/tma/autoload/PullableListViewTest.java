/*
 * Drives a PullableListView with an empty adapter through its footer states and reads the footer's
 * load-state text after each call. The footer is fetched at adapter position 0 because no data
 * rows come before it.
 */
package com.dorbelia.tma.autoload;

import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.goodsfd.R;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class PullableListViewTest extends AppTest {

    @Test
    public void footerFollowsLoadAndFinishStates() {
        PullableListView lv = new PullableListView(app());
        lv.setAdapter(new ArrayAdapter<String>(app(), android.R.layout.simple_list_item_1, new ArrayList<String>()));
        TextView state = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.loadstate_tv);
        String more = app().getString(R.string.more), finish = app().getString(R.string.finish);

        lv.finishLoading(2);
        assertEquals(finish, state.getText().toString());
        lv.setAllCount(30);
        assertEquals(more, state.getText().toString());
        lv.finishLoading(2);
        lv.finishLoading(1);
        assertEquals(finish, state.getText().toString());
        lv.finishLoading(0);
        assertEquals(more, state.getText().toString());

        // After loadingFail the fail text is still shown at 999 ms of main-Looper time and turns
        // back into the more text at exactly 1000 ms.
        lv.loadingFail();
        assertEquals(app().getString(R.string.fail), state.getText().toString());
        idleFor(999);
        assertEquals(app().getString(R.string.fail), state.getText().toString());
        idleFor(1);
        assertEquals(more, state.getText().toString());
    }
}
