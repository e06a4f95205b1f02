/*
 * Converts a raw battery byte into a voltage value and maps voltages to control levels from 1 to
 * 6, never above the level passed in.
 */
package com.sj.baselibrary.utils;

public class ElectricityUtils {

    public static float toFloat(byte electricityPercentage){
        // The byte is read as unsigned, so 0..255 becomes 0.0..25.5; for example, a byte of 38
        // gives 3.8.
        return byteToInt(electricityPercentage)/10f;
    }


    private static int byteToInt(byte b){
        // Masking removes sign extension: the byte 0xC8 is -56 as a Java byte but 200 here.
        return b & 0xff ;
    }

     /**
      * Picks a level from one set of thresholds, then returns the lower of that level and
      * curControlLevel. For example, 3.7 maps to 4, so with curControlLevel 6 the result is 4, and
      * with 3 it is 3.
      */
     public static int control(float electricityPer,int curControlLevel) {
        int newConLevel;
        if(electricityPer>=4.0f){
            newConLevel = 6;
        }else if(electricityPer>=3.8f){
            newConLevel = 5;
        }else if(electricityPer>=3.6f){
            newConLevel = 4;
        }else if(electricityPer>=3.5f){
            newConLevel = 3;
        }else if(electricityPer>=3.4f){
            newConLevel = 2;
        }else{
            newConLevel = 1;
        }


        if(newConLevel > curControlLevel) {
            return curControlLevel;
        } else {
            return newConLevel;
        }
    }



    /**
     * Chooses one of three threshold tables by voltage band (up to 4.5, up to 9.5, above 9.5), and
     * each table caps conLevel at 6, 5, 4, 3 or 1. For example, 7.5 falls in the middle band,
     * meets 7.4 and returns min(conLevel, 4). Voltages between the level-3 and level-1 thresholds,
     * such as 3.3, 7.2 or 10.5, match no branch and return conLevel unchanged.
     */
    public static int newPlane(float volatage,int conLevel) {
        if(volatage<=4.5f) {
            if (volatage >= 3.9f) {
                return conLevel>=6?6:conLevel;
            }else if(volatage >= 3.6f){
                return conLevel>=5?5:conLevel;
            } else if(volatage >= 3.5f){
                return conLevel>=4?4:conLevel;
            } else if(volatage >= 3.4f){
                return conLevel>=3?3:conLevel;
            } else if(volatage < 3.2f){
                return conLevel>=1?1:conLevel;
            }
        }else if(volatage<=9.5f){
            if (volatage >= 8.2f) {
                return conLevel>=6?6:conLevel;
            }else if(volatage >= 7.6f){
                return conLevel>=5?5:conLevel;
            } else if(volatage >= 7.4f){
                return conLevel>=4?4:conLevel;
            } else if(volatage >= 7.3f){
                return conLevel>=3?3:conLevel;
            } else if(volatage < 7.1f){
                return conLevel>=1?1:conLevel;
            }
        }else{
            if (volatage >= 12f) {
                return conLevel>=6?6:conLevel;
            }else if(volatage >= 11.5f){
                return conLevel>=5?5:conLevel;
            } else if(volatage >= 11.2f){
                return conLevel>=4?4:conLevel;
            } else if(volatage >= 10.9f){
                return conLevel>=3?3:conLevel;
            } else if(volatage < 10.2f){
                return conLevel>=1?1:conLevel;
            }
        }
        return conLevel;
    }



}
