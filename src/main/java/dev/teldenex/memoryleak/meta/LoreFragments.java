/*
 * Builds vanilla written-book item stacks from a fixed table of eight text rows, each holding a
 * display name, a book title, an author and two page texts. fragmentBook turns one row into a book
 * whose pages, title and item name come from that row, randomFragmentBook picks a row with a
 * caller-supplied Random, and count reports the table size so callers can walk every row. No state
 * changes between calls, so any call order works.
 */
package dev.teldenex.memoryleak.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * LORE FRAGMENTS — curated written-book artifacts. Each book tells a small
 * self-contained story hinting at a structure blueprint.
 */
public final class LoreFragments {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private LoreFragments() {}

    /**
     * Fragment map: {display name, book title, author, page1, page2, ...}.
     */
    private static final String[][] FRAGMENTS = {
        {"Fragment I — The Heart", "fragment i", "?",
            "I found someone else's notes and I'm copying them here while I still can. Whoever came before me was building some shape out of blocks. Dead center — a black stone that looks like it is weeping.",
            "Plain obsidian did nothing, I tried. It has to be the wet kind, the one with the purple drips. I set it on the ground in the middle. Everything else seems to be built around it."},

        {"Fragment II — The Pointer", "fragment ii", "?",
            "This page is smudged. All I could make out: on top of the black stone you place the thing that always points north.",
            "I think it is a lodestone. I put it right on the center block, flush against it. No idea why. Maybe so it does not lose its way."},

        {"Fragment III — The Standard", "fragment iii", "?",
            "Next it talks about something that \"never cracks\" — the hardest, cleanest thing you can put together out here.",
            "I am pretty sure it means a block of diamond. I set it on top, over the lodestone. Someone scrawled in the margin: \"strike here.\" So that is where the blow goes, I guess."},

        {"Fragment IV — The Ring", "fragment iv", "?",
            "This part is clear: eight blocks around the center. Not seven, not nine. Eight. Four on the sides and four on the corners, in a neat ring.",
            "It does not say what they are made of. I used iron, gold, copper, netherite, diamond. Seems like any \"valuable\" block works. The only thing that matters is that there are exactly eight."},

        {"Fragment V — The Signal", "fragment v", "?",
            "Red marks on the diagram. Looks like you put red torches on the corner blocks and run red dust between them.",
            "No idea what for. When I connected it all, the circle sort of came alive and lit up red. And it got... louder. Like something finally noticed me."},

        {"Fragment VI — The Key", "fragment vi", "?",
            "The last one is about a \"key.\" Something that should not be here at all — brought back from somewhere else, somewhere hot.",
            "It is a nether star. It says to hold it and strike that block — the diamond. One hit. The rest is not finished. Just: \"do not run.\""},

        {"A Tenant's Note", "note", "?",
            "If you are reading this — someone lived here before you. And before him — someone else.",
            "I built where you build. I dug where you dig. And I died where you will probably die too.\n\nDo not stay here after dark. I stayed."},

        {"A Torn-Out Page", "torn page", "?",
            "\"It does not run and it does not sneak. It just walks. Calmly. And it always arrives.\" The handwriting shakes toward the end.",
            "\"When it goes completely quiet — it comes for whatever is still holding on here. Not out of malice. It just has to.\"\n\nI never did learn its name.\n\nCannot read field \"soul\" because \"this.you\" is null."},
    };

    /** A random fragment book. */
    public static ItemStack randomFragmentBook(Random rng) {
        // nextInt(length) yields 0 to 7 here, so the wrap in fragmentBook leaves it unchanged; a
        // null rng throws a NullPointerException.
        return fragmentBook(rng.nextInt(FRAGMENTS.length));
    }

    /**
     * Fragment book at the given index; out-of-range (including negative)
     * indices wrap around the order of {@link #FRAGMENTS}.
     */
    public static ItemStack fragmentBook(int index) {
        // Java's % keeps the dividend's sign, so length is added before a second % to land in
        // 0..7: index -1 gives -1 % 8 = -1, then 7 % 8 = 7; index 10 gives 2, then 10 % 8 = 2. The
        // first remainder stays between -7 and 7, so even Integer.MIN_VALUE cannot overflow.
        int safeIndex = ((index % FRAGMENTS.length) + FRAGMENTS.length) % FRAGMENTS.length;
        String[] f = FRAGMENTS[safeIndex];
        List<Filterable<Component>> pages = new ArrayList<>();
        // Columns 0 to 2 are name, title and author, so pages start at column 3; each row has two
        // pages.
        for (int i = 3; i < f.length; i++) {
            // passThrough stores one text for both filtered and unfiltered readers, and literal
            // shows it as written, not as a translation key.
            pages.add(Filterable.passThrough(Component.literal(f[i])));
        }
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // Generation 0 marks the book as an original rather than a copy; the title is the
        // lowercase second column, not the display name.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
            Filterable.passThrough(f[1]), f[2], 0, pages, false));
        // CUSTOM_NAME replaces the shown item name with column 0, and the § prefix is Minecraft's
        // legacy formatting code that colors the name red.
        book.set(DataComponents.CUSTOM_NAME, Component.literal("§c" + f[0]));
        return book;
    }

    /** Number of fragment books in a complete sequence. */
    public static int count() {
        // Indices 0 to count() - 1 map one-to-one to rows; any other index wraps.
        return FRAGMENTS.length;
    }
}
