/*
 * Home screen fragment for a launcher. It inflates one of two layouts, wires each tile for focus
 * and click, shows a clock, and can show a weather panel. When a tile gains focus, Glide plays its
 * animated icon, and a NavigationRunnable is scheduled 300 ms later that calls selectNavigation to
 * swap the banner, title and subtitle with fades. Clicking opens the tile's target and calls
 * selectNavigation at once. mFocusNavigationId is shared by these paths: it skips repeated
 * selections and restores focus when the fragment is shown again. EventBus registration in
 * onCreateView must come before the two posts there, and onDestroy undoes it.
 */
package com.selnolia.cnc.fragment;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.selnolia.cnc.R;
import com.selnolia.cnc.event.AnyEventType;
import com.selnolia.cnc.main.CncActivity;
import com.selnolia.cnc.main.SystemOpener;
import com.selnolia.cnc.tool.AppUtils;
import com.selnolia.cnc.tool.ViewFinder;
import com.selnolia.cnc.tool.WeatherManager;
import com.selnolia.custom.net.SelnoliaNetStatusTool;
import com.selnolia.custom.time.SelnoliaTimeInfo;
import com.selnolia.custom.time.SelnoliaTimeTool;
import com.selnolia.custom.weather.ZidoWeather;
import com.selnolia.permissions.SelnoliaBoxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener,
		View.OnHoverListener {

	/**
	 * Created without an explicit looper, so it posts to the looper of the thread that constructs
	 * the fragment; it runs the delayed banner switches.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Banner fade length in milliseconds; selectNavigation derives the subtitle fade (2300 - 900 =
	 * 1400 ms) and the title fade (2300 - 1100 = 1200 ms) from it.
	 */
	private static final int ANIM_DURATION = 2300;
	private ImageView mNavigationImg;
	private ImageView mNavigationImg_poster;
	private ImageView mNavigationImg_music;
	private ImageView mNavigationImg_app;
	private ImageView mNavigationImg_set;
	private ImageView mTitle;
	private TextView mSubTitle;
	private ImageView arrowDown;
	private LinearLayout weatherLayout;
	private ImageView weatherIconWorld;
	private ImageView weatherIconChina;
	private TextView localCity;
	private TextView cityTemp;
	/**
	 * Id of the last view passed to selectNavigation; -1 means none yet, which onHiddenChanged
	 * checks before restoring focus.
	 */
	private int mFocusNavigationId = -1;
	private SelnoliaTimeTool selnoliaTimeTool = null;
	private WeatherManager mWeatherManager = null;
	/**
	 * The only pending banner switch, kept so that a newer focus can cancel it.
	 */
	private NavigationRunnable mNavRunnable = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The static flag CncActivity.isSELNOLIA_X picks the layout, and every id looked up below
		// is read from whichever layout was inflated.
		View v = inflater.inflate(CncActivity.isSELNOLIA_X ? R.layout.fragment_home_zidoox : R.layout.fragment_home,
				container, false);

		// Registering here, before the posts at the end of this method, lets onEvent receive them;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);

		ViewFinder viewFinder = new ViewFinder(v);
		mNavigationImg = (ImageView) viewFinder.findView(R.id.navigation_img);
		mNavigationImg_poster = (ImageView) viewFinder.findView(R.id.navigation_img_1);
		mNavigationImg_music = (ImageView) viewFinder.findView(R.id.navigation_img_2);
		mNavigationImg_app = (ImageView) viewFinder.findView(R.id.navigation_img_3);
		mNavigationImg_set = (ImageView) viewFinder.findView(R.id.navigation_img_4);

		mTitle = (ImageView) viewFinder.findView(R.id.title_text);
		mSubTitle = (TextView) viewFinder.findView(R.id.subtitle_text);
		arrowDown = (ImageView) viewFinder.findView(R.id.arrowDown);
		weatherLayout = (LinearLayout) viewFinder.findView(R.id.weatherLayout);
		weatherIconWorld = (ImageView) viewFinder.findView(R.id.weatherIconWorld);
		weatherIconChina = (ImageView) viewFinder.findView(R.id.weatherIconChina);
		localCity = (TextView) viewFinder.findView(R.id.localCity);
		cityTemp = (TextView) viewFinder.findView(R.id.cityTemp);

		// Initial focus goes to music on the SELNOLIA_X layout and media center otherwise. The
		// request comes before the listeners are attached, so it does not reach onFocusChange.
		if (CncActivity.isSELNOLIA_X)
			viewFinder.find(R.id.music_layout).requestFocus();
		else viewFinder.find(R.id.media_center_layout).requestFocus();
		// Each tile gets this fragment as its focus and click listener, and onFocusChange casts
		// every view except arrowDown to RelativeLayout.
		viewFinder.find(R.id.music_layout).setOnFocusChangeListener(this).setOnClickListener(this);
		viewFinder.find(R.id.media_center_layout).setOnFocusChangeListener(this).setOnClickListener(this);
		viewFinder.find(R.id.poster_wall_layout).setOnFocusChangeListener(this).setOnClickListener(this);
		viewFinder.find(R.id.apps_layout).setOnFocusChangeListener(this).setOnClickListener(this);
		viewFinder.find(R.id.browser_layout).setOnFocusChangeListener(this).setOnClickListener(this);
		viewFinder.find(R.id.settings_layout).setOnFocusChangeListener(this).setOnClickListener(this);
		viewFinder.find(R.id.arrowDown).setOnFocusChangeListener(this).setOnClickListener(this);
		// weatherLayout is a LinearLayout and gets only a click listener, so its focus never
		// reaches the RelativeLayout cast in onFocusChange.
		viewFinder.find(R.id.weatherLayout).setOnClickListener(this);

		// The logo stays in its layout default state unless the permissions check accepts this
		// device model.
		if (SelnoliaBoxPermissions.isSelnoliaModel(getActivity())) {
			v.findViewById(R.id.logo_img).setVisibility(View.VISIBLE);
		}

		final TextView time = (TextView) viewFinder.findView(R.id.time);
		final TextView format = (TextView) viewFinder.findView(R.id.format);
		// updateDate writes the current time, and shows the AM/PM label only when the info
		// supplies one; INVISIBLE keeps the label's space in the layout.
		selnoliaTimeTool = new SelnoliaTimeTool(getActivity(), null, new SelnoliaTimeTool.DataListener() {

			@Override
			public void updateDate(SelnoliaTimeInfo info) {
				time.setText(info.getCurrentTime());
				if (info.getAm_pm() != null) {
					format.setVisibility(View.VISIBLE);
					format.setText(info.getAm_pm());
				} else {
					format.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void updateClock(int hour, int minute, int second) {

			}
		});

		// A weather manager is created only when this property equals "1"; otherwise
		// mWeatherManager stays null and onDestroy skips its release.
		if (AppUtils.getProp("persist.selnolia.launcher.weather", "1").equals("1")) {
			mWeatherManager = new WeatherManager(getActivity(), new ZidoWeather.WeatherUpdateListner() {
				@Override
				public void update(int geo, int status, String condition, String temperature, String desc, String city,
						String timestamp) {
					// geo 0 selects the world icon view and any other value the China one; status
					// is used directly as a drawable resource id.
					if (geo == 0) {
						weatherIconWorld.setVisibility(View.VISIBLE);
						weatherIconChina.setVisibility(View.GONE);
						weatherIconWorld.setImageResource(status);
					} else {
						weatherIconWorld.setVisibility(View.GONE);
						weatherIconChina.setVisibility(View.VISIBLE);
						weatherIconChina.setImageResource(status);
					}
					localCity.setText(city);
					localCity.setSelected(true);
					cityTemp.setText(temperature);
					Log.v("dev", "city = " + city + "   tmp = " + temperature);
				}
			}, new SelnoliaNetStatusTool(getActivity(), null));
		}

		// With EventBus's default posting mode these are delivered on this thread before the view
		// is returned, so arrowDown and weatherLayout already have their visibility.
		EventBus.getDefault().post(new AnyEventType("shortcutAppSwitch"));
		EventBus.getDefault().post(new AnyEventType("weatherSwitch"));

		return v;
	}

	@Subscribe
	public void onEvent(AnyEventType anyEventType) {
		// The add-apps arrow is shown only when the property reads "1".
		if (anyEventType.getMessage().equals("shortcutAppSwitch")) {
			String customProperty = AppUtils.getProp("persist.selnolia.launcher.custom", "1");
			Log.i("customProperty", customProperty);
			if (customProperty.equals("1"))
				arrowDown.setVisibility(View.VISIBLE);
			else arrowDown.setVisibility(View.GONE);
		}

		if (anyEventType.getMessage().equals("weatherSwitch")) {
			String weatherProperty;
			// Android P (API 28) and later read a different property key for the same weather
			// switch.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
				weatherProperty = AppUtils.getProp("persist.selnolia.launcher.weather.switch", "1");
			else weatherProperty = AppUtils.getProp("persist.selnolia.ui.weather.switch", "1");
			Log.i("weatherProperty", weatherProperty);
			if (weatherProperty.equals("1"))
				weatherLayout.setVisibility(View.VISIBLE);
			else weatherLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns early for the id already selected, so refocusing the same tile does not restart its
	 * fades. An id outside the switch, such as weatherLayout coming from onClick, still becomes
	 * mFocusNavigationId and replays the title and subtitle fades over unchanged content.
	 */
	private void selectNavigation(View v) {
		if (v.getId() == mFocusNavigationId)
			return;
		mFocusNavigationId = v.getId();
		switch (v.getId()) {
		case R.id.music_layout:
			mNavigationImg.setVisibility(View.GONE);
			mNavigationImg_poster.setVisibility(View.GONE);
			mNavigationImg_music.setVisibility(View.VISIBLE);
			mNavigationImg_app.setVisibility(View.GONE);
			mNavigationImg_set.setVisibility(View.GONE);
			mNavigationImg_music.setAlpha(0.2f);
			ObjectAnimator.ofFloat(mNavigationImg_music, "alpha", 0.2f, 1.0f).setDuration(ANIM_DURATION).start();
			mTitle.setImageResource(R.mipmap.music_file_icon);
			mSubTitle.setText(R.string.music_subtitle);
			break;
		case R.id.media_center_layout:
			mNavigationImg.setVisibility(View.VISIBLE);
			mNavigationImg_poster.setVisibility(View.GONE);
			mNavigationImg_music.setVisibility(View.GONE);
			mNavigationImg_app.setVisibility(View.GONE);
			mNavigationImg_set.setVisibility(View.GONE);
			mNavigationImg.setImageResource(R.drawable.banner_media);
			mNavigationImg.setAlpha(0.2f);
			ObjectAnimator.ofFloat(mNavigationImg, "alpha", 0.2f, 1.0f).setDuration(ANIM_DURATION).start();
			mTitle.setImageResource(R.mipmap.home_file_icon);
			mSubTitle.setText(R.string.media_center_subtitle);

			break;
		case R.id.poster_wall_layout:
			mNavigationImg.setVisibility(View.GONE);
			mNavigationImg_poster.setVisibility(View.VISIBLE);
			mNavigationImg_music.setVisibility(View.GONE);
			mNavigationImg_app.setVisibility(View.GONE);
			mNavigationImg_set.setVisibility(View.GONE);
			mNavigationImg_poster.setAlpha(0.2f);
			ObjectAnimator.ofFloat(mNavigationImg_poster, "alpha", 0.2f, 1.0f).setDuration(ANIM_DURATION).start();
			mTitle.setImageResource(R.mipmap.poster_file_icon);
			mSubTitle.setText(R.string.poster_wall_subtitle);
			break;
		case R.id.apps_layout:
			mNavigationImg.setVisibility(View.GONE);
			mNavigationImg_poster.setVisibility(View.GONE);
			mNavigationImg_music.setVisibility(View.GONE);
			mNavigationImg_app.setVisibility(View.VISIBLE);
			mNavigationImg_set.setVisibility(View.GONE);
			mNavigationImg_app.setAlpha(0.2f);
			ObjectAnimator.ofFloat(mNavigationImg_app, "alpha", 0.2f, 1.0f).setDuration(ANIM_DURATION).start();

			mTitle.setImageResource(R.mipmap.home_app_icon);
			mSubTitle.setText(R.string.apps_subtitle);
			break;
		case R.id.settings_layout:
			mNavigationImg.setVisibility(View.GONE);
			mNavigationImg_poster.setVisibility(View.GONE);
			mNavigationImg_music.setVisibility(View.GONE);
			mNavigationImg_app.setVisibility(View.GONE);
			mNavigationImg_set.setVisibility(View.VISIBLE);
			mNavigationImg_set.setAlpha(0.2f);
			ObjectAnimator.ofFloat(mNavigationImg_set, "alpha", 0.2f, 1.0f).setDuration(ANIM_DURATION).start();

			mTitle.setImageResource(R.mipmap.settings_file_icon);
			mSubTitle.setText(R.string.settings_subtitle);

			break;
		case R.id.browser_layout:
			// The browser shows its picture in the main navigation image, which media center sets
			// back.
			mNavigationImg.setVisibility(View.VISIBLE);
			mNavigationImg_poster.setVisibility(View.GONE);
			mNavigationImg_music.setVisibility(View.GONE);
			mNavigationImg_app.setVisibility(View.GONE);
			mNavigationImg_set.setVisibility(View.GONE);
			// Unlike the other cases, the banner here is shown without an alpha fade.
			mNavigationImg.setImageResource(R.mipmap.img_browser);
			mTitle.setImageResource(R.mipmap.home_file_icon);
			mSubTitle.setText(R.string.browser_subtitle);
			break;
		}
		// These run for every newly selected id: subtitle 0.2 to 1 over 1400 ms, title over 1200
		// ms.
		ObjectAnimator.ofFloat(mSubTitle, "alpha", 0.2f, 1.0f).setDuration(ANIM_DURATION - 900).start();
		ObjectAnimator.ofFloat(mTitle, "alpha", 0.2f, 1.0f).setDuration(ANIM_DURATION - 1100).start();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Merely moving focus onto arrowDown opens the add-apps screen, the same as clicking it.
		if (v.getId() == arrowDown.getId()) {
			if (hasFocus)
				((CncActivity) getActivity()).enterAddApps();
		} else {
			// Relies on each tile being a RelativeLayout with the icon image as child 0 and the
			// background as child 1.
			RelativeLayout tileLayout = (RelativeLayout) v;
			ImageView imageView = (ImageView) tileLayout.getChildAt(0);
			View backgroundView = tileLayout.getChildAt(1);
			if (hasFocus) {
				// Cancelling the previous runnable means only a tile held for 300 ms changes the
				// banner. For example, focusing music and then apps 200 ms later removes the music
				// switch, so only apps runs.
				if (mNavRunnable != null)
					mHandler.removeCallbacks(mNavRunnable);
				mNavRunnable = new NavigationRunnable(v);
				mHandler.postDelayed(mNavRunnable, 300);
				int resid = -1;
				int placeholderid = -1;
				// animated icon and its placeholder for the focused entry
				switch (v.getId()) {
				case R.id.music_layout:
					resid = R.drawable.anim_music;
					placeholderid = R.drawable.placeholder_music;
					break;
				case R.id.media_center_layout:
					resid = R.drawable.anim_file;
					placeholderid = R.drawable.placeholder_file;
					break;
				case R.id.poster_wall_layout:
					resid = R.drawable.anim_poster;
					placeholderid = R.drawable.placeholder_poster;
					break;
				case R.id.apps_layout:
					resid = R.drawable.anim_app;
					placeholderid = R.drawable.placeholder_app;
					break;
				case R.id.settings_layout:
					resid = R.drawable.anim_settings;
					placeholderid = R.drawable.placeholder_settings;
					break;
				}
				// browser_layout leaves resid at -1, so no icon is loaded for it, although its
				// background is still hidden below.
				if (resid != -1) {
					imageView.setVisibility(View.VISIBLE);
					// The Glide target with a loop count of 1 plays an animated drawable once, and
					// SOURCE caches the source data on disk.
					Glide.with(getActivity()).load(resid).placeholder(placeholderid).dontAnimate()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
							.into(new GlideDrawableImageViewTarget(imageView, 1));
				}

				backgroundView.setVisibility(View.GONE);
			} else {
				// Losing focus restores the static background, but it does not cancel a pending
				// banner switch.
				imageView.setVisibility(View.GONE);
				backgroundView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onHover(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, focus returns to the last selected tile. This needs
		// both a view and a recorded id, and any exception from requestFocus is printed and
		// ignored.
		if (!hidden && getView() != null && mFocusNavigationId != -1) {
			View v = (View) getView().findViewById(mFocusNavigationId);
			if (v != null) {
				try {
					v.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks switch the banner right away, without the 300 ms delay. Because
		// mFocusNavigationId is updated, a pending runnable for the same tile then returns early.
		switch (v.getId()) {
		case R.id.weatherLayout:
			((CncActivity) getActivity()).enterWeatherActivity();
			break;
		// Returns instead of breaking, so arrowDown never reaches selectNavigation and never
		// becomes mFocusNavigationId.
		case R.id.arrowDown:
			((CncActivity) getActivity()).enterAddApps();
			return;
		case R.id.music_layout:
			SystemOpener.getOpener(getActivity()).openMusic();
			break;
		case R.id.media_center_layout:
			SystemOpener.getOpener(getActivity()).openMediaCenter();
			break;
		case R.id.poster_wall_layout:
			SystemOpener.getOpener(getActivity()).openTheater();
			break;
		case R.id.apps_layout:
			((CncActivity) getActivity()).enterApps();
			break;
		case R.id.browser_layout:
			SystemOpener.getOpener(getActivity()).openBrowser();
			break;
		case R.id.settings_layout:
			SystemOpener.getOpener(getActivity()).openSettings();
			break;
		}
		selectNavigation(v);
	}

	@Override
	public void onDestroy() {
		// Both tools are released behind null checks, since the weather manager is optional;
		// unregistering happens before super.onDestroy.
		if (selnoliaTimeTool != null)
			selnoliaTimeTool.release();

		if (mWeatherManager != null)
			mWeatherManager.release();

		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	/**
	 * Captures the tile that gained focus, so the delayed call selects that tile even if focus has
	 * moved since it was posted.
	 */
	private class NavigationRunnable implements Runnable {
		private View v;

		public NavigationRunnable(View v) {
			this.v = v;
		}

		@Override
		public void run() {
			selectNavigation(v);
		}
	}
}
