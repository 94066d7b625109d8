/*
 * Shows parkings in a pull-to-refresh list and opens the parking map from it. onViewCreated
 * registers with EventBus, binds the views and listeners, then either shows the cached parkings or
 * starts a load. Every load, whether from the first view, a pull or a return in onStart, comes
 * back as a ParkingList event on the main thread. That event converts the HotelDetails entries
 * into NearbyItem rows through showSpots. Registration follows onStart and onStop, so events sent
 * while the fragment is stopped do not reach it. A tapped row's index and the showAll flag travel
 * to ParkingMapActivity as intent extras.
 */
package at.evterel.hotelvienna.views.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.widget.ToastHelper;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.LocationItemAdapter;
import at.evterel.hotelvienna.model2.NearbyItem;
import at.evterel.hotelvienna.json.HotelDetails;
import at.evterel.hotelvienna.model.ParkingList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.LayoutFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Swipe-refresh list of the cached parkings; taps open ParkingMapActivity on the single room
 * at that index.
 */
public class ParkingListFragment extends LayoutFragment {
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private LocationItemAdapter adapter;
    /**
     * Rows currently shown, replaced as a whole on each successful load and null until the first
     * one.
     */
    private ArrayList<NearbyItem> spots = null;

    @Override
    protected int getLayoutId() {
        return R.layout.view_swipe_refresh_list_view;
    }

    /**
     * With showAll true, ParkingMapActivity places a marker for every cached parking, so no
     * position extra is sent.
     */
    public void openFullMap() {
        Intent intent = new Intent(getActivity().getApplicationContext(), ParkingMapActivity.class);
        intent.putExtra("showAll", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void bindViews() {
        refreshLayout = fragmentView.findViewById(R.id.view_swipe_refresh_list_view_refresh_layout);
        listView = fragmentView.findViewById(R.id.view_swipe_refresh_list_view_list);
    }

    /**
     * The list index is passed as both the first and the last NearbyItem argument, so the nth row
     * carries n twice. Coordinates are parsed from strings with Double.valueOf, and one malformed
     * value throws NumberFormatException and fails the whole conversion. Address example: street
     * "Ring 1", zip "1010", city "Wien" gives "Ring 1, 1010, Wien".
     */
    private ArrayList<NearbyItem> toParkingSpots(ArrayList<HotelDetails> hotels) {
        ArrayList<NearbyItem> ret = new ArrayList<>();
        int len = hotels.size();

        for (int i = 0; i < len; i++) {
            HotelDetails hotelDetails = hotels.get(i);
            ret.add(new NearbyItem(i,
                    hotelDetails.getName(),
                    Double.valueOf(hotelDetails.getGpsLat()),
                    Double.valueOf(hotelDetails.getGpsLong()),
                    hotelDetails.getLogo(),
                    hotelDetails.getStreet() + ", " + hotelDetails.getZip() + ", " + hotelDetails.getCity(),
                    hotelDetails.getText(),
                    i));
        }

        return ret;
    }

    /**
     * An adapter that is already attached just receives the new rows. Otherwise the adapter is
     * created once and attached, so the first load and later reloads share one instance.
     */
    private void showSpots(ArrayList<HotelDetails> spots) {
        this.spots = toParkingSpots(spots);

        if (adapter != null && listView.getAdapter() != null) {
            adapter.setItems(this.spots);
        } else {
            if (adapter == null) {
                adapter = new LocationItemAdapter(getActivity().getApplicationContext(), this.spots);
            }

            listView.setAdapter(adapter);
        }
    }

    private void setListeners() {
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity().getApplicationContext(), ParkingMapActivity.class);
                intent.putExtra("showAll", false);
                // The clicked row index becomes the position extra, which ParkingMapActivity uses
                // directly as an index into CacheManager's parkings list.
                intent.putExtra("position", i);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loading is started here and its result arrives as a ParkingList event on the main
                // thread in onMessageEvent.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // reload the parking list
                        CacheManager.getInstance().loadParkings(getContext());
                    }
                });
            }
        });
    }

    /**
     * A code of "0" means success; any other code is an error code turned into a toast. The
     * refresh spinner stops in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParkingList parkingList) {
        // The spinner stops before the result is inspected, so a null event also ends the refresh.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (parkingList != null) {
            if (parkingList.code.equals("0")) { // success
                ArrayList<HotelDetails> parkings = parkingList.places;

                // A successful list whose places are null leaves the rows already shown unchanged.
                if (parkings != null)
                    showSpots(parkings);

            } else { // error
                final String msg = ErrorMessages.getErrorMessage(getContext(), parkingList.code);
                ToastHelper.showTextShort(getContext(), msg);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated may already have registered this fragment, and EventBus throws on a second
        // register of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // Back from a stop with the spinner still turning: its answer was lost, so the list is
            // asked for again.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                CacheManager.getInstance().loadParkings(getContext());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with onStart, so no ParkingList events are delivered while the fragment is
        // stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registering before the first load ensures the ParkingList result of loadParkings is
        // not missed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // bindViews must run first because setListeners and showSpots use listView and
        // refreshLayout.
        bindViews();
        setListeners();

        // Cached parkings are shown directly; an empty or missing cache shows the spinner and
        // requests a load instead.
        if (CacheManager.getInstance().getParkings() != null && CacheManager.getInstance().getParkings().size() != 0) {
            showSpots(CacheManager.getInstance().getParkings());
        } else {
            if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                // Turning the spinner on here is what lets onStart request the load again if the
                // fragment stops before the answer arrives.
                refreshLayout.setRefreshing(true);
            }
            CacheManager.getInstance().loadParkings(getContext());
        }
    }
}
