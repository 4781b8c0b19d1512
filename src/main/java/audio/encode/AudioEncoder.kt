package audio.encode

/**
 * An encoder that writes the audio track of a [Muxer] (see [AudioMixEncoder]).
 */
interface AudioEncoder
