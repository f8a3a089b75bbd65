/*
 * Shows an alert dialog for one scene that lists the comma-separated entries of the scene's extra
 * string above a bar of play, pause, next and previous buttons. Tapping a row or a button builds a
 * "switch" RobotAction aimed at the player and sends it as text. show() must run before anything
 * else, because it stores the scene that getView() and the row click handler read. The isLocal
 * flag, fixed at construction, picks the route for every command: RobotLocalControler when true,
 * otherwise a command message through Ease to its current target user. On the Ease route a command
 * only goes out while Ease reports a call in progress.
 */
package com.briverix.robotclient.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverix.lerist.adapter.LRecyclerViewAdapter;
import com.briverix.lerist.utils.FileUtils;
import com.briverix.lerist.utils.Lerist;
import com.briverix.lerist.widget.LRecyclerView;
import com.briverix.lerist.widget.LToast;
import com.briverix.robotclient.R;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.entity.SceneEntity;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.robot.RobotLocalControler;
import com.socks.library.KLog;

import java.util.Arrays;

public class ScenesExtraDialog implements View.OnClickListener {

    private final Context mContext;
    private final boolean isLocal;

    private AlertDialog dialog;
    private SceneEntity sceneEntity;
    private LRecyclerViewAdapter<String> recyclerViewAdapter;

    public ScenesExtraDialog(Context context, boolean isLocal) {
        mContext = context;
        this.isLocal = isLocal;
    }

    /**
     * The scene is stored before the view is built because getView and the row click listener both
     * read sceneEntity. Any Throwable from building or showing is printed and swallowed, so on
     * failure the caller sees no dialog and gets no error.
     */
    public void show(SceneEntity sceneEntity) {
        this.sceneEntity = sceneEntity;

        try {
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle(sceneEntity.getName() + "控制")
                    .setView(getView())
                    .create();
            dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private View getView() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The top padding is two 8dp units, that is 16dp, converted to pixels.
        final int paddingTop = Lerist.dip2px(mContext, 8) * 2;
        linearLayout.setPadding(0, paddingTop, 0, 0);

        LRecyclerView recyclerView = new LRecyclerView(mContext);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The list gets a fixed 220dp height, so the player bar added below keeps its place
        // however many entries the list holds.
        linearLayout.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Lerist.dip2px(mContext, 220)));

        View playerActionbar = View.inflate(mContext, R.layout.layout_player_actionbar, null);
        linearLayout.addView(playerActionbar);
        // All four buttons share this object as their listener, and onClick tells them apart by
        // view id.
        playerActionbar.findViewById(R.id.l_player_actionbar_btn_play).setOnClickListener(this);
        playerActionbar.findViewById(R.id.l_player_actionbar_btn_pause).setOnClickListener(this);
        playerActionbar.findViewById(R.id.l_player_actionbar_btn_next).setOnClickListener(this);
        playerActionbar.findViewById(R.id.l_player_actionbar_btn_previous).setOnClickListener(this);

