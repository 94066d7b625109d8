/*
 * Builds the info menu once imprint, terms and tips and tricks have each been answered, either
 * from the CacheManager cache or by an EventBus event after a load request. onViewCreated seeds
 * the received and available flags from the cache and starts loads for what is missing behind a
 * loading dialog. Each event handler marks its key, and when all three are in it calls buildItems
 * and dismisses the dialog. buildItems decides whether the tips row is shown, and that choice
 * selects which position-to-action mapping handles clicks. EventBus registration is dropped in
 * onStop and restored in onStart.
 */
package at.evterel.hotelvienna.views.info;

import app.util.BitmapUtils;
import app.util.DeviceUtils;
import app.widget.ToastHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.InfoAdapter;
import at.evterel.hotelvienna.model.ImprintEntry;
import at.evterel.hotelvienna.model.TermsEntry;
import at.evterel.hotelvienna.model.TipList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.ImageShareHelper;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.LayoutFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InfoFragment extends LayoutFragment {
	
	private ListView listView;
	private InfoAdapter adapter;
	private List<InfoItem> items = null;
	/**
	 * Becomes true once buildItems sees a non-empty cached tips list and stays so for this
	 * fragment instance; it picks handleItemClick over handleLegacyItemClick.
	 */
	private boolean hasTips = false;
	// keys: 0 = imprint, 1 = terms, 2 = tips & tricks
	private SparseArray<Boolean> received = null;
	/**
	 * Per key (same keys as received), whether that entry may be opened: set when found in the
	 * cache or when its event carries code "0".
	 */
	private SparseArray<Boolean> available = null;
	private LoadingDialog loader = null;
	
	private void openImprint() {		
		Intent intent = new Intent(getActivity().getApplicationContext(), ImprintActivity.class);
		startActivity(intent);
		
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
	}
	
	private void openTipsTricks() {		
		
		// The cache is checked again at tap time; a null or empty list shows a toast instead of
		// opening the screen.
		if( CacheManager.getInstance().getTipsAndTricks()!=null && CacheManager.getInstance().getTipsAndTricks().size()>0){

			Intent intent = new Intent(getActivity().getApplicationContext(), TipsTricksActivity.class);
			startActivity(intent);
	
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.string_no_tips_tricks), Toast.LENGTH_LONG).show();
		
	}
	
	private void initViews() {		
		listView = (ListView) fragmentView.findViewById(R.id.view_info_listview);		
	}
	
	private void handleItemClick(int position){
		
		// With the tips row shown, positions equal the ids given in buildItems: 0 imprint, 1
		// terms, 2 tips, 3 openYelp, 4 openTripAdvisor, 5 recommend, 6 store review.
		switch( position ){
		
			case 0 :
				// Taps on the first three rows are ignored until their content is available.
				if( available.get(0) )
					openImprint();
				break;
				
			case 1 :
				if( available.get(1) )
					openAgbs();
				break;
				
			case 2 :
				if( available.get(2) )
					openTipsTricks();
				break;
				
			case 3 :
				openYelp();
				break;
			case 4 :
				openTripAdvisor();
				break;					
			case 5 :
				showRecommendDialog();				
				break;				
			case 6 :
				openAppStore();				
				break;
		}
	}
	
	// positions when the tips & tricks entry is not shown
	private void handleLegacyItemClick(int position){
		
		// Every row after terms moves up by one here, so position 2 calls openYelp, while in
		// handleItemClick position 2 opens the tips.
		switch( position ){
		
			case 0 :
				if( available.get(0) )
					openImprint();
				break;
				
			case 1 :
				if( available.get(1) )
					openAgbs();
				break;
							
			case 2 :
				openYelp();
				break;
			case 3 :
				openTripAdvisor();
				break;					
			case 4 :
				showRecommendDialog();				
				break;				
			case 5 :
				openAppStore();				
				break;
		}
	}

	private void openAppStore(){
		
		// ACTION_VIEW on a market: URI hands the app store page for this package id to whatever
		// app handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.guestapp"));
		startActivity(intent);
	}
	
	private void openTripAdvisor(){

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_hotel_tripadvisor_link)));
		startActivity(intent);
	}
	
	private void openYelp(){

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_hotel_yelp_link)));
		startActivity(intent);
	}
	
	private void buildItems() {		
				
		// The list is cleared and refilled instead of replaced, so the same object passed to the
		// adapter on the first build is kept.
		if( items == null )
			items = new ArrayList<InfoItem>();
		else
			items.clear();
		
		items.add( new InfoItem(0, getString(R.string.str_impressum), R.mipmap.icon_info_imprint));		
		items.add( new InfoItem(1, getString(R.string.str_agbs), R.mipmap.icon_info_agb));
		
		// The row depends only on a non-empty cached list, not on available; a tap on it still
		// needs available.get(2).
		if( CacheManager.getInstance().getTipsAndTricks()!=null && CacheManager.getInstance().getTipsAndTricks().size()>0)
			hasTips = true;
		
		if( hasTips )
			items.add( new InfoItem(2, getString(R.string.str_tips_tricks), R.mipmap.icon_tipps_black));
		
		items.add( new InfoItem(3, getString(R.string.str_auf_yelp), R.mipmap.icon_info_yelp));
		items.add( new InfoItem(4, getString(R.string.str_auf_tripandvisor), R.mipmap.icon_info_tripadvisor));
		items.add( new InfoItem(5, getString(R.string.str_app_recommend), R.mipmap.icon_info_recommend));
		items.add( new InfoItem(6, getString(R.string.str_app_review), R.mipmap.icon_info_review));
		
		// The first build creates the adapter and attaches the click listener; later builds only
		// call notifyDataSetChanged.
		if( adapter != null && listView.getAdapter()!= null){
			adapter.notifyDataSetChanged(); 
		}
		else{
			
			if( adapter == null )
				adapter = new InfoAdapter( getActivity().getApplicationContext(), items ); 
			
			if( listView.getAdapter() == null ){
			
				listView.setAdapter(adapter);
								
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						// Taps that DeviceUtils.isDoubleClick reports as repeated are dropped so a
						// screen is not opened twice.
						if (DeviceUtils.isDoubleClick())
			                return;
						
						if( hasTips )
							handleItemClick( position );
						else
							handleLegacyItemClick( position );
					}					
				});
			}
		}
	}
	
	private void openAgbs() {
		Intent intent = new Intent(getActivity().getApplicationContext(), AgbsActivity.class);
		startActivity(intent);
		
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
	}
	
	public void showRecommendDialog(){
    	
    	// Shares the recommend title and text together with the decoded hotel front image through
    	// ImageShareHelper.
    	ImageShareHelper imageShareHelper = new ImageShareHelper(getActivity(), getResources().getString(R.string.strRecommendAppTitle), getResources().getString(R.string.strRecommendAppText), BitmapUtils.decodeResource(getContext(), R.mipmap.img_hotel_front), getResources().getString(R.string.strRecommendAppTitle));
    	imageShareHelper.share();    	
    }

	@Override
	protected int getLayoutId() {
		return R.layout.view_info;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TermsEntry value) {

		// setValueAt takes an index, not a key; the keys 0, 1 and 2 were put in order in
		// onViewCreated, so index 1 is key 1 (terms).
		received.setValueAt(1, true);

		// A null event still counts as received but leaves the entry unavailable; a code other
		// than "0" is shown as a short error toast.
		if (value != null) {
			if (value.code.equals("0"))
				available.setValueAt( 1, true);
			else{

				String s = ErrorMessages.getErrorMessage(getContext(), value.code);
				ToastHelper.showTextShort(getContext(), s);
			}
		}
		
		// The list is built only after all three answers are in, so the loader stays up until the
		// last one arrives, whichever type it is.
		if( received.get(0) && received.get(1) && received.get(2) ){
			buildItems();
			
			if( loader!=null && loader.isShowing() )
				loader.dismiss();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ImprintEntry value) {

		// Same flow as the terms handler, for key 0 (imprint).
		received.setValueAt(0, true);

		if (value != null) {
			if (value.code.equals("0"))
				available.setValueAt( 0, true);
			else{

				String s = ErrorMessages.getErrorMessage(getContext(), value.code);
				ToastHelper.showTextShort(getContext(), s);
			}
		}

		if( received.get(0) && received.get(1) && received.get(2) ){
			buildItems();
			
			if( loader!=null && loader.isShowing() )
				loader.dismiss();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TipList value) {

		// Same flow for key 2 (tips); a tips list with code "0" makes the entry available even
		// when buildItems leaves its row out for an empty cache.
		received.setValueAt(2, true);

		if (value != null) {
			if (value.code.equals("0"))
				available.setValueAt( 2, true);
			else{

				String s = ErrorMessages.getErrorMessage(getContext(), value.code);
				ToastHelper.showTextShort(getContext(), s);
			}
		}

		if( received.get(0) && received.get(1) && received.get(2) ){
			buildItems();
			
			if( loader!=null && loader.isShowing() )
				loader.dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onViewCreated already registers, so the first onStart after the view is created skips
		// this block; it runs only after an onStop unregistered the fragment.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);

			// Back from a stop: what arrived meanwhile was lost, so it is asked for again.
			if( !received.get(0) )
				CacheManager.getInstance().loadImprint(getContext());

			if( !received.get(1) )
				CacheManager.getInstance().loadTos(getContext());

			if( !received.get(2) )
				CacheManager.getInstance().loadTipsAndTricks(getContext());
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Unregistering in onStop means events that arrive while stopped are lost; registration is
		// restored in onStart, which asks again for what has not arrived.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Registration comes before the loads started below, so their answers can reach the
		// handlers.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		initViews();
		
		loader = new LoadingDialog( getActivity() );
		
		// All three keys must exist before any setValueAt, because those calls address the entries
		// by index.
		available = new SparseArray<Boolean>(3);
		available.put( 0, false );
		available.put( 1, false );
		available.put( 2, false );
		
		received = new SparseArray<Boolean>(3);
		received.put(0, false);
		received.put(1, false);
		received.put(2, false);
				
		if( CacheManager.getInstance().getImprint()!=null ){
			received.setValueAt(0, true);
			available.setValueAt( 0, true );
		}
		
		if( CacheManager.getInstance().getTos()!=null ){
		
			received.setValueAt(1, true);
			available.setValueAt( 1, true );
		}
		
		// Tips count as received only when the cached list is non-empty; an empty list triggers
		// another load.
		if( CacheManager.getInstance().getTipsAndTricks()!=null && CacheManager.getInstance().getTipsAndTricks().size() > 0){

			received.setValueAt(2, true);
			available.setValueAt( 2, true );
		}		
				
		// With everything cached, the list is built at once and no loader is shown; otherwise the
		// loader appears and only the missing parts are requested.
		if( received.get(0) && received.get(1) && received.get(2) ){
			buildItems();
		} else{

			if( loader!=null && !loader.isShowing() )
				loader.show();
			
			if( !received.get(0) )
				CacheManager.getInstance().loadImprint(getContext());
			
			if( !received.get(1) )
				CacheManager.getInstance().loadTos(getContext());
			
			if( !received.get(2) )
				CacheManager.getInstance().loadTipsAndTricks(getContext());
		}
	}
}
