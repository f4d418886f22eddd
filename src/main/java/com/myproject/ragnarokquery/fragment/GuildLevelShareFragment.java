/*
 * Builds a guild level as an ordered list of maps, lets the user edit each map's type, monsters
 * and exit, pick a level value and a title, and then publish it for the signed-in user. A single
 * GuildLevel object is shared by this fragment and GuildLevelView. The view draws it and reports
 * the current position, and each edit reads that map through getCurrentMap, changes it in place
 * and then calls notifyDataChanged. One AlertDialog wrapping a SelectPanelRecyclerView serves four
 * pickers: each button installs its own selection listener, refills the items and highlights, and
 * shows the dialog, or dismisses it if it is already open. onStart relies on the toolbar and ad
 * fields that onCreateView fills, and sets up the toolbar and the slide-away edit panel.
 * Publishing needs a Firebase user and a non-empty title, sends through sendLevel, and then
 * replaces the content with GuildFragment.
 */
package com.myproject.ragnarokquery.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.ad.AdHelper;
import com.myproject.ragnarokquery.data.GuildLevel;
import com.myproject.ragnarokquery.data.GuildMap;
import com.myproject.ragnarokquery.view.GuildLevelView;
import com.myproject.ragnarokquery.view.SelectPanelRecyclerView;

public class GuildLevelShareFragment extends Fragment {

    private final static String TAG = "GuildMapFragment";
    /**
     * Backs getInstance. This class never clears it, so the single fragment, and through it the
     * cached layout and level, outlives any one screen.
     */
    static GuildLevelShareFragment mGuildLevelShareFragment = null;
    /**
     * Cached root view. Null means the next onCreateView must build everything again. onDestroy
     * resets it only when mAdView is non-null.
     */
    View mFragmentLayout = null;
    GuildLevelView mGuildLevelView;
    /**
     * The level being edited. The same object is handed to mGuildLevelView, so the listeners
     * change it directly and then only ask the view to redraw.
     */
    GuildLevel mGuildLevel;
    Button mAddFrontButton;
    Button mAddBehindButton;
    Button mRemoveButton;
    Button mChangeMapTypeButton;
    Button mAddMonsterButton;
    Button mAddExitButton;
    Button mChangeLevelButton;
    Button mCompleteButton;
    LinearLayout mEditPanelLinearLayout;
    EditText mTitleEditText;
    SelectPanelRecyclerView mChoosePanelRecyclerView;
    /**
     * The one picker dialog that the map-type, monster, exit and level buttons all reuse.
     * Whichever button opened it last owns the selection listener.
     */
    AlertDialog mAlertDialog;
    ROManager mROManager;
    MainActivity mActivity;
    Button mToolbarRightButton;
    Button mToolbarLeftButton;
    TextView mToolbarTitleTextView;
    /**
     * Position and size of the picker dialog, applied in its show listener. onCreateView
     * overwrites the size with 65% of the screen width for both sides. For example, a 1080 px wide
     * screen gives a 702 x 702 dialog.
     */
    int mWinX = 0, mWinY = 0, mWinW = 300, mWinH = 300;
    AdView mAdView;
    /**
     * Slide duration in milliseconds for hiding and showing the edit panel. The fallback timer
     * that clears mIsAnimRunning uses twice this value, 500 ms.
     */
    long mAnimDuration = 250;
    /**
     * True while the edit panel is sliding. The toolbar toggle ignores taps until it is cleared by
     * the animation end, the fallback timer or onStart.
     */
    boolean mIsAnimRunning=false;

    /**
     * This always returns the same lazily created instance, so whatever state it holds stays alive
     * across fragment replacements until reset() is called or the fragment is destroyed.
     */
    public static GuildLevelShareFragment getInstance() {
        if (mGuildLevelShareFragment == null)
            mGuildLevelShareFragment = new GuildLevelShareFragment();
        return mGuildLevelShareFragment;
    }

    /**
     * Swaps in a fresh default level but does not pass it to mGuildLevelView. The view only picks
     * it up when onStart calls setGuildLevel, so a reset takes visible effect on the next start.
     */
    public void reset() {
        mGuildLevel = createDefaultGuildLevel();
        // A kept layout still shows the last title; clearing it also clears the new level's title.
        if (mTitleEditText != null)
            mTitleEditText.setText("");
    }

