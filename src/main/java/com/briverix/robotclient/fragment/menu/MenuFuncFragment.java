/*
 * Shows a four-column grid of robot actions and sends each action's command when its cell is
 * tapped. The command goes to the local controller or to the remote motioner, depending on
 * isLocal. Each tap toggles the cell's checked state. An action with a start and a stop command
 * sends the start when its cell becomes checked and keeps the stop in lastFuncStopCmd. The next
 * tap on any cell sends that pending stop before handling its own action, so at most one stop
 * command is pending at a time.
 */
package com.briverix.robotclient.fragment.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briverix.lerist.adapter.LRecyclerViewAdapter;
import com.briverix.lerist.fragment.LFragment;
import com.briverix.lerist.widget.LRecyclerView;
import com.briverix.lerist.widget.LToast;
import com.briverix.robotclient.R;
import com.briverix.robotclient.entity.Function;
import com.briverix.robotclient.robot.RobotLocalControler;
import com.briverix.robotclient.robot.RobotRemoteMotioner;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊动作Fragment
 */

public class MenuFuncFragment extends LFragment {
    @BindView(R.id.f_menu_func_lrv_func)
    LRecyclerView lrv_func;
    /**
     * Stop command of the last started start/stop action, or null when none is pending; cleared as
     * soon as it is sent.
     */
    private String lastFuncStopCmd;
    /**
     * Picks the send route in sendCmd; it is false until setLocal is called, so commands go remote
     * by default.
     */
    private boolean isLocal;
    /**
     * Kept so onDestroyView can release the binding made in onCreateView.
     */
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_func, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        final LRecyclerViewAdapter<Function> recyclerViewAdapter = new LRecyclerViewAdapter<Function>(context) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.item_func;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewHolder holder, int position, Function itemData) throws Exception {
                CheckedTextView checkedTextView = holder.getView(R.id.i_func_tv, CheckedTextView.class);
                checkedTextView.setText(itemData.getName() == null ? "" : itemData.getName());
                // getIcon() must be a drawable resource id; the bounds are set to the drawable's
                // own size because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
                // draws nothing without bounds.
                Drawable drawable = getResources().getDrawable(itemData.getIcon());
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                checkedTextView.setCompoundDrawables(null, drawable, null, null);
            }
        };

        recyclerViewAdapter.setOnItemClickListener(new LRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void OnClickListener(View view, int position) {
                CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.i_func_tv);
                // The checked state is flipped here by hand and then read below to decide which
                // command to send.
                checkedTextView.setChecked(!checkedTextView.isChecked());

                // Trace for the dance cell: the first tap checks it, finds nothing pending, stores
                // the stop command and sends the start. The second tap unchecks it, sends and
                // clears the stored stop, and sends nothing else.
                if (!TextUtils.isEmpty(lastFuncStopCmd)) {
                    sendCmd(lastFuncStopCmd);
                    lastFuncStopCmd = null;
                }

                Function function = recyclerViewAdapter.getItemData(position);
                // Two values are a start/stop pair: checking sends the start and keeps the stop
                // pending; unchecking sends nothing more, as its stop went out above. One value is a
                // one-shot command.
                if (function.getValue().length >= 2) {
                    if (checkedTextView.isChecked()) {
                        lastFuncStopCmd = function.getValue()[1];
                        sendCmd(function.getValue()[0]);
                    }
                } else {
                    sendCmd(function.getValue()[0]);
                }
            }

            @Override
            public void OnLongClickListener(View view, int position) {
            }
        });

        // Four columns, so the six actions from getFunc fill one full row and two cells of a
        // second row.
        lrv_func.setLayoutManager(new GridLayoutManager(context, 4));
        lrv_func.setAdapter(recyclerViewAdapter);

        recyclerViewAdapter.addDatas(getFunc());
    }

    private void sendCmd(final String cmd) {
        // A null or empty command is dropped and no toast is shown.
        if (!TextUtils.isEmpty(cmd)) {
            if (isLocal) {
                // The local route sends each command on a new background thread; the toast reports
                // whether sendText succeeded or the controller is not connected.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (RobotLocalControler.getInstance().sendText(cmd))
                            LToast.show(context, "命令已发送");
                        else LToast.show(context, "未连接");
                    }
                }).start();
            } else {
                // The remote route sends right away on the calling thread, and a false result is
                // reported as not connected.
                if (RobotRemoteMotioner.sendMsg(cmd, 0))
                    LToast.show(context, "命令已发送");
                else
                    LToast.show(context, "未连接");
            }
        }
    }

    private List<Function> getFunc() {
        // Each command gets the current time in milliseconds appended when the list is built, so
        // an action keeps that one command string until getFunc runs again; only the dance entry
        // passes two values, start then stop.
        List<Function> functions = new ArrayList<>();

        functions.add(new Function(R.mipmap.ic_func_hug, "左挥手", "toLeftSpeakPPT_" + System.currentTimeMillis()));
        functions.add(new Function(R.mipmap.ic_func_hug, "右挥手", "toRightSpeakPPT_" + System.currentTimeMillis()));
        functions.add(new Function(R.mipmap.ic_func_4, "舞蹈表演", "dancestart_" + System.currentTimeMillis(), "dancestop_" + System.currentTimeMillis()));
        functions.add(new Function(R.mipmap.ic_func_welcome, "欢迎", "welcome_" + System.currentTimeMillis()));
        functions.add(new Function(R.mipmap.ic_func_handshake, "握手", "hand_" + System.currentTimeMillis()));
        functions.add(new Function(R.mipmap.ic_func_hug, "拥抱", "hug_" + System.currentTimeMillis()));
        return functions;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, which sets lrv_func back to null after the view is
        // destroyed.
        unbinder.unbind();
    }
}
