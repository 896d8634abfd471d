package com.valnerel.widget.searchbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.valnerel.launcher3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchBarActivityTest {

    @Test
    public void enterOrTheIconSearchesTheWordWithTheDefaultEngine() {
        SearchBarActivity activity = Robolectric.buildActivity(SearchBarActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.searchbar_activity_edit);

        edit.setText("robots");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent viewed = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("http://google.com?q=robots", viewed.getDataString());

        edit.setText("tea");
        activity.findViewById(R.id.searchbar_activity_img).performClick();
        assertEquals("http://google.com?q=tea", shadowOf(activity).getNextStartedActivity().getDataString());

        edit.setText("fish & chips #1?");
        activity.findViewById(R.id.searchbar_activity_img).performClick();
        assertEquals("fish & chips #1?", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("q"));
    }
}
