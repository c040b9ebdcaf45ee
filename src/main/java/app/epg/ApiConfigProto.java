/*
 * Decodes the apiConfig reply from protobuf bytes by hand with CodedInputStream. parseFrom walks
 * the top-level tags and reads each map entry inside a length limit. It hands the nested value to
 * HostConfig.parse under a second limit. Parsed hosts go into the package-private map of
 * HostsField, which callers see only as an unmodifiable view. Unknown fields are skipped at every
 * level.
 */
package app.epg;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The apiConfig answer in protobuf's wire format:
 * <pre>
 * message ApiConfigResponse { int32 status = 1; map&lt;string, HostConfig&gt; hosts = 2; }
 * message HostConfig { string host = 1; int32 status = 2; }
 * </pre>
 */
public final class ApiConfigProto {

    public static final class ApiConfigResponse {
        public int status;
        public final HostsField hosts = new HostsField();

        public HostsField internalGetHosts() {
            return hosts;
        }

        public static ApiConfigResponse parseFrom(InputStream stream) throws IOException {
            CodedInputStream input = CodedInputStream.newInstance(stream);
            ApiConfigResponse response = new ApiConfigResponse();
            // readTag returns 0 at the end of the stream, which ends the loop. Tag 8 is field 1 as
            // a varint and tag 18 is field 2, length-delimited; a tag is the field number shifted
            // left three bits plus the wire type.
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                if (tag == 8) {
                    response.status = input.readInt32();
                } else if (tag == 18) {
                    // Each map entry is its own length-delimited message. The pushed limit makes
                    // readTag return 0 at the entry's end, so the inner loop stops there instead
                    // of reading into the next entry.
                    int limit = input.pushLimit(input.readRawVarint32());
                    // A missing key stays an empty string and a missing value stays an empty
                    // HostConfig. A repeated key replaces the earlier entry when it is put.
                    String key = "";
                    HostConfig value = new HostConfig();
                    for (int entryTag = input.readTag(); entryTag != 0; entryTag = input.readTag()) {
                        if (entryTag == 10) {
                            key = input.readString();
                        } else if (entryTag == 18) {
                            int valueLimit = input.pushLimit(input.readRawVarint32());
                            value = HostConfig.parse(input);
                            input.popLimit(valueLimit);
                        } else {
                            input.skipField(entryTag);
                        }
                    }
                    input.popLimit(limit);
                    response.hosts.map.put(key, value);
                } else {
                    input.skipField(tag);
                }
            }
            return response;
        }
    }

    public static final class HostConfig {
        public String host = "";
        public int status;

        public String getHost() {
            return host;
        }

        /**
         * Reads until readTag returns 0, so the caller must first push a limit at the value's end.
         * Tag 10 is field 1 as a string and tag 16 is field 2 as a varint.
         */
        static HostConfig parse(CodedInputStream input) throws IOException {
            HostConfig config = new HostConfig();
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                if (tag == 10) {
                    config.host = input.readString();
                } else if (tag == 16) {
                    config.status = input.readInt32();
                } else {
                    input.skipField(tag);
                }
            }
            return config;
        }
    }

    public static final class HostsField {
        /**
         * Only parseFrom in this file fills this map; getMap hands out a read-only view of it.
         */
        final Map<String, HostConfig> map = new LinkedHashMap<>();

        public Map<String, HostConfig> getMap() {
            return Collections.unmodifiableMap(map);
        }
    }
}
