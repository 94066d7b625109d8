/*
 * Shows the cached news as a vertical list with pull-to-refresh, and opens NewsDetailsActivity at
 * the index of a tapped row. Loading is asynchronous: this fragment starts
 * CacheManager.refreshNews. The outcome comes back as a NewsList event on the default EventBus.
 * onMessageEvent handles it by rebinding the list on success, or by showing an error toast. The
 * fragment is only registered between onViewCreated/onStart and onStop, so a reply posted while
 * stopped is missed; onStart makes up for that. refreshList creates the adapter and click listener
 * once, later only notifies the adapter, and stops the spinner whenever it runs.
 */
package at.evterel.hotelvienna.views.news;

import app.widget.ToastHelper;
import app.widget.DividerItemDecoration;
import app.transition.TransitionLauncher;
import app.transition.TransitionOptions;
import app.util.AppLogger;
import app.util.DisplayUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.NewsAdapter;
import at.evterel.hotelvienna.model.NewsList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.LayoutFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsListFragment extends LayoutFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout ;
    /**
     * Created lazily in refreshList and reused across later refreshes and view recreations.
     */
    private NewsAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.view_news_list;
    }




    /**
     * Runs on the UI thread, which the error toast needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewsList receipt) {
        AppLogger.log("updateNewList");

        // A null receipt is ignored, so any spinner that is running keeps turning.
        if(receipt != null){
            // "0" is the receipt code for success. Any other code is looked up as an error
            // message.
            if(receipt.code.equals("0")){
                // refreshList rebinds the rows and clears the spinner.
                refreshList();
            }else {
                // The receipt's code is passed unchanged to ErrorMessages to pick the text for the
                // toast.
                String message = ErrorMessages.getErrorMessage(getContext(), receipt.code);
                ToastHelper.showTextShort(getContext(),message);
                // The spinner stops on an error too, so the list can be pulled again.
                if(refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check matters because onViewCreated may already have registered, and EventBus
        // rejects a second registration of the same subscriber with an exception. The re-request
        // below runs only when this call actually registers, which happens after an onStop.
        if( !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // Back from a stop with the spinner still turning: its answer was lost, so the news are
            // asked for again.
            if(refreshLayout != null && refreshLayout.isRefreshing()) {
                CacheManager.getInstance().refreshNews(getContext());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until the next onStart, NewsList events are not delivered to this fragment.
        if( EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration sits in onViewCreated, before the first load, and again in onStart; removal
        // in onStop.
        if( !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }



        // fragmentView is the root view held by the LayoutFragment base class.
        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.view_news_swipe_refresh_layout);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.view_news_list_view);
        // Tells RecyclerView that changes to its items do not change its own size, so adapter
        // updates need not relayout the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Gives a 6 dp gap between rows, converted to pixels; at density 3 this is 18 px.
        recyclerView.addItemDecoration(new DividerItemDecoration((int) DisplayUtils.dpToPx(getContext(), 6)));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);



        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe callbacks come on the main thread, so runOnUiThread runs the request right
                // away.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result comes back later as a NewsList event through onMessageEvent.
                        CacheManager.getInstance().refreshNews(getContext());
                    }
                });

            }
        });

        // An empty cache triggers a server load with the spinner shown. The spinner is cleared in
        // refreshList once a success receipt arrives, or in onMessageEvent on an error.
        if(CacheManager.getInstance().getNews() == null || CacheManager.getInstance().getNews().size() == 0) {
            AppLogger.log("load from server");
            refreshLayout.setRefreshing(true);
            CacheManager.getInstance().refreshNews(getContext());
        }else{
            AppLogger.log("load local");
            refreshList();
        }

    }


    /**
     * Rebinds the list on the UI thread. If the adapter exists and is still attached, it only
     * notifies it. Otherwise it builds the adapter if needed and attaches it. In every case it
     * then stops the spinner.
     */
    public void refreshList(){

        // When detached, there is no activity to post to or to take a context from. The method
        // does nothing, and the spinner is left as it is.
        if(getActivity() ==null){
            return;
        }


        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // After the view is recreated, the new RecyclerView has no adapter yet. In that
                // case the kept adapter is attached again rather than only notified.
                if((adapter != null) && (recyclerView.getAdapter() != null)){
                    adapter.notifyDataSetChanged();
                }else {
                    if(adapter == null){
                        // The adapter gets the application context, not the activity.
                        adapter = new NewsAdapter(getActivity().getApplicationContext());
                        adapter.setClickListener(new NewsAdapter.NewsClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                                // The detail activity uses this index both to pick its first page
                                // and to count "News n of total".
                                intent.putExtra("position", position);

                                // The activity transition grows from the tapped row's full bounds,
                                // from 0,0 to its measured width and height.
                                TransitionOptions options = TransitionOptions.fromView(getActivity(), view,
                                        0,0, view.getMeasuredWidth(), view.getMeasuredHeight());

                                TransitionLauncher.startActivity(getActivity(), intent, options.toBundle());

                            }
                        });

                    }
                    recyclerView.setAdapter(adapter);
                }

                // Clears the spinner both for the first server load and for a pull-to-refresh.
                if(refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

}
