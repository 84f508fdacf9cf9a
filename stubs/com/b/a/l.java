// Stand-in for Volley's RequestQueue (renamed com.b.a.l): each request goes to a queue of the served Volley jar.
package com.b.a;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class l {

    // the queue's reply cache
    public final Cache d;
    private final RequestQueue a;

    public l(RequestQueue queue) {
        a = queue;
        d = new Cache(queue.getCache());
    }

    /** Queues the request; Volley delivers the reply or the error on the main thread. */
    @SuppressWarnings("unchecked")
    public void a(final k request) {
        StringRequest volleyRequest = new StringRequest(request.a, request.b,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String reply) {
                        request.d.a(reply);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request.e.a(new r(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return request.c();
            }
        };
        volleyRequest.setShouldCache(request.g);
        volleyRequest.setTag(request.l);
        volleyRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return request.j.a();
            }

            @Override
            public int getCurrentRetryCount() {
                return request.j.b();
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                try {
                    request.j.a(new r(error));
                } catch (r noRetryLeft) {
                    throw error;
                }
            }
        });
        a.add(volleyRequest);
    }

    /** The queue's reply cache. */
    public static final class Cache {

        private final com.android.volley.Cache a;

        Cache(com.android.volley.Cache cache) {
            a = cache;
        }

        /** Empties the cache. */
        public void b() {
            a.clear();
        }
    }
}
