/*
 * Robolectric tests of the local chat screen, talking to a FakeRobot. Each test gets a new robot
 * on port 20006 and a new MainActivity, and both are torn down afterwards. send types into the
 * input box and clicks send. chat reads back the text of each chat list item. The tests cover free
 * text, incoming voice and crash messages, common phrases, and the ultrasonic query.
 */
package com.briverix.robotclient.local;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.briverix.lerist.utils.LSoundPoolPlayer;
import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.MainActivity;
import com.briverix.robotclient.fragment.home.HomeLocalControlFragemnt;
import com.briverix.robotclient.fragment.home.local.LocalControlFragemnt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.briverix.robotclient.local.FakeRobot.find;
import static com.briverix.robotclient.local.FakeRobot.item;
import static com.briverix.robotclient.local.FakeRobot.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LocalChatTest {
    private FakeRobot robot;
    private ActivityController<MainActivity> app;
    private MainActivity main;
    private EditText input;

    /**
     * The robot binds the port before the app starts; tearDown closes it first, so the next test's
     * constructor can bind it again.
     */
    @Before
    public void setUp() throws Exception {
        robot = new FakeRobot();
        app = FakeRobot.start();
        main = app.get();
        input = (EditText) main.findViewById(R.id.f_home_local_control_et_input);
    }

    @After
    public void tearDown() throws Exception {
        robot.close();
        FakeRobot.stop(app);
    }

    /**
     * Idling the looper runs the work the click posted before the caller checks results.
     */
    private void send(String text) {
        input.setText(text);
        main.findViewById(R.id.f_home_local_control_btn_send).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads every adapter position through item(), so all items must be bound; the lists in these
     * tests are short enough for that.
     */
    private List<String> chat() {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.f_home_local_control_lrv_chat);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) item(main, R.id.f_home_local_control_lrv_chat, i).findViewById(R.id.i_conversation_tv_text)).getText().toString());
        }
        return texts;
    }

    /** Typed text reaches the robot and the chat, robot lines show, voice text fills the input, crash notices alert; empty or unlinked input sends nothing. */
    @Test
    public void localChat() throws Exception {
        // Before any link exists, sending only shows a toast and leaves the typed text in place.
        send("hello");
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        assertEquals("hello", input.getText().toString());

        robot.connect(main);
        // Blank input; the none check below proves it never reached the robot.
        send("   ");
        send("hello");
        assertEquals("hello", robot.await("^hello$"));
        robot.send("hi phone");
        until("chat", () -> chat().size() == 2);
        assertEquals("[hello, hi phone]", chat().toString());
        assertEquals("", input.getText().toString());
        // Only the blank-line check matters here, since await already removed "hello".
        robot.none("^\\s*$");

        // A voice-platform action fills the input box instead of adding a chat line; the final
        // size check of 2 confirms this.
        robot.send("{\"type\":\"from_voice_platform\",\"time\":1,\"args\":{\"content\":\"go left\"}}");
        until("voice text", () -> "go left".equals(input.getText().toString()));
        // The sound player is private in the local control fragment, which is a child of the home
        // fragment, so it is reached by reflection.
        Object player = FakeRobot.field(LocalControlFragemnt.class, "lSoundPoolPlayer").get(FakeRobot.fragment(FakeRobot.fragment(
                main.getSupportFragmentManager(), HomeLocalControlFragemnt.class).getChildFragmentManager(), LocalControlFragemnt.class));
        SoundPool pool = (SoundPool) FakeRobot.field(LSoundPoolPlayer.class, "sp").get(player);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.msg_hint));

        // A crash notice with direction "forward" shows the 前方有障碍! snackbar, vibrates and adds no
        // chat line.
        robot.send("{\"type\":\"notify_crash\",\"time\":1,\"args\":{\"derection\":\"forward\"}}");
        until("crash snackbar", () -> find(main.getWindow().getDecorView(), "前方有障碍!") != null);
        // The snackbar's own view is the grandparent of its text view; its background color is
        // checked.
        View bar = (View) find(main.getWindow().getDecorView(), "前方有障碍!").getParent().getParent();
        assertEquals(0xFFFF5454, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(100, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(2, chat().size());
    }

    /** Chat lines added to common phrases come newest first, a tap fills the input, a long press deletes with undo, copy copies; none stored shows a toast. */
    @Test
    public void commonPhrases() throws Exception {
        // Menu position 1 opens the common phrases; none are stored yet, since start() emptied
        // them.
        item(main, R.id.f_home_local_control_lrv_menu, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("暂无常用语", ShadowToast.getTextOfLatestToast());

        robot.connect(main);
        robot.send("good morning");
        robot.send("see you");
        until("chat", () -> ((RecyclerView) main.findViewById(R.id.f_home_local_control_lrv_chat)).getAdapter().getItemCount() == 2);
        // An extra idle so the items added to the list are laid out before item() looks them up.
        ShadowLooper.idleMainLooper();
        // Menu id 1 adds the long-pressed line to common phrases and id 0 copies it: first "good
        // morning", then "see you", then "good morning" is copied.
        chatMenu(0, 1);
        chatMenu(1, 1);
        chatMenu(0, 0);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("good morning", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ViewGroup tags = (ViewGroup) main.findViewById(R.id.tg_comm_language);
        // "see you" was added last and comes first, so new phrases go to the front.
        assertEquals("[see you, good morning]", tags(tags));
        find(tags, "good morning").performClick();
        assertEquals("good morning", input.getText().toString());

        // A long press deletes the tag at once; the snackbar's 撤销 action puts it back in its old
        // place.
        find(tags, "see you").performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[good morning]", tags(tags));
        find(main.getWindow().getDecorView(), "撤销").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[see you, good morning]", tags(tags));
    }

    /**
     * Long-presses a chat item and calls the popup's listener directly with the menu item whose id
     * is menuItem.
     */
    private void chatMenu(int position, int menuItem) {
        item(main, R.id.f_home_local_control_lrv_chat, position).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Tag texts in child order, formatted like List.toString for direct comparison.
     */
    private static String tags(ViewGroup tags) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            texts.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return texts.toString();
    }

    /** Typing 获取超声波 asks the robot for csb and toasts its answer; other text asks nothing. */
    @Test
    public void ultrasonicQuery() throws Exception {
        robot.connect(main);
        String radar = "{\"left\":3000,\"middle\":3000,\"right\":3000}";
        // Sets the answer the robot gives to a "csb" request.
        robot.answers.put("csb", radar);
        // Ordinary text is sent as a plain line and asks for nothing, so the robot receives no csb
        // request.
        send("ultrasonic");
        robot.await("^ultrasonic$");
        robot.none("csb");

        // Only this exact phrase makes the app send a csb request; the answer string then shows
        // unchanged as a toast.
        send("获取超声波");
        robot.await("\"request\":\"csb\"");
        until("toast", () -> radar.equals(ShadowToast.getTextOfLatestToast()));
    }
}
