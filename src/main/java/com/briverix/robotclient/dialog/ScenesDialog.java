/*
 * Dialog that lists robot scenes in a three-column grid and switches the robot to the scene the
 * user taps. show builds the view, displays the dialog and then asks RobotServer for "scenes",
 * using the local or remote path chosen at construction. The response is parsed, the "free" scene
 * is put first, and unavailable scenes are sorted to the end. The list is then shown on the main
 * thread and the loading spinner is hidden. A tap sends a "switch" action either as an Ease
 * command or as text through RobotLocalControler. If the scene has extra text, a tap also opens
 * ScenesExtraDialog, and it always dismisses this dialog.
 */
package com.briverix.robotclient.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.briverix.lerist.adapter.LRecyclerViewAdapter;
import com.briverix.lerist.utils.Lerist;
import com.briverix.lerist.widget.LRecyclerView;
import com.briverix.lerist.widget.MaterialLoadingView;
import com.briverix.robotclient.R;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.entity.SceneEntity;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.robot.RobotLocalControler;
import com.briverix.robotclient.robot.RobotServer;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScenesDialog {
    /**
     * Picks the transport both for loading the scene list and for sending switch commands.
     */
    private final boolean isLocal;


    private final Context mContext;

    /**
     * Created in getView, which has to run before requestScene because the response handler fills
     * this adapter.
     */
    private LRecyclerViewAdapter<SceneEntity> recyclerViewAdapter;

    /**
     * Kept so the item click handler can dismiss the dialog.
     */
    private AlertDialog dialog;

    public ScenesDialog(Context context, boolean local) {
        mContext = context;
        isLocal = local;
    }


    public void show() {

        // If building or showing the dialog throws, the error is printed and requestScene is
        // skipped.
        try {
            dialog = new AlertDialog.Builder(mContext)
                    .setTitle("切换场景")
                    .setView(getView())
                    .create();
            dialog.show();
            requestScene();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取场景数组数据
     */
    private void requestScene() {
        // Views are only touched inside the Runnable posted to the main looper. Parsing and
        // sorting stay in this callback.
        RobotServer.request("scenes", isLocal, new RobotServer.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null or empty response returns here and leaves the spinner showing.
                if (TextUtils.isEmpty(response)) return;
                List<SceneEntity> sceneEntities = null;
                // A parse failure leaves sceneEntities null, so the method returns just below.
                try {
                    sceneEntities = JSON.parseArray(response, SceneEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                KLog.e(sceneEntities);
                if (sceneEntities == null) return;
                final ArrayList<SceneEntity> orderedScenes = new ArrayList<>();
                // A scene with id "free" is inserted at index 0, and every other scene keeps its
                // response order. If several scenes are "free", the last one ends up first.
                for (SceneEntity sceneEntity : sceneEntities) {
                    if ("free".equals(sceneEntity.getId())) {
                        orderedScenes.add(0, sceneEntity);
                    } else {
                        orderedScenes.add(sceneEntity);
                    }
                }
                // Only the parsed list is emptied. orderedScenes still holds its own references to
                // the same entities.
                sceneEntities.clear();
                // Available scenes sort before those whose getIsNull is true, and scenes within a
                // group compare equal. Collections.sort is stable, so "free" stays first among the
                // available ones. For example, [free, A, B(null)] stays as it is, while
                // [free(null), A] becomes [A, free].
                Collections.sort(orderedScenes, new Comparator<SceneEntity>() {
                    @Override
                    public int compare(SceneEntity o1, SceneEntity o2) {
                        int result = 0;
                        if (o1.getIsNull() && o2.getIsNull()) {
                            result = 0;
                        } else {
                            if (o1.getIsNull()) {
                                result = 1;
                            } else if (o2.getIsNull()) {
                                result = -1;
                            }
                        }
                        return result;
                    }
                });
                // The spinner and the adapter are views, so they are updated only on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        materialLoadingView.setVisibility(View.GONE);
                        KLog.e(orderedScenes);
                        recyclerViewAdapter.removeDataAll();
                        recyclerViewAdapter.addDatas(orderedScenes);
                    }
                });
            }
        });

    }

    /**
     * Set in getView and hidden by the response handler once data arrives.
     */
    private MaterialLoadingView materialLoadingView;

    /**
     * 创建dialog内容视图
     */
    private View getView() {
        FrameLayout dialogView = new FrameLayout(mContext);
        // The padding is three times the px value of 8 dp. It is also used as the spinner's
        // radius.
        int padding = Lerist.dip2px(mContext, 8) * 3;
        dialogView.setPadding(padding, padding, padding, padding);

        materialLoadingView = new MaterialLoadingView(mContext);
        materialLoadingView.setColor(Color.BLACK);
        // The stroke width of 8 is passed as it is, without a dp conversion.
        materialLoadingView.setStrokeWidth(8);
        materialLoadingView.setRadius(padding);
        dialogView.addView(materialLoadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The grid has a fixed height of 280 dp and fills the width. It sits in the same
        // FrameLayout as the centered spinner.
        LRecyclerView recyclerView = new LRecyclerView(mContext);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        dialogView.addView(recyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Lerist.dip2px(mContext, 280)));
        recyclerViewAdapter = new LRecyclerViewAdapter<SceneEntity>(mContext) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.item_scene;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewHolder viewHolder, int itemPosition, SceneEntity itemData) throws Exception {
                viewHolder.setImageResource(R.id.i_secen_iv_icon, getIcon(itemData.getId()));
                viewHolder.setText(R.id.i_secen_tv_name, itemData.getName());
                // Unavailable scenes are drawn at 30% alpha. They can still be clicked, but
                // switchSecen sends nothing for them.
                viewHolder.getView(R.id.i_secen_iv_icon).setAlpha(itemData.getIsNull() ? 0.3f : 1);
                viewHolder.getView(R.id.i_secen_tv_name).setAlpha(itemData.getIsNull() ? 0.3f : 1);
                // The dot shows only when the state text equals "true". INVISIBLE keeps its space
                // so the rows stay aligned.
                viewHolder.getView(R.id.i_secen_iv_dot).setVisibility("true".equals(itemData.getState()) ? View.VISIBLE : View.INVISIBLE);
            }
        };
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.setOnItemClickListener(new LRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void OnClickListener(View view, int itemPosition) {
                // The switch is sent first, then the extra dialog is opened when extra is
                // non-empty, even for an unavailable scene.
                SceneEntity itemData = recyclerViewAdapter.getItemData(itemPosition);
                switchSecen(itemData);
                if (!TextUtils.isEmpty(itemData.getExtra())) {
                    showExtra(itemData);
                }
                // Dismissal is posted so it runs after the current click has been handled.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) dialog.dismiss();
                    }
                });
            }

            @Override
            public void OnLongClickListener(View view, int itemPosition) {

            }
        });
        return dialogView;
    }

    /**
     * The extra dialog gets the same local or remote choice as this one.
     */
    private void showExtra(SceneEntity itemData) {
        new ScenesExtraDialog(mContext, isLocal).show(itemData);
    }

    /**
     * 获取场景icon
     */
    private int getIcon(String id) {
        // An unknown id keeps the custom-introduction icon as the default.
        int resId = R.mipmap.ic_scene_introduce_custom;
        // A null id becomes an empty string, because a switch on a null String throws
        // NullPointerException. The empty string then falls to the default icon.
        if (id == null) id = "";
        switch (id) {
            case "free": {
                resId = R.mipmap.ic_scene_free;
                break;

            }
            case "video": {
                resId = R.mipmap.ic_scene_video;
                break;
            }
            case "meeting": {
                resId = R.mipmap.ic_scene_meeting;
                break;
            }
            case "introduceCompany": {
                resId = R.mipmap.ic_scene_introduce_company;
                break;

            }
            case "introduceSelf": {
                resId = R.mipmap.ic_scene_introduce_self;
                break;

            }
            case "introduceProduct": {
                resId = R.mipmap.ic_scene_introduce_product;
                break;
            }
            case "introduceAction": {
                resId = R.mipmap.ic_scene_introduce_action;
                break;
            }
            case "manMachine": {
                resId = R.mipmap.ic_scene_man_machine;
                break;
            }
            case "introduceCustom": {
                resId = R.mipmap.ic_scene_introduce_custom;
                break;
            }
        }
        return resId;
    }

    /**
     * Builds a "switch" action stamped with the current time, with target "scene" and the scene id
     * as args. It is sent as a string, either to Ease's target user or through
     * RobotLocalControler, and nothing is sent for an unavailable scene.
     */
    private void switchSecen(SceneEntity scene) {
        if (!scene.getIsNull()) {
            if (!isLocal) {
                RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
                robotAction.putArg("target", "scene");
                robotAction.putArg("args", scene.getId());
                Ease.sendCommand(Ease.getTargetUserName(), robotAction.toString());
            } else {
                RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
                robotAction.putArg("target", "scene");
                robotAction.putArg("args", scene.getId());
                RobotLocalControler.getInstance().sendText(robotAction.toString());

            }
        }
    }

    /**
     * Splits extra on the full-width comma "，" and offers the pieces as a list. Choosing one sends
     * a "switch" action with target "video" and the chosen piece as args, over the same transport
     * as switchSecen.
     */
    private void showChildItem(SceneEntity scene) {

        String extra = scene.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            final String[] split = extra.split("，");
            new AlertDialog.Builder(mContext)
                    .setItems(split, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isLocal) {
                                RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
                                robotAction.putArg("target", "video");
                                robotAction.putArg("args", split[which]);
                                Ease.sendCommand(Ease.getTargetUserName(), robotAction.toString());
                            } else {
                                RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
                                robotAction.putArg("target", "video");
                                robotAction.putArg("args", split[which]);
                                RobotLocalControler.getInstance().sendText(robotAction.toString());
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


}
