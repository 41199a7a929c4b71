/* Stand-in for the map SDK's native library librenvinor_maps_sdk: empty, so that
   System.loadLibrary("renvinor_maps_sdk") finds a library to load. The SDK's work is done by the
   plain Java stand-ins in stubs/com/renvinor. */
