/*
 * Shows a screen of toggles, one per kind of map zone, and keeps each toggle's state in a stored
 * ZoneSetting. When the view is created, the setting is read through SettingSPUtils, every switch
 * is set from it, and only then is one shared listener attached. Each toggle then writes its flag
 * into that same ZoneSetting object and saves the whole object at once, so there is no separate
 * save step. The update button closes the enclosing dialog fragment and passes the click on to the
 * hosting activity.
 */
package com.sj.baselibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.utils.SettingSPUtils;

/**
 * 描述:地图禁飞区设置
 */
public class ZoneFragment extends Fragment{

    /**
     * One Switch per zone category; each is paired with one ZoneSetting flag through its view id,
     * both when restoring state and in the listener.
     */
    private Switch aerodromeSwitch;
    private Switch gliderportSwitch;
    private Switch heliportSwitch;
    private Switch seaplaneSwitch;
    private Switch atzSwitch;
    private Switch caSwitch;
    private Switch czSwitch;
    private Switch dangerousSwitch;
    private Switch nwSwitch;
    private Switch ndaSwitch;
    private Switch paSwitch;
    private Switch raSwitch;
    private Switch militarySwitch;
    private Switch ppSwitch;
    private Switch plSwitch;
    private Switch generatorSwitch;
    private Switch hospitalSwitch;
    private Switch prisonSwitch;

    /**
     * Button that dismisses the parent dialog and forwards its click to the activity.
     */
    private Button updateBtn;

    /**
     * Loaded in onViewCreated and then changed in place by the listener, so each save writes every
     * current flag, not only the one just toggled.
     */
    private ZoneSetting zoneSetting;

