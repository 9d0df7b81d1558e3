/*
 * Tests AccountCache against the activity's preferences. A stored active email plus its JSON
 * details gives an account, and any missing or unreadable entry gives none. Clearing removes the
 * active entry and both per-account entries.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AccountCacheTest {
    private static final String EMAIL = "player@example.com";
    // The entries AccountCache reads and clears, spelled as it spells them.
    private static final String ACTIVE_ENTRY = UnityPlayerActivity.adjustValue("0A150B001B0D13221D011701043D08000B3B00310E0201140911");
    private static final String DETAILS_ENTRY = UnityPlayerActivity.adjustValue("091F02060204340C15003903200D0208101C1A") + UnityPlayerActivity.adjustValue("54") + EMAIL;
    /**
     * A second per-account entry, stored so its removal by clearAccount can be checked.
     */
    private static final String OTHER_ENTRY = UnityPlayerActivity.adjustValue("091F02060204340C150039032E1E150E0A1C1D") + UnityPlayerActivity.adjustValue("54") + EMAIL;

    private UnityPlayerActivity activity;
    private SharedPreferences prefs;

    /** The cache is kept for the process, while each test has its own preferences. */
    @After
    public void forgetCache() throws Exception {
        // With the singleton cleared, the next getInstance reads this test's preferences instead
        // of an earlier activity's.
        Field instance = AccountCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Also runs before each test, in case another test class left the cache set.
        forgetCache();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        prefs = activity.getSharedPreferences(UnityPlayerActivity.adjustValue("0D1F004F090E08021E0B5E0C0F0A13080C164017001240120E021C071E"), 0);
    }

    private void store(String active, String details) {
        // commit writes synchronously, and putString with null removes that key, so store(null,
        // ...) leaves the entry absent.
        prefs.edit().putString(ACTIVE_ENTRY, active).putString(DETAILS_ENTRY, details).putString(OTHER_ENTRY, "{}").commit();
    }

    @Test
    public void storedAccountIsReadBack() {
        store(EMAIL, "{\"email\":\"" + EMAIL + "\",\"obfuscatedIdentifier\":\"1\",\"expirationTime\":\"0\",\"grantedScopes\":[]}");

        assertEquals(EMAIL, AccountCache.getInstance(activity).getAccount().getEmail());
    }

    @Test
    public void missingOrBrokenEntriesGiveNoAccount() {
        // With no active email, there is nothing to look up.
        store(null, "{}");
        assertNull(AccountCache.getInstance(activity).getAccount());

        // The active email is set but its details are missing.
        store(EMAIL, null);
        assertNull(AccountCache.getInstance(activity).getAccount());

        // The details are present but not JSON, and getAccount returns null instead of throwing.
        store(EMAIL, "not json");
        assertNull(AccountCache.getInstance(activity).getAccount());
    }

    @Test
    public void clearAccountRemovesTheActiveAndBothPerAccountEntries() {
        // Clearing does not depend on valid details, so {} is enough.
        store(EMAIL, "{}");

        AccountCache.getInstance(activity).clearAccount();

        // An empty map shows that OTHER_ENTRY was removed too, not only the active and details
        // entries.
        assertEquals(0, prefs.getAll().size());
    }
}
