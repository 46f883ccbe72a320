/*
 * Drives a full-screen stream player. After account data arrives by intent, it chains four
 * Retrofit calls that load live and on-demand categories and streams, shows the streams of one
 * category in a list, and plays the chosen one. Live streams play through ExoPlayer in a player
 * view, and all other streams play through a MediaPlayer drawn on a SurfaceView. Touch, mouse
 * wheel, right click, D-pad keys and on-screen buttons all end up in the same button click
 * handlers, chiefly the OK button, so they share state such as isPlayingNow, currentCategoryIndex
 * and currentStreamIndex. Overlays (control board, dock bar, play pane, volume bar) hide
 * themselves through delayed runnables that are cancelled and reposted on each use.
 */
package com.selnorel.hkg328.perfectplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.selnorel.hkg328.perfectplayer.adapters.StreamAdapter;
import com.selnorel.hkg328.perfectplayer.models.Category;
import com.selnorel.hkg328.perfectplayer.models.Stream;
import com.selnorel.hkg328.perfectplayer.utils.ApiInterface;
import com.selnorel.hkg328.perfectplayer.utils.Apiclient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own SurfaceHolder callback and MediaPlayer prepared listener. The prepared
 * callback starts on-demand playback once the asynchronous prepare finishes.
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback ,MediaPlayer.OnPreparedListener {

    private static final String TAG = "MainActivity";
    /**
     * These are static, so each onCreate overwrites the values seen by any other instance.
     * Username and password are sent with every Retrofit call and are embedded in every playback
     * URL built in the OK handler.
     */
    static String username;
    static String password;
    static long expDate;
    ApiInterface apiInterface;
    /**
     * Holds categories of both kinds in one list: live categories first, with on-demand categories
     * appended behind them. A category index is therefore a position in that combined order.
     */
    List<Category> categoryList;
    /**
     * Holds every stream of both kinds. It is filtered into currentCategoryStreamList whenever the
     * shown category changes.
     */
    List<Stream> streamList;
    TextView currentCategoryName;
    /**
     * The streams of the shown category, in list order. currentStreamIndex indexes into this list,
     * not into streamList.
     */
    ArrayList<Stream> currentCategoryStreamList;
    StreamAdapter streamAdapter;
    ArrayList<Stream>[] streamListAdapters;
    // keep track of dock bar (bottom bar) is showing or not.
    // 0: show
    // 8: hide
    int dockBarStatus = View.GONE;

    // keep track of control board(right panel)
    // 0: show
    // 8: hide
    int controlPaneStatus = View.VISIBLE;

    ProgressDialog loadingProgress;
    RelativeLayout mainLayout;
    LinearLayout dockBar;
    LinearLayout volumeLayout;
    LinearLayout controlBoard;
    LinearLayout controlPane;
    ListView streamListView;
    LinearLayout channelListPanel;
    ImageButton ctrl_categoryNextButton;
    ImageButton ctrl_categoryPrevButton;
    ImageButton ctrl_UpButton;
    ImageButton ctrl_DownButton;
    Button ctrl_okButton;
    ImageButton ctrl_settingButton;
    ImageButton ctrl_muteVolume;
    // dockbar button
    ImageButton dockbarPauseVideo;
    ImageButton dockbarVideoSetting;
    ImageButton dockbarStopVideo;
    ImageButton dockbarShowSetting;
    ImageButton dockbarReloadChannelsButton;

    ImageButton togglePlayPane;

    ImageButton togglecontrolBoardButton;

    ImageButton toggleDockBar;

    SeekBar volumeSeekBar;

    LinearLayout videoPlayPane;

    ImageView playPaneThumbImage;
    TextView playPaneTextView;
    ImageView playPaneLoadingImageView;

    Button ch_categoryNextButton;
    Button ch_categoryPrevButton;

    Handler controlBoardHandler = new Handler();
    Runnable hideControlBoardRunnable;
    /**
     * Set to VISIBLE when the auto-hide timer is armed, and set to GONE when the fade-out
     * animation finishes.
     */
    int controlBoardStatus;
    /**
     * Set by the Up and Down buttons just before they click OK, so the OK handler skips its
     * show-the-overlays branch and switches channel at once. The OK handler clears it before it
     * starts playback.
     */
    boolean fromNavButtonToOKButton = false;
    /**
     * Set by a double tap on a list row. The OK handler consumes it only while something is
     * playing, so the double tap switches stream instead of toggling the overlays.
     */
    boolean isDoubleClickList = false;
    boolean loadingStream =false;
    Handler dockBarHandler = new Handler();
    Runnable hideDockBarRunnable;
    Runnable hidePlayPaneRunnable;
    Handler playPaneHandler = new Handler();
    /**
     * Synthetic touch event built once by setupMotionEvent during view setup.
     */
    MotionEvent motionEvent;

    //exoplayer
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    Handler handler;

    int currentCategoryIndex = 0;   // 0 based index
    int currentStreamIndex = -1;    // -1 = no stream selected
    /**
     * True from the first OK that starts playback until Stop or onDestroy. Many handlers read it
     * to decide between moving the list highlight and switching the playing channel.
     */
    boolean isPlayingNow = false;

    private AudioManager audioManager = null;
    // gesture for volum
    private VolumeControlGesture volumeControlGesture;
    // get the gesture
    private GestureDetectorCompat gestureObject;

    // media player
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    // for setting asepctration
    AlertDialog aspectDialog;
    /**
     * Passed straight to playerView.setResizeMode, so stored values must be that view's
     * resize-mode constants. It is persisted under the aspectratio preference in UserInfo.
     */
    int currentAspectRatio;


    /**
     * The order of steps matters. The window feature must be requested before setContentView, and
     * the image loader must be initialised before any image is displayed. The intent extras and
     * views must exist before the first fetch, because its callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // stop the phone from sleeping
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupImageLoader();

        // get user account info
        // receive data from other activities
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        expDate = intent.getLongExtra("exp_date", 0);

        // The user cannot dismiss this dialog. Only successDownloadStreamLists or
        // failedToDownloadPlayList close it, so every failing path in the fetch chain has to reach
        // one of them.
        loadingProgress = new ProgressDialog(this);
        loadingProgress.setCancelable(false);
        loadingProgress.setMessage("Loading channel lists");

        setupViews();

        apiInterface = Apiclient.getApiClient().create(ApiInterface.class);
        fetchLiveCategories();
    }



    /**
     * First link of a four-step chain: live categories, then on-demand categories, then live
     * streams, then on-demand streams. Each step starts the next only from its success callback,
     * so the calls run strictly in sequence. A null body or a network failure at any step stops
     * the chain and closes the progress dialog with an error toast. Retrofit delivers these
     * callbacks on the Android main thread, so they may touch views.
     */
    public void fetchLiveCategories() {
        loadingProgress.show();
        Call<List<Category>> call = apiInterface.getCategories(username, password, "get_live_categories");
        call.enqueue(new retrofit2.Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.body() == null) {
                    failedToDownloadPlayList();
                    return;
                }
                // Replaces any earlier list. This is what lets a reload rebuild the categories
                // from scratch instead of appending duplicates.
                categoryList = response.body();
                fetchVodCategories();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                Log.d(TAG, "onFailure: failed to get categorylist");
                failedToDownloadPlayList();
            }
        });


    }

    public void fetchVodCategories() {
        Call<List<Category>> call = apiInterface.getCategories(username, password, "get_vod_categories");
        call.enqueue(new retrofit2.Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.body() == null) {
                    failedToDownloadPlayList();
                    return;
                }
                // Appending keeps live categories ahead of on-demand ones. It relies on
                // categoryList having been set by the live step, which the chain order ensures.
                categoryList.addAll(response.body());
                fetchLiveStreams();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                Log.d(TAG, "onFailure: failed to get categorylist");
                failedToDownloadPlayList();
            }
        });
    }

    public void fetchLiveStreams() {
        String action = "get_live_streams" ;
        Call<List<Stream>> call = apiInterface.getStreams(username, password,action);
        call.enqueue(new retrofit2.Callback<List<Stream>>() {
            @Override
            public void onResponse(Call<List<Stream>> call, Response<List<Stream>> response) {
                if (response.body() == null) {
                    failedToDownloadPlayList();
                    return;
                }

                // Replaces the previous stream list for the same reason categoryList is replaced:
                // a reload starts over.
                streamList = response.body();
                fetchVodStreams();
                // This log line runs once the next request has been queued, not after it has
                // finished.
                Log.d(TAG, "onResponse: downloaded streams");

            }

            @Override
            public void onFailure(Call<List<Stream>> call, Throwable t) {
                failedToDownloadPlayList();
            }
        });
    }

    public void fetchVodStreams() {
        String action = "get_vod_streams" ;
        Call<List<Stream>> call = apiInterface.getStreams(username, password,action);
        call.enqueue(new retrofit2.Callback<List<Stream>>() {
            @Override
            public void onResponse(Call<List<Stream>> call, Response<List<Stream>> response) {
                if (response.body() == null) {
                    failedToDownloadPlayList();
                    return;
                }
                // Appends the on-demand streams. The combined list is complete only at this point,
                // which is why selection and restore wait for this callback.
                streamList.addAll(response.body());
                Log.d(TAG, "onResponse: downloaded streams");
                successDownloadStreamLists();
                //check last viewed stream
                SharedPreferences prefs = MainActivity.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                // Saved values are positions in the combined category list and in that category's
                // filtered stream list, not ids, so they are resolved against whatever the server
                // returns now. Out-of-range values wrap through setCurrentCategory and
                // setCurrentStream. Both values must be present for playback to resume, and the OK
                // click replays the restored stream.
                int last_cat = prefs.getInt("last_viewed_category", -1);
                int last_stream = prefs.getInt("last_viewed_stream", -1);
                if (last_cat != -1 && last_stream != -1) {
                    setCurrentCategory(last_cat);
                    setCurrentStream(last_stream);
                    ctrl_okButton.performClick();
                } else {
                    setCurrentCategory(0);
                }
            }

            @Override
            public void onFailure(Call<List<Stream>> call, Throwable t) {

                failedToDownloadPlayList();
            }
        });
    }
    public void successDownloadStreamLists() {
        loadingProgress.dismiss();
        Toast.makeText(this, getResources().getString(R.string.text_playlist_downloaded),Toast.LENGTH_SHORT).show();
    }
    public void failedToDownloadPlayList() {
        loadingProgress.dismiss();
        Toast.makeText(this, getResources().getString(R.string.text_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps out-of-range indexes. With 5 categories, -1 becomes 4 and 5 becomes 0, so prev and
     * next cycle without end. Any negative value lands on the last category, and any value at or
     * past the size lands on the first. With no categories the index becomes -1 and the list view
     * is left as it was.
     */
    public void setCurrentCategory(int currentIndex) {

        if (categoryList != null && categoryList.size() > 0) {
            if (currentIndex < 0 ) {
                // first to last
                currentIndex = categoryList.size() - 1;
            }

            if (currentIndex >= categoryList.size()) {
                currentIndex = 0;
            }
            currentCategoryName.setText(categoryList.get(currentIndex).getCategoryName());
            currentCategoryIndex = currentIndex;
            // Refilters the streams for the new category and highlights its first stream.
            setcurrentStreamsToListView();
        } else {
            currentCategoryIndex = -1;
        }
    }

    /**
     * Rebuilds the shown category's stream list by scanning every stream and keeping those whose
     * category id string equals this category's id. Streams with a null id are skipped. The
     * adapter is created once and refilled in place afterwards, so the ListView keeps the same
     * adapter across category changes and reloads. currentCategoryIndex must be a valid index,
     * which setCurrentCategory ensures before it calls this.
     */
    public void setcurrentStreamsToListView() {
        String categoryId = categoryList.get(currentCategoryIndex).getCategoryId();
        currentCategoryStreamList = new ArrayList<>();
        for (int i=0; i<streamList.size(); i++) {
            if (streamList.get(i).getCategoryId() != null) {
                if (streamList.get(i).getCategoryId().equals(categoryId)) {
                    currentCategoryStreamList.add(streamList.get(i));
                }
            }
        }
        // set adapter
        if (streamAdapter == null) {
            streamAdapter = new StreamAdapter(this, R.layout.stream_row, currentCategoryStreamList);
            streamListView.setAdapter(streamAdapter);
        } else {
            streamAdapter.clear();
            streamAdapter.addAll(currentCategoryStreamList);
            streamAdapter.notifyDataSetChanged();
        }

        // set current index to 0 ,makred as selected
        if (currentCategoryStreamList.size() > 0) {
            // Selecting only highlights the first row. Playback changes only when OK is clicked.
            currentStreamIndex = 0;
            setCurrentStream(currentStreamIndex);
        } else {
            currentStreamIndex = -1;
        }

        // Focus moves to the list so D-pad keys act inside it right after a category change.
        streamListView.requestFocus();
    }
    /**
     * Wraps instead of clamping. With 4 streams, -1 selects 3 and 4 selects 0, which is how Up on
     * the first row and Down on the last row cycle around. Any negative pos maps to the last row,
     * and any pos at or beyond the size maps to the first. An empty or missing list sets the index
     * to -1, which the OK handler treats as nothing selected.
     */
    public void setCurrentStream(int pos) {
        if (currentCategoryStreamList != null && currentCategoryStreamList.size() > 0) {
            if (pos < 0) {
                // before start, wrap to end
                currentStreamIndex = currentCategoryStreamList.size() -1;
            } else {
                if (pos >= currentCategoryStreamList.size()) {
                    currentStreamIndex = 0;
                } else {
                    currentStreamIndex = pos;
                }
            }

            // Positions the list at that row. It does not start playback.
            streamListView.setSelection(currentStreamIndex);

        } else {
            currentStreamIndex = -1;
        }
    }
    /**
     * Builds a synthetic ACTION_UP at (0,0), with its event time set 100 ms after its down time,
     * and keeps it in motionEvent.
     */
    private void setupMotionEvent() {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        float x = 0.0f ;
        float y = 0.0f;
        int metaState = 0;

        motionEvent = MotionEvent.obtain(
                downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState
        );
    }

    /**
     * Looks up and wires every view, and the order is needed. volumeLayout and volumeSeekBar must
     * be found before VolumeControlGesture is built, because its constructor reads them. The list
     * views must exist before setupEventForChannelList, and the dock bar and play pane before the
     * handlers that use them. currentAspectRatio must be read before setupAspectDialog so the
     * right radio button starts checked.
     */
    private void setupViews() {

        setupMotionEvent();
        volumeLayout = (LinearLayout) findViewById(R.id.volumePane_layout);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekBar);
        // The volume overlay starts hidden and is shown only by volume changes.
        volumeLayout.setVisibility(View.GONE);

        // initaite volume control gesture controller
        // the gesture controller uses the audio manager to change the volume
        audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeControlGesture = new VolumeControlGesture(this);
        // The detector receives events from onTouchEvent and passes taps and scrolls on to
        // volumeControlGesture.
        gestureObject = new GestureDetectorCompat(this, volumeControlGesture);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        controlBoard = (LinearLayout) findViewById(R.id.controlBoard);
        controlPane = (LinearLayout) findViewById(R.id.control_pane_linear);
        togglecontrolBoardButton = (ImageButton) findViewById(R.id.imgButtontogglePlayPanel);
        togglePlayPane = (ImageButton) findViewById(R.id.togglePlayPane);
        toggleDockBar = (ImageButton) findViewById(R.id.toggleDockBar);
        ctrl_categoryPrevButton = (ImageButton) findViewById(R.id.controlPane_categoryPrev);
        ctrl_categoryNextButton = (ImageButton) findViewById(R.id.controlPane_categoryNext);
        ctrl_okButton = (Button) findViewById(R.id.controlPane_okButton);
        ctrl_settingButton = (ImageButton) findViewById(R.id.ctrl_settingButton);
        ctrl_UpButton = (ImageButton) findViewById(R.id.ctrl_UpButton);
        ctrl_DownButton = (ImageButton) findViewById(R.id.ctrl_DownButton);
        ctrl_muteVolume = (ImageButton) findViewById(R.id.ctrl_muteVolume);
        channelListPanel = (LinearLayout) findViewById(R.id.channelListPanel);
        // channel list panel
        currentCategoryName = (TextView) findViewById(R.id.currentCategoryName);
        ch_categoryNextButton = (Button) findViewById(R.id.category_next);
        ch_categoryPrevButton = (Button) findViewById(R.id.category_prev);
        streamListView = (ListView) findViewById(R.id.list_stream);

        setupEventForChannelList();

        // dockbar
        dockBar = (LinearLayout) findViewById(R.id.dockBar);
        // The dock bar starts hidden, matching the default of dockBarStatus.
        dockBar.setVisibility(View.GONE);
        dockbarReloadChannelsButton = (ImageButton) findViewById(R.id.dockbar_reloadChannelList);
        dockbarShowSetting = (ImageButton) findViewById(R.id.dockbar_setting);
        dockbarStopVideo = (ImageButton) findViewById(R.id.dockbar_stopVideoButton);
        dockbarPauseVideo = (ImageButton) findViewById(R.id.dockbar_pauseButton);
        dockbarVideoSetting = (ImageButton) findViewById(R.id.dockbar_videoSetting);
        // videoPlayPane
        videoPlayPane = (LinearLayout) findViewById(R.id.videoPlayControl);
        videoPlayPane.setVisibility(View.GONE);
        playPaneThumbImage = (ImageView) findViewById(R.id.playpane_thumbImage);
        playPaneTextView = (TextView) findViewById(R.id.playpane_videoTitle);
        playPaneLoadingImageView = (ImageView) findViewById(R.id.playpanel_imageview_playstate);

        setupEventControlPane();
        setupScreenTouch();
        setupEventDockbar();




        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.setUseController(false);
        // The player view stays hidden until a live stream is played. The on-demand SurfaceView is
        // likewise kept invisible below.
        playerView.setVisibility(View.GONE);

        SharedPreferences prefs = MainActivity.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // Check the aspect ratio (default: fill)
        currentAspectRatio = prefs.getInt("aspectratio", 3);
        // Applies only to the ExoPlayer view. On-demand video on the SurfaceView is not resized by
        // this setting.
        playerView.setResizeMode(currentAspectRatio);

        //media player
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        // Registers the empty surface callbacks. The holder itself is handed to each new
        // MediaPlayer in the OK handler.
        surfaceHolder.addCallback(this);

        surfaceView.setVisibility(View.INVISIBLE);
        setupAspectDialog();




    }
    /**
     * Builds the aspect dialog once, so the initial radio check reflects currentAspectRatio at
     * that moment. A stored value outside 0 to 3 leaves no radio button checked. Each radio click
     * stores and applies its mode at once through saveAspectRatio. These clicks do not dismiss the
     * dialog, which is shown from the dock bar.
     */
    private void setupAspectDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.aspect_ratio_dialog, null);
        RadioButton aspectFill = (RadioButton) mView.findViewById(R.id.aspect_fill);
        RadioButton aspectFit = (RadioButton) mView.findViewById(R.id.aspect_fit);
        RadioButton aspectFixedWidth = (RadioButton) mView.findViewById(R.id.aspect_width);
        RadioButton aspectFixedHeight = (RadioButton) mView.findViewById(R.id.aspect_height);

        // Set the checked
        // 0: fit, 1: fixed width, 2: fixed height, 3: fill
        switch (currentAspectRatio) {
            case 0: aspectFit.setChecked(true); break;
            case 1: aspectFixedWidth.setChecked(true);break;
            case 2: aspectFixedHeight.setChecked(true);break;
            case 3: aspectFill.setChecked(true);break;
        }
        aspectFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAspectRatio(3);

            }
        });
        aspectFit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAspectRatio(0);
            }
        });
        aspectFixedWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAspectRatio(1);

            }
        });
        aspectFixedHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAspectRatio(2);

            }
        });

        dlgBuilder.setView(mView);
        aspectDialog = dlgBuilder.create();
    }
    /**
     * commit writes synchronously on the main thread before the new mode is applied. The value is
     * also the default that setupViews reads on the next launch.
     */
    private void saveAspectRatio(int aspectRatio) {
        currentAspectRatio = aspectRatio;
        SharedPreferences prefs = MainActivity.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("aspectratio", currentAspectRatio);
        editor.commit();

        //update the aspect ratio
        playerView.setResizeMode(currentAspectRatio);

    }
    private void setupEventForChannelList() {
        ch_categoryNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentCategory(currentCategoryIndex + 1);
            }
        });
        ch_categoryPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentCategory(currentCategoryIndex - 1);
            }
        });
        // Single-choice mode lets the tapped row stay marked as selected.
        streamListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        streamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tapped row becomes the current stream at once, before the delayed tap
                // decision below.
                currentStreamIndex = position;
                view.setSelected(true);

                // Taps are counted and judged 300 ms after each tap. If only one tap arrived, the
                // stream plays when the list is open; if two arrived, a double tap is flagged and
                // the stream plays. Each delayed check resets the count. With a double tap, the
                // first check sees 2 and acts, and the second check sees 0 and does nothing.
                listClickCount++;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listClickCount == 1) {
                            if (channelListPanel.getVisibility() == View.VISIBLE) {
                                ctrl_okButton.performClick();
                            } else {
                                if (isPlayingNow && (channelListPanel.getVisibility() != View.VISIBLE)) {
                                    // reshow channel list
                                channelListPanel.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (listClickCount == 2) {
                        isDoubleClickList = true;
                        ctrl_okButton.performClick();
                    }
                        // rest back
                        listClickCount = 0;
                    }
                }, 300);


            }
        });

    }

    /**
     * Starts the control board fully transparent and gone, and defines the runnable that fades it
     * out and then removes it from layout. handleScreenTouch fades it back in, and
     * resetControlBoardAutoHide schedules the fade-out.
     */
    private void setupScreenTouch() {
        // control panel
        controlBoard.setAlpha(0.0f);
        controlBoard.setVisibility(View.GONE);
        controlBoardStatus = View.GONE;

        hideControlBoardRunnable = new Runnable() {
            @Override
            public void run() {
                controlBoard.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The visibility changes only after the fade ends, so the board disappears
                        // smoothly instead of vanishing at once.
                        if (controlBoard.getVisibility() == View.VISIBLE) {
                            controlBoard.setVisibility(View.GONE);
                        }
                        controlBoardStatus = View.GONE;
                    }
                });
            }
        };


    }

    /**
     * Handles a tap anywhere on the screen. While playing with the board showing, it toggles the
     * channel list over the video. Otherwise it makes the board visible, fades it to full opacity
     * and, once the fade ends, arms the five-second auto-hide. Setting VISIBLE before animating
     * matters because the fade-out leaves the board GONE with alpha 0.
     */
    public void handleScreenTouch() {

        if (isPlayingNow && (controlBoard.getVisibility() == View.VISIBLE)) {
            if (channelListPanel.getVisibility() == View.VISIBLE) {
                channelListPanel.setVisibility(View.GONE);
            } else {
                channelListPanel.setVisibility(View.VISIBLE);
                streamListView.requestFocus();
            }
        } else {
            if (controlBoard.getVisibility() != View.VISIBLE) {
                controlBoard.setVisibility(View.VISIBLE);
            }
            controlBoard.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    resetControlBoardAutoHide();
                }
            });
        }


    }
    /**
     * Removing the pending runnable before posting keeps at most one hide scheduled. Each
     * interaction therefore restarts the full 5000 ms countdown instead of leaving an earlier one
     * to fire.
     */
    public void resetControlBoardAutoHide() {
        controlBoardStatus = View.VISIBLE;

        // remove all callbacks
        controlBoardHandler.removeCallbacks(hideControlBoardRunnable);
        controlBoardHandler.postDelayed(hideControlBoardRunnable, 5000);
    }
    private void showChannelList() {
        if (channelListPanel.getVisibility() != View.VISIBLE) {
            channelListPanel.setVisibility(View.VISIBLE);
            streamListView.requestFocus();
        }

    }
    /**
     * Wires the control board buttons and creates the hide runnables for the dock bar and play
     * pane. onKeyUp and the gesture listener trigger these buttons through performClick, so these
     * handlers are the single place where navigation and playback happen.
     */
    private void setupEventControlPane() {
        // toggle control panel
        togglecontrolBoardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetControlBoardAutoHide();



                // Slides the board right by controlPane's current width, or back to zero. The
                // status and icon change only when the slide finishes, so a second tap during the
                // slide repeats the same direction.
                if (controlPaneStatus == View.VISIBLE) {
                    controlBoard.animate().translationX(controlPane.getWidth()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            controlPaneStatus = View.GONE;
                            togglecontrolBoardButton.setImageResource(R.drawable.rc_show);
                        }
                    });
                } else {
                    controlBoard.animate().translationX(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            controlPaneStatus = View.VISIBLE;
                            togglecontrolBoardButton.setImageResource(R.drawable.rc_hide);
                        }
                    });
                }
            }
        });
        //toggle playpane
        togglePlayPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayPane.getVisibility() == View.VISIBLE) {
                    videoPlayPane.setVisibility(View.GONE);
                } else {
                    videoPlayPane.setVisibility(View.VISIBLE);
                }
                resetControlBoardAutoHide();
            }
        });
        //dockbar hide
        hideDockBarRunnable = new Runnable() {
            @Override
            public void run() {
                // Fades the dock bar to transparent. dockBarStatus switches to GONE only when the
                // fade ends.
                dockBar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (dockbarVideoSetting.getVisibility() == View.VISIBLE) {
                            dockBar.setVisibility(View.GONE);
                        }
                        dockBarStatus = View.GONE;
                    }
                });
            }
        };
        // Posted by autoHidePlayPane five seconds after a stream starts, so the title and
        // thumbnail pane hides on its own.
        hidePlayPaneRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoPlayPane.getVisibility() == View.VISIBLE) {
                    videoPlayPane.setVisibility(View.GONE);
                }
            }
        };
        // Hiding is immediate, with no fade. Showing sets VISIBLE, focuses the pause button for
        // D-pad use, and restores full opacity from whatever the last fade-out left. It arms the
        // five-second auto-hide and arms it again when the fade-in ends, so the countdown starts
        // from full opacity.
        toggleDockBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dockBar.getVisibility() == View.VISIBLE) {
                    dockBar.setVisibility(View.GONE);
                } else {
                    dockBar.setVisibility(View.VISIBLE);
                    dockbarPauseVideo.requestFocus();
                    autoHideDockbar();
                    dockBar.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (dockBar.getVisibility() != View.VISIBLE) {
                                dockBar.setVisibility(View.VISIBLE);

                            }
                            dockBarStatus = View.VISIBLE;
                            autoHideDockbar();
                        }
                    });
                }
            }
        });

        // Opens the list first so the category switch is visible. The wrap-around happens in
        // setCurrentCategory.
        ctrl_categoryNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelList();
                setCurrentCategory(currentCategoryIndex + 1);

                resetControlBoardAutoHide();
            }
        });
        ctrl_categoryPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelList();
                setCurrentCategory(currentCategoryIndex - 1);
                resetControlBoardAutoHide();
            }
        });

        // Up moves to the previous row. While playing with the list hidden, it switches channel:
        // fromNavButtonToOKButton makes the OK handler skip its overlay branch and play the new
        // row at once. With the list open, it only moves the highlight. For example, with 4
        // streams at index 0, setCurrentStream(-1) wraps to 3.
        ctrl_UpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlayingNow && (channelListPanel.getVisibility() != View.VISIBLE)) {
                    setCurrentStream(currentStreamIndex - 1);
                    fromNavButtonToOKButton = true;
                    ctrl_okButton.performClick();
                } else {
                    setCurrentStream(currentStreamIndex - 1);
                }
            }
        });
        // Down mirrors Up with the next row, wrapping from the last row back to 0.
        ctrl_DownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlayingNow && (channelListPanel.getVisibility() != View.VISIBLE)) {
                    setCurrentStream(currentStreamIndex + 1);
                    fromNavButtonToOKButton = true;
                    ctrl_okButton.performClick();
                } else {
                    setCurrentStream(currentStreamIndex + 1);

                }
            }
        });
        // setVolumeOffset adds to the system volume and clamps to 0..maxVolume, so -120 lands on 0
        // whenever the volume is at most 120; for example, 7 - 120 = -113 becomes 0. Unmuting adds
        // maxVolume / 2 by integer division: with a maximum of 15 and volume 0, that gives 7.
        ctrl_muteVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // muted: restore to half volume, otherwise mute
                if (volumeControlGesture.currentVolume == 0) {
                    volumeControlGesture.setVolumeOffset(volumeControlGesture.maxVolume / 2);
                } else {
                    volumeControlGesture.setVolumeOffset(-120);
                }
            }
        });
        // The central play action, reached from the button, Enter, list taps, Up/Down channel
        // switching and the restore after loading. It releases any current player and records the
        // selection as the last viewed stream. It picks ExoPlayer for type live and MediaPlayer
        // for everything else. It then hides the list, shows the play pane with the stream's name
        // and icon, and sets isPlayingNow.
        ctrl_okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -1 comes from an empty category or from no list having loaded yet.
                if (currentStreamIndex == -1) {
                    // no stream selected
                    Toast.makeText(MainActivity.this, "please select channel", Toast.LENGTH_SHORT).show();
                } else {

                    // While playing, OK with the list hidden and no zap flag first brings up the
                    // overlays instead of replaying; the condition reduces to "list not visible
                    // and fromNavButtonToOKButton false". If the board was hidden, the first
                    // handleScreenTouch shows it while the list is still GONE, and the second call
                    // opens the list and returns. If the board was already visible, the first call
                    // opens the list and execution goes on to replay the selection.
                    if (isPlayingNow) {
                        if (isDoubleClickList) {
                            // reset back
                            isDoubleClickList = false;
                        } else if (((channelListPanel.getVisibility() != View.VISIBLE) || fromNavButtonToOKButton) && !fromNavButtonToOKButton) {
                            handleScreenTouch();
                            if (channelListPanel.getVisibility() == View.GONE) {
                                handleScreenTouch();
                                return;
                            }
                        }

                    }

                    // Cleared here so the next OK behaves normally unless another Up or Down sets
                    // it again.
                    fromNavButtonToOKButton = false;
                    // Clicked on channel
                    // playVideo
                    Stream curStream = currentCategoryStreamList.get(currentStreamIndex);
                    int streamNum = curStream.getStreamId();
                    // Both players are released before a new one is created, so switching between
                    // live and on-demand streams leaves only one player active.
                    if (player != null) {
                        // release the player
                        player.release();
                        player = null;
                    }
                    releaseFlvMediaPlayer();
                    // set as loading icon
                    playPaneLoadingImageView.setImageResource(R.drawable.ic_loading);

                    // save status for last viewed stream
                    SharedPreferences prefs = MainActivity.this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    // Stored as positions, which fetchVodStreams reads after the next load to
                    // resume this stream. commit writes synchronously.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("last_viewed_category", currentCategoryIndex);
                    editor.putInt("last_viewed_stream", currentStreamIndex);
                    editor.commit();
                    // Only a stream type exactly equal to live goes to ExoPlayer. On-demand and
                    // any other type go through MediaPlayer, using the stream's container
                    // extension. Each playback URL embeds the username, password and stream id.
                    if (currentCategoryStreamList.get(currentStreamIndex).getStreamType().equals("live")) {
                        String stream_url = "http://iptv-server.example:25461/live/" + username + "/" + password + "/" + streamNum + ".ts";
                        if (playerView.getVisibility() != View.VISIBLE) {
                            playerView.setVisibility(View.VISIBLE);
                        }

                        // Creates a fresh ExoPlayer for each channel, binds it to the view, and
                        // sets it to start as soon as the extractor-based source is ready.
                        player = ExoPlayerFactory.newSimpleInstance(MainActivity.this, new DefaultTrackSelector());
                        playerView.setPlayer(player);
                        // prepare the player
                        Uri uri = Uri.parse(stream_url);
                        handler = new Handler();
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(handler, null);
                        MediaSource mediaSource = new ExtractorMediaSource(uri, new DefaultDataSourceFactory(MainActivity.this, "Android-ExoPlayer", bandwidthMeter), new DefaultExtractorsFactory(), null, null);
                        player.prepare(mediaSource);
                        player.setPlayWhenReady(true);

                    } else {
                        if (surfaceView.getVisibility() != View.VISIBLE) {
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                        String extension = currentCategoryStreamList.get(currentStreamIndex).getContainerExtension();
                        String stream_url = "http://iptv-server.example:25461/movie/" + username + "/" + password + "/" + streamNum + "." + extension;
                        // MediaPlayer prepares asynchronously; onPrepared starts it and swaps the
                        // loading icon for the play icon. An IOException from setDataSource is
                        // only printed, which leaves the loading icon shown and the player
                        // unprepared.
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDisplay(surfaceHolder);
                        try {
                            mediaPlayer.setDataSource(stream_url);
                            mediaPlayer.setOnPreparedListener(MainActivity.this);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (channelListPanel.getVisibility()==View.VISIBLE) {
                        channelListPanel.setVisibility(View.GONE);
                    }
                    // show play pane
                    if (videoPlayPane.getVisibility() != View.VISIBLE) {
                        videoPlayPane.setVisibility(View.VISIBLE);
                    }

                    // The play pane hides after 5000 ms, and the countdown restarts if a hide was
                    // already scheduled.
                    autoHidePlayPane();

                    isPlayingNow = true;
                    // modify the playPane content
                    playPaneTextView.setText(curStream.getName());
                    // getIdentifier finds the fallback drawable by name at run time. The same
                    // image shows while loading, on failure and for an empty URI.
                    int defaultImage = getResources().getIdentifier("@drawable/image_failed", null, getPackageName());
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DisplayImageOptions options =  new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
                            .showImageForEmptyUri(defaultImage)  // resource or drawable
                            .showImageOnFail(defaultImage) // resource or drawable
                            .showImageOnLoading(defaultImage) // resource or drawable
                            .build();
                    // An empty icon string starts no load, so nothing resets the view and the
                    // previous thumbnail stays in place.
                    if (!curStream.getStreamIcon().equals("")) {
                        imageLoader.displayImage(curStream.getStreamIcon(), playPaneThumbImage, options);
                    }
                }
            }
        });
        ctrl_settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDockBar.performClick();
            }
        });
    }
    private void autoHideDockbar() {
        dockBarHandler.removeCallbacks(hideDockBarRunnable);
        dockBarHandler.postDelayed(hideDockBarRunnable,5000);

    }
    private void autoHidePlayPane() {
        playPaneHandler.removeCallbacks(hidePlayPaneRunnable);
        playPaneHandler.postDelayed(hidePlayPaneRunnable, 5000);
    }
    /**
     * Each dock bar action first clicks the toggle to close the bar, which can only be tapped
     * while shown, and then does its own work.
     */
    public void setupEventDockbar() {
        // tap anywhere in dockbar to hide
        dockBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDockBar.performClick();
            }
        });
        // Stops playback before fetching again, so no player keeps running while categoryList and
        // streamList are replaced. The last-viewed restore at the end of the chain then resumes a
        // stream if one was saved.
        dockbarReloadChannelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDockBar.performClick();
                dockbarStopVideo.performClick();
                // reload channel
                fetchLiveCategories();

            }
        });
        dockbarShowSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDockBar.performClick();
                // open settings
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);

            }
        });
        // Returns to browsing. Clearing isPlayingNow makes Up/Down and taps act on the list again.
        // It also reopens the list, hides the play pane and releases both players.
        dockbarStopVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDockBar.performClick();
                isPlayingNow = false;
                channelListPanel.setVisibility(View.VISIBLE);
                videoPlayPane.setVisibility(View.GONE);
                if (player != null) {
                    player.release();
                }
                playerView.setVisibility(View.GONE);

                // media player
                releaseFlvMediaPlayer();
                surfaceView.setVisibility(View.INVISIBLE);



            }
        });
        // Pause and resume act only on the on-demand MediaPlayer; a live ExoPlayer stream is not
        // affected. Exceptions from start() are caught and ignored.
        dockbarPauseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDockBar.performClick();
                if (isPlayingNow && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        try {
                            mediaPlayer.start();
                        } catch (Exception ex) {

                        }

                    }
                }



            }
        });
        // Shows the aspect dialog built once in setupViews.
        dockbarVideoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDockBar.performClick();
                aspectDialog.show();
            }
        });
    }
    /**
     * Releases both players so neither keeps decoding after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        isPlayingNow = false;
        if (player != null) {
            player.release();
        }
        releaseFlvMediaPlayer();
        super.onDestroy();
    }

    /**
     * Consumes every pointer-class generic event but acts only on wheel scrolls. A negative
     * vertical axis value raises the volume by 20 steps, and any other value lowers it by 20.
     * Because setVolumeOffset clamps to 0..maxVolume, with a maximum of 15 one notch jumps
     * straight to 15 or 0. Events from other sources get the default handling.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean handled;
        // check if touch event is mouse wheel
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    // mouse wheel scroll , volume control.
                    if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                        volumeControlGesture.setVolumeOffset(20);
                    } else {
                        volumeControlGesture.setVolumeOffset(-20);
                    }
                    handled = true;
                    break;
                default:
                    handled = true;
                    break;
            }
        } else {
            handled = super.onGenericMotionEvent(event);
        }
        return handled;
    }

    /**
     * Counts taps on list rows within the 300 ms window. The list click handler increments it, and
     * its delayed check resets it.
     */
    int listClickCount = 0;
    /**
     * Keys act on release. While the list is open, Up on the first row and Down on the last row
     * wrap around through the Up and Down buttons, and other Up/Down presses get the default
     * handling. Otherwise keys map to buttons: Up clicks the Down button and Down clicks the Up
     * button. Left and Right switch category unless the dock bar is open, Enter clicks OK, and
     * Menu toggles the play pane.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if ((channelListPanel.getVisibility() == View.VISIBLE) && ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN))) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (streamListView.getSelectedItemPosition() == 0)) {
                //unselected all
                currentStreamIndex = 0;
                // Forcing the index to 0 first makes the Up click compute setCurrentStream(-1),
                // which wraps to the last row whatever the index was before.
                ctrl_UpButton.performClick();
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (streamListView.getSelectedItemPosition() == currentCategoryStreamList.size()-1)) {
                // With the list open, the Down button calls setCurrentStream(currentStreamIndex +
                // 1). From the last row, for example index 3 of 4, that gives 4, which wraps to
                // row 0.
                ctrl_DownButton.performClick();
            }else {
                return super.onKeyUp(keyCode, event);
            }
            return handled;
        }
        // keyCode 19 = direction up
        // keycode 20 = direction down

        switch(keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:
                ctrl_DownButton.performClick();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                ctrl_UpButton.performClick();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (dockBar.getVisibility() != View.VISIBLE) {
                    ctrl_categoryPrevButton.performClick();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (dockBar.getVisibility() != View.VISIBLE) {
                    ctrl_categoryNextButton.performClick();
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                ctrl_okButton.performClick();
                break;
            case KeyEvent.KEYCODE_MENU:
                togglePlayPane.performClick();
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Counts back presses within 300 ms, using the same pattern as listClickCount.
     */
    int mouseRightClickCount = 0;
    /**
     * Back never reaches the default handling. With the dock bar open, it only closes the bar.
     * Otherwise presses are counted for 300 ms: one press hides the list while playing, or else
     * toggles the dock bar. Two presses open an exit confirmation, whose Yes button finishes only
     * when the launching intent carries a true EXIT extra.
     */
    @Override
    public void onBackPressed() {
        // right mouse click result in back press too
        if (dockBar.getVisibility() == View.VISIBLE) {
            // if dockbar is showing, then press back to hide dockbar
            toggleDockBar.performClick();
        } else {
            mouseRightClickCount++;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mouseRightClickCount == 1) {
                        if (isPlayingNow && (channelListPanel.getVisibility() == View.VISIBLE)) {
                            channelListPanel.setVisibility(View.GONE);
                        } else {
                            toggleDockBar.performClick();
                        }

                    } else if (mouseRightClickCount == 2) {
                        // double right click to exit application
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Closing application")
                                .setMessage("Are you sure you want to exit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (getIntent().getExtras() != null &&  getIntent().getExtras().getBoolean("EXIT", false))
                                        {
                                            finish();
                                        }
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    mouseRightClickCount = 0;
                }
            }, 300);

        }
    }

    /**
     * Initialises the process-wide ImageLoader singleton that the OK handler uses for stream
     * icons, so it must run before any displayImage call. By default images are cached in memory
     * and on disk, scaled exactly to the view, and faded in over 300 ms. The memory cache holds
     * weak references, and the disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private void setupImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                MainActivity.this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Releases only the ExoPlayer. onPause, which runs before onStop, has already released both
     * players.
     */
    @Override
    protected void onStop() {
        if (player != null) {
            player.release();
        }

        super.onStop();
    }



    /**
     * The surface lifecycle is not tracked here. The holder is attached when each MediaPlayer is
     * created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Playback stops whenever the activity leaves the foreground, including when SettingActivity
     * is opened from the dock bar.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.release();
        }

        // Media player
        releaseFlvMediaPlayer();

    }
    /**
     * Setting the field to null after release makes repeated calls harmless and lets the pause
     * handler's null check see that nothing is loaded.
     */
    public void releaseFlvMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Called when prepareAsync completes. It starts the on-demand stream and swaps the loading
     * indicator for the play icon.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        playPaneLoadingImageView.setImageResource(R.drawable.ic_play);
    }


    /**
     * Passes every touch the activity receives to the gesture detector for taps, swipes and volume
     * scrolls, then still lets the default handling run.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureObject.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Turns touches that no view consumed into commands. A single tap goes to handleScreenTouch. A
     * mostly horizontal scroll switches channel while playing with the list hidden. A mostly
     * vertical scroll changes the music volume and shows the volume bar for two seconds.
     */
    class VolumeControlGesture extends GestureDetector.SimpleOnGestureListener {
        MainActivity context;
        /**
         * Last volume written by setVolumeOffset; the mute button reads it to decide between
         * muting and restoring.
         */
        int currentVolume;
        int maxVolume;

        /**
         * Pixel thresholds compared against the scroll distance of each callback, not against the
         * total drag.
         */
        int SWIPE_THRESHOLD = 5;
        int SWIPE_HORIZONTAL_THRESHOLD = 20;
        int SWIPE_VELOCITY_THRESHOLD = 5;
        /**
         * Cleared for one second after each horizontal swipe. A single drag produces many onScroll
         * calls, so this makes it switch only one channel.
         */
        boolean canSwipeHorizontal = true;
        Handler handler;
        Runnable callback;
        /**
         * Needs audioManager, volumeSeekBar and volumeLayout to be set first, which setupViews
         * arranges. The seek bar's range becomes the music stream's maximum, and
         * setVolumeOffset(0) syncs currentVolume and the bar with the system volume. The overlay
         * that call may show is then hidden again.
         */
        public VolumeControlGesture(Context context) {
            this.context = (MainActivity) context;
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            this.context.volumeSeekBar.setMax(maxVolume);
            setVolumeOffset(0);
            if (this.context.volumeLayout.getVisibility() == View.VISIBLE) {
                this.context.volumeLayout.setVisibility(View.GONE);
            }

            handler = new Handler();
            callback = new Runnable() {
                @Override
                public void run() {
                    if (VolumeControlGesture.this.context.volumeLayout.getVisibility() == View.VISIBLE) {
                        VolumeControlGesture.this.context.volumeLayout.setVisibility(View.GONE);
                    }
                }
            };
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleScreenTouch();
            return true;
        }

        /**
         * distanceX and distanceY are the movement since the previous scroll callback, positive
         * when the finger moves left or up. A horizontal step over 20 px clicks the Up button
         * (previous channel) when moving left, or the Down button when moving right. A vertical
         * step over 5 px changes the volume by distanceY / 10, truncated: 37 px up gives +3, and 8
         * px gives 0 but still shows the bar.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (Math.abs(distanceX) > SWIPE_HORIZONTAL_THRESHOLD && (canSwipeHorizontal)) {
                    canSwipeHorizontal = false;

                     if (distanceX > 0) {
                         if (context.isPlayingNow && (context.channelListPanel.getVisibility()!= View.VISIBLE)){
                       context.ctrl_UpButton.performClick();
                                 }
                    } else {
                        if ((context.isPlayingNow )&& (context.channelListPanel.getVisibility()!= View.VISIBLE)) {
                            context.ctrl_DownButton.performClick();
                        }

                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canSwipeHorizontal = true;
                        }
                    }, 1000);
                }
            } else if (Math.abs(distanceY) > SWIPE_THRESHOLD){
                setVolumeOffset((int) (distanceY/10));
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Works relative to the current system music volume, so changes from hardware keys are
         * respected. The result is clamped to 0..maxVolume and written back with no flags, so no
         * system volume UI appears. It is mirrored in the seek bar, and the overlay is shown with
         * its two-second hide restarted. Any exception is caught and ignored, leaving whatever
         * steps already ran in effect.
         */
        public void setVolumeOffset(int changeAmount) {
            try {
                int volumeValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeValue = volumeValue + changeAmount;
                if (volumeValue < 0) {
                    volumeValue = 0;
                }
                if (volumeValue > maxVolume) {
                    volumeValue = maxVolume;
                }

                currentVolume = volumeValue;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                context.volumeSeekBar.setProgress(currentVolume);
                if (context.volumeLayout.getVisibility() != View.VISIBLE) {
                    context.volumeLayout.setVisibility(View.VISIBLE);
                }

                handler.removeCallbacks(callback);
                handler.postDelayed(callback, 2000);


            } catch (Exception ex) {

            }


        }
    }
}
