/*
 * Connects Flutter method and event channels to Media3 ExoPlayer instances on Android, keyed by a
 * player ID the caller chooses. A "create" call builds a track selector, an OkHttp-backed caching
 * media source, a Flutter SurfaceProducer and a per-player event channel named after the ID.
 * "setDataSource" then loads a URL, but prepare runs only once a surface is bound; otherwise it
 * waits for the surface callback. Player.Listener callbacks turn state, errors, seeks, tracks and
 * subtitle cues into maps, which sendEvent posts to the main looper for that player's EventSink.
 * The players map is the state every handler reads, and releasePlayer tears an ID down completely.
 */
package app.kkj.com.player

import android.content.Context
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.text.Layout
import android.util.Log
import android.view.Display
import android.view.Display.HdrCapabilities
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * ExoPlayer Plugin for Flutter (Android)
 * Uses Media3 (androidx.media3) for HDR/DV support
 * Uses OkHttp for network I/O
 */
class ExoPlayerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Channel names are the contract with the Dart side; each player's event channel is
     * EVENT_CHANNEL plus "_" plus its ID.
     */
    companion object {
        private const val METHOD_CHANNEL = "com.cmsapp/exoplayer"
        private const val EVENT_CHANNEL = "com.cmsapp/exoplayer_events"
        private const val TAG = "ExoPlayerPlugin"
        /**
         * createPlayer never lets more than this many entries live in players at once; creating a
         * fifth one releases the earliest-inserted entry first.
         */
        private const val MAX_PLAYER_INSTANCES = 4

        /** 全局持有的插件实例 */
        var instance: ExoPlayerPlugin? = null
            /**
             * Set to the plugin in onAttachedToEngine and cleared to null in onDetachedFromEngine,
             * so readers outside that window must handle null.
             */
            private set

        /** 在主线程绑定 surface，并执行等待中的 prepare */
        fun runSurfaceAvailable(plugin: ExoPlayerPlugin, playerId: String) {
            // Returns silently when the ID has already been released, so a surface callback that
            // was posted before releasePlayer becomes a no-op.
            val entry = plugin.players[playerId] ?: return
            val surface = entry.surfaceProducer.getSurface()
            entry.player.setVideoSurface(surface)
            // The PlayerInstance is replaced with a copy rather than mutated; the copy keeps the
            // same player, surface producer and listener references, along with the current URL
            // and flags.
            plugin.players[playerId] = entry.copy(isSurfaceAvailable = true)
            if (entry.pendingPrepare) {
                entry.player.prepare()
                plugin.players[playerId] = entry.copy(isSurfaceAvailable = true, pendingPrepare = false)
            }
        }

        /** 在主线程解绑 surface */
        fun runSurfaceCleanup(plugin: ExoPlayerPlugin, playerId: String) {
            // Unbinds video output when Flutter reclaims the surface; with isSurfaceAvailable
            // false, a later setDataSource defers its prepare until a surface comes back.
            val entry = plugin.players[playerId] ?: return
            entry.player.setVideoSurface(null)
            plugin.players[playerId] = entry.copy(isSurfaceAvailable = false)
        }

        /**
         * 构建事件并通过对应播放器的 EventSink 发送。
         */
        private fun dispatchEvent(type: String, data: Map<String, Any?>?, plugin: ExoPlayerPlugin, playerId: String) {
            // The event type travels in the same map as the payload: type "videoSize" with {width:
            // 1920, height: 1080} becomes {type: videoSize, width: 1920, height: 1080}. A payload
            // key named "type" would overwrite it because putAll runs second.
            val event = mutableMapOf<String, Any?>("type" to type)
            data?.let { event.putAll(it) }
            // If Dart has not subscribed to this player's channel yet, or has cancelled, there is
            // no sink and the event is dropped, not queued.
            plugin.eventSinks[playerId]?.success(event)
        }

    }

    private lateinit var context: Context
    private lateinit var methodChannel: MethodChannel
    private lateinit var textureRegistry: TextureRegistry

    // Per-player instance management
    data class PlayerInstance(
        val player: ExoPlayer,
        val trackSelector: DefaultTrackSelector,
        val surfaceProducer: TextureRegistry.SurfaceProducer,
        val okHttpDataSourceFactory: OkHttpDataSource.Factory,
        val listener: Player.Listener,
        var isSurfaceAvailable: Boolean = false,  // Surface 可用标志
        var pendingPrepare: Boolean = false,       // 待执行 prepare 标志
        var currentUrl: String = "",               // 当前播放 URL
        var isLocalFile: Boolean = false,         // 当前源是否本地文件
        var isLiveNotified: Boolean = false,       // 是否已通知过 live 事件（防止重复通知）
        var shouldResumeAfterSeek: Boolean = false // seek 前是否在播放，seek 完成后自动恢复
    )

    /**
     * Keyed by player ID; mutableMapOf keeps insertion order, which createPlayer relies on to find
     * the oldest instance.
     */
    private val players = mutableMapOf<String, PlayerInstance>()
    private val eventChannels = mutableMapOf<String, EventChannel>()
    /**
     * Filled by each per-player channel's onListen and cleared on onCancel or on release;
     * dispatchEvent tolerates a missing or null sink.
     */
    internal val eventSinks = mutableMapOf<String, EventChannel.EventSink?>()
    /**
     * Every event dispatch, deferred surface step and position tick is posted here so that it runs
     * on the Android main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the single live position runnable per player, so stopPositionReporter can cancel
     * exactly that runnable.
     */
    private val positionReporters = mutableMapOf<String, Runnable>()
    // The players share one LoadControl, so media3 requires them to share one playback thread.
    private lateinit var playbackThread: HandlerThread

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stored so that code outside the channels can reach this plugin through the companion.
        instance = this
        context = binding.applicationContext
        textureRegistry = binding.textureRegistry
        // Started once per engine attach, runs at Android's audio thread priority, and is handed
        // to every ExoPlayer.Builder through setPlaybackLooper.
        playbackThread = HandlerThread("ExoPlayerPlugin:Playback", Process.THREAD_PRIORITY_AUDIO).apply { start() }

        methodChannel = MethodChannel(binding.binaryMessenger, METHOD_CHANNEL)
        methodChannel.setMethodCallHandler(this)

        // Global event channel (for system-level events)
        val eventChannel = EventChannel(binding.binaryMessenger, EVENT_CHANNEL)
        // The global channel accepts subscriptions but ignores them and never emits; all player
        // events go out on the per-player channels.
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
            }
            override fun onCancel(arguments: Any?) {
            }
        })
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        instance = null
        // New calls are cut off first. Every player is then released over a snapshot of the keys,
        // because releasePlayer removes entries and removing while iterating the live key set
        // would throw.
        methodChannel.setMethodCallHandler(null)
        // Release all player instances
        players.keys.toList().forEach { playerId ->
            releasePlayer(playerId)
        }
        // The shared playback thread is quit only after every player using its looper has been
        // released; quitSafely still delivers messages that are already due.
        playbackThread.quitSafely()
    }

    /**
     * Returns null for unknown IDs; otherwise it returns the live player held in the entry.
     */
    fun getPlayer(playerId: String): ExoPlayer? {
        return players[playerId]?.player
    }

    /**
     * 暂停所有播放器。
     * 仅暂停，不释放。
     */
    fun pauseAllPlayers() {
        // Only pauses: sources, surfaces and channels stay in place, and each resulting isPlaying
        // change stops that player's position reporter through the listener.
        for ((_, instance) in players) {
            instance.player.pause()
        }
    }

    /**
     * Most commands succeed silently when no player has the ID; only stop and setDataSource report
     * PLAYER_NOT_FOUND. A missing playerId argument becomes the empty-string key.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Extract player ID from arguments
        val playerId = call.argument<String>("playerId") ?: ""

        when (call.method) {
            "create" -> createPlayer(playerId, result)
            "setDataSource" -> setDataSource(playerId, call, result)
            "play" -> {
                // play and pause act only on an existing player and report success either way.
                players[playerId]?.player?.play()
                result.success(null)
            }
            "pause" -> {
                players[playerId]?.player?.pause()
                result.success(null)
            }
            "stop" -> {
                // stop also clears the media items, so a later play has nothing to resume until
                // setDataSource loads a source again.
                players[playerId]?.let {
                    it.player.stop()
                    it.player.clearMediaItems()
                    result.success(null)
                } ?: result.error("PLAYER_NOT_FOUND", "Player not found: $playerId", null)
            }
            "seekTo" -> {
                // The position arrives as any Dart number and is truncated to whole milliseconds;
                // a missing value seeks to 0.
                val positionMs = (call.argument<Number>("position")?.toLong()) ?: 0L
                players[playerId]?.let { entry: PlayerInstance ->
                    // seek 前保存播放状态，seek 完成后自动恢复
                    entry.shouldResumeAfterSeek = entry.player.isPlaying
                    // Turning playWhenReady off stops playback from restarting mid-seek. The saved
                    // flag is consumed by onPositionDiscontinuity once the player is READY, or
                    // else by onRenderedFirstFrame, whichever comes first.
                    entry.player.playWhenReady = false  // seek 期间暂停，防止自动播放
                    entry.player.seekTo(positionMs)
                }
                result.success(null)
            }
            "getPosition" -> {
                result.success(players[playerId]?.player?.currentPosition ?: 0L)
            }
            "getDuration" -> {
                // The duration is sent raw, so an unknown duration reaches Dart as C.TIME_UNSET,
                // whereas the position reporter turns it into 0.
                result.success(players[playerId]?.player?.duration ?: 0L)
            }
            "setPlaybackSpeed" -> {
                // A missing speed or volume falls back to 1.0, and the value is passed to the
                // player as given.
                val speed = (call.argument<Number>("speed")?.toFloat()) ?: 1.0f
                players[playerId]?.player?.setPlaybackSpeed(speed)
                result.success(null)
            }
            "setVolume" -> {
                val volume = (call.argument<Number>("volume")?.toFloat()) ?: 1.0f
                players[playerId]?.player?.volume = volume
                result.success(null)
            }
            "getVideoTracks" -> {
                // Track lists come back empty for an unknown ID.
                result.success(getVideoTracks(playerId))
            }
            "getAudioTracks" -> {
                result.success(getAudioTracks(playerId))
            }
            "setVideoTrack" -> {
                // Video and audio indexes count the tracks of that type across all groups in
                // currentTracks, matching the index fields built by getVideoTracks and
                // getAudioTracks; an index past the end changes nothing.
                val index = call.argument<Int>("index") ?: 0
                setVideoTrack(playerId, index)
                result.success(null)
            }
            "setAudioTrack" -> {
                val index = call.argument<Int>("index") ?: 0
                setAudioTrack(playerId, index)
                result.success(null)
            }
            "getSubtitleTracks" -> {
                result.success(getSubtitleTracks(playerId))
            }
            "setSubtitleTrack" -> {
                // The default of -1 disables text tracks; 0 and up count embedded text tracks,
                // matching getSubtitleTracks, where the "off" entry has index -1.
                val index = call.argument<Int>("index") ?: -1
                setSubtitleTrack(playerId, index)
                result.success(null)
            }
            "dispose" -> {
                // Releases the player, its surface producer and its event channel; disposing an
                // unknown ID does nothing and still succeeds.
                releasePlayer(playerId)
                result.success(null)
            }
            "isHdrSupported" -> result.success(isHdrSupported())
            "getSupportedHdrTypes" -> {
                result.success(getSupportedHdrTypes())
            }
            "getVideoSize" -> {
                // A missing player, or a player with no video yet, yields 0 by 0 rather than an
                // error.
                val entry = players[playerId]
                val videoSize = entry?.player?.videoSize
                result.success(
                    mapOf(
                        "width" to (videoSize?.width ?: 0),
                        "height" to (videoSize?.height ?: 0)
                    )
                )
            }
            "isPlaying" -> result.success(players[playerId]?.player?.isPlaying ?: false)
            "seekToLiveEdge" -> {
                // For a live item this jumps to the default position in the live window and
                // resumes; for anything else it does nothing and still reports success.
                players[playerId]?.let { entry ->
                    if (entry.player.isCurrentMediaItemLive) {
                        entry.player.seekToDefaultPosition()
                        entry.player.play()
                    }
                }
                result.success(null)
            }
            "isLive" -> {
                // Reads the live status from the player on each call, unlike the isLive event,
                // which fires once per source.
                result.success(players[playerId]?.player?.isCurrentMediaItemLive ?: false)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Create player instance with specific playerId.
     * Allocates SurfaceProducer + ExoPlayer + per-instance EventChannel.
     */
    private fun createPlayer(playerId: String, result: MethodChannel.Result) {
        // Reusing an ID tears the old instance down first, so the new one starts with a fresh
        // channel, reporter and surface.
        if (players.containsKey(playerId)) {
            releasePlayer(playerId)
        }
        // 限制最大播放器实例数，超出时释放最早的
        while (players.size >= MAX_PLAYER_INSTANCES) {
            // players.keys.first() is the earliest-inserted ID; with IDs a, b, c and d present,
            // creating e releases a and leaves b, c, d and e.
            val oldestKey = players.keys.first()
            Log.w(TAG, "Player limit ($MAX_PLAYER_INSTANCES) reached, releasing oldest: $oldestKey")
            releasePlayer(oldestKey)
        }
        // The steps run in order: track selector, load control, the per-player OkHttp stack, the
        // ExoPlayer on the shared playback looper, the surface producer and listener, the event
        // channel, the stored entry, then the surface callback and an immediate surface bind. An
        // exception in any step is reported as CREATE_ERROR.
        try {
            // Configure track selector
            val trackSelector = DefaultTrackSelector(context)
            // Preferred MIME types apply in list order, so a stream with Dolby Vision and H.264
            // variants favours Dolby Vision, and E-AC-3 is favoured over AAC. The two exceed flags
            // still pick a track when none fits the constraints or the device's capabilities. Text
            // selection prefers Chinese-tagged tracks with the subtitle role but also allows
            // tracks with no language tag.
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setAllowVideoMixedMimeTypeAdaptiveness(true)
                    .setAllowAudioMixedMimeTypeAdaptiveness(true)
                    .setForceHighestSupportedBitrate(false)
                    // HDR/DV track selection
                    .setPreferredVideoMimeTypes(
                        MimeTypes.VIDEO_DOLBY_VISION,
                        MimeTypes.VIDEO_AV1,
                        MimeTypes.VIDEO_H265,
                        MimeTypes.VIDEO_H264,
                    )
                    .setPreferredAudioMimeTypes(
                        MimeTypes.AUDIO_E_AC3,
                        MimeTypes.AUDIO_AC3,
                        MimeTypes.AUDIO_AAC,
                    )
                    .setExceedVideoConstraintsIfNecessary(true)
                    .setExceedRendererCapabilitiesIfNecessary(true)
                    // 禁用 tunneling
                    .setTunnelingEnabled(false)
                    // 禁用非无缝自适应切换
                    .setAllowVideoNonSeamlessAdaptiveness(false)
                    // 字幕轨道选择：允许未标注语言，优先中文字幕
                    .setSelectUndeterminedTextLanguage(true)
                    .setPreferredTextLanguage("zh")
                    .setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE)
            )

            // Configure load control
            val loadControl = AdaptiveLoadControl.INSTANCE.create(false)

            // Create OkHttp client for this player
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()

            // Each player owns its own OkHttp client (30 s connect and read timeouts, redirects
            // followed) and data source factory. The factory is kept in PlayerInstance because
            // setDataSource replaces its default headers for each source. The ExoPlayer built next
            // prefers extension decoders, falls back to another decoder if one fails to start, and
            // pauses at the end of each item.
            val okHttpDataSourceFactory = OkHttpDataSource.Factory(okHttpClient)
                .setUserAgent("Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .setDefaultRequestProperties(mapOf(
                    "Accept" to "*/*",
                    "Accept-Language" to "zh-CN,zh;q=0.9,en;q=0.8",
                    "Connection" to "keep-alive",
                ))

            // Create ExoPlayer
            val exoPlayer = ExoPlayer.Builder(context, DefaultRenderersFactory(context)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                .setEnableDecoderFallback(true) // 解码器初始化失败时回退到其他解码器
            )
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setPlaybackLooper(playbackThread.looper)
                .setMediaSourceFactory(createMediaSourceFactory(okHttpDataSourceFactory))
                .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                .setSeekParameters(SeekParameters.CLOSEST_SYNC)
                // 快退/快进增量 10 秒
                .setSeekBackIncrementMs(10_000)
                .setSeekForwardIncrementMs(10_000)
                // 不切换显示帧率
                .setVideoChangeFrameRateStrategy(C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF)
                .setUsePlatformDiagnostics(false)
                // 每个媒体项播放结束时暂停
                .setPauseAtEndOfMediaItems(true)
                .build()

            // Create SurfaceProducer
            val surfaceProducer = textureRegistry.createSurfaceProducer()

            // 设置 surface 尺寸为显示像素
            val displaySize = resolveDisplaySize()
            // The surface is sized to the display in landscape orientation, not to the video;
            // resolveDisplaySize supplies the numbers.
            surfaceProducer.setSize(displaySize.first, displaySize.second)

            // Create the player listener for per-instance event forwarding
            val listener = createPlayerListener(playerId)
            // The listener is kept in the entry so releasePlayer can remove this same object
            // before release.
            exoPlayer.addListener(listener)

            // Use reflection to get the private messenger for creating per-instance EventChannel.
            val messengerField = MethodChannel::class.java.getDeclaredField("messenger").apply {
                isAccessible = true
            }
            // The binary messenger is read by reflection from MethodChannel's private "messenger"
            // field, so the per-player channel uses the same messenger as the method channel.
            val messenger = messengerField.get(methodChannel) as BinaryMessenger
            // For playerId "main" this yields "com.cmsapp/exoplayer_events_main", which Dart has
            // to subscribe to before that player's events are delivered.
            val eventChannelName = "${EVENT_CHANNEL}_$playerId"
            val eventChannel = EventChannel(messenger, eventChannelName)
            eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
                override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                    // Each new listen replaces the sink; events sent before the first listen are
                    // lost.
                    eventSinks[playerId] = events
                }

                override fun onCancel(arguments: Any?) {
                    eventSinks.remove(playerId)
                }
            })
            eventChannels[playerId] = eventChannel

            // Store instance — surfaceAvailable=false，Surface 未绑定到 player
            val entry = PlayerInstance(
                player = exoPlayer,
                trackSelector = trackSelector,
                surfaceProducer = surfaceProducer,
                okHttpDataSourceFactory = okHttpDataSourceFactory,
                listener = listener
            )
            // The entry starts with isSurfaceAvailable false and no pending prepare. It is stored
            // before the surface callback is set, so those callbacks can find it.
            players[playerId] = entry

            // 监听 Surface 生命周期——在主线程处理 setVideoSurface + prepare
            surfaceProducer.setCallback(object : TextureRegistry.SurfaceProducer.Callback {
                override fun onSurfaceAvailable() {
                    // The callbacks post to the main handler instead of acting inline; code 0
                    // marks the available case and 1 the cleanup case.
                    mainHandler.post(PlayerRunnable(this@ExoPlayerPlugin, playerId, 0))
                }
                override fun onSurfaceCleanup() {
                    mainHandler.post(PlayerRunnable(this@ExoPlayerPlugin, playerId, 1))
                }
            })

            // 如果 Surface 已经可用，立即绑定；否则等 onSurfaceAvailable
            val initSurface = surfaceProducer.getSurface()
            // If Flutter already has a valid surface, it is bound now and the flag is set, so a
            // following setDataSource prepares at once instead of deferring.
            if (initSurface != null && initSurface.isValid) {
                exoPlayer.setVideoSurface(initSurface)
                players[playerId] = entry.copy(isSurfaceAvailable = true)
            }
            // Return texture ID to Flutter
            val textureId = surfaceProducer.id()
            // Dart receives the texture ID to render; events arrive separately on the per-player
            // channel.
            result.success(mapOf("textureId" to textureId))

        } catch (e: Exception) {
            Log.e(TAG, "Failed to create player", e)
            // The reported message is the exception's message, which can be null.
            result.error("CREATE_ERROR", e.message, null)
        }
    }

    /**
     * Progressive VOD goes through the shared disk cache, keyed without signature parameters;
     * live and HLS/DASH items go straight to the network.
     */
    private fun createMediaSourceFactory(okHttpDataSourceFactory: OkHttpDataSource.Factory): CachingMediaSourceFactory {
        // MediaCache.INSTANCE.init runs on every player creation before the cache is read with
        // get().
        MediaCache.INSTANCE.init(context)
        val upstreamFactory = DefaultDataSource.Factory(context, okHttpDataSourceFactory)
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(MediaCache.INSTANCE.get())
            .setCacheKeyFactory(StableCacheKeyFactory())
            .setUpstreamDataSourceFactory(upstreamFactory)
        // Both factories are passed, so each item can go either through the cache or straight
        // through the plain upstream, which is built on the same OkHttp factory.
        return CachingMediaSourceFactory(context, cacheDataSourceFactory, upstreamFactory)
    }

    /**
     * Create a player listener for specific playerId.
     */
    private fun createPlayerListener(playerId: String): Player.Listener {
        return object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // States map to lowercase strings for Dart; READY also triggers live detection,
                // which notifies at most once per source.
                val stateStr = when (playbackState) {
                    Player.STATE_IDLE -> "idle"
                    Player.STATE_BUFFERING -> "buffering"
                    Player.STATE_READY -> "ready"
                    Player.STATE_ENDED -> "ended"
                    else -> "unknown"
                }
                sendEvent(playerId, "playbackState", mapOf("state" to stateStr))
                if (playbackState == Player.STATE_READY) {
                    detectAndNotifyLive(playerId)
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                sendEvent(playerId, "isPlaying", mapOf("isPlaying" to isPlaying))
                if (isPlaying) {
                    // The position reporter runs only while playing, so it starts and stops on
                    // every play or pause transition, including the pause that seekTo forces.
                    startPositionReporter(playerId)
                } else {
                    stopPositionReporter(playerId)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.e(TAG, "[$playerId] Player error: ${error.errorCode} - ${error.message}")

                // Live recovery: BehindLiveWindowException 时自动恢复到直播边缘
                if (error.cause is BehindLiveWindowException) {
                    Log.w(TAG, "[$playerId] BehindLiveWindowException - recovering to live edge")
                    // When the player falls behind the live window, it jumps to the default
                    // position and re-prepares. The return inside let leaves onPlayerError, so
                    // Dart gets liveRecovery instead of error; if the entry is already gone, the
                    // error event is sent.
                    players[playerId]?.let { entry: PlayerInstance ->
                        entry.player.seekToDefaultPosition()
                        entry.player.prepare()
                        sendEvent(playerId, "liveRecovery", null)
                        return
                    }
                }
                // errorCode is Media3's integer code; message can be null.
                sendEvent(playerId, "error", mapOf(
                    "code" to error.errorCode,
                    "message" to error.message
                ))
            }

            override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    // Only seek discontinuities are reported, and they carry the position the
                    // player landed on, which with CLOSEST_SYNC can differ from the one requested.
                    sendEvent(playerId, "seekCompleted", mapOf("position" to newPosition.positionMs))
                    // seek 完成后：仅 READY 状态才恢复播放
                    players[playerId]?.let { entry ->
                        if (entry.shouldResumeAfterSeek && entry.player.playbackState == Player.STATE_READY) {
                            // Playback resumes here only if the seek left the player READY;
                            // otherwise the flag stays set and onRenderedFirstFrame resumes it
                            // later.
                            entry.shouldResumeAfterSeek = false
                            entry.player.playWhenReady = true
                        }
                    }
                }
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                sendEvent(playerId, "videoSize", mapOf(
                    "width" to videoSize.width,
                    "height" to videoSize.height,
                ))
            }

            override fun onTracksChanged(tracks: Tracks) {
                // Dart is told to fetch the track lists again. Auto-selection may then set an
                // override, which raises another tracks change; that change finds the chosen track
                // selected and stops.
                sendEvent(playerId, "tracksChanged", null)
                // 未选中字幕时按优先级自动选择字幕
                autoSelectSubtitleTrack(playerId)
            }

            override fun onRenderedFirstFrame() {
                // 通知 Flutter 端首帧已渲染
                sendEvent(playerId, "firstFrameRendered", null)
                // 首帧渲染后如果仍应播放（seek 后 buffering 完成），恢复播放状态
                players[playerId]?.let { entry ->
                    if (entry.shouldResumeAfterSeek) {
                        // The second resume path, for seeks that were still buffering at the
                        // discontinuity; clearing the flag first keeps a seek from resuming twice.
                        entry.shouldResumeAfterSeek = false
                        entry.player.playWhenReady = true
                    }
                }
            }

            override fun onCues(cueGroup: CueGroup) {
                val cues = cueGroup.cues
                // Cues without text are skipped.
                val cuesData = cues.mapNotNull { cue: Cue ->
                    val text = cue.text?.toString() ?: return@mapNotNull null
                    // 清理 ASS 标签：{...} 和 <...>
                    val cleanedText = text
                        .replace("\\{\\\\[^}]*\\}".toRegex(), "") // {\...} 标签
                        .replace("<[^>]+>".toRegex(), "")          // <...> HTML 标签
                        .trim()
                    // The regexes strip {\...} override blocks and angle-bracket tags, so
                    // "{\an8}<i>Hi</i>" becomes "Hi"; a cue made only of tags ends up blank and is
                    // dropped.
                    if (cleanedText.isBlank()) return@mapNotNull null
                    // Unset dimensions get defaults: line -1, position 0.5 (the centre) and size 1
                    // (full width). lineAnchor is sent as Media3's raw value.
                    mapOf(
                        "text" to cleanedText,
                        "textAlignment" to when (cue.textAlignment) {
                            Layout.Alignment.ALIGN_OPPOSITE -> "end"
                            Layout.Alignment.ALIGN_CENTER -> "center"
                            else -> "start"
                        },
                        "line" to if (cue.line == Cue.DIMEN_UNSET) -1f else cue.line,
                        "lineAnchor" to cue.lineAnchor,
                        "position" to if (cue.position == Cue.DIMEN_UNSET) 0.5f else cue.position,
                        "size" to if (cue.size == Cue.DIMEN_UNSET) 1f else cue.size,
                    )
                }
                // An empty list is still sent, which lets Dart clear the previous subtitle.
                sendEvent(playerId, "cues", mapOf("cues" to cuesData))
            }
        }
    }

    /**
     * Set data source with URL, optional headers, and media type.
     */
    private fun setDataSource(playerId: String, call: MethodCall, result: MethodChannel.Result) {
        // When Dart omits them, autoPlay defaults to true, isLocalFile to false and headers to
        // none.
        val url = call.argument<String>("url")
        val headers = call.argument<Map<String, String>>("headers") ?: emptyMap()
        val mediaType = call.argument<String>("mediaType")
        val autoPlay = call.argument<Boolean>("autoPlay") ?: true
        val isLocalFile = call.argument<Boolean>("isLocalFile") ?: false

        if (url.isNullOrEmpty()) {
            result.error("INVALID_URL", "URL cannot be empty", null)
            return
        }

        // The URL is checked before the player lookup, so an empty URL with an unknown ID reports
        // INVALID_URL.
        val entry = players[playerId] ?: run {
            result.error("PLAYER_NOT_FOUND", "Player not found: $playerId", null)
            return
        }

        // Stopping and clearing first drops the previous item before the headers and track
        // parameters change.
        try {
            // 停止当前播放并清空媒体项
            entry.player.stop()
            entry.player.clearMediaItems()

            // 记录当前 URL 和源类型
            entry.currentUrl = url
            entry.isLocalFile = isLocalFile
            // Resetting the flag lets the next live source raise its isLive event once.
            entry.isLiveNotified = false

            // 合并默认 headers 和调用方传入的 headers
            val merged = mutableMapOf<String, String>().apply {
                put("Accept", "*/*")
                put("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
                put("Connection", "keep-alive")
                putAll(headers)
            }
            entry.okHttpDataSourceFactory.setDefaultRequestProperties(merged)

            val effectiveMediaType = mediaType?.lowercase()

            val mediaItemBuilder = MediaItem.Builder()
                .setUri(Uri.parse(url))

            // An explicit mediaType wins over URL inference, and "HLS" and "hls" are treated the
            // same after lowercasing. Container types such as mp4 or mkv leave the MIME type
            // unset, so the container is detected from the data.
            val mediaItemMimeType: String? = when (effectiveMediaType) {
                "hls" -> "application/x-mpegURL"
                "dash" -> "application/dash+xml"
                "mp4" -> null
                "mkv" -> null
                "webm" -> null
                "progressive" -> null
                else -> inferMimeTypeFromUrl(url)
            }
            if (mediaItemMimeType != null) {
                mediaItemBuilder.setMimeType(mediaItemMimeType)
            }
            val mediaItem = mediaItemBuilder.build()

            // HLS/DASH 流禁用字幕 track
            val isAdaptiveStream = mediaItemMimeType == "application/x-mpegURL" ||
                    mediaItemMimeType == "application/dash+xml" ||
                    url.lowercase().let { it.contains(".m3u8") || it.contains(".mpd") }
            // A source counts as adaptive by its MIME type or by ".m3u8" or ".mpd" anywhere in the
            // URL. Text tracks are disabled for adaptive sources and enabled otherwise, and any
            // earlier text override is cleared so a previous source's subtitle choice does not
            // carry over.
            entry.player.trackSelectionParameters = entry.player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, isAdaptiveStream)
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .build()

            // seek 精度：本地文件和非自适应流用 EXACT，HLS/DASH 用 CLOSEST_SYNC
            entry.player.setSeekParameters(when {
                // isLocalFile is checked first, so a local .m3u8 still gets EXACT seeking.
                isLocalFile -> SeekParameters.EXACT
                isAdaptiveStream -> SeekParameters.CLOSEST_SYNC
                else -> SeekParameters.EXACT
            })
            entry.player.setMediaItem(mediaItem)
            // playWhenReady takes effect once the player has been prepared.
            entry.player.playWhenReady = autoPlay

            // Surface 已可用才立即 prepare，否则等 onSurfaceAvailable 回调再执行
            if (entry.isSurfaceAvailable) {
                // 重新绑定 surface
                val surface = entry.surfaceProducer.getSurface()
                // The current surface is fetched again and rebound before prepare; a null or
                // invalid surface is skipped and the existing binding stays.
                if (surface != null && surface.isValid) {
                    entry.player.setVideoSurface(surface)
                }
                entry.player.prepare()
            } else {
                // Without a surface the prepare is deferred. The copied entry, which already
                // carries the new URL and flags, is stored with pendingPrepare set, so
                // runSurfaceAvailable prepares once a surface arrives.
                players[playerId] = entry.copy(pendingPrepare = true)
            }

            // Success means the source was queued, not that it loaded; load failures arrive later
            // as error events.
            result.success(null)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to set data source", e)
            result.error("SET_SOURCE_ERROR", e.message, null)
        }
    }

    /**
     * 根据 URL 推断 MIME 类型
     */
    private fun inferMimeTypeFromUrl(url: String): String? {
        val lowerUrl = url.lowercase()
        return when {
            // HLS/DASH/SmoothStreaming/RTSP
            lowerUrl.contains(".m3u8") || lowerUrl.contains("m3u8") ->
                "application/x-mpegURL"
            lowerUrl.contains(".mpd") || lowerUrl.contains("mpd") ->
                "application/dash+xml"
            lowerUrl.contains(".ism") || lowerUrl.contains("/manifest") ->
                "application/vnd.ms-sstr+xml"
            lowerUrl.startsWith("rtsp://") ->
                "application/x-rtsp"
            // 其他 progressive 格式（mp4/mkv/ts 等）不设置 MIME type，让 ExoPlayer 自动探测容器格式
            else -> null
        }
    }

    /**
     * Get video tracks info.
     */
    private fun getVideoTracks(playerId: String): List<Map<String, Any?>> {
        // Tracks are numbered in the order the video groups and their tracks appear in
        // currentTracks, the same order setVideoTrack counts in.
        val tracks = mutableListOf<MutableMap<String, Any?>>()
        val entry = players[playerId] ?: return tracks
        val player = entry.player

        val mediaTracks = player.currentTracks
        // 当前播放的视频 format，用于匹配被选中的轨道
        val activeFormat = player.videoFormat
        // 优先级：ID 或宽高+码率匹配 > 仅宽高匹配
        var bestMatchIndex = -1
        // At most one track is marked selected: the first exact match, or else the first size-only
        // match. With the active format at 1920x1080 and 5000000 bps, and tracks 1280x720,
        // 1920x1080 at 8000000 and 1920x1080 at 5000000, index 1 becomes the fallback, index 2 the
        // best match, and index 2 is marked.
        var fallbackIndex = -1  // 找不到精确匹配时的降级选择

        mediaTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_VIDEO) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    val idx = tracks.size

                    // 精确匹配：ID 相同、或宽高+码率完全匹配
                    val idMatch = format.id != null && format.id!!.isNotEmpty()
                            && format.id == activeFormat?.id
                    // Bitrate counts only when both sides report a positive value, so unknown
                    // bitrates (-1) cannot make two tracks of the same size match exactly.
                    val sizeBitrateMatch = (activeFormat != null
                            && format.width == activeFormat.width
                            && format.height == activeFormat.height
                            && format.bitrate > 0 && activeFormat.bitrate > 0
                            && format.bitrate == activeFormat.bitrate)

                    if (bestMatchIndex == -1 && (idMatch || sizeBitrateMatch)) {
                        bestMatchIndex = idx
                    } else if (fallbackIndex == -1
                            && activeFormat != null
                            && format.width == activeFormat.width
                            && format.height == activeFormat.height) {
                        // 宽高匹配：作为降级选项
                        fallbackIndex = idx
                    }

                    // "index" is read before add, so it equals idx; every entry starts unselected
                    // and is corrected after the loop.
                    tracks.add(
                        mutableMapOf(
                            "index" to tracks.size,
                            "width" to format.width,
                            "height" to format.height,
                            "bitrate" to format.bitrate,
                            "codecs" to format.codecs,
                            "frameRate" to format.frameRate,
                            "selected" to false
                        )
                    )
                }
            }
        }

        // 确定最终选中的轨道索引
        val confirmedIndex = if (bestMatchIndex >= 0) bestMatchIndex else fallbackIndex
        // The range check skips the -1 that means no match at all, which leaves every track
        // unselected.
        if (confirmedIndex >= 0 && confirmedIndex < tracks.size) {
            tracks[confirmedIndex]["selected"] = true
        }

        return tracks
    }

    /**
     * Get audio tracks info.
     */
    private fun getAudioTracks(playerId: String): List<Map<String, Any?>> {
        // Unlike video, the selection comes straight from isTrackSelected; indexes count audio
        // tracks across all audio groups, in the order setAudioTrack uses.
        val tracks = mutableListOf<Map<String, Any?>>()
        val entry = players[playerId] ?: return tracks
        val player = entry.player

        val mediaTracks = player.currentTracks
        mediaTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    tracks.add(
                        mapOf(
                            "index" to tracks.size,
                            "language" to format.language,
                            "label" to format.label,
                            "channels" to format.channelCount,
                            "bitrate" to format.bitrate,
                            "selected" to group.isTrackSelected(i)
                        )
                    )
                }
            }
        }

        return tracks
    }

    /**
     * Get subtitle tracks info from embedded source tracks.
     * HLS/DASH streams return no tracks.
     */
    private fun getSubtitleTracks(playerId: String): List<Map<String, Any?>> {
        val tracks = mutableListOf<Map<String, Any?>>()
        val entry = players[playerId] ?: return tracks
        val mediaTracks = entry.player.currentTracks

        // HLS/DASH 流不返回内嵌字幕轨道
        val url = entry.currentUrl.lowercase()
        // Adaptive detection here uses only the stored URL with bare substring matches, so a URL
        // containing "mpd" anywhere returns an empty list.
        val isAdaptiveStream = url.contains(".m3u8") || url.contains("m3u8") || url.contains(".mpd") || url.contains("mpd")
        if (isAdaptiveStream) return tracks

        // 检查是否有内嵌字幕 track
        val textGroups = mediaTracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
        val hasEmbeddedSubtitles = textGroups.isNotEmpty()
        if (!hasEmbeddedSubtitles) return tracks

        // 检查是否当前有选中的 embedded track
        val hasSelectedEmbeddedTrack = textGroups.any { group ->
            (0 until group.length).any { group.isTrackSelected(it) }
        }
        // When embedded text tracks exist, the list always starts with an "off" entry at index -1,
        // marked selected when no text track is selected.
        tracks.add(mapOf(
            "index" to -1,
            "language" to null,
            "label" to "关闭",
            "selected" to !hasSelectedEmbeddedTrack
        ))
        textGroups.forEach { group ->
            for (i in 0 until group.length) {
                val format = group.getTrackFormat(i)
                // The index is tracks.size - 1, so the first embedded track gets 0 after the off
                // entry. The label falls back from the format label to the language to a numbered
                // name, e.g. "字幕 1" for an untagged first track.
                tracks.add(
                    mapOf(
                        "index" to tracks.size - 1, // 不计入 "关闭" 项
                        "language" to format.language,
                        "label" to (format.label ?: format.language ?: "字幕 ${tracks.size}"),
                        "selected" to group.isTrackSelected(i)
                    )
                )
            }
        }
        return tracks
    }

    /**
     * 当前没有选中字幕轨道时，按优先级自动选择一条可用的字幕轨道。
     */
    private fun autoSelectSubtitleTrack(playerId: String) {
        // Runs on every tracks change; it does nothing for adaptive URLs, when text is disabled,
        // or when any text track is already selected.
        val entry = players[playerId] ?: return
        val player = entry.player
        val mediaTracks = player.currentTracks

        // HLS/DASH 流跳过自动选择内嵌轨道
        val url = entry.currentUrl.lowercase()
        val isAdaptiveStream = url.contains(".m3u8") || url.contains("m3u8") || url.contains(".mpd") || url.contains("mpd")
        if (isAdaptiveStream) return
        // 字幕已被禁用时不自动选择
        if (player.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)) return

        // 记录最佳轨道（FORCED + 中文 > FORCED > 中文 > 无语言 > 其他）
        var bestGroup: Tracks.Group? = null
        var bestTrackIdx = -1
        var bestPriority = Int.MAX_VALUE

        for (group in mediaTracks.groups) {
            if (group.type != C.TRACK_TYPE_TEXT) continue
            for (i in 0 until group.length) {
                // One selected text track anywhere ends the scan at once, even after a better
                // candidate has been seen; this is also what stops the next pass after the
                // override below takes effect.
                if (group.isTrackSelected(i)) return  // 已有选中的字幕轨道，不再自动选
                // Unsupported tracks are never picked.
                if (!group.isTrackSupported(i)) continue

                val format = group.getTrackFormat(i)
                val lang = (format.language ?: "").lowercase()
                val isForced = (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0
                // Tags such as "zh", "zh-hans", "chi" and "zho" count as Chinese after
                // lowercasing; a missing language becomes the empty string.
                val isChinese = lang.startsWith("zh") || lang == "chi" || lang == "zho"

                // 优先级从高到低：
                // 0: FORCED + 中文
                // 1: FORCED
                // 2: 中文
                // 3: 无语言标签
                // 4: 其他
                val priority = when {
                    // Lower numbers win. With unforced tracks "eng", "und" and "zh" scoring 4, 3
                    // and 2, "zh" is chosen; a forced "eng" would score 1 and win instead.
                    isForced && isChinese -> 0
                    isForced -> 1
                    isChinese -> 2
                    lang.isEmpty() || lang == "und" -> 3
                    else -> 4
                }

                // Strict less-than keeps the first track among tracks of equal priority.
                if (priority < bestPriority) {
                    bestPriority = priority
                    bestGroup = group
                    bestTrackIdx = i
                }
            }
        }

        // 选中最佳轨道
        if (bestGroup != null && bestTrackIdx >= 0) {
            // The override also re-enables text and clears earlier text overrides, so this track
            // replaces any previous text choice.
            val override = TrackSelectionOverride(bestGroup.mediaTrackGroup, bestTrackIdx)
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .setOverrideForType(override)
                .build()
        }
    }

    /**
     * Set subtitle track by index.
     */
    private fun setSubtitleTrack(playerId: String, index: Int) {
        val entry = players[playerId] ?: return
        val player = entry.player

        // 禁用所有字幕 track
        if (index < 0) {
            // Disabling the type and clearing overrides turns subtitles off;
            // autoSelectSubtitleTrack then stays off too, because it checks the disabled types.
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .build()
            return
        }

        val mediaTracks = player.currentTracks
        // Text tracks are counted across groups from 0, so with groups of 2 and 1 text tracks,
        // index 2 picks the only track of the second group. An index beyond the count leaves the
        // parameters unchanged.
        var trackIdx = 0
        mediaTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_TEXT) {
                for (i in 0 until group.length) {
                    if (trackIdx == index) {
                        val override = TrackSelectionOverride(group.mediaTrackGroup, i)
                        // Text is re-enabled here because an earlier -1 call or an adaptive source
                        // may have disabled it.
                        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                            .setOverrideForType(override)
                            .build()
                        return
                    }
                    trackIdx++
                }
            }
        }
    }

    /**
     * Set video track by index.
     */
    private fun setVideoTrack(playerId: String, index: Int) {
        val entry = players[playerId] ?: return
        val player = entry.player
        val mediaTracks = player.currentTracks
        var trackIdx = 0
        mediaTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_VIDEO) {
                for (i in 0 until group.length) {
                    if (trackIdx == index) {
                        val override = TrackSelectionOverride(group.mediaTrackGroup, i)
                        // The override pins this one track; as an override for the same type, it
                        // replaces any earlier video override and keeps the other parameters.
                        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                            .setOverrideForType(override)
                            .build()
                        return
                    }
                    trackIdx++
                }
            }
        }
    }

    /**
     * Set audio track by index.
     */
    private fun setAudioTrack(playerId: String, index: Int) {
        val entry = players[playerId] ?: return
        val player = entry.player
        val mediaTracks = player.currentTracks
        var trackIdx = 0
        mediaTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    if (trackIdx == index) {
                        val override = TrackSelectionOverride(group.mediaTrackGroup, i)
                        // Counts like setVideoTrack, but over audio groups, and the new override
                        // replaces any earlier audio override.
                        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                            .setOverrideForType(override)
                            .build()
                        return
                    }
                    trackIdx++
                }
            }
        }
    }

    /**
     * Check if HDR is supported on the device at system level.
     * This method checks display-level HDR capability.
     */
    private fun isHdrSupported(): Boolean {
        // Any of the four HDR formats on the default display counts as support; a missing display
        // or missing capabilities counts as none, and an exception yields false.
        return try {
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            val hdrTypes = display?.hdrCapabilities?.supportedHdrTypes ?: IntArray(0)
            hdrTypes.any {
                it == HdrCapabilities.HDR_TYPE_HDR10 ||
                    it == HdrCapabilities.HDR_TYPE_HLG ||
                    it == HdrCapabilities.HDR_TYPE_HDR10_PLUS ||
                    it == HdrCapabilities.HDR_TYPE_DOLBY_VISION
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Get supported HDR types list for Flutter.
     */
    private fun getSupportedHdrTypes(): List<String> {
        try {
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            val hdrTypes = display?.hdrCapabilities?.supportedHdrTypes ?: IntArray(0)
            // Known types map to display names in the order the display reports them; unrecognised
            // types are dropped, and an exception returns an empty list.
            return hdrTypes.toList().mapNotNull {
                when (it) {
                    HdrCapabilities.HDR_TYPE_DOLBY_VISION -> "杜比视界"
                    HdrCapabilities.HDR_TYPE_HDR10 -> "HDR10"
                    HdrCapabilities.HDR_TYPE_HLG -> "HLG"
                    HdrCapabilities.HDR_TYPE_HDR10_PLUS -> "HDR10+"
                    else -> null
                }
            }
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * Release player instance for playerId.
     */
    private fun releasePlayer(playerId: String) {
        // The reporter is stopped before the entry lookup, so even an ID with no entry loses its
        // reporter.
        stopPositionReporter(playerId)
        // Removing the entry first means queued surface steps and listener lookups for this ID
        // find nothing and return.
        val entry = players.remove(playerId) ?: return

        // 清理 surface callback
        entry.surfaceProducer.setCallback(null)

        // 清除 surface 绑定
        entry.player.setVideoSurface(null)
        // The order is: callback cleared, surface unbound, listener removed, player released, and
        // last the producer the player drew into.
        entry.player.removeListener(entry.listener)

        entry.player.release()

        entry.surfaceProducer.release()

        eventSinks.remove(playerId)
        // Clearing the stream handler stops this channel serving subscriptions; a later create
        // with the same ID registers a fresh handler.
        eventChannels.remove(playerId)?.setStreamHandler(null)
    }

    /**
     * 检测是否为直播流并通知 Flutter 端。
     */
    internal fun detectAndNotifyLive(playerId: String) {
        val entry = players[playerId] ?: return
        val player = entry.player
        // Called on each READY, which recurs after every buffering; the flag keeps the event to
        // once per source, and setDataSource resets it.
        if (player.isCurrentMediaItemLive && !entry.isLiveNotified) {
            entry.isLiveNotified = true
            sendEvent(playerId, "isLive", mapOf("isLive" to true))
        }
    }

    /**
     * 解析当前显示的实际像素尺寸，用于 SurfaceProducer.setSize。
     */
    private fun resolveDisplaySize(): Pair<Int, Int> {
        // These are the fallback when the metrics are missing or non-positive, or when reading
        // them throws.
        val defaultWidth = 1920
        val defaultHeight = 1080
        return try {
            val displayMetrics = context.resources.displayMetrics
            val w = displayMetrics.widthPixels
            val h = displayMetrics.heightPixels
            // Values are swapped into landscape order, so a 1080x2400 portrait reading becomes
            // 2400x1080.
            if (w > 0 && h > 0) {
                // 确保宽 >= 高（横屏方向优先）
                if (w >= h) Pair(w, h) else Pair(h, w)
            } else Pair(defaultWidth, defaultHeight)
        } catch (e: Throwable) {
            Pair(defaultWidth, defaultHeight)
        }
    }

    /**
     * Send event to Flutter via per-instance EventSink.
     */
    internal fun sendEvent(playerId: String, type: String, data: Map<String, Any?>?) {
        // Posting keeps every EventSink call on the main thread, whatever thread calls sendEvent,
        // and events from one player keep their posting order.
        mainHandler.post { dispatchEvent(type, data, this@ExoPlayerPlugin, playerId) }
    }

    /**
     * Send periodic position updates (500ms interval).
     */
    internal fun startPositionReporter(playerId: String) {
        // Any earlier runnable for this ID is removed first, so repeated play transitions never
        // stack several reporters.
        stopPositionReporter(playerId)
        val runnable = object : Runnable {
            override fun run() {
                players[playerId]?.player?.let { player ->
                    if (player.isPlaying) {
                        // An unknown duration is sent as 0. A tick reschedules itself only while
                        // playing, so a tick that finds the player paused or gone ends the chain.
                        sendEvent(playerId, "position", mapOf(
                            "position" to player.currentPosition,
                            "duration" to (if (player.duration == C.TIME_UNSET) 0L else player.duration)
                        ))
                        mainHandler.postDelayed(this, 500)
                    }
                }
            }
        }
        // The first tick fires 500 ms after start, not at once.
        positionReporters[playerId] = runnable
        mainHandler.postDelayed(runnable, 500)
    }

    internal fun stopPositionReporter(playerId: String) {
        // Removing the stored runnable is enough, because each tick re-posts that same object.
        positionReporters[playerId]?.let {
            mainHandler.removeCallbacks(it)
            positionReporters.remove(playerId)
        }
    }
}
