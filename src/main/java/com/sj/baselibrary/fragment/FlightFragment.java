/*
 * Lists the flights from FlightDao newest first, showing date, place, duration in minutes and
 * maximum distance in feet or metres. The list is loaded in onViewCreated. A flight's sample data
 * is fetched only when it is tapped, set on the bean and sent to DetailActivity under "FLY_INFO".
 * openDetail reuses the dao created in onViewCreated, so it relies on the view having been
 * created.
 */
package com.sj.baselibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.dao.FlightDao;
import com.sj.baselibrary.flightRecord.ui.DetailActivity;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TransformationUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 飞行记录列表: the stored flights, newest first; a tap loads the flight's samples and opens DetailActivity. Shown in
 * the settings dialog's record tab and, on its own screen, by flightRecord.ui.MainActivity.
 */
public class FlightFragment extends Fragment {

    RecyclerView flightRv;
    TextView emptyTv;
    private FlightDao flightDao;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flight_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flightRv = view.findViewById(R.id.flight_rv);
        emptyTv = view.findViewById(R.id.empty_tv);
        flightDao = new FlightDao(getContext());
        // Stored oldest first, so reversed here.
        List<FlyInfoBean> flights = flightDao.getAllInfo();
        // Reverses the returned list in place; that same list object is handed to the adapter.
        Collections.reverse(flights);
        // An empty list shows the message; the RecyclerView is still set up with zero rows.
        emptyTv.setVisibility(flights.isEmpty() ? View.VISIBLE : View.GONE);
        flightRv.setLayoutManager(new LinearLayoutManager(getContext()));
        flightRv.setAdapter(new FlightAdapter(flights));
    }

    private void openDetail(FlyInfoBean infoBean) {
        // Samples are fetched by detail id on each tap, on the main thread, and stored on the bean
        // so they travel with it in the intent.
        infoBean.setData(flightDao.getDetailInfo(infoBean.getDetail_id()));
        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("FLY_INFO", infoBean);
        startActivity(intent);
    }

    class FlightAdapter extends RecyclerView.Adapter<FlightAdapter.FlightHolder> {

        private final List<FlyInfoBean> flights;
        // 5 = 英制, otherwise metres (as DetailActivity shows them)
        private final boolean feet = SettingSPUtils.getInstance().getUnit() == 5;

        /**
         * The feet flag is read from SettingSPUtils once, when the adapter is built, so a unit
         * change shows only after the view is created again.
         */
        FlightAdapter(List<FlyInfoBean> flights) {
            this.flights = flights;
        }

        @NonNull
        @Override
        public FlightHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FlightHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flight_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FlightHolder holder, int position) {
            final FlyInfoBean infoBean = flights.get(position);
            holder.dateTv.setText(infoBean.getLogDate());
            holder.addressTv.setText(infoBean.getAddress());
            // The stored duration is divided by 60.0 and shown with two decimals, e.g. 150 gives
            // "2.50 min"; the decimal separator follows the device locale.
            holder.durationTv.setText(String.format(Locale.getDefault(), "%.2f min", infoBean.getFlightDuration() / 60.0));
            if (feet) {
                // The distance is converted with toFeet before formatting; the metre branch
                // formats the stored value unchanged.
                holder.distanceTv.setText(TransformationUtils.showFloat("%s ft", TransformationUtils.toFeet(infoBean.getMaxDistance())));
            } else {
                holder.distanceTv.setText(TransformationUtils.showFloat("%s m", infoBean.getMaxDistance()));
            }
            // The listener captures this row's bean, because holders are recycled.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(infoBean);
                }
            });
        }

        @Override
        public int getItemCount() {
            return flights.size();
        }

        class FlightHolder extends RecyclerView.ViewHolder {
            TextView dateTv;
            TextView addressTv;
            TextView durationTv;
            TextView distanceTv;

            FlightHolder(@NonNull View itemView) {
                super(itemView);
                dateTv = itemView.findViewById(R.id.date_tv);
                addressTv = itemView.findViewById(R.id.address_tv);
                durationTv = itemView.findViewById(R.id.duration_tv);
                distanceTv = itemView.findViewById(R.id.distance_tv);
            }
        }
    }
}
