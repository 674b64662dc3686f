/*
 * Shows one image in a zoomable map view, loading it on a worker thread and switching between
 * loading, retry and image states. newInstance stores the URL, title and action-bar flag;
 * onCreateView inflates the layout once and builds mHandler; onActivityCreated finds the map view;
 * each onResume starts a thread that runs setValues. Results reach the views through mHandler, and
 * the paused flag set in onPause makes bitmaps that arrive late get recycled rather than shown.
 */
package com.meldavo.detailview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.MapAnnotation;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.service.LoadImageManager;
import com.meldavo.widget.InteractiveMapView;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegTextView;

import java.util.Vector;

/**
 * Fragment used for displaying a detail image
 *
 */
@SuppressLint("HandlerLeak")
public class DetailImageViewFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Kept across onCreateView calls so the same hierarchy is reused; null before the first
	 * inflation and again after onDestroy.
	 */
	private View view;

    // view related variables
    private InteractiveMapView mapView;

    /**
     * May carry a query string, which setValues strips before loading; null means setValues loads
     * nothing.
     */
    private String url;
    /**
     * Built with the no-argument Handler constructor inside onCreateView, so it is bound to that
     * thread's looper, normally the main one; whatever the worker thread posts to it runs there.
     */
    Handler mHandler;

    /**
     * True from onPause until the next onResume or onCreate; handleMessage reads it to decide
     * whether a loaded bitmap is shown or recycled.
     */
    private boolean paused;
    /**
     * Set by newInstance for this instance and kept in the saved state; onResume shows the title.
     */
    String titleString;
    boolean displayBar;

	public void setImageUrl(String imageUrl) {
		this.url = imageUrl;
	}

    /**
     * Inflates only while view is null; a cached view is first removed from its old parent, since
     * Android does not let a view that has a parent be added again. The listener, texts and
     * handler are set up on first inflation only.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		if(view == null){
			view = View.inflate(getActivity(), R.layout.detail_image_view_fragment, null);

            view.findViewById(R.id.retryButton).setOnClickListener(this);

            // localize
            MegTextView txtVwDetailImageLoadingText = (MegTextView)view.findViewById(R.id.txtVwDetailImageLoadingText);
            txtVwDetailImageLoadingText.setText(LocalizationManager.getString("loading_image"));

            MegButton retryButton = (MegButton)view.findViewById(R.id.retryButton);
            retryButton.setText(LocalizationManager.getString("retry"));

            MegTextView txtVwDetailImageErrorText = (MegTextView)view.findViewById(R.id.txtVwDetailImageErrorText);
            txtVwDetailImageErrorText.setText(LocalizationManager.getString("error_downloading_image"));

            // A failure shows the retry view, plus a toast when the fragment is visible; a
            // successful load delivers the bitmap in msg.obj.
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // loading the image failed
                        case LoadImageManager.MESSAGE_LOAD_FAILED:
                            errorLoadingImage();
                            if(isVisible()){
                                Toast.makeText(DetailImageViewFragment.this.getContext(), LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // the image has been loaded
                        case LoadImageManager.MESSAGE_LOADED:
                            switch (msg.what) {
                                case LoadImageManager.MESSAGE_LOADED:
                                    // Between onPause and onResume the view has been cleared, so a
                                    // late bitmap is recycled instead of shown.
                                    if (paused) {
                                        if (msg.obj != null) {
                                            Bitmap bm = (Bitmap) msg.obj;
                                            //Clean the old bitmap
                                            bm.recycle();
                                        }
                                    } else {
                                        // A null msg.obj here takes the clear path of
                                        // setImageBitmap.
                                        setImageBitmap((Bitmap) msg.obj);
                                    }
                            }
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
		} else {
			if(view.getParent() != null){
				((ViewGroup)view.getParent()).removeView(view);
			}
		}
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A url set by newInstance wins; otherwise the saved "url" key is read, which gives null
        // when it was never written.
        if(url == null && savedInstanceState != null){
            url = savedInstanceState.getString("url");
            setImageUrl(url);
        }
        // Runs after onCreateView, so getView() exists when initViews looks up the map view.
        onCreate();
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState){
        super.saveInstanceState(savedInstanceState);
        // A null url is not written; restoreInstanceState then reads null back for it.
        if(url != null){
            savedInstanceState.putString("url", url);
        }
        savedInstanceState.putString("title", titleString);
        savedInstanceState.putBoolean("displayBar", displayBar);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState){
        super.restoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            this.url = savedInstanceState.getString("url");
            titleString = savedInstanceState.getString("title");
            displayBar = savedInstanceState.getBoolean("displayBar");
        }
    }

    @Override
    public void onResume() {

        if(isTitleUpdateAllowed() && titleString != null){
            getActivity().setTitle(titleString);
        }

        // The loading indicator is shown before the load starts; setValues runs on a new thread,
        // and its results come back through mHandler, which shows them again.
        paused = false;
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        // Exceptions from setValues are printed and dropped; no message reaches the handler for
        // them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    setValues();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        super.onResume();
    }

    @Override
    public boolean shouldDisplayActionBar() {
        return displayBar;
    }

    @Override
    public void onPause(){
        paused = true;
        // Empties the map view; with paused now true, bitmaps that arrive later are recycled by
        // the handler instead of shown.
        setImageBitmap(null);
        super.onPause();
    }

    @Override
    public void onStop(){
        setImageBitmap(null);
        super.onStop();
    }

    /**
     * Initialize controls and set their initial behavior.
     */
    protected void onCreate (){
        // paused is cleared here and again in onResume.
        paused = false;
        initViews();
    }

    /**
     * Swaps the loading indicator for the retry view, only while the fragment is visible;
     * exceptions from the lookups are printed and dropped.
     */
    void errorLoadingImage() {
        try {
            if(isVisible()) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.retry).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize views and cache their values, this saves the need of calling expensive {@link android.app.Activity#findViewById(int)} 
     */
    private void initViews() {
        mapView = (InteractiveMapView)findViewById(R.id.mapView);
    }

    /**
     * getView() is null before onCreateView and after the view is destroyed, and a call made then
     * throws NullPointerException.
     */
    private View findViewById(int id){
        return getView().findViewById(id);
    }


    /**
     *
     * @param bitmap the bitmap to display
     */
    public void setImageBitmap(Bitmap bitmap) {
        // No bitmap, no activity or no view means the clear path: a bitmap that will not be shown
        // is recycled, and the map view is emptied.
        if(bitmap == null || getActivity() == null || getView() == null){
            if(bitmap != null) bitmap.recycle();
            if(mapView != null) mapView.clear();
        }else{
            if(mapView != null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.retry).setVisibility(View.GONE);
                Vector<MapAnnotation> annotations = null;
                mapView.setBitmap(bitmap, annotations, null, true);
                // Resizing is queued as a later message on the handler's looper, so it runs after
                // this call and setBitmap have returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mapView != null) {
                            mapView.resizeAndReposition();
                        }
                    }
                });
            }
        }
    }

	/**
	 * Normally performed on a background thread
	 * 
	 * This method sets initial values for various views used in the Fragment
	 * 
	 */
	private void setValues() {	
		if (url != null) {
			String fixedUrl;
			// Keeps the part before the first "?", so "img/a.png?w=200" becomes "img/a.png".
			if(url.contains("?")){
				fixedUrl = url.substring(0, url.indexOf("?"));
			}else{
				fixedUrl = url;
			}
            // Posted before the load starts, so a load failing at once still shows the retry view.
            // The result is applied on the handler's thread; getView() may already be null by
            // the time this runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        if (getView() != null)
                            findViewById(R.id.retry).setVisibility(View.GONE);
                    }catch(Exception e) {
                        //Ignore
                    }
                }
            });
            final Bitmap loadedBitmap = LoadImageManager.loadImage(this.getContext(), fixedUrl, mHandler, 0, true);
			// setImageBitmap touches views, so a returned bitmap is posted to the handler rather
			// than applied on this thread; a null return posts nothing further from here.
			if(loadedBitmap != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(loadedBitmap);
                    }
                });
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Retry runs setValues on the thread delivering the click, not on a new thread as onResume
		// does.
		switch (v.getId()) {
			case R.id.retryButton:
                try {
                    setValues();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
		}
	}

	/**
	 * With view null, the next onCreateView inflates a fresh layout and builds a new handler.
	 */
	@Override
	public void onDestroy(){
		mHandler = null;
		url = null;
		view = null;
		super.onDestroy();
	}

    public static DetailImageViewFragment newInstance(Context context, String url, DatabaseEntityHelper.DatabaseEntityAliases alias, String id, boolean displayActionBar, String title){
        DetailImageViewFragment mapDetail = new DetailImageViewFragment();
        LoggingUtils.logInAnalytics(context.getApplicationContext(), "show_image|meglink://" + alias + "/" + id);
        LoggingUtils.logEventInGA("Detail view", "Detail image", "(" + alias + "):" + id);

        mapDetail.setImageUrl(url);
        mapDetail.titleString = title;
        mapDetail.displayBar = displayActionBar;
        return mapDetail;
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The home item is omitted when isKMApp() is true.
        if(!EventsManager.getInstance().isKMApp()){
            addHomeMenuItem(menu);
        }
    }
}
