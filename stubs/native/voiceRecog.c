/* Stand-in for the native library libvoiceRecog.so: empty, so that System.loadLibrary("voiceRecog") succeeds on this host.
   Its Java face is written in stubs/. */
