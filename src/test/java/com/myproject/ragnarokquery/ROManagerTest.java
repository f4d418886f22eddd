/*
 * Robolectric tests of ROManager, the app-wide instance that downloads tower data into a
 * TowerHistory, caches the download in a file and reads monster collections. Each test starts the
 * activity with launch() and then polls with waitFor, because the loading finishes later than the
 * call that starts it. The cache test depends on its order of steps: the first download must be
 * written before the test overwrites the file, so that the later server answers can be judged
 * against a known file. The last test checks that Create swaps in a fresh instance and that
 * Release drops it.
 */
package com.myproject.ragnarokquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.myproject.ragnarokquery.data.TowerCollection;
import com.myproject.ragnarokquery.data.TowerHistory;
import com.myproject.ragnarokquery.view.TowerCollectionView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ROManagerTest extends AppHarness {

    /**
     * Reads the whole file as UTF-8 so that cached Chinese names compare equal to the JSON text.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fwsDownloadIsCachedAndAnUnchangedAnswerKeepsTheCache() throws Exception {
        launch();
        ROManager manager = ROManager.Instance(activity);
        TowerHistory history = manager.getTowerHistory();
        // The download is expected to be written to this file in the activity's files directory.
        File cache = new File(activity.getFilesDir(), "list_boss_data.json");
        // Polls for both the file and the parsed count; six is the number of entries the test
        // expects from the TOWER fixture.
        waitFor(() -> cache.exists() && history.fwsDataCount == 6);
        // The cache must hold exactly the served JSON, with nothing reformatted.
        assertEquals(json(TOWER), read(cache));
        assertEquals("A", history.fwsChannels.get(0).channel);
        assertEquals(Arrays.asList("哥布靈"), history.fwsChannels.get(0).stages.get(1).monsters);

        // Same lastUpdateTs, so the server answers statusCode 2: the cached data stays in use.
        String cached = json(TOWER).replace("2018-03-01", "cached");
        // Writes a marked copy over the cache so the test can tell a re-read of the file from a
        // fresh download.
        Files.write(cache.toPath(), cached.getBytes(StandardCharsets.UTF_8));
        manager.updateFSWDatabase();
        // The marked start date can only come from the edited file, so the statusCode 2 answer
        // made the manager load the cache.
        assertEquals("cached", history.fwsStartDate);
        assertEquals(cached, read(cache));

        // An answer without the tower data is refused and the cache stays as it was.
        serveTower("{'statusCode':1,'lastUpdateTs':'300'}");
        manager.updateFSWDatabase();
        // The file still holds the marked copy, so the refused answer was not written to disk.
        assertEquals(cached, read(cache));
    }

    @Test
    public void fwsDownloadWaitsForTheNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the active network so it can be restored after the offline phase.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        TowerHistory history = ROManager.Instance(activity).getTowerHistory();
        // Runs the main looper 40 times with 5 ms pauses, about 200 ms in all, to give any
        // download the chance to start while offline; none may arrive.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(5);
        }
        assertEquals(0, history.fwsChannels.size());
        // Restoring the network must let the waiting download go ahead and deliver both channels.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        waitFor(() -> history.fwsChannels.size() == 2);
    }

    @Test
    public void bothSourcesMergeWithFwsFirst() throws Exception {
        launch();
        TowerHistory history = ROManager.Instance(activity).getTowerHistory();
        waitFor(() -> history.fwsChannels.size() == 2 && history.channels.size() == 2);
        // The two flags are OR-ed together, so chooseChannels receives the merge of both sources.
        history.setDataBase(TowerHistory.DATABASE_FIREBASE | TowerHistory.DATABASE_FWS);
        assertEquals(2, history.chooseChannels.size());
        assertEquals(3, history.chooseChannels.get(0).stages.size());
        assertEquals(Arrays.asList("哥布靈"), history.chooseChannels.get(0).stages.get(1).monsters);

        // The left toolbar button opens the database screen, where both select marks show because
        // both sources are chosen.
        click(activity.getToolbarLeftButton());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.databaseFbSelectImageView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.databaseFwsSelectImageView).getVisibility());
    }

    @Test
    public void updateCollectionShowsMonsterCollections() throws Exception {
        FirebaseDatabase.getInstance().load(json(DB.replace("'towerData'",
                "'monsterCollection':{'夜':['歌布林','波利','哥布林']},'towerData'")));
        launch();
        ROManager.Instance(activity).updateCollection();
        TowerCollectionView view = (TowerCollectionView) activity.findViewById(R.id.conditionTowerCollectionView);
        waitFor(() -> view.getChildCount() == 2);
        assertEquals("夜", ((TextView) view.getChildAt(0)).getText().toString());
        TowerCollection collection = ROManager.Instance(activity).getTowerHistory().towerCollections.get(0);
        // Three names go in and two come out: the first is stored in its refactored spelling, 波利
        // is kept, and the third is absent.
        assertEquals(Arrays.asList("哥布靈", "波利"), collection.monsters);
    }

    @Test
    public void createStartsANewLoadingInstanceAndReleaseDropsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ROManager first = ROManager.Instance(app);
        // Create must replace the instance that Instance returns, not reuse the first one.
        ROManager.Create(app);
        ROManager created = ROManager.Instance(app);
        assertNotSame(first, created);
        // The new instance has to finish loading its two collections by itself before it is
        // released.
        waitFor(() -> created.mTowerCollectionReady && created.getTowerHistory().towerCollections.size() == 2);
        ROManager.Release();
        // After Release, Instance builds yet another object.
        assertNotSame(created, ROManager.Instance(app));
    }
}