        recyclerViewAdapter = new LRecyclerViewAdapter<String>(mContext) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.item_scene_video_list;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewHolder viewHolder, int itemPosition, String itemData) throws Exception {
                TextView itemView = (TextView) viewHolder.itemView;
                // Rows are numbered from 1 while positions start at 0. The entry at position 0
                // shows "1. " followed by whatever FileUtils.getFileName returns for it.
                itemView.setText((itemPosition + 1) + ". " + FileUtils.getFileName(itemData));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.setOnItemClickListener(new LRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void OnClickListener(View view, int position) {
                // Empty entries are ignored. For any other entry the command carries the row's
                // 0-based position, not its text.
                String itemData = recyclerViewAdapter.getItemData(position);
                if (!TextUtils.isEmpty(itemData)) {
                    switchExtra(sceneEntity, position);
                }
            }

            @Override
            public void OnLongClickListener(View view, int position) {
            }
        });

        String extra = sceneEntity.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            // String.split drops trailing empty strings but keeps inner ones. For example, "a,,b,"
            // yields [a, "", b]: the middle row is shown but does nothing when clicked, and the
            // trailing comma adds no row. A null or empty extra leaves the list empty.
            String[] split = extra.split(",");
            recyclerViewAdapter.addDatas(Arrays.asList(split));
        }

        return linearLayout;
    }

    /**
     * Maps a scene id to a mipmap resource. Null is turned into an empty string so the string
     * switch cannot throw. Any id not matched, including null, falls back to the custom introduce
     * icon.
     */
    private int getIcon(String id) {
        int icon = R.mipmap.ic_scene_introduce_custom;
        switch (id == null ? "" : id) {
            case "free":
                icon = R.mipmap.ic_scene_free;
                break;
            case "video":
                icon = R.mipmap.ic_scene_video;
                break;
            case "meeting":
                icon = R.mipmap.ic_scene_meeting;
                break;
            case "introduceCompany":
                icon = R.mipmap.ic_scene_introduce_company;
                break;
            case "introduceSelf":
                icon = R.mipmap.ic_scene_introduce_self;
                break;
            case "introduceProduct":
                icon = R.mipmap.ic_scene_introduce_product;
                break;
            case "introduceAction":
                icon = R.mipmap.ic_scene_introduce_action;
                break;
            case "manMachine":
                icon = R.mipmap.ic_scene_man_machine;
                break;
        }
        return icon;
    }

    /**
     * A command is produced only when getIsNull is false. Both branches build the same action:
     * target "player", args "fromStartIndex", and the position as a decimal string (position 2
     * gives index "2"). They differ only in transport.
     */
    private void switchExtra(SceneEntity itemData, int position) {
        if (!itemData.getIsNull()) {
            if (!isLocal) {
                RobotAction action = new RobotAction("switch", System.currentTimeMillis());
                action.putArg("target", "player");
                action.putArg("args", "fromStartIndex");
                action.putArg("index", position + "");
                Ease.sendCommand(Ease.getTargetUserName(), action.toString());
            } else {
                RobotAction action = new RobotAction("switch", System.currentTimeMillis());
                action.putArg("target", "player");
                action.putArg("args", "fromStartIndex");
                action.putArg("index", position + "");
                RobotLocalControler.getInstance().sendText(action.toString());
            }
        }
    }

    /**
     * Splits the extra on the full-width comma "，" and offers each piece as a choice. Choosing
     * piece which sends a switch action targeted at "video" with that piece as args, through the
     * same route choice as the other senders. A null or empty extra shows nothing.
     */
    private void showChildItem(SceneEntity itemData) {
        String extra = itemData.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            final String[] split = extra.split("，");

            new AlertDialog.Builder(mContext)
                    .setItems(split, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isLocal) {
                                RobotAction action = new RobotAction("switch", System.currentTimeMillis());
                                action.putArg("target", "video");
                                action.putArg("args", split[which]);
                                Ease.sendCommand(Ease.getTargetUserName(), action.toString());
                            } else {
                                RobotAction action = new RobotAction("switch", System.currentTimeMillis());
                                action.putArg("target", "video");
                                action.putArg("args", split[which]);
                                RobotLocalControler.getInstance().sendText(action.toString());
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Logs the action word, then sends a player switch action whose args is that word. Routing is
     * the same as in switchExtra.
     */
    private void sendPlayerAction(String action) {
        KLog.i(action);
        if (!isLocal) {
            RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
            robotAction.putArg("target", "player");
            robotAction.putArg("args", action);
            Ease.sendCommand(Ease.getTargetUserName(), robotAction.toString());
        } else {
            RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
            robotAction.putArg("target", "player");
            robotAction.putArg("args", action);
            RobotLocalControler.getInstance().sendText(robotAction.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // Each button sends its word (previous, start, pause, next) and then shows a toast. On the
        // Ease route the toast still appears when sendCommand declines to send because no call is
        // active.
        switch (view.getId()) {
            case R.id.l_player_actionbar_btn_previous:
                sendPlayerAction("previous");
                LToast.show(mContext,"播放上一个");
                break;
            case R.id.l_player_actionbar_btn_play:
                sendPlayerAction("start");
                LToast.show(mContext,"播放");
                break;
            case R.id.l_player_actionbar_btn_pause:
                sendPlayerAction("pause");
                LToast.show(mContext,"暂停");
                break;
            case R.id.l_player_actionbar_btn_next:
                sendPlayerAction("next");
                LToast.show(mContext,"播放下一个");
                break;
            default:
                break;
        }
    }
}
