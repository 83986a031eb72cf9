/*
 * Lets the user pick a site city from a server-supplied list, either through the alphabet index,
 * through a text search or by taking the located current city, and then publishes that choice.
 * onCreate registers with EventBus, builds the views and fetches the full city list. onStart then
 * starts location with the provider named by the app's current map type. The AMap and Google paths
 * pass province, city and district straight to updateLocationCity, and an EventOnLocateSuccess
 * event does the same; the server verifies that location before the current-city label becomes
 * clickable. Every selection ends in closeCitySelect, which syncs cookies, posts EventOnSelectCity
 * and finishes. A static flag blocks a second launch, and a static handler hides the letter toast
 * after a delay.
 */
package cn.calsaza.nativeui.city;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.CookieUtils;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.event.EventOnLocateSuccess;
import cn.calsaza.nativeui.common.event.EventOnSelectCity;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.post.location.LocationListener;
import cn.calsaza.nativeui.post.location.RecyclerViewDivider;
import cn.calsaza.nativeui.post.location.service.LocationService;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.resp.SiteCityResp;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择城市
 */
public class CitySelectActivity extends HNBaseActivity {

    /**
     * 是否从发布页面选择城市
     */
    private static final String EXTRA_IS_FROM_POST = "cn.calsaza.nativeui.city.isFromPost";

    private final String TAG = CitySelectActivity.class.getSimpleName();

    /**
     * Message code that mHideAlphaToastRunnable sends and CitySelectHandler acts on; no other code
     * is handled.
     */
    private static final int MSG_HIDE_ALPHA_TOAST = 101;

    // 当前城市（控件）
    private TextView mCurrentCityTV;

    // 城市首字母 toast（控件）
    private TextView mAlphaToastTV;

    // 城市首字母索引栏(控件)
    private CityAlphaBar mCityAlphaBar;

    // 城市布局（控件）
    private LinearLayout mCityLayout;

    // 搜索结果布局（控件）
    private LinearLayout mCitySearchResultLayout;

    // 城市列表（控件）
    private RecyclerView mCityRecycler;

    // 城市列表适配器
    private CityAdapter mCityAdapter;

    // 搜索结果适配器
    private CitySearchResultAdapter mCitySearchResultAdapter;

    // 搜索框（控件）
    private EditText mCitySearchET;

    // 全部城市列表
    private final List<SiteCityResp> mSiteCityList = new ArrayList<>();

    // 搜索结果城市列表
    private final List<SiteCityResp> mCitySearchResultList = new ArrayList<>();

    // 城市首字母索引列表
    private final List<String> mAlphabet = new ArrayList<>();

    // 网络请求
    private HNClientFactory clientFactory = new HNClientFactory();

    // 当前定位城市
    private SiteCityResp mLocationCity = new SiteCityResp();

    // 百度
    private LocationService mLocationService;
    /**
     * Created only for the "baidu" map type and kept so that onStop and onLocateSuccess can
     * unregister the same instance from mLocationService.
     */
    private LocationListener mLocationListener;

    /**
     * Static, so it is shared by every instance: open sets it after launching, and only onDestroy
     * clears it, so calls to open while an instance is alive are ignored.
     */
    private static boolean mIsOpenCitySelect;

    /**
     * Static so that the static mHideAlphaToastRunnable can reach it; each onCreate replaces it
     * with a handler bound to the newest instance.
     */
    private static CitySelectHandler mHandler;

    // 高德地图
    private AMapLocationClient aMapLocationClient = null;
    /**
     * Stays null unless the "amap" provider was started; onStop checks for null before stopping.
     */
    private AMapLocationListener aMapLocationListener = null;
    // 谷歌
    private GoogleApiClient.ConnectionCallbacks gmsConnectionCallbacks = null;
    /**
     * Stays null unless the "google" provider was started; onStop unregisters the callbacks and
     * disconnects only when it is set.
     */
    private GoogleApiClient gmsClient = null;
    /**
     * When true, closeCitySelect skips the AccountUtils and global cookie sync, and the value is
     * carried in EventOnSelectCity so that listeners can tell where the selection came from.
     */
    private boolean isFromPost = false;

