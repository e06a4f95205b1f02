/*
 * Filters tip strings by their leading text, rewrites some into fixed Chinese or English wording,
 * plays a sound cue through SoundPoolUtils when audio is on, and holds back repeats. control
 * matches two-character numeric prefixes, while controlOld matches whole Chinese or English
 * phrases. Both read and write the same cooldown flags and landing state, so a tip accepted by one
 * method can hold back the matching tip in the other. A cooldown clears its flag on the first
 * match, and a new Timer sets the flag back after a fixed delay. Until then the tip comes back as
 * an empty string. setFlying decides which branch control takes for 29 tips.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TipControlUtils {

    /**
     * Gates every SoundPoolUtils.play call in both methods; tips are still filtered and rewritten
     * when it is false.
     */
    private boolean playAudio=true;
    /**
     * Set by the first landing tip. Cleared by the 25, 26 and 27 branches of control and by the
     * cancel and 26 branches of controlOld; while it is set, landing text is not given again.
     */
    private boolean isLanding=false;
    /**
     * Set by the first 29 tip while not flying; nothing in this class clears it.
     */
    private boolean isStopping=false;
    /**
     * Read once in the constructor, so the output language stays fixed for the life of the
     * instance.
     */
    private final boolean isChinese;
    private boolean isFlying=false;

    /**
     * One cooldown flag per tip kind, shared by both methods: true lets the next matching tip
     * through, false makes it return an empty string until its timer fires.
     */
    private boolean show08=true;
    private boolean show00=true;
    private boolean show03=true;
    private boolean show22=true;
    private boolean show12=true;
    private boolean show31=true;
    private boolean show36=true;
    private boolean show39=true;
    private boolean show05=true;
    private boolean show30=true;

    public TipControlUtils(){
        isChinese= AppUtils.isChinese();
    }

    /**
     * Branches are tested in order, only the first matching prefix is handled, and a tip that
     * matches none comes back unchanged. Example: an 08 tip at time zero plays its sound and is
     * returned. A second 08 tip ten seconds later returns an empty string. After 60 seconds (30
     * when ModuleUtils.isRuko() is true), an 08 tip is shown again.
     */
    public String control(String tip){
        // While flying, only the first 29 tip becomes the landing text with its sound; later ones
        // skip the inner block and are returned unchanged until isLanding is cleared. While not
        // flying, the first becomes the stop text without sound, and later ones also pass through
        // unchanged.
        if (tip.startsWith("29")){
            if (isFlying){
                if (!isLanding){
                    isLanding=true;
                    String result;
                    result= isChinese ?"29降落":"29landing";
                    if (playAudio)SoundPoolUtils.play(R.raw.hint_down);
                    return result;
                }
            }else {
                if (!isStopping){
                    isStopping=true;
                    return isChinese ?"99停止":"99Stop";
                }
            }
        }else if (tip.startsWith("08")){
            if (!show08)return "";
            show08 =false;
            if (playAudio) SoundPoolUtils.play(R.raw.hint_drone_low_voltage);
            if (isChinese)tip="08无人机电压低";
            long time= ModuleUtils.isRuko()?30000:60000;
            // Each accepted tip starts its own Timer with a one-shot task, so the delay counts
            // from the tip that was shown, not from later suppressed ones.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show08 =true;
                }
            },time);
        }else if (tip.startsWith("00")){
            if (!show00)return "";
            show00 =false;
            // Both languages get fixed text, so whatever followed the 00 prefix in the incoming
            // tip is dropped.
            if (isChinese){
                tip="00指南针受到干扰,移动无人机或者校准指南针";
            }else {
                tip="00compass interfered, move drone or calibrate compass";
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show00 =true;
                }
            },7000);
        }else if (tip.startsWith("03")){
            if (!show03)return "";
            show03 =false;
            if (playAudio) SoundPoolUtils.play(R.raw.hint_compass_fault_alert);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show03 =true;
                }
            },13000);
        }else if (tip.startsWith("22")){
            // Tips 22, 12, 39 and 05 are only rate-limited, with no sound and no text change, for
            // 18, 20, 10 and 10 seconds.
            if (!show22)return "";
            show22 =false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show22 =true;
                }
            },18000);
        }else if (tip.startsWith("12") ){
            if (!show12)return "";
            show12 =false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show12 =true;
                }
            },20000);
        }else if (tip.startsWith("31")) {
            //没有遥控器信号
            if (!show31)return "";
            show31 =false;
            // Only English text on modules where ModuleUtils.isRuko() is true is replaced, and the
            // replacement starts with 33 instead of 31.
            if (!isChinese && ModuleUtils.isRuko()){
                tip="33Controller not connected to drone or connection been interrupted";
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show31 =true;
                }
            },20000);
        }else if (tip.startsWith("36")) {
            //到达距离限制
            if (!show36)return "";
            show36 =false;
            if (playAudio)  SoundPoolUtils.play(R.raw.hint_distance_limited);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show36 =true;
                }
            },20000);
        }else if (tip.startsWith("39")) {
            if (!show39)return "";
            show39 =false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show39 =true;
                }
            },10000);
        }else if (tip.startsWith("05")) {
            if (!show05)return "";
            show05 =false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show05 =true;
                }
            },10000);

        }else if (tip.startsWith("25")) {
            //取消降落
            isLanding=false;
            // No cooldown: every 25 tip clears isLanding, so the next 29 tip while flying gives
            // the landing text again.
            if (isChinese)tip="25取消降落";
            if (playAudio)SoundPoolUtils.play(R.raw.hint_cancel_down);
        }else if (tip.startsWith("30")) {
            //返航
            if (!show30)return "";
            show30 =false;
            if (isChinese){
                tip= "30返航";
            }else {
                tip="30Return home";
            }
            if (playAudio) SoundPoolUtils.play(R.raw.hint_return_home);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show30 =true;
                }
            },10000);
        }else if (tip.startsWith("33")){
            //遥控器电量低
            if (!isChinese && ModuleUtils.isRuko()){
                // Rewritten only for English on isRuko modules; with no cooldown, every 33 tip is
                // returned.
                tip="33Controller low battery";
            }
        }else if (tip.startsWith("26")){
            isLanding=false;
        }else if (tip.startsWith("27")){
            // isLanding is cleared only inside this check, so with audio off a 27 tip leaves the
            // landing state as it was.
            if (playAudio){
                isLanding=false;
                SoundPoolUtils.play(R.raw.hint_fly);
            }
        }else if (tip.startsWith("34")) {
            if (playAudio) SoundPoolUtils.play(R.raw.hint_stop_return_home);
        }else if (tip.startsWith("10")) {
            if (playAudio) SoundPoolUtils.play(R.raw.hint_attitude_mode);
        }else if (tip.startsWith("11")) {
            if (playAudio) SoundPoolUtils.play(R.raw.hint_gps_mode);
        }else if (tip.startsWith("35")) {
            //到达高度限制
            if (playAudio) SoundPoolUtils.play(R.raw.hint_height_limited);
        }

        // Reached by unmatched tips, by accepted tips after any rewrite, and by 29 tips whose
        // landing or stop text was already given.
        return tip;
    }

    /**
     * Matches full phrases in either language whatever isChinese is, and returns text without
     * numeric prefixes. Unlike control, the landing branch ignores isFlying and returns an empty
     * string for repeats.
     */
    public String controlOld(String tip) {
        if (tip.startsWith("下降") || tip.startsWith("Down")) {
            // A repeat returns an empty string until the cancel or 26 branch clears isLanding.
            if (!isLanding) {
                isLanding = true;
                String result;
                result = isChinese ? "降落" : "landing";
                if (playAudio) SoundPoolUtils.play(R.raw.hint_down);
                return result;
            } else return "";
        } else if (tip.startsWith("四轴电压低") || tip.startsWith("Drone low voltage")) {
            if (!show08) return "";
            show08 = false;
            if (playAudio) SoundPoolUtils.play(R.raw.hint_drone_low_voltage);
            if (isChinese) tip = "无人机电压低";
            long time = ModuleUtils.isRuko() ? 30000 : 60000;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show08 = true;
                }
            }, time);
        } else if (tip.startsWith("指南针受到干扰") || tip.startsWith("Compass is interfered")) {
            if (!show00) return "";
            show00 = false;
            if (isChinese) {
                tip = "指南针受到干扰,移动无人机或者校准指南针";
            } else {
                tip = "compass interfered, move drone or calibrate compass";
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show00 = true;
                }
            }, 7000);
        } else if (tip.startsWith("指南针故障") || tip.startsWith("Compass failure")) {
            if (!show03) return "";
            show03 = false;
            if (playAudio) SoundPoolUtils.play(R.raw.hint_compass_fault_alert);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show03 = true;
                }
            }, 13000);
        } else if (tip.startsWith("22")) {
            if (!show22) return "";
            show22 = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show22 = true;
                }
            }, 18000);
        } else if (tip.startsWith("12")) {
            if (!show12) return "";
            show12 = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show12 = true;
                }
            }, 20000);
        } else if (tip.startsWith("没有遥控器信号") || tip.startsWith("Remote control connection fails")) {
            //没有遥控器信号
            if (!show31) return "";
            show31 = false;
            if (!isChinese && ModuleUtils.isRuko()) {
                tip = "Controller not connected to drone or connection been interrupted";
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show31 = true;
                }
            }, 20000);
        } else if (tip.startsWith("到达距离限制") || tip.startsWith("Distance limited")) {
            //到达距离限制
            if (!show36) return "";
            show36 = false;
            if (playAudio) SoundPoolUtils.play(R.raw.hint_distance_limited);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show36 = true;
                }
            }, 20000);
        } else if (tip.startsWith("39")) {
            if (!show39) return "";
            show39 = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show39 = true;
                }
            }, 10000);
        } else if (tip.startsWith("05")) {
            if (!show05) return "";
            show05 = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show05 = true;
                }
            }, 10000);

        } else if (tip.startsWith("取消下降") || tip.startsWith("Cancle descend")) {
            //取消降落
            isLanding = false;
            if (isChinese) tip = "取消降落";
            if (playAudio) SoundPoolUtils.play(R.raw.hint_cancel_down);
        } else if (tip.startsWith("返回起飞点") || tip.startsWith("Return home")) {
            //返航
            if (!show30) return "";
            show30 = false;
            if (isChinese) {
                tip = "返航";
            } else {
                tip = "Return home";
            }
            if (playAudio) SoundPoolUtils.play(R.raw.hint_return_home);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    show30 = true;
                }
            }, 10000);
        } else if (tip.startsWith("遥控器电压低") || tip.startsWith("Remote control low voltage")) {
            //遥控器电量低
            if (!isChinese && ModuleUtils.isRuko()) {
                tip = "Controller low battery";
            }
        } else if (tip.startsWith("26")) {
            isLanding = false;
        } else if (tip.startsWith("飞行") || tip.startsWith("Fly")) {
            // Unlike the 27 branch of control, this one never clears isLanding.
            if (playAudio) SoundPoolUtils.play(R.raw.hint_fly);
        } else if (tip.startsWith("停止返航") || tip.startsWith("Stop return home")) {
            if (playAudio) SoundPoolUtils.play(R.raw.hint_stop_return_home);
        } else if (tip.startsWith("姿态模式") || tip.startsWith("Attitude mode")) {
            if (playAudio) SoundPoolUtils.play(R.raw.hint_attitude_mode);
        } else if (tip.startsWith("GPS模式") || tip.startsWith("GPS mode")) {
            if (playAudio) SoundPoolUtils.play(R.raw.hint_gps_mode);
        } else if (tip.startsWith("到达高度限制") || tip.startsWith("Height limited")) {
            //到达高度限制
            if (playAudio) SoundPoolUtils.play(R.raw.hint_height_limited);
        }

        return tip;
    }


    /**
     * Checked at each play site, so a change applies from the next tip; it also decides whether
     * control's 27 branch clears isLanding.
     */
    public void setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
    }

    /**
     * Only control reads this, to choose between the landing and stop handling of 29 tips.
     */
    public void setFlying(boolean flying) {
        isFlying = flying;
    }
}
