// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client of one process with an integrated server. Its level
// and player mirror the server's; the host (launcher, tests) drives it with tick(), renderFrame() and the input verbs
// below (openTitleScreen, openPauseScreen, pressButton, pressEscape, toggleDebugScreen, ...).
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.ClientboundDelivery;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;

public class Minecraft {
    private static final String VERSION = "26.1";
    /** Frames a resource reload takes. */
    private static final int RELOAD_FRAMES = 10;
    private static Minecraft instance;

    public final Options options;
    public final Font font = new Font();
    public final Gui gui;
    public final MouseHandler mouseHandler;
    public final GameRenderer gameRenderer;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
    private final ShaderManager shaderManager = new ShaderManager();
    private final DeltaTracker deltaTracker = DeltaTracker.ONE;
    private final SoundManager soundManager;
    private final MusicManager musicManager;
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final User user;
    private final PackRepository resourcePackRepository;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Path gameDir;
    private String worldName;
    /** The world's cheats setting, kept for reopening it from the title screen. */
    private boolean allowCommands = true;
    private MinecraftServer singleplayerServer;
    private ClientPacketListener connection;
    private LoadingOverlay overlay;
    private CompletableFuture<Void> reload;
    private GuiGraphicsExtractor guiFrame;
    private List<GuiGraphicsExtractor.DrawnText> lastFrame = List.of();
    private int lastFrameFills;
    /** The screen's visible buttons as the last frame drew them: label, where, whether inactive. */
    private List<String> lastFrameButtons = List.of();
    private boolean running = true;
    /** The dead server player the client has already seen dead. */
    private ServerPlayer deathSeen;

    /** The client, in the world of {@code integratedServer} as {@code player} (both may be null: title screen). */
    public Minecraft(MinecraftServer integratedServer, ServerPlayer player) {
        instance = this;
        this.gameDir = FabricLoader.getInstance().getGameDir();
        this.options = new Options(gameDir);
        this.languageManager.reload();
        this.user = player != null
                ? new User(player.getGameProfile().name(), player.getUUID())
                : new User("Player", java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()));
        this.mouseHandler = new MouseHandler(window);
        this.soundManager = new SoundManager(options);
        this.musicManager = new MusicManager(this);
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        this.resourcePackRepository = new PackRepository(gameDir.resolve("resourcepacks"));
        if (!options.resourcePacks.isEmpty()) {
            options.loadSelectedResourcePacks(resourcePackRepository);
            System.out.println("[resources] selected " + String.join(", ", resourcePackRepository.getSelectedIds()));
        }
        ClientboundDelivery.setPacketConsumer((packet, to) -> {
            if (isLocalPlayer(to)) connection.handle(packet);
        });
        if (integratedServer != null && player != null) {
            startConnection(integratedServer);
            joinWorld(player);
        } else {
            setScreen(new TitleScreen());
        }
        updateTitle();
        ClientPlayNetworking.clientStarted(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public String getVersion() {
        return VERSION;
    }

    // ---- the world ----

    private void startConnection(MinecraftServer server) {
        singleplayerServer = server;
        worldName = server.getWorldPath(LevelResource.ROOT).normalize().getFileName().toString();
        allowCommands = server.isAllowCommands();
        connection = new ClientPacketListener();
    }

    private void joinWorld(ServerPlayer serverPlayer) {
        // the player list as the server sends it to a joining player
        connection.handlePlayerInfoUpdate(new ClientboundPlayerInfoUpdatePacket(
                EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                        ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED),
                singleplayerServer.getPlayerList().getPlayers()));
        level = new ClientLevel(this, serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer);
    }

    /** Whether a payload or packet sent to this server player is for this client. */
    public boolean isLocalPlayer(ServerPlayer to) {
        return connection != null && to != null && to.getUUID().equals(user.getProfileId());
    }

    /** Follows the server: a respawned player or another dimension gives a new mirror. */
    private void syncWithServer() {
        if (singleplayerServer == null || player == null) return;
        ServerPlayer current = singleplayerServer.getPlayerList().getPlayer(user.getProfileId());
        if (current == null) return;
        ServerPlayer old = player.source();
        if (current != old && !old.isAlive() && deathSeen != old) {
            deathSeen = old; // the death reaches the client a tick before the respawn (its death screen)
            player.syncFromServer();
            return;
        }
        if (current != player.source() || current.level() != level.source()) {
            level = new ClientLevel(this, current.level());
            player = new LocalPlayer(level, current);
        } else {
            player.syncFromServer();
        }
    }

