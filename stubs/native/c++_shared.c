/*
 * Stand-in for the C++ runtime libc++_shared.so that ukingjnic loads before BraneNor_STBProxy:
 * the stand-in module is plain C, so this library is empty.
 */
