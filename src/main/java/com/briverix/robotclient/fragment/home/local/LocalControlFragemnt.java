/*
 * Drives a robot over a local network connection and shows the chat with it. After ButterKnife
 * binds the views in onCreateView, onActivityCreated builds the chat list, the sliding function
 * bar and the menu icon row with its panel fragments, and opens the control panel. The joysticks
 * in that panel turn directions into wheel and head commands through RobotLocalMotioner, while
 * text and function commands go to the RobotLocalControler singleton. connectLocalControl must be
 * called to connect; one shared onListener then reports connection changes and incoming messages.
 * As an IRadarView, the fragment shows obstacle warnings and blocks forward driving while the
 * middle alarm is raised.
 */
package com.briverix.robotclient.fragment.home.local;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briverix.lerist.adapter.LRecyclerViewAdapter;
import com.briverix.lerist.fragment.LMVPFragment;
import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.utils.ClipboardUtils;
import com.briverix.lerist.utils.LProgressDialog;
import com.briverix.lerist.utils.LSoundPoolPlayer;
import com.briverix.lerist.utils.LVibrator;
import com.briverix.lerist.utils.Lerist;
import com.briverix.lerist.utils.ListUtils;
import com.briverix.lerist.utils.NetworkUtils;
import com.briverix.lerist.utils.ScreenUtils;
import com.briverix.lerist.utils.StringUtils;
import com.briverix.lerist.utils.TimeUtils;
import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.lerist.widget.LRecyclerView;
import com.briverix.lerist.widget.LToast;
import com.briverix.lerist.widget.RockerView;
import com.briverix.robotclient.R;
import com.briverix.robotclient.dialog.ScenesDialog;
import com.briverix.robotclient.entity.Function;
import com.briverix.robotclient.entity.Radar;
import com.briverix.robotclient.entity.SceneEntity;
import com.briverix.robotclient.fragment.menu.MenuCommonLangueFragment;
import com.briverix.robotclient.fragment.menu.MenuFuncFragment;
import com.briverix.robotclient.fragment.menu.MenuRobotControlFragment;
import com.briverix.robotclient.presenter.RadarPresenter;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.robot.RobotLocalControler;
import com.briverix.robotclient.robot.RobotLocalMotioner;
import com.briverix.robotclient.robot.RobotServer;
import com.briverix.robotclient.utils.LSnackbar;
import com.briverix.robotclient.view.IRadarView;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements IRadarView so the RadarPresenter built in getPresenters, which is given this
 * fragment, can push obstacle states into the radar GIF views and the isStopUp flag.
 */
public class LocalControlFragemnt extends LMVPFragment implements IRadarView {
    @BindView(R.id.f_home_local_control_lrv_chat)
    LRecyclerView                       lrv_chat;
    @BindView(R.id.f_home_local_control_et_input)
    EditText                            et_input;
    @BindView(R.id.l_control_func_lrv_func)
    LRecyclerView                       lrv_func;
    @BindView(R.id.l_giv_radar_left_red)
    GifImageView                        lGivRadarLeftRed;
    @BindView(R.id.l_giv_radar_left_yellow)
    GifImageView                        lGivRadarLeftYellow;
    @BindView(R.id.l_giv_radar_middle_red)
    GifImageView                        lGivRadarMiddleRed;
    @BindView(R.id.l_giv_radar_middle_yellow)
    GifImageView                        lGivRadarMiddleYellow;
    @BindView(R.id.l_giv_radar_right_red)
    GifImageView                        lGivRadarRightRed;
    @BindView(R.id.l_giv_radar_right_yellow)
    GifImageView                        lGivRadarRightYellow;
    @BindView(R.id.l_giv_radar_floor)
    GifImageView                        lGivRadarFloor;
    @BindView(R.id.l_giv_radar_floor_static)
    ImageView                           lGivRadarFloorStatic;
    @BindView(R.id.f_local_control_tv_hint)
    TextView                            tv_hint;
    @BindView(R.id.f_home_local_control_lrv_menu)
    LRecyclerView                       lrv_menu;
    @BindView(R.id.f_home_local_control_lfc_menu_panel)
    LFragmentContainer lfc_menu_panel;
    @BindView(R.id.l_control_func_ctv_btn_func)
    CheckedTextView                     btn_func;
    /**
     * Holds both sent and received messages. Both kinds are built locally, with the recipient set
     * to "send" or "receive", and getItemViewType uses that recipient to pick the bubble layout.
     */
    private LRecyclerViewAdapter<EMMessage> recyclerViewAdapter;
    private LRecyclerViewAdapter<Integer>   menuAdapter;
    private LSoundPoolPlayer                lSoundPoolPlayer;
    /**
     * Stop command of the last started two-command function, or null when none is pending. The
     * next click on any function sends it first and clears it.
     */
    private String                          lastFuncStopCmd;
    /**
     * Mirrors the middle radar alarm. While it is true, pushing the drive joystick up only
     * vibrates the phone and sends no forward command.
     */
    private boolean isStopUp;
    /**
     * Created on the first disconnect and reused on every later one.
     */
    private AlertDialog mDisconnectDialog;
    /**
     * Assigned only when connectLocalControl takes its connect branch. The reconnect button of the
     * disconnect dialog calls through it.
     */
    private RobotLocalControler             robotLocalControler;
    /**
     * True from openMenu until closeMenu. Together with the panel's visible index, it decides
     * which icon is tinted as focused and whether an icon click opens or closes the panel.
     */
    private boolean isMenuOpening;
    private MenuCommonLangueFragment menuCommonLangueFragment;
    private MenuRobotControlFragment menuRobotControlFragment;

