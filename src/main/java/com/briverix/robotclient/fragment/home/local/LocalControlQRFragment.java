/*
 * Shows this device's IP address as text and as a QR code when Wi-Fi is connected. initView() runs
 * on every onResume(), so the display is refreshed each time the screen returns. When Wi-Fi is off
 * it returns early, and whatever was shown before stays.
 */
package com.briverix.robotclient.fragment.home.local;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briverix.lerist.fragment.LMVPFragment;
import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.utils.NetworkUtils;
import com.briverix.lerist.utils.StringUtils;
import com.briverix.robotclient.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class LocalControlQRFragment extends LMVPFragment {
    @BindView(R.id.f_local_control_iv_qr)
    ImageView iv_qr;
    @BindView(R.id.f_local_control_tv_hint)
    TextView tv_hint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_control_qr, container, false);
        // Fills iv_qr and tv_hint, which initView() needs later in onResume().
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    /**
     * No presenters are attached to this screen.
     */
    @Override
    public IPresenter[] getPresenters() {
        return new IPresenter[0];
    }

    private void initView() {
        if (!NetworkUtils.isWifiConnected(context)) {
            return;
        }

        String localIp = NetworkUtils.getLocalIpAddress(context);
        tv_hint.setText("本机IP地址: " + localIp);
        // An empty address still reaches the label above but gives no QR image, so an earlier
        // image stays in place.
        if (StringUtils.isNotEmpty(localIp)) {
            // Encodes the IP string into a 560 by 560 pixel bitmap; a null result is skipped
            // below.
            Bitmap qrBitmap = CodeUtils.createImage(localIp, 560, 560, null);
            if (qrBitmap != null) {
                iv_qr.setImageBitmap(qrBitmap);
            }
        }
    }

}
