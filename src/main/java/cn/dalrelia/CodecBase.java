package cn.dalrelia;

/**
 * Base of the codecs: the caller's output array and how many bytes the last call wrote to it.
 */
abstract class CodecBase {
	byte[] output;
	int outputLength;
}
