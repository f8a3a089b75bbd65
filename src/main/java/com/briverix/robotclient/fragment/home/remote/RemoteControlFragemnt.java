/*
 * Drives a remote-control screen for one robot. It shows the robot's video, a chat list, a mode
 * selector, a slide-in bar of preset actions, and a menu panel holding two joysticks and saved
 * phrases, while radar overlays flag obstacles. Three presenters from getPresenters report back
 * through the view callbacks, and most callbacks post their view work with runOnUiThread. onStart
 * shows a connecting dialog and asks easePresenter for Monitoring mode after 500 ms; connection
 * and mode callbacks then update tv_video_hint and the dialogs, and rebind the video views through
 * getOppositeSv. Joystick moves send motion strings through RobotRemoteMotioner, and forward
 * motion is refused while the middle radar alarm has set isStopUp.
 */
package com.briverix.robotclient.fragment.home.remote;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briverix.lerist.adapter.LRecyclerViewAdapter;
import com.briverix.lerist.fragment.LMVPFragment;
import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.utils.ClipboardUtils;
import com.briverix.lerist.utils.LProgressDialog;
import com.briverix.lerist.utils.LVibrator;
import com.briverix.lerist.utils.Lerist;
import com.briverix.lerist.utils.ListUtils;
import com.briverix.lerist.utils.ScreenUtils;
import com.briverix.lerist.utils.TimeUtils;
import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.lerist.widget.LRecyclerView;
import com.briverix.lerist.widget.LToast;
import com.briverix.lerist.widget.RockerView;
import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.LoginActivity;
import com.briverix.robotclient.dialog.ScenesDialog;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.entity.Function;
import com.briverix.robotclient.entity.Radar;
import com.briverix.robotclient.entity.RobotDevice;
import com.briverix.robotclient.fragment.menu.MenuCommonLangueFragment;
import com.briverix.robotclient.fragment.menu.MenuFuncFragment;
import com.briverix.robotclient.fragment.menu.MenuRobotControlFragment;
import com.briverix.robotclient.presenter.ConversationPresenter;
import com.briverix.robotclient.presenter.EasePresenter;
import com.briverix.robotclient.presenter.RadarPresenter;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.robot.RobotRemoteMotioner;
import com.briverix.robotclient.utils.LSnackbar;
import com.briverix.robotclient.view.IConversationView;
import com.briverix.robotclient.view.IEaseView;
import com.briverix.robotclient.view.IRadarView;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.socks.library.KLog;
import com.superrtc.sdk.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 远程操控
 */

public class RemoteControlFragemnt extends LMVPFragment implements IConversationView, IEaseView, IRadarView {

    @BindView(R.id.f_home_remote_control_sv_opposite)
    EMOppositeSurfaceView sv_opposite;

    /**
     * Holds the remote-video view. getOppositeSv empties this container and adds a new view on
     * each connect and each mode change.
     */
    @BindView(R.id.f_home_remote_control_fl_sv_opposite)
    FrameLayout fl_sv_opposite;

    /**
     * Local video view. onModeChanged sizes it to fill its parent in VideoCall mode and shrinks it
     * to 1 by 1 pixel in every other mode.
     */
    @BindView(R.id.f_home_remote_control_sv_local)
    EMLocalSurfaceView sv_local;


    /**
     * The parent of this view is the radar overlay container, which switchContentView shows in
     * place of the chat list while a call is active.
     */
    @BindView(R.id.l_giv_radar_floor)
    GifImageView lGivRadarFloor;

    /**
     * Visible only while onObstacle reports a mild alarm. switchContentView(TYPE_CONTENTVIEW_CHAT)
     * hides this view's parent.
     */
    @BindView(R.id.l_giv_radar_floor_static)
    ImageView lGivRadarFloorStatic;

    /**
     * The six red and yellow radar GIFs are toggled by the left, middle and right obstacle
     * callbacks: red follows isAlarm and yellow follows isAlarmMild.
     */
    @BindView(R.id.l_giv_radar_middle_red)
    GifImageView lGivRadarMiddleRed;

    @BindView(R.id.l_giv_radar_right_red)
    GifImageView lGivRadarRightRed;

    @BindView(R.id.l_giv_radar_left_yellow)
    GifImageView lGivRadarLeftYellow;

    @BindView(R.id.l_giv_radar_middle_yellow)
    GifImageView lGivRadarMiddleYellow;

    @BindView(R.id.l_giv_radar_right_yellow)
    GifImageView lGivRadarRightYellow;

    @BindView(R.id.l_giv_radar_left_red)
    GifImageView lGivRadarLeftRed;


    /**
     * Chat list fed by recyclerViewAdapter. It scrolls to the newest message after each add.
     */
    @BindView(R.id.f_home_remote_control_lrv_chat)
    LRecyclerView lrv_chat;

    @BindView(R.id.f_home_remote_control_et_input)
    EditText et_input;

    /**
     * Status line for the connection and mode results. Failures, rejects and disconnects show it;
     * onConnecting and onConnected hide it again.
     */
    @BindView(R.id.f_home_remote_control_tv_video_hint)
    TextView tv_video_hint;

    /**
     * Mode selector. Its listener maps each checked button to a mode string passed to
     * easePresenter.switchMode.
     */
    @BindView(R.id.f_remote_control_rg_mode)
    RadioGroup rg_mode;

