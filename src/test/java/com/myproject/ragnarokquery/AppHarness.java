/*
 * Base for the Robolectric app tests. Before each test it clears the singletons, starts the stub
 * server serving the tower reply and store version from files in a temporary folder, and loads DB
 * into the Firebase database. Subclasses call launch to start MainActivity past the splash, drive
 * it with click, screen and waitFor, and read or sign in with valueAt and signIn. The main looper
 * only advances when idle or waitFor runs it, so each step that posts work is followed by one of
 * them.
 */
package com.myproject.ragnarokquery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.myproject.ragnarokquery.fragment.DatabaseInfoFragment;
import com.myproject.ragnarokquery.fragment.GuildFragment;
import com.myproject.ragnarokquery.fragment.GuildLevelShareFragment;
import com.myproject.ragnarokquery.fragment.GuildMapFragment;
import com.myproject.ragnarokquery.fragment.HistoryFragment;
import com.myproject.ragnarokquery.fragment.SettingFragment;
import com.myproject.ragnarokquery.fragment.SplashFragment;
import com.myproject.ragnarokquery.fragment.TowerChannelsFragment;
import com.myproject.ragnarokquery.fragment.TowerCollectionFragment;
import com.myproject.ragnarokquery.fragment.TowerStageFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app as its host does: the stub server answers the tower API and the store page from
 * this test's files, and the database stand-in holds this test's data. Singletons are dropped
 * before each test so that no state is shared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Data loaded for every test: a limit version of 1.0.5 matching the default store version, one
     * tower list, two tower collections, and the guild levels level040 and level060 under 20180115
     * with matching guildHealth entries. keyB has no author field.
     */
    static final String DB = "{'system':{'limitVersionAndroid':'1.0.5','messageNewAndroid':'請更新'},"
            + "'towerData':{'rangeToDate':'20180301'},"
            + "'towerList':{'20180301':{'A':{'1':[{'NameZh':'波利'}],'2':[{'NameZh':'虎王'},{'NameZh':'波利'}]},"
            + "'B':{'1':[{'NameZh':'蜂后'}]}}},"
            + "'towerCollection':[{'title':'MVP','type':'mvp','stages':['10'],'monsters':['虎王','月夜貓']},"
            + "{'title':'迷你','type':'mini','stages':['1','2','3'],'monsters':['波利','蜂后','歌布林']}],"
            + "'guild':{'20180115':{'level040':{'keyA':{'title':'T1','author':'u1','updateTime':1516003200000,"
            + "'map':{'0':{'guildmap3':'guildmap3'},'1':{'guildmap0':'guildmap0'}},'monster':{'0':{'中':'4'}},"
            + "'exit':{'0':{'下':'7'}}}},'level060':{'keyB':{'title':'T2','updateTime':1516003200001,"
            + "'map':{'0':{'guildmap1':'guildmap1'}}}}}},"
            + "'guildHealth':{'20180115':{'level040':{'keyA':{'like':3,'unlike':1}},"
            + "'level060':{'keyB':{'like':0,'unlike':0}}}}}";
    /**
     * Reply the stub server gives for the tower API: status 1, with channels A and B of three
     * stages each.
     */
    static final String TOWER = "{'statusCode':1,'lastUpdateTs':'100','startDate':'2018-03-01','towerInfo':{"
            + "'A':{'1':[{'NameZh':'波利'}],'2':[{'NameZh':'歌布林'}],'3':[{'NameZh':'蜂后'}]},"
            + "'B':{'1':[{'NameZh':'蜂后'}],'2':[{'NameZh':'波利'}],'3':[{'NameZh':'波利'}]}}}";

    /**
     * Holds the files the stub server reads; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity activity;
    ActivityController<MainActivity> controller;

    @Before
    public void startStandIns() throws Exception {
        // The singletons are cleared first, so the database loaded below is the fresh instance the
        // app will get.
        dropSingletons();
        StubServer.start();
        serveTower(TOWER);
        // Equal to DB's limit version, so by default neither the limit dialog nor the update
        // dialog appears.
        serveStoreVersion("1.0.5");
        FirebaseDatabase.getInstance().load(json(DB));
    }

    /**
     * Every test's application builds a ROManager, also in tests that don't run this harness, so
     * the singletons are dropped before each test rather than after it.
     */
    static void dropSingletons() throws Exception {
        ROManager.Release();
        // Sets to null each static field whose type is its own declaring class, the form a lazily
        // built shared instance takes. Static fields of other types keep their values.
        Class<?>[] singletons = {BitmapHelper.class, FirebaseDatabase.class, FirebaseAuth.class,
                FirebaseStorage.class, SplashFragment.class, TowerCollectionFragment.class,
                TowerStageFragment.class, TowerChannelsFragment.class, DatabaseInfoFragment.class,
                HistoryFragment.class, GuildFragment.class, GuildMapFragment.class,
                GuildLevelShareFragment.class, SettingFragment.class};
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Single quotes stand for double quotes, to keep the data readable. */
    static String json(String data) {
        // An apostrophe inside a value would also become a double quote, so the data must contain
        // none.
        return data.replace('\'', '"');
    }

    void serveTower(String data) throws Exception {
        // The stub server reads the file it is given, so a test can call this again before launch
        // to change the reply.
        StubServer.towerData = write("tower.json", json(data));
    }

    void serveStoreVersion(String version) throws Exception {
        StubServer.storeVersion = write("store.txt", version);
    }

    File write(String name, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts MainActivity and waits until the collection screen follows the splash. */
    MainActivity launch() throws Exception {
        // setup runs create, start and resume, so onCreate has already posted the first splash
        // check when waitFor starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> screen() instanceof TowerCollectionFragment);
        return activity;
    }

    /** Closes the activity, as Back on its first screen does, and starts it again. */
    MainActivity relaunch() throws Exception {
        // The full lifecycle runs down to destroy, so onDestroy removes the pending splash check
        // before a new activity is built. The singletons survive this, unlike between tests.
        controller.pause().stop().destroy();
        return launch();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.realContent);
    }

    /** Runs the main looper, and lets background threads work, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time. On timeout the final check fails the test with the
        // message below.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
            // Real sleep gives the stub server and other background threads time to work, which
            // idling the looper doesn't.
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    static void idle() {
        // Advances the main looper's clock by 50 ms and runs whatever falls due, so a 500 ms
        // delayed post needs ten calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** A Google ID token as the sign-in screen returns it: a JWT with the user's claims. */
    static String idToken(String uid, String name, String email) {
        // A quote in any argument would break the JSON once json replaces it.
        String claims = json("{'sub':'" + uid + "','name':'" + name + "','email':'" + email + "'}");
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Header and claims are base64url without padding; the third part is the fixed text sig,
        // so only the claims carry the user's data.
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /** The value stored at a database path, as a listener gets it. */
    static Object valueAt(String path) {
        final Object[] value = {null};
        // The listener stays registered after return. The result is whatever arrived during one
        // idle, or null if nothing did.
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    static void signIn(String uid) {
        // Signs in directly through Firebase with a built token, without the Google sign-in screen
        // that MainActivity starts.
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential(idToken(uid, "Name", "e@x"), null));
        idle();
    }
}