    /**
     * Passes false so the view is not attached here; the fragment manager adds the returned view
     * to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_zone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every id must exist in fragment_setting_zone, because the calls below use these fields
        // without null checks.
        aerodromeSwitch = view.findViewById(R.id.aerodrome_switch);
        gliderportSwitch =  view.findViewById(R.id.gliderport_switch);
        heliportSwitch =  view.findViewById(R.id.heliport_switch);
        seaplaneSwitch = view.findViewById(R.id.seaplane_switch);
        atzSwitch = view.findViewById(R.id.airport_traffic_zone_switch);
        caSwitch = view.findViewById(R.id.control_area_switch);
        czSwitch = view.findViewById(R.id.control_zone_switch);
        dangerousSwitch = view.findViewById(R.id.dangerous_switch);
        nwSwitch = view.findViewById(R.id.navigation_warning_switch);
        ndaSwitch = view.findViewById(R.id.no_drone_allowed_switch);
        paSwitch = view.findViewById(R.id.prohibited_area_switch);
        raSwitch = view.findViewById(R.id.restricted_area_switch);
        militarySwitch = view.findViewById(R.id.military_switch);
        ppSwitch = view.findViewById(R.id.power_plant_switch);
        plSwitch = view.findViewById(R.id.power_line_switch);
        generatorSwitch = view.findViewById(R.id.generator_switch);
        hospitalSwitch = view.findViewById(R.id.hospital_switch);
        prisonSwitch = view.findViewById(R.id.prison_switch);

        updateBtn = view.findViewById(R.id.update_btn);

        // Read again each time the view is created, so coming back to this screen shows the last
        // saved flags.
        zoneSetting = SettingSPUtils.getInstance().getZoneSetting();

        // These run before initListener, so no listener is attached yet and restoring the state
        // does not trigger any saves.
        aerodromeSwitch.setChecked(zoneSetting.isShowAerodrome());
        gliderportSwitch.setChecked(zoneSetting.isShowGliderport());
        heliportSwitch.setChecked(zoneSetting.isShowHeliport());
        seaplaneSwitch.setChecked(zoneSetting.isShowSeaplane());
        atzSwitch.setChecked(zoneSetting.isShowAirportTrafficZone());
        caSwitch.setChecked(zoneSetting.isShowControlArea());
        czSwitch.setChecked(zoneSetting.isShowControlZone());
        dangerousSwitch.setChecked(zoneSetting.isShowDangerous());
        nwSwitch.setChecked(zoneSetting.isShowNavigationWarning());
        ndaSwitch.setChecked(zoneSetting.isShowNoDroneAllowed());
        paSwitch.setChecked(zoneSetting.isShowProhibitedArea());
        raSwitch.setChecked(zoneSetting.isShowRestrictedArea());
        militarySwitch.setChecked(zoneSetting.isShowMilitary());
        ppSwitch.setChecked(zoneSetting.isShowPowerPlant());
        plSwitch.setChecked(zoneSetting.isShowPowerLine());
        generatorSwitch.setChecked(zoneSetting.isShowGenerator());
        hospitalSwitch.setChecked(zoneSetting.isShowHospital());
        prisonSwitch.setChecked(zoneSetting.isShowPrison());

        // Must stay after the setChecked calls; moved earlier, restoring would save the setting
        // once for each switch that changes state.
        initListener();
    }

    /**
     * Attaches the shared toggle listener to every switch and the dismiss-and-forward handler to
     * the update button.
     */
    private void initListener() {

        // One listener serves all eighteen switches and picks the flag to change by comparing the
        // switch's view id.
        CompoundButton.OnCheckedChangeListener zoneListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int rid = buttonView.getId();
                // Example: turning the hospital switch off skips every branch until the hospital
                // one, sets that flag to false, and the save below then stores it.
                if (rid == R.id.aerodrome_switch){
                    zoneSetting.setShowAerodrome(isChecked);

                }else if (rid == R.id.gliderport_switch){
                    zoneSetting.setShowGliderport(isChecked);

                }else if (rid == R.id.heliport_switch){
                    zoneSetting.setShowHeliport(isChecked);

                }else if (rid == R.id.seaplane_switch){
                    zoneSetting.setShowSeaplane(isChecked);

                }else if (rid == R.id.airport_traffic_zone_switch){
                    zoneSetting.setShowAirportTrafficZone(isChecked);

                }else if (rid == R.id.control_area_switch){
                    zoneSetting.setShowControlArea(isChecked);

                }else if (rid == R.id.control_zone_switch){
                    zoneSetting.setShowControlZone(isChecked);

                }else if (rid == R.id.dangerous_switch){
                    zoneSetting.setShowDangerous(isChecked);

                }else if (rid == R.id.navigation_warning_switch){
                    zoneSetting.setShowNavigationWarning(isChecked);

                }else if (rid == R.id.no_drone_allowed_switch){
                    zoneSetting.setShowNoDroneAllowed(isChecked);

                }else if (rid == R.id.prohibited_area_switch){
                    zoneSetting.setShowProhibitedArea(isChecked);

                }else if (rid == R.id.restricted_area_switch){
                    zoneSetting.setShowRestrictedArea(isChecked);

                }else if (rid == R.id.military_switch){
                    zoneSetting.setShowMilitary(isChecked);

                }else if (rid == R.id.power_plant_switch){
                    zoneSetting.setShowPowerPlant(isChecked);

                }else if (rid == R.id.power_line_switch){
                    zoneSetting.setShowPowerLine(isChecked);

                }else if (rid == R.id.generator_switch){
                    zoneSetting.setShowGenerator(isChecked);

                }else if (rid == R.id.hospital_switch){
                    zoneSetting.setShowHospital(isChecked);

                }else if (rid == R.id.prison_switch){
                    zoneSetting.setShowPrison(isChecked);
                }

                // Runs after every change, even when the id matches no branch; in that case the
                // unchanged setting is simply saved again.
                SettingSPUtils.getInstance().saveZoneSettingBean(zoneSetting);
            }
        };

        aerodromeSwitch.setOnCheckedChangeListener(zoneListener);
        gliderportSwitch.setOnCheckedChangeListener(zoneListener);
        heliportSwitch.setOnCheckedChangeListener(zoneListener);
        seaplaneSwitch.setOnCheckedChangeListener(zoneListener);
        atzSwitch.setOnCheckedChangeListener(zoneListener);
        caSwitch.setOnCheckedChangeListener(zoneListener);
        czSwitch.setOnCheckedChangeListener(zoneListener);
        dangerousSwitch.setOnCheckedChangeListener(zoneListener);
        nwSwitch.setOnCheckedChangeListener(zoneListener);
        ndaSwitch.setOnCheckedChangeListener(zoneListener);
        paSwitch.setOnCheckedChangeListener(zoneListener);
        raSwitch.setOnCheckedChangeListener(zoneListener);
        militarySwitch.setOnCheckedChangeListener(zoneListener);
        ppSwitch.setOnCheckedChangeListener(zoneListener);
        plSwitch.setOnCheckedChangeListener(zoneListener);
        generatorSwitch.setOnCheckedChangeListener(zoneListener);
        hospitalSwitch.setOnCheckedChangeListener(zoneListener);
        prisonSwitch.setOnCheckedChangeListener(zoneListener);

        // The parent dialog is dismissed before the activity callback runs. The casts require this
        // fragment to sit inside a DialogFragment and be hosted by a BaseControlActivity, or a
        // ClassCastException is thrown. Passing v lets the activity tell the update button apart
        // by its id.
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogFragment)getParentFragment()).dismiss();
                ((BaseControlActivity) getActivity()).callBackClick(v);
            }
        });
    }
}
