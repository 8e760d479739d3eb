// Stand-in for the sound-wave Wi-Fi setup library's string encoder interface (voice.*, native library voiceRecog).
package voice;

public interface StringEncoder {
    byte[] string2Bytes(String string);

    String bytes2String(byte[] in, int offset, int length);
}
