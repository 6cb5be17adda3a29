// Stand-in for JPush's Android client, a push service whose SDK isn't served: it logs what it is
// given under the tag JPush and answers 0 (success) through the callback.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPush";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        Log.i(TAG, "alias " + alias + " tags " + tags);
        // Answers at once here, whereas JPush's client answers later, after its server replies.
        callback.gotResult(0, alias, tags);
    }
}
