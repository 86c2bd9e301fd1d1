/*
 * Callback that receives the playback speed the user chose, as a string.
 */
package app.play.dialog

interface SpeedSelectListener {
    fun onSpeedSelected(speed: String)
}
