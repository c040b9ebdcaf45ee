/*
 * Reads bytes into an okio Buffer, exposes a Timeout, and closes without throwing checked
 * exceptions.
 */
package app.epg;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
	long read(Buffer sink, long byteCount);
	Timeout timeout();
	@Override
	void close();
}
