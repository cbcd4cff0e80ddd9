package com.velvalia.jalra;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    Context mContext;
    static boolean mDebugApp = true;
    private boolean bTamburaPlaying = false;
    private boolean bMridangamPlaying = false;
    private boolean bChangingStyle = false;
    private boolean bWaitforTamburastop = false;
    private int iEditStyle = -1;
    /**
     * volatile makes writes visible at once to other threads reading these values.
     */
    private volatile int iTempo = 140;
    private boolean bMridangam = false;
    private boolean bJalra = false;
    private boolean bTamburama = false;
    private boolean bPlayingPlayList = false;
    boolean bMorsingFeature = false;
    boolean bEnableMorsing = false;  // This is a runtime enablement of Morsing feature.
    Count[] countObjects = null;

    private ImageButton playButton;
    private ImageView imageTamburaMa;
    private ImageView playTambura;
    private ImageButton beatEditorPlayButton;
    private ArrayAdapter<String> playListAdapter;

    private List<String> styleListOpt;

    private ArrayAdapter<String> styleListAdapter;
    private ListView styleList;

    private AudioTrack sampleAudioTrack;

    private ViewGroup parent;

    private ImageView[][] beatEditorImages;

    private AlertDialog beatEditorDialog;

    private View beatEditorLayout;

    private volatile int iCount = 1, iPitch = 2;
    private volatile int iStyle = 0;
    private String[] countArray = null;
    private boolean bHidePlaylist = true;


    public void onClick_toggleJalra(View view) {
        // The instrument set cannot change while a playlist plays.
        if (bPlayingPlayList)
            return;
        ImageView imageView = (ImageView) view;
        if (bJalra) {
            imageView.setImageResource(R.drawable.jalra_off);
            bJalra = false;
        }
        else {
            imageView.setImageResource(R.drawable.jalra);
            bJalra = true;
        }
        // With both mridangam and jalra off while playing, the play button is pressed to stop. The
        // playing flag is cleared after that call.
        if (!bMridangam && !bJalra && bMridangamPlaying) {
            bChangingStyle = false;
            onClick_PlayButton(playButton);
            bMridangamPlaying = false;
        }
        // While still playing with the other instrument on, the flag is cleared and bChangingStyle
        // raised, so the play-button call below runs with the changed style flag. When not
        // playing, only the data is refreshed.
        if (bMridangamPlaying && bMridangam) {
            bMridangamPlaying = false;
            bChangingStyle = true;
        }
        if (bChangingStyle)
            onClick_PlayButton(playButton);
        else
            updateMridangamData();
    }

    public void onClick_toggleMridangam(View view) {
        if (bPlayingPlayList)
            return;
        ImageView imageView = (ImageView) view;
        if (bMridangam) {
            imageView.setImageResource(R.drawable.mridangam_off);
            bMridangam = false;
        }
        else {
            imageView.setImageResource(R.drawable.mridangam);
            bMridangam = true;
        }
        // Same rules as onClick_toggleJalra, with the roles of mridangam and jalra swapped.
        if (!bMridangam && !bJalra && bMridangamPlaying) {
            bChangingStyle = false;
            onClick_PlayButton(playButton);
            bMridangamPlaying = false;
        }
        if (bMridangamPlaying && bJalra) {
            bMridangamPlaying = false;
            bChangingStyle = true;
        }
        if (bChangingStyle)
            onClick_PlayButton(playButton);
        else
            updateMridangamData();
    }

    public void onClick_toggleMorsing(View view) {
        if (mDebugApp)
            Log.d("Jalra", "bMorsingFeature = " + (bMorsingFeature?"TRUE":"FALSE"));
        // Without the morsing feature, the tap goes to the purchase flow and nothing is toggled.
        if (!bMorsingFeature) {
            onBuyFeature("morsing");
            return;
        }
        if (bPlayingPlayList)
            return;
        ImageView imageView = (ImageView) view;
        if (bEnableMorsing) {
            imageView.setImageResource(R.drawable.morsing_off);
            bEnableMorsing = false;
        }
        else {
            imageView.setImageResource(R.drawable.morsing);
            bEnableMorsing = true;
        }
        if (!bMridangam && !bEnableMorsing && bMridangamPlaying) {
            bChangingStyle = false;
            onClick_PlayButton(playButton);
            bMridangamPlaying = false;
        }
        if (bMridangamPlaying && bMridangam) {
            bMridangamPlaying = false;
            bChangingStyle = true;
        }
        if (bChangingStyle)
            onClick_PlayButton(playButton);
        else
            updateMridangamData();
    }

    public void onClick_toggleTamburaMa(View view) {
        if (bTamburama) {
            imageTamburaMa.setImageResource(R.drawable.tamburama_off);
            bTamburama = false;
        }
        else {
            imageTamburaMa.setImageResource(R.drawable.tamburama_on);
            bTamburama = true;
        }
        // The wait flag is raised before the tambura button handler runs, so it is already set
        // during that call.
        if (bTamburaPlaying) {
            bWaitforTamburastop = true;
            onClick_TamburaButton(playTambura);
        }
    }

    public void onClick_BeatDialogContainer(View view) {
        // Tapping outside the name field hides the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    boolean bChangedEditSequence = false;
    public void editSequence() {
        final ImageButton resetORdelete;
        final ImageButton publish;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        beatEditorLayout = inflater.inflate(R.layout.beat_editor, parent, false);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View container = beatEditorLayout.findViewById(R.id.container);
        // The container takes focus so the style name field does not start focused.
        container.requestFocus();

        beatEditorLayout.findViewById(R.id.mo1SampleUI).setVisibility(bMorsingFeature?View.VISIBLE:View.GONE);
        beatEditorLayout.findViewById(R.id.mo2SampleUI).setVisibility(bMorsingFeature?View.VISIBLE:View.GONE);
        beatEditorLayout.findViewById(R.id.mo3SampleUI).setVisibility(bMorsingFeature?View.VISIBLE:View.GONE);

        TableLayout scrollable_part = (TableLayout)beatEditorLayout.findViewById(R.id.scrollable_part);
        // set bSequence data from the values we might have ...
        final boolean[][] bSequence = getSequence();
        beatEditorImages = new ImageView[9][];
        // the bSequence array holds one row of steps per instrument; each row is shown as
        // one table row. An embedded loop will be used here.
        for (int iRow = 0; iRow < 9; iRow ++) {
            TableRow row = (TableRow)scrollable_part.getChildAt(iRow+1); //index 0 is beat name row.
            // Rows 6 to 8 are the morsing rows and are shown only with the morsing feature.
            if (iRow >= 6 && iRow <=8)
                row.setVisibility(bMorsingFeature?View.VISIBLE:View.GONE);
            // Every row is sized to row 0's length.
            beatEditorImages[iRow] = new ImageView[bSequence[0].length];
            for (int i = 0; i < bSequence[0].length; i++) {
                ImageView v = new ImageView(mContext);
                v.setLayoutParams(lp);
                v.setOnClickListener(imageClickListener);
                // View ids encode row and step as 100000*row + step, so a row must stay under
                // 100000 steps. onClick_addSteps uses the same formula, and delSteps looks cells
                // up by it, so all three must agree.
                v.setId((100000*iRow) + i);
                if (mDebugApp)
                    Log.d("Jalra", "bSequence.length = " + bSequence.length + "; iRow = " + iRow + "; i = " + i);
                // A sequence row that is missing or shorter than row 0 shows as off, instead of
                // indexing past its end.
                if ((bSequence.length > iRow) && (bSequence[iRow].length > i) && bSequence[iRow][i]) {
                    v.setImageResource(R.drawable.on);
                    v.setTag("true");
                }
                else {
                    v.setImageResource(R.drawable.off);
                    v.setTag("false");
                }
                row.addView(v,lp);
                beatEditorImages[iRow][i] = v;
                if ( (i+1)%4 == 0) { // space after every 4 sixteen notes
                    Space space1 = new Space(mContext);
                    space1.setId(i+1000000);
                    space1.setMinimumWidth(8);
                    row.addView(space1, lp);
                }
            }
        }
        // Reset or Delete..
        resetORdelete = (ImageButton)beatEditorLayout.findViewById(R.id.resetORDelete);
        publish = (ImageButton)beatEditorLayout.findViewById(R.id.publish);
        // A position of -1 means the style is not one of the static styles. Such styles can be
        // deleted and renamed. Static styles can only be reset to their static sequence, and
        // publish is hidden for them.
        final int staticStylePosition = countObjects[iCount].staticStyles.indexOf(styleListOpt.get(iEditStyle));
        if (mDebugApp)
            Log.d("Jalra", "iEditStyle = " + iEditStyle + "; staticStylePosition = " + staticStylePosition);
        if (staticStylePosition == -1)
            resetORdelete.setImageResource(R.drawable.ic_action_delete);
        else {
            resetORdelete.setImageResource(R.drawable.ic_action_undo);
            publish.setVisibility(View.GONE);
        }
        // Deleting or resetting is refused while the mridangam plays.
        resetORdelete.setOnClickListener(view -> {
            if (bMridangamPlaying) {
                Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
                return;
            }
            if (staticStylePosition == -1){
                // STYLE_BANK, styleListOpt and styleCreationTime are indexed together, so each
                // drops the same position to stay aligned.
                countObjects[iCount].STYLE_BANK.remove(iEditStyle);
                countObjects[iCount].styleListOpt.remove(iEditStyle);
                countObjects[iCount].styleCreationTime.remove(iEditStyle);
                styleListOpt.remove(iEditStyle);
                styleListAdapter.notifyDataSetChanged();
                playListAdapter.notifyDataSetChanged();
                // When the deleted style was the current one, the previous style is selected. If
                // it was the first, iStyle becomes -1 and nothing is selected or played.
                if (iStyle == iEditStyle) {
                    iStyle --;
                    if (iStyle > -1) {
                        styleList.setItemChecked(iStyle, true);
                        styleList.setSelection(iStyle);
                        changeStyle(iStyle);
                    }
                }
            }
            else {
                countObjects[iCount].STYLE_BANK.set(iEditStyle, countObjects[iCount].getStaticSequence(iEditStyle));
                countObjects[iCount].styleCreationTime.set(iEditStyle, Calendar.getInstance().getTimeInMillis());
            }
            // trigger the broadcast to due save of Styles.
            if (mDebugApp)
                Log.d("Jalra", "Activity Calling saveStyles for count object hash " + countObjects[iCount]);
            Intent iService = new Intent("com.velvalia.jalra.saveStyles");
            iService.putExtra("COUNT", iCount);
            iService.setPackage("com.velvalia.jalra");
            sendBroadcast(iService);
            // iEditStyle is cleared before dismiss() because the dismiss listener only renames and
            // broadcasts a save while iEditStyle != -1. Clearing it keeps a deleted or reset style
            // from being saved a second time.
            iEditStyle = -1;
            // to prevent saving this data again
            beatEditorDialog.dismiss();
        });

        final EditText styleName = (EditText)beatEditorLayout.findViewById(R.id.styleName);
        final String strOriginalStyleName = styleListOpt.get(iEditStyle);
        styleName.setText(strOriginalStyleName);
        styleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (staticStylePosition == -1) {
                    String str = styleName.getText().toString().trim();
                    if (!str.equals(strOriginalStyleName) && styleListOpt.contains(str))
                        styleName.setError("Give a Unique name. " + str + " already exists.");
                    if (str.length() < 1) {
                        styleName.setError("Give a Unique name.");
                    }
                }
        }});

        beatEditorPlayButton = (ImageButton) beatEditorLayout.findViewById(R.id.beatEditorPlayButton);
        if (bMridangamPlaying)
            beatEditorPlayButton.setImageResource(R.drawable.ic_stop_button);
        else
            beatEditorPlayButton.setImageResource(R.drawable.ic_play_button);

        // Show the dialog.
        beatEditorDialog = new AlertDialog.Builder(mContext)
                .setView(beatEditorLayout)
                .setMessage(R.string.beatEditor)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // just to close the dialog. Due save will happen in the close event.
                })
                .setOnDismissListener(dialog -> {
                    if (mDebugApp)
                        Log.d("Jalra", "editSequence dismissListener. Calling saveStyles on countObjects[" + iCount + "]");
                    // The button belongs to the closed dialog, so its reference is dropped.
                    beatEditorPlayButton = null;
                    // The rename is applied only for non-static styles and only if the trimmed
                    // name has at least two characters and is not already listed. Otherwise it is
                    // dropped without notice. The text watcher only shows errors and blocks
                    // nothing.
                    if (iEditStyle != -1 && staticStylePosition == -1) {
                        String str = styleName.getText().toString().trim();
                        if (!strOriginalStyleName.equals(str)) {
                            if (str.length() > 1 && !styleListOpt.contains(str)) {
                                countObjects[iCount].styleListOpt.set(iEditStyle, str);
                                styleListOpt.set(iEditStyle, str);
                                styleListAdapter.notifyDataSetChanged();
                                bChangedEditSequence = true;
                            }
                        }
                    }
                    // The timestamp is refreshed and a save is broadcast only when the editor
                    // changed something. The flag is reset afterwards so the next dialog starts
                    // clean.
                    if (iEditStyle != -1 && bChangedEditSequence) {
                        countObjects[iCount].styleCreationTime.set(iEditStyle, Calendar.getInstance().getTimeInMillis());
                        // trigger the broadcast to due save of Styles.
                        if (mDebugApp)
                            Log.d("Jalra", "Activity Calling saveStyles for count object hash " + countObjects[iCount]);
                        Intent iService = new Intent("com.velvalia.jalra.saveStyles");
                        iService.putExtra("COUNT", iCount);
                        iService.setPackage("com.velvalia.jalra");
                        sendBroadcast(iService);
                    }
                    bChangedEditSequence = false;
                })
                .create();
        beatEditorDialog.show();
        // The width is set after show(). The copied attributes come from the shown window, and
        // only the width changes to fill the screen.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(beatEditorDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        beatEditorDialog.getWindow().setAttributes(wmlp);
        ((TextView) beatEditorLayout.findViewById(R.id.header)).setTextSize(12.0f);
        ((TextView) beatEditorLayout.findViewById(R.id.beat1)).setTextSize(12.0f);
        TableRow row = (TableRow) scrollable_part.getChildAt(0);
        // The label for beat 1 is already in the layout, so labels start at "2". There is one
        // label per four steps; 32 steps gives labels 2 to 8.
        for (int i = 1; i < bSequence[0].length/4; i ++) {
            row.addView(getTextView(1025000+i, String.format("%d",(i+1) )));
            Space space1 = new Space(mContext);
            space1.setId(i+1050000);
            space1.setMinimumWidth(8);
            row.addView(space1);
        }
    }

    public void onClick_addSteps(View view) {
        int iBeatCount = 1;
        ImageButton button = (ImageButton)view;
        try {
            // If the count text is not a number, iBeatCount stays 1 and steps change four at a
            // time.
            iBeatCount = Integer.parseInt(countArray[iCount]);
        }
        catch (NumberFormatException e){
        }
        if (mDebugApp)
            Log.d("Jalra", "iBeatCount = " + iBeatCount);
        boolean[][] bOldSequence = getSequence();
        if (mDebugApp)
            Log.d("Jalra", "bOldSequence = " + bOldSequence[0].length);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TableLayout scrollable_part = (TableLayout)beatEditorLayout.findViewById(R.id.scrollable_part);
        boolean[][] bSequence = null;
        if (button.getId() == R.id.addSteps) {
            // Each press adds one full cycle of iBeatCount beats at four steps per beat. For
            // example, a count of 8 turns 32 steps into 64. New steps start off in every row.
            bSequence = new boolean[9][bOldSequence[0].length + (iBeatCount * 4)];
            if (mDebugApp)
                Log.d("Jalra", "New bSequence = "+bSequence[0].length);
            for (int i = 0; i < bSequence.length; i++) {
                for (int j = 0; j < bSequence[i].length; j++) {
                    if (j < bOldSequence[i].length) {
                        bSequence[i][j] = bOldSequence[i][j];
                    } else {  // set extra added bSequence locations to false for all instruments.
                        bSequence[i][j] = false;
                    }
                }
            }
            ImageView[][] beatEditorImages_New = new ImageView[bSequence.length][];
            TableRow row = (TableRow) scrollable_part.getChildAt(0);
            if (mDebugApp)
                Log.d("Jalra", String.format("bOldSequence[0].length = %d, bSequence[0].length/4 = %d", bOldSequence[0].length, bSequence[0].length / 4));
            // Header labels are added only for the new groups of four steps. For example, going
            // from 32 to 64 steps adds labels 9 to 16 with ids 1025008 to 1025015.
            for (int i = bOldSequence[0].length / 4; i < bSequence[0].length / 4; i++) {
                if (mDebugApp)
                    Log.d("Jalra", String.format("Adding Beat %d", i + 1));
                row.addView(getTextView(1025000 + i, String.format("%d", (i + 1))));
                Space space1 = new Space(mContext);
                space1.setId(i + 1050000);
                space1.setMinimumWidth(8);
                row.addView(space1);
            }
            for (int iRow = 0; iRow < bSequence.length; iRow++) {
                row = (TableRow) scrollable_part.getChildAt(iRow + 1); //index 0 is beat name row.
                beatEditorImages_New[iRow] = new ImageView[bSequence[iRow].length];
                if (mDebugApp)
                    Log.d("Jalra", "beatEditorImages[" + iRow + "].length = " + beatEditorImages[iRow].length);
                // Existing cells are reused by copying their references. Only the cells past the
                // old length are created below.
                System.arraycopy(beatEditorImages[iRow], 0, beatEditorImages_New[iRow], 0, beatEditorImages[iRow].length);
                for (int i = bOldSequence[iRow].length; i < bSequence[iRow].length; i++) {
                    ImageView v = new ImageView(mContext);
                    v.setLayoutParams(lp);
                    v.setOnClickListener(imageClickListener);
                    v.setId((100000 * iRow) + i);
                    if (bSequence[iRow][i]) {
                        v.setImageResource(R.drawable.on);
                        v.setTag("true");
                    } else {
                        v.setImageResource(R.drawable.off);
                        v.setTag("false");
                    }
                    row.addView(v);
                    beatEditorImages_New[iRow][i] = v;
                    if ((i + 1) % 4 == 0) { // space after every 4 sixteen notes
                        Space space1 = new Space(mContext);
                        space1.setId(i + 1000000);
                        space1.setMinimumWidth(8);
                        row.addView(space1, lp);
                    }
                }
            }
            beatEditorImages = beatEditorImages_New;
        }
        else if (button.getId() == R.id.delSteps) {
            if (mDebugApp)
                Log.d("Jalra", "bOldSequence[0].length = " + bOldSequence[0].length + "; iBeatCount*4 = " + iBeatCount * 4);
            // At least one cycle must remain. With a count of 8, a 32-step style cannot shrink.
            if (bOldSequence[0].length == (iBeatCount * 4)) {
                if (mDebugApp)
                    Log.d("Jalra", "Removing last 4 beats NOT allowed");
                alert(String.format(Locale.getDefault(), "Atleast one set of %d beats are required in a Style", iBeatCount));
                return;
            }
            if (mDebugApp)
                Log.d("Jalra", "Removing 4 beats.");
            bSequence = new boolean[9][bOldSequence[0].length - (iBeatCount * 4)];
            if (mDebugApp)
                Log.d("Jalra", "New bSequence = "+bSequence[0].length);
            for (int i = 0; i < bSequence.length; i++) {
                System.arraycopy(bOldSequence[i], 0, bSequence[i], 0, bSequence[i].length);
            }
            ImageView[][] beatEditorImages_New = new ImageView[bSequence.length][];
            TableRow row = (TableRow) scrollable_part.getChildAt(0);
            // The trailing beat labels and their spacers are removed by the same ids they were
            // created with.
            for (int i = bSequence[0].length / 4; i < bOldSequence[0].length / 4; i++) {
                row.removeView(row.findViewById(1025000 + i));
                row.removeView(row.findViewById(1050000 + i));
            }
            for (int iRow = 0; iRow < bSequence.length; iRow++) {
                row = (TableRow) scrollable_part.getChildAt(iRow + 1); //index 0 is beat name row.
                beatEditorImages_New[iRow] = new ImageView[bSequence[iRow].length];
                // The copy keeps only the leading cells. The views of the dropped steps are
                // removed from the row by id below.
                System.arraycopy(beatEditorImages[iRow], 0, beatEditorImages_New[iRow], 0, beatEditorImages_New[iRow].length);
                for (int i = bSequence[iRow].length; i < bOldSequence[iRow].length; i++) {
                    row.removeView(row.findViewById((100000 * iRow) + i));
                    // A spacer exists only after steps whose index + 1 is a multiple of 4, so only
                    // those are removed.
                    if ((i + 1) % 4 == 0) { // space after every 4 sixteen notes
                        row.removeView(row.findViewById(i + 1000000));
                    }
                }
            }
            beatEditorImages = beatEditorImages_New;
        }
        // The resized sequence replaces the stored one at once. If this style is the one selected,
        // playback is stopped and restarted or the data refreshed, so the new length takes effect.
        countObjects[iCount].STYLE_BANK.set(iEditStyle, bSequence);
        countObjects[iCount].styleCreationTime.set(iEditStyle, Calendar.getInstance().getTimeInMillis());
        if (iStyle == iEditStyle) {
            if (bMridangamPlaying) {
                bMridangamPlaying = false;
                bChangingStyle = true;
            }
            if (bChangingStyle)
                onClick_PlayButton(playButton);
            else
                updateMridangamData();
        }
    }

    public void onClick_playSample(View view) {
        if (sampleAudioTrack == null)
            sampleAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    44100, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, 44100,
                    AudioTrack.MODE_STREAM);
        else  {
            // Reusing the track: pause and flush discard any sample still queued, so a new tap
            // starts from the beginning.
            sampleAudioTrack.pause();
            sampleAudioTrack.flush();
        }
        sampleAudioTrack.play();
        byte[] buf = null;
        Instrument instruments = Instrument.getInstance(mContext);
        // The instrument index follows the editor rows: 0 to 3 are mridangam, 4 and 5 are jalra,
        // and 6 to 8 are morsing.
        if (view.getId() == R.id.m1Sample)
            buf = instruments.getInstrument(iPitch, 0);
        else if (view.getId() == R.id.m2Sample)
            buf = instruments.getInstrument(iPitch, 1);
        else if (view.getId() == R.id.m3Sample)
            buf = instruments.getInstrument(iPitch, 2);
        else if (view.getId() == R.id.m4Sample)
            buf = instruments.getInstrument(iPitch, 3);
        else if (view.getId() == R.id.j1Sample)
            buf = instruments.getInstrument(iPitch, 4);
        else if (view.getId() == R.id.j2Sample)
            buf = instruments.getInstrument(iPitch, 5);
        else if (view.getId() == R.id.mo1Sample)
            buf = instruments.getInstrument(iPitch, 6);
        else if (view.getId() == R.id.mo2Sample)
            buf = instruments.getInstrument(iPitch, 7);
        else if (view.getId() == R.id.mo3Sample)
            buf = instruments.getInstrument(iPitch, 8);
        if (buf != null) {
            int bufferSize = buf.length;
            // At 44100 Hz, 16-bit stereo, a frame is 4 bytes. So 88200 bytes is 22050 frames, half
            // a second of sample.
            if (bufferSize > 88200) {
                bufferSize = 88200; // play at most 88200 bytes of the sample
            }
            sampleAudioTrack.write(buf, 0, bufferSize);
        }
    }

    public void onClick_AddToList(View view) {
        // A hidden playlist cannot be added to.
        if (bHidePlaylist) {
            Toast.makeText(mContext, "Playlist is hidden", Toast.LENGTH_SHORT).show();
            return;
        }
        // Since we do not allow user to alter the playlist when playing, we do the following
        if (bPlayingPlayList) {
            Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
            return;
        }
        ImageView imageView = (ImageView) view;
        // The image's tag holds its CheckedTextView, and that view's tag holds the playlist
        // position as an Integer.
        CheckedTextView ctv = (CheckedTextView) imageView.getTag();
        int playListPosition = (Integer)ctv.getTag();
        if (mDebugApp)
            Log.d("Jalra", "AddToList " + ctv.getText() + " (" +playListPosition + ") add.");
        addToPlayList(1, iCount, iTempo, ctv.getText().toString());
    }
}
