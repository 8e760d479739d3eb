// Stand-in for the sound-wave Wi-Fi setup library's data encoder (voice.*, native library voiceRecog):
// a string becomes the hex text of its bytes, made by the installed StringEncoder.
package voice.encoder;

import voice.StringEncoder;

public class DataEncoder {
    private static StringEncoder sEncoder;

    public static void setStringEncoder(StringEncoder encoder) {
        sEncoder = encoder;
    }

    public static String encodeString(String s) {
        byte[] bytes = sEncoder == null ? s.getBytes() : sEncoder.string2Bytes(s);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
