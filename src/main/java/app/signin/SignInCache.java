/*
 * Process-wide cache that reads the stored default Google sign-in account from a private
 * preferences file. getInstance creates the single instance under a static lock, using the
 * application context so no activity is held. getString guards each preference read with an
 * instance lock. getDefaultAccount looks up the default account key and then the JSON stored under
 * the prefixed key. It returns null when either is missing or GoogleSignInAccount.m throws
 * JSONException.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ml.planik.android.activity.collision.strings.PropertyKeys;

import util.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInCache
{
  private static SignInCache instance;
  private static final   Lock             instanceLock = new ReentrantLock();
  private final SharedPreferences prefs;
  private final          Lock             prefsLock    = new ReentrantLock();

  SignInCache(Context context)
  {
    prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
  }

  private static final String makeKey(String prefix, String suffix)
  {
    // Joins the parts with a colon, so prefix "p" and suffix "42" give "p:42".
    return prefix + ":" + suffix;
  }

  public static SignInCache getInstance(Context c)
  {
    Preconditions.checkNotNull(c);
    instanceLock.lock();
    try
    {
      if (instance == null)
      {
        instance = new SignInCache(c.getApplicationContext());
      }

      return instance;
    }
    finally
    {
      instanceLock.unlock();
    }
  }

  protected final String getString(String key)
  {
    prefsLock.lock();

    String content;
    try
    {
      content = prefs.getString(key, null);
    }
    finally
    {
      prefsLock.unlock();
    }
    return content;
  }

  public GoogleSignInAccount getDefaultAccount()
  {
    String accountKey = getString("defaultGoogleSignInAccount");
    if (!TextUtils.isEmpty(accountKey))
    {
      String json = getString(makeKey(PropertyKeys.accountKeyPrefix, accountKey));
      if (json != null)
      {
        try
        {
          return GoogleSignInAccount.m(json);
        }
        catch (JSONException e)
        {
          // quiet failure, the account stays null
        }
      }
    }
    return null;
  }
}
