/*
 * Process-wide singleton that reads and clears a cached Google sign-in account in a private
 * SharedPreferences file whose name comes from adjustValue. One preference holds the active
 * account value; a second key, built by joinKey from a prefix and that value, holds account JSON
 * that getAccount passes to GoogleSignInAccount.zab. All preference access goes through readString
 * and removeString under prefsLock, while creation of the singleton is guarded by instanceLock.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class AccountCache
{
	private static final Lock instanceLock = new ReentrantLock();
	
	private final Lock prefsLock = new ReentrantLock();
	@GuardedBy("instanceLock")
	private static AccountCache instance;
	
	@GuardedBy("prefsLock")
	private final SharedPreferences prefs;
	
	AccountCache(Context context)
	{
		prefs = context.getSharedPreferences(UnityPlayerActivity.adjustValue("0D1F004F090E08021E0B5E0C0F0A13080C164017001240120E021C071E"), 0);
	}
	
	/**
	 * The first caller's application context is kept, not an Activity, so the singleton does not
	 * hold on to a screen. Later contexts are ignored.
	 */
	public static AccountCache getInstance(Context context)
	{
		Preconditions.checkNotNull(context);
		instanceLock.lock();
	    try {
	      if (instance == null) {
	        instance = new AccountCache(context.getApplicationContext());
	      }
	      return instance;
	    } finally {
	      instanceLock.unlock();
	    }
	}
	
	private static final String joinKey(String field, String name) {
        // String.valueOf makes a null name count as the text "null", which append also writes, so
        // the capacity stays exact.
        int nameLen = String.valueOf(name).length();
        return new StringBuilder(field.length() + 1 + nameLen)
            .append(field).append(UnityPlayerActivity.adjustValue("54")).append(name).toString();
	}
	
	/**
	 * Returns null when there is no active value, no stored JSON, or the JSON fails to parse with
	 * JSONException.
	 */
	public GoogleSignInAccount getAccount() 
	{
		String activeAccountKey = readString(UnityPlayerActivity.adjustValue("0A150B001B0D13221D011701043D08000B3B00310E0201140911"));
		if (TextUtils.isEmpty(activeAccountKey)) return null;
		
		String accountDetailsJson = readString(joinKey(UnityPlayerActivity.adjustValue("091F02060204340C15003903200D0208101C1A"), activeAccountKey));
		if (accountDetailsJson == null) return null;
		
		GoogleSignInAccount acct = null;
		try 
		{
			acct = GoogleSignInAccount.zab(accountDetailsJson);
		}catch (JSONException ex)
		{
		
		}
		return acct;
	}
	
	protected final String readString(String key) {
	    prefsLock.lock();
	    try {
	      return prefs.getString(key, null);
	    } finally {
	      prefsLock.unlock();
	    }
	  }
	
	protected final void removeString(String key) {
	    prefsLock.lock();
	    try {
	      prefs.edit().remove(key).apply();
	    } finally {
	      prefsLock.unlock();
	    }
	  }
	
	public final void clearAccount() {
	    String activeAccountKey = UnityPlayerActivity.adjustValue("0A150B001B0D13221D011701043D08000B3B00310E0201140911");
	    // The active value is read before it is removed, because the per-account keys are built
	    // from it. Removal uses apply, which writes to disk asynchronously.
	    String currentActiveEmail = readString(activeAccountKey);
	    removeString(activeAccountKey);
	    if (TextUtils.isEmpty(currentActiveEmail)) {
	      return;
	    }
	    removeString(joinKey(UnityPlayerActivity.adjustValue("091F02060204340C15003903200D0208101C1A"), currentActiveEmail));
	    removeString(joinKey(UnityPlayerActivity.adjustValue("091F02060204340C150039032E1E150E0A1C1D"), currentActiveEmail));
	}
}
