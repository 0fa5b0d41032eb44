package dev.teldenex.memoryleak.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.teldenex.memoryleak.MemoryLeak;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Состояние целостности игрового мира. Авторитетные данные живут на сервере
 * ({@code SavedData}, один набор на мир, хранится в хранилище оверворлда).
 *
 * <p>Целостность спадает со временем; здесь хранятся её значение, аккумуляторы
 * времени, счётчики смертей и ритуалов.
 */
public class WorldIntegrityState extends SavedData {

    /**
     * The saved data is stored under the id built from this value, so renaming it stops earlier
     * saves from being found.
     */
    public static final String ID = "integrity";

    /** Целостность 0..100. */
    private double integrity = 100.0;

    // ---- Аккумуляторы времени (сохраняются) ----
    // realMillisAccum — аккумулятор спада целостности (в реальном
    //   времени, тикает только по аптайму сервера).
    // rotMillisAccum — независимый аккумулятор для «гниения» блоков,
    //   расходуется через pollRotDue.
    private long realMillisAccum = 0L;
    private long rotMillisAccum = 0L;
    /**
     * Not serialized: every new or loaded instance starts from the current wall clock, so time
     * while the server is down is never added to either accumulator.
     */
    private long lastWallClock = System.currentTimeMillis();

    // ---- Смерти и финал (сохраняются) ----
    // Позиция первой смерти в мире (Long.MIN_VALUE — ещё не было).
    private long firstDeathPos = Long.MIN_VALUE;
    // Сохраняемый флаг: финал уже сработал.
    private boolean finaleFired = false;
    /** gameTime последнего ритуала (Long.MIN_VALUE = никогда не проводился). */
    private long lastRitualGameTime = Long.MIN_VALUE;
    /** Persistent counter of rituals performed at a given key position. */
    public final Map<Long, Integer> ritualsAtPos = new HashMap<>();

    // Позиция→стадия разложения блока (сохраняется между перезапусками).
    public final Map<Long, Integer> rotStages = new HashMap<>();
    // Позиция обрушенного блока→блок, который он заменил (для восстановления правым кликом; сохраняется).
    public final Map<Long, BlockState> collapsedOriginals = new HashMap<>();
    // Persistent on-death counter by position.
    public final Map<Long, Integer> deathsAtPos = new HashMap<>();
    // Persistent on-death counter by chunk (packed key).
    public final Map<Long, Integer> deathsInChunk = new HashMap<>();

    /** Persistent cells holding distorted blocks. */
    public final Set<Long> distortedPositions = new HashSet<>();

    // ---- NBT-сериализация ----
    // Карты позиция→значение сериализуются со строковыми ключами (packed Long → String),
    // так как Codec.unboundedMap требует String-ключи. Double хранится нативно (Codec.DOUBLE),
    // состояние блока — через BlockState.CODEC.

