/*
 * Reads an InputStream into a String by one of four strategies chosen in readStream. It also
 * checks signed server responses of the form "<unsigned>;<hex signature>" against
 * AppConstants.SIGNATURE_KEY and a one-time code. Every reader swallows exceptions and returns
 * null on failure.
 */
package app.soap;

import br.com.dalmevio.android.legacy.LegacyUtil;
import br.com.dalmevio.android.type.ServerResponseValidationStatus;
import org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

public class DataValidator {

    //region IO Helpers

    public static String readStream(InputStream is, int option) {
        // Option 1 decodes the raw bytes as UTF-8, 2 joins lines up to the first empty one, and 3
        // joins all lines. Any other value, such as 0, uses readChunks.
        switch (option) {
            case 1:
                return readUtf8(is);
            case 2:
                return readLines(is);
            case 3:
                return readJoinedLines(is);
            default:
                return readChunks(is);
        }
    }

    public static String readUtf8(InputStream is) {
        try {
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                sb.write(buffer, 0, read);
            }
            // All bytes are buffered first and decoded once, so multi-byte UTF-8 characters split
            // across 1024-byte reads stay intact.
            return sb.toString("UTF-8");
        } catch (Exception excp) {
        }
        return null;
    }

    public static String readLines(InputStream is) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String data = "";
            int lines = 0;
            do {
                // At most 500 lines are read. Reading also stops at end of stream or at the first
                // empty line, and lines are concatenated without separators: "a\nb\n\nc" gives
                // "ab". Uses the platform default charset.
                if (lines++ >= 500) break;
                String part = reader.readLine();
                if (part == null) break;
                if (part.length() == 0) break;
                data += part;
            } while (true);
            reader.close();
            return data;
        } catch (Exception excp) {
        }
        return null;
    }

    public static String readJoinedLines(InputStream is) {
        try {
            // All lines are concatenated with their line breaks removed, so "a\nb" gives "ab".
            return new BufferedReader(new InputStreamReader(is)).lines().collect(Collectors.joining());
        } catch (Exception excp) {
        }
        return null;
    }

    // Reads up to 100 chunks of 32000 chars, stopping at end of stream or at a NUL char.
    public static String readChunks(InputStream is) {
        try {
            String data = "";
            int chunkSize = 32000;
            int read = 0;

            BufferedReader reader = new BufferedReader(new InputStreamReader(is), chunkSize);
            int[] chunks = new int[chunkSize + 1];
            boolean eof = false;

            for (int partLen = 0; partLen < 100; partLen++) {
                chunks[0] = 0;

                int pos = 0;
                while (pos < chunkSize) {
                    int item = reader.read();
                    // Only positive values are kept; a NUL (0) and end of stream (-1) both end
                    // reading.
                    if (item > 0) {
                        chunks[pos] = item;
                        pos++;
                    } else {
                        chunks[pos] = 0;
                        pos++;
                        chunks[pos] = 0;
                        // pos has already moved past the terminator slot, so read - 1 is the count
                        // of characters kept from this chunk. For "abc" then end of stream, read
                        // is 4 and three characters are appended; a read of 1 means the chunk was
                        // empty.
                        read = pos;
                        eof = true;
                        break;
                    }
                }

                if (!eof) {
                    chunks[chunkSize] = 0;
                    // A full chunk of 32000 characters is appended and another starts. After 100
                    // full chunks the loop ends without looking for more input, which caps the
                    // result at 3,200,000 characters.
                    data += new String(chunks, 0, chunkSize);
                } else {
                    if (read == 1) {
                        if (data != null) {
                            data += "";
                        }
                    } else {
                        data += new String(chunks, 0, read - 1);
                    }
                    break;
                }
            }
            reader.close();
            return data;
        } catch (Exception excp) {
        }
        return null;
    }

    //endregion

    //region Verification

    public static ServerResponseValidationStatus verify(String responseStr, String otp) {
        if (StringUtils.isBlank(responseStr))
            return ServerResponseValidationStatus.BLANK_OR_NULL;

        if (!StringUtils.contains(responseStr, ";"))
            return ServerResponseValidationStatus.INVALID_FORMAT;

        // StringUtils.split drops empty tokens, so "a;;b" yields ["a", "b"]. Any parts after the
        // second are ignored.
        String[] parts = StringUtils.split(responseStr, ";");
        if (parts.length < 2)
            return ServerResponseValidationStatus.INVALID_FORMAT;
        String unsignedPart = parts[0];
        String signedPart = parts[1];

        // The signature covers the unsigned part's default-charset bytes. The signed part is hex,
        // and null means it could not be decoded.
        byte[] challenge = unsignedPart.getBytes();
        byte[] signed = ResponseParser.decodeToBytes(signedPart);

        if (signed == null) {
            return ServerResponseValidationStatus.INVALID_SIGNED_DATA;
        }

        // validate its signature
        if (!LegacyUtil.verifySignature(challenge, signed, AppConstants.SIGNATURE_KEY)) {
            return ServerResponseValidationStatus.INVALID_SIGNED_DATA;
        }

        if (!StringUtils.contains(unsignedPart, "-"))
            return ServerResponseValidationStatus.INVALID_UNSIGNED_DATA;

        // check OTP
        String token = StringUtils.split(unsignedPart, "-")[1];
        if (otp.equals(token)) {
            return ServerResponseValidationStatus.VALID_DATA;
        }

        return ServerResponseValidationStatus.INVALID_UNSIGNED_DATA;
    }

    //endregion
}
