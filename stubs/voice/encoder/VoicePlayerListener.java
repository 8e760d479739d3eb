// Stand-in for the sound-wave Wi-Fi setup library's player listener (voice.*, native library voiceRecog).
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
