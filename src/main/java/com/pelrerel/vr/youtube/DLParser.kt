/*
 * Turns a page URL into direct stream URLs plus a title and thumbnail, using youtubedl-android.
 * The companion's initialize is expected to run first: it initializes the YoutubeDL singleton and
 * schedules a background update of the yt-dlp binary through GlobalApplication.runAsync.
 * fetchVideoInfo then runs yt-dlp with -j, parses the JSON dump with Gson and scans its formats
 * array to pick one video-only and one audio-only format. Errors are logged through LogManager,
 * and the caller gets an empty or partly filled YResultData instead of an exception.
 */
package com.pelrerel.vr.youtube

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelrerel.vr.GlobalApplication
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import mun.common.manager.LogManager
import java.util.Locale

class DLParser {
    /**
     * videoUrl, audioUrl and thumbnail stay null when nothing matching is found, while title
     * becomes an empty string if the JSON has no title key.
     */
    class YResultData{
        var videoUrl:String? = null
        var audioUrl:String? = null
        var title:String? = null
        var thumbnail:String?=null
    }
    companion object {
        @JvmStatic
        fun initialize(context: Context) {
            initYoutubeDl(context)
        }

        private fun initYoutubeDl(context: Context) {
            try {
                // An init failure is only logged, so later execute calls may throw; fetchVideoInfo
                // catches that.
                YoutubeDL.getInstance().init(context)
            } catch (e: java.lang.Exception) {
                LogManager.log(
                    "YoutubeDLRequest",
                    "YoutubeDLRequest. failed to initialize youtubedl-android>>$e"
                )
            }

            // update the yt-dlp binary in the background
            GlobalApplication.runAsync { updateYoutubeDl() }
        }

        private fun updateYoutubeDl() {
            try {
                val youtubeDL = YoutubeDL.getInstance()
                val context: Context = GlobalApplication.getAppContext()
                // This runs on the background task started in initYoutubeDl, and a failed update
                // is only logged.
                youtubeDL.updateYoutubeDL(context, YoutubeDL.UpdateChannel.STABLE)
            } catch (e: java.lang.Exception) {
                LogManager.log(
                    "YoutubeDLRequest",
                    "YoutubeDLRequest. failed to initialize youtubedl-android>>$e"
                )
            }
        }
    }


    /**
     * execute blocks until yt-dlp exits, so the caller waits for the whole extraction.
     */
    fun fetchVideoInfo(url: String): YResultData {
        var resultData = YResultData()
        var videoJson:JsonObject?=null
        try {
            val request = YoutubeDLRequest(url)
            // dump the video info as JSON
            request.addOption("-j")
            val streamInfo = YoutubeDL.getInstance().execute(request)

            LogManager.log("YoutubeDLRequest.result", ">>" + streamInfo.out)
            // With -j, yt-dlp prints one JSON object for a single video, and trim removes the
            // trailing newline before Gson parses it.
            val obj = JsonParser().parse(streamInfo.getOut().trim()).asJsonObject

            videoJson = obj
            val formats = obj.getAsJsonArray("formats")
            // A missing extractor becomes an empty string, which the loop treats as a non-YouTube
            // source.
            val extractor = if (obj.get("extractor") != null) obj.get("extractor").asString else ""


            var videoInfo:JsonObject?=null
            var videoHeight = 0
            var audioInfo:JsonObject?=null

            for (i in 0 until formats.size()) {
                val format = formats[i].asJsonObject

                val format_id = if (format.get("format_id") != null) format.get("format_id").asString else ""
                val url = if (format.get("url") != null) format.get("url").asString else ""
                val acodec = if (format.get("acodec") != null) format.get("acodec").asString else ""
                val vcodec = if (format.get("vcodec") != null) format.get("vcodec").asString else ""
                val protocol = if (format.get("protocol") != null) format.get("protocol").asString else ""

                // vcodec "none" marks an audio-only format and acodec "none" marks a video-only
                // one. Formats that carry both codecs match neither branch and are skipped.
                if (vcodec == "none") {  // AUDIO
                    LogManager.log("YoutubeDLRequest.format", "AUDIO URL>>$protocol|$url")
                    // For YouTube, only https audio formats are kept. For other extractors every
                    // audio format overwrites the previous one, so the last one listed wins.
                    if (extractor.trim { it <= ' ' }.lowercase(Locale.getDefault())=="youtube") {
                        if (protocol.trim { it <= ' ' } == "https") audioInfo = format
                    }else{
                        audioInfo = format
                    }

                } else if (acodec == "none") { // VIDEO
                    LogManager.log("YoutubeDLRequest.format", "VIDEO URL>>$protocol|$url")
                    // A missing height counts as 0.
                    val height = if (format.get("height") != null) format.get("height").asInt else 0

                    if (extractor.trim { it <= ' ' }.lowercase(Locale.getDefault()) =="youtube") {
                        // For YouTube the tallest https video is kept. With heights 360, 720 and
                        // 720, the first 720 stays because the test is strictly greater. For other
                        // sources the last video-only format wins, whatever its height.
                        if (height > videoHeight) {
                            if (protocol.trim { it <= ' ' } == "https") {
                                videoInfo = format
                                videoHeight = height
                            }
                        }
                    }else{
                        videoInfo = format
                        videoHeight = height
                    }
                }
            }


            // If no video-only format was found, an empty result is returned, even when audio was
            // found.
            if (videoInfo==null) return resultData
            try {
                LogManager.log("YoutubeDLRequest.format", "Video >>>>>>$videoInfo")
                var url = if (videoInfo?.get("url") != null) {
                    videoInfo.get("url").asString
                } else null
                resultData.videoUrl = url
                var title = ""
                if (audioInfo != null){
                    LogManager.log("YoutubeDLRequest.format", "Audio >>>>>>$audioInfo")
                    try {
                        url = if (audioInfo.get("url") != null) {
                            audioInfo.get("url").asString
                        } else null
                        resultData.audioUrl = url
                    }catch (e:Exception){
                        LogManager.log("YoutubeDLRequest", "" + e.toString())
                    }
                }

                // videoJson was set before the format loop, so it is non-null here.
                title = if (videoJson.get("title") != null) videoJson.get("title").asString else ""
                resultData.title= title

                var thumbnail :String?=null
                try{
                    // Only the first entry of thumbnails is used. A missing array or an empty list
                    // throws here, and the exception is swallowed, so thumbnail stays null.
                    thumbnail = videoJson.getAsJsonArray("thumbnails").get(0).asJsonObject?.get("url")?.asString
                }catch (e:Exception){}


                resultData.thumbnail = thumbnail
            } catch (e: java.lang.Exception) {
                LogManager.log("YoutubeDLRequest", "" + e.toString())
            }

        } catch (e: java.lang.Exception) {
            // This catches failures from execution, from JSON parsing or from a missing formats
            // array. No field has been set at that point, so the caller gets an empty result.
            LogManager.log("YoutubeDLRequest", "" + e.toString())
        }
        return resultData
    }
}
