/*
 * Declares the contract a player fragment must fulfil: read-only state such as the current video,
 * its URI and whether playback is running or resumable, plus commands for seeking, subtitles,
 * projection and 360 mode, glass mode, distortion, mirroring, popup and pause or resume.
 */
package com.pelrerel.vr.ui.fragment

import android.net.Uri
import androidx.fragment.app.Fragment
import com.pelrerel.vr.data.MakePictureChoiceData
import com.pelrerel.vr.data.VideoInfo
import java.io.File

abstract class VLCBaseFragment : Fragment() {
    abstract val videoInfo: VideoInfo?
    abstract val pictureChoice: MakePictureChoiceData
    abstract val videoUri: Uri?
    abstract val isPlaying: Boolean
    abstract val isResumable: Boolean

    /**
     * Both setSubtitleFile and setSubtitleEncoding accept null.
     */
    abstract fun setSubtitleFile(subtitleFile: File?)
    abstract fun setSubtitleEncoding(encoding: String?)
    /**
     * Unlike the subtitle setters, pictureChoice takes and returns a non-null value.
     */
    abstract fun setPictureChoice(pictureChoice: MakePictureChoiceData)
    abstract fun seekBy(offset: Int)
    abstract fun stopAndReset()
    abstract fun setGlassMode(glass: Boolean)
    abstract fun selectProjection(mode: Int)
    abstract fun seekToTime(time: Float)
    abstract fun setDistortionScale(scale: Float)
    abstract fun showSubtitleTracks()
    abstract fun switchToPopup()
    abstract fun setMirrored(mirrored: Boolean)
    abstract fun pausePlayback()
    abstract fun resumePlayback()
    abstract fun setMode360(mode360: Boolean)
}
