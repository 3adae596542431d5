/*
 * Shows a live heart-rate board on a TV screen, fed by one of three sources picked in a side
 * drawer: Bluetooth LE advertisements, UDP packets from a hub on port 8899, or polling of a
 * server. Each source updates Person entries in the shared DataUtils pager from a worker thread or
 * the scan callback. A one-second Handler tick on the main thread marks silent devices stopped or
 * removes them, refreshes the ViewPager and flips pages every ten seconds. Startup runs an update
 * check first, and only its outcome calls startThread, which sets the adapter, starts the tick and
 * launches the chosen source. Saving settings writes preferences and restarts the activity, and
 * onDestroy stops the sockets, scans and loops.
 */
package com.telridex.tjxtv.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.telridex.tjxtv.Constant;
import com.telridex.tjxtv.R;
import com.telridex.tjxtv.adapter.NewJoinAdapter;
import com.telridex.tjxtv.adapter.PageraAdapter;
import com.telridex.tjxtv.bean.BaseResponse;
import com.telridex.tjxtv.bean.Data;
import com.telridex.tjxtv.bean.NetData;
import com.telridex.tjxtv.bean.Pager;
import com.telridex.tjxtv.bean.Person;
import com.telridex.tjxtv.bean.UserInfo;
import com.telridex.tjxtv.bean.Version;
import com.telridex.tjxtv.bean.Zone;
import com.telridex.tjxtv.fragment.PersonListFragment;
import com.telridex.tjxtv.util.BlueToothUtils;
import com.telridex.tjxtv.util.DataUtils;
import com.telridex.tjxtv.util.DateUtils;
import com.telridex.tjxtv.util.GsonUtil;
import com.telridex.tjxtv.util.NetWordUtils;
import com.telridex.tjxtv.util.SharedPreferencesUtil;
import com.telridex.tjxtv.util.ToastUtil;
import com.telridex.tjxtv.util.UrlUtils;
import com.telridex.tjxtv.util.Utils;
import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is a LeScanCallback so that onLeScan receives every advertisement while startLeScan is
 * active. The mode constants 1 to 3 are what is stored under Constant.MODE_TYPE, and initSetting
 * maps them to the radio buttons.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MainActivity extends AutoLayoutActivity implements BluetoothAdapter.LeScanCallback {

    /**
     * 蓝牙
     */
    public final static int TYPE_BLE = 1;
    /**
     * 汇聚器
     */
    public final static int TYPE_HUB = 2;
    /**
     * 服务器
     */
    public final static int TYPE_SERVER = 3;
    /**
     * 当前的工作模式
     */
    public int currentState = TYPE_HUB;

    /**
     * 是否显示出空图片
     */
    private View main_empty;
    /**
     * Holds the settings drawer, which opens at the END edge and is toggled with the menu key in
     * dispatchKeyEvent.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The two time fields show seconds while the fields they fill hold milliseconds. et_hubs takes
     * comma-separated numeric hub ids.
     */
    private EditText et_hubs, et_remove_time, et_offline_time;
    /**
     * tv_today shows the count of new devices seen today, read from preferences. tv_now shows how
     * many entries the shared list holds right now.
     */
    private TextView tv_today, tv_now;
    private VideoView videoView;

    /**
     * 服务器唯一Id
     */
    private String moniterId;
    /**
     * hub的id集合
     */
    private String hubId = "";

    /**
     * Set only in BLE mode by startBlueTooth, so onDestroy checks it for null before it stops
     * scanning.
     */
    private BluetoothAdapter mBluetoothAdapter;
    //-----以下是ViewPager相关---------
    private ViewPager viewPager;
    /**
     * The same pager object is handed to DataUtils and to the adapter, so changes made by the
     * receiving threads show up in the pages.
     */
    private Pager<Person> pager;
    /**
     * Written by the page change listener in initViewPager and read by the tick to hold off while
     * a swipe animation settles.
     */
    private int mViewPagerState = ViewPager.SCROLL_STATE_IDLE;
    //每个页面显示的时间为10秒
    private long mDuration = 10 * 1000;
    /**
     * Four fragments are reused for every page position. The tick's wrap-around jump also uses
     * their count.
     */
    private List<PersonListFragment> fragments = new Vector<>();
    //-------以上是ViewPager相关------------
    private Handler mHandler = new Handler();
    /**
     * The tick runs on the main thread once a second and does four jobs in order: drop or stop
     * silent devices, recount and refresh the pages, move the page, and notify listeners in server
     * mode.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // While a page animation settles, the tick re-posts itself a second later without
                // adding to mCurrentTime, so the ten-second page timer pauses during a swipe.
                if (mViewPagerState == ViewPager.SCROLL_STATE_SETTLING) {
                    if (!isFinishing()) {
                        mHandler.postDelayed(this, 1000);
                        return;
                    } else {
                        mHandler.removeCallbacks(this);
                    }
                }
                //记录当前是第几毫秒
                mCurrentTime += 1000;
                //如果是服务器模式则不需要本地计算是否掉线
                if (currentState != TYPE_SERVER) {
                    // The loop walks from the end so that remove(i) never shifts an entry that is
                    // still to be checked. With the defaults of 10000 and 30000 ms, a device
                    // silent for 5 s is left alone, one silent for 15 s turns STOP, and one silent
                    // for 35 s is removed.
                    for (int i = DataUtils.getInstance().getData().getData().size() - 1; i >= 0; i--) {
                        Person person = DataUtils.getInstance().getData().getData().get(i);
                        if (System.currentTimeMillis() - person.getLastUpdateTime() > mNoDataTimeOut) {
                            if (System.currentTimeMillis() - person.getLastUpdateTime() > mNoDataRemoveTime) {
                                DataUtils.getInstance().remove(i);
                            } else {
                                person.setState(Person.State.STOP);
                            }

                        }
                    }
                }
                //重新设置一下数据
                try {
                    // setCount recomputes the page count from the pager before
                    // notifyDataSetChanged, so the ViewPager sees the new count and the visible
                    // fragment redraws.
                    PageraAdapter pageraAdapter = (PageraAdapter) viewPager.getAdapter();
                    pageraAdapter.setCount();
                    viewPager.getAdapter().notifyDataSetChanged();
                    refreshCurrentFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //判定是否执行ViewPager滑动
                if (viewPager.getAdapter().getCount() > 1
                        && mCurrentTime % mDuration == 0) {
                    // From the last position the pager steps back fragments.size()*1000 positions,
                    // 4000 with four fragments. 4000 is a multiple of 4, so the same fragment slot
                    // stays in view after the jump.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                        //已经滑到最后一页，则往回跳
                        setViewPageCurrent(viewPager.getCurrentItem() - fragments.size() * 1000);
                    } else {
                        //执行正常滑动
                        setViewPageCurrent(viewPager.getCurrentItem() + 1);
                    }
                }
                //是服务器模式
                if (currentState == TYPE_SERVER) {
                    // In server mode the timeouts come from the statuses the server sends, so the
                    // tick only fires the listeners with index 0 to refresh tv_now and the empty
                    // view.
                    DataUtils.getInstance().notifyDataChanged(0);
                }
                //页面未关闭，则继续
                if (!isFinishing()) {
                    mHandler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                // A failed tick is logged, and the next one still comes a second later.
                e.printStackTrace();
                if (!isFinishing()) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * 记录当前是第几毫秒
     */
    private long mCurrentTime;
    /**
     * 在Hub模式下
     */
    private UDPThread mUDPThread = new UDPThread();
    /**
     * 收不到数据时多少秒刷新一次 默认10秒
     */
    private long mNoDataTimeOut = 10 * 1000;
    /**
     * 收不到数据要在多少秒移除 默认30秒
     */
    private long mNoDataRemoveTime = 30 * 1000;
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private UserInfoThread mUserInfoThread;
    /**
     * 日期格式化器
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault());
    /**
     * 存储上一次收到每个用户的数据
     */
    private Map<Integer, Long> mLastData = new HashMap<>();
    private RadioGroup rg_model;
    /**
     * Holds today's count of new devices. onCreate loads it, addPersonCount rewrites it and it is
     * shown in tv_today. Being static, it is shared by every instance of the activity.
     */
    private static int PERSON_COUNT = 0;
    private long mLastReceivedTime;
    /**
     * Created only in server mode. onDestroy uses its presence to stop polling and to unregister
     * the monitor.
     */
    private ServerThread mServerThread;
    private NewJoinAdapter mNewJoinAdapter;
    /**
     * Kept in a field so that onDestroy can unregister the very same listener instance.
     */
    private DataUtils.OnDataChangeListener mOnDataChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference and toast helpers get the application context before any setting is read,
        // because initDrawerLayout and the daily count below use them.
        SharedPreferencesUtil.getInstance().init(getApplicationContext());
        ToastUtil.getInstance().setContext(getApplicationContext());
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initData runs first so that DataUtils holds the pager before any listener or thread uses
        // it. initViews runs before initDrawerLayout because initDrawerLayout and initSetting
        // write to the EditText fields it finds.
        initData();
        initViews();
        initDrawerLayout();
        initVideoView();
        // The key is "date_" plus today's date in yyyy-MM-dd form, so the count starts again from
        // 0 on each calendar day.
        PERSON_COUNT = SharedPreferencesUtil.getInstance().getSharedPreferences().getInt("date_" + DateUtils.getNow("yyyy-MM-dd"), 0);
        tv_today.setText(String.valueOf(PERSON_COUNT));
        initListView();
        //设置ViewPager
        initViewPager();
        // On every change, whatever the index, the listener writes the list size to tv_now and
        // shows main_empty only while the list is empty.
        mOnDataChangeListener = new DataUtils.OnDataChangeListener() {
            @Override
            public void onChanged(int index) {
                tv_now.setText(String.valueOf(DataUtils.getInstance().getData().getData().size()));
                if (DataUtils.getInstance().getData().getData().isEmpty()) {
                    main_empty.setVisibility(View.VISIBLE);
                } else {
                    main_empty.setVisibility(View.GONE);
                }
            }
        };
        DataUtils.getInstance().registerChangedListener(mOnDataChangeListener);
        // Collection is not started here. The callbacks of checkUpdate call startThread once the
        // update question is settled.
        checkUpdate();
        // Below this API level there is no LE scan API, so the row that holds the BLE radio button
        // is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View parent = (View) findViewById(R.id.rb_ble).getParent();
            parent.setVisibility(View.GONE);
        }
        // Hides any keyboard that focus changes during setup may have brought up.
        hideSoftInput();

    }

    /**
     * 初始化背景视频
     */
    private void initVideoView() {
        videoView = (VideoView) findViewById(R.id.videoView);
        // The URI points into this app's own raw resources inside its package.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/2131492864"));
        // After the first playthrough, the completion listener turns on looping and restarts, so
        // the player repeats the clip by itself from then on.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            /* 循环播放 */
                mp.setLooping(true);
                mp.start();
            }
        });
        // On a playback error the view is stopped and hidden. Returning true tells MediaPlayer the
        // error was handled, so the completion listener is not called.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("test", "onError:" + what + extra);
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
                return true;
            }
        });
        // Playback starts 200 ms after setup through the handler rather than at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.start();
            }
        }, 200);
    }

    private void initDrawerLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        AutoUtils.auto(mDrawerLayout);
        // The mode, the two thresholds and the hub ids are loaded before initSetting, which copies
        // them into the controls. The defaults are hub mode, 10000 ms and 30000 ms.
        currentState = SharedPreferencesUtil.getInstance().getSharedPreferences().getInt(Constant.MODE_TYPE, TYPE_HUB);
        // In server mode the server decides when devices go offline, so the local time fields are
        // locked.
        if (currentState == TYPE_SERVER) {
            et_remove_time.setEnabled(false);
            et_offline_time.setEnabled(false);
        }
        mNoDataTimeOut = SharedPreferencesUtil.getInstance().getSharedPreferences().getLong(Constant.TIME_OUT, mNoDataTimeOut);
        mNoDataRemoveTime = SharedPreferencesUtil.getInstance().getSharedPreferences().getLong(Constant.OFFLINE, mNoDataRemoveTime);
        hubId = SharedPreferencesUtil.getInstance().getSharedPreferences().getString(Constant.HUBIDS, "");
        rg_model = (RadioGroup) findViewById(R.id.rg_model);
        initSetting();
        // Only the controls change here. Network mode shows the hub id row and locks the time
        // fields, and any other mode hides the row and unlocks them. Nothing is saved until the
        // change button is pressed.
        rg_model.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if (i == R.id.rb_net) {
                    findViewById(R.id.ll_hub).setVisibility(View.VISIBLE);
                    et_remove_time.setEnabled(false);
                    et_remove_time.setFocusable(false);
                    et_offline_time.setEnabled(false);
                    et_offline_time.setFocusable(false);
                } else {
                    findViewById(R.id.ll_hub).setVisibility(View.GONE);
                    et_remove_time.setEnabled(true);
                    et_remove_time.setFocusable(true);
                    et_offline_time.setEnabled(true);
                    et_offline_time.setFocusable(true);
                }
            }
        });
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Focus moves to the first radio button so that D-pad navigation on the TV starts
                // inside the drawer.
                rg_model.getChildAt(0).requestFocus();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Reloading the controls from the fields throws away edits that were made in the
                // drawer but never saved.
                initSetting();
                hideSoftInput();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        });
        findViewById(R.id.btn_change_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Modes other than network keep the hub ids already stored and do not check the
                // text field.
                String hubIds = hubId;
                if (rg_model.getCheckedRadioButtonId() == R.id.rb_net) {
                    hubIds = et_hubs.getText().toString();
                    if (TextUtils.isEmpty(hubIds)) {
                        ToastUtil.getInstance().show("您没有输入HUBId");
                        return;
                    }
                    // For example, "101,102" passes. "101,a2" stops at the second piece and shows
                    // the toast with 2 as the position.
                    String[] hubs = hubIds.split(",");
                    for (int i = 0; i < hubs.length; i++) {
                        String id = hubs[i];
                        if (!com.telridex.tjxtv.util.TextUtils.isNumeric(id)) {
                            //字符串不是数字
                            ToastUtil.getInstance().show("第" + (i + 1) + "个HubId不是数字id");
                            return;
                        }
                    }
                }
                // An empty field reads as 0 through getInputText, so both fields left empty pass
                // the check below.
                int removeTime = getInputText(et_remove_time);
                int offlineTime = getInputText(et_offline_time);
                // For example, a remove time of 20 with an offline time of 30 is rejected, while
                // equal values are accepted.
                if (removeTime < offlineTime) {
                    ToastUtil.getInstance().show("移除时间不能比离线时间短");
                    return;
                }
                // If no radio button is checked, the mode stays 0 and is saved that way.
                int currentMode = 0;
                switch (rg_model.getCheckedRadioButtonId()) {
                    case R.id.rb_ble:
                        currentMode = TYPE_BLE;
                        break;
                    case R.id.rb_hub:
                        currentMode = TYPE_HUB;
                        break;
                    case R.id.rb_net:
                        currentMode = TYPE_SERVER;
                        break;
                }
                // The stored key names are crossed with the local names, but they match how
                // initDrawerLayout reads them back. The remove time (et_remove_time) is saved
                // under "offlineTime" and reloads into mNoDataRemoveTime, and the offline time
                // reloads into mNoDataTimeOut. The fields hold seconds and the stored values are
                // milliseconds, so 30 becomes 30000.
                SharedPreferencesUtil.getInstance().getSharedPreferences()
                        .edit().putInt(Constant.MODE_TYPE, currentMode)
                        .putString(Constant.HUBIDS, hubIds)
                        .putLong(Constant.OFFLINE, removeTime * 1000)
                        .putLong(Constant.TIME_OUT, offlineTime * 1000)
                        .apply();
                // Settings take effect by starting a fresh MainActivity, which rereads the
                // preferences. This instance stops its own tick so the two timers do not overlap,
                // and frees the hub port, which the fresh one may bind before this one is
                // destroyed.
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
                mHandler.removeCallbacks(mRunnable);
                mUDPThread.stopThread();
            }
        });
        setEditText(et_remove_time);
        setEditText(et_offline_time);
    }

    /**
     * 初始化设置控件
     */
    private void initSetting() {
        // Copies the current fields back into the drawer controls, both at startup and each time
        // the drawer closes.
        int checkId = 0;
        // The hub row starts hidden, and only the server case shows it again.
        findViewById(R.id.ll_hub).setVisibility(View.GONE);
        switch (currentState) {
            case TYPE_BLE:
                checkId = R.id.rb_ble;
                break;
            case TYPE_HUB:
                checkId = R.id.rb_hub;
                break;
            case TYPE_SERVER:
                checkId = R.id.rb_net;
                findViewById(R.id.ll_hub).setVisibility(View.VISIBLE);
                break;
        }
        rg_model.check(checkId);
        rg_model.requestFocus();
        // The stored milliseconds are shown as seconds, so 30000 appears as "30".
        et_remove_time.setText(String.valueOf(mNoDataRemoveTime / 1000));
        et_offline_time.setText(String.valueOf(mNoDataTimeOut / 1000));
        et_hubs.setText(hubId);
    }

    /**
     * Returns 0 for an empty field and otherwise parses the text as a decimal int.
     */
    int getInputText(TextView tv) {
        return TextUtils.isEmpty(tv.getText().toString()) ? 0 : Integer.parseInt(tv.getText().toString());
    }

    /**
     * When the field gains focus, the cursor moves to the end of the text so that remote-control
     * typing appends to it.
     */
    void setEditText(final EditText et) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    et.setSelection(et.getText().length());
            }
        });
    }

    private void initListView() {
        // The adapter for the list of new joins is kept in a field so that onDestroy can
        // unregister it.
        mNewJoinAdapter = new NewJoinAdapter(this);
        ((ListView) findViewById(R.id.lv_new_join)).setAdapter(mNewJoinAdapter);
    }


    private void initViews() {
        main_empty = findViewById(R.id.main_empty);
        tv_today = (TextView) findViewById(R.id.tv_today);
        tv_now = (TextView) findViewById(R.id.tv_now);
        et_hubs = (EditText) findViewById(R.id.et_hubs);
        et_remove_time = (EditText) findViewById(R.id.et_remove_time);
        et_offline_time = (EditText) findViewById(R.id.et_offline_time);
    }

    private void initData() {
        // Starts an empty Vector-backed pager, created with 16 as its second argument, and
        // registers it as DataUtils's data. All sources and the adapter then work on this one
        // list.
        pager = Pager.create(new Vector<Person>(), 16);
        DataUtils.getInstance().setData(pager);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Records the scroll state so the tick can hold off while a page is SETTLING.
                mViewPagerState = state;
            }
        });
    }

    /**
     * checkupdate() 方法后执行
     */
    private void startThread() {
        /**
         * 默认存储4个Fragment
         */
        for (int i = 0; i < 4; i++) {
            // Four fragments serve every position by modulo, so only four page views exist however
            // many pages there are.
            fragments.add(new PersonListFragment());
        }
        // The adapter has to be set before the tick starts, because the tick casts and queries it
        // on its first run.
        viewPager.setAdapter(new PageraAdapter(this, pager));
        mHandler.post(mRunnable);
        // BLE and hub modes know only device numbers, so each also starts UserInfoThread to fetch
        // profiles. Server mode receives profiles together with the readings and starts only the
        // polling thread.
        switch (currentState) {
            case TYPE_BLE:
                startBlueTooth();
                mUserInfoThread = new UserInfoThread();
                mUserInfoThread.start();
                break;
            case TYPE_HUB:
                mUDPThread.start();
                mUserInfoThread = new UserInfoThread();
                mUserInfoThread.start();
                break;
            case TYPE_SERVER:
                startServerData();
                break;
        }
    }

    /**
     * 开启服务器模式线程
     */
    private void startServerData() {
        mServerThread = new ServerThread();
        mServerThread.start();
    }

    private void startBlueTooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off, the user is asked to turn it on with request code 2, and scanning
        // starts later in onActivityResult.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBluetoothAdapter.startLeScan(this);
            }
        }

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Only devices whose advertised name starts with "HW" are used. A serial number or heart
        // rate of 0 from BlueToothUtils drops the advertisement.
        String blueName = device.getName();
        if (device.getName() == null || !device.getName().startsWith("HW"))
            return;
        int serialNumber = BlueToothUtils.getBlueToothName(blueName);
        if (serialNumber == 0)
            return;
        int heartRate = BlueToothUtils.getHeartRate(scanRecord);
        if (heartRate == 0)
            return;
        receiveBlueToothData(serialNumber, heartRate);
    }


    private void receiveBlueToothData(int serialNumber, int heartRate) {

        Person person = new Person();
        person.setDeviceNumber(serialNumber);
        // A probe Person that carries only the device number finds the stored entry through
        // indexOf, which matches entries with Person.equals. A miss adds a new entry and bumps the
        // daily count.
        int index = DataUtils.getInstance().getData().getData().indexOf(person);
        if (index == -1) {
            person.setHeartRate(heartRate);
            DataUtils.getInstance().add(person);
            addPersonCount();
        } else {
            person = DataUtils.getInstance().getData().getData().get(index);
            // Advertisements in the same wall-clock second are ignored. For example, a last update
            // at 12345678 ms and a new one at 12345900 ms both fall in second 12345, so the second
            // one is skipped.
            if (System.currentTimeMillis() / 1000 == person.getLastUpdateTime() / 1000) {
                return;
            }
            person.setHeartRate(heartRate);
        }
        // Both new and existing devices then go through the same steps: record the reading, count
        // it, stamp the time and mark the device START.
        person.addHeartRate(heartRate);
        person.setHeartRateCount(person.getHeartRateCount() + 1);
        person.setLastUpdateTime(System.currentTimeMillis());
        person.setState(Person.State.START);
        String currentZoneName = Utils.getZoneFromHeartRate(heartRate, person.getAge());
        // Zones are kept as runs. Readings in zones A, A, B give [A:2, B:1], and a further B makes
        // it [A:2, B:2].
        List<Zone> zones = person.getZones();
        if (zones.isEmpty()) {
            Zone zone = new Zone();
            zone.setZone(currentZoneName);
            zone.countPlusPlus();
            zones.add(zone);
        } else {
            Zone lastZone = zones.get(zones.size() - 1);
            if (currentZoneName.equals(lastZone.getZone())) {
                lastZone.countPlusPlus();
            } else {
                Zone zone = new Zone();
                zone.setZone(currentZoneName);
                zone.countPlusPlus();
                zones.add(zone);
            }
        }
        Utils.addCalorie(person);
        mLastReceivedTime = System.currentTimeMillis();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanning starts here whatever the request or result code, including when the user
        // declined to enable Bluetooth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter.startLeScan(this);
        }
    }

    /**
     * Asks the server whether a newer tv build exists, allowing 5 s to connect. startThread runs
     * on the error path, on an answer that is not the server's JSON, when no update exists, on
     * cancel, on download error and on signature mismatch. It does not run when the installer is
     * launched.
     */
    private void checkUpdate() {
        try {
            // The installed versionCode is sent with platform "tv" and later compared against the
            // server's last version code.
            final int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            OkHttpUtils.get().url(UrlUtils.getUrl("api/tt/app/checkVersion"))
                    .addParams("version", String.valueOf(versionCode)).addParams("platform", "tv")
                    .build().connTimeOut(5000).execute(new StringCallback() {
                @Override
                public void onError(Call call, final Exception e, int id) {
                    // The toast shows the URL and the exception class. Collection still starts
                    // without an update.
                    Toast.makeText(MainActivity.this, "请打开网络" + UrlUtils.getUrl("api/tt/app/checkVersion") + e.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    startThread();
                }

                @Override
                public void onResponse(String responseStr, int id) {
                    try {
                        // The body has to be a JSON object whose "Content" string is itself JSON
                        // for a Version.
                        JSONObject jsonObject = new JSONObject(responseStr);
                        String content = jsonObject.getString("Content");
                        final Version version = GsonUtil.getInstance().json2Bean(content, Version.class);
                        // For example, installed 5 against server 5 means no update, and installed
                        // 4 against 5 shows the dialog.
                        if (version == null || versionCode >= version.getLastVersionCode()) {
                            startThread();
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle("自动更新")
                                .setMessage(version.getDescription())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The package is saved as the package name plus ".apk" in
                                        // the app's external Downloads directory.
                                        OkHttpUtils.get().url(version.getUrl()).build().execute(new FileCallBack(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), getPackageName() + ".apk") {
                                            private ProgressDialog mProgressDialog;

                                            @Override
                                            public void onBefore(Request request, int id) {
                                                super.onBefore(request, id);
                                                mProgressDialog = new ProgressDialog(MainActivity.this);
                                                mProgressDialog.setTitle("正在下载...");
                                                mProgressDialog.setCanceledOnTouchOutside(true);
                                                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                mProgressDialog.show();
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                e.printStackTrace();
                                                startThread();
                                            }

                                            @Override
                                            public void onResponse(File response, int id) {
                                                // A download whose package name or signature set
                                                // differs from the installed app is deleted, and
                                                // collection starts without an update.
                                                if (!isSignedLikeThisApp(response)) {
                                                    response.delete();
                                                    startThread();
                                                    return;
                                                }
                                                // The installer opens in a new task. On this path
                                                // startThread is not called.
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.fromFile(response),
                                                        "application/vnd.android.package-archive");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void inProgress(float progress, long total, int id) {
                                                super.inProgress(progress, total, id);
                                                if (mProgressDialog != null) {
                                                    // The fraction reported by the download callback is
                                                    // scaled by 100, so 0.37 shows as 37.
                                                    mProgressDialog.setProgress((int) (progress * 100));
                                                }
                                            }

                                            @Override
                                            public void onAfter(int id) {
                                                // Runs after both success and error, so the progress
                                                // dialog closes either way.
                                                super.onAfter(id);
                                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                    mProgressDialog.cancel();
                                                }
                                            }
                                        });
                                    }
                                });
                        // A forced update gets no cancel button. Together with
                        // setCancelable(false), confirming is the only way out of the dialog.
                        if (!version.isForce()) {
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Toast.makeText(MainActivity.this, "取消了", Toast.LENGTH_SHORT).show();
                                    startThread();
                                }
                            });
                        }
                        builder.setCancelable(false).show();
                    } catch (JSONException | JsonParseException e) {
                        // Not JSON, no Content, or no version in it: as with no newer version,
                        // collection starts.
                        e.printStackTrace();
                        startThread();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts the archive only if it names this package and its signatures, compared as a set so
     * order does not matter, equal the installed app's. Any failure, or a missing part of either
     * PackageInfo, returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    int getCurrentPosition() {
        // Maps an endless pager position onto a data page index. For example, item 17 with 3 data
        // pages gives page 2.
        return viewPager.getCurrentItem() % pager.getMaxIndex();
    }

    void refreshCurrentFragment() {
        int currentItem = viewPager.getCurrentItem();
        // With no data pages there is nothing to refresh. The four fragments take turns by
        // position, as in MyPagerAdapter.getItem.
        if (pager.getMaxIndex() == 0) {
            return;
        }
        // For example, item 6 with four fragments uses fragment 2.
        currentItem %= fragments.size();
        PersonListFragment personListFragment = fragments.get(currentItem);
        // Only a fragment that is on screen is told to redraw.
        if (personListFragment.isVisible()) {
            personListFragment.update();
        }
    }

    /**
     * ViewPager throws IllegalStateException when the adapter's count changed without
     * notifyDataSetChanged, so the move is retried once after notifying.
     */
    void setViewPageCurrent(int position) {
        try {
            viewPager.setCurrentItem(position);
        } catch (IllegalStateException e) {
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onDestroy() {
        // Every step of teardown sits inside the try, so super.onDestroy still runs if one of them
        // throws.
        try {
            DataUtils.getInstance().unregisterChangedListener(mOnDataChangeListener);
            mNewJoinAdapter.unregister();
            mHandler.removeCallbacks(mRunnable);
            // Also drops any other pending posts on this handler, such as the delayed video start.
            mHandler.removeCallbacksAndMessages(null);
            if (mUDPThread != null) {
                // Closing the socket makes the blocked receive throw, so the UDP loop can see
                // isRunning is false and end.
                mUDPThread.stopThread();
                mUDPThread = null;
            }
            if (mBluetoothAdapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mBluetoothAdapter.stopLeScan(this);
                }
                mBluetoothAdapter = null;
            }
            if (mUserInfoThread != null) {
                // These flags are read at the top of each loop, so each thread ends after the
                // request or sleep it is in.
                mUserInfoThread.isRunning = false;
                mUserInfoThread = null;
            }
            if (mServerThread != null) {
                mServerThread.isRunning = false;
                // Tells the server to drop this monitor for the stored hubs.
                removeMoniter();
            }
            mExecutorService.shutdownNow();
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
                videoView.suspend();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 注销监控
     */
    private void removeMoniter() {
        // Runs only after a monitor was registered. Both callbacks ignore the outcome.
        if (moniterId != null) {
            OkHttpUtils.post().url(UrlUtils.getUrl("api/tt/hub/removeMoniter"))
                    .addParams("moniterId", moniterId).addParams("hubs", hubId)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                }
            });
        }
    }

    /**
     * 解析UDP收到的数据
     *
     * @param sb UDP收到的数据
     */
    private void receiveData(final StringBuilder sb) {
        // sb holds a packet as lowercase hex, two characters per byte, as made by
        // bytesToHexString.
        if (TextUtils.isEmpty(sb)) {
            return;
        }
        boolean flag = true;
        int num = 0;
        StringBuilder dataAll = new StringBuilder();
        // Each step reads one byte, two hex characters at a time.
        for (int indexStr = 0; sb.length() - indexStr > 0; indexStr += 2) {
            String item = sb.substring(indexStr, indexStr + 2);
            // The 7e byte marks both ends of a frame. Each opening 7e makes num odd and is
            // skipped, and each closing one makes num even and parses the bytes gathered since.
            if ("7e".equalsIgnoreCase(item)) {
                num++;
                if (num == 0 || num % 2 != 0) {
                    continue;
                }
                // The first byte counts the frame in bytes, doubled here to hex characters. The
                // second byte is the data type, and the byte at hex offset 16 is the device type,
                // which must equal 0x78.
                int DataSize = Integer.parseInt(dataAll.substring(0, 2), 16) * 2;
                int DataType = Integer.parseInt(dataAll.substring(2, 4), 16);
                int DeviceType = Integer.parseInt(dataAll.substring(16, 18), 16);
                if (DeviceType == 0x78) {
                    switch (DataType) {
                        case 1:
                            // The id is the four bytes at hex 18 to 26. The heart rate is the byte
                            // 12 hex characters before the frame end: with a first byte of 0x14,
                            // DataSize is 40 and the rate sits at characters 28 to 30.
                            long id = Long.parseLong(dataAll.substring(18, 26), 16);
                            int heart = Integer.parseInt(dataAll.substring(DataSize - 12, DataSize - 10), 16);
                            Person person = new Person();
                            person.setDeviceNumber(id);
                            int index = DataUtils.getInstance().getData().getData().indexOf(person);
                            if (index == -1) {
                                person.setHeartRate(heart);
                                DataUtils.getInstance().add(person);
                                addPersonCount();
                            } else {
                                person = DataUtils.getInstance().getData().getData().get(index);
                                person.setState(Person.State.START);
                                person.setHeartRate(heart);
                            }
                            person.addHeartRate(heart);
                            person.setHeartRateCount(person.getHeartRateCount() + 1);
                            person.setLastUpdateTime(System.currentTimeMillis());
                            person.setState(Person.State.START);
                            String currentZoneName = Utils.getZoneFromHeartRate(heart, person.getAge());
                            List<Zone> zones = person.getZones();
                            if (zones.isEmpty()) {
                                Zone zone = new Zone();
                                zone.setZone(currentZoneName);
                                zone.countPlusPlus();
                                zones.add(zone);
                            } else {
                                Zone lastZone = zones.get(zones.size() - 1);
                                if (currentZoneName.equals(lastZone.getZone())) {
                                    lastZone.countPlusPlus();
                                } else {
                                    Zone zone = new Zone();
                                    zone.setZone(currentZoneName);
                                    zone.countPlusPlus();
                                    zones.add(zone);
                                }
                            }
                            Utils.addCalorie(person);
                            // mLastReceivedTime is stamped once per packet, on the first frame of
                            // type 1 or 2.
                            if (flag) {
                                mLastReceivedTime = System.currentTimeMillis();
                                flag = false;
                            }
                            break;
                        case 2:
                            if (flag) {
                                mLastReceivedTime = System.currentTimeMillis();
                                flag = false;
                            }
                            break;
                        default:
                            // Any other data type with this device type stops parsing the rest of
                            // the packet.
                            return;
                    }
                }
                // The buffer is cleared after each closing 7e, ready for the next frame.
                dataAll.setLength(0);
                continue;
            }
            // 7d escapes the next byte: 7d 01 becomes 7d and 7d 02 becomes 7e, and any other
            // follower becomes ee. The frame check runs on the raw byte, so an escaped 7e never
            // ends a frame.
            if ("7d".equalsIgnoreCase(item)) {
                indexStr += 2;
                String tmp = sb.substring(indexStr, indexStr + 2);
                if ("01".equals(tmp)) {
                    item = "7d";
                } else if ("02".equals(tmp)) {
                    item = "7e";
                } else {
                    item = "ee";
                }
            }
            dataAll.append(item);
        }
    }

    /**
     * Reads the stored count for today's key, adds 1 and writes it back. The label is updated on
     * the UI thread because callers include the UDP and server threads.
     */
    private void addPersonCount() {
        String key = "date_" + DateUtils.getNow("yyyy-MM-dd");
        PERSON_COUNT = SharedPreferencesUtil.getInstance().getSharedPreferences().getInt(key, 0) + 1;
        SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putInt(key, PERSON_COUNT).apply();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_today.setText(String.valueOf(PERSON_COUNT));
            }
        });
    }


    /**
     * Binds UDP port 8899 and passes each received datagram to receiveData on this thread.
     */
    private class UDPThread extends Thread {

        private DatagramSocket datagramSocket;
        /**
         * The socket is retried up to this many times before a dialog suggests network mode.
         */
        private final int MAX_COUNT = 5;
        private int count;
        private boolean isRunning = true;

        @Override
        public void run() {
            super.run();
            startUDP();
        }

        private void startUDP() {
            try {
                datagramSocket = new DatagramSocket(8899);
                while (isRunning && !isFinishing() && datagramSocket != null) {
                    try {
                        // Each receive uses a fresh 2048-byte buffer. A longer datagram is cut to
                        // the buffer size, and only dp.getLength() bytes are converted.
                        byte[] buf = new byte[2048];
                        DatagramPacket dp = new DatagramPacket(buf, 0, buf.length);
                        datagramSocket.receive(dp);
                        String data = bytesToHexString(buf, dp.getLength());
                        StringBuilder sb = new StringBuilder(data);
                        // Errors inside one receive are logged, and the loop goes on with the next
                        // datagram.
                        receiveData(sb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i("test", "结束了UDP");
                // Runs once the loop ends, through isRunning, the activity finishing, or the
                // socket being nulled.
                datagramSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A NullPointerException here comes after stopThread has nulled the socket, so the
                // thread just ends without a retry.
                if (e instanceof NullPointerException) {
                    return;
                }
                // Each failure, such as the port already in use, calls startUDP again until count
                // reaches MAX_COUNT, which gives up to five retries.
                if (count < MAX_COUNT) {
                    count++;
                    startUDP();
                } else {
                    // The dialog is posted to the main thread through mHandler, because this code
                    // runs on the UDP thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                                    .setMessage("hub模式失败,请切换到网络模式尝试一下!!")
                                    .setNegativeButton("确定", null);
                            builder.show();
                        }
                    });
                }
            }
        }

        private void stopThread() {
            // Clearing the flag and closing the socket unblocks receive, so the loop ends on its
            // next check.
            isRunning = false;
            if (datagramSocket != null) {
                try {
                    datagramSocket.close();
                    datagramSocket = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the hub ids with the server as a monitor, then polls that monitor for readings
     * until the activity finishes or isRunning is cleared.
     */
    private class ServerThread extends Thread {
        public boolean isRunning = true;

        @Override
        public void run() {
            super.run();
            if (!isRunning) {
                return;
            }
            while (!isFinishing() && isRunning) {
                String json = NetWordUtils.execute(OkHttpUtils.post().url(UrlUtils.getUrl("api/tt/hub/moniter")).addParams("hubs", hubId).build());
                // A null answer shows a toast and retries the registration at once.
                if (json == null) {
                    ToastUtil.getInstance().show("您的网络有问题,建议切换其他的模式");
                    continue;
                }
                BaseResponse<Map<String, String>> response = GsonUtil.getInstance().strJson2Bean(json,
                        new TypeToken<BaseResponse<Map<String, String>>>() {
                        }.getType());
                if (response == null) {
                    ToastUtil.getInstance().show("您的网络有问题,建议切换其他的模式");
                }
                if (response != null && response.isSuccess()) {
                    // The server returns the id of the new monitor under "moniterId". The same
                    // field is used later by removeMoniter.
                    moniterId = response.getContent().get("moniterId");
                    if (moniterId != null) {
                        while (!isFinishing() && isRunning) {
                            // Each poll asks for the readings of this monitor. A null or
                            // unparsable answer retries at once.
                            json = NetWordUtils.execute(OkHttpUtils.post().url(UrlUtils.getUrl("api/tt/hub/getData")).addParams("moniterId", moniterId).build());
                            if (json == null) {
                                continue;
                            }
                            BaseResponse<Data<List<NetData>>> dataBaseResponse;
                            try {
                                dataBaseResponse = GsonUtil.getInstance().strJson2Bean(json,
                                        new TypeToken<BaseResponse<Data<List<NetData>>>>() {
                                        }.getType());
                                if (dataBaseResponse == null) {
                                    continue;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            if (dataBaseResponse.isSuccess()) {
                                for (NetData netData : dataBaseResponse.getContent().getData()) {
                                    Person person = new Person();
                                    person.setDeviceNumber(netData.getId());
                                    int index = DataUtils.getInstance().getData().getData().indexOf(person);
                                    UserInfo userInfo = netData.getUserInfo();
                                    if (index != -1) {
                                        person = DataUtils.getInstance().getData().getData().get(index);
                                        // The continue skips the profile and zone update below, so
                                        // a stopped entry keeps its last values.
                                        if (netData.getRealTime().getStatus() == 3) {
                                            //已经离线 从列表中移除
                                            DataUtils.getInstance().getData().getData().remove(index);
                                            continue;
                                        } else if (netData.getRealTime().getStatus() == 2) {
                                            //掉线了,就不更新了
                                            person.setState(Person.State.STOP);
                                            continue;
                                        }
                                    } else {
                                        // Devices not yet in the list are added only while the
                                        // server reports them with a status other than 2 or 3.
                                        if (netData.getRealTime().getStatus() == 3 ||
                                                netData.getRealTime().getStatus() == 2) {
                                            continue;
                                        }
                                        DataUtils.getInstance().add(person);
                                        addPersonCount();
                                    }
                                    person.setState(Person.State.START);
                                    person.setAge(userInfo.getAge());
                                    person.setHeight(userInfo.getLastHeight());
                                    person.setName(userInfo.getRealName());
                                    person.setWeight(userInfo.getLastWeight());
                                    person.setHeadImg(userInfo.getHeadImg());
                                    person.setHeadColor(userInfo.getHeadColor());
                                    person.setHeadName(userInfo.getHeadName());
                                    person.setSex(Utils.getSexFromCode_b(userInfo.getSex()));
                                    person.setHeartRate(netData.getRealTime().getHeartRate());
                                    person.setHeartRateCount(person.getHeartRateCount() + 1);
                                    // The update time comes from the server's own timestamp, not
                                    // from the local clock.
                                    person.setLastUpdateTime(DateUtils.getTimeStamp(netData.getRealTime().getLastTime()));
                                    // Calories are taken from the server's record instead of being
                                    // computed with Utils.addCalorie.
                                    person.setCalorie(netData.getRecordCount().getCalore());
                                    List<Zone> zones = person.getZones();
                                    String currentZoneName = Utils.getZoneFromHeartRate(netData.getRealTime().getHeartRate(), person.getAge());
                                    if (zones.isEmpty()) {
                                        Zone zone = new Zone();
                                        zone.setZone(currentZoneName);
                                        zone.countPlusPlus();
                                        zones.add(zone);
                                    } else {
                                        Zone lastZone = zones.get(zones.size() - 1);
                                        if (currentZoneName.equals(lastZone.getZone())) {
                                            lastZone.countPlusPlus();
                                        } else {
                                            Zone zone = new Zone();
                                            zone.setZone(currentZoneName);
                                            zone.countPlusPlus();
                                            zones.add(zone);
                                        }
                                    }
                                }
                                // After a successful poll, the thread waits 900 ms before the next
                                // one.
                                SystemClock.sleep(900);
                            } else if (dataBaseResponse.getCode() == 402) {
                                // A 402 code leaves the poll loop, and the outer loop registers a
                                // new monitor.
                                break;
                            }
                        }
                    }
                } else {
                    ToastUtil.getInstance().show("您的网络有问题,建议切换其他的模式");
                }
            }
        }
    }

    /**
     * 更新用户信息
     */
    private class UserInfoThread extends Thread {
        /**
         * volatile makes the false written by onDestroy on the main thread visible to this
         * thread's loop.
         */
        private volatile boolean isRunning = true;

        @Override
        public void run() {
            super.run();
            while (isRunning) {
                try {
                    // Every three seconds, the thread collects the device numbers that have no
                    // headName yet and asks the server for their profiles.
                    if (!DataUtils.getInstance().getData().getData().isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (Person person : DataUtils.getInstance().getData().getData()) {
                            if (person.getHeadName() == null) {
                                sb.append(person.getDeviceNumber()).append(",");
                            }
                        }
                        if (!TextUtils.isEmpty(sb)) {
                            // Drops the trailing comma, so devices 12 and 34 are sent as "12,34".
                            sb.deleteCharAt(sb.length() - 1);
                            Response response = OkHttpUtils.post()
                                    .url(UrlUtils.URL_GET_SIGNS)
                                    .addParams("devices", sb.toString()).build().execute();
                            // Only a 200 reply is read. Any other reply is closed and the loop
                            // tries again in three seconds.
                            if (response.code() == 200) {
                                String s = response.body().string();
                                JSONObject jsonObject = new JSONObject(s);
                                String content = jsonObject.getString("Content");
                                if (content != null) {
                                    List<UserInfo> userInfos = GsonUtil.getInstance().json2List(content,
                                            new TypeToken<List<UserInfo>>() {
                                            }.getType());
                                    if (userInfos != null && !userInfos.isEmpty()) {
                                        for (UserInfo userInfo : userInfos) {
                                            if (userInfo != null) {
                                                Person person = new Person();
                                                person.setDeviceNumber(userInfo.getDeviceId());
                                                // Profiles are matched to entries by device id.
                                                // Entries that left the list since the request are
                                                // skipped.
                                                int index = DataUtils.getInstance().getData().getData().indexOf(person);
                                                if (index != -1) {
                                                    person = DataUtils.getInstance().getData().getData().get(index);
                                                    person.setAge(userInfo.getAge());
                                                    person.setHeight(userInfo.getLastHeight());
                                                    person.setName(userInfo.getRealName());
                                                    person.setWeight(userInfo.getLastWeight());
                                                    person.setHeadImg(userInfo.getHeadImg());
                                                    person.setHeadColor(userInfo.getHeadColor());
                                                    person.setHeadName(userInfo.getHeadName());
                                                    person.setSex(Utils.getSexFromCode_b(userInfo.getSex()));
                                                }
                                            }
                                        }
                                        // Listeners are notified once per batch, with index 1.
                                        DataUtils.getInstance().notifyDataChanged(1);
                                    }
                                }
                            } else {
                                response.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Turns the first size bytes into lowercase hex, zero-padding single digits: -2 becomes "fe"
     * and 5 becomes "05". An empty or null array returns null.
     */
    public static String bytesToHexString(byte[] src, int size) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < size; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * A pager adapter that reuses a fixed list of fragments by position.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        private final List<PersonListFragment> mFragments;
        private int count;

        public MyPagerAdapter(FragmentManager fm, List<PersonListFragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        public void setCount() {
            // More than one data page gives Integer.MAX_VALUE, so the pager seems endless. Zero or
            // one page gives that count as it is.
            count = pager.getMaxIndex() > 1 ? Integer.MAX_VALUE : pager.getMaxIndex();
        }

        @Override
        public Fragment getItem(int position) {
            // The position picks one of the reused fragments by modulo and picks its data page by
            // the pager's page count.
            int mPosition = position % mFragments.size();
            PersonListFragment fragment = mFragments.get(mPosition);
            fragment.setRealPosition(position);
            fragment.setIndex(position % pager.getMaxIndex());
            return fragment;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes each notifyDataSetChanged rebuild the pages, so reused
            // fragments get their new position and index.
            return POSITION_NONE;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                // The menu key toggles the drawer.
                case KeyEvent.KEYCODE_MENU:
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                        mDrawerLayout.closeDrawer(GravityCompat.END);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.END);
                    }
                    break;
                // While the drawer is closed, left and right move the pager one page.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                        setViewPageCurrent(viewPager.getCurrentItem() - 1);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                        setViewPageCurrent(viewPager.getCurrentItem() + 1);
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back closes an open drawer and consumes the key. Otherwise it falls through
                    // to the default handling.
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                        mDrawerLayout.closeDrawer(GravityCompat.END);
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video pauses when the activity leaves the foreground.
        if (videoView.isPlaying())
            videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume resumes playback whenever the video is not playing, which also covers the first
        // resume before the delayed start.
        if (!videoView.isPlaying()) {
            videoView.resume();
        }
    }

    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both the service and a focused view are needed, because the keyboard is hidden through
        // the focused view's window token.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
