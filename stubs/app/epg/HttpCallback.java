// Stand-in for the outside HTTP library's asynchronous callback.
package app.epg;

import java.io.IOException;

public interface HttpCallback {
    void onFailure(HttpCall call, IOException e);

    void onResponse(HttpCall call, Response response);
}
