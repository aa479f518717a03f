package com.galtelio.mailbox;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host configuration: replaces Robolectric's TabHost shadows so that the real TabHost code runs. */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
