/*
 * Decides how to resolve a media link and reports the outcome through Callback. startParsing
 * checks the scheme with isHttpUrl, then runs every site extractor on the URL. If none recognises
 * it, a background task asks GetRedirectUrl; otherwise the first match in a fixed order picks the
 * fetcher class. Each fetch runs as an AsyncTask on the shared pool and, back on the main thread,
 * calls onResult for a VideoInfo with a non-empty URL and onFallback otherwise. The started task
 * is kept so that cancel can stop it.
 */
package com.pelrerel.vr.http.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelrerel.vr.data.VideoInfo;

import mun.common.manager.LogManager;

public class HttpVideoUrlParser {

    private String url;
    private Callback callback;

    /**
     * Holds only the most recently started task. A second startParsing call replaces it, so cancel
     * then reaches only the newer one. The field is not set on the dailymotion and unsupported
     * paths, which finish inside startParsing.
     */
    private AsyncTask task;

    public HttpVideoUrlParser(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    public static boolean isHttpUrl(String url) {

        return (url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("mms://")
                || url.startsWith("rtsp://")
                || url.startsWith("rtmp://")
        );

    }

    /**
     * Callbacks for the unsupported and dailymotion cases fire synchronously inside this call.
     * Every other case reports later, from onPostExecute on the main thread.
     */
    public void startParsing() {

        if (isHttpUrl(url)) {
            // All eight checks run before any decision is made, so an exception from any one of
            // them propagates out of startParsing.
            String youtubeVideoId = GetYoutubeUrl.extractVideoId(url);
            String vimeo = GetVimeoUrl.resolveUrl(url);

            String youku = GetYoukuUrl.extractVideoId(url);

            String tudou = GetTudouUrl.extractVideoId(url);

            String qq = GetQQTencentUrl.extractVideoId(url);

            String dailymotion = GetDailymotionUrl.extractVideoId(url);

            String naver = GetNaverUrl.extractVideoId(url);
            String naverSport = GetNaverSportUrl.extractVideoId(url);

            // No extractor matched, so the generic GetRedirectUrl path is tried. The return after
            // starting it skips the per-site chain below.
            if (youtubeVideoId == null && vimeo == null && youku == null && qq == null && dailymotion == null && tudou == null && naver == null && naverSport == null) {
                task = new AsyncTask<Boolean, Boolean, VideoInfo>() {

                    @Override
                    protected VideoInfo doInBackground(Boolean... booleans) {

                        try {
                            GetRedirectUrl getRedirectUrl = new GetRedirectUrl(url);
                            return getRedirectUrl.fetchVideoInfo();
                        } catch (Exception e) {
                            // Only this branch logs the failure. In every branch an exception
                            // turns into a null result, which onPostExecute reports as a fallback.
                            LogManager.log("munxxx", e.toString());
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(VideoInfo result) {
                        super.onPostExecute(result);

                        // A result with an empty URL counts as a failure, just like null.
                        if (result != null && !TextUtils.isEmpty(result.getUrl())) {

                            if (callback != null) {
                                // Here and in every branch, onResult and onFallback get false and
                                // true, while onUnsupported gets true and false.
                                callback.onResult(result, false, true);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFallback(url, false, true);
                            }
                        }
                    }
                };

                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing behind them on the serial default executor. doInBackground never reads
                // the Boolean argument.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
                return;
            }

            // When several extractors match, this order decides: dailymotion, qq, youku, tudou,
            // vimeo, naver, naverSport, and YouTube last.
            if (dailymotion != null) {
                // Dailymotion links are never fetched; the caller is told to fall back at once.
                if (callback != null) {
                    callback.onFallback(url, false, true);
                }
            } else if (qq != null) {
                task = new AsyncTask<Boolean, Boolean, VideoInfo>() {

                    @Override
                    protected VideoInfo doInBackground(Boolean... booleans) {
                        try {
                            GetQQTencentUrl getUrl = new GetQQTencentUrl(url);
                            return getUrl.fetchVideoInfo();
                        } catch (Exception e) {
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(VideoInfo result) {
                        super.onPostExecute(result);

                        if (result != null && !TextUtils.isEmpty(result.getUrl())) {

                            if (callback != null) {
                                callback.onResult(result, false, true);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFallback(url, false, true);
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});

            } else if (youku != null) {
                task = new AsyncTask<Boolean, Boolean, VideoInfo>() {

                    @Override
                    protected VideoInfo doInBackground(Boolean... booleans) {
                        try {
                            // The youku and vimeo fetchers are read through getVideoInfo, the
                            // other site fetchers through fetchVideoInfo.
                            GetYoukuUrl getUrl = new GetYoukuUrl(url);
                            return getUrl.getVideoInfo();
                        } catch (Exception e) {
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(VideoInfo result) {
                        super.onPostExecute(result);

                        if (result != null && !TextUtils.isEmpty(result.getUrl())) {

                            if (callback != null) {
                                callback.onResult(result, false, true);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFallback(url, false, true);
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});

            } else if (tudou != null) {
                task = new AsyncTask<Boolean, Boolean, VideoInfo>() {

                    @Override
                    protected VideoInfo doInBackground(Boolean... booleans) {

                        try {
                            GetTudouUrl getTudouUrl = new GetTudouUrl(url);
                            return getTudouUrl.fetchVideoInfo();
                        } catch (Exception e) {
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(VideoInfo result) {
                        super.onPostExecute(result);

                        if (result != null && !TextUtils.isEmpty(result.getUrl())) {

                            if (callback != null) {
                                callback.onResult(result, false, true);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFallback(url, false, true);
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});

            } else if (vimeo != null) {
                task = new AsyncTask<Boolean, Boolean, VideoInfo>() {

                    @Override
                    protected VideoInfo doInBackground(Boolean... booleans) {

                        try {
                            GetVimeoUrl getVimeoUrl = new GetVimeoUrl(url);
                            return getVimeoUrl.getVideoInfo();
                        } catch (Exception e) {
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(VideoInfo result) {
                        super.onPostExecute(result);

                        if (result != null && !TextUtils.isEmpty(result.getUrl())) {

                            if (callback != null) {
                                callback.onResult(result, false, true);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFallback(url, false, true);
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
            } else if (naver != null) {
                task = new AsyncTask<Boolean, Boolean, VideoInfo>() {

                    @Override
                    protected VideoInfo doInBackground(Boolean... booleans) {

                        try {
                            GetNaverUrl getUrl = new GetNaverUrl(url);
                            return getUrl.fetchVideoInfo();
                        } catch (Exception e) {
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(VideoInfo result) {
                        super.onPostExecute(result);

                        if (result != null && !TextUtils.isEmpty(result.getUrl())) {

                            if (callback != null) {
                                callback.onResult(result, false, true);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFallback(url, false, true);
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
            } else if (naverSport != null) {
                task = new AsyncTask<Boolean, Boolean, VideoInfo>() {

                    @Override
                    protected VideoInfo doInBackground(Boolean... booleans) {

                        try {
                            GetNaverSportUrl getUrl = new GetNaverSportUrl(url);
                            return getUrl.fetchVideoInfo();
                        } catch (Exception e) {
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(VideoInfo result) {
                        super.onPostExecute(result);

                        if (result != null && !TextUtils.isEmpty(result.getUrl())) {

                            if (callback != null) {
                                callback.onResult(result, false, true);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFallback(url, false, true);
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
            } else if (youtubeVideoId != null) {

                task = new AsyncTask<Boolean, Boolean, VideoInfo>() {

                    @Override
                    protected VideoInfo doInBackground(Boolean... booleans) {

                        try {
                            // YouTube links are resolved by GetYoutube201811Url. GetYoutubeUrl is
                            // used here only to detect the video id.
                            GetYoutube201811Url getYoutubeUrl = new GetYoutube201811Url(url);
                            return getYoutubeUrl.getVideoInfo();
                        } catch (Exception e) {
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(VideoInfo result) {
                        super.onPostExecute(result);

                        if (result != null && !TextUtils.isEmpty(result.getUrl())) {

                            if (callback != null) {
                                callback.onResult(result, false, true);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFallback(url, false, true);
                            }
                        }
                    }
                };

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
            }
        } else {
            // A URL whose scheme doesn't match is reported as unsupported at once, and no task is
            // started.
            if (callback != null) {
                callback.onUnsupported(url, true, false);
            }
        }
    }

    /**
     * Interrupts the running task, if there is one. By AsyncTask rules a cancelled task gets
     * onCancelled instead of onPostExecute, so after a successful cancel no callback fires. It
     * does nothing when no task was started.
     */
    public void cancel() {
        try {
            if (task != null) {
                task.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * callback may be null; every call is guarded, and results are then dropped.
     */
    public static interface Callback {
        public void onResult(VideoInfo result, boolean isSuccess, boolean isMidSuccess);

        public void onFallback(String url, boolean isSuccess, boolean isMidSuccess);

        public void onUnsupported(String url, boolean isSuccess, boolean isMidSuccess);

    }
}
