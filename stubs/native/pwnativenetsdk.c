/* Stand-in for the native library libpwnativenetsdk.so: empty, so that System.loadLibrary("pwnativenetsdk") succeeds on this host.
   Its Java face is written in stubs/. */
