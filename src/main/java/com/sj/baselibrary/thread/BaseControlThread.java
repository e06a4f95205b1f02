/*
 * Holds the shared flight-command state for the periodic sender threads. Callers write the flag
 * fields and the yaw value through the setters, and a subclass's run loop reads them each time it
 * builds a frame. cancel clears isRun and interrupts the thread, so a loop sleeping between frames
 * wakes and exits at its next isRun check.
 */
package com.sj.baselibrary.thread;

public class BaseControlThread extends Thread {

    protected int stopValue = 0; /*紧急停止标志位*/
    protected int toFlyValue = 0; /*一键起飞标志位*/
    protected int toLandValue = 0; /*一键降落标志位*/
    protected int goHome = 0; /*飞机返航标志位*/
    /**
     * Default 64 is the value both SendControlThread and SendHyControlThread double before
     * sending, so the frame carries 128 (0x80) until setRotate is called.
     */
    protected int rotate = 64;         /*机头向右旋转，0x00-0xff*/
    protected int surroundRadius = 0;  /*环绕飞行半径，单位cm*/
    protected int surroundValue = 0; /*锁定或解锁方向环绕飞行  0 != 方向环绕标志位， 0 == 圆心环绕标志位*/
    protected int unLockValue = 0; /*当前锁定或解锁状态   0 != unlock, 0 == lock*/
    protected int lockValue = 0; /*当前锁定或解锁状态   0 != unlock, 0 == lock*/
    protected int followValue = 0;/*跟随飞行*/

    /**
     * Not set here; SendControlThread writes 1 into it just before ORing it into its lock and
     * surround byte.
     */
    protected int controlValue;

    protected boolean isRun = true;

    /**
     * Clearing the flag first matters: interrupt only breaks the current sleep, and the loop ends
     * only because isRun is false when it checks again.
     */
    public void cancel() {
        isRun = false;
        interrupt();
    }

    public boolean isRun() {
        return isRun;
    }

    public void setStopValue(int stopValue) {
        this.stopValue = stopValue;
    }

    public void setToFlyValue(int toFlyValue) {
        this.toFlyValue = toFlyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setGoHome(int goHome) {
        this.goHome = goHome;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setSurroundRadius(int surroundRadius) {
        this.surroundRadius = surroundRadius;
    }

    public void setSurroundValue(int surroundValue) {
        this.surroundValue = surroundValue;
    }

    public void setUnLockValue(int unLockValue) {
        this.unLockValue = unLockValue;
    }

    public void setFollowValue(int followValue) {
        this.followValue = followValue;
    }

    public void setLockValue(int lockValue) {
        this.lockValue = lockValue;
    }

    public int getSurroundValue(){
        return surroundValue;
    }

    public boolean getRun() {
        return isRun;
    }
}
