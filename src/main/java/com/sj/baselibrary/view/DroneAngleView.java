/*
 * Compass-style indicator. setLocation stores the user position, and setDroneInfo turns a drone
 * position into an azimuth from the user. setOrientation rotates the north icon and the angle
 * layout against the device orientation, and counter-rotates the drone icon so it shows the
 * heading from setDroneAngle. setDistance slides the drone icon toward the layout's edge using a
 * scale captured in the first onLayout. setDroneInfo has no effect until setLocation has supplied
 * a position.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * 无人机拍摄角度View
 */
public class DroneAngleView extends FrameLayout {

    // 角度旋转mView
    private FrameLayout angleLayout;
    // 无人机图标
    private ImageView droneIv;
    // 北图标
    private ImageView northIv;
    // 以自身为基础，无人机所在的位置角度
    private float layoutAngle;
    // 以北为基础，无人机的角度
    private float droneAngle;
    /**
     * The drone icon's original top margin, captured in onLayout; 0 means it has not been captured
     * yet.
     */
    private float topMargin;
    /**
     * Pixels the icon moves per distance unit (0 to 100); stays 0, so setDistance changes nothing,
     * until the first layout.
     */
    private float topMarginCoefficient;

    private Location mLocation;
    private boolean canRotation = true;

    public DroneAngleView(Context context) {
        this(context, null);
    }

    public DroneAngleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DroneAngleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_drone_angle, this);
        angleLayout = findViewById(R.id.angle_layout);
        droneIv = findViewById(R.id.drone_iv);
        northIv = findViewById(R.id.north_iv);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (topMargin == 0f){
            topMargin = ((LayoutParams) droneIv.getLayoutParams()).topMargin;
            // The integer division runs before the float conversion, so a height of 41 gives 20.
            float height = droneIv.getHeight()/2;
            // For margin 200, height 40 and 10dp equal to 30 px, this gives (200 + 20 - 30) / 100
            // = 1.9; distance 100 then leaves a margin of 10, which puts the icon centre 10dp from
            // the top.
            topMarginCoefficient = (topMargin + height- ViewUtils.dp2px(getContext(),10))/(100f);
        }
    }

    /**
     * 计算本地到靶标的方位角
     *
     * @param lat_a 本地纬度
     * @param lng_a 本地经度
     * @param lat_b 靶标纬度
     * @param lng_b 靶标经度
     * @return 角度
     */
    public float calcAzimuth(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Initial great-circle bearing: atan2 gives -180 to 180 degrees, and adding 360 then
        // taking modulo 360 maps that to 0 to 360. A point due east on the equator gives y > 0 and
        // x = 0, so 90.
        double radLatA = lat_a * Math.PI / 180;
        double radLatB = lat_b * Math.PI / 180;
        double deltaLng = lng_b * Math.PI / 180 - lng_a * Math.PI / 180;
        double y = Math.sin(deltaLng) * Math.cos(radLatB);
        double x = Math.cos(radLatA) * Math.sin(radLatB) -
                Math.sin(radLatA) * Math.cos(radLatB) * Math.cos(deltaLng);
        return (float) ((Math.atan2(y, x) * 180 / Math.PI + 360) % 360);
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setDroneInfo(double latitude,double longitude){
        if (mLocation != null){
            canRotation = true;
            layoutAngle = calcAzimuth(mLocation.getLatitude(),mLocation.getLongitude(),latitude,longitude);
        }
    }

    public void setDroneAngle(float droneAngle) {
        // Stored negated so it can be added directly to the view rotation in setOrientation.
        this.droneAngle = -droneAngle;

    }

    public void setOrientation(int orientation) {
        northIv.setRotation(-orientation);
        if (canRotation){
            // The double modulo keeps the result in 0 to 360 when the difference is negative:
            // layoutAngle 30 and orientation 90 give -60, then 300.
            angleLayout.setRotation(((layoutAngle-orientation)%360+360)%360);
            // v cancels the parent layout's rotation, so the icon's on-screen angle is droneAngle
            // minus orientation, the same frame the north icon uses.
            float v = (0f-angleLayout.getRotation())%360;
            droneIv.setRotation((droneAngle-orientation+v)%360);
        }
    }

    /**
     *
     * @param distance 靶标到圆心的距离 0~100
     */
    public void setDistance(float distance) {
        if (distance > 100){
            distance = 100;
        }else if (distance < 0){
            distance = 0;
        }
        LayoutParams layoutParams = (LayoutParams) droneIv.getLayoutParams();
        // Distance 0 restores the captured margin and 100 moves the icon up by the full
        // coefficient times 100.
        layoutParams.topMargin = (int) (topMargin-topMarginCoefficient*distance);
        // Clears any translation so the margin alone sets the icon's position.
        droneIv.setTranslationY(0f);
        droneIv.setLayoutParams(layoutParams);
    }
}