    /**
     * Launches for a result with request code 113 and then raises the static flag; a second call
     * before onDestroy runs starts nothing.
     */
    public static void open(Activity act, boolean isFromPost) {
        if (!mIsOpenCitySelect) {
            Intent intent = new Intent(act, CitySelectActivity.class);
            intent.putExtra(EXTRA_IS_FROM_POST, isFromPost);
            act.startActivityForResult(intent, 113);
            mIsOpenCitySelect = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that onLocateSuccess can receive events for the whole life of the
        // activity; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_city_select);
        // Built on the main looper so that the hide-toast message touches the view on the UI
        // thread.
        mHandler = new CitySelectHandler(Looper.getMainLooper(), this);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false when the extra is missing, so the full cookie sync then runs on
            // selection.
            isFromPost = intent.getBooleanExtra(EXTRA_IS_FROM_POST, false);
        }
        // 权限检查
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // 如果没有定位权限，弹出对话框询问用户是否授予权限
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // 调用该方法后，会弹出Dialog询问用户是否授权，结果会传入onRequestPermissionsResult()回调方法中
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        // 设置 SoftKeyboard 的打开方式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView must run before initData, because initData's success callback uses
        // mCityAlphaBar and mCityAdapter, which initView creates.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Chooses the provider by comparing strings; any map type other than "amap", "google" or
        // "baidu" starts no location, and the label keeps its layout text. Starting here and
        // stopping in onStop means location runs again each time the activity returns to the
        // foreground.
        String mapType = AccountUtils.getAppConfigs(this).getCurrentMapType();
        if ("amap".equals(mapType)) {
            startAMapLocate();

        } else if ("google".equals(mapType)) {
            startGoogleLocate();

        } else if ("baidu".equals(mapType)) {
            startBaiduLocate();
        }
    }

    // 定位 -- 谷歌
    private void startGoogleLocate() {
        // The listener and the location lookup are created only once the client has connected,
        // because FusedLocationApi calls need a connected client.
        gmsConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                com.google.android.gms.location.LocationListener gmsListener =
                        new com.google.android.gms.location.LocationListener() {
                            @Override
                            public void onLocationChanged(android.location.Location location) {
                                getGoogleAddressAndSave(location.getLatitude(), location.getLongitude());
                            }
                        };

                // Uses the cached last location when one exists; otherwise it requests
                // balanced-power updates, and every later fix calls getGoogleAddressAndSave again
                // until onStop disconnects the client.
                android.location.Location locationInfo = LocationServices.FusedLocationApi.getLastLocation(gmsClient);
                if (null == locationInfo) {
                    LocationRequest request = new LocationRequest();
                    request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    LocationServices.FusedLocationApi.requestLocationUpdates(gmsClient, request, gmsListener);
                } else {
                    getGoogleAddressAndSave(locationInfo.getLatitude(), locationInfo.getLongitude());
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                // Nothing to do
            }
        };