    /**
     * Default level: one default map and "level040", which is the first of the three values the
     * level picker offers.
     */
    GuildLevel createDefaultGuildLevel() {
        GuildLevel guildLevel = new GuildLevel();
        GuildMap map = createDefaultMap();
        guildLevel.maps.add(map);
        guildLevel.level = "level040";
        return guildLevel;
    }

    /**
     * New map of type "guildmap0". Its exit is preset to the first space of that type's template
     * when GuildMap.getMap finds the template and it has at least one space. Otherwise the exit
     * list is left as the new GuildMap built it.
     */
    GuildMap createDefaultMap() {
        GuildMap map = new GuildMap();
        map.type = "guildmap0";
        GuildMap m = GuildMap.getMap(map.type);
        if (m != null && m.space.size() > 0) {
            map.exit.add(m.space.get(0));
        }
        return map;
    }

    /**
     * Resolves the map under the view's current position. It returns null and logs when the
     * position is not below the map count, for example position 3 with 3 maps. Every caller checks
     * for null and stops.
     */
    GuildMap getCurrentMap() {
        int position = mGuildLevelView.getCurrentPosition();
        GuildMap currentmap = null;
        if (position < mGuildLevel.maps.size())
            currentmap = mGuildLevel.maps.get(mGuildLevelView.getCurrentPosition());
        else
            Log.e(TAG, "currentmap ==null,position=" + position + ",maps=" + mGuildLevel.maps);

        return currentmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built once and cached in a field. Later calls return the same view, so the
        // edited level, listeners and dialog all carry over each time the fragment is shown again,
        // until onDestroy drops the layout and the next show builds it for the activity it is in.
        if (mFragmentLayout == null) {
            // A new default level is made only when the layout is rebuilt, so a level being edited
            // is lost after onDestroy drops the layout.
            mGuildLevel = createDefaultGuildLevel();

            {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Only the width feeds the dialog size, and the height is copied from it to keep
                // the picker square.
                int minValue = dm.widthPixels;
                mWinW = (int) (minValue * 0.65f);
                mWinH = mWinW;
            }
            // The host is cast to MainActivity, because the toolbar buttons and title this
            // fragment drives are obtained from it.
            mActivity = (MainActivity) getActivity();
            mToolbarRightButton = mActivity.getToolbarRightButton();
            mToolbarLeftButton = mActivity.getToolbarLeftButton();
            mToolbarTitleTextView = mActivity.getToolbarTitleTextView();
            mROManager = ROManager.Instance(getContext());
            mFragmentLayout = inflater.inflate(R.layout.fragment_guild_share, container, false);
            mGuildLevelView = (GuildLevelView) mFragmentLayout.findViewById(R.id.shareGuildLevelView);
            mGuildLevelView.setGuildLevel(mGuildLevel);
            mEditPanelLinearLayout = (LinearLayout) mFragmentLayout.findViewById(R.id.shareEditPanelLinearLayout);

            mAddFrontButton = (Button) mFragmentLayout.findViewById(R.id.shareAddFrontButton);
            mAddFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inserting at the current position puts the new map before the one being
                    // viewed. The add-behind button below uses position + 1 to put it after.
                    mGuildLevelView.addMap(mGuildLevelView.getCurrentPosition(), createDefaultMap());
                }
            });

            mTitleEditText = (EditText) mFragmentLayout.findViewById(R.id.shareTitleEditText);
            mTitleEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The title is copied into the level on every change, so the level always
                    // matches the text box and no separate save step is needed before publishing.
                    mGuildLevel.title = charSequence.toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            mAddBehindButton = (Button) mFragmentLayout.findViewById(R.id.shareAddBehindButton);
            mAddBehindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGuildLevelView.addMap(mGuildLevelView.getCurrentPosition() + 1, createDefaultMap());
                }
            });
            mRemoveButton = (Button) mFragmentLayout.findViewById(R.id.shareRemoveButton);
            mRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int size = mGuildLevelView.getMapSize();
                    Log.d(TAG, "MapSize=" + size);
                    // At least one map must remain. With a single map, removal is refused and a
                    // notice dialog is shown instead.
                    if (mGuildLevelView.getMapSize() > 1) {
                        mGuildLevelView.removeMap(mGuildLevelView.getCurrentPosition());
                    } else {
                        (new AlertDialog.Builder(getContext())).setTitle("貼心提醒")
                                .setMessage("已經是最後一張圖了!我們放過它好嗎?")
                                .setNegativeButton("好", null).show();
                    }

                }
            });
            mChoosePanelRecyclerView = new SelectPanelRecyclerView(getContext());
            // The dialog and its panel are created once and reused. The no-title feature is
            // requested here, before the first show, because the window feature has to be set
            // before the dialog's content is created.
            mAlertDialog = (new AlertDialog.Builder(getContext())).setView(mChoosePanelRecyclerView).create();
            mAlertDialog.getWindow().setLayout(mWinW, mWinH);
            mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Runs on every show. It copies the window's current attributes and overrides x, y,
            // width and height from the fields, so a setWinPose call takes effect the next time
            // the dialog opens. Color 0 is fully transparent, which leaves only the panel's items
            // visible.
            mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    WindowManager.LayoutParams win = new WindowManager.LayoutParams();
                    win.copyFrom(mAlertDialog.getWindow().getAttributes());
                    win.x = mWinX;
                    win.y = mWinY;
                    win.width = mWinW;
                    win.height = mWinH;
                    mAlertDialog.getWindow().setAttributes(win);
                    mChoosePanelRecyclerView.setBackgroundColor(0);
                    mAlertDialog.getWindow().getDecorView().setBackgroundColor(0);

                }
            });
            mChangeMapTypeButton = (Button) mFragmentLayout.findViewById(R.id.shareChangeMapTypeButton);
            mChangeMapTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each picker button toggles: a tap while the dialog is open only closes it.
                    if (!mAlertDialog.isShowing()) {
                        // The listener is replaced on each open so this shared panel writes a map
                        // type rather than whatever the previous picker handled.
                        mChoosePanelRecyclerView.setOnItemSelectedListener(new SelectPanelRecyclerView.OnItemSelectedListener() {
                            @Override
                            public void OnItemSelected(String guildmapStr) {
                                GuildMap currentmap = getCurrentMap();

                                if (currentmap == null) {
                                    Log.d(TAG, "CurrentMap==null");
                                    return;
                                }
                                currentmap.type = guildmapStr;
                                // Monsters are dropped because they were chosen from the old
                                // type's spaces.
                                currentmap.monster.clear();
                                GuildMap map = GuildMap.getMap(guildmapStr);
                                // The exit is kept only if the new type's spaces contain it.
                                // Otherwise it is reset to the first space of the new type. For
                                // example, if the exit is not among the new template's spaces, the
                                // exit list becomes that template's space 0. An empty exit list,
                                // or a type unknown to getMap, leaves the exit untouched.
                                if (map != null && currentmap.exit.size() > 0 && map.space.contains(currentmap.exit.get(0)) == false) {
                                    currentmap.exit.clear();

                                    if (map.space.size() > 0) {
                                        currentmap.exit.add(map.space.get(0));
                                    } else {
                                        Log.e(TAG, "MapType=" + guildmapStr + ",space=" + map.space);
                                    }
                                }
                                // A map has exactly one type, so the highlight is cleared and set
                                // to the single chosen value.
                                mChoosePanelRecyclerView.clearSelectItem();
                                mChoosePanelRecyclerView.addSelectedItem(guildmapStr);
                                mGuildLevelView.notifyDataChanged();
                            }
                        });
                        GuildMap currentmap = getCurrentMap();
                        if (currentmap == null) {
                            Log.d(TAG, "CurrentMap==null");
                            return;
                        }
                        // The highlight is set to the current type before the list is refilled
                        // with the nine fixed types, guildmap0 to guildmap8.
                        mChoosePanelRecyclerView.clearSelectItem();
                        mChoosePanelRecyclerView.addSelectedItem(currentmap.type);
                        mChoosePanelRecyclerView.clearItem();
                        mChoosePanelRecyclerView.addItem("guildmap0");
                        mChoosePanelRecyclerView.addItem("guildmap1");
                        mChoosePanelRecyclerView.addItem("guildmap2");
                        mChoosePanelRecyclerView.addItem("guildmap3");
                        mChoosePanelRecyclerView.addItem("guildmap4");
                        mChoosePanelRecyclerView.addItem("guildmap5");
                        mChoosePanelRecyclerView.addItem("guildmap6");
                        mChoosePanelRecyclerView.addItem("guildmap7");
                        mChoosePanelRecyclerView.addItem("guildmap8");
                        mAlertDialog.show();

                    } else {
                        mAlertDialog.dismiss();
                    }
                }
            });
            mAddMonsterButton = (Button) mFragmentLayout.findViewById(R.id.shareAddMonsterButton);
            mAddMonsterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mAlertDialog.isShowing()) {
                        mChoosePanelRecyclerView.setOnItemSelectedListener(new SelectPanelRecyclerView.OnItemSelectedListener() {
                            @Override
                            public void OnItemSelected(String monsterStr) {
                                GuildMap.MapObject monster = GuildMap.MapObject.getObject(monsterStr);
                                GuildMap currentmap = getCurrentMap();
                                if (currentmap == null) {
                                    Log.d(TAG, "CurrentMap==null");
                                    return;
                                }
                                // Selecting toggles membership: a monster already on the map is
                                // removed and any other is added. The highlight is then rebuilt
                                // from the list so it matches the map.
                                if (currentmap.monster.contains(monster)) {
                                    currentmap.monster.remove(monster);
                                } else {
                                    currentmap.monster.add(monster);
                                }
                                mChoosePanelRecyclerView.clearSelectItem();
                                for (GuildMap.MapObject mob : currentmap.monster) {
                                    mChoosePanelRecyclerView.addSelectedItem(mob.title);
                                }
                                mGuildLevelView.notifyDataChanged();
                            }
                        });
                        GuildMap currentmap = getCurrentMap();
                        if (currentmap == null) {
                            Log.d(TAG, "CurrentMap==null");
                            return;
                        }
                        mChoosePanelRecyclerView.clearSelectItem();
                        for (GuildMap.MapObject mob : currentmap.monster) {
                            mChoosePanelRecyclerView.addSelectedItem(mob.title);
                        }
                        mChoosePanelRecyclerView.clearItem();
                        // Candidates are the titles of the current type's template spaces. The
                        // exit picker uses the same list. If getMap finds no template, the panel
                        // opens with no items.
                        GuildMap map = GuildMap.getMap(currentmap.type);
                        if (map != null) {
                            for (GuildMap.MapObject monster : map.space) {
                                mChoosePanelRecyclerView.addItem(monster.title);
                            }
                        }
                        mAlertDialog.show();
                    } else {
                        mAlertDialog.dismiss();
                    }
                }
            });

            mAddExitButton = (Button) mFragmentLayout.findViewById(R.id.shareAddExitButton);
            mAddExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mAlertDialog.isShowing()) {
                        mChoosePanelRecyclerView.setOnItemSelectedListener(new SelectPanelRecyclerView.OnItemSelectedListener() {
                            @Override
                            public void OnItemSelected(String exitStr) {
                                GuildMap.MapObject exit = GuildMap.MapObject.getObject(exitStr);
                                GuildMap currentmap = getCurrentMap();

                                if (currentmap == null) {
                                    Log.d(TAG, "CurrentMap==null");
                                    return;
                                }
                                // A map keeps a single exit, so the list is cleared before the
                                // chosen one is added, and the highlight ends up holding just that
                                // title.
                                currentmap.exit.clear();
                                currentmap.exit.add(exit);
                                mChoosePanelRecyclerView.clearSelectItem();
                                for (GuildMap.MapObject mob : currentmap.exit) {
                                    mChoosePanelRecyclerView.addSelectedItem(mob.title);
                                }
                                mGuildLevelView.notifyDataChanged();
                            }
                        });
                        GuildMap currentmap = getCurrentMap();
                        if (currentmap == null) {
                            Log.d(TAG, "CurrentMap==null");
                            return;
                        }
                        mChoosePanelRecyclerView.clearSelectItem();
                        for (GuildMap.MapObject mob : currentmap.exit) {
                            mChoosePanelRecyclerView.addSelectedItem(mob.title);
                        }

                        mChoosePanelRecyclerView.clearItem();
                        GuildMap map = GuildMap.getMap(currentmap.type);
                        if (map != null) {
                            for (GuildMap.MapObject monster : map.space) {
                                mChoosePanelRecyclerView.addItem(monster.title);
                            }
                        }
                        mAlertDialog.show();
                    } else {
                        mAlertDialog.dismiss();
                    }
                }
            });

            mChangeLevelButton = (Button) mFragmentLayout.findViewById(R.id.shareChangeLevelButton);
            mChangeLevelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mAlertDialog.isShowing()) {
                        mChoosePanelRecyclerView.setOnItemSelectedListener(new SelectPanelRecyclerView.OnItemSelectedListener() {
                            @Override
                            public void OnItemSelected(String level) {
                                // The level applies to the whole GuildLevel rather than to the
                                // current map, so getCurrentMap is not needed here.
                                mGuildLevel.level = level;
                                mChoosePanelRecyclerView.clearSelectItem();
                                mChoosePanelRecyclerView.addSelectedItem(level);
                                mGuildLevelView.notifyDataChanged();
                            }
                        });
                        mChoosePanelRecyclerView.clearSelectItem();
                        // Highlights the current level before offering the three fixed values.
                        mChoosePanelRecyclerView.addSelectedItem(mGuildLevel.level);
                        mChoosePanelRecyclerView.clearItem();
                        mChoosePanelRecyclerView.addItem("level040");
                        mChoosePanelRecyclerView.addItem("level060");
                        mChoosePanelRecyclerView.addItem("level080");

                        mAlertDialog.show();
                    } else {
                        mAlertDialog.dismiss();
                    }
                }
            });

            mCompleteButton = (Button) mFragmentLayout.findViewById(R.id.shareCompleteButton);
            mCompleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Publishing requires a signed-in Firebase user. Without one, the dialog's
                    // positive button starts the activity's Google sign-in, and the user must tap
                    // complete again afterwards.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user == null) {
                        (new AlertDialog.Builder(getContext()))
                                .setTitle("貼心提醒")
                                .setMessage("請登入以後再分享資訊")
                                .setNegativeButton("好", null)
                                .setPositiveButton("登入", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (mActivity != null)
                                            mActivity.googleSignin();
                                    }
                                }).show();
                        return;
                    }
                    // An empty title blocks publishing with a prompt. The confirm dialog warns
                    // that the data becomes public and cannot be edited later.
                    if (mGuildLevel.title.length() > 0) {
                        (new AlertDialog.Builder(getContext()))
                                .setTitle("貼心提醒")
                                .setMessage("一旦確定後便將資料公開，無法再修正，是否已檢查過內容?")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("非常確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The user is read again at confirm time because sign-in
                                        // state can change while the dialog is open.
                                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                        if (user != null) {
                                            // sendLevel receives the date of the ROManager's guild
                                            // history and the user's uid. On success GuildFragment
                                            // replaces this screen, with a back stack entry so
                                            // Back returns here. On failure the fragment only logs
                                            // and stays put.
                                            if (mGuildLevel.sendLevel(mROManager.getGuildHistory().date, user.getUid())) {
                                                GuildFragment guildFragment = GuildFragment.getInstance();
                                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                                transaction.replace(R.id.realContent, guildFragment, "GuildFragment");
                                                transaction.addToBackStack(null);
                                                transaction.commit();
                                            } else {
                                                Log.d(TAG, "send guild level fail");
                                            }

                                        } else {
                                            Log.e(TAG, "FirebaseUser user still is null?");
                                        }
                                    }
                                }).show();
                    } else {
                        (new AlertDialog.Builder(getContext()))
                                .setTitle("貼心提醒")
                                .setMessage("請輸最能吸引人的標題!再送出吧!")
                                .setNegativeButton("好", null).show();
                    }
                }
            });
            mAdView = (AdView) mFragmentLayout.findViewById(R.id.guildshareInfoAdView);
            // The banner starts hidden, and its request is made in onStart.
            mAdView.setVisibility(View.GONE);
            AdHelper.buildAdListener(mAdView);
        }
        return mFragmentLayout;
    }

    /**
     * Moves the picker dialog. The new position is applied in the show listener the next time the
     * dialog opens.
     */
    void setWinPose(int x, int y) {
        mWinX = x;
        mWinY = y;
    }

    /**
     * Same as the two-argument form, but also replaces the 65%-of-width size computed in
     * onCreateView.
     */
    void setWinPose(int x, int y, int w, int h) {
        mWinX = x;
        mWinY = y;
        mWinW = w;
        mWinH = h;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinding here is what makes a level created by reset visible when the fragment is shown
        // again.
        if (mGuildLevelView != null)
            mGuildLevelView.setGuildLevel(mGuildLevel);

        // Clears a flag that may have been left set if an earlier slide was interrupted when the
        // fragment stopped.
        mIsAnimRunning=false;
        mActivity.getToolbar().setNavigationIcon(R.drawable.nav_back);
        mToolbarLeftButton.setVisibility(View.GONE);
        mToolbarTitleTextView.setText(R.string.guild_share_title);
        // Each start shows the panel, and the toolbar button label is set to match the visible
        // state.
        mEditPanelLinearLayout.setVisibility(View.VISIBLE);
        mToolbarRightButton.setText(R.string.guild_share_edit_hide);
        mToolbarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(mIsAnimRunning==true)
                    return;
                if (mEditPanelLinearLayout.getVisibility() == View.VISIBLE) {

                    // The slide distance is the height of the tapped toolbar button, not of the
                    // panel. The panel is set to GONE only when the slide ends, and the label
                    // switches to "show" then.
                    TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -view.getHeight());
                    translate.setDuration(mAnimDuration);
                    translate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mIsAnimRunning=true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mIsAnimRunning=false;
                            mEditPanelLinearLayout.setVisibility(View.GONE);
                            mToolbarRightButton.setText(R.string.guild_share_edit_show);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mEditPanelLinearLayout.startAnimation(translate);
                } else {
                    // Showing reverses the slide. The panel is made visible and the label changed
                    // as soon as the animation starts, so the panel is seen moving down into
                    // place.
                    TranslateAnimation translate = new TranslateAnimation(0, 0, -view.getHeight(), 0);
                    translate.setDuration(mAnimDuration);
                    translate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mIsAnimRunning=true;
                            mEditPanelLinearLayout.setVisibility(View.VISIBLE);
                            mToolbarRightButton.setText(R.string.guild_share_edit_hide);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mIsAnimRunning=false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mEditPanelLinearLayout.startAnimation(translate);
                }
                // Clears the running flag in case the animation callbacks never fire
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsAnimRunning=false;
                    }
                },mAnimDuration*2);
            }
        });
        // A new ad request is made on every start, including when the fragment is returned to from
        // the back stack.
        mAdView.loadAd(AdHelper.buildAdRequest());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the banner with the fragment. The null check covers callbacks before
        // onCreateView has set mAdView.
        if (mAdView != null)
            mAdView.pause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
    }
    @Override
    public void onDestroy() {
        // Destroys the banner and drops the cached layout so the next onCreateView builds a new
        // layout, with a new level and dialog, for the current activity.
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
            mFragmentLayout = null;
        }
    }


    /**
     * Installs a listener on the given banner. On the first successful load, a hidden banner is
     * made visible and slides up from one banner height below over 2000 ms. When a load fails with
     * ERROR_CODE_NO_FILL, the banner is switched to the standard BANNER size.
     */
    void getSize(final AdView view) {

        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    TranslateAnimation translate = new TranslateAnimation(0, 0, view.getHeight(), 0);
                    translate.setDuration(2000);
                    view.startAnimation(translate);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (i == AdRequest.ERROR_CODE_NO_FILL) {
                    view.setAdSize(AdSize.BANNER);
                }
            }
        });
    }
}
