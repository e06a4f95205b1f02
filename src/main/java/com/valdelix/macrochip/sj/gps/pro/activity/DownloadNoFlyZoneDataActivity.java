/*
 * Shows a map and lets the user download one no-fly-zone data file, saved as area.txt in the app's
 * external files directory. The file is chosen by the grid cell that holds the device's last known
 * location. The download button does nothing beyond a toast if that file already exists or no
 * location is known. Otherwise getFlyArea turns the position into a URL and downFile fetches it
 * while a progress dialog shows. A successful download sets isDownload, which lets the back button
 * close without asking, and posts message 201 to myHandler to show a toast.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.sj.baselibrary.view.CustomMapView;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.util.DownloadUtil;

public class DownloadNoFlyZoneDataActivity extends BaseActivity {
    // 中国
    private static double startLongitude = 73.66d;
    /**
     * Together with the fields around it, these bounds form the longitude/latitude box that
     * getFlyArea splits into a 100 by 100 grid of cells.
     */
    private static double endLongitude = 135.05d;
    private static double startLatitude = 3.86d;
    private static double endLatitude = 53.55d;

    private CustomMapView mapView;
    /**
     * Set to true only by a successful download in this session. The back button reads it to
     * decide whether to ask before closing.
     */
    private boolean isDownload = false;
    /**
     * Success callbacks send 201 here, so the finish toast is shown from this handler's thread
     * rather than from inside the download callback. Other message codes are ignored.
     */
    Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    showToast(R.string.text_download_finish);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_download_no_fly_zone_data);

        mapView = (CustomMapView) findViewById(R.id.map_view);
        mapView.init(this);
        // Once the map reports ready, it is resumed so it starts drawing.
        mapView.setOnMapReadyListener(() -> {
            mapView.onResume();
            LogUtils.i("---onMapReady---");
        });

        findViewById(R.id.back_btn).setOnClickListener(v -> {
            // Without a download in this session, the user must confirm through a dialog before
            // the activity finishes. Choosing no leaves the activity open.
            if (isDownload) {
                finish();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.tips)
                        .setMessage(R.string.no_fly_zone_data)
                        .setPositiveButton(R.string.albumlibrary_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.albumlibrary_no, null)
                        .show();

            }

        });

        findViewById(R.id.download_btn).setOnClickListener(v -> {
            String message = "download_btn click";
            LogRecordUtils.addLog(message);
            // This is the same directory and file name that downFile passes to DownloadUtil, so an
            // earlier download blocks a new one.
            String noFlyZoneDataPath = getExternalFilesDir(null).getAbsolutePath() + "/area.txt";
            if (DownloadUtil.get().fileIsExists(noFlyZoneDataPath)) {
                showToast(R.string.禁飞区数据已存在);
                return;
            }

            // The last known fix can be null, for example with no prior location, and then nothing
            // is downloaded.
            Location location = new LocationUtils(this).getLastKnownLocation();
            if (location == null) {
                showToast(R.string.未知位置);
                return;
            }

            downFile(getFlyArea(location.getLatitude(), location.getLongitude()));

        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Centers the short toast on screen instead of using the default position.
     */
    @Override
    public void showToast(int resId) {
        Toast mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public void downFile(String url){
        //初始化ProgressDialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        //设置进度条风格，风格为长形，有标题，有进度条
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置ProgressDialog 标题
        progressDialog.setTitle(getString(R.string.text_loading));
        //设置ProgressDialog提示信息
        progressDialog.setMessage(getString(R.string.text_hold));
        //设置ProgressDialog的初始进度
        progressDialog.setProgress(0);
        //设置ProgressDialog的最大进度
        progressDialog.setMax(100);
        // The dialog shows progress from 0 to 100. onDownloading writes its value straight into
        // it, so progress values are expected in that range.
        progressDialog.show();
        //设置ProgressDialog是否可以按退回按键取消
        progressDialog.setCancelable(false);

        final String flyZonePath = getContext().getExternalFilesDir(null).getAbsolutePath();
        DownloadUtil.get().download(this, flyZonePath,
                url, "area.txt",
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        // Dismisses the dialog only if it is still showing, then records success
                        // before posting the toast message.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        isDownload = true;
                        myHandler.sendEmptyMessage(201);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        progressDialog.setProgress(progress);
                    }

                    @Override
                    public void onDownloadFailed() {
                        // A failure only closes the dialog. isDownload stays false and no message
                        // is shown.
                        progressDialog.dismiss();
                    }
                });
    }


    // 根据经纬度 获取url的下载路径
    public String getFlyArea(double locationLat,double locationlon){
        // Cell width and height in degrees: aa = (135.05-73.66)/100 = 0.6139 and bb =
        // (53.55-3.86)/100 = 0.4969.
        double aa =(endLongitude-startLongitude)/100;
        double bb =(endLatitude-startLatitude)/100;
        String url = "http://203.0.113.10:8081/resource/uploads/jsondataCN";
        // j indexes longitude and i indexes latitude, and j is appended before i. For example, lat
        // 30.0 and lon 120.0 give j=75 (73.66+75×0.6139=119.70 ≤ 120 ≤ 120.32) and i=52 (29.70 ≤
        // 30 ≤ 30.20), so "7552" is appended. A position outside the box matches no cell, and the
        // base URL is returned unchanged.
        for (int j = 0; j < 100; j++) {
            for(int i=0;i<100;i++) {
                if(locationLat>=startLatitude+i*bb && locationLat<=startLatitude+(i+1)*bb
                        &&locationlon>=startLongitude+j*aa && locationlon<=startLongitude+(j+1)*aa){
                    // Indices below 10 get a leading zero so each index is always two digits, for
                    // example j=5 becomes "05".
                    if(j<10){
                        url=url+"0"+j;
                    }else{
                        url=url+j;
                    }
                    if(i<10){
                        url=url+"0"+i;
                    }else{
                        url=url+i;
                    }
                }
            }
        }
        return url;
    }

}
