/*
 * Robolectric tests of TypedHolder, whose constructor arguments pick its role: Reed-Solomon
 * corrector, font loader, big-endian reader, content-info wrapper, URL connection, and menu and
 * hover callback. Each test builds the role it needs, usually from an int type and a target.
 * Results are checked against a reference library (the zxing encoder) or a real resource (a local
 * HTTP server, a cache file). The font test also checks TypefaceHelper's static cache, and the
 * menu test relies on the main looper's fake clock.
 */
package app.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.qihangpeiziyuwu.qihangpeiziyuwu.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.task.ToolbarClickRelay;
import connection.Connection;
import fontprovider.ProviderFont;
import fontres.FontFamilyEntry;
import fontres.FontFileEntry;
import inputcontent.InputContentInfoApi25;
import menu.*;
import rscode.CorrectionException;
import rscode.GaloisField;
import typeface.TypefaceHelper;
import viewcompat.InsetsBuilderApi30;

@RunWith(RobolectricTestRunner.class)
public class TypedHolderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills the first length minus ecCount symbols with random values below the field size, then
     * zxing writes ecCount check symbols into the tail in place. With 40 and 10, that is 30 data
     * and 10 check symbols.
     */
    private static int[] encode(GenericGF zxingField, Random random, int length, int ecCount) {
        int[] word = new int[length];
        for (int i = 0; i < length - ecCount; i++) {
            word[i] = random.nextInt(zxingField.getSize());
        }
        new ReedSolomonEncoder(zxingField).encode(word, ecCount);
        return word;
    }

    // Reed-Solomon correction, on fields with generator base 0 (QR) and 1 (Data Matrix, Aztec): up to ecCount/2 damaged symbols
    @Test
    public void correctRepairsDamagedCodewords() throws Exception {
        GenericGF[] zxing = {GenericGF.QR_CODE_FIELD_256, GenericGF.DATA_MATRIX_FIELD_256, GenericGF.AZTEC_DATA_6};
        // Each field matches its zxing counterpart by primitive polynomial, size and generator
        // base: 0x011D, 256, 0 for QR; 0x012D, 256, 1 for Data Matrix; 0x43, 64, 1 for Aztec's
        // 6-bit field.
        GaloisField[] ours = {new GaloisField(0x011D, 256, 0), new GaloisField(0x012D, 256, 1), new GaloisField(0x43, 64, 1)};
        // The fixed seed makes the data, the damaged positions and the damage values repeat from
        // run to run.
        Random random = new Random(23);
        for (int f = 0; f < zxing.length; f++) {
            for (int errors = 0; errors <= 5; errors++) {
                int[] word = encode(zxing[f], random, 40, 10);
                int[] received = word.clone();
                for (int e = 0; e < errors; e++) {
                    // Error e falls somewhere from 7e to 7e+6, so up to five errors hit distinct
                    // symbols, none past index 34. XOR with a value from 1 to size-1 always
                    // changes the symbol.
                    received[e * 7 + random.nextInt(7)] ^= 1 + random.nextInt(zxing[f].getSize() - 1);
                }
                // Ten check symbols can fix up to five errors, so every count from 0 to 5 must
                // restore the word exactly.
                new TypedHolder(0, ours[f]).correct(received, 10);
                assertArrayEquals("field " + f + ", " + errors + " errors", word, received);
            }
        }
        int[] word = encode(GenericGF.QR_CODE_FIELD_256, new Random(5), 40, 10);
        for (int i = 0; i < 12; i++) {
            // Twelve symbols, at 0, 3, up to 33, are damaged, well beyond the five that ten check
            // symbols can fix, and correct is expected to throw.
            word[i * 3] ^= 0x5A;
        }
        // Copied into a local that is never reassigned, so the lambda below can use it.
        int[] damaged = word;
        assertThrows(CorrectionException.class,
                () -> new TypedHolder(0, new GaloisField(0x011D, 256, 0)).correct(damaged, 10));
    }

    // The font nearest the style is loaded, from a provider's stream or from a family's resource
    @Test
    public void fontsLoadTheBestMatch() throws Exception {
        File regular = new File(context.getCacheDir(), "regular.ttf");
        // The file only needs to exist with some content; the second font's file is never created.
        Files.write(regular.toPath(), new byte[]{0, 1, 0, 0});
        ProviderFont[] fonts = {new ProviderFont(Uri.fromFile(regular), 400, false),
                new ProviderFont(Uri.fromFile(new File(context.getCacheDir(), "missing.ttf")), 700, false)};
        TypedHolder loader = new TypedHolder(8);
        // NORMAL selects the 400-weight font, whose file exists. BOLD selects the 700 one, whose
        // file is missing, and gets null. An empty font list also gives null.
        assertNotNull(loader.createFromFontInfos(context, fonts, Typeface.NORMAL));
        assertNull(loader.createFromFontInfos(context, fonts, Typeface.BOLD));
        assertNull(loader.createFromFontInfos(context, new ProviderFont[0], Typeface.NORMAL));

        FontFamilyEntry family = new FontFamilyEntry(new FontFileEntry[]{new FontFileEntry("a.ttf", 400, false, R.layout.ag)});
        Typeface typeface = loader.createFromFontFamily(context, family, context.getResources(), Typeface.NORMAL);
        assertNotNull(typeface);
        // The loaded typeface must be the one cached under the key TypefaceHelper builds from the
        // resources, the id, the file name, index 0 and the style.
        String key = TypefaceHelper.createResourceKey(context.getResources(), R.layout.ag, "a.ttf", 0, Typeface.NORMAL);
        assertSame(typeface, TypefaceHelper.cache.get(key));
        assertNull(loader.createFromFontFamily(context, new FontFamilyEntry(new FontFileEntry[0]), context.getResources(), 0));
    }

    // weight counts twice its distance, italic one: bold italic wanted picks bold upright over regular italic
    @Test
    public void bestMatchWeighsWeightOverItalic() {
        FontFileEntry regularItalic = new FontFileEntry("ri", 400, true, 1);
        FontFileEntry bold = new FontFileEntry("b", 700, false, 2);
        FontFileEntry boldItalic = new FontFileEntry("bi", 700, true, 3);
        model.KindHolder files = new model.KindHolder(1);
        // For bold italic, bold upright differs only in slant while regular italic is 300 weight
        // units away, so bold wins. For plain italic the order flips, and exact matches win in the
        // last two checks.
        assertSame(bold, TypedHolder.findBestMatch(new Object[]{regularItalic, bold}, Typeface.BOLD_ITALIC, files));
        assertSame(regularItalic, TypedHolder.findBestMatch(new Object[]{regularItalic, bold}, Typeface.ITALIC, files));
        assertSame(boldItalic, TypedHolder.findBestMatch(new Object[]{bold, boldItalic}, Typeface.BOLD_ITALIC, files));
        assertSame(bold, TypedHolder.findBestMatch(new Object[]{bold, boldItalic}, Typeface.BOLD, files));
    }

    @Test
    public void readsUnsignedIntsBigEndian() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 9, 9, 0, 0, 1, 2});
        // The buffer is set to little endian to show the reader ignores it. FF FF FF FE reads as
        // 0xFFFFFFFE = 4294967294, which fits only because it comes back as a long.
        TypedHolder reader = new TypedHolder(buffer.order(ByteOrder.LITTLE_ENDIAN));
        assertEquals(0xFFFFFFFEL, reader.readUnsignedInt());
        reader.skipBytes(2);
        // After skipping the two 9s, bytes 00 00 01 02 read as 0x102 = 258.
        assertEquals(0x102L, reader.readUnsignedInt());
    }

    @Test
    public void contentInfoAndViewHelpers() {
        ClipData clip = ClipData.newPlainText("label", "text");
        ContentInfo info = new ContentInfo.Builder(clip, ContentInfo.SOURCE_DRAG_AND_DROP)
                .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build();
        // The holder returns the clip, flags, source and wrapped ContentInfo unchanged, and its
        // text includes the wrapped object's text.
        TypedHolder holder = new TypedHolder(info);
        assertSame(clip, holder.clip());
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, holder.getFlags());
        assertEquals(ContentInfo.SOURCE_DRAG_AND_DROP, holder.getSource());
        assertSame(info, holder.getOrigin());
        assertTrue(holder.toString().contains(info.toString()));

        Uri image = Uri.parse("content://images/1");
        // The three-argument form wraps the URI and description in the API 25 input-content class.
        TypedHolder input = new TypedHolder(image, new ClipDescription("image", new String[]{"image/png"}), null);
        assertEquals(image, ((InputContentInfoApi25) input.target).info.getContentUri());
        // Type 11 builds the API 30 insets builder.
        assertTrue(new TypedHolder(11).target instanceof InsetsBuilderApi30);
        // A null TextView is rejected with NullPointerException when the holder is built.
        assertThrows(NullPointerException.class, () -> new TypedHolder((TextView) null));
    }

    // The download connection, on a server at 127.0.0.1
    @Test
    public void urlConnectionTalksHttp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress; backlog
        // 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The handler echoes the X-Token request header as the body and answers 201 with an
            // X-Reply header, so both the request and the response side are checked.
            byte[] body = exchange.getRequestHeaders().getFirst("X-Token").getBytes();
            exchange.getResponseHeaders().add("X-Reply", "pong");
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            TypedHolder connection = new TypedHolder("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            connection.addRequestProperty("X-Token", "abc");
            // Request properties can be read before connect, as a list of values per name.
            assertEquals(List.of("abc"), connection.getRequestProperties().get("X-Token"));
            connection.connect();
            assertEquals(201, connection.getResponseCode());
            assertEquals("pong", connection.getHeaderField("X-Reply"));
            // The status line sits under the null key of the header map, as in HttpURLConnection.
            assertTrue(connection.getHeaderFields().get(null).toString().contains("201"));
            try (InputStream in = connection.getInputStream()) {
                assertEquals("abc", new String(in.readAllBytes()));
            }
            connection.closeStream();
        } finally {
            // Stopping with delay 0 frees the port at once, even after a failed assertion.
            server.stop(0);
        }
    }

    // a file URL is no HTTP connection: no method to set, no response code; a creator needs its target
    @Test
    public void urlConnectionOnALocalFile() throws Exception {
        File file = new File(context.getCacheDir(), "page.txt");
        Files.write(file.toPath(), "local".getBytes());
        // A file URI gives a non-HTTP connection: setRequestMethod reports false and the response
        // code is 0, yet the stream still yields the file's bytes.
        Connection connection = new TypedHolder(0, new Object()).openConnection(file.toURI().toString());
        assertFalse(connection.setRequestMethod());
        assertEquals(0, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertEquals("local", new String(in.readAllBytes()));
        }
        // With a null target, opening a connection throws NullPointerException.
        assertThrows(NullPointerException.class, () -> new TypedHolder(0, null).openConnection(file.toURI().toString()));
    }

    /**
     * Records each callback argument in arrival order, so menuCallbacks can check exactly which
     * calls were forwarded.
     */
    static class Recorder implements MenuCallback, PresenterCallback {
        final List<Object> seen = new ArrayList<>();

        public boolean onItemSelected(MenuModel menu, MenuItem item) {
            seen.add(item);
            return true;
        }

        public void onModeChange(MenuModel menu) {
            seen.add(menu);
        }

        public void onMenuClosed(MenuModel menu, boolean all) {
            seen.add(menu);
        }

        public boolean onOpenSubMenu(MenuModel menu) {
            seen.add(menu);
            return true;
        }
    }

    @Test
    public void menuCallbacks() {
        MenuModel root = new MenuModel();
        MenuItemModel item = new MenuItemModel();
        SubMenuModel sub = new SubMenuModel(root, item);
        CascadingPopup popup = new CascadingPopup();
        popup.shownMenus.add(new ShownMenuInfo(root));
        popup.shownMenus.add(new ShownMenuInfo(sub));
        // A type-0 holder on a popup that shows root with sub open above it acts as the hover
        // callback.
        TypedHolder hover = new TypedHolder(0, popup);
        // Entering an item of root schedules sub to close: it is still open at 199 ms and closed
        // at 200 ms.
        hover.onHoverEnter(root, item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertFalse(sub.closed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue("hovering the root closes the sub menu after 200 ms", sub.closed);
        sub.closed = false;
        // Enter followed by exit on root, then an enter on a menu the popup does not show, leave
        // no close pending, so sub is still open after 500 ms.
        hover.onHoverEnter(root, item);
        hover.onHoverExit(root, null);
        hover.onHoverEnter(new MenuModel(), item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(sub.closed);

        Recorder recorder = new Recorder();
        app.task.OverflowPresenter presenter = new app.task.OverflowPresenter();
        presenter.menu = root;
        presenter.callback = recorder;
        TypedHolder presenterCallback = new TypedHolder(0, presenter);
        // Closing sub with the all flag set also closes the presenter's root menu.
        presenterCallback.onMenuClosed(sub, true);
        assertTrue("closing a sub menu closes its root", root.closed);
        // root, which is not a sub menu, makes onOpenSubMenu return false, while sub makes it
        // return true. The recorder ends with sub twice and never root.
        assertFalse(presenterCallback.onOpenSubMenu(root));
        assertTrue(presenterCallback.onOpenSubMenu(sub));
        assertEquals(List.of(sub, sub), recorder.seen);
        // Any plain MenuModel other than the presenter's root reaches a cast and throws
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> presenterCallback.onOpenSubMenu(new MenuModel()));

        ActionMenuView view = new ActionMenuView();
        TypedHolder menuCallback = new TypedHolder(0, view);
        // With no menuCallback on the view, onModeChange does nothing; once one is set it forwards
        // root, the recorder's third entry.
        menuCallback.onModeChange(root);
        view.menuCallback = recorder;
        menuCallback.onModeChange(root);
        assertEquals(root, recorder.seen.get(2));
        // A null item gives false both without an item listener and with a ToolbarClickRelay set.
        assertFalse(menuCallback.onItemSelected(root, null));
        view.itemClickListener = new ToolbarClickRelay(new ToolbarClickRelay.Toolbar());
        assertFalse(menuCallback.onItemSelected(root, null));
    }
}
