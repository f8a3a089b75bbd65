/*
 * Robolectric tests of LocalData's CHAT common-phrase list and ROBOTDEVICE list of saved robots.
 * clear empties both before and after every test, so stored data never carries over between cases.
 */
package com.briverix.robotclient.rules;

import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.entity.RobotDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Before
    @After
    public void clear() {
        LocalData.CHAT.setCommonLanguage(new ArrayList<String>());
        LocalData.ROBOTDEVICE.clearRobotDevice();
    }

    /** Phrases are stored newest first without duplicates; a delete undone at its index restores the order. */
    @Test
    public void commonPhrasesKeepNewestFirst() {
        assertEquals(new ArrayList<String>(), LocalData.CHAT.getCommonLanguages());
        LocalData.CHAT.addCommonLanguage("hello");
        LocalData.CHAT.addCommonLanguage("wave");
        LocalData.CHAT.addCommonLanguage("dance");
        assertEquals(Arrays.asList("dance", "wave", "hello"), LocalData.CHAT.getCommonLanguages());
        // Re-adding moves the phrase to the front instead of duplicating it: [dance, wave, hello]
        // becomes [hello, dance, wave].
        LocalData.CHAT.addCommonLanguage("hello");
        assertEquals(Arrays.asList("hello", "dance", "wave"), LocalData.CHAT.getCommonLanguages());

        // dance is at index 1, so removing it and inserting it at 1 rebuilds [hello, dance, wave].
        int index = LocalData.CHAT.getCommonLanguages().indexOf("dance");
        LocalData.CHAT.removeCommonLanguage("dance");
        assertEquals(Arrays.asList("hello", "wave"), LocalData.CHAT.getCommonLanguages());
        LocalData.CHAT.addCommonLanguage(index, "dance");
        assertEquals(Arrays.asList("hello", "dance", "wave"), LocalData.CHAT.getCommonLanguages());
        // Removing an absent phrase changes nothing.
        LocalData.CHAT.removeCommonLanguage("missing");
        assertEquals(Arrays.asList("hello", "dance", "wave"), LocalData.CHAT.getCommonLanguages());
    }

    /** Devices are added in order, renamed by id keeping the rest, removed by id; a null or unknown device changes nothing. */
    @Test
    public void robotDevicesAddRenameRemoveById() {
        // With no devices stored the list is null, not empty.
        assertNull(LocalData.ROBOTDEVICE.getRobotDevices());
        LocalData.ROBOTDEVICE.addRobotDevice(new RobotDevice("robot1001", 2, null, 1000));
        LocalData.ROBOTDEVICE.addRobotDevice(new RobotDevice("robot1002", 3, null, 2000));
        // Update matches by id and takes only the name: robot1002 keeps icon 3 and bind time 2000,
        // ignoring the given 0 and 9.
        LocalData.ROBOTDEVICE.updateRobotDevice(new RobotDevice("robot1002", 0, "Lobby", 9));
        List<RobotDevice> devices = LocalData.ROBOTDEVICE.getRobotDevices();
        assertEquals("robot1001,null,2,1000;robot1002,Lobby,3,2000;", describe(devices));

        // Removal matches by id alone, so the differing name still removes robot1001. A null
        // device or unknown id changes nothing, for removal and for update alike.
        LocalData.ROBOTDEVICE.removeRobotDevice(new RobotDevice("robot1001", 0, "other", 0));
        LocalData.ROBOTDEVICE.removeRobotDevice(null);
        LocalData.ROBOTDEVICE.removeRobotDevice(new RobotDevice("robot9999", 0, null, 0));
        LocalData.ROBOTDEVICE.updateRobotDevice(new RobotDevice("robot9999", 0, "Ghost", 0));
        assertEquals("robot1002,Lobby,3,2000;", describe(LocalData.ROBOTDEVICE.getRobotDevices()));
    }

    /**
     * Writes each device as id,name,icon,bindtime; so a whole list compares as one string, with a
     * null name printed as null.
     */
    private static String describe(List<RobotDevice> devices) {
        StringBuilder text = new StringBuilder();
        for (RobotDevice device : devices) {
            text.append(device.getId()).append(',').append(device.getName()).append(',')
                    .append(device.getIconId()).append(',').append(device.getBindtime()).append(';');
        }
        return text.toString();
    }
}