    @BindView(R.id.f_remote_control_btn_switch_camera)
    ImageView btn_switch_camera;

    /**
     * Its checked state tracks whether the function bar is slid in: openFuncBar checks it and
     * closeFuncBar unchecks it.
     */
    @BindView(R.id.l_control_func_ctv_btn_func)
    CheckedTextView btn_func;

    @BindView(R.id.l_control_func_lrv_func)
    LRecyclerView lrv_func;

    /**
     * Holds three menu fragments at indices 0 to 2, in the order they are added in initMenuPanel.
     * That order matches the icon order in lrv_menu.
     */
    @BindView(R.id.f_home_remote_control_lfc_menu_panel)
    LFragmentContainer lfc_menu_panel;

    /**
     * Horizontal icon strip. Tapping icon i opens or closes panel fragment i.
     */
    @BindView(R.id.f_home_remote_control_lrv_menu)
    LRecyclerView lrv_menu;
    /**
     * Stop string of the two-value function item that is currently on. The next tap on any
     * function item sends it first and clears it.
     */
    private String lastFuncStopCmd;


    /**
     * The opposite video view currently inside fl_sv_opposite, or null before the first
     * getOppositeSv call.
     */
    EMOppositeSurfaceView oppositeSurfaceView;
    /**
     * Chat adapter, created in initView and appended to by addMessage and onMessageReceived.
     */
    private LRecyclerViewAdapter<EMMessage> recyclerViewAdapter;
    private EasePresenter easePresenter;
    private boolean isSwitching;
    /**
     * Alert shown by onDisconnected. dismissAlertDialog closes it before a new alert replaces it.
     */
    private AlertDialog mDisconnectedDialog;
    /**
     * Alert shown by onConnectionFailed. onConnectionReject reuses it when it is still on screen.
     */
    private AlertDialog mUnconnectDialog;
    private LRecyclerViewAdapter<Integer> menuAdapter;
    /**
     * True while the menu panel is shown. The icon tint and the tap-to-close check both read it.
     */
    private boolean isMenuOpening;
    private MenuCommonLangueFragment menuCommonLangueFragment;
    private MenuRobotControlFragment menuRobotControlFragment;
    /**
     * Mirrors the latest middle-radar isAlarm. While true, the joystick's up direction only
     * vibrates and sends nothing.
     */
    private boolean isStopUp;
    /**
     * Runs onStart's delayed Monitoring request, which onStop cancels if it has not run yet.
     */
    private final Handler mStartHandler = new Handler();

