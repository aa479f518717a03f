package com.galtelio.mailbox.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;

import com.galtelio.mailbox.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartActivityTest extends AppTest {
    StartActivity start() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return start;
    }

    @Test
    public void withoutLoginStartEndsInChoose() throws Exception {
        waitForStart(start(), ChooseActivity.class);
    }

    @Test
    public void savedLoginOpensTheFiveMainTabs() throws Exception {
        String phone = newPhone();
        addUser(phone, "pw1");
        saveLogin(phone, "pw1");
        waitForStart(start(), FragmentPage0.class);
        FragmentPage0 main = Robolectric.buildActivity(FragmentPage0.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
    }
}
