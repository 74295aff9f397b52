/*
 * Runnable that carries one deferred surface action for a single player; the kind chosen at
 * construction decides whether run binds or unbinds the surface through ExoPlayerPlugin.Companion.
 */
package app.kkj.com.player;

public final class PlayerRunnable implements Runnable {
    /**
     * Fixed at construction, so an instance performs the same action every time it runs.
     */
    public final int kind;
    public final ExoPlayerPlugin plugin;
    public final String playerId;

    public PlayerRunnable(ExoPlayerPlugin plugin, String playerId, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.playerId = playerId;
    }

    @Override
    public final void run() {
        // Kind 0 binds the surface. Every other value, including negatives, unbinds it.
        switch (this.kind) {
            case 0:
                ExoPlayerPlugin.Companion.runSurfaceAvailable(this.plugin, this.playerId);
                return;
            default:
                ExoPlayerPlugin.Companion.runSurfaceCleanup(this.plugin, this.playerId);
                return;
        }
    }
}