    /**
     * Content modes passed to switchContentView: the chat list or the radar overlay that replaces
     * it while driving.
     */
    private final int TYPE_CONTENTVIEW_CHAT  = 1;
    private final int TYPE_CONTENTVIEW_RADAR = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view itself. The
        // @BindView fields stay null until the bind call on the next line.
        View                      view = inflater.inflate(R.layout.fragment_local_control, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after the view exists. The sound player is created first because onReceivedMsg
        // plays through it. initMenuPanel ends with openMenu(0), so the menu adapter and panel
        // must be set up within that same call.
        super.onActivityCreated(savedInstanceState);
        lSoundPoolPlayer = new LSoundPoolPlayer(context, R.raw.msg_hint);
        initView();
        initFunc();
        initMenuPanel();
    }

    /**
     * Builds the horizontal icon row and the three-page panel under it. It wires the
     * common-language tag actions and both joysticks, then opens the first page.
     */
    private void initMenuPanel(){
        menuAdapter = new LRecyclerViewAdapter<Integer>(context) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.item_input_menu;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewHolder viewHolder, int itemPosition, Integer itemData) throws Exception {
                viewHolder.setImageResource(R.id.i_input_menu_iv_icon, itemData);
                carbon.widget.ImageView imageView = viewHolder.getView(R.id.i_input_menu_iv_icon, carbon.widget.ImageView.class);
                imageView.setImageResource(itemData);
                // An icon is tinted focused only when the menu is open and its row position equals
                // the panel's visible index. For example, with page 1 showing, only the second
                // icon (common language) is highlighted.
                imageView.setTint(getResources().getColor(isMenuOpening && lfc_menu_panel.getCurrentVisibleFragmentIndex() == itemPosition? R.color.color_focused : R.color.color_normal));
            }
        };
        lrv_menu.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        lrv_menu.setAdapter(menuAdapter);

        // The icon order must match the order of the addFragment calls below, because a clicked
        // row position is passed straight to setVisibleFragmentIndex.
        Integer[] icons = {R.mipmap.ic_input_menu_control, R.mipmap.ic_input_menu_comlaungue, R.mipmap.ic_input_menu_func};
        menuCommonLangueFragment = new MenuCommonLangueFragment();
        menuRobotControlFragment = new MenuRobotControlFragment();
        MenuFuncFragment menuFuncFragment = new MenuFuncFragment();
        menuFuncFragment.setLocal(true);

        lfc_menu_panel.addFragment(menuRobotControlFragment)
                .addFragment(menuCommonLangueFragment)
                .addFragment(menuFuncFragment)
                .setReplaceMode(true);

        // Pairs with requestFocus in openMenu: once the panel loses focus, it is hidden and the
        // icons are retinted.
        lfc_menu_panel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    closeMenu();
                }
            }
        });

        menuAdapter.addDatas(Arrays.asList(icons));
        menuAdapter.setOnItemClickListener(new LRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void OnClickListener(View view, int itemPosition) {
                // Clicking the icon of the page already shown closes the panel. Any other click
                // opens the panel or switches it to that page.
                if(isMenuOpening && lfc_menu_panel.getCurrentVisibleFragmentIndex() == itemPosition ){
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
                et_input.setText(tag);
            }
        });
        menuCommonLangueFragment.setOnTagLongClickListener(new MenuCommonLangueFragment.OnTagLongClickListener() {
            @Override
            public void onTagLongClick(final String tag) {
                try {
                    // The index is read before removal so that the undo action can put the tag
                    // back in its old position rather than at the end.
                    final int index = menuCommonLangueFragment.getCommonlanguageIndex(tag);
                    menuCommonLangueFragment.removeCommonLanguage(tag);
                    menuCommonLangueFragment.refreshCommonLanguage();

                    // The Snackbar offers an undo action that reinserts the tag. Any exception
                    // from the lookup, the removal or the Snackbar is printed and swallowed, so a
                    // long press never crashes the fragment.
                    Snackbar.make(getView(),"已删除 \"" + tag +"\"", Snackbar.LENGTH_LONG)
                            .setAction("撤销", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    menuCommonLangueFragment.addCommonLanguage(index, tag);
                                    menuCommonLangueFragment.refreshCommonLanguage();
                                }
                            })
                            .show();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Loads the stored phrases once at setup. openMenu refreshes them again whenever their
        // page is shown.
        menuCommonLangueFragment.refreshCommonLanguage();

        // Drive joystick. Starting a drag switches to the radar view (only while connected), and
        // releasing it stops the body and returns to the chat.
        menuRobotControlFragment.setOnDirectionShakeListener(new RockerView.OnShakeListener() {
            @Override
            public void onStart() {
                switchContentView(TYPE_CONTENTVIEW_RADAR);
            }

            @Override
            public void direction(RockerView.Direction direction, float distanceRatio) {
                // Turns are scaled by half, but forward and back are not. At full deflection,
                // distanceRatio 1.0 sends 0.5 for left or right and 1.0 for up or down.
                float wheelRatio = 0.5f;
                switch (direction) {
                    case DIRECTION_CENTER:
                        RobotLocalMotioner.StopBody();
                        break;

                    case DIRECTION_LEFT:
                        // Each move command is sent only when TimeUtils.isTimeout(200) returns
                        // true, which limits how often the stream of repeated direction events
                        // reaches the robot.
                        if (TimeUtils.isTimeout(200)) {
                            RobotLocalMotioner.sendMsg( "wl-@wr@start_", wheelRatio * distanceRatio);
                        }
                        break;

                    case DIRECTION_RIGHT:
                        if (TimeUtils.isTimeout(200)) {
                            RobotLocalMotioner.sendMsg( "wl@wr-@start_", wheelRatio * distanceRatio);
                        }
                        break;

                    case DIRECTION_DOWN:
                        if (TimeUtils.isTimeout(200)) {
                            RobotLocalMotioner.sendMsg( "wl-@wr-@start_", distanceRatio);
                        }
                        break;

                    case DIRECTION_UP:
                        // A raised middle radar alarm blocks forward motion. The 50 ms vibration
                        // tells the user the push was ignored. Reverse and turns are still
                        // allowed.
                        if (!isStopUp) {
                            if (TimeUtils.isTimeout(200)) {
                                RobotLocalMotioner.sendMsg( "wl@wr@start_", distanceRatio);
                            }
                        } else {
                            LVibrator.start(context, 50);
                        }
                        break;
                }
            }

            @Override
            public void onFinish() {
                // An explicit stop on release keeps the robot from carrying on with the last wheel
                // command.
                RobotLocalMotioner.StopBody();
                switchContentView(TYPE_CONTENTVIEW_CHAT);
            }
        });
        // Camera joystick. It sends head commands with the unscaled distance ratio, stops the head
        // on center or release, and leaves the content view unchanged.
        menuRobotControlFragment.setOnCameraShakeListener(new RockerView.OnShakeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void direction(RockerView.Direction direction, float distanceRatio) {
                switch (direction) {
                    case DIRECTION_CENTER:
                        RobotLocalMotioner.StopHead();
                        break;

                    case DIRECTION_LEFT:
                        if (TimeUtils.isTimeout(200)) {
                            RobotLocalMotioner.sendMsg( "leftHead_", distanceRatio);
                        }
                        break;

                    case DIRECTION_RIGHT:
                        if (TimeUtils.isTimeout(200)) {
                            RobotLocalMotioner.sendMsg( "rightHead_", distanceRatio);
                        }
                        break;

                    case DIRECTION_DOWN:
                        if (TimeUtils.isTimeout(200)) {
                            RobotLocalMotioner.sendMsg( "lowerHead_", distanceRatio);
                        }
                        break;

                    case DIRECTION_UP:
                        if (TimeUtils.isTimeout(200)) {
                            RobotLocalMotioner.sendMsg( "raiseHead_", distanceRatio);
                        }
                        break;
                }
            }

            @Override
            public void onFinish() {
                RobotLocalMotioner.StopHead();
            }
        });

        // The panel starts on page 0, the control page, so the joysticks are visible at once.
        openMenu(0);
    }

    /**
     * Sets the flag before the panel changes so that the closing notifyDataSetChanged rebinds the
     * icons with the new open state and index.
     */
    public void openMenu(int index){
        isMenuOpening = true;

        lfc_menu_panel.setVisibleFragmentIndex(index);
        lfc_menu_panel.setVisibility(View.VISIBLE);
        // Focus is taken once the panel is shown (a hidden view takes none) so the focus listener
        // can close it later.
        lfc_menu_panel.requestFocus();
        // On the common-language page, the list is reloaded, and a toast appears if the list is
        // empty, so the user sees why the page is blank.
        if(lfc_menu_panel.getCurrentVisibleFragment() instanceof MenuCommonLangueFragment){
            menuCommonLangueFragment.refreshCommonLanguage();
            List<String> commonLanguages = menuCommonLangueFragment.getCommonLanguages();
            if(ListUtils.isEmpty(commonLanguages)){
                LToast.show(context, "暂无常用语");
            }
        }
        // Rebinds every icon so that only the newly shown page's icon keeps the focused tint.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the flag and hides the panel. The rebind then turns every icon back to the normal
     * tint.
     */
    public void closeMenu(){
        isMenuOpening = false;
        lfc_menu_panel.setVisibility(View.GONE);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the horizontal function bar from getFunc. Clicks send start, stop or one-shot
     * commands through sendMsg, and then the bar slides shut.
     */
    private void initFunc(){
        LRecyclerViewAdapter<Function> funcAdapter = new LRecyclerViewAdapter<Function>(context) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.item_func;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewHolder viewHolder, int itemPosition, Function itemData) throws Exception {
                CheckedTextView textView = viewHolder.getView(R.id.i_func_tv, CheckedTextView.class);
                // A null name becomes empty text. The dance entry has a null name, so only its
                // icon is drawn.
                textView.setText(itemData.getName() == null? "" : itemData.getName());
                Drawable drawable = getResources().getDrawable(itemData.getIcon());
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
            }
        };

        funcAdapter.setOnItemClickListener(new LRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void OnClickListener(View view, int itemPosition) {
                // The clicked view's checked state is flipped first, and the two-value branch
                // below reads the new state.
                CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.i_func_tv);
                checkedTextView.setChecked(!checkedTextView.isChecked());

                // Any pending stop command goes out before the new command. For example, after
                // starting the dance, tapping the welcome entry sends the dance stop command and
                // then the welcome command.
                if(!TextUtils.isEmpty(lastFuncStopCmd)) {
                    sendMsg(lastFuncStopCmd);
                    lastFuncStopCmd = null;
                }

                Function data = funcAdapter.getItemData(itemPosition);
                // A value array with two entries means [start, stop]: checking sends the start one
                // and keeps the stop one pending; unchecking sends nothing more, as its stop
                // command went out above. A single entry is a one-shot command.
                if (data.getValue().length >= 2) {
                    if (checkedTextView.isChecked()) {
                        lastFuncStopCmd = data.getValue()[1];
                        sendMsg(data.getValue()[0]);
                    }
                } else {
                    // One-value functions send their only command on every click, whatever the
                    // checked state.
                    sendMsg(data.getValue()[0]);
                }

                // The bar slides shut after every function click.
                closeFuncBar();
            }

            @Override
            public void OnLongClickListener(View view, int itemPosition) {

            }
        });

        lrv_func.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        lrv_func.setAdapter(funcAdapter);
        funcAdapter.addDatas(getFunc());

        // Moves the bar to its closed position one second after setup. closeFuncBar computes its
        // offset from btn_func's measured width, which is only nonzero after layout has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeFuncBar();
            }
        },1000);
    }

    /**
     * Each command gets the current time in milliseconds appended once, when the list is built, so
     * repeated clicks on the same entry send the same string.
     */
    private List<Function> getFunc() {
        ArrayList<Function> functions = new ArrayList<>();
        functions.add(new Function(R.mipmap.ic_func_hug, "左挥手","toLeftSpeakPPT_" + System.currentTimeMillis()));
        functions.add(new Function(R.mipmap.ic_func_hug, "右挥手","toRightSpeakPPT_" + System.currentTimeMillis()));
        // The only two-value entry, which makes it a start/stop toggle in the click handler.
        functions.add(new Function(R.mipmap.ic_func_2, null,"dancestart_" + System.currentTimeMillis(), "dancestop_" + System.currentTimeMillis()));
        functions.add(new Function(R.mipmap.ic_func_welcome, "欢迎",
                "welcome_" + System.currentTimeMillis()));
        functions.add(new Function(R.mipmap.ic_func_handshake, "握手",
                "hand_" + System.currentTimeMillis()));
        functions.add(new Function(R.mipmap.ic_func_hug, "拥抱",
                "hug_" + System.currentTimeMillis()));
        return functions;
    }

    private void initView() {
        // Sets up the chat list. Bubbles are chosen by recipient, a long press opens the copy
        // menu, and the radar GIFs are configured.
        recyclerViewAdapter = new LRecyclerViewAdapter<EMMessage>(context){
            final int ITEMTYPE_RECEIVED = 1;
            final int ITEMTYPE_SEND = 2;

            @Override
            public int getItemViewType(int itemPosition) {
                EMMessage itemData = getItemData(itemPosition);
                // Only the recipient "send" gives the send layout. Messages added by onReceivedMsg
                // carry "receive" and fall through to the received layout.
                return itemData.getTo().equals("send")? ITEMTYPE_SEND : ITEMTYPE_RECEIVED;
            }

            @Override
            protected int getItemLayoutId(int viewType) {
                // The send layout is the default, and only ITEMTYPE_RECEIVED overrides it.
                int layoutId = R.layout.item_conversation_send;
                switch (viewType){
                    case ITEMTYPE_RECEIVED:
                        layoutId = R.layout.item_conversation_received;
                        break;
                }

                return layoutId;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewHolder viewHolder, int itemPosition, EMMessage itemData) throws Exception {

                // Every message type takes the default branch. Text bodies show their message and
                // command bodies show their action. Other body types leave the text view as the
                // layout provides it.
                switch (itemData.getType()){
                    default:
                        EMMessageBody body = itemData.getBody();
                        if(body instanceof EMTextMessageBody){
                            viewHolder.setText(R.id.i_conversation_tv_text, ((EMTextMessageBody) body).getMessage());
                        } else if(body instanceof EMCmdMessageBody){
                            viewHolder.setText(R.id.i_conversation_tv_text, ((EMCmdMessageBody) body).action());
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
                // The popup is anchored to the bubble's head view rather than the whole row.
                showChatMenu(view.findViewById(R.id.i_conversation_sdv_head), recyclerViewAdapter.getItemData(itemPosition));
            }
        });

        ((GifDrawable)lGivRadarLeftRed.getDrawable()).setLoopCount(0);
        ((GifDrawable)lGivRadarLeftYellow.getDrawable()).setLoopCount(0);
        ((GifDrawable)lGivRadarMiddleRed.getDrawable()).setLoopCount(0);
        ((GifDrawable)lGivRadarMiddleYellow.getDrawable()).setLoopCount(0);
        ((GifDrawable)lGivRadarRightRed.getDrawable()).setLoopCount(0);
        ((GifDrawable)lGivRadarRightYellow.getDrawable()).setLoopCount(0);
    }

    /**
     * Builds a popup only for text messages. Item id 0 copies the text to the clipboard, and item
     * id 1 saves it as a common phrase and reloads that page.
     */
    private void showChatMenu(View view, EMMessage itemData){
        EMMessageBody body = itemData.getBody();
        if(body instanceof EMTextMessageBody){
            final String message = ((EMTextMessageBody) body).getMessage();

            PopupMenu popupMenu = new PopupMenu(context, view);
            Menu menu = popupMenu.getMenu();
            menu.add(Menu.NONE, 0, 0, "复制");
            menu.add(Menu.NONE, 1, 1, "添加到常用语");

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){
                        case 0:
                            ClipboardUtils.copyText(context, message);
                            break;
                        case 1:
                            menuCommonLangueFragment.addCommonLanguage(message);
                            menuCommonLangueFragment.refreshCommonLanguage();
                            break;
                    }
                    // Returns true for any item, so the click counts as handled.
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Posted through runOnUiThread, so joystick or listener callbacks can call it from any thread.
     * The radar overlay replaces the chat only while connected; otherwise the chat stays visible.
     */
    private void switchContentView(final int viewType){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (viewType){
                    case TYPE_CONTENTVIEW_CHAT:
                        lrv_chat.setVisibility(View.VISIBLE);
                        ((View)lGivRadarFloor.getParent()).setVisibility(View.GONE);
                        break;
                    case TYPE_CONTENTVIEW_RADAR:
                        // Connection is checked when the runnable runs, not when it is posted.
                        if(RobotLocalControler.getInstance().isConnected()) {
                            lrv_chat.setVisibility(View.GONE);
                            ((View) lGivRadarFloor.getParent()).setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Always detaches the listener and disconnects first, so repeated calls never stack listeners
     * on the singleton. On a different network segment, it only shows an error dialog and stays
     * disconnected.
     */
    public void connectLocalControl(String ip){
        RobotLocalControler.getInstance().removeOnListener(onListener);
        RobotLocalControler.getInstance().disconnect();

        if(!NetworkUtils.isSameNetworkSegment(context, ip)){
            new AlertDialog.Builder(context)
                    .setTitle("连接错误")
                    .setMessage("未找到机器人, 请确保手机与机器人处于同一网络")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }else {
            // The progress dialog is cancelable and is dismissed again by onConnected or
            // onDisconnected.
            LProgressDialog.setCancelable(true);
            LProgressDialog.show(context, "正在连接...");

            // Keeps the singleton in a field so the disconnect dialog's reconnect button can reach
            // it.
            robotLocalControler = RobotLocalControler.getInstance();
            robotLocalControler.addOnListener(onListener);
            robotLocalControler.connectServer(ip);
        }
    }

    /**
     * A single listener instance is kept so that removeOnListener in connectLocalControl and
     * onDestroy matches the one added.
     */
    RobotLocalControler.OnListener onListener = new RobotLocalControler.OnListener() {

        @Override
        public void onConnected() {
            // The progress dialog is dismissed before the UI work is posted. The views are touched
            // only inside the runnable, on the UI thread.
            LProgressDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //防止fragment还没绑定就调用
                    if(isAdded()) {
                        // Hint, Snackbar and heartbeat start run only while the fragment is
                        // attached. Snackbar failures are printed, and startHeart still runs.
                        tv_hint.setText("已连接");
                        try {
                            LSnackbar.make(getView(), "机器人已连接", Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).show();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // The heartbeat starts only after a successful connection and is stopped
                        // in onDisconnected.
                        RobotLocalControler.getInstance().startHeart();
                    }
                }
            });
        }

        @Override
        public void onReceivedMsg(String msg) {
           LocalControlFragemnt.this.onReceivedMsg(msg);
        }

        @Override
        public void onDisconnected() {
            LProgressDialog.dismiss();
            // The heartbeat is stopped at once, even when the fragment is no longer attached and
            // the UI part is skipped.
            RobotLocalControler.getInstance().stopHeart();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //防止fragment还没绑定就调用
                    if(isAdded()) {
                        tv_hint.setText("连接已断开");
                        try {
                            // Only one disconnect dialog is ever built. A copy already showing is
                            // dismissed and then shown again, so repeated disconnects never stack
                            // several dialogs.
                            if (mDisconnectDialog != null) {
                                mDisconnectDialog.dismiss();
                            }
                            if (mDisconnectDialog == null){
                                mDisconnectDialog = new AlertDialog.Builder(context)
                                        .setTitle("提示")
                                        .setMessage("连接已断开")
                                        .setNegativeButton("重连", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Reconnects to the address last given to
                                                // connectLocalControl, through the stored
                                                // controller.
                                                robotLocalControler.reconnect();
                                            }
                                        }).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).create();
                            }
                            mDisconnectDialog.show();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Called from the listener, possibly off the UI thread, so every view change below goes
     * through runOnUiThread. Empty messages are dropped. Heartbeats are only logged. Parsed
     * actions are handled by type, and any other text is shown as a received chat message.
     */
    public void onReceivedMsg(String msg){
        KLog.e(msg);

        if(StringUtils.isEmpty(msg)){
            return;
        }

        // 心跳消息只记录日志
        if(msg.contains("type") && msg.contains("HEART")){
            KLog.i(msg);
            return;
        }

        // A null result means the text is not an action, and it falls through to the chat list in
        // the else branch.
        RobotAction robotAction = RobotAction.toRobotAction(msg);

        if(robotAction != null){
            switch (robotAction.getType()) {
                case "from_voice_platform":
                    // Recognised speech is placed in the input box, not sent, so the user can edit
                    // it before pressing send. The hint sound marks its arrival.
                    final String content = robotAction.getArgs().get("content");
                    if(content != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                et_input.setText(content);
                                lSoundPoolPlayer.play(R.raw.msg_hint);
                            }
                        });
                    }
                    break;

                case "notify_scene_changed": {
                    String newScenes = robotAction.getArgs().get("newScenes");
                    List<SceneEntity> sceneEntities = JSON.parseArray(newScenes, SceneEntity.class);
                    if (sceneEntities != null) {
                        for (SceneEntity sceneEntity : sceneEntities) {
                            if ("true".equals(sceneEntity.getState())) {
                                if ("free".equals(sceneEntity.getId())) {
                                }
                            }
                        }
                    }
                }
                break;

                case "notify_crash": {
                    // The argument key is read exactly as spelled. A direction other than
                    // "forward" or "back" leaves the hint empty.
                    String derection = robotAction.getArgs().get("derection");
                    String hint = "";
                    if ("forward".equals(derection)) {
                        hint = "前方有障碍!";
                    } else if ("back".equals(derection)) {
                        hint = "身后有障碍!";
                    }

                    // The vibration and the red Snackbar appear only when
                    // TimeUtils.isTimeout(3000) returns true, which keeps repeated crash reports
                    // from stacking alerts.
                    if (TimeUtils.isTimeout(3000)) {
                        LVibrator.start(context, 100);
                        LSnackbar.make(getView(), hint,
                                Color.parseColor("#FFFF5454")
                                , Color.WHITE).setActionTextColor(Color.WHITE).show();
                    }
                }
                break;
            }
        } else {
            // The "receive" recipient makes getItemViewType choose the received bubble.
            addMessage(EMMessage.createTxtSendMessage(msg, "receive"));
        }
    }

    @OnClick({R.id.f_home_local_control_btn_send, R.id.l_control_func_ctv_btn_func})
    public void onClick(View v) {
        // The function button toggles on its own checked state: checked means open, so a click
        // closes the bar, and vice versa.
        switch (v.getId()) {
            case R.id.l_control_func_ctv_btn_func:
                if (btn_func.isChecked()) {
                    closeFuncBar();
                } else {
                    openFuncBar();
                }
                break;
            case R.id.f_home_local_control_btn_send:
                send();
                break;
        }
    }

    /**
     * Slides the button's parent right until only the button stays on screen. For example, on a
     * 1080 px screen with a 120 px button, translationX becomes 960.
     */
    private void closeFuncBar(){
        btn_func.setChecked(false);
        ((View)btn_func.getParent()).animate().translationX(ScreenUtils.getScreenWidth(context) - btn_func.getMeasuredWidth())
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start();
    }

    /**
     * Slides the parent back to 16 dp from the left edge so the whole function bar shows.
     */
    private void openFuncBar(){
        btn_func.setChecked(true);
        ((View)btn_func.getParent()).animate().translationX(Lerist.dip2px(context, 16))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start();
    }

    /**
     * Returns true only when the trimmed input is nonempty, the controller is connected and
     * sendMsg built a message. Only then is the message added to the chat and the input cleared.
     * That exact phrase also triggers a "csb" request to RobotServer, whose response is shown as a
     * toast.
     */
    private boolean send() {
        boolean sent = false;
        String  input_text = et_input.getText().toString().trim();
        if (!TextUtils.isEmpty(input_text)) {
            if(!RobotLocalControler.getInstance().isConnected()){
                LToast.show(context, "设备未连接");
            } else {
                EMMessage emMessage = sendMsg(input_text);
                if (emMessage != null) {
                    addMessage(emMessage);
                    et_input.setText("");
                    if (input_text.equals("获取超声波")) {
                        RobotServer.request("csb", true, new RobotServer.OnResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                LToast.show(context, response);
                            }
                        });
                    }
                    sent = true;
                }
            }
        }
        return sent;
    }

    /**
     * Returns the message object at once for local display, while the real send runs on a new
     * thread. Empty text returns null and sends nothing. Function clicks ignore the returned
     * message, so function commands never appear in the chat.
     */
    public EMMessage sendMsg(final String msg){
        if(TextUtils.isEmpty(msg)){
            return null;
        } else {
            EMMessage message = EMMessage.createTxtSendMessage(msg, "send");
            //启动线程来发送消息
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RobotLocalControler.getInstance().sendText(msg);
                }
            }).start();
            return message;
        }
    }

    /**
     * Adds the message on the UI thread and scrolls to the newest item. The count check guards the
     * last-index computation.
     */
    public void addMessage(final EMMessage emMessage){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerViewAdapter.addData(emMessage);
                if(recyclerViewAdapter.getItemCount() > 0) {
                    lrv_chat.scrollToPosition(recyclerViewAdapter.getItemCount() - 1);
                }
            }
        });
    }

    /**
     * Opens the scenes dialog only while connected. Otherwise a toast appears.
     */
    public void openScenes() {
        if(RobotLocalControler.getInstance().isConnected()) {
            ScenesDialog scenesDialog = new ScenesDialog(context, true);
            scenesDialog.show();
        }else{
            LToast.show(context, "设备未连接");
        }
    }

    @Override
    public IPresenter[] getPresenters() {
        // The radar presenter receives this fragment as its view, which is how the obstacle
        // callbacks below get called.
        return new IPresenter[]{new RadarPresenter(this, true)};
    }

    @Override
    public void onDestroy() {
        // Leaves and disconnects the shared controller when this fragment is destroyed.
        RobotLocalControler.getInstance().removeOnListener(onListener);
        // The shared singleton is detached and disconnected when the fragment is destroyed, and
        // the sound pool is then released.
        RobotLocalControler.getInstance().disconnect();
        lSoundPoolPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onRadarChanged(Radar radar) {

    }

    @Override
    public void onObstacle(boolean isAlarm, boolean isAlarmMild) {
        // The static floor image follows the mild alarm only.
        lGivRadarFloorStatic.setVisibility(isAlarmMild? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRightObstacle(long distance, boolean isAlarm, boolean isAlarmMild) {
        // Red and yellow GIFs are toggled independently, so both can show when both alarms are
        // raised.
        lGivRadarRightRed.setVisibility(isAlarm? View.VISIBLE : View.GONE);
        lGivRadarRightYellow.setVisibility(isAlarmMild? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMiddleObstacle(long distance, boolean isAlarm, boolean isAlarmMild) {
        lGivRadarMiddleRed.setVisibility(isAlarm? View.VISIBLE : View.GONE);
        lGivRadarMiddleYellow.setVisibility(isAlarmMild? View.VISIBLE : View.GONE);
        // isStopUp follows the middle alarm both ways, so forward driving is allowed again once
        // the alarm clears. Raising it also calls Stand() right away, even mid-drag.
        isStopUp = isAlarm;
        if(isAlarm){
            RobotLocalMotioner.Stand();
        }
    }

    @Override
    public void onLeftObstacle(long distance, boolean isAlarm, boolean isAlarmMild) {
        // Same red and yellow toggling as the other sides, with no effect on motion.
        lGivRadarLeftRed.setVisibility(isAlarm? View.VISIBLE : View.GONE);
        lGivRadarLeftYellow.setVisibility(isAlarmMild? View.VISIBLE : View.GONE);
    }
}
