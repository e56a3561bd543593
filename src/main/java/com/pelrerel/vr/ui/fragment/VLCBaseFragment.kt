package com.pelrerel.vr.ui.fragment

import android.net.Uri
import androidx.fragment.app.Fragment
import com.pelrerel.vr.data.MakePictureChoiceData
import com.pelrerel.vr.data.VideoInfo
import java.io.File

/**
 * Contract for player fragments. It lets a host drive playback, sound, brightness, fullscreen and
 * control visibility without knowing the concrete player.
 */
abstract class VLCBaseFragment : Fragment() {
    abstract val videoInfo: VideoInfo?
    abstract val pictureChoice: MakePictureChoiceData
    abstract val videoUri: Uri?
    abstract val isPlaying: Boolean
    abstract val isControlsVisible: Boolean

    /**
     * Both setVideoFile and setSourcePath accept null.
     */
    abstract fun setVideoFile(videoFile: File?)
    abstract fun setSourcePath(sourcePath: String?)
    abstract fun setPictureChoice(pictureChoice: MakePictureChoiceData)
    abstract fun seekTo(position: Int)
    abstract fun togglePlayPause()
    abstract fun setMuted(isMuted: Boolean)
    abstract fun setVolume(volume: Int)
    abstract fun setPlaybackSpeed(speedIndex: Float)
    abstract fun setBrightness(brightness: Float)
    abstract fun stopPlayback()
    abstract fun playNext()
    abstract fun setFullscreen(isFullscreen: Boolean)
    abstract fun showControls()
    abstract fun hideControls()
    abstract fun setControlsVisible(visible: Boolean)
}
