package com.belvarel.launcher;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class LauncherChannelTest extends ChannelTestBase {
    @Test
    public void readyDeliversHomePress() {
        ChannelTestBase.Reply reply = call("axial/launcher", "getBattery", null);
        assertEquals(true, reply.done);
        System.err.println("battery " + reply.value);
        call("axial/launcher", "ready", null);
        assertEquals(1, pushes("homePressed").size());
    }
}
