/*
 * Keeps the app's tower, collection, guild and version data in sync from a realtime database and
 * an HTTP endpoint, and passes the results to registered listeners. One shared manager owns one
 * TowerHistory and one GuildHistory, which the callbacks change in place; the getters return those
 * same objects. init posts its work onto a private background looper. There it registers the
 * version and range-date listeners, and the range date then starts the per-date history listener.
 * It also registers the collection and guild listeners, and loads the tower data from a cached
 * JSON file before refreshing it over HTTP. Callers fill the listener lists through the set and
 * remove methods, and the database callbacks and the HTTP path notify those lists.
 */
package com.myproject.ragnarokquery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.myproject.ragnarokquery.data.GuildHistory;
import com.myproject.ragnarokquery.data.GuildLevel;
import com.myproject.ragnarokquery.data.GuildMap;
import com.myproject.ragnarokquery.data.TowerChannel;
import com.myproject.ragnarokquery.data.TowerCollection;
import com.myproject.ragnarokquery.data.TowerHistory;
import com.myproject.ragnarokquery.data.TowerStage;
import com.myproject.ragnarokquery.utility.TranslateRefactor;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROManager {

    private static final String TAG = "ROManager";

    private static ROManager sInstance = null;

    private Context mContext;

    /**
     * Default endpoint for tower data; postDataFromFws uses the system property
     * ragnarokquery.fwsUrl in its place when that property is set.
     */
    private static final String RO_FSW_URL = "https://ro.fws.tw/api/endless_tower/list_boss_data";
    private static final String USER_AGENT = "User-Agent";
    private static final String APP_AGENT = "xian-jin-kua-cha-a/1.0.0";
    private static final String TOWER_DATA_FILENAME = "list_boss_data.json";
    /**
     * Serves both as the JSON key read from the response and as the form field sent in the
     * request, so the server receives the last update time it returned before.
     */
    private static final String RO_FSW_LAST_UPDATE_TIME = "lastUpdateTs";
    private static final String RO_FSW_START_DATE = "startDate";

    /**
     * Compared for exact string equality with system/limitVersionAndroid, so any difference, newer
     * or older, raises ERROR_CODE_VERSION_NOT_SUPPORT. For example a stored value of 1.0.6 or
     * 1.0.4 triggers it, and 1.0.5 does not.
     */
    private String mSystemVersion = "1.0.5";
    /**
     * Listeners are appended without a duplicate check, so an object registered twice receives
     * each event twice.
     */
    private List<DataEventListener> mDataEventListener = new ArrayList<>();
    private List<OnErrorEventListener> mErrorEventListener = new ArrayList<>();
    private List<OnGuildEventListener> mOnGuildEventListener = new ArrayList<>();
    public static final int ERROR_CODE_VERSION_NOT_SUPPORT = 1;

    public interface DataEventListener {
        void OnTowerHistoryChanged(TowerHistory towers);
        void OnTowerCollectionChanged(TowerHistory towers);
    }
    public interface OnErrorEventListener {
        void onErrorEventListener(int errorCode);
    }
    public interface OnGuildEventListener {
        void onGuildUpdate(GuildHistory history);
    }

    /**
     * False while a collection snapshot is being rebuilt, and true once the rebuilt list has been
     * handed to the data listeners.
     */
    public boolean mTowerCollectionReady = false;
    /**
     * Holds system/messageNewAndroid. It is set before the version error is raised, so error
     * listeners can read it.
     */
    public String mErrorMsg = "";

    /**
     * The single object shared by every tower callback and returned by getTowerHistory, so readers
     * see it change in place rather than receiving copies.
     */
    private final TowerHistory mTowerHistory;
    private final GuildHistory mGuildHistory;
    // For H
    private HandlerThread mHandlerThread = new HandlerThread("ROManagerThread");
    private H mHandler;



    private final DatabaseReference mDatabase;
    private final StorageReference mStorage;
    private DatabaseReference mGuild;
    private DatabaseReference mFBVersion;
    private DatabaseReference mFBHistory;
    private DatabaseReference mFBHistoryDate;
    /**
     * Reassigned by both updateTowerCollection and updateCollection, which both fill the same
     * towerCollections list.
     */
    private DatabaseReference mFBTowerCollection;
    private FirebaseAuth mAuth;
    /**
     * Empty string while nobody is signed in; the auth listener keeps it current.
     */
    private String mUserUid = "";

    /* status Network */
    ConnectivityManager mConnectivityManager;



    private ROManager(Context context) {
        /* context */
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // handler thread
        mHandlerThread.start();
        mHandler = new H(mHandlerThread.getLooper());

        //db persistence, which the database allows only before its first use; a later instance
        // in the same process finds it already enabled.
        try {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        } catch (DatabaseException e) {
            Log.d(TAG, "persistence already set");
        }

        mDatabase = FirebaseDatabase.getInstance().getReference().getRoot();
        mStorage = FirebaseStorage.getInstance().getReference();

        mAuth = FirebaseAuth.getInstance();
        // Fires when registered and on each sign-in or sign-out, and updates mUserUid each time.
        mAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    mUserUid = "";
                }
                else {
                    mUserUid = user.getUid();
                }
                Log.d(TAG, "UserUid=" + mUserUid);
            }
        });
        mTowerHistory = new TowerHistory();
        mGuildHistory = new GuildHistory();
    }

    /**
     * Creates the manager on the first call only, without calling init. Later calls ignore the
     * context and return the existing instance.
     */
    public static ROManager Instance(Context context) {

        if (sInstance == null) {
            sInstance = new ROManager(context);
        }

        return sInstance;
    }

    /**
     * Unlike Instance, always builds a fresh manager, replacing any existing one, and starts its
     * loading through init.
     */
    public static void Create(Context context) {
        sInstance = new ROManager(context);
        sInstance.init();
    }

    /**
     * Clears only the static reference, so the next Instance or Create call builds a new manager.
     */
    public static void Release() {
        sInstance = null;
    }

    public TowerHistory getTowerHistory() { return mTowerHistory; }

    /**
     * Bound to the ROManagerThread looper and used only to post runnables; its message handler
     * does nothing.
     */
    class H extends Handler {
        public static final int ACTION_UPDATE_FWS_NETWORK_FAIL = 1;

        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Runs the four loaders in order on the background thread. updateVersion,
     * updateTowerCollection and updateGuild only register database listeners and return.
     * updateFSWDatabase reads the cache and then either makes the blocking HTTP request or
     * schedules a retry. So updateGuild registers its listener only after that request finishes,
     * or at once when offline.
     */
    public void init() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateVersion();
                updateTowerCollection();
                updateFSWDatabase();
                updateGuild();
            }
        });
    }

    /**
     * Registers two lasting listeners: one on the supported version string, and one on the tower
     * range date, which in turn starts updateHistory.
     */
    public void updateVersion() {
        Log.d(TAG, "init+");
        mFBVersion = mDatabase.child("system").child("limitVersionAndroid");
        mFBVersion.keepSynced(true);
        mFBVersion.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String v = (String) snapshot.getValue();
                Log.d(TAG, "limitVersionAndroid =" + v);
                // Each mismatching delivery registers another listener on messageNewAndroid. Each
                // value that listener receives sets mErrorMsg and notifies every error listener
                // with ERROR_CODE_VERSION_NOT_SUPPORT.
                if (v.compareTo(mSystemVersion) != 0) {
                    DatabaseReference ref = mDatabase.child("system").child("messageNewAndroid");
                    ref.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            String v = (String) snapshot.getValue();
                            Log.d(TAG, "messageNewAndroid =" + v);
                            mErrorMsg = v;
                            for (ROManager.OnErrorEventListener listener : mErrorEventListener) {
                                listener.onErrorEventListener(ERROR_CODE_VERSION_NOT_SUPPORT);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled" + databaseError.toException());
            }
        });

        // updateHistory uses fbDataDate as its child key, so it runs once this listener has
        // delivered a value.
        mFBHistoryDate = mDatabase.child("towerData").child("rangeToDate");
        mFBHistoryDate.keepSynced(true);
        mFBHistoryDate.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String date = (String) snapshot.getValue();
                mTowerHistory.fbDataDate = date;
                Log.d(TAG, "mTowerHistory.fbDataDate =" + date);
                // Each new range date calls updateHistory again, which attaches a listener under
                // the new date key.
                updateHistory();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled" + databaseError.toException());
            }
        });
        Log.d(TAG, "init-");
    }

    /**
     * Expects mTowerHistory.fbDataDate to be set. It reads
     * towerList/<date>/<channel>/<stage>/<monster>/<field> and rebuilds the channels from scratch
     * on each snapshot.
     */
    public void updateHistory() {
        Log.d(TAG, "updateHistory+");
        mFBHistory = mDatabase.child("towerList").child(mTowerHistory.fbDataDate);
        mFBHistory.keepSynced(true);
        mFBHistory.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clearing first makes each snapshot a full replacement of the channels rather
                // than an append.
                mTowerHistory.channels.clear();
                mTowerHistory.fbDataCount = 0;
                for (DataSnapshot channelDataSnapshot : snapshot.getChildren()) {
                    String channel = channelDataSnapshot.getKey();
                    TowerChannel tChannel = new TowerChannel();
                    tChannel.channel = channel;
                    mTowerHistory.channels.add(tChannel);
                    for (DataSnapshot stageDataSnapshot : channelDataSnapshot.getChildren()) {
                        String stage = stageDataSnapshot.getKey();
                        try {
                            // Stage keys must be integers. A non-numeric key stops the stage loop
                            // for this channel, keeping the stages already added and skipping the
                            // rest, and parsing then moves on to the next channel.
                            int stageInt = Integer.parseInt(stage);
                            TowerStage tStage = new TowerStage(stageInt);
                            for (DataSnapshot monsterDataSnapshot : stageDataSnapshot.getChildren()) {
                                for (DataSnapshot field : monsterDataSnapshot.getChildren()) {
                                    String key = field.getKey();
                                    // Only NameZh fields count, so fbDataCount is the number of
                                    // monster names. For example, two stages with three named
                                    // monsters each give 6.
                                    if (key.compareTo("NameZh") == 0) {
                                        mTowerHistory.fbDataCount++;
                                        String name = (String) field.getValue();
                                        Log.d(TAG, "Channel=" + channel + ",stage=" + stage + ",name=" + name);
                                        tStage.monsters.add(name);
                                    }
                                }
                            }
                            tChannel.addStage(tStage);
                            // Listeners are notified once per completed stage, so during one
                            // snapshot they can see a partly rebuilt history.
                            notifyHistoryChanged();
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "NumberFormatException:updateHistory Channel" + channel + ",stage=" + stage);
                            break;
                        }
                    }

                }
                Log.d(TAG, "mTowerHistory.fbDataCount=" + mTowerHistory.fbDataCount);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled" + databaseError.toException());
            }
        });
        Log.d(TAG, "updateHistory-");
    }

    /**
     * Reads towerCollection/<id> with the children monsters, title, type and stages, and replaces
     * towerCollections on each snapshot.
     */
    public void updateTowerCollection() {
        Log.d(TAG, "updateTowerCollection+");
        mFBTowerCollection = mDatabase.child("towerCollection");
        mFBTowerCollection.keepSynced(true);
        mFBTowerCollection.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                mTowerCollectionReady = false;
                mTowerHistory.towerCollections.clear();

                for (DataSnapshot stageDataSnapshot : snapshot.getChildren()) {
                    String info = stageDataSnapshot.getKey();
                    TowerCollection collection = new TowerCollection();

                    for(DataSnapshot data : stageDataSnapshot.getChildren()) {
                        String key = data.getKey();
                        if (key.compareTo("monsters") == 0) {
                            for (DataSnapshot m : data.getChildren()) {
                                String name = (String) m.getValue();
                                Log.d(TAG, "Collection" + "=" + info + ",name=" + name);
                                // Names are normalised by TranslateRefactor before the duplicate
                                // check, so two raw spellings that refactor to the same name yield
                                // one entry. monsters and monsterlist stay parallel, with one
                                // Monster per distinct name.
                                name = TranslateRefactor.refactor(name);
                                if (collection.monsters.contains(name) == false) {
                                    TowerCollection.Monster mm = new TowerCollection.Monster(name);
                                    collection.monsters.add(name);
                                    collection.monsterlist.add(mm);
                                }
                            }
                        } else if (key.compareTo("title") == 0) {
                            collection.title = (String) data.getValue();
                        } else if (key.compareTo("type") == 0) {
                            collection.type = (String) data.getValue();
                        } else if (key.compareTo("stages") == 0) {
                            for (DataSnapshot stage_data : data.getChildren()) {
                                String s = (String) stage_data.getValue();
                                collection.stages.add(s);
                            }
                        }
                    }
                    mTowerHistory.towerCollections.add(collection);
                }
                for (ROManager.DataEventListener listener : mDataEventListener) {
                    listener.OnTowerCollectionChanged(mTowerHistory);
                }
                mTowerCollectionReady = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled" + databaseError.toException());
            }
        });
        Log.d(TAG, "updateTowerCollection-");
    }

    /**
     * Reads monsterCollection/<title>/<names>: each key becomes a title and each child value is a
     * monster name. It writes to the same field and towerCollections list as
     * updateTowerCollection, so whichever snapshot arrives last replaces the other's result. init
     * does not call it.
     */
    public void updateCollection() {
        Log.d(TAG, "updateCollection+");
        mFBTowerCollection = mDatabase.child("monsterCollection");
        mFBTowerCollection.keepSynced(true);
        mFBTowerCollection.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                mTowerCollectionReady = false;
                mTowerHistory.towerCollections.clear();
                for (DataSnapshot stageDataSnapshot : snapshot.getChildren()) {
                    String info = stageDataSnapshot.getKey();
                    TowerCollection collection = new TowerCollection();
                    collection.title = info;
                    for(DataSnapshot data : stageDataSnapshot.getChildren()) {
                        String name = (String) data.getValue();
                        Log.d(TAG, "Collection" + "=" + info + ",name=" + name);
                        name = TranslateRefactor.refactor(name);
                        if (collection.monsters.contains(name) == false) {
                            TowerCollection.Monster mm = new TowerCollection.Monster(name);
                            collection.monsters.add(name);
                            collection.monsterlist.add(mm);
                        }
                    }

                    mTowerHistory.towerCollections.add(collection);
                }
                for (ROManager.DataEventListener listener : mDataEventListener) {
                    listener.OnTowerCollectionChanged(mTowerHistory);
                }
                mTowerCollectionReady = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled" + databaseError.toException());
            }
        });
        Log.d(TAG, "updateCollection-");
    }

    public void setDataEventListener(ROManager.DataEventListener event) { mDataEventListener.add(event); }
    public void setErrorEventListener(ROManager.OnErrorEventListener event) { mErrorEventListener.add(event); }
    public void setOnGuildEventListener(ROManager.OnGuildEventListener event) { mOnGuildEventListener.add(event); }
    public void removeDataEventListener(ROManager.DataEventListener event) { mDataEventListener.remove(event); }
    public void removeOnGuildEventListener(ROManager.OnGuildEventListener event) { mOnGuildEventListener.remove(event); }

    public GuildHistory getGuildHistory() { return mGuildHistory; }

    public void setMonsterIntoImage(String monsterName, ImageView imageview){
        // Looks the image up at monsters/<name>.png in storage, so monsterName must match the
        // stored file name exactly. Glide loads it through the Firebase loader and scales it to
        // 100 by 100 pixels.
        StorageReference storageReference = mStorage.child("monsters/"+ monsterName +".png");

        Glide.with(mContext)
                .using(new FirebaseImageLoader())
                .load(storageReference)
                .override(100,100).into(imageview);

    }

    /**
     * Overwrites the app-private file each time, encoding the bytes in the platform default
     * charset. Open and write errors are only printed.
     */
    void writeFile(String data, String filename) {
        try{
            FileOutputStream outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);

            outputStream.write(data.getBytes());

            outputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's lines joined without separators, or null when the file is missing or
     * unreadable. Dropping the newlines does not change the JSON cache, since JSON ignores
     * whitespace between tokens.
     */
    String readFile(String filename) {
        try{

            InputStreamReader inputStreamReader = new InputStreamReader(mContext.openFileInput(filename));

            BufferedReader bufferedReader= new BufferedReader(inputStreamReader);

            StringBuilder stringBuilder = new StringBuilder();
            String line = null;

            while ( (line=bufferedReader.readLine())!=null ){

                stringBuilder.append(line);

            }
            bufferedReader.close();

            return stringBuilder.toString();

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the cached payload first, so tower data and fwsLastUpdateTime are in place before the
     * network request. On a first run the file is missing and only the request runs. Parsing the
     * cache notifies no listeners.
     */
    void updateFSWDatabase() {
        String data = readFile(TOWER_DATA_FILENAME);
        if (data != null) {
            parserFromJsonToTowerData(data);
        }
        postDataFromFws();
    }

    /**
     * Returns true only when a full payload was parsed. A statusCode of 2 returns false and leaves
     * the current fws data as it is. Any other status clears the fws fields and rebuilds them from
     * towerInfo/<channel>/<stage>[] entries, each read for its NameZh.
     */
    boolean parserFromJsonToTowerData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int statusCode = json.getInt("statusCode");
            if ( statusCode == 2) {
                Log.d(TAG, "data already update to date");
                return false;
            }
            Log.d(TAG, "update to tower date");
            // Clearing happens before towerInfo is read, so a JSONException after this point
            // leaves fwsChannels empty or partly filled and returns false.
            mTowerHistory.fwsDataCount = 0;
            mTowerHistory.fwsChannels.clear();
            JSONObject info = json.getJSONObject("towerInfo");
            Iterator<String> channelKeys = info.keys();
            mTowerHistory.fwsLastUpdateTime = json.getString(RO_FSW_LAST_UPDATE_TIME);
            mTowerHistory.fwsStartDate = json.getString(RO_FSW_START_DATE);

            while (channelKeys.hasNext()) {
                String channel = channelKeys.next();
                JSONObject jsonStage = info.getJSONObject(channel);
                Iterator<String> stageListKeys = jsonStage.keys();
                TowerChannel tChannel = new TowerChannel();
                tChannel.channel = channel;
                mTowerHistory.fwsChannels.add(tChannel);
                while (stageListKeys.hasNext()) {
                    String stage = stageListKeys.next();
                    TowerStage tStage = new TowerStage(Integer.parseInt(stage));
                    JSONArray arrStage = jsonStage.getJSONArray(stage);
                    for (int i = 0; i < arrStage.length(); i++) {
                        JSONObject jsonData = arrStage.getJSONObject(i);
                        String name = jsonData.getString("NameZh");
                        name = TranslateRefactor.refactor(name);
                        tStage.monsters.add(name);
                    }
                    tChannel.addStage(tStage);
                    // Counts stages, not monsters, unlike fbDataCount. A towerInfo with one
                    // channel holding stages 1 and 2 gives 2, whatever the monster counts.
                    mTowerHistory.fwsDataCount++;
                }
            }

            Log.d(TAG, "mTowerHistory.fwsDataCount=" + mTowerHistory.fwsDataCount);
        } catch(JSONException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Runs on the caller's thread: the main thread when called from database callbacks, and
     * ROManagerThread when called from postDataFromFws.
     */
    void notifyHistoryChanged() {
        for (DataEventListener listener : mDataEventListener) {
            listener.OnTowerHistoryChanged(mTowerHistory);
        }
    }

    /**
     * While offline it reschedules itself every 1000 ms on the background handler, with no retry
     * limit. Once connected it makes one blocking request and does not retry if that request
     * fails.
     */
    void postDataFromFws() {
        if (!isNetworkConnected()) {
            Log.d(TAG, "request data after 1000ms");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postDataFromFws();
                }
            }, 1000);
        }
        else {
            Log.d(TAG, "request data from fws");
            OkHttpClient client = new OkHttpClient();

            // Sends the last update time taken from the cache or the previous response, which lets
            // the server answer statusCode 2 when nothing has changed.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(RO_FSW_LAST_UPDATE_TIME, mTowerHistory.fwsLastUpdateTime)
                    .build();

            Request request = new Request.Builder()
                    .header(USER_AGENT, APP_AGENT)
                    .url(System.getProperty("ragnarokquery.fwsUrl", RO_FSW_URL))
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                String data = response.body().string();
                // The response is cached and announced only when it parsed as a full payload, so
                // the file never holds a statusCode 2 reply.
                if (parserFromJsonToTowerData(data)) {
                    writeFile(data, TOWER_DATA_FILENAME);
                    notifyHistoryChanged();
                }
            } catch (IOException e) {
                Log.d(TAG, "request data fail");
                e.printStackTrace();
            }
        }
    }

    /**
     * Having no active network counts as disconnected.
     */
    private boolean isNetworkConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        return networkInfo == null ? false : networkInfo.isConnected();
    }

    /**
     * Reads guild/<date>/<level>/<entry> and rebuilds guildLevels on each snapshot. It always
     * returns false, and init ignores the result.
     */
    private boolean updateGuild() {
        Log.d(TAG, "updateGuild+");

        mGuild = mDatabase.child("guild").child(mGuildHistory.date);
        mGuild.keepSynced(true);
        mGuild.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                mGuildHistory.guildLevels.clear();

                for (DataSnapshot dLevelList : snapshot.getChildren()) {
                    String level = dLevelList.getKey();
                    for (DataSnapshot dLevel : dLevelList.getChildren()) {
                        // Entries lacking title, updateTime or map are skipped. author is optional
                        // and falls back to the text null.
                        if (dLevel.child("title").getValue() == null ||
                                dLevel.child("updateTime").getValue() == null ||
                                dLevel.child("map").getValue() == null) {
                            Log.e(TAG, "invalid level=" + dLevel);
                            continue;
                        }

                        GuildLevel guildLevel = new GuildLevel();
                        mGuildHistory.guildLevels.add(guildLevel);

                        if (dLevel.child("author").getValue() != null) {
                            guildLevel.author = (String)dLevel.child("author").getValue();
                        }
                        else {
                            guildLevel.author = "null";
                        }
                        guildLevel.title = (String)dLevel.child("title").getValue();
                        guildLevel.level = level;

                        // Going through toString accepts an updateTime stored either as a number
                        // or as numeric text.
                        guildLevel.updateTime = Long.parseLong(dLevel.child("updateTime").getValue().toString());
                        Iterator<DataSnapshot> itMap = dLevel.child("map").getChildren().iterator();

                        while (itMap.hasNext()) {
                            GuildMap map = new GuildMap();
                            DataSnapshot dMap = itMap.next();
                            String keyIndex = dMap.getKey();
                            // monster and exit use the same index keys as map, so each map finds
                            // its objects by its own key; when none are stored, its lists stay
                            // empty.
                            DataSnapshot dMonster = dLevel.child("monster").child(keyIndex);
                            DataSnapshot dExit = dLevel.child("exit").child(keyIndex);
                            // type is the value of the first child under the map entry.
                            map.type = (String)dMap.getChildren().iterator().next().getValue();

                            /* add monster */
                            if (dMonster.getValue()!=null) {
                                Iterator<DataSnapshot> itMonster = dMonster.getChildren().iterator();
                                while (itMonster.hasNext()) {
                                    DataSnapshot m = itMonster.next();
                                    GuildMap.MapObject object = new GuildMap.MapObject();
                                    object.location = (String)m.getValue();
                                    object.title = m.getKey();
                                    map.monster.add(object);
                                }
                            }

                            /* add exit */
                            if (dExit.getValue()!=null) {
                                Iterator<DataSnapshot> itExit = dExit.getChildren().iterator();
                                while (itExit.hasNext()) {
                                    DataSnapshot e = itExit.next();
                                    GuildMap.MapObject object = new GuildMap.MapObject();
                                    object.location = (String)e.getValue();
                                    object.title = e.getKey();
                                    map.exit.add(object);
                                }
                            }

                            guildLevel.maps.add(map);
                            // Called once per map, after that map is added to the level.
                            guildLevel.updateGuildHealth(mGuildHistory.date,level, dLevel.getKey());
                        }
                    }
                }

                // Listeners receive the shared GuildHistory once per snapshot, after all levels
                // have been rebuilt.
                for (OnGuildEventListener listener : mOnGuildEventListener) {
                    listener.onGuildUpdate(mGuildHistory);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        Log.d(TAG, "updateGuild-");
        return false;
    }

    /**
     * Returns an empty string while signed out, otherwise the current user's uid.
     */
    public String getUserId() {
        return mUserUid;
    }
}
