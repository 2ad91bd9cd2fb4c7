/*
 * Declares an empty class with no fields, members or behavior.
 */
package ir.zalbebex.shared.data

class `AudioTrack$$ExternalSyntheticBackport0`
