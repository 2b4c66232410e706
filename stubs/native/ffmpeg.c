/*
 * Stand-in for the player engine's codec library (libffmpeg), which is outside code that can't be
 * had. MainActivity only needs it present and loadable; the stand-in decodes nothing.
 */
int ffmpeg_stub_version(void) {
	return 1;
}
