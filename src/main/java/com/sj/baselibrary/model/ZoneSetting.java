/*
 * Holds eighteen independent on/off flags, one per zone kind, each with a getter and a setter; no
 * flag depends on another, and nothing here validates or saves. The defaults sit in the field
 * initializers, so any instance made by the implicit no-argument constructor starts with every
 * kind on.
 */
package com.sj.baselibrary.model;

/**
 * 禁飞区显示设置: which kinds of zone the map draws; every kind is shown until the user turns it off. Stored as JSON
 * by SettingSPUtils.
 */
public class ZoneSetting {

    /**
     * Aerodrome, gliderport, heliport and seaplane are the four landing-site flags; each covers a
     * single kind, so switching one off leaves the other three as they were.
     */
    private boolean showAerodrome = true;
    private boolean showGliderport = true;
    private boolean showHeliport = true;
    private boolean showSeaplane = true;
    /**
     * Three controlled-airspace flags (airport traffic zone, control area, control zone) are kept
     * separate so each can be toggled alone.
     */
    private boolean showAirportTrafficZone = true;
    private boolean showControlArea = true;
    private boolean showControlZone = true;
    /**
     * Five airspace-restriction flags, from dangerous through restricted area, each defaulting to
     * true like the rest.
     */
    private boolean showDangerous = true;
    private boolean showNavigationWarning = true;
    private boolean showNoDroneAllowed = true;
    private boolean showProhibitedArea = true;
    private boolean showRestrictedArea = true;
    /**
     * Six ground-site flags, military through prison, for places on the ground rather than
     * airspace.
     */
    private boolean showMilitary = true;
    private boolean showPowerPlant = true;
    private boolean showPowerLine = true;
    private boolean showGenerator = true;
    private boolean showHospital = true;
    private boolean showPrison = true;

    /**
     * Each getter and setter reads or writes one field with no side effects, so a change made
     * through a setter lives only in this object until it is stored again.
     */
    public boolean isShowAerodrome() {
        return showAerodrome;
    }

    /**
     * Passing false to a setter is the only way to turn a kind off, and the class has no bulk
     * reset back to the defaults.
     */
    public void setShowAerodrome(boolean showAerodrome) {
        this.showAerodrome = showAerodrome;
    }

    public boolean isShowGliderport() {
        return showGliderport;
    }

    public void setShowGliderport(boolean showGliderport) {
        this.showGliderport = showGliderport;
    }

    public boolean isShowHeliport() {
        return showHeliport;
    }

    public void setShowHeliport(boolean showHeliport) {
        this.showHeliport = showHeliport;
    }

    public boolean isShowSeaplane() {
        return showSeaplane;
    }

    public void setShowSeaplane(boolean showSeaplane) {
        this.showSeaplane = showSeaplane;
    }

    public boolean isShowAirportTrafficZone() {
        return showAirportTrafficZone;
    }

    public void setShowAirportTrafficZone(boolean showAirportTrafficZone) {
        this.showAirportTrafficZone = showAirportTrafficZone;
    }

    public boolean isShowControlArea() {
        return showControlArea;
    }

    public void setShowControlArea(boolean showControlArea) {
        this.showControlArea = showControlArea;
    }

    public boolean isShowControlZone() {
        return showControlZone;
    }

    public void setShowControlZone(boolean showControlZone) {
        this.showControlZone = showControlZone;
    }

    public boolean isShowDangerous() {
        return showDangerous;
    }

    public void setShowDangerous(boolean showDangerous) {
        this.showDangerous = showDangerous;
    }

    public boolean isShowNavigationWarning() {
        return showNavigationWarning;
    }

    public void setShowNavigationWarning(boolean showNavigationWarning) {
        this.showNavigationWarning = showNavigationWarning;
    }

    public boolean isShowNoDroneAllowed() {
        return showNoDroneAllowed;
    }

    public void setShowNoDroneAllowed(boolean showNoDroneAllowed) {
        this.showNoDroneAllowed = showNoDroneAllowed;
    }

    public boolean isShowProhibitedArea() {
        return showProhibitedArea;
    }

    public void setShowProhibitedArea(boolean showProhibitedArea) {
        this.showProhibitedArea = showProhibitedArea;
    }

    public boolean isShowRestrictedArea() {
        return showRestrictedArea;
    }

    public void setShowRestrictedArea(boolean showRestrictedArea) {
        this.showRestrictedArea = showRestrictedArea;
    }

    public boolean isShowMilitary() {
        return showMilitary;
    }

    public void setShowMilitary(boolean showMilitary) {
        this.showMilitary = showMilitary;
    }

    public boolean isShowPowerPlant() {
        return showPowerPlant;
    }

    public void setShowPowerPlant(boolean showPowerPlant) {
        this.showPowerPlant = showPowerPlant;
    }

    public boolean isShowPowerLine() {
        return showPowerLine;
    }

    public void setShowPowerLine(boolean showPowerLine) {
        this.showPowerLine = showPowerLine;
    }

    public boolean isShowGenerator() {
        return showGenerator;
    }

    public void setShowGenerator(boolean showGenerator) {
        this.showGenerator = showGenerator;
    }

    public boolean isShowHospital() {
        return showHospital;
    }

    public void setShowHospital(boolean showHospital) {
        this.showHospital = showHospital;
    }

    /**
     * showPrison is the last of the eighteen pairs; adding a zone kind means a new field with its
     * default, plus a getter and a setter like these.
     */
    public boolean isShowPrison() {
        return showPrison;
    }

    public void setShowPrison(boolean showPrison) {
        this.showPrison = showPrison;
    }
}
