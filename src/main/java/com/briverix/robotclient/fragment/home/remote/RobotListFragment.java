/*
 * Lists the robot devices stored in LocalData.ROBOTDEVICE and lets the user open, rename or delete
 * each one. getRecyclerViewAdapter builds the adapter and stores it in recyclerViewAdapter.
 * initView, onRefreshFragment and the item handlers all use that field, so getRecyclerViewAdapter
 * must run before onActivityCreated. Every change is written to LocalData first and then followed
 * by onRefreshFragment, which empties the adapter and reloads the whole stored list. A full-size
 * placeholder in the background container shows while the list has no items.
 */
package com.briverix.robotclient.fragment.home.remote;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.briverix.lerist.adapter.LRecyclerViewAdapter;
import com.briverix.lerist.fragment.LRecyclerViewFragment;
import com.briverix.lerist.utils.StringUtils;
import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.RemoteControlActivity;
import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.entity.RobotDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制器--机器人列表
 */

public class RobotListFragment extends LRecyclerViewFragment {

    /**
     * Assigned only in getRecyclerViewAdapter and null until that has run; initView and
     * onRefreshFragment dereference it without a check.
     */
    private LRecyclerViewAdapter<RobotDevice> recyclerViewAdapter;

    /**
     * Pull-to-refresh is off, so the list reloads only when onRefreshFragment is called after a
     * rename or delete.
     */
    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    public RecyclerView.Adapter getRecyclerViewAdapter() {
        recyclerViewAdapter = new LRecyclerViewAdapter<RobotDevice>(context) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.item_robot_device;
            }

            @Override
            public void onBindViewHolder(LRecyclerViewHolder holder, int position, final RobotDevice itemData) throws Exception {
                holder.setText(R.id.i_robot_device_tv_name, itemData.getName());
                // Shows only the last four characters of the id in brackets, e.g. the id
                // "A1B2C3D4" is shown as "(C3D4)"; ids need at least four characters, or substring
                // gets a negative start.
                holder.setText(R.id.i_robot_device_tv_id, "(" + itemData.getId().substring(itemData.getId().length() - 4) + ")");
                holder.setText(R.id.i_robot_device_tv_bindtime, StringUtils.toTime(itemData.getBindtime(), "yyyy.MM.dd HH:mm"));
                // getIconId() is used as an index into icons, so it must be 0 to 3; any other
                // value throws ArrayIndexOutOfBoundsException.
                holder.setImageResource(R.id.i_robot_device_iv_icon, icons[itemData.getIconId()]);
                // The row's menu button opens the rename/delete popup for the device bound to this
                // row, captured through the final itemData.
                holder.setOnClickListener(R.id.i_robot_device_btn_menu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMenu(v, itemData);
                    }
                });
            }
        };

        recyclerViewAdapter.setOnItemClickListener(new LRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void OnClickListener(View view, int itemPosition) {
                // A tap opens RemoteControlActivity with the tapped device passed as the
                // "RobotDevice" extra, so RobotDevice has to be a type an Intent can carry.
                Intent intent = new Intent(context, RemoteControlActivity.class);
                intent.putExtra("RobotDevice", recyclerViewAdapter.getItemData(itemPosition));
                startActivity(intent);
            }

            @Override
            public void OnLongClickListener(View view, int itemPosition) {
                // A long press skips the popup and goes straight to the delete confirmation.
                delete(recyclerViewAdapter.getItemData(itemPosition));
            }
        });
        return recyclerViewAdapter;
    }

    /**
     * Icon resources picked by RobotDevice.getIconId(); the order is the mapping, so index 0 is
     * ic_robot_1 and index 3 is ic_robot_4.
     */
    int[] icons = {R.mipmap.ic_robot_1, R.mipmap.ic_robot_2, R.mipmap.ic_robot_3, R.mipmap.ic_robot_4};

    private void showMenu(View view, final RobotDevice robotDevice) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        Menu menu = popupMenu.getMenu();
        // Item ids 0 and 1 are the keys the switch below matches on; the order argument keeps
        // rename above delete.
        menu.add(0, 0, 0, "重命名");
        menu.add(0, 1, 1, "删除");

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 0:
                        rename(robotDevice);
                        break;
                    case 1:
                        delete(robotDevice);
                        break;
                }
                return false;
            }
        });

        popupMenu.show();
    }

    private void rename(final RobotDevice robotDevice) {
        final EditText editText = new EditText(context);
        // The current name is only a hint and not text, so the field starts empty; confirming
        // while it is still empty leaves the name unchanged.
        editText.setHint(robotDevice.getName());

        new AlertDialog.Builder(context)
                .setTitle("重命名")
                .setView(editText)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String newname = editText.getText().toString();
                        // Empty input is ignored; any other text, even only spaces, becomes the
                        // new name, is saved and then triggers a full reload.
                        if (!TextUtils.isEmpty(newname)) {
                            robotDevice.setName(newname);
                            LocalData.ROBOTDEVICE.updateRobotDevice(robotDevice);
                            onRefreshFragment();
                        }
                    }
                })
                .show();

        // Margins are set after show(), because only then does the EditText sit in the dialog's
        // layout with layout params to cast and change; it gets three dp8 units on each side and
        // one above and below.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        int dp8 = (int) getResources().getDimension(R.dimen.dp8);
        layoutParams.setMargins(dp8 * 3, dp8, dp8 * 3, dp8);
        editText.setLayoutParams(layoutParams);
    }

    private void delete(final RobotDevice robotDevice) {
        new AlertDialog.Builder(context)
                .setTitle("删除 " + robotDevice.getName())
                .setMessage("确认删除？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The device is removed from storage first, and onRefreshFragment then
                        // rebuilds the list from what remains.
                        LocalData.ROBOTDEVICE.removeRobotDevice(robotDevice);
                        onRefreshFragment();
                    }
                })
                .show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        getRecyclerView().addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // Replaces whatever the background container held with the empty-list placeholder, which
        // fills it in both directions.
        getBackgroudContainer().removeAllViews();
        getBackgroudContainer().addView(View.inflate(context, R.layout.layout_robot_list_null, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Registered before the first addDatas, so any notification from that load already
        // switches the placeholder: visible with no items, gone otherwise.
        recyclerViewAdapter.setOnNotifyItemListener(new LRecyclerViewAdapter.OnNotifyItemListener() {
            @Override
            public void onNotify(int positionStart, int itemCount) {
                getBackgroudContainer().setVisibility(recyclerViewAdapter.getDatas().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        recyclerViewAdapter.addDatas(getRobotDevice());

    }

    @Override
    public void onRefreshFragment() {
        super.onRefreshFragment();
        // Clears the list and re-adds everything instead of diffing, so one call shows both
        // renames and deletes.
        recyclerViewAdapter.removeDataAll();
        recyclerViewAdapter.addDatas(getRobotDevice());
    }


    /**
     * Copies the stored devices into a new list; a null result from storage gives an empty list
     * instead.
     */
    private List<RobotDevice> getRobotDevice() {
        List<RobotDevice> robotDevices = new ArrayList<>();

        List<RobotDevice> bindedRobotDevices = LocalData.ROBOTDEVICE.getRobotDevices();
        if (bindedRobotDevices != null)
            robotDevices.addAll(bindedRobotDevices);

        return robotDevices;
    }
}