    public static final Codec<WorldIntegrityState> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Codec.DOUBLE.optionalFieldOf("integrity", 100.0)
            .forGetter(s -> s.integrity),
        Codec.LONG.optionalFieldOf("realMillisAccum", 0L)
            .forGetter(s -> s.realMillisAccum),
        Codec.LONG.optionalFieldOf("rotMillisAccum", 0L)
            .forGetter(s -> s.rotMillisAccum),
        Codec.unboundedMap(Codec.STRING, Codec.INT)
            .optionalFieldOf("rotStages", Map.of())
            .forGetter(s -> toStringMap(s.rotStages)),
        Codec.unboundedMap(Codec.STRING, Codec.INT)
            .optionalFieldOf("deathsAtPos", Map.of())
            .forGetter(s -> toStringMap(s.deathsAtPos)),
        Codec.unboundedMap(Codec.STRING, Codec.INT)
            .optionalFieldOf("deathsInChunk", Map.of())
            .forGetter(s -> toStringMap(s.deathsInChunk)),
        Codec.LONG.listOf()
            .optionalFieldOf("distorted", List.of())
            .forGetter(s -> new ArrayList<>(s.distortedPositions)),
        Codec.LONG.optionalFieldOf("firstDeathPos", Long.MIN_VALUE)
            .forGetter(s -> s.firstDeathPos),
        Codec.BOOL.optionalFieldOf("finaleFired", false)
            .forGetter(s -> s.finaleFired),
        Codec.LONG.optionalFieldOf("lastRitualGameTime", Long.MIN_VALUE)
            .forGetter(s -> s.lastRitualGameTime),
        Codec.unboundedMap(Codec.STRING, Codec.INT)
            .optionalFieldOf("ritualsAtPos", Map.of())
            .forGetter(s -> toStringMap(s.ritualsAtPos)),
        Codec.unboundedMap(Codec.STRING, BlockState.CODEC)
            .optionalFieldOf("collapsedOriginals", Map.of())
            .forGetter(s -> toStringMap(s.collapsedOriginals))
    ).apply(inst, WorldIntegrityState::fromData));

    /** Хранилище данных мира: идентификатор + конструктор + кодек. */
    public static final SavedDataType<WorldIntegrityState> TYPE = new SavedDataType<>(
        MemoryLeak.id(ID),
        WorldIntegrityState::new,
        CODEC,
        /* DataFixTypes — нет: данные не проходят через DFU. */ null
    );

    /**
     * Parameter order must match the field order in CODEC's group, since apply passes the decoded
     * values by position.
     */
    private static WorldIntegrityState fromData(double integrity, long realAccum, long rotAccum,
                                                Map<String, Integer> rot,
                                                Map<String, Integer> deathsPos,
                                                Map<String, Integer> deathsChunk,
                                                List<Long> distorted,
                                                long firstDeathPos,
                                                boolean finaleFired,
                                                long lastRitualGameTime,
                                                Map<String, Integer> ritualsAtPos,
                                                Map<String, BlockState> collapsed) {
        WorldIntegrityState s = new WorldIntegrityState();
        // Восстанавливаем как есть. Значение 100 для первого
        // создания мира дефолтится через optionalFieldOf выше.
        s.integrity = integrity;
        s.realMillisAccum = realAccum;
        s.rotMillisAccum = rotAccum;
        fromStringMap(rot, s.rotStages);
        fromStringMap(deathsPos, s.deathsAtPos);
        fromStringMap(deathsChunk, s.deathsInChunk);
        // Duplicate positions in the saved list collapse into one entry in the set.
        s.distortedPositions.addAll(distorted);
        s.firstDeathPos = firstDeathPos;
        s.finaleFired = finaleFired;
        s.lastRitualGameTime = lastRitualGameTime;
        fromStringMap(ritualsAtPos, s.ritualsAtPos);
        fromStringMap(collapsed, s.collapsedOriginals);
        return s;
    }

    private static <V> Map<String, V> toStringMap(Map<Long, V> m) {
        Map<String, V> out = new HashMap<>();
        for (Map.Entry<Long, V> e : m.entrySet()) {
            // Keys are written as decimal strings of the packed position, which is the form
            // fromStringMap reads back.
            out.put(Long.toString(e.getKey()), e.getValue());
        }
        return out;
    }

    /**
     * A key that does not parse as a long is dropped, and the entry under it is lost on the next
     * save.
     */
    private static <V> void fromStringMap(Map<String, V> in, Map<Long, V> out) {
        for (Map.Entry<String, V> e : in.entrySet()) {
            try {
                out.put(Long.parseLong(e.getKey()), e.getValue());
            } catch (NumberFormatException ignored) {
                // Битая позиция пропускается молча.
            }
        }
    }

    // ---- Integrity ----

    public double getIntegrity() {
        return integrity;
    }

    public void setIntegrity(double value) {
        double clamped = Math.max(0.0, Math.min(100.0, value));
        // Writing the same value does not mark the data dirty, so it causes no extra save.
        if (clamped != this.integrity) {
            this.integrity = clamped;
            setDirty();
        }
    }

    public void addIntegrity(double delta) {
        setIntegrity(this.integrity + delta);
    }

    /** gameTime последнего ритуала (Long.MIN_VALUE = никогда не проводился). */
    public long getLastRitualGameTime() {
        return lastRitualGameTime;
    }

    public void setLastRitualGameTime(long gameTime) {
        // Marks the data dirty even when the time is unchanged.
        this.lastRitualGameTime = gameTime;
        setDirty();
    }

    /** Увеличивает счётчик ритуалов в позиции. Возвращает текущий счётчик. */
    public int recordRitualAt(BlockPos pos) {
        // The first ritual at a position returns 1.
        int n = ritualsAtPos.merge(pos.asLong(), 1, Integer::sum);
        setDirty();
        return n;
    }

    public int ritualsAt(BlockPos pos) {
        return ritualsAtPos.getOrDefault(pos.asLong(), 0);
    }

    // ---- Учёт времени ----
    // Оба опроса часов пополняют и часовой аккумулятор, и аккумулятор гнили
    // из одной разницы настенного времени; pollRotDue расходует только второй.

    /**
     * @return число целых часов (в реальном времени), накопленных с прошлых
     *         опросов. Остаток меньше часа сохраняется.
     */
    public int pollElapsedRealHours() {
        long now = System.currentTimeMillis();
        // Clamping at zero stops a clock set backwards from shrinking the accumulators.
        long delta = Math.max(0L, now - lastWallClock);
        lastWallClock = now;
        realMillisAccum += delta;
        // Rot time grows on every poll of either kind. Since lastWallClock moves forward each
        // time, calling both polls does not count the same interval twice.
        rotMillisAccum += delta;
        // Whole hours only; for example, 7,500,000 ms gives 2 hours and leaves 300,000 ms for the
        // next poll.
        int hours = (int) (realMillisAccum / 3_600_000L);
        if (hours > 0) {
            // The int hours is widened to long before multiplying, so large counts do not overflow
            // here.
            realMillisAccum -= hours * 3_600_000L;
            setDirty();
        }
        return hours;
    }

    /**
     * @return число прошедших часов (в том числе дробных) с прошлого опроса.
     *         Использует ту же базу, что и целочасовая, и
     *         обнуляет её.
     */
    public double pollElapsedRealHoursFractional() {
        long now = System.currentTimeMillis();
        long delta = Math.max(0L, now - lastWallClock);
        lastWallClock = now;
        realMillisAccum += delta;
        rotMillisAccum += delta;
        double hours = realMillisAccum / 3_600_000.0;
        if (realMillisAccum > 0) {
            // The whole accumulator is consumed here, so a later whole-hour poll gets no carried
            // remainder from before this call.
            realMillisAccum = 0L;
            setDirty();
        }
        return hours;
    }

    /** Вычитает интервал гнили и возвращает true, когда пора провести раунд разложения. */
    public boolean pollRotDue(double minutes) {
        // For example, 2.5 minutes gives 150,000 ms. Only one interval is subtracted per call, so
        // a large backlog returns true on several calls in a row. Zero or negative minutes make
        // every call return true.
        long threshold = (long) (minutes * 60_000.0);
        if (rotMillisAccum >= threshold) {
            rotMillisAccum -= threshold;
            setDirty();
            return true;
        }
        return false;
    }

    // ---- Учёт смертей ----

    /**
     * Записывает смерть в позиции и чанке, возвращает счётчик для позиции
     * после инкремента.
     */
    public int recordDeath(BlockPos pos, long chunkKey) {
        long posKey = pos.asLong();
        // The returned count includes this death, so the first death at a position gives 1.
        int atPos = deathsAtPos.merge(posKey, 1, Integer::sum);
        deathsInChunk.merge(chunkKey, 1, Integer::sum);
        // Only the first recorded death sets this; later deaths never move it.
        if (firstDeathPos == Long.MIN_VALUE) {
            firstDeathPos = posKey;
        }
        setDirty();
        return atPos;
    }

    public BlockPos getFirstDeathPos() {
        // Returns null until any death has been recorded.
        return firstDeathPos == Long.MIN_VALUE ? null : BlockPos.of(firstDeathPos);
    }

    public boolean isFinaleFired() {
        return finaleFired;
    }

    public void setFinaleFired() {
        // Repeated calls change nothing and do not mark the data dirty again.
        if (!finaleFired) {
            finaleFired = true;
            setDirty();
        }
    }

    public int deathsAt(BlockPos pos) {
        return deathsAtPos.getOrDefault(pos.asLong(), 0);
    }

    public int deathsInChunk(long chunkKey) {
        return deathsInChunk.getOrDefault(chunkKey, 0);
    }

    // ---- Доступ к мировому стоку ----

    /** Возвращает состояние целостности для переданного мира (общее — одно на мир). */
    public static WorldIntegrityState get(ServerLevel level) {
        return IntegrityAccessor.getOrCreate(level);
    }
}
