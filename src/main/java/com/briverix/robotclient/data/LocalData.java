/*
 * Local cache built on LLocalData and split into three static holders: USER, ROBOTDEVICE and CHAT.
 * Each holder opens its own LocalData under its own key on the App instance. Each instance is
 * created when its holder class first initializes, so App.getInstance() must already be usable by
 * then. List entries are read, changed in memory and written back whole with put, which makes
 * every change a read-modify-write of the entire list.
 */
package com.briverix.robotclient.data;

import android.content.Context;

import com.briverix.lerist.data.LLocalData;
import com.briverix.robotclient.App;
import com.briverix.robotclient.entity.RobotDevice;
import com.briverix.robotclient.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存数据存储管理类
 */

public class LocalData extends LLocalData {


    public LocalData(Context context) {
        super(context);
    }

    public LocalData(Context context, String key) {
        super(context, key);
    }

    /**
     * 用户信息
     */
    public static class USER {

        private static final String KEY_USER = "user";

        private static final String KEY_USERINFO = "userInfo";

        /**
         * Created when USER is first touched, not when LocalData itself is.
         */
        private static LocalData localData = new LocalData(App.getInstance(), KEY_USER);

        /**
         * 是否登录
         */
        public static boolean isLogined() {
            // Reads the cached entry again on every call. After removeUserInfo this returns false.
            UserInfo userInfo = getUserInfo();
            return userInfo != null;
        }

        /**
         * 保存UserInfo
         */
        public static void putUserInfo(UserInfo userInfo) {
            localData.put(KEY_USERINFO, userInfo);
        }

        /**
         * 获取缓存用户信息
         */
        public static UserInfo getUserInfo() {
            return localData.get(KEY_USERINFO, UserInfo.class);
        }

        /**
         * 释放userInfo
         */
        public static void removeUserInfo() {
            localData.remove(KEY_USERINFO);
        }
    }

    /**
     * 设备信息
     */
    public static class ROBOTDEVICE {

        private static final String KEY = "robotdevice";

        private static LocalData localData = new LocalData(App.getInstance(), KEY);

        private static final String KEY_ROBOT = "robot";


        /**
         * Starts a new list when nothing is stored yet. Nothing checks ids, so adding the same
         * device twice stores it twice.
         */
        public static void addRobotDevice(RobotDevice robotDevice) {
            List<RobotDevice> robotDevices = getRobotDevices();
            if (robotDevices == null) robotDevices = new ArrayList<>();
            robotDevices.add(robotDevice);
            localData.put(KEY_ROBOT, robotDevices);
        }

        public static void removeRobotDevice(RobotDevice robotDevice) {
            List<RobotDevice> robotDevices = getRobotDevices();
            // Returns without writing when nothing is stored or the argument is null.
            if (robotDevices == null || robotDevice == null) return;
            // Only the first entry with a matching id is removed. For example, ids [a, b, a] minus
            // a become [b, a].
            for (int i = 0; i < robotDevices.size(); i++) {
                if (robotDevices.get(i).getId().equals(robotDevice.getId())) {
                    robotDevices.remove(i);
                    break;
                }
            }
            localData.put(KEY_ROBOT, robotDevices);
        }

        public static void clearRobotDevice() {
            localData.remove(KEY_ROBOT);
        }

        /**
         * Copies only the name onto the first stored entry with the same id. The argument's other
         * fields are not used.
         */
        public static void updateRobotDevice(RobotDevice robotDevice) {
            List<RobotDevice> robotDevices = getRobotDevices();
            if (robotDevices == null || robotDevice == null) return;
            for (int i = 0; i < robotDevices.size(); i++) {
                RobotDevice temp = robotDevices.get(i);
                if (temp.getId().equals(robotDevice.getId())) {
                    temp.setName(robotDevice.getName());
                    break;
                }

            }
            // The list is written back even when no id matched, and it is then unchanged.
            localData.put(KEY_ROBOT, robotDevices);
        }

        /**
         * May return null when nothing has been stored. addRobotDevice handles that case, and
         * removeRobotDevice and updateRobotDevice return early on it.
         */
        public static List<RobotDevice> getRobotDevices() {
            return localData.getArray(KEY_ROBOT, RobotDevice.class);
        }

        /**
         * Deletes the same robot list as clearRobotDevice.
         */
        public static void removeUserInfo() {
            localData.remove(KEY_ROBOT);
        }

    }

    /**
     * 聊天相关
     */
    public static class CHAT {
        private static final String KEY = "chat";
        private static LocalData localData = new LocalData(App.getInstance(), KEY);

        private static final String KEY_COMMON_LANGUAGE = "common_language";

        public static List<String> getCommonLanguages() {
            // Unlike getRobotDevices, this never returns null: an empty cache gives an empty list.
            List<String> languages = localData.getArray(KEY_COMMON_LANGUAGE, String.class);
            if (languages == null) {
                languages = new ArrayList<>();
            }
            return languages;
        }

        /**
         * Moves the phrase to the front without duplicating it. For example, [x, y, z] plus z
         * becomes [z, x, y].
         */
        public static void addCommonLanguage(String language) {
            List<String> array = getCommonLanguages();
            if (array.contains(language)) {
                array.remove(language);
            }
            array.add(0, language);
            localData.put(KEY_COMMON_LANGUAGE, array);
        }

        /**
         * position is applied after the old copy is removed. For example, [x, y, z] with (2, x)
         * becomes [y, z] and then [y, z, x]. A position outside 0 to the new size throws
         * IndexOutOfBoundsException.
         */
        public static void addCommonLanguage(int position, String language) {
            List<String> array = getCommonLanguages();
            if (array.contains(language)) {
                array.remove(language);
            }
            array.add(position, language);
            localData.put(KEY_COMMON_LANGUAGE, array);
        }

        /**
         * Writes the list back even when the phrase was absent.
         */
        public static void removeCommonLanguage(String language) {
            List<String> array = getCommonLanguages();
            if (array.contains(language)) {
                array.remove(language);
            }
            localData.put(KEY_COMMON_LANGUAGE, array);
        }

        /**
         * Replaces the whole stored list with the given one.
         */
        public static void setCommonLanguage(List<String> array) {
            localData.put(KEY_COMMON_LANGUAGE, array);
        }

        /**
         * Pinning a phrase is the same as adding it, which moves it to the top.
         */
        public static void stickCommonLanguage(String language) {
            addCommonLanguage(language);
        }


    }


}