    /**
     * Keeps the EasePresenter in a field, because mode switching and the delayed Monitoring call
     * in onStart go through it. The conversation and radar presenters are reached only through
     * their callbacks.
     */
    @Override
    public IPresenter[] getPresenters() {
        easePresenter = new EasePresenter(this);
        return new IPresenter[]{new ConversationPresenter(this), easePresenter, new RadarPresenter(this, false)};
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opts this fragment into options-menu callbacks from its host.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_control, container, false);
        // Binds every @BindView field and @OnClick method to this view. The init methods called in
        // onActivityCreated rely on those fields being set.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView reads the RobotDevice argument and creates the chat adapter. initFunc and
        // initMenuPanel then build the function bar and the menu panel.
        initView();
        initFunc();
        initMenuPanel();
    }


    /**
     * Builds the icon strip and the three-fragment panel, and wires phrase taps and deletes plus
     * both joysticks. It ends by opening the control panel at index 0.
     */
    private void initMenuPanel() {
        menuAdapter = new LRecyclerViewAdapter<Integer>(context) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.item_input_menu;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewAdapter.LRecyclerViewHolder viewHolder, int itemPosition, Integer itemData) throws Exception {
                viewHolder.setImageResource(R.id.i_input_menu_iv_icon, itemData);
                carbon.widget.ImageView imageView = viewHolder.getView(R.id.i_input_menu_iv_icon, carbon.widget.ImageView.class);
                imageView.setImageResource(itemData);
                // An icon is tinted as focused only when the panel is open and showing that icon's
                // fragment. openMenu and closeMenu refresh the whole strip so that tints follow
                // state changes.
                imageView.setTint(getResources().getColor((isMenuOpening && lfc_menu_panel.getCurrentVisibleFragmentIndex() == itemPosition) ? R.color.color_focused : R.color.color_normal));
            }

        };
        lrv_menu.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        lrv_menu.setAdapter(menuAdapter);

        // Icon i belongs to the fragment added i-th below: control joysticks, saved phrases, then
        // functions.
        Integer[] icons = new Integer[]{R.mipmap.ic_input_menu_control, R.mipmap.ic_input_menu_comlaungue, R.mipmap.ic_input_menu_func};

        menuCommonLangueFragment = new MenuCommonLangueFragment();
        menuRobotControlFragment = new MenuRobotControlFragment();
        MenuFuncFragment menuFuncFragment = new MenuFuncFragment();
        menuFuncFragment.setLocal(false);
        lfc_menu_panel
                .addFragment(menuRobotControlFragment)
                .addFragment(menuCommonLangueFragment)
                .addFragment(menuFuncFragment)
                .setReplaceMode(true);
        // Pairs with requestFocus in openMenu. When the panel loses focus, it is closed.
        lfc_menu_panel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    closeMenu();
                }
            }
        });
        menuAdapter.addDatas(Arrays.asList(icons));

        menuAdapter.setOnItemClickListener(new LRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void OnClickListener(View view, int itemPosition) {

                // Tapping the icon of the panel already open closes it. Any other tap, including
                // one while the panel is closed, opens that icon's fragment.
                if (isMenuOpening && lfc_menu_panel.getCurrentVisibleFragmentIndex() == itemPosition) {
                    closeMenu();
                } else {
                    openMenu(itemPosition);

                }
            }

            @Override
            public void OnLongClickListener(View view, int itemPosition) {

            }
        });

        menuCommonLangueFragment.setOnTagClickListener(new MenuCommonLangueFragment.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // A tapped phrase only fills the input box; nothing is sent until the send button
                // is pressed.
                et_input.setText(tag);
            }
        });

        menuCommonLangueFragment.setOnTagLongClickListener(new MenuCommonLangueFragment.OnTagLongClickListener() {

            @Override
            public void onTagLongClick(final String tag) {
                try {
                    // The index is read before removal, so the snackbar's undo puts the phrase
                    // back at its old position. Any exception in this sequence is printed and no
                    // snackbar is shown.
                    final int commonlanguageIndex = menuCommonLangueFragment.getCommonlanguageIndex(tag);
                    menuCommonLangueFragment.removeCommonLanguage(tag);
                    menuCommonLangueFragment.refreshCommonLanguage();
                    Snackbar.make(getView(), "已删除 \"" + tag + "\"", Snackbar.LENGTH_LONG)
                            .setAction("撤销", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    menuCommonLangueFragment.addCommonLanguage(commonlanguageIndex, tag);
                                    menuCommonLangueFragment.refreshCommonLanguage();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loads the saved phrases once when the panel is built. openMenu reloads them each time
        // that panel is opened.
        menuCommonLangueFragment.refreshCommonLanguage();

        // Body joystick. Moving it shows the radar overlay, each direction sends a wheel command,
        // and release stops the body and brings back the chat list.
        menuRobotControlFragment.setOnDirectionShakeListener(new RockerView.OnShakeListener() {
            @Override
            public void onStart() {
                switchContentView(TYPE_CONTENTVIEW_RADAR);
            }

            @Override
            public void direction(RockerView.Direction direction, float distanceRatio) {
                // Turns are sent at half the stick ratio, while forward and back use the full
                // ratio. For example, a stick ratio of 0.8 sends 0.4 for left or right and 0.8 for
                // up or down.
                final float wheelRatio = .5f;
                switch (direction) {
                    // Returning to center stops the body right away, without waiting on the
                    // TimeUtils.isTimeout(200) check used by the other directions.
                    case DIRECTION_CENTER:
                        RobotRemoteMotioner.StopBody();
                        KLog.e();
                        break;
                    case DIRECTION_LEFT:
                        KLog.e("DIRECTION_LEFT");
                        // Each direction sends only when TimeUtils.isTimeout(200) returns true, so
                        // some stick events produce no message.
                        if (TimeUtils.isTimeout(200))
                            RobotRemoteMotioner.sendMsg("wl-@wr@start_", distanceRatio * wheelRatio);
                        break;
                    case DIRECTION_RIGHT:
                        if (TimeUtils.isTimeout(200))
                            RobotRemoteMotioner.sendMsg("wl@wr-@start_", distanceRatio * wheelRatio);
                        break;
                    case DIRECTION_UP:

                        // Forward motion is gated by the middle radar alarm. While isStopUp is
                        // set, the phone vibrates for 50 ms and no message is sent.
                        if (!isStopUp) {
                            if (TimeUtils.isTimeout(200))
                                RobotRemoteMotioner.sendMsg("wl@wr@start_", distanceRatio);
                        } else {
                            LVibrator.start(context, 50);
                        }
                        break;
                    // Backward motion is not checked against isStopUp, so the robot can still back
                    // away from an obstacle ahead.
                    case DIRECTION_DOWN:
                        if (TimeUtils.isTimeout(200))
                            RobotRemoteMotioner.sendMsg("wl-@wr-@start_", distanceRatio);
                        break;
                }
            }

            @Override
            public void onFinish() {
                KLog.e();
                RobotRemoteMotioner.StopBody();
                switchContentView(TYPE_CONTENTVIEW_CHAT);
            }

        });

        // Head joystick. Its commands are sent unscaled, and both the center position and release
        // call RobotRemoteMotioner.Stand.
        menuRobotControlFragment.setOnCameraShakeListener(new RockerView.OnShakeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void direction(RockerView.Direction direction, float distanceRatio) {
                switch (direction) {
                    case DIRECTION_CENTER:
                        RobotRemoteMotioner.Stand();
                        break;
                    case DIRECTION_LEFT:
                        if (TimeUtils.isTimeout(200))
                            RobotRemoteMotioner.sendMsg("leftHead_", distanceRatio);
                        break;
                    case DIRECTION_RIGHT:
                        if (TimeUtils.isTimeout(200))
                            RobotRemoteMotioner.sendMsg("rightHead_", distanceRatio);
                        break;
                    case DIRECTION_UP:
                        if (TimeUtils.isTimeout(200))
                            RobotRemoteMotioner.sendMsg("raiseHead_", distanceRatio);
                        break;
                    case DIRECTION_DOWN:
                        if (TimeUtils.isTimeout(200))
                            RobotRemoteMotioner.sendMsg("lowerHead_", distanceRatio);
                        break;
                }
            }

            @Override
            public void onFinish() {
                KLog.e();
                RobotRemoteMotioner.Stand();
            }
        });

        // The screen opens with the control panel at index 0 showing.
        openMenu(0);
    }

    @Override
    public void openMenu(int index) {
        isMenuOpening = true;
        lfc_menu_panel.setVisibleFragmentIndex(index);
        lfc_menu_panel.setVisibility(View.VISIBLE);
        // Focus is taken once the panel is shown, since a hidden view takes none.
        lfc_menu_panel.requestFocus();

        if (lfc_menu_panel.getCurrentVisibleFragment() instanceof MenuCommonLangueFragment) {
            menuCommonLangueFragment.refreshCommonLanguage();
            List<String> commonLanguages = menuCommonLangueFragment.getCommonLanguages();
            if (ListUtils.isEmpty(commonLanguages)) {
                LToast.show(context, "暂无常用语");
            }
        }


        // Rebinds every icon so that only the newly opened one keeps the focused tint.
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void closeMenu() {
        isMenuOpening = false;
        lfc_menu_panel.setVisibility(View.GONE);
        menuAdapter.notifyDataSetChanged();
    }


    /**
     * Fills the horizontal function bar from getFunc, sends an item's command on each tap, and
     * slides the bar out after every tap and once after 1000 ms.
     */
    private void initFunc() {
        final LRecyclerViewAdapter<Function> funcAdapter = new LRecyclerViewAdapter<Function>(context) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.item_func;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewAdapter.LRecyclerViewHolder viewHolder, int itemPosition, Function itemData) throws Exception {
                TextView textView = viewHolder.getView(R.id.i_func_tv, TextView.class);

                // A null name shows as empty text; the dance item has no name and shows only its
                // icon.
                textView.setText(itemData.getName() == null ? "" : itemData.getName());
                Drawable drawable = getResources().getDrawable(itemData.getIcon());
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds are
                // set to its intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                textView.setCompoundDrawables(null, drawable, null, null);

            }

        };
        funcAdapter.setOnItemClickListener(new LRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void OnClickListener(View view, int itemPosition) {
                CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.i_func_tv);
                // Each tap flips the item's checked state. Only two-value items act on that state.
                checkedTextView.setChecked(!checkedTextView.isChecked());

                Function itemData = funcAdapter.getItemData(itemPosition);

                // A pending stop command from an earlier two-value item goes out before anything
                // else, whichever item is tapped.
                if (!TextUtils.isEmpty(lastFuncStopCmd)) {
                    RobotRemoteMotioner.sendMsg(lastFuncStopCmd, 0);
                    lastFuncStopCmd = null;
                }
                // For two-value items, value[0] is sent when the item becomes checked, and value[1]
                // is then stored in lastFuncStopCmd. For example, toggling the dance item on sends
                // its dancestart_ string and stores its dancestop_ string, which the next tap on
                // any item sends first; unchecking sends nothing more, as that went out above.
                if (itemData.getValue().length >= 2) {
                    if (checkedTextView.isChecked()) {
                        lastFuncStopCmd = itemData.getValue()[1];
                        RobotRemoteMotioner.sendMsg(itemData.getValue()[0], 0);
                    }
                } else {
                    // Single-value items send value[0] on every tap, whatever their checked state.
                    RobotRemoteMotioner.sendMsg(itemData.getValue()[0], 0);

                }


                // Every tap slides the bar back out and unchecks btn_func.
                closeFuncBar();
            }

            @Override
            public void OnLongClickListener(View view, int itemPosition) {

            }
        });
        lrv_func.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        lrv_func.setAdapter(funcAdapter);
        funcAdapter.addDatas(getFunc());

        // Slides the bar out 1000 ms after setup. closeFuncBar uses btn_func's measured width,
        // which is 0 until the button has gone through layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeFuncBar();
            }
        }, 1000);
    }

    /**
     * Builds the preset actions. Each command string ends with System.currentTimeMillis() read
     * while this list is built, so every later send of an item repeats that same value. Only the
     * first item has both a start and a stop value.
     */
    private List<Function> getFunc() {
        ArrayList<Function> functions = new ArrayList<>();

        Function func;

        func = new Function(R.mipmap.ic_func_2, null, "dancestart_" + System.currentTimeMillis(), "dancestop_" + System.currentTimeMillis());
        functions.add(func);

        func = new Function(R.mipmap.ic_func_welcome, "欢迎", "welcome_" + System.currentTimeMillis());
        functions.add(func);

        func = new Function(R.mipmap.ic_func_handshake, "握手", "hand_" + System.currentTimeMillis());
        functions.add(func);

        func = new Function(R.mipmap.ic_func_hug, "拥抱", "hug_" + System.currentTimeMillis());
        functions.add(func);

        return functions;
    }

    /**
     * Needs a RobotDevice under the "RobotDevice" argument key and finishes the host activity when
     * arguments or the device are missing. Otherwise it titles the screen with the device name,
     * sets the radar GIFs to a loop count of 0 (endless looping in the gif library), and targets
     * messages at the device id. It then wires the mode selector, the scene button and the chat
     * list.
     */
    private void initView() {

        if (getArguments() == null) {
            getActivity().finish();
            return;
        }

        final RobotDevice robotDevice = (RobotDevice) getArguments().getSerializable("RobotDevice");
        if (robotDevice == null) {
            getActivity().finish();
            return;
        } else {
            setTitle(robotDevice.getName());
        }


        ((GifDrawable) lGivRadarFloor.getDrawable()).setLoopCount(0);
        ((GifDrawable) lGivRadarLeftRed.getDrawable()).setLoopCount(0);
        ((GifDrawable) lGivRadarLeftYellow.getDrawable()).setLoopCount(0);
        ((GifDrawable) lGivRadarMiddleRed.getDrawable()).setLoopCount(0);
        ((GifDrawable) lGivRadarMiddleYellow.getDrawable()).setLoopCount(0);
        ((GifDrawable) lGivRadarRightRed.getDrawable()).setLoopCount(0);
        ((GifDrawable) lGivRadarRightYellow.getDrawable()).setLoopCount(0);

        // sendMsg and sendCmd address every chat message and robot command to the name set here.
        Ease.setTargetUserName(robotDevice.getId());
        sv_local.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);

        // The title bar's right button opens the scene dialog, which openScenes allows only during
        // a call.
        setRightBtn(R.mipmap.ic_rc_scene, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScenes();
            }
        });

        rg_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                // clearCheck in onModeChangeFailed first delivers the old button's id as it
                // unchecks it, then -1. Acting only on a checked button keeps a failed switch
                // from starting another one.
                if (checkedId != -1 && ((RadioButton) group.findViewById(checkedId)).isChecked()) {

                    LProgressDialog.show(context, "模式切换中...");
                    isSwitching = true;

                    // The three buttons map to the modes VideoCall, Monitoring and QA.
                    // onModeChanged treats any mode but VideoCall the same way.
                    switch (checkedId) {
                        case R.id.f_remote_control_rb_mode_videocall:
                            easePresenter.switchMode("VideoCall");
                            break;
                        case R.id.f_remote_control_rb_mode_monitoring:
                            easePresenter.switchMode("Monitoring");
                            break;
                        case R.id.f_remote_control_rb_mode_listen:
                            easePresenter.switchMode("QA");
                            break;
                    }
                }
            }
        });

        // Chat adapter. A message whose sender equals Ease.getUserName() uses the sent layout, and
        // any other message uses the received layout.
        recyclerViewAdapter = new LRecyclerViewAdapter<EMMessage>(context) {
            final int ITEMTYPE_RECEIVED = 1;
            final int ITEMTYPE_SEND = 2;

            @Override
            public int getItemViewType(int itemPosition) {
                EMMessage itemData = getItemData(itemPosition);
                return itemData.getFrom().equals(Ease.getUserName()) ? ITEMTYPE_SEND : ITEMTYPE_RECEIVED;
            }

            @Override
            protected int getItemLayoutId(int viewType) {
                int layoutId;
                switch (viewType) {
                    case ITEMTYPE_RECEIVED:
                        layoutId = R.layout.item_conversation_received;
                        break;
                    case ITEMTYPE_SEND:
                    default:
                        layoutId = R.layout.item_conversation_send;
                        break;
                }

                return layoutId;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewHolder viewHolder, int itemPosition, EMMessage itemData) throws Exception {
                // Text bodies show their message and command bodies show their action; other body
                // types set no text.
                switch (itemData.getType()) {
                    default:
                        EMMessageBody messageBody = itemData.getBody();
                        if (messageBody instanceof EMTextMessageBody) {
                            String msg = ((EMTextMessageBody) messageBody).getMessage();
                            viewHolder.setText(R.id.i_conversation_tv_text, msg);
                        } else if (messageBody instanceof EMCmdMessageBody) {
                            String msg = ((EMCmdMessageBody) messageBody).action();
                            viewHolder.setText(R.id.i_conversation_tv_text, msg);
                        }
                        break;
                }
            }
        };
        lrv_chat.setLayoutManager(new LinearLayoutManager(context));
        lrv_chat.setAdapter(recyclerViewAdapter);

        recyclerViewAdapter.setOnItemClickListener(new LRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void OnClickListener(View view, int itemPosition) {

            }

            @Override
            public void OnLongClickListener(View view, int itemPosition) {
                // Long-pressing a message opens showChatMenu, anchored on that row's avatar view.
                showChatMenu(view.findViewById(R.id.i_conversation_sdv_head), recyclerViewAdapter.getItemData(itemPosition));
            }
        });
    }

    /**
     * Offers a popup only for text messages. Item 0 copies the text to the clipboard, and item 1
     * saves it as a phrase and reloads the phrase list.
     */
    private void showChatMenu(View view, EMMessage itemData) {
        EMMessageBody messageBody = itemData.getBody();
        if (messageBody instanceof EMTextMessageBody) {
            final String message = ((EMTextMessageBody) messageBody).getMessage();
            PopupMenu popupMenu = new PopupMenu(context, view);
            Menu menu = popupMenu.getMenu();
            menu.add(0, 0, 0, "复制");
            menu.add(0, 1, 1, "添加到常用语");
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 0:
                            ClipboardUtils.copyText(context, message);
                            break;
                        case 1:
                            menuCommonLangueFragment.addCommonLanguage(message);
                            menuCommonLangueFragment.refreshCommonLanguage();
                            break;
                    }
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * View types for switchContentView, chosen by the body joystick's onStart and onFinish.
     */
    final int TYPE_CONTENTVIEW_CHAT = 1;
    final int TYPE_CONTENTVIEW_RADAR = 2;

    /**
     * Switches between the chat list and the radar overlay. It posts to the UI thread, and the
     * radar overlay replaces the chat only while Ease.isCalling() is true. The radar case shows
     * lGivRadarFloor's parent, while the chat case hides lGivRadarFloorStatic's parent.
     */
    private void switchContentView(final int viewType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (viewType) {
                    case TYPE_CONTENTVIEW_RADAR:
                        if (Ease.isCalling()) {
                            lrv_chat.setVisibility(View.GONE);
                            ((View) lGivRadarFloor.getParent()).setVisibility(View.VISIBLE);

                        }
                        break;
                    case TYPE_CONTENTVIEW_CHAT:
                        lrv_chat.setVisibility(View.VISIBLE);
                        ((View) lGivRadarFloorStatic.getParent()).setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Gives each call or mode a fresh remote-video view. It disposes the old view's renderer,
     * releases the view, empties the container, and adds a new aspect-fill view, which the caller
     * passes to Ease.setVideoCallSurfaceView.
     */
    private EMOppositeSurfaceView getOppositeSv() {


        if (oppositeSurfaceView != null) {
            oppositeSurfaceView.getRenderer().dispose();
            oppositeSurfaceView.release();
            oppositeSurfaceView = null;
        }
        fl_sv_opposite.removeAllViews();
        oppositeSurfaceView = new EMOppositeSurfaceView(context);
        fl_sv_opposite.addView(oppositeSurfaceView);

        oppositeSurfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);

        return oppositeSurfaceView;
    }

    /**
     * Shows a toast and returns when no call is active; otherwise it opens the scene dialog.
     */
    private void openScenes() {

        if (!Ease.isCalling()) {
            LToast.show(context, "设备未连接");
            return;
        }

        new ScenesDialog(context, false).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every onStart shows the connect dialog and requests Monitoring mode after 500 ms.
        // Returning from the background therefore connects again, and a screen stopped before
        // then requests nothing.
        LProgressDialog.setCancelable(true);
        LProgressDialog.show(context, "正在连接...");
        isSwitching = false;
        mStartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                easePresenter.callMode("Monitoring");
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the Monitoring request if onStart's 500 ms has not yet passed; any other callbacks
        // on this handler are dropped too.
        mStartHandler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.f_home_remote_control_btn_send, R.id.f_home_remote_control_ctv_switch_camera, R.id.f_home_remote_control_ctv_switch_mic, R.id.f_remote_control_btn_switch_camera, R.id.l_control_func_ctv_btn_func})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f_remote_control_btn_switch_camera:
                Ease.switchCamera();
                break;
            case R.id.f_home_remote_control_btn_send:
                send();
                break;
            case R.id.f_home_remote_control_ctv_switch_camera:
                if (Ease.isCalling()) {
                    final CheckedTextView cameraView = (CheckedTextView) v;
                    cameraView.setChecked(!cameraView.isChecked());
                    if (cameraView.isChecked()) openRobotCamera();
                    else closeRobotCamera();

                }
                break;
            case R.id.f_home_remote_control_ctv_switch_mic:
                if (Ease.isCalling()) {
                    final CheckedTextView micView = (CheckedTextView) v;
                    micView.setChecked(!micView.isChecked());
                    if (micView.isChecked()) openRobotMic();
                    else closeRobotMic();
                }
                break;
            case R.id.l_control_func_ctv_btn_func:
                // The function button toggles the bar open or closed according to its current
                // checked state.
                if (btn_func.isChecked()) {
                    btn_func.setChecked(false);
                    closeFuncBar();
                } else {
                    btn_func.setChecked(true);
                    openFuncBar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Besides sending the camera-off command, lowers the local video view's drawing order.
     * openRobotCamera does not raise it again.
     */
    private void closeRobotCamera() {
        sv_local.setZOrderMediaOverlay(false);
        sv_local.setZOrderOnTop(false);

        // Each switch command is a RobotAction named switch with the current time, plus target and
        // switch arguments. Its toString() goes out as a command message through sendCmd.
        RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
        robotAction.putArg("target", "camera");
        robotAction.putArg("switch", "off");
        sendCmd(robotAction.toString());
    }

    private void openRobotCamera() {
        RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
        robotAction.putArg("target", "camera");
        robotAction.putArg("switch", "on");
        sendCmd(robotAction.toString());
    }


    private void closeRobotMic() {
        RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
        robotAction.putArg("target", "mic");
        robotAction.putArg("switch", "off");
        sendCmd(robotAction.toString());
    }

    private void openRobotMic() {
        RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
        robotAction.putArg("target", "mic");
        robotAction.putArg("switch", "on");
        sendCmd(robotAction.toString());
    }

    /**
     * Unchecks the button and slides its parent right over 300 ms, to the screen width minus the
     * button width. For example, on a 1080 px screen with a 120 px button the translation is 960
     * px, so a parent laid out at x = 0 keeps only its first 120 px on screen.
     */
    private void closeFuncBar() {
        btn_func.setChecked(false);
        int width = ScreenUtils.getScreenWidth(context);
        ((View) btn_func.getParent()).animate()
                .translationX(width - btn_func.getMeasuredWidth())
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start();

    }

    /**
     * Checks the button and slides its parent back to a translation of 16 dp over 300 ms.
     */
    private void openFuncBar() {
        btn_func.setChecked(true);

        ((View) btn_func.getParent()).animate()
                .translationX(Lerist.dip2px(context, 16))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start();
    }


    /**
     * 发送消息
     *
     * @return 是否发送成功
     */
    private boolean send() {
        // Trims the input first, so blank input sends nothing and returns false. Without a call it
        // shows a toast and returns false. A sent message is added to the chat and the input is
        // cleared; a null result from sendMsg leaves both unchanged and returns false.
        boolean sent = false;

        String input_text = et_input.getText().toString().trim();
        if (!TextUtils.isEmpty(input_text)) {

            if (!Ease.isCalling()) {
                LToast.show(context, "设备未连接");
                return false;
            }

            EMMessage emMessage = sendMsg(input_text);

            if (emMessage != null) {
                addMessage(emMessage);
                et_input.setText("");
                sent = true;
            }

        }
        return sent;
    }

    /**
     * Returns null without sending when msg is null or empty; otherwise it returns what
     * Ease.sendTextMessage returns.
     */
    public EMMessage sendMsg(String msg) {
        return TextUtils.isEmpty(msg) ? null : Ease.sendTextMessage(Ease.getTargetUserName(), msg);

    }

    /**
     * Returns null without sending when cmd is null or empty. Commands go to the same target as
     * chat text.
     */
    public EMMessage sendCmd(String cmd) {
        return TextUtils.isEmpty(cmd) ? null : Ease.sendCommand(Ease.getTargetUserName(), cmd);

    }

    @Override
    public void addMessage(EMMessage emMessage) {
        recyclerViewAdapter.addData(emMessage);
        if (recyclerViewAdapter.getItemCount() > 0) {
            lrv_chat.scrollToPosition(recyclerViewAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onSceneChanged(String newScenes) {

    }

    @Override
    public void onMessageReceived(final List<EMMessage> messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerViewAdapter.addDatas(messages);
                if (recyclerViewAdapter.getItemCount() > 0) {
                    lrv_chat.scrollToPosition(recyclerViewAdapter.getItemCount() - 1);
                }
            }
        });
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    /**
     * Closes whichever of the two stored alerts is showing. Exceptions from dismissing are printed
     * and dropped.
     */
    private void dismissAlertDialog() {
        try {
            if (mDisconnectedDialog != null && mDisconnectedDialog.isShowing())
                mDisconnectedDialog.dismiss();
            if (mUnconnectDialog != null && mUnconnectDialog.isShowing())
                mUnconnectDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @OnClick({R.id.btn_voice, R.id.btn_video})
    public void onClick2(View view) {
        CheckedTextView checkedTextView = (CheckedTextView) view;
        switch (view.getId()) {
            case R.id.btn_voice:
                checkedTextView.setChecked(!checkedTextView.isChecked());
                if (checkedTextView.isChecked()) {
                    Ease.resumeVoiceTransfer();
                    LToast.show(context, "语音开");
                } else {
                    Ease.pauseVoiceTransfer();
                    LToast.show(context, "语音关");
                }
                break;
            case R.id.btn_video:
                checkedTextView.setChecked(!checkedTextView.isChecked());
                if (checkedTextView.isChecked()) {
                    Ease.resumeVideoTransfer();
                    LToast.show(context, "视频开");
                } else {
                    Ease.pauseVideoTransfer();
                    LToast.show(context, "视频关");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNologin() {
        startActivity(LoginActivity.class);
        LToast.show(context, "请先登录");
    }

    @Override
    public void onConnecting(boolean isNeedHint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAlertDialog();
                tv_video_hint.setVisibility(View.GONE);
                if (isAdded()) {
                    LProgressDialog.setCancelable(true);
                    LProgressDialog.show(context, "正在连接...");
                }
            }
        });
    }

    @Override
    public void onConnected(boolean isNeedHint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Ease.setVideoCallSurfaceView(sv_local, getOppositeSv());
                    dismissAlertDialog();
                    LProgressDialog.dismiss();
                    tv_video_hint.setText("已连接.");
                    tv_video_hint.setVisibility(View.GONE);

                    LSnackbar.make(tv_video_hint, "已连接.", Snackbar.LENGTH_SHORT)
                            .setActionTextColor(Color.WHITE)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Set by onConnectionReject so that the next onConnectionFailed returns early once and clears
     * it. This keeps a second alert from covering the reject message.
     */
    boolean isConnectionRejected;

    @Override
    public void onConnectionReject(final String causeMsg) {
        isConnectionRejected = true;
        LProgressDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String msg = causeMsg == null ? "机器人拒绝了您的连接" : causeMsg;
                tv_video_hint.setText(msg);

                tv_video_hint.setVisibility(View.VISIBLE);
                if (mUnconnectDialog != null && mUnconnectDialog.isShowing()) {
                    mUnconnectDialog.setMessage(msg);
                    mUnconnectDialog.setButton(AlertDialog.BUTTON_POSITIVE, "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                    mUnconnectDialog.show();
                } else {
                    new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public void onConnectionFailed(boolean isNeedHint) {
        if (isConnectionRejected) {
            isConnectionRejected = false;
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAdded()) return;
                    LProgressDialog.dismiss();
                    tv_video_hint.setText("连接失败, 请稍后再试");
                    tv_video_hint.setVisibility(View.VISIBLE);

                    try {
                        dismissAlertDialog();
                        mUnconnectDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("连接失败, 请稍后再试").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).create();
                        mUnconnectDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public void onDisconnected(boolean isNeedHint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LProgressDialog.dismiss();
                String msg = "连接已断开";
                tv_video_hint.setText(msg);
                tv_video_hint.setVisibility(View.VISIBLE);

                LSnackbar.make(tv_video_hint, "连接已断开.", Snackbar.LENGTH_LONG)
                        .setActionTextColor(Color.WHITE)
                        .show();

                try {
                    dismissAlertDialog();
                    mDisconnectedDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("连接已断开").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).create();
                    if (isAdded()) {
                        mDisconnectedDialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onModeChanging(String mode) {
        LProgressDialog.show(context, "模式切换中...");
    }

    @Override
    public void onModeChanged(final String currentMode) {
        LProgressDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Ease.setVideoCallSurfaceView(sv_local, getOppositeSv());
                LSnackbar.make(tv_video_hint, "模式已切换.", Snackbar.LENGTH_SHORT)
                        .setActionTextColor(Color.WHITE)
                        .show();

                ViewGroup.LayoutParams layoutParams;
                switch (currentMode) {
                    case "VideoCall":
                        btn_switch_camera.setVisibility(View.VISIBLE);
                        layoutParams = sv_local.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        sv_local.setLayoutParams(layoutParams);
                        break;

                    default:
                        btn_switch_camera.setVisibility(View.GONE);
                        layoutParams = sv_local.getLayoutParams();
                        layoutParams.height = 1;
                        layoutParams.width = 1;
                        sv_local.setLayoutParams(layoutParams);

                        break;
                }
            }
        });

    }


    @Override
    public void onModeChangeFailed(String mode) {
        LProgressDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the radio group fires its listener with the now unchecked old id and
                // then -1, both of which the listener ignores.
                rg_mode.clearCheck();
                String msg = "模式切换失败, 请稍后再试.";
                tv_video_hint.setText(msg);
                tv_video_hint.setVisibility(View.VISIBLE);


                LSnackbar.make(tv_video_hint, msg, Snackbar.LENGTH_LONG)
                        .setActionTextColor(Color.WHITE)
                        .show();
            }
        });
    }

    @Override
    public void onNetworkUnstable() {
        try {
            LSnackbar.make(getView(), "当前网络不佳, 操作可能出现延迟", Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkResume() {
        try {
            LSnackbar.make(getView(), "网络恢复正常", Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNotifyCrash(String derection) {
        String hint = "";
        if ("forward".equals(derection)) {
            hint = "前方有障碍!";
        } else if ("back".equals(derection)) {
            hint = "身后有障碍!";
        }
        if (TimeUtils.isTimeout(3000)) {
            LVibrator.start(context, 100);
            LSnackbar.make(getView(), hint, Color.parseColor("#FFFF5454"), Snackbar.LENGTH_SHORT)
                    .setActionTextColor(Color.WHITE)
                    .show();
        }
    }

    @Override
    public void onRadarChanged(Radar radar) {

    }

    @Override
    public void onObstacle(boolean isAlarm, boolean isAlarmMild) {
        lGivRadarFloorStatic.setVisibility(isAlarmMild ? View.VISIBLE : View.GONE);


    }

    @Override
    public void onRightObstacle(long distance, boolean isAlarm, boolean isAlarmMild) {
        lGivRadarRightRed.setVisibility(isAlarm ? View.VISIBLE : View.GONE);
        lGivRadarRightYellow.setVisibility(isAlarmMild ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMiddleObstacle(long distance, boolean isAlarm, boolean isAlarmMild) {
        lGivRadarMiddleRed.setVisibility(isAlarm ? View.VISIBLE : View.GONE);
        lGivRadarMiddleYellow.setVisibility(isAlarmMild ? View.VISIBLE : View.GONE);

        // isStopUp is cleared again by the next middle callback without an alarm. An alarm also
        // calls RobotRemoteMotioner.Stand.
        isStopUp = isAlarm;
        if (isStopUp) {
            RobotRemoteMotioner.Stand();
        }

    }

    @Override
    public void onLeftObstacle(long distance, boolean isAlarm, boolean isAlarmMild) {
        lGivRadarLeftRed.setVisibility(isAlarm ? View.VISIBLE : View.GONE);
        lGivRadarLeftYellow.setVisibility(isAlarmMild ? View.VISIBLE : View.GONE);
    }
}
