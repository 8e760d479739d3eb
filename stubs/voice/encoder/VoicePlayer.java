// Stand-in for the sound-wave Wi-Fi setup library's player (voice.*, native library voiceRecog):
// it plays nothing; each play is reported as started and then as done, on a thread of its own.
package voice.encoder;

public class VoicePlayer {
    private VoicePlayerListener mListener;

    public void setListener(VoicePlayerListener listener) {
        mListener = listener;
    }

    public void setFreqs(int[] freqs) {
    }

    public void play(String data) {
        final VoicePlayerListener l = mListener;
        if (l == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                l.onPlayStart(VoicePlayer.this);
                l.onPlayEnd(VoicePlayer.this);
            }
        }, "VoicePlayer").start();
    }

    public void stop() {
    }
}