    /** Title screen "Singleplayer": back into the world (the integrated server starts again if it was stopped). */
    public void joinSingleplayer() {
        if (level != null) {
            setScreen(null);
            return;
        }
        if (worldName == null) throw new IllegalStateException("No world to open: the client started without one");
        MinecraftServer server = new MinecraftServer(gameDir, worldName);
        server.setAllowCommands(allowCommands);
        server.startServer();
        startConnection(server);
        ServerPlayer serverPlayer = server.addPlayer(user.getName());
        joinWorld(serverPlayer);
        setScreen(null);
        updateTitle();
    }

    /** Leaves the world: the integrated server saves and stops; then {@code next} (the title screen if null). */
    public void disconnect(Screen next, boolean keepResourcePacks) {
        MinecraftServer server = singleplayerServer;
        singleplayerServer = null;
        connection = null;
        level = null;
        player = null;
        System.out.println("[client] left the world");
        if (server != null) server.stopServer();
        setScreen(next);
        updateTitle();
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** True while a pause screen is open in single player: the integrated server does not tick then. */
    public boolean isPaused() {
        return singleplayerServer != null && screen != null && screen.isPauseScreen();
    }

    public GameType getCurrentGameMode() {
        return player != null ? player.source().gameMode() : null;
    }

    /** The game mode switcher's choice, carried out by the integrated server. */
    public void switchGameMode(GameType mode) {
        if (player == null) return;
        ServerPlayer target = player.source();
        if (target.setGameMode(mode)) {
            String name = Component.translatable("gameMode." + mode.name().toLowerCase()).getString();
            target.sendSystemMessage(Component.literal("Set own game mode to " + name));
        }
    }

    // ---- ticks and frames ----

    /** One client tick: follow the server, run queued tasks, the screen, particles, music, then END_CLIENT_TICK. */
    public void tick() {
        syncWithServer();
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (screen != null) screen.tick();
        gameRenderer.tick();
        musicManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame; the GUI text it draws becomes lastFrameText(). */
    public void renderFrame() {
        guiFrame = null;
        gameRenderer.render(deltaTracker, true);
        if (guiFrame != null) {
            lastFrame = List.copyOf(guiFrame.drawnTexts());
            lastFrameFills = guiFrame.fillCount();
            lastFrameButtons = new ArrayList<>();
            for (GuiEventListener child : screen != null ? screen.children() : List.<GuiEventListener>of()) {
                if (!(child instanceof AbstractWidget w) || !w.visible) continue;
                lastFrameButtons.add("\"" + w.getMessage().getString() + "\" @" + w.getX() + "," + w.getY() + (w.active ? "" : " inactive"));
            }
        }
    }

    /** Called by a new GuiGraphicsExtractor: it is this frame's GUI. */
    public void guiFrameStarted(GuiGraphicsExtractor graphics) {
        guiFrame = graphics;
    }

    public List<String> lastFrameText() {
        List<String> out = new ArrayList<>(lastFrame.size());
        for (GuiGraphicsExtractor.DrawnText t : lastFrame) out.add(t.text());
        return out;
    }

    /**
     * What the last frame drew besides its text, a line each: the sky colour, models by render type and texture,
     * particles by layer, the vertices level render events drew, the GUI's fills, and the screen's buttons and where.
     */
    public List<String> lastFrameDrawn() {
        List<String> out = new ArrayList<>();
        Integer sky = gameRenderer.lastSkyColor();
        if (sky != null) out.add(String.format("sky #%06X", sky & 0xFFFFFF));
        if (!gameRenderer.lastSubmits().models().isEmpty()) out.add("models " + gameRenderer.lastSubmits().renderTypeCounts());
        if (!gameRenderer.lastParticles().isEmpty()) out.add("particles " + gameRenderer.lastParticles());
        if (!gameRenderer.lastVertexCounts().isEmpty()) out.add("level vertices " + gameRenderer.lastVertexCounts());
        out.add("gui fills " + lastFrameFills);
        if (!lastFrameButtons.isEmpty()) out.add("buttons " + String.join(", ", lastFrameButtons));
        return out;
    }

    /** The client sounds played since the last call. */
    public List<String> soundsPlayed() {
        return soundManager.takePlayed();
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    // ---- screens and input ----

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        if (next == null && level == null) next = new TitleScreen();
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            System.out.println("[screen] " + next.getClass().getSimpleName());
        } else {
            System.out.println("[screen] none");
        }
    }

    public void openTitleScreen() {
        setScreen(new TitleScreen());
    }

    /** Escape in a world: the game menu (no screen is opened outside a world or over another screen). */
    public void openPauseScreen() {
        if (level == null || screen != null) {
            System.out.println("[screen] no pause screen here");
            return;
        }
        pauseGame(false);
    }

    public void pauseGame(boolean pauseOnly) {
        if (screen == null && level != null) setScreen(new PauseScreen(!pauseOnly));
    }

    /** F3+F4: the game mode switcher, for a player with cheats on. */
    public void openGameModeSwitcher() {
        if (level == null) return;
        if (!allowCommands) System.out.println("[client] Unable to open game mode switcher; no permission");
        else setScreen(new GameModeSwitcherScreen());
    }

    /** Escape on a screen: closes it if the screen allows. */
    public boolean pressEscape() {
        if (screen == null || !screen.shouldCloseOnEsc()) return false;
        screen.onClose();
        return true;
    }

    /**
     * Clicks the visible widget of the open screen labelled {@code label}, or else where that text was drawn in the
     * last frame (screens that draw their own buttons). False if nothing took the click or the button is inactive.
     */
    public boolean pressButton(String label) {
        if (screen == null) return false;
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label)) {
                if (!w.active) {
                    System.out.println("[screen] \"" + label + "\" is inactive");
                    return false;
                }
                return click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
            }
        }
        for (GuiGraphicsExtractor.DrawnText t : lastFrame) {
            if (t.text().equals(label)) return click(t.x() + font.width(label) / 2.0, t.y() + 4);
        }
        System.out.println("[screen] no button \"" + label + "\"");
        return false;
    }

    private boolean click(double x, double y) {
        mouseHandler.moveTo(x, y);
        return screen.mouseClicked(new MouseButtonEvent(x, y, MouseButtonEvent.BUTTON_LEFT), false);
    }

    /** F3. */
    public void toggleDebugScreen() {
        options.renderDebug = !options.renderDebug;
    }

    /** Tab. */
    public void toggleTabList() {
        gui.setTabListShown(!gui.isTabListShown());
    }

    // ---- window, title, stop ----

    public Window getWindow() {
        return window;
    }

    public void updateTitle() {
        window.setTitle("Minecraft " + VERSION + (singleplayerServer != null && level != null ? " - Singleplayer" : ""));
    }

    /** Quit Game: the game stops after this tick (the launcher ends). */
    public void stop() {
        if (!running) return;
        running = false;
        System.out.println("[client] game stopped");
    }

    public boolean isRunning() {
        return running;
    }

    // ---- managers ----

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public Music getSituationalMusic() {
        return level == null ? Musics.MENU : Musics.GAME;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public User getUser() {
        return user;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    // ---- rendering resources ----

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    // ---- resource reload ----

    /** Reloads the selected packs behind the loading overlay; done after a few frames. */
    public CompletableFuture<Void> reloadResourcePacks() {
        if (reload != null) return reload;
        CompletableFuture<Void> done = new CompletableFuture<>();
        reload = done;
        System.out.println("[resources] reloading " + String.join(", ", resourcePackRepository.getSelectedIds()));
        setOverlay(new LoadingOverlay(this, RELOAD_FRAMES, () -> {
            languageManager.reload();
            shaderManager.clear();
            reload = null;
            System.out.println("[resources] reloaded");
            done.complete(null);
        }));
        return done;
    }

    public LoadingOverlay getOverlay() {
        return overlay;
    }

    public void setOverlay(LoadingOverlay overlay) {
        this.overlay = overlay;
    }
}
