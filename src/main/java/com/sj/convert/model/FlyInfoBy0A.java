/*
 * Carries the six int values that DataUtils.convertFlyInfoBy0A turns into a byte array, each
 * behind a plain getter and setter with no range checks, so any int is stored as given.
 */
package com.sj.convert.model;

public class FlyInfoBy0A {
    //定高
    private int Pitch;
    //视频追踪
    private int Video;
    //视觉跟随
    private int VisionFollow;
    //框的像素点
    private int Distance;
    //xy为框的中心坐标
    private int Box_x;

    private int Box_y;

    public int getPitch() {
        return Pitch;
    }

    /**
     * Setters only store the value; nothing is sent until the object is passed to the converter.
     */
    public void setPitch(int pitch) {
        Pitch = pitch;
    }

    public int getVideo() {
        return Video;
    }

    public void setVideo(int video) {
        Video = video;
    }

    public int getVisionFollow() {
        return VisionFollow;
    }

    public void setVisionFollow(int visionFollow) {
        VisionFollow = visionFollow;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }

    public int getBox_x() {
        return Box_x;
    }

    public void setBox_x(int box_x) {
        Box_x = box_x;
    }

    public int getBox_y() {
        return Box_y;
    }

    public void setBox_y(int box_y) {
        Box_y = box_y;
    }
}
