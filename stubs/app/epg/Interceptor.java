// Stand-in for the outside HTTP library's interceptor contract.
package app.epg;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
    }
}
