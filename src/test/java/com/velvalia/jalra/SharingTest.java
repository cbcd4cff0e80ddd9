/*
 * Publishes and downloads styles and playlist files through the app's dialogs, backed by the
 * Firebase Database, Auth and Storage APIs and the billing client. Before each test the database
 * root is cleared and the Auth and Storage singletons are dropped, so sign-in and stored files
 * from earlier tests are gone. signIn answers the sign-in activity the app starts, with the
 * lifecycle steps around the result. latest and press drive dialogs, and stored reads a database
 * path back into a model object. Assertions cover the stored fields, the messages shown and the
 * bytes written locally.
 */
package com.velvalia.jalra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Publish and download styles and playlist files through the stand-in services. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * One row of a style's pattern: 16 characters and a separator; the expected patterns below are
     * nine such rows joined.
     */
    private static final String EMPTY_ROW = "0000000000000000|";

    @Before
    public void forgetTheServices() throws Exception {
        // Setting the root to null removes every entry, and idling lets that write finish.
        FirebaseDatabase.getInstance().getReference("").setValue(null);
        AppStart.idle();
        for (Class<?> service : new Class<?>[] {FirebaseAuth.class, FirebaseStorage.class}) {
            // Nulling the static instance field makes the next getInstance build a new object,
            // with no user signed in and no stored files.
            java.lang.reflect.Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void publishStyleAfterSignInThenDownloadItBack() throws Exception {
        // The style editor and its publish button need this purchase.
        BillingClient.recordPurchaseForTest("beateditor");
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        AppStart.byText(a.getWindow().getDecorView(), "New Style").performClick();
        // The name field has no id, so the first EditText in the dialog is used.
        EditText name = find(latest().getWindow().getDecorView(), v -> v instanceof EditText);
        name.setText("Theka");
        press(DialogInterface.BUTTON_POSITIVE);
        ListView styles = a.findViewById(R.id.styleList);
        // The new style is the list's last row.
        int row = styles.getCount() - 1;
        styles.getOnItemLongClickListener().onItemLongClick(styles, null, row, row);
        AlertDialog editor = latest();
        editor.findViewById(100000).performClick(); // row 1, step 0 on
        View publish = editor.findViewById(R.id.publish);
        publish.performClick();
        press(DialogInterface.BUTTON_POSITIVE); // publishing terms: Accept
        ShadowActivity screen = shadowOf(a);
        // Answers the sign-in intent with RESULT_CANCELED, as if the user backed out, which must
        // re-enable publish.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null); // backed out
        AppStart.idle();
        assertTrue("publish can be tapped again", publish.isEnabled());
        publish.performClick();
        // The second publish asks for sign-in again; this time it succeeds and the publish
        // completes.
        signIn(app, "a@x.com");
        assertEquals("Published the style \"Theka\" Successfully!\n\nAny user of this app can now download it.", message());
        Style style = stored("styles/count1/Theka", Style.class);
        assertEquals("Theka", style.getStyleName());
        // Trace: row 0 empty, row 1 with its first character set to "1", then seven empty rows,
        // nine in all.
        assertEquals(EMPTY_ROW + "1" + EMPTY_ROW.substring(1) + EMPTY_ROW.repeat(7), style.getPattern());
        assertEquals("a@x.com", style.getAuthor());
        assertEquals(0, style.getDownloadCount());
        // The upload time is the creation time the bank keeps for this row.
        assertEquals((long) Count4.getInstance(a).styleCreationTime.get(row), style.getUploadTime());
        editor.findViewById(R.id.publish).performClick();
        // Publishing again with nothing changed is refused.
        assertEquals("Latest version of the Style called \"Theka\" already exists in public database.", message());

        editor.findViewById(R.id.resetORDelete).performClick();
        // The deletion is saved asynchronously, so the test waits until the bank file no longer
        // contains the name before downloading.
        AppStart.waitUntil("the deletion saved", () -> !bankFileHas(a, "Theka"));
        AppStart.byText(a.getWindow().getDecorView(), "Download Styles").performClick();
        press(DialogInterface.BUTTON_POSITIVE); // "SignIn": already signed in
        ListView offered = latest().findViewById(R.id.publicStyleList);
        // The deleted style is the only public one, so it is the only one offered.
        assertEquals(1, offered.getCount());
        offered.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Theka", styles.getItemAtPosition(row));
        // Row 1, step 0 is on again after the download.
        assertTrue(Count4.getInstance(a).STYLE_BANK.get(row)[1][0]);
        AppStart.waitUntil("the download saved in the count's file", () -> bankFileHas(a, "Theka"));
        assertEquals("own download not counted", 0, stored("styles/count1/Theka", Style.class).getDownloadCount());
    }

    @Test
    public void anotherUsersStyleCountsItsDownloadAndKeepsItsName() {
        // Seeds another author's style with downloadCount 2; its first row has steps 0, 4, 8 and
        // 12 set.
        FirebaseDatabase.getInstance().getReference("styles/count1").child("Tisra")
                .setValue(new Style(1, "Tisra", "1000100010001000|" + EMPTY_ROW.repeat(8), "a@x.com", 2, 1000L));
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        View download = AppStart.byText(a.getWindow().getDecorView(), "Download Styles");
        download.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // A different account from the author, so this download is counted.
        signIn(app, "b@x.com");
        ListView offered = latest().findViewById(R.id.publicStyleList);
        assertEquals("Tisra", offered.getItemAtPosition(0));
        offered.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // 2 + 1 = 3.
        assertEquals(3, stored("styles/count1/Tisra", Style.class).getDownloadCount());
        ListView styles = a.findViewById(R.id.styleList);
        int row = styles.getCount() - 1;
        assertEquals("Tisra", styles.getItemAtPosition(row));
        boolean[] beats = Count4.getInstance(a).STYLE_BANK.get(row)[0];
        // Step 4 on and step 5 off, matching the seeded first row.
        assertTrue(beats[4] && !beats[5]);
        download.performClick();
        // The only public style is already local, so nothing is offered.
        assertEquals("No new styles available", message());

        styles.getOnItemLongClickListener().onItemLongClick(styles, null, row, row);
        latest().findViewById(R.id.publish).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // A name that another author already holds is refused, with a request for a new name.
        assertEquals("Style called \"Tisra\" already exists in public database.\nGive a different Style Name and retry", message());
    }

    @Test
    public void publishPlaylistFileAfterSignInThenDownloadItBack() throws Exception {
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        File file = new File(a.getFilesDir(), "Kirtan.lst");
        byte[] saved = "2|1|Basic1|140|Basic1|140-4\n".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), saved);
        // The save button opens the file list, which shows the file just written to the files dir.
        a.findViewById(R.id.playListSaveButton).performClick();
        AlertDialog files = latest();
        ListView list = files.findViewById(R.id.fileList);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.publishFile).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // publishing terms: Accept
        signIn(app, "a@x.com");
        assertEquals("File uploaded successfully", message());
        // Stored under the file name without ".lst".
        Playlist entry = stored("playlists/Kirtan", Playlist.class);
        assertEquals("Kirtan.lst", entry.getFileName());
        assertEquals("a@x.com", entry.getFileOwner());
        // fileTime records the file's lastModified at publish.
        assertEquals(file.lastModified(), (long) entry.getFileTime());
        assertEquals(0, entry.getDownloadCount());
        row.findViewById(R.id.publishFile).performClick();
        // Publishing an unchanged file again is refused.
        assertEquals("Latest version of the file already exists on public database", message());

        row.findViewById(R.id.imageView).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // delete: yes
        // Delete asks for confirmation, then removes the file from the files dir.
        assertFalse(file.exists());
        AppStart.byText(files.getWindow().getDecorView(), "Download").performClick();
        press(DialogInterface.BUTTON_POSITIVE); // "SignIn": already signed in
        ListView offered = latest().findViewById(R.id.publicStyleList);
        offered.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Download restores the same bytes and sets the file time to the stored fileTime.
        assertArrayEquals(saved, Files.readAllBytes(file.toPath()));
        assertEquals((long) entry.getFileTime(), file.lastModified());
        assertEquals("Kirtan.lst", list.getAdapter().getItem(0));
        assertEquals("own download not counted", 0, stored("playlists/Kirtan", Playlist.class).getDownloadCount());
    }

    @Test
    public void anotherUsersPlaylistCountsItsDownloadAndKeepsItsName() throws Exception {
        // Written to the cache dir, so the file is not already among the playlists in the files
        // dir.
        File published = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Bhajan.lst");
        Files.write(published.toPath(), "1|1|Basic2|90|Opening|90-4\n".getBytes(StandardCharsets.UTF_8));
        FirebaseStorage.getInstance().getReference().child("Bhajan.lst").putFile(Uri.fromFile(published));
        FirebaseDatabase.getInstance().getReference("playlists").child("Bhajan").setValue(new Playlist("Bhajan.lst", "a@x.com", 5000L, 4));
        // An entry whose file name climbs out of the directory with "../".
        FirebaseDatabase.getInstance().getReference("playlists").child("evil").setValue(new Playlist("../evil.lst", "a@x.com", 5000L, 0));
        AppStart app = new AppStart();
        MainActivity a = app.launch();
        a.findViewById(R.id.playListOpenButton).performClick();
        AlertDialog files = latest();
        View download = AppStart.byText(files.getWindow().getDecorView(), "Download");
        download.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        signIn(app, "b@x.com");
        ListView offered = latest().findViewById(R.id.publicStyleList);
        // Only Bhajan is offered; the "../" name is left out.
        assertEquals("a name outside the files dir is not offered", 1, offered.getCount());
        offered.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        File file = new File(a.getFilesDir(), "Bhajan.lst");
        assertArrayEquals(Files.readAllBytes(published.toPath()), Files.readAllBytes(file.toPath()));
        // Another user's download: 4 + 1 = 5.
        assertEquals(5, stored("playlists/Bhajan", Playlist.class).getDownloadCount());
        download.performClick();
        assertEquals("No new playlist available", message());

        ListView list = files.findViewById(R.id.fileList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.publishFile).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The downloaded file keeps its name, so publishing it clashes with the existing entry.
        assertEquals("A playlist named Bhajan.lst already exists on public database. Please publish it with different file name.", message());
    }

    /**
     * Plays the sign-in screen: it covers the activity (stopped), answers the intent the app launched
     * with the account's e-mail, and the activity comes back to the front.
     */
    private static void signIn(AppStart app, String email) {
        ShadowActivity screen = shadowOf(app.activity.get());
        // The shadow records the intents the app started, and the next one must be the sign-in
        // request.
        Intent asked = screen.getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, asked.getAction());
        // Pause and stop as the sign-in screen covers the activity; the result arrives while the
        // activity is stopped, and restart and resume follow, in Android's order.
        app.activity.pause().stop();
        screen.receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
        app.activity.restart().resume();
        // Idles so work posted after sign-in, such as the pending publish or download, runs.
        AppStart.idle();
    }

    private static AlertDialog latest() {
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue("still showing " + latest, latest instanceof AlertDialog); // a ProgressDialog: asked to sign in again
        return (AlertDialog) latest;
    }

    private static void press(int button) {
        // Idles after the click so any dialog it opens is showing.
        latest().getButton(button).performClick();
        AppStart.idle();
    }

    private static String message() {
        // Idles first so the message dialog is showing.
        AppStart.idle();
        return ((TextView) latest().findViewById(android.R.id.message)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Predicate<View> wanted) {
        // Pre-order: v itself is tested before its children, depth-first; null when nothing
        // matches.
        if (wanted.test(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    private static <T> T stored(String path, Class<T> type) {
        // One-element array so the anonymous listener can hand the value back.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Null when nothing is stored at the path.
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) { }
        });
        // Idles so the listener has been called before the value is read.
        AppStart.idle();
        return type.cast(value[0]);
    }

    private static boolean bankFileHas(MainActivity a, String styleName) {
        try {
            // ISO-8859-1 maps every byte to one char, so any file content decodes and the name is
            // searched in the raw bytes.
            return new String(Files.readAllBytes(a.getFileStreamPath(Count4.getInstance(a).getFileName()).toPath()),
                    StandardCharsets.ISO_8859_1).contains(styleName);
        } catch (java.io.IOException e) {
            // A missing or unreadable file counts as not containing the name.
            return false;
        }
    }
}
