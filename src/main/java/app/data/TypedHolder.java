/*
 * One class plays many roles: the int mode chosen at construction decides what target holds, and
 * each method casts target to the type its role needs, so a method called on a holder of another
 * mode fails with a ClassCastException. As a download store (mode 24) it reads and writes download
 * and connection rows in SQLite through updateRow, getInfoById and readRecord; as a Connection
 * (mode 23) it forwards to a URLConnection. It also picks and loads fonts, reads big-endian
 * integers from a ByteBuffer, runs Reed-Solomon correction over a GaloisField, and relays menu,
 * hover and content callbacks. Most table, column and message text comes from
 * StringDecoder.decodeBase64Split applied to decodeWrapped output.
 */
package app.data;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.tencent.smtt.sdk.DownloadListener;

import algebra.Polynomial;
import app.core.StringDecoder;
import app.core.Token;
import app.task.HoverListener;
import app.task.ItemClickListener;
import app.task.ItemSource;
import app.task.OverflowPresenter;
import app.task.StateObserver;
import app.task.TaskRunner;
import app.task.ToolbarClickRelay;
import app.webhelper.Dispatcher;
import connection.Connection;
import database.DatabaseMaintainer;
import database.DownloadOpenHelper;
import database.MaintainerProvider;
import database.SqliteMaintainer;
import download.DownloadDatabase;
import download.DownloadHelper;
import download.TextUtil;
import fontprovider.ProviderFont;
import fontres.FontFamilyEntry;
import fontres.FontFileEntry;
import files.FileHasher;
import inputcontent.InputContentInfoApi25;
import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuCallback;
import menu.MenuItemModel;
import menu.MenuModel;
import menu.PresenterCallback;
import menu.ShownMenuInfo;
import menu.SubMenuModel;
import model.ConnectionRecord;
import model.DownloadRecord;
import registry.Registry;
import rscode.CorrectionException;
import rscode.GaloisField;
import app.settings.AppSettings;
import subscription.Subscriber;
import textview.TextViewHelper;
import typeface.TypefaceHelper;
import app.util.ToastUtil;
import viewcompat.ContentInfoWrapper;
import viewcompat.InsetsBuilderApi29;
import viewcompat.InsetsBuilderApi30;
import viewcompat.InsetsBuilderBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TypedHolder
        implements StateObserver, PresenterCallback, MenuCallback,
        HoverListener, ContentInfoWrapper, DownloadDatabase, Connection, MaintainerProvider, DownloadListener {
    /**
     * Role selector, also read by toString, where mode 10 prints the wrapped ContentInfo.
     */
    public int mode;
    /**
     * Object for the current role; its runtime type must match the cast in whichever method is
     * called, and it can be null for modes 22 and 25.
     */
    public final Object target;

    /**
     * Builds target from mode alone; any mode not listed falls to an empty ArrayDeque.
     */
    public TypedHolder(int mode) {
        this.mode = mode;
        switch (mode) {
            case 8:
                target = new ConcurrentHashMap<>();
                break;
            case 11: {
                int sdk = Build.VERSION.SDK_INT;
                // Picks the newest insets builder the running SDK supports: API 30 and up get
                // InsetsBuilderApi30, API 29 gets InsetsBuilderApi29, older releases get
                // InsetsBuilderBase.
                target = sdk >= Build.VERSION_CODES.R ? new InsetsBuilderApi30()
                        : sdk >= Build.VERSION_CODES.Q ? new InsetsBuilderApi29() : new InsetsBuilderBase();
                break;
            }
            case 18:
                target = new HashMap<>();
                break;
            case 21:
                target = Registry.DEFAULT;
                break;
            case 22:
                target = null;
                break;
            case 24:
                // Opens the database here, so DownloadHelper.appContext must already be set when a
                // mode 24 holder is built.
                target = new DownloadOpenHelper(DownloadHelper.appContext).getWritableDatabase();
                break;
            case 25:
                target = null;
                break;
            case 26:
                target = new LinkedHashSet<>();
                break;
            default:
                target = new ArrayDeque<>();
                break;
        }
    }

    /**
     * Stores the given mode and target as they are; the caller must pair them so later casts
     * match.
     */
    public TypedHolder(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public TypedHolder(Uri contentUri, ClipDescription description, Uri linkUri) {
        mode = 13;
        // API 25 and later use InputContentInfoApi25, older versions InputContentInfoBase; both
        // take the same three arguments.
        this.target = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ?
                new InputContentInfoApi25(contentUri, description, linkUri) :
                new inputcontent.InputContentInfoBase(contentUri, description, linkUri);
    }

    public TypedHolder(ContentInfo info) {
        mode = 10;
        // Rejects a null ContentInfo at construction instead of failing later in clip, getFlags or
        // getSource.
        Objects.requireNonNull(info);
        this.target = info;
    }

    public TypedHolder(TextView view) {
        mode = 17;
        // A null view throws at once with a decoded message instead of building a helper around
        // null.
        if (view == null) {
            throw new NullPointerException(
                    StringDecoder.decodeBase64Split(decodeWrapped("")));
        }
        this.target = new TextViewHelper(view);
    }

    public TypedHolder(ItemSource source) {
        mode = 7;
        this.target = source;
    }

    /**
     * new URL throws MalformedURLException, an IOException, for text that is not a valid URL.
     */
    public TypedHolder(String url) throws IOException {
        this(new URL(url));
    }

    public TypedHolder(URL url) throws IOException {
        mode = 23;
        // openConnection only creates the URLConnection; no network traffic happens until connect
        // or getInputStream.
        this.target = url.openConnection();
    }

    public TypedHolder(ByteBuffer buffer) {
        mode = 16;
        this.target = buffer;
        // Sets the byte order on the caller's buffer itself, so readUnsignedInt reads big-endian
        // and the caller also sees the changed order.
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public TypedHolder(Token token) {
        this(27, token);
    }

    /**
     * Differs from createSecondaryHasher only in the mode number passed, 18 here against 19.
     */
    public static FileHasher createDefaultHasher() {
        return new FileHasher(18, null);
    }

    public static FileHasher createSecondaryHasher() {
        return new FileHasher(19, null);
    }

    /**
     * Copies one cursor row into a new DownloadRecord by looking up each column by name; the
     * cursor must already sit on a row, and closing it stays with the caller.
     */
    public static DownloadRecord readRecord(Cursor cursor) {
        DownloadRecord downInfoRecord = new DownloadRecord();
        downInfoRecord.id = cursor.getInt(cursor.getColumnIndex(""));
        downInfoRecord.url = cursor.getString(cursor.getColumnIndex("url"));
        String path = cursor.getString(cursor.getColumnIndex(
                StringDecoder.decodeBase64Split(decodeWrapped(""))));
        // isDirectory is true only when the stored short is exactly 1; any other value, including
        // 2, gives false.
        boolean isDirectory = cursor.getShort(cursor.getColumnIndex(
                StringDecoder.decodeBase64Split(decodeWrapped("")))) == 1;
        downInfoRecord.path = path;
        downInfoRecord.isDirectory = isDirectory;
        // The status short is narrowed to a byte before setStatus, so only its low 8 bits survive.
        downInfoRecord.setStatus((byte) cursor.getShort(cursor.getColumnIndex(
                StringDecoder.decodeBase64Split(decodeWrapped("")))));
        downInfoRecord.setSoFar(cursor.getLong(cursor.getColumnIndex(
                StringDecoder.decodeBase64Split(decodeWrapped("")))));
        downInfoRecord.setTotal(cursor.getLong(cursor.getColumnIndex(
                StringDecoder.decodeBase64Split(decodeWrapped("")))));
        downInfoRecord.errorMessage = cursor.getString(cursor.getColumnIndex(
                StringDecoder.decodeBase64Split(decodeWrapped(""))));
        downInfoRecord.etag = cursor.getString(cursor.getColumnIndex(
                StringDecoder.decodeBase64Split(decodeWrapped(""))));
        downInfoRecord.filename = cursor.getString(cursor.getColumnIndex(
                StringDecoder.decodeBase64Split(decodeWrapped(""))));
        downInfoRecord.connectionCount = cursor.getInt(cursor.getColumnIndex(
                StringDecoder.decodeBase64Split(decodeWrapped(""))));
        return downInfoRecord;
    }

    /**
     * Picks the entry whose weight and italic flag are closest to the requested style.
     */
    public static Object findBestMatch(Object[] fonts, int style, model.KindHolder matcher) {
        // Any style without the BOLD bit asks for weight 400, with it 700.
        int weight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean italic = (style & Typeface.ITALIC) != 0;
        Object best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Object font : fonts) {
            // matcher.kind 0 means the array holds ProviderFont, any other kind means
            // FontFileEntry; a mismatched array throws ClassCastException.
            int kind = matcher.kind;
            int fontWeight;
            switch (kind) {
                case 0:
                    fontWeight = ((ProviderFont) font).weight;
                    break;
                default:
                    fontWeight = ((FontFileEntry) font).weight;
                    break;
            }
            // Weight distance is doubled so it is always even, and the italic penalty of 1 can
            // only break ties between equal weight distances; bold italic (700, italic) scores 600
            // against a 400 italic font but 1 against a 700 upright one, so the upright 700 wins.
            int weightDiff = Math.abs(fontWeight - weight) * 2;
            boolean fontItalic;
            switch (kind) {
                case 0:
                    fontItalic = ((ProviderFont) font).italic;
                    break;
                default:
                    fontItalic = ((FontFileEntry) font).italic;
                    break;
            }
            int score = weightDiff + (fontItalic == italic ? 0 : 1);
            // Strict greater-than keeps the first font among equal scores.
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        // Null only when fonts is empty.
        return best;
    }

    public static void trace(String tag, String message) {}

    public static String emptyMarker() {
        return "";
    }

    /**
     * Base64-decodes the input, splits the text and keeps its second piece, then applies three
     * replacements; if decoding, splitting or indexing throws, the input comes back unchanged.
     */
    public static String decodeWrapped(String encoded) {
        String part;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            String decoded = new String(bytes);
            String[] parts = decoded.split("");
            part = parts[1];
        } catch (Exception e) {
            return encoded;
        }
        String cleaned = part.replace("", "");
        String withLineBreaks = cleaned.replace("", "\n");
        return withLineBreaks.replace("", "");
    }

    /**
     * Writes status 2 together with total, etag and filename to the download row for id through
     * updateRow.
     */
    @Override
    public final void updateConnected(int id, long total, String etag, String filename) {
        ContentValues cv = new ContentValues();
        Byte status = (byte) 2;
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), status);
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), Long.valueOf(total));
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), etag);
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), filename);
        updateRow(id, cv);
    }

    /**
     * Cancels the delayed hover runnable that onHoverEnter posted with this same menu as its
     * token.
     */
    @Override
    public final void onHoverExit(MenuModel menu, MenuItem item) {
        ((CascadingPopup) this.target).handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public final void addRequestProperty(String key, String value) {
        ((URLConnection) this.target).addRequestProperty(key, value);
    }

    /**
     * Lists every connection row for a download id in query order; the id is bound as a selection
     * argument, and no match gives an empty list.
     */
    @Override
    public final ArrayList findConnections(int id) {
        ArrayList list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = (SQLiteDatabase) this.target;
            String query = StringDecoder.decodeBase64Split(decodeWrapped(""));
            Object[] args = new Object[2];
            args[0] = StringDecoder.decodeBase64Split(decodeWrapped(""));
            args[1] = "";
            cursor = db.rawQuery(TextUtil.format(query, args), new String[]{Integer.toString(id)});
            while (cursor.moveToNext()) {
                ConnectionRecord record = new ConnectionRecord();
                // The id comes from the parameter, not from the row, so every record in the list
                // carries the requested id.
                record.id = id;
                record.index = cursor.getInt(cursor.getColumnIndex(
                        StringDecoder.decodeBase64Split(decodeWrapped(""))));
                record.startOffset = cursor.getLong(cursor.getColumnIndex(
                        StringDecoder.decodeBase64Split(decodeWrapped(""))));
                record.currentOffset = cursor.getLong(cursor.getColumnIndex(
                        StringDecoder.decodeBase64Split(decodeWrapped(""))));
                record.endOffset = cursor.getLong(cursor.getColumnIndex(
                        StringDecoder.decodeBase64Split(decodeWrapped(""))));
                list.add(record);
            }
        } finally {
            // Closing in finally frees the cursor even when a column lookup or read throws partway
            // through.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public final boolean onItemSelected(MenuModel menu, MenuItem item) {
        ItemClickListener listener = ((ActionMenuView) this.target).itemClickListener;
        if (listener != null) {
            Iterator iterator = ((ToolbarClickRelay) listener).owner.menuHostHelper.menuProviders.iterator();
            if (iterator.hasNext()) {
                Objects.requireNonNull(iterator.next());
                throw null;
            }
        }
        return false;
    }

    /**
     * Inserts one row built by record.toContentValues into the connection table; a failed insert
     * is not reported to the caller.
     */
    @Override
    public final void insertConnection(ConnectionRecord record) {
        SQLiteDatabase db = (SQLiteDatabase) this.target;
        ContentValues values = record.toContentValues();
        db.insert(StringDecoder.decodeBase64Split(decodeWrapped("")), null, values);
    }

    @Override
    public final void connect() throws IOException {
        ((URLConnection) this.target).connect();
    }

    /**
     * Returns false without changing anything when the connection is not HTTP, since only
     * HttpURLConnection has a request method.
     */
    @Override
    public final boolean setRequestMethod() throws ProtocolException {
        URLConnection connection = (URLConnection) this.target;
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod(StringDecoder.decodeBase64Split(decodeWrapped("")));
            return true;
        }
        return false;
    }

    /**
     * Returns the first matching download row as a DownloadRecord, or null when no row has this
     * id.
     */
    @Override
    public final DownloadRecord getInfoById(int id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = (SQLiteDatabase) this.target;
            String query = StringDecoder.decodeBase64Split(decodeWrapped(""));
            Object[] args = new Object[2];
            args[0] = StringDecoder.decodeBase64Split(decodeWrapped(""));
            args[1] = "";
            cursor = db.rawQuery(TextUtil.format(query, args), new String[]{Integer.toString(id)});
            if (!cursor.moveToNext()) {
                return null;
            }
            // readRecord runs before finally closes the cursor, so the record is complete when it
            // is returned.
            return readRecord(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public final String getHeaderField(String name) {
        return ((URLConnection) this.target).getHeaderField(name);
    }

    /**
     * The receiver is only checked for a non-null target; the returned Connection is a new mode 23
     * holder with its own URLConnection.
     */
    @Override
    public final Connection openConnection(String url) throws IOException {
        Objects.requireNonNull(this.target);
        return new TypedHolder(url);
    }

    /**
     * Updates one integer column of the download row selected by id, using the id as the single
     * where argument.
     */
    @Override
    public final void updateConnectionCount(int id, int count) {
        ContentValues cv = new ContentValues();
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), Integer.valueOf(count));
        SQLiteDatabase db = (SQLiteDatabase) this.target;
        String[] whereArgs = {Integer.toString(id)};
        String table = StringDecoder.decodeBase64Split(decodeWrapped(""));
        db.update(table, cv, StringDecoder.decodeBase64Split(decodeWrapped("")), whereArgs);
    }

    /**
     * Writes status -2 and the current soFar for the row.
     */
    @Override
    public final void updatePaused(int id, long soFar) {
        ContentValues cv = new ContentValues();
        Byte status = (byte) -2;
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), status);
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), Long.valueOf(soFar));
        updateRow(id, cv);
    }

    /**
     * Stores error.toString() with status -1 and soFar; a null error throws NullPointerException
     * before anything is written.
     */
    @Override
    public final void updateError(int id, long soFar, Exception error) {
        ContentValues cv = new ContentValues();
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), error.toString());
        Byte status = (byte) -1;
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), status);
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), Long.valueOf(soFar));
        updateRow(id, cv);
    }

    /**
     * Synchronizing on the holder keeps removals from racing other code that locks the same
     * holder; target must be a Set, as in mode 26.
     */
    public final void removeSubscriber(Subscriber subscriber) {
        synchronized (this) {
            ((Set) this.target).remove(subscriber);
        }
    }

    /**
     * Needs a mode 8 holder, since a native handle from the loaded typeface is stored as a key in
     * the ConcurrentHashMap target.
     */
    public Typeface createFromFontFamily(Context context, FontFamilyEntry family, Resources resources, int style) {
        // Kind 1 makes findBestMatch treat the entries as FontFileEntry.
        model.KindHolder matcher = new model.KindHolder(1);
        FontFileEntry entry = (FontFileEntry) findBestMatch(family.entries, style, matcher);
        if (entry == null) {
            return null;
        }
        int resourceId = entry.resourceId;
        String fileName = entry.fileName;
        // A typeface that could not be built is neither cached nor mapped, and null is returned.
        Typeface typeface = TypefaceHelper.impl.createFromResource(context, resources, resourceId, fileName, style);
        if (typeface != null) {
            // The cache key passes 0 in the slot before style, so later lookups must use the same
            // key layout to hit this entry.
            String key = TypefaceHelper.createResourceKey(resources, resourceId, fileName, 0, style);
            TypefaceHelper.cache.store(key, typeface);
        }
        String message = StringDecoder.decodeBase64Split(decodeWrapped(""));
        String tag = StringDecoder.decodeBase64Split(decodeWrapped(""));
        long nativeInstance;
        if (typeface != null) {
            try {
                // Read the typeface's native handle through reflection.
                Field declaredField = Typeface.class
                        .getDeclaredField(StringDecoder.decodeBase64Split(decodeWrapped("")));
                declaredField.setAccessible(true);
                nativeInstance = ((Number) declaredField.get(typeface)).longValue();
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e(tag, message, e);
                // A missing or unreadable field is logged and treated as handle 0, which skips the
                // map entry but still returns the typeface.
                nativeInstance = 0L;
            }
        } else {
            nativeInstance = 0L;
        }
        // A zero handle is never stored, so a family is only mapped to a real nonzero handle.
        if (nativeInstance != 0L) {
            ((ConcurrentHashMap) this.target).put(nativeInstance, family);
        }
        return typeface;
    }

    /**
     * Loads a typeface from the best-matching font's content URI; an empty array or an IOException
     * while opening gives null.
     */
    public Typeface createFromFontInfos(Context context, ProviderFont[] fonts, int style) {
        InputStream stream = null;
        if (fonts.length < 1) {
            return null;
        }
        ProviderFont font = findBestFont(style, fonts);
        try {
            stream = context.getContentResolver().openInputStream(font.uri);
            return createFromStream(context, stream);
        } catch (IOException e) {
            return null;
        } finally {
            // Runs even when openInputStream threw, so closeQuietly may receive a null stream.
            ToastUtil.closeQuietly(stream);
        }
    }

    /**
     * Copies the stream to a temp file and builds the typeface from that path; no temp file, a
     * failed copy or a RuntimeException from creation all give null.
     */
    public Typeface createFromStream(Context context, InputStream stream) {
        File file = ToastUtil.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!ToastUtil.copyStreamToFile(file, stream)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The temp file is deleted after createFromFile returns, on success and on every
            // failure path.
            file.delete();
        }
    }

    /**
     * Same temp-file path as createFromStream but copies a raw resource; fileName and style are
     * not read here.
     */
    public Typeface createFromResource(Context context, Resources resources, int resourceId, String fileName, int style) {
        File file = ToastUtil.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!ToastUtil.copyResourceToFile(file, resources, resourceId)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    /**
     * Reed-Solomon error correction of {@code received} in place, using {@code twoS} check symbols.
     */
    public final void correct(int[] received, int twoS) throws CorrectionException {
        // received is corrected in place; coefficients is a view without leading zeros used only
        // to compute syndromes.
        int[] coefficients = received;
        GaloisField field = (GaloisField) this.target;
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = received.length;
        // Strips leading zeros: {0,0,5,3} becomes {5,3}, and all zeros become {0}; positions are
        // still counted from the end of received, so the later fix-up stays aligned.
        if (length > 1 && received[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < length && received[firstNonZero] == 0; firstNonZero++) {}
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int newLength = length - firstNonZero;
                coefficients = new int[newLength];
                System.arraycopy(received, firstNonZero, coefficients, 0, newLength);
            }
        }
        // Syndrome i is received evaluated at the field element exp(generatorBase + i); all zero
        // syndromes mean there is nothing to fix.
        int[] syndromes = new int[twoS];
        boolean noError = true;
        for (int i = 0; i < twoS; i++) {
            int point = field.expTable[field.generatorBase + i];
            int evaluation;
            // Evaluating at 0 gives the constant term, the last coefficient, since coefficients
            // are stored highest degree first.
            if (point == 0) {
                evaluation = coefficients[coefficients.length - 1];
            } else if (point == 1) {
                evaluation = 0;
                for (int coefficient : coefficients) {
                    evaluation ^= coefficient;
                }
            } else {
                // Horner's rule from the highest-degree coefficient: value = value * point + next
                // coefficient.
                evaluation = coefficients[0];
                for (int j = 1; j < coefficients.length; j++) {
                    evaluation = field.multiply(point, evaluation) ^ coefficients[j];
                }
            }
            // Stored in reverse so that syndrome i becomes the coefficient of x^i in the
            // highest-first Polynomial layout.
            syndromes[twoS - 1 - i] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
        }
        if (noError) {
            return;
        }
        Polynomial r = new Polynomial(field, syndromes);
        if (twoS < 0) {
            throw new IllegalArgumentException();
        }
        // Builds x^twoS (a single 1 followed by twoS zeros) as the first dividend of the extended
        // Euclidean algorithm.
        int[] monomialCoefficients = new int[twoS + 1];
        monomialCoefficients[0] = 1;
        Polynomial rLast = new Polynomial(field, monomialCoefficients);
        // Keeps rLast the higher-degree polynomial; the syndrome polynomial has at most degree
        // twoS - 1, so this swap is a guard.
        if (rLast.degree() < r.degree()) {
            Polynomial temp = rLast;
            rLast = r;
            r = temp;
        }
        // t tracks the Bezout coefficient of the syndrome polynomial; it starts at 1 with previous
        // value 0.
        Polynomial tLast = field.zero;
        Polynomial t = field.one;
        // Stops once the remainder degree falls below twoS/2; with twoS = 4, iterations run while
        // r has degree 2 or more.
        while (r.degree() * 2 >= twoS) {
            // A zero remainder before the stop degree means the errors exceed what twoS check
            // symbols can locate.
            if (r.isZero()) {
                throw new CorrectionException(StringDecoder.decodeBase64Split(decodeWrapped("")));
            }
            Polynomial zero = field.zero;
            // Inverse of r's leading coefficient, so each quotient term can cancel rLast's leading
            // term.
            int dltInverse = field.inverse(r.getCoefficient(r.degree()));
            Polynomial q = zero;
            Polynomial term;
            // Long division of rLast by r: each pass adds scale * x^degreeDiff to the quotient q
            // and subtracts r times that term from rLast, until rLast's degree drops below r's or
            // rLast is zero.
            for (; rLast.degree() >= r.degree() && !rLast.isZero(); rLast = rLast.addOrSubtract(term)) {
                int degreeDiff = rLast.degree() - r.degree();
                int scale = field.multiply(rLast.getCoefficient(rLast.degree()), dltInverse);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                Polynomial monomial;
                if (scale == 0) {
                    monomial = zero;
                } else {
                    int[] monomialTerms = new int[degreeDiff + 1];
                    monomialTerms[0] = scale;
                    monomial = new Polynomial(field, monomialTerms);
                }
                q = q.addOrSubtract(monomial);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                if (scale == 0) {
                    term = r.field.zero;
                } else {
                    // Multiplies r by scale and appends degreeDiff zeros, which shifts it up by
                    // x^degreeDiff.
                    int rLength = r.coefficients.length;
                    int[] product = new int[degreeDiff + rLength];
                    for (int k = 0; k < rLength; k++) {
                        product[k] = r.field.multiply(r.coefficients[k], scale);
                    }
                    term = new Polynomial(r.field, product);
                }
            }
            // q and t must belong to the same field before they are multiplied.
            if (!q.field.equals(t.field)) {
                throw new IllegalArgumentException(StringDecoder.decodeBase64Split(decodeWrapped("")));
            }
            Polynomial product;
            // Schoolbook polynomial product with XOR for addition; a zero factor short-circuits to
            // the field's zero.
            if (!q.isZero() && !t.isZero()) {
                int[] qCoefficients = q.coefficients;
                int qLength = qCoefficients.length;
                int[] tCoefficients = t.coefficients;
                int tLength = tCoefficients.length;
                int[] productCoefficients = new int[qLength + tLength - 1];
                for (int i = 0; i < qLength; i++) {
                    int qCoefficient = qCoefficients[i];
                    for (int j = 0; j < tLength; j++) {
                        productCoefficients[i + j] ^= q.field.multiply(qCoefficient, tCoefficients[j]);
                    }
                }
                product = new Polynomial(q.field, productCoefficients);
            } else {
                product = q.field.zero;
            }
            // New t = q * t + tLast, the standard Euclidean update of the Bezout coefficient.
            Polynomial newT = product.addOrSubtract(tLast);
            // A remainder below r's degree means the division made progress, so the pair shifts
            // down one step; otherwise the division failed and the state is reported as an error.
            if (rLast.degree() < r.degree()) {
                tLast = t;
                t = newT;
                Polynomial temp = rLast;
                rLast = r;
                r = temp;
                continue;
            }
            String prefix = StringDecoder.decodeBase64Split(decodeWrapped(""));
            StringBuilder builder = new StringBuilder(prefix).append(rLast);
            String message = builder.append(StringDecoder.decodeBase64Split(decodeWrapped("")))
                    .append(r).toString();
            throw new IllegalStateException(message);
        }
        // sigma is t scaled so its constant term becomes 1; a zero constant term cannot be scaled,
        // so decoding fails.
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new CorrectionException(StringDecoder.decodeBase64Split(decodeWrapped("")));
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        // sigma is the error locator and omega the error evaluator, both divided by the same
        // constant.
        Polynomial sigma = t.multiplyScalar(inverse);
        Polynomial omega = r.multiplyScalar(inverse);
        // The locator's degree is the number of errors to find.
        int numErrors = sigma.degree();
        int[] errorLocations;
        // For one error, sigma = 1 + X*x, so the location X is read straight from the x
        // coefficient without a search.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.getCoefficient(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Chien search over every nonzero field element: each root i of sigma marks the
            // location inverse(i), and the search stops once numErrors roots are found.
            for (int i = 1; i < field.size && found < numErrors; i++) {
                if (sigma.evaluateAt(i) == 0) {
                    errorLocations[found] = field.inverse(i);
                    found++;
                }
            }
            // Fewer roots than the degree means the error pattern is beyond correction.
            if (found != numErrors) {
                throw new CorrectionException(StringDecoder.decodeBase64Split(decodeWrapped("")));
            }
        }
        int errorCount = errorLocations.length;
        int[] errorMagnitudes = new int[errorCount];
        // Forney's formula: magnitude = omega(Xi^-1) divided by the product over j != i of (1 + Xj
        // * Xi^-1).
        for (int i = 0; i < errorCount; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < errorCount; j++) {
                if (i != j) {
                    int factor = field.multiply(errorLocations[j], xiInverse);
                    // Flipping the low bit is XOR with 1, i.e. 1 + factor in GF(2^m): factor 6
                    // gives 7 and factor 5 gives 4.
                    denominator = field.multiply(denominator, (factor & 1) == 0 ? factor | 1 : factor & ~1);
                }
            }
            int magnitude = errorMagnitudes[i] = field.multiply(omega.evaluateAt(xiInverse), field.inverse(denominator));
            // A nonzero generatorBase shifts the syndrome powers, so each magnitude takes an extra
            // factor of Xi^-1.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(magnitude, xiInverse);
            }
        }
        int i = 0;
        while (i < errorLocations.length) {
            int lastIndex = received.length - 1;
            int location = errorLocations[i];
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // The location's log counts positions back from the last index: with received length
            // 10 and log 3 the fix lands on index 6.
            int position = lastIndex - field.logTable[location];
            // A location farther back than the array is long cannot match any received symbol.
            if (position < 0) {
                throw new CorrectionException(StringDecoder.decodeBase64Split(decodeWrapped("")));
            }
            // Adding the magnitude with XOR removes the error from the symbol in place.
            received[position] ^= errorMagnitudes[i];
            i++;
        }
    }

    /**
     * Kind 0 makes findBestMatch read ProviderFont weight and italic fields.
     */
    public ProviderFont findBestFont(int style, ProviderFont[] fonts) {
        return (ProviderFont) findBestMatch(fonts, style, new model.KindHolder(0));
    }

    /**
     * Masks the signed int into a long: bytes FF FF FF FE give getInt -2 and return 4294967294.
     */
    public final long readUnsignedInt() {
        return ((ByteBuffer) this.target).getInt() & 0xffffffffL;
    }

    /**
     * Closing a sub menu also closes its root menu before the presenter's own callback, if any, is
     * told.
     */
    @Override
    public final void onMenuClosed(MenuModel menu, boolean allMenusAreClosing) {
        if (menu instanceof SubMenuModel) {
            menu.getRootMenu().close(false);
        }
        PresenterCallback callback = ((OverflowPresenter) this.target).callback;
        if (callback != null) {
            callback.onMenuClosed(menu, allMenusAreClosing);
        }
    }

    /**
     * Moves the read position forward by count; a position past the limit, or negative, throws
     * IllegalArgumentException from Buffer.position.
     */
    public final void skipBytes(int count) {
        ByteBuffer buffer = (ByteBuffer) this.target;
        ((Buffer) buffer).position(buffer.position() + count);
    }

    @Override
    public final void statusChange(int id) {
    }

    /**
     * Shared write path for the status and progress updaters: applies values to the download row
     * whose id matches, and a missing row changes nothing.
     */
    public final void updateRow(int id, ContentValues values) {
        SQLiteDatabase db = (SQLiteDatabase) this.target;
        String[] whereArgs = {String.valueOf(id)};
        String table = StringDecoder.decodeBase64Split(decodeWrapped(""));
        db.update(table, values, StringDecoder.decodeBase64Split(decodeWrapped("")), whereArgs);
    }

    /**
     * Forwards the mode change to the ActionMenuView's menu callback only when one is set.
     */
    @Override
    public final void onModeChange(MenuModel menu) {
        MenuCallback callback = ((ActionMenuView) this.target).menuCallback;
        if (callback != null) {
            callback.onModeChange(menu);
        }
    }

    /**
     * Deletes every row of two tables, since no where clause is given.
     */
    @Override
    public final void clear() {
        SQLiteDatabase db = (SQLiteDatabase) this.target;
        db.delete(StringDecoder.decodeBase64Split(decodeWrapped("")), null, null);
        db.delete(StringDecoder.decodeBase64Split(decodeWrapped("")), null, null);
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        return ((URLConnection) this.target).getInputStream();
    }

    /**
     * getInputStream connects first if needed and then closes the stream; any IOException from
     * either step is swallowed.
     */
    @Override
    public final void closeStream() {
        try {
            ((URLConnection) this.target).getInputStream().close();
        } catch (IOException e) {
        }
    }

    @Override
    public final ClipData clip() {
        return ((ContentInfo) this.target).getClip();
    }

    /**
     * The id is an int, so the appended text is only digits and an optional minus sign.
     */
    @Override
    public final void deleteConnections(int id) {
        SQLiteDatabase db = (SQLiteDatabase) this.target;
        String statement = StringDecoder.decodeBase64Split(decodeWrapped(""));
        db.execSQL(new StringBuilder(statement).append(id).toString());
    }

    /**
     * Cancels every pending hover action, then schedules one for the menu after the hovered one,
     * tokened by menu so onHoverExit can cancel it.
     */
    @Override
    public final void onHoverEnter(MenuModel menu, MenuItemModel item) {
        CascadingPopup popup = (CascadingPopup) this.target;
        popup.handler.removeCallbacksAndMessages(null);
        int size = popup.shownMenus.size();
        int index = 0;
        // Linear search for the hovered menu; index -1 means it is not among the shown menus and
        // nothing is posted.
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menu == popup.shownMenus.get(index).menu) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return;
        }
        index++;
        // The menu after the hovered one is handed to the runnable, or null when the hovered menu
        // is the last one shown.
        ShownMenuInfo next = index < popup.shownMenus.size() ? popup.shownMenus.get(index) : null;
        HoverRunnable runnable = new HoverRunnable(this, next, item, menu);
        // Runs 200 ms after now on the uptime clock, which is what Handler.postAtTime expects.
        long uptime = SystemClock.uptimeMillis() + 200L;
        popup.handler.postAtTime(runnable, menu, uptime);
    }

    /**
     * Writes soFar, total, etag and connectionCount for the row in one update, without changing
     * its status.
     */
    @Override
    public final void updateTransfer(int id, String etag, long soFar, long total, int connectionCount) {
        ContentValues cv = new ContentValues();
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), Long.valueOf(soFar));
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), Long.valueOf(total));
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), etag);
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), Integer.valueOf(connectionCount));
        updateRow(id, cv);
    }

    /**
     * Upsert: a null record only logs a warning; an existing id gets an update and a new id an
     * insert, so calling twice with id 7 inserts once and then updates.
     */
    @Override
    public final void updateRecord(DownloadRecord record) {
        if (record == null) {
            Object[] args = new Object[0];
            AppSettings.warn(this, StringDecoder.decodeBase64Split(decodeWrapped("")), args);
            return;
        }
        DownloadRecord existing = getInfoById(record.id);
        String table = StringDecoder.decodeBase64Split(decodeWrapped(""));
        Object database = this.target;
        if (existing != null) {
            ContentValues values = record.toContentValues();
            SQLiteDatabase db = (SQLiteDatabase) database;
            String[] whereArgs = {String.valueOf(record.id)};
            db.update(table, values, StringDecoder.decodeBase64Split(decodeWrapped("")), whereArgs);
        } else {
            ((SQLiteDatabase) database).insert(table, null, record.toContentValues());
        }
    }

    /**
     * Response header map from the wrapped URLConnection; reading it may connect first.
     */
    @Override
    public final Map getHeaderFields() {
        return ((URLConnection) this.target).getHeaderFields();
    }

    /**
     * Returns false for the presenter's own root menu; any other menu must be a SubMenuModel or
     * the cast throws.
     */
    @Override
    public final boolean onOpenSubMenu(MenuModel menu) {
        OverflowPresenter presenter = (OverflowPresenter) this.target;
        if (menu == presenter.menu) {
            return false;
        }
        // Fails fast when the opened menu is not a sub menu with an item.
        Objects.requireNonNull(((SubMenuModel) menu).parentItem);
        // Without a callback the sub menu open is reported as not handled.
        PresenterCallback callback = presenter.callback;
        return callback != null ? callback.onOpenSubMenu(menu) : false;
    }

    @Override
    public final void finished() {
    }

    /**
     * Delegates to remove and ignores whether a row was deleted.
     */
    @Override
    public final void removeEntry(int id) {
        remove(id);
    }

    @Override
    public final int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    /**
     * Only the url is used; the download is handed to the Dispatcher singleton as a TaskRunner
     * with code 8, and the other arguments are ignored.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Dispatcher.getInstance().post(new TaskRunner(this, 8, url));
    }

    /**
     * Each call builds a new SqliteMaintainer over this holder.
     */
    @Override
    public final DatabaseMaintainer createMaintainer() {
        return new SqliteMaintainer(this, null, null);
    }

    /**
     * Stores error.toString() with status 5; soFar is left as it was.
     */
    @Override
    public final void insertErrorStat(int id, Exception error) {
        ContentValues cv = new ContentValues();
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), error.toString());
        Byte status = (byte) 5;
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), status);
        updateRow(id, cv);
    }

    @Override
    public final void onEvent(int id) {
    }

    /**
     * True when at least one download row with this id was deleted, false when none matched.
     */
    @Override
    public final boolean remove(int id) {
        SQLiteDatabase db = (SQLiteDatabase) this.target;
        String[] whereArgs = {String.valueOf(id)};
        String table = StringDecoder.decodeBase64Split(decodeWrapped(""));
        return db.delete(table, StringDecoder.decodeBase64Split(decodeWrapped("")), whereArgs) != 0;
    }

    @Override
    public final ContentInfo getOrigin() {
        return (ContentInfo) this.target;
    }

    /**
     * Non-HTTP connections report 0 instead of an HTTP status.
     */
    @Override
    public final int getResponseCode() throws IOException {
        URLConnection connection = (URLConnection) this.target;
        if (connection instanceof HttpURLConnection) {
            return ((HttpURLConnection) connection).getResponseCode();
        }
        return 0;
    }

    /**
     * Mode 10 wraps the ContentInfo's text between a decoded prefix and a suffix; every other mode
     * uses Object.toString.
     */
    @Override
    public final String toString() {
        switch (mode) {
            case 10: {
                String prefix = StringDecoder.decodeBase64Split(decodeWrapped(""));
                StringBuilder builder = new StringBuilder(prefix).append((ContentInfo) this.target);
                return builder.append("").toString();
            }
            default:
                return super.toString();
        }
    }

    @Override
    public void log(int id) {
    }

    /**
     * Updates one long column of the single connection row matched by both id and index.
     */
    @Override
    public final void updateLongByPair(int id, int index, long value) {
        ContentValues cv = new ContentValues();
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), Long.valueOf(value));
        SQLiteDatabase db = (SQLiteDatabase) this.target;
        String[] whereArgs = {Integer.toString(id), Integer.toString(index)};
        String table = StringDecoder.decodeBase64Split(decodeWrapped(""));
        db.update(table, cv, StringDecoder.decodeBase64Split(decodeWrapped("")), whereArgs);
    }

    @Override
    public void onTaskStart(int id) {
    }

    /**
     * Writes status 3 and soFar, leaving total and etag untouched.
     */
    @Override
    public final void updateProgress(int id, long soFar) {
        ContentValues cv = new ContentValues();
        Byte status = (byte) 3;
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), status);
        cv.put(StringDecoder.decodeBase64Split(decodeWrapped("")), Long.valueOf(soFar));
        updateRow(id, cv);
    }

    /**
     * Needs a mode 10 holder, the same as clip and getFlags.
     */
    @Override
    public final int getSource() {
        return ((ContentInfo) this.target).getSource();
    }

    /**
     * Request headers set so far; URLConnection throws IllegalStateException once the connection
     * is open.
     */
    @Override
    public final Map getRequestProperties() {
        return ((URLConnection) this.target).getRequestProperties();
    }
}
