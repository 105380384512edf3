/*
 * Process-wide singleton that creates a Volley request queue and a preference manager lazily, each
 * on its first use, and reuses them afterwards. getInstance returns the object recorded in
 * onCreate, so it gives null until the framework has created the application.
 */
package info.androidhive.playing11_team11app.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;
    private MyPreferenceManager pref;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static getInstance depends on this assignment, and so do the test helpers that store
        // the signed-in user through it.
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public MyPreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new MyPreferenceManager(this);
        }
        return pref;
    }

    /**
     * Only the first call builds the queue with Volley.newRequestQueue, which also starts it;
     * later requests go into that same queue.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mRequestQueue.add(req);
    }
}
