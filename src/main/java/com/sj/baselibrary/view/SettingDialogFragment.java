/*
 * Presents a full-screen settings dialog with a row of tab buttons, each of which shows one child
 * settings fragment in the content area. A child fragment is created the first time its tab is
 * picked and added once; after that it is only hidden and shown, so each keeps its state while
 * other tabs are in front. onViewCreated wires the buttons, recovers any fragments the child
 * manager restored and opens the parameters tab. onResume re-applies the window size and the PTZ
 * enabled state, and a listener set through setOnDismissListener is told when the view is
 * destroyed.
 */
package com.sj.baselibrary.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.fragment.FlightFragment;
import com.sj.baselibrary.fragment.ImageFragment;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.fragment.PTZFragment;
import com.sj.baselibrary.fragment.ParamsFragment;
import com.sj.baselibrary.fragment.ZoneFragment;
import com.sj.baselibrary.fragment.ZoneNewFragment;
import com.sj.baselibrary.utils.ModuleUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

public class SettingDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Reassigned by every switchFragment call, so it holds only the most recent transaction.
     */
    private FragmentTransaction transaction;
    private FragmentManager manager;
    /**
     * One cached instance per tab, as for the fields below. Each stays null until its tab is first
     * opened or a restored instance is found in onViewCreated.
     */
    private ParamsFragment paramsFragment;
    private FlightFragment flightFragment;
    private ImageFragment imageFragment;
    private MoreFragment moreFragment;
    private PTZFragment ptzFragment;
    private ZoneFragment zoneFragment;
    private ZoneNewFragment zoneNewFragment;


    /**
     * 参数设置
     */
    TextView paramsBtn;
    /**
     * 云台设置
     */
    TextView ptzBtn;
    /**
     * 飞行设置
     */
    TextView recordBtn;

    /**
     * 限制区
     */
    TextView zoneBtn;

    /**
     * 图像设置
     */
    TextView photoBtn;

    /**
     * 更多
     */
    CustomButton moreBtn;


    private OnDismissListener onDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run here, before the dialog is built, for the full-screen theme to apply to
        // it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_layout, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // ptzBtn is already bound because onViewCreated runs before onResume. The PTZ tab is
        // disabled while the unlock flag is set.
        ptzBtn.setEnabled(!BaseControlActivity.isUnlock);
        // The window attributes are rewritten on each resume so the dialog fills the screen,
        // anchored to the bottom, instead of taking the default dialog size.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paramsBtn = view.findViewById(R.id.params_btn);
        recordBtn = view.findViewById(R.id.record_btn);
        photoBtn = view.findViewById(R.id.photo_btn);
        moreBtn = view.findViewById(R.id.more_btn);
        ptzBtn = view.findViewById(R.id.ptz_btn);
        zoneBtn = view.findViewById(R.id.zone_btn);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        paramsBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        ptzBtn.setOnClickListener(this);
        zoneBtn.setOnClickListener(this);

        manager = this.getChildFragmentManager();
        // Tab fragments the manager restored are picked up again so they are reused, not added twice.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ParamsFragment) {
                paramsFragment = (ParamsFragment) fragment;
            } else if (fragment instanceof FlightFragment) {
                flightFragment = (FlightFragment) fragment;
            } else if (fragment instanceof ImageFragment) {
                imageFragment = (ImageFragment) fragment;
            } else if (fragment instanceof MoreFragment) {
                moreFragment = (MoreFragment) fragment;
            } else if (fragment instanceof PTZFragment) {
                ptzFragment = (PTZFragment) fragment;
            } else if (fragment instanceof ZoneNewFragment) {
                zoneNewFragment = (ZoneNewFragment) fragment;
            } else if (fragment instanceof ZoneFragment) {
                zoneFragment = (ZoneFragment) fragment;
            }
        }
        // The parameters tab opens first every time the view is created, including after
        // recreation.
        this.switchFragment(R.id.params_btn);

        // The image, PTZ and zone tabs start hidden, and no code in this class shows them again.
        photoBtn.setVisibility(View.GONE);
        ptzBtn.setVisibility(View.GONE);
        zoneBtn.setVisibility(View.GONE);

        photoBtn.setVisibility(View.GONE);

        // While flying, PTZ is dimmed and made non-clickable. Together with the unlock check in
        // onResume, two separate flags govern this one button.
        if (BaseControlActivity.isFlying) {
            ViewUtils.setEnabledByAlpha(ptzBtn, false);
            ptzBtn.setClickable(false);
        } else {
            ViewUtils.setEnabledByAlpha(ptzBtn, true);
            ptzBtn.setClickable(true);
        }

        if (SJBaseApplication.DRONE_TYPE == 7 || SJBaseApplication.DRONE_TYPE == 11 || SJBaseApplication.DRONE_TYPE == 12) {
            ptzBtn.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button closes the dialog; any other clicked id is treated as a tab id.
        if (v.getId() == R.id.back_btn) {
            this.dismiss();
        } else {
            switchFragment(v.getId());
        }
    }


    private void switchFragment(int id) {
        // Each switch is one transaction: hide every existing tab, then add the chosen one if it
        // is new and show it. An id that matches no tab still commits, leaving all tabs hidden and
        // none highlighted.
        transaction = manager.beginTransaction();
        hideFragment(transaction);
        // Example: the first tap on the flight tab creates FlightFragment, adds it and shows it
        // while ParamsFragment is hidden. A later tap on parameters only hides flight and shows
        // the cached ParamsFragment.
        if (id == R.id.params_btn) {
            paramsBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (paramsFragment == null) {
                paramsFragment = new ParamsFragment();
                transaction.add(R.id.content_layout, paramsFragment);
            }
            transaction.show(paramsFragment);
        } else if (id == R.id.record_btn) {
            recordBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (flightFragment == null) {
                flightFragment = new FlightFragment();
                transaction.add(R.id.content_layout, flightFragment);
            }
            transaction.show(flightFragment);
        } else if (id == R.id.photo_btn) {
            photoBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (imageFragment == null) {
                imageFragment = new ImageFragment();
                transaction.add(R.id.content_layout, imageFragment);
            }
            transaction.show(imageFragment);
        } else if (id == R.id.more_btn) {
            moreBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (moreFragment == null) {
                moreFragment = new MoreFragment();
                transaction.add(R.id.content_layout, moreFragment);
            }
            transaction.show(moreFragment);
        } else if (id == R.id.ptz_btn) {
            ptzBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (ptzFragment == null) {
                ptzFragment = new PTZFragment();
                transaction.add(R.id.content_layout, ptzFragment);
            }
            transaction.show(ptzFragment);
        } else if (id == R.id.zone_btn) {
            zoneBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            // The zone tab uses ZoneNewFragment when ModuleUtils.isSJ() is true and ZoneFragment
            // otherwise. Either one, once created, is still hidden by hideFragment.
            if (ModuleUtils.isSJ()) {
                if (zoneNewFragment == null) {
                    zoneNewFragment = new ZoneNewFragment();
                    transaction.add(R.id.content_layout, zoneNewFragment);
                }
                transaction.show(zoneNewFragment);
            } else {
                if (zoneFragment == null) {
                    zoneFragment = new ZoneFragment();
                    transaction.add(R.id.content_layout, zoneFragment);
                }
                transaction.show(zoneFragment);
            }

        }

        // commit() is asynchronous, so the hide and show take effect when the manager runs its
        // pending transactions, not at this line.
        transaction.commit();
    }

    /**
     * This must run before the chosen tab is highlighted, because besides hiding every created
     * fragment it clears every button's background to none (resource 0).
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (paramsFragment != null) {
            transaction.hide(paramsFragment);
        }
        if (flightFragment != null) {
            transaction.hide(flightFragment);
        }
        if (imageFragment != null) {
            transaction.hide(imageFragment);
        }
        if (moreFragment != null) {
            transaction.hide(moreFragment);
        }
        if (ptzFragment != null) {
            transaction.hide(ptzFragment);
        }
        if (zoneFragment != null) {
            transaction.hide(zoneFragment);
        }
        if (zoneNewFragment != null) {
            transaction.hide(zoneNewFragment);
        }
        paramsBtn.setBackgroundResource(0);
        recordBtn.setBackgroundResource(0);
        photoBtn.setBackgroundResource(0);
        moreBtn.setBackgroundResource(0);
        ptzBtn.setBackgroundResource(0);
        zoneBtn.setBackgroundResource(0);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Callback invoked from onDestroyView with no arguments.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
