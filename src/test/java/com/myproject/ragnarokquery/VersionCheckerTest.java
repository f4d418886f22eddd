/*
 * Calls VersionChecker's private versionCompare through reflection and checks that it returns true
 * only when the second version is numerically higher. The parts are compared as numbers, so 1.10
 * beats 1.9. An extra trailing part, equal versions and a non-numeric part all give false.
 */
package com.myproject.ragnarokquery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    @Test
    public void storeVersionIsNewerOnlyByANumericallyHigherPart() throws Exception {
        Method newer = VersionChecker.class.getDeclaredMethod("versionCompare", String.class, String.class);
        newer.setAccessible(true);
        VersionChecker checker = new VersionChecker(RuntimeEnvironment.getApplication());
        assertTrue((Boolean) newer.invoke(checker, "1.9", "1.10"));
        assertFalse((Boolean) newer.invoke(checker, "1.10", "1.9"));
        assertFalse((Boolean) newer.invoke(checker, "2.0", "1.9"));
        assertFalse((Boolean) newer.invoke(checker, "1.2", "1.2.1"));
        assertFalse((Boolean) newer.invoke(checker, "1.0.5", "1.0.5"));
        assertFalse((Boolean) newer.invoke(checker, "1.0", "1.x"));
    }
}
