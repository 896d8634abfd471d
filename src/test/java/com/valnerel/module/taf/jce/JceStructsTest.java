package com.valnerel.module.taf.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.net.valnerel.push.protocal.AppUseInfo;
import cn.net.valnerel.push.protocal.HeaderMoHead;
import cn.net.valnerel.push.protocal.HeaderMtBody;
import cn.net.valnerel.push.protocal.HitsMoBody;
import com.valnerel.support.dps.task.AppBaseTask;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JceStructsTest {

    private static <T extends JceStruct> T roundTrip(JceStruct from, T to) {
        to.readFrom(new JceInputStream(from.toByteArray()));
        return to;
    }

    private static AppUseInfo app(String pkg, String count) {
        AppUseInfo info = new AppUseInfo();
        info.setPackageName(pkg);
        info.setClassName(pkg + ".Main");
        info.setLastTime("2026-12-10");
        info.setCount(count);
        return info;
    }

    @Test
    public void listOfStructsRoundTrips() {
        HitsMoBody hits = new HitsMoBody();
        hits.setList(Arrays.asList(app("com.a", "3"), app("com.b", "70000")));

        List<AppUseInfo> read = roundTrip(hits, new HitsMoBody()).getList();

        assertTrue(read instanceof ArrayList);
        assertEquals(2, read.size());
        assertEquals("com.b", read.get(1).getPackageName());
        assertEquals("com.b.Main", read.get(1).getClassName());
        assertEquals("70000", read.get(1).getCount());
        assertEquals("", read.get(0).getJsonString());
    }

    @Test
    public void unknownFieldsOfANewerStructAreSkippedWholeNestedStructsIncluded() {
        AppUseInfo newer = new AppUseInfo() {
            @Override
            public void writeTo(JceOutputStream os) {
                super.writeTo(os);
                os.write(app("com.nested", "1"), 5);
                os.write("later", 6);
            }
        };
        newer.setPackageName("com.a");
        newer.setClassName("com.a.Main");
        newer.setLastTime("2026-12-11");
        newer.setCount("2");
        HitsMoBody hits = new HitsMoBody();
        hits.setList(Arrays.asList(newer, app("com.b", "70000")));

        List<AppUseInfo> read = roundTrip(hits, new HitsMoBody()).getList();

        assertEquals("com.a", read.get(0).getPackageName());
        assertEquals("com.b", read.get(1).getPackageName());
        assertEquals("70000", read.get(1).getCount());
    }

    @Test
    public void absentOptionalTagKeepsItsDefaultAndAbsentRequiredTagThrows() {
        JceOutputStream os = new JceOutputStream();
        os.write("v1,v2", 0);
        for (int tag = 1; tag <= 7; tag++) {
            os.write(tag * 1000, tag);
        }
        os.write("ignored", 9);
        HeaderMtBody body = new HeaderMtBody();
        body.readFrom(new JceInputStream(os.toByteArray()));
        assertEquals("v1,v2", body.getPaVersion());
        assertEquals(7000, body.getContentRetryCount());
        assertEquals(0, body.getUnitInterval());

        JceOutputStream missing = new JceOutputStream();
        missing.write("v1", 0);
        missing.write(5, 2);
        try {
            new HeaderMtBody().readFrom(new JceInputStream(missing.toByteArray()));
            throw new AssertionError("tag 1 is required");
        } catch (JceDecodeException expected) {
            assertTrue(expected.getMessage().contains("tag: 1"));
        }
    }

    @Test
    public void structWithFifteenOrMoreTagsRoundTrips() {
        HeaderMoHead head = new HeaderMoHead(new AppBaseTask());
        head.setApp_name("launcher");
        head.setApp_version(-40000);
        head.setLanguage("fr");
        head.setCountry("CA");
        head.setIsSystem(1);
        head.setDensityDpi("480");

        HeaderMoHead read = roundTrip(head, new HeaderMoHead(new AppBaseTask()));

        assertEquals("launcher", read.getApp_name());
        assertEquals(-40000, read.getApp_version());
        assertEquals("fr", read.getLanguage());
        assertEquals("CA", read.getCountry());
        assertEquals(1, read.getIsSystem());
        assertEquals("480", read.getDensityDpi());
        assertEquals("", read.getUser_name());
    }
}
