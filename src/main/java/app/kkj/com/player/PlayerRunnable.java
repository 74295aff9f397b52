package app.kkj.com.player;

public final class PlayerRunnable implements Runnable {
    public final int kind;
    public final ExoPlayerPlugin plugin;
    public final String surfaceUrl;

    public PlayerRunnable(ExoPlayerPlugin plugin, String surfaceUrl, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.surfaceUrl = surfaceUrl;
    }

    @Override
    public final void run() {
        // Only kind 0 selects the main action. Every other value, including negatives, runs the
        // alternate action.
        switch (this.kind) {
            case 0:
                ExoPlayerPlugin.Companion.runSurfaceAvailable(this.plugin, this.surfaceUrl);
                return;
            default:
                ExoPlayerPlugin.Companion.runSurfaceCleanup(this.plugin, this.surfaceUrl);
                return;
        }
    }
}