        // Built on the application context; connection failures are only logged, so the label
        // stays as it was.
        gmsClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(gmsConnectionCallbacks)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.e("google", "google connect failed");
                    }
                })
                .addApi(LocationServices.API)
                .build();
        // Connects asynchronously, and onConnected runs later with the result.
        gmsClient.connect();
    }

    // 百度
    private void startBaiduLocate() {
        // Each call creates a new listener and service, so a relocate click starts a fresh "baidu"
        // session; onLocateSuccess stops it after the first event.
        mLocationListener = new LocationListener();
        mLocationService = new LocationService(this);
        mLocationService.registerListener(mLocationListener);
        mLocationService.setLocationOption(mLocationService.getDefaultLocationClientOption());
        mLocationService.start();
    }

    // 高德地图 定位
    private void startAMapLocate() {
        // Configured for a single high-accuracy fix with address data and a timeout of 20 * 1000 =
        // 20000 ms, so the listener expects one result per startLocation call.
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        // 配置定位参数
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 返回详细的逆地理编码结果
        locationClientOption.setNeedAddress(true);
        // 是否为单次定位
        locationClientOption.setOnceLocation(true);
        // 单次定位超时时间
        locationClientOption.setHttpTimeOut(20 * 1000);

        // 配置定位监听器
        aMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation == null) {
                    return;
                }
                // Only error code 0 is treated as a usable fix; any other code is logged together
                // with its info, and the label stays unchanged.
                if (amapLocation.getErrorCode() == 0) {
                    String province = amapLocation.getProvince();
                    String city = amapLocation.getCity();
                    String district = amapLocation.getDistrict();
                    Logger.i(TAG + ", amap province=" + province + "  city=" + city + "  district=" + district);

                    updateLocationCity(province, city, district);
                } else {
                    Logger.e(TAG + ", gaode location Error"
                            + "  ErrCode:" + amapLocation.getErrorCode()
                            + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        };

        // 设置定位参数
        aMapLocationClient.setLocationListener(aMapLocationListener);
        aMapLocationClient.setLocationOption(locationClientOption);
        // 启动定位
        aMapLocationClient.startLocation();
    }

    // 谷歌
    private void getGoogleAddressAndSave(double latitude, double longitude) {
        // Reverse-geocodes with a limit of one result and maps admin area to province, locality to
        // city and sub-locality to district. An empty result makes get(0) throw, and geocoder I/O
        // errors also throw; both are caught and printed, so no verification request is sent.
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> addressList;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
            String province = addressList.get(0).getAdminArea();
            String city = addressList.get(0).getLocality();
            String district = addressList.get(0).getSubLocality();

            updateLocationCity(province, city, district);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters before stopping so that no late callback reaches this activity once it has
        // left the foreground.
        if (mLocationService != null) {
            mLocationService.unregisterListener(mLocationListener); //注销掉监听
            mLocationService.stop(); //停止定位服务
        }
        if (aMapLocationClient != null) {
            //取消定位监听
            aMapLocationClient.unRegisterLocationListener(aMapLocationListener);
            // 停止定位
            aMapLocationClient.stopLocation();
        }
        // Callbacks are removed before disconnecting so that a later reconnect cannot run
        // onConnected for this activity.
        if (gmsClient != null) {
            gmsClient.unregisterConnectionCallbacks(gmsConnectionCallbacks);
            gmsClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A null token removes every pending message and runnable, including a queued hide-toast
        // post aimed at this instance's views.
        mHandler.removeCallbacksAndMessages(null);
        // Clearing the flag here lets open launch the screen again.
        mIsOpenCitySelect = false;
    }

    private void initView() {
        LinearLayout rootLayout = findViewById(R.id.layout_root);
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootLayout.setPadding(0, super.getStatusBarHeight(), 0, 0);

        // 返回
        ImageView backIV = findViewById(R.id.iv_back);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes first and then hides the keyboard that the search field may have
                // opened.
                CitySelectActivity.this.finish();
                closeSoftKeyboard();
            }
        });

        // 搜索城市编辑框
        mCitySearchET = findViewById(R.id.et_city_search);
        mCitySearchET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Runs the search on every edit, so clearing the text immediately restores the grouped
            // city list.
            @Override public void afterTextChanged(Editable s) {
                searchCityAndShow(s.toString());
            }
        });
        // 搜索按钮
        ImageView searchIV = findViewById(R.id.iv_city_search);
        searchIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCityAndShow(mCitySearchET.getText().toString());
            }
        });

        // 当前城市
        mCurrentCityTV = findViewById(R.id.tv_current_city);
        // Disabled until updateLocationCity succeeds, so a click can never hand closeCitySelect
        // the placeholder SiteCityResp or a null city left by a failed verification.
        mCurrentCityTV.setEnabled(false);
        mCurrentCityTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭Activity，选择当前定位城市
                CitySelectActivity.this.closeCitySelect(mLocationCity);
            }
        });

        // 重新定位
        TextView relocateTV = findViewById(R.id.tv_relocate);
        relocateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the label and disables it again; it becomes clickable only after the new
                // location is verified.
                mCurrentCityTV.setText("定位中...");
                mCurrentCityTV.setEnabled(false);

                String mapType = AccountUtils.getAppConfigs(CitySelectActivity.this).getCurrentMapType();
                if ("amap".equals(mapType)) {
                    startAMapLocate();

                } else if ("google".equals(mapType)) {
                    startGoogleLocate();

                } else if ("baidu".equals(mapType)) {
                    startBaiduLocate();
                }
            }
        });

        // 城市列表
        mCityLayout = findViewById(R.id.layout_city);
        mCityLayout.setVisibility(View.VISIBLE);

        // 搜索结果列表
        mCitySearchResultLayout = findViewById(R.id.layout_city_search_result);
        mCitySearchResultLayout.setVisibility(View.GONE);

        // 首字母 toast
        mAlphaToastTV = findViewById(R.id.tv_alpha_toast);
        mAlphaToastTV.setVisibility(View.GONE);

        // 城市索引
        mCityAlphaBar = findViewById(R.id.city_alpha_bar);
        mCityAlphaBar.setCityAlphaBarTouchListener(new CityAlphaBar.OnCityAlphaBarTouchListener() {
            @Override
            public void onCityAlphaBarTouch(int position, String alpha) {
                // Cancels any pending hide before showing the letter and posts a new 2000 ms hide
                // afterwards, so repeated touches keep the toast visible until 2 s after the last
                // one.
                mHandler.removeCallbacksAndMessages(null);
                mAlphaToastTV.setVisibility(View.VISIBLE);
                mAlphaToastTV.setText(alpha);

                // 列表滚动到指定位置
                LinearLayoutManager layoutManager = (LinearLayoutManager) mCityRecycler.getLayoutManager();
                // An offset of 0 puts the item at the given position at the top of the list when
                // enough content follows it.
                layoutManager.scrollToPositionWithOffset(position, 0);
                // canScrollVertically(1) is true while more content lies below; only in that case
                // is stackFromEnd switched on.
                if (mCityRecycler.canScrollVertically(1)) {
                    // 未滑到底部
                    Logger.i(TAG + ", cityRecycler 未滑动到底部");
                    layoutManager.setStackFromEnd(true);
                } else {
                    // 已经到底部
                    Logger.i(TAG + ", cityRecycler 已经到底部");
                }
                // 2S 之后，隐藏 toast
                mHandler.postDelayed(mHideAlphaToastRunnable, 2000);
            }
        });

        // 城市列表
        mCityRecycler = findViewById(R.id.recycler_city);
        // Must stay a LinearLayoutManager, because the alpha bar listener casts the layout manager
        // to that type in order to scroll.
        mCityRecycler.setLayoutManager(new LinearLayoutManager(CitySelectActivity.this, LinearLayoutManager.VERTICAL, false));
        mCityAdapter = new CityAdapter(getApplicationContext());
        mCityAdapter.setOnClickCityListener(new CityAdapter.OnClickCityListener() {
            @Override
            public void onClickCity(View itemView, int position, SiteCityResp cityBean) {
                CitySelectActivity.this.closeCitySelect(cityBean);
            }
        });
        mCityRecycler.setAdapter(mCityAdapter);

        // 搜索结果列表
        RecyclerView citySearchRecycler = findViewById(R.id.recycler_city_search_result);
        citySearchRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        mCitySearchResultAdapter = new CitySearchResultAdapter(getApplicationContext());
        mCitySearchResultAdapter.setOnClickCityListener(new CitySearchResultAdapter.OnClickCityListener() {
            @Override
            public void onClickCity(View itemView, int position, SiteCityResp cityBean) {
                CitySelectActivity.this.closeCitySelect(cityBean);
            }
        });
        // Draws a 1 dp divider in the colour #f8f8f8 between search results, converted to pixels
        // for the device density.
        citySearchRecycler.addItemDecoration(new RecyclerViewDivider(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(getApplicationContext(), 1f), Color.parseColor("#f8f8f8")));
        citySearchRecycler.setAdapter(mCitySearchResultAdapter);
    }

    /**
     * On failure only a log line is written, so the list, the index bar and search all keep
     * working on an empty list.
     */
    private void initData() {
        // 获取全站城市列表
        clientFactory.getAllSiteCity(new HNCallback<List<SiteCityResp>, HNError>() {
            @Override
            public void onFail(HNError error) {
                Logger.i(TAG + ", get all siteCity failed, errCode:" + error.code() + "  errMsg:" + error.msg());
            }

            @Override
            public void onSuccess(List<SiteCityResp> cityList) {
                // 全站城市列表
                mSiteCityList.clear();
                // Clearing before addAll makes each successful response replace the data rather
                // than append to it.
                mSiteCityList.addAll(cityList);
                // 全站城市列表中抽取索引数据
                mAlphabet.clear();
                // The index letters come from the same list that the adapter groups, so the bar
                // and the sections are built from one source.
                mAlphabet.addAll(CityUtils.getUpperAlphabet(mSiteCityList));
                mCityAlphaBar.updateBar(mAlphabet);

                // 城市根据索引分组
                mCityAdapter.refresh(CityUtils.groupCityByAlpha(mSiteCityList));
            }
        });
    }

    private void showCitySearchResult() {
        mCityLayout.setVisibility(View.GONE);
        mCitySearchResultLayout.setVisibility(View.VISIBLE);
    }

    private void hideCitySearchResult() {
        mCitySearchResultLayout.setVisibility(View.GONE);
        mCityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * An empty keyword switches back to the full list without searching. Otherwise the results are
     * rebuilt from mSiteCityList, so search finds nothing until initData has loaded the cities.
     */
    private void searchCityAndShow(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            hideCitySearchResult();
        } else {
            // Cleared and refilled on each call, so the adapter always receives the one shared
            // list instance holding only the latest matches.
            mCitySearchResultList.clear();
            mCitySearchResultList.addAll(CityUtils.getCitySearchList(mSiteCityList, keyWord));
            mCitySearchResultAdapter.refresh(mCitySearchResultList);
            showCitySearchResult();
        }
    }

    /**
     * 关闭CitySelectActivity，并发布选择城市的通知
     * 选择城市之后，更新cookie 和 AccountUtils
     * @param cityBean 选择的siteCity
     */
    private void closeCitySelect(SiteCityResp cityBean) {
        // The chosen city is serialised with Gson and synced into the cookie before the isFromPost
        // check, so this step runs on both paths.
        CookieUtils.syncCookieByCity(getApplicationContext(), new Gson().toJson(cityBean));
        // 如果是从发布页面跳转至城市选择页面，就不用和 CookieUtils,AccountUtils同步cookie
        if (!isFromPost) {
            AccountUtils.updateHNCookie(CookieUtils.getCookie());
            CookieUtils.syncCookie(getApplicationContext());
        }
        // 发布选择城市通知
        EventBus.getDefault().post(new EventOnSelectCity(cityBean, isFromPost));
        // The event is posted before finishing, so subscribers get the choice while this activity
        // is still alive.
        closeSoftKeyboard();
        this.finish();
    }

    /**
     * 监听定位成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocateSuccess(EventOnLocateSuccess eventMsg) {
        // The "baidu" service is stopped after the first fix, so each relocate yields one
        // verification; the service is null for the other providers.
        if (mLocationService != null) {
            mLocationService.stop();
            mLocationService.unregisterListener(mLocationListener);
        }
        String province = eventMsg.getProvince();
        String city = eventMsg.getCity();
        String district = eventMsg.getDistrict();

        updateLocationCity(province, city, district);
    }

    private void updateLocationCity(String province, String city, String district) {
        // Sends the raw province, city and district to the server. With state 100, "info" is an
        // object parsed into SiteCityResp, and the label shows its Chinese name and is enabled.
        // With any other state, "info" is read as a message string, shown in the label, and the
        // label is disabled.
        clientFactory.verifyLocationCity(province, city, district, new HNCallback<JsonObject, HNError>() {
            @Override
            public void onFail(HNError error) {
                Logger.i(TAG + ", verifyLocationCity failed, errCode:" + error.code() + "  errMsg:" + error.msg());
            }

            @Override
            public void onSuccess(JsonObject obj) {
                if (obj.get("state").getAsInt() == 100) {
                    Logger.i(TAG + ", info=" + obj.getAsJsonObject("info").toString());
                    // Converts the Gson JsonObject to its JSON text so that fastjson can map it
                    // onto SiteCityResp.
                    mLocationCity = JSONObject.parseObject(obj.get("info").toString(), SiteCityResp.class);
                    mCurrentCityTV.setText(mLocationCity.getChineseName());
                    mCurrentCityTV.setEnabled(true);
                } else {
                    String msg = obj.get("info").getAsString();
                    // Set to null and the label disabled together, so the click listener cannot
                    // pass this null to closeCitySelect.
                    mLocationCity = null;
                    mCurrentCityTV.setText(msg);
                    mCurrentCityTV.setEnabled(false);
                }
            }
        });
    }


    /**
     * 隐藏 mAlphaToastTV
     */
    private static final Runnable mHideAlphaToastRunnable = new Runnable() {
        // Static, so it holds no reference to any instance; at run time it sends the message
        // through whichever handler mHandler currently holds.
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MSG_HIDE_ALPHA_TOAST);
        }
    };

    /**
     * Passes the activity to HNWeakHandler, which delivers it to handleMessage together with each
     * message.
     */
    private static class CitySelectHandler extends HNWeakHandler<CitySelectActivity> {

        CitySelectHandler(Looper looper, CitySelectActivity hnActivity) {
            super(looper, hnActivity);
        }

        @Override
        protected void handleMessage(CitySelectActivity hnActivity, Message msg) {
            // Hiding here instead of inside the runnable keeps the view access in the handler that
            // received the activity reference.
            if (msg.what == MSG_HIDE_ALPHA_TOAST) {
                hnActivity.mAlphaToastTV.setVisibility(View.GONE);
            }
        }
    }
}
