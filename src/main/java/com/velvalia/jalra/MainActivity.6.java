package com.velvalia.jalra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

public class MainActivity extends AppCompatActivity{
	Context mContext;
	/**
	 * Gates the debug log lines in this class.
	 */
	static boolean mDebugApp = true;
	private String [] countArray = null;
	private boolean bHidePlaylist = true;
	private boolean bPlayingPlayList = false;
	private boolean bMridangamPlaying = false;
	private int iEditPlayList = -1;
	/**
	 * volatile makes writes to these visible to other threads that read them.
	 */
	private volatile int iCount = 1;
	private volatile int iStyle = 0;
	private volatile int iPlayListSelectedIndex = 0;
	private ViewGroup parent;
	private ListView styleList;
	final static FilenameFilter playListFileFilter;
	private List<String> styleListOpt;
	private ArrayAdapter<String> styleListAdapter;
	private ListView playList;
	private List<String> playListOpt;
	private ArrayAdapter<String> playListAdapter;
	private ArrayAdapter<String> fileListAdapter;
	private LinkedList<String> fileListOpt;

	Count[] countObjects = null;

	static {
		// The match ignores case, so "A.LST" is listed too.
		playListFileFilter = (File dir, String name) -> (name.toLowerCase().endsWith(".lst"));
	}

	private void addToPlayList(int repeat, int iCount, int tempo, String bol) {
		StringBuilder item = new StringBuilder();
		// Items hold six '|'-separated fields: repeat, count index, style name, tempo, title (set
		// to the style name at first) and "tempo-countvalue". onClick_EditTitle, editPlayList and
		// onClick_repeatCount parse them in this order. No field may be empty or contain '|',
		// because StringTokenizer merges adjacent delimiters and the later fields would shift.
		item.append(repeat)
			.append('|')
			.append(iCount)
			.append('|')
			.append(bol)
			.append('|')
			.append(tempo)
			.append('|')
			.append(bol)
			.append('|')
			.append(tempo)
			.append('-').append(countArray[iCount]);
		final int currentSize = playListOpt.size();
		// Inserts just after the selected row and selects the new row. With nothing valid
		// selected, or an empty list, it appends instead. Example: size 3 with row 1 selected puts
		// the item at 2; an empty list puts it at 0.
		if(currentSize == 0 || iPlayListSelectedIndex < 0  || iPlayListSelectedIndex >= currentSize) {
			playListOpt.add(item.toString());
			iPlayListSelectedIndex = currentSize;
		}
		else {
			playListOpt.add(iPlayListSelectedIndex + 1, item.toString());
			iPlayListSelectedIndex++;
		}
		playListAdapter.notifyDataSetChanged();
		playList.setItemChecked(iPlayListSelectedIndex,true);
		playList.setSelection(iPlayListSelectedIndex);
	}

	public void onClick_DeleteItem(View view) {
		if(bPlayingPlayList) {
			Toast.makeText(mContext, "Not allowed when playlist is playing",Toast.LENGTH_SHORT).show();
			return;
		}
		CheckedTextView textView = (CheckedTextView) ((ImageView) view).getTag();
		int pos = (int) textView.getTag();
		// The row's tag can outlast a list change, so a position past the end is ignored.
		if(pos >= playListOpt.size()) {
			return;
		}
		if(mDebugApp) {
			Log.d("Jalra", "DeleteFromList " + textView.getText() + " (" + pos + ") delete.");
		}
		// Read before remove(), which shifts later rows up, so this is the row that was selected
		// before the delete.
		int currentIndex = playList.getSelectedItemPosition();
		playListOpt.remove(pos);
		playListAdapter.notifyDataSetChanged();
		if ( currentIndex == pos) {
			if(pos + 1 < playListOpt.size()) {
				iPlayListSelectedIndex = pos + 1;
			}
			else if (pos - 1 > 0) {
				iPlayListSelectedIndex = pos - 1;
			}
			else {
				iPlayListSelectedIndex = playListOpt.size() - 1;
			}
			// This is -1 once the last item is gone, and then there is no row to check.
			if(iPlayListSelectedIndex > -1) {
				playList.setItemChecked(iPlayListSelectedIndex, true);
				playList.setSelection(iPlayListSelectedIndex);
			}
		}
	}

	private boolean bLoopPlayList = true;

	public void onClick_loopPlayList(View view) {
		if(bPlayingPlayList) {
			Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
			return;
		}
		ImageButton loopButton = (ImageButton) view;
		if(bLoopPlayList) {
			loopButton.setImageResource(R.drawable.ic_loop_off_button);
		}
		else {
			loopButton.setImageResource(R.drawable.ic_loop_on_button);
		}
		bLoopPlayList = !bLoopPlayList;
	}

	private boolean bRecordPlayList = false;
	public void onClick_recordButton(View view) {
		ImageButton recButton = (ImageButton)view;
		if(bRecordPlayList) {
			recButton.setImageResource(R.drawable.ic_record_button);
		}
		else {
			recButton.setImageResource(R.drawable.ic_recording_button);
		}
		bRecordPlayList = !bRecordPlayList;
	}

	public void onClick_repeatCount(View view) {
		if(bPlayingPlayList) {
			Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
			return;
		}
		final Button btn = (Button)view;
		// The button text must parse as an int, or this throws before the dialog opens.
		int prev = Integer.parseInt(btn.getText().toString());

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View numberPickerView = inflater.inflate(R.layout.number_picker, parent, false);
		final EditText numberPicker = numberPickerView.findViewById(R.id.numberPicker);
		numberPicker.setText(String.format(Locale.getDefault(),"%d", prev));
		AlertDialog repeatSettingsDialog = new AlertDialog.Builder(mContext)
				.setView(numberPickerView)
				.setCancelable(true)
				.setTitle(R.string.repeatCountTitle)
				.setNegativeButton(R.string.close, null)
				.setPositiveButton(R.string.set, (dialog, id) -> {
					try {
						int value = Integer.parseInt(numberPicker.getText().toString());
						if(value < 1) {
							Toast.makeText(mContext, "Minimum is 1",Toast.LENGTH_SHORT).show();
						}
						else {
							btn.setText(String.format(Locale.getDefault(),"%d", value));
							int rowId = (int) btn.getTag();
							String item = playListOpt.get(rowId);
							// Replaces only the leading repeat field and keeps everything from the
							// first '|' on. Example: "2|3|..." set to 5 becomes "5|3|...".
							playListOpt.set(rowId, value + item.substring(item.indexOf('|')));
						}
					}
					catch (NumberFormatException e) {
						Toast.makeText(mContext, "Number too large",Toast.LENGTH_SHORT).show();
					}
				})
				.setOnDismissListener((DialogInterface dialog) -> {
				})
				.create();
		// Opens the keyboard together with the dialog so the number can be typed at once.
		repeatSettingsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		repeatSettingsDialog.show();
	}

	public void onClick_SavePlayList(View view) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View fileDialogView = inflater.inflate(R.layout.file_dialog,parent, false);
		final EditText fileName = fileDialogView.findViewById(R.id.fileName);
		fileName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (fileName.getText().toString().trim().length() < 1) {
					fileName.setError("Give a file name");
				}
			}
		});
		AlertDialog saveDialog = new AlertDialog.Builder(mContext)
				.setView(fileDialogView)
				.setCancelable(true)
				.setTitle(R.string.fileDialogTitle)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.set, (dialog, id) -> {
					String fileToSave = fileName.getText().toString().trim();
					if(fileToSave.length() < 1) {
						Toast.makeText(mContext, "File name cannot be blank", Toast.LENGTH_SHORT).show();
					}
					else {
						// The suffix is forced so the file matches playListFileFilter and shows in
						// the open/save lists.
						if(!fileToSave.toLowerCase().endsWith(".lst")) {
							fileToSave += ".lst";
						}
						try {
							File saveFile = new File(getFilesDir(), fileToSave);
							// FileWriter truncates an existing file of the same name, so saving
							// over a listed file replaces it. One item is written per line.
							PrintWriter pw = new PrintWriter(new FileWriter(saveFile));
							for (String line : playListOpt) {
								pw.println(line);
							}
							pw.flush();
							pw.close();
							Toast.makeText(mContext, "Playlist Saved.", Toast.LENGTH_SHORT).show();
						}
						catch (IOException e) {
							Toast.makeText(mContext, "Failed to save file: " + e, Toast.LENGTH_SHORT).show();
							Log.e("Jalra", "Failed to save file: " + e);
						}
					}
					dialog.dismiss();
				})
				.setOnDismissListener((DialogInterface dialog) -> {
					// The file list exists only while this dialog is open. onClick_DeleteFile
					// relies on fileListOpt and fileListAdapter and must only run from rows of an
					// open file dialog.
					fileListOpt = null;
					fileListAdapter = null;
				})
				.create();
		// Arrays.asList is fixed-size, so it is copied into a LinkedList because
		// onClick_DeleteFile removes entries. requireNonNull throws if list() returns null, which
		// File.list does when the directory cannot be read.
		fileListOpt = new LinkedList<>(Arrays.asList(Objects.requireNonNull(getFilesDir().list(playListFileFilter))));
		ListView fileListView = fileDialogView.findViewById(R.id.fileList);
		fileListAdapter = new FileListAdapter(mContext, fileListOpt);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnItemClickListener((parent, view1, position, id) -> fileName.setText((String) parent.getItemAtPosition(position)));
		saveDialog.show();
		if(mDebugApp)
			Log.d("Jalra", "saveDialogClosed");
	}
	public void onClick_DeleteFile(View view) {
		final TextView textView = (TextView) ((ImageView) view).getTag();
		String fileName = textView.getText().toString();
		int position = (int) textView.getTag();
		if(mDebugApp) {
			Log.d("Jalra", "DeleteFromList " + textView.getText() + " (" + position + ") delete.");
		}
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.deleteFileTitle)
				.setMessage(getString(R.string.deleteMessage) + " " + fileName + getString(R.string.questionMark))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
					try {
						File deleteFile = new File(getFilesDir(), fileName);
						if (deleteFile.exists()) {
							if (deleteFile.delete()) {
								// The entry is removed from the list only after the file is really
								// deleted, so the list stays in step with the directory.
								fileListOpt.remove(position);
								fileListAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(mContext, "File does not exists", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(mContext, "Failed to delete file: " + fileName, Toast.LENGTH_LONG).show();
						Log.e("Jalra", "Failed to delete file: " + fileName, e);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}
	public void onClick_OpenPlayList(View view) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		View fileDialogView = inflater.inflate(R.layout.file_dialog,parent, false);
		final EditText fileName = fileDialogView.findViewById(R.id.fileName);
		AlertDialog openDialog = new AlertDialog.Builder(mContext)
				.setView(fileDialogView)
				.setCancelable(true)
				.setTitle(R.string.fileDialogTitle)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.open, (dialog, id) -> {
					String fileToOpen = fileName.getText().toString();
					try {
						File openFile = new File(getFilesDir(), fileToOpen);
						if(openFile.exists()) {
							BufferedReader br = new BufferedReader(new FileReader(openFile));
							String line;
							// The list is cleared before reading. A failure part-way is caught
							// below, which clears it again so no partial playlist is kept.
							playListOpt.clear();
							while((line = br.readLine()) != null) {
								playListOpt.add(line);
							}
							br.close();
							playListAdapter.notifyDataSetChanged();
							// An empty file leaves the list empty and the selection index
							// untouched.
							if(playListOpt.size() > 0) {
								iPlayListSelectedIndex = 0;
								playList.setItemChecked(iPlayListSelectedIndex,true);
								playList.setSelection(iPlayListSelectedIndex);
							}
						}
						else {
							Toast.makeText(mContext, "File does not exists", Toast.LENGTH_LONG).show();
						}
					}
					catch (Exception e) {
						Toast.makeText(mContext, fileToOpen + " file is corrupt", Toast.LENGTH_LONG).show();
						Log.e("Jalra", "File read failed", e);
						playListOpt.clear();
					}
					dialog.dismiss();
				})
				.setOnDismissListener((DialogInterface dialog) -> {
					fileListOpt = null;
					fileListAdapter = null;
				})
				.create();
		fileListOpt = new LinkedList<>(Arrays.asList(Objects.requireNonNull(getFilesDir().list(playListFileFilter))));
		ListView fileListView = fileDialogView.findViewById(R.id.fileList);
		fileListAdapter = new FileListAdapter(mContext, fileListOpt);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnItemClickListener((parent, view12, position, id) -> fileName.setText((String) parent.getItemAtPosition(position)));
		openDialog.show();
	}
	public void onClick_clearPlayList(View view) {
		if(playListOpt.size() == 0) {
			Toast.makeText(mContext, "Playlist is Empty", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle("Clear Playlist")
				.setMessage("Do you want to clear playlist?")
				.setIcon( android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
					playListOpt.clear();
					// With the list empty, addToPlayList treats index 0 as out of range and
					// appends.
					iPlayListSelectedIndex = 0;
					playListAdapter.notifyDataSetChanged();
				})
				.setNegativeButton(android.R.string.no, null).show();
	}

	public void onClick_newStyleButton(View v) {
		EditText txtStyleName = new EditText(mContext);
		txtStyleName.setMaxLines(1);
		txtStyleName.setInputType(InputType.TYPE_CLASS_TEXT);
		txtStyleName.setPadding(16,16,16,16);
		txtStyleName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = txtStyleName.getText().toString().trim();
				if(styleListOpt.contains(name)) {
					txtStyleName.setError("Give a Unique name. " + name + " already exists.");
				}
				if(name.length() < 1) {
					txtStyleName.setError("Give a Unique name.");
				}
			}});
		new AlertDialog.Builder(mContext).setTitle("Give Name for New Style")
				.setView(txtStyleName)
				.setPositiveButton("Create", (dialog, whichButton) -> {
					String name = txtStyleName.getText().toString().trim();
					if(name.length() < 1) {
						Toast.makeText(mContext, "Style Name cannot be blank", Toast.LENGTH_SHORT).show();
					}
					else if (styleListOpt.contains(name)) {
						Toast.makeText(mContext, name + " Style Name already exists", Toast.LENGTH_SHORT).show();
					}
					else {
						// Falls back to 1 when the count entry is not numeric.
						int i = 1;
						try {
							i = Integer.parseInt(countArray[iCount]);
						}
						catch(NumberFormatException ignored) {
						}
						// One grid per style, 9 rows by four columns per count. Example: count "8"
						// gives 9 x 32.
						boolean bank[][] = new boolean[9][i * 4];
						for(boolean row[] : bank)
							Arrays.fill(row, false);
						// STYLE_BANK, styleListOpt and styleCreationTime are parallel lists. All
						// three are appended together so one index addresses the same style in
						// each.
						countObjects[iCount].STYLE_BANK.add(bank);
						countObjects[iCount].styleListOpt.add(name);
						countObjects[iCount].styleCreationTime.add(Calendar.getInstance().getTimeInMillis());
						setStyleList();
						styleListAdapter.notifyDataSetChanged();
						// While the mridangam plays, the new style is not selected, so the running
						// style is not switched.
						if(!bMridangamPlaying) {
							iStyle = styleListOpt.size() - 1;
							changeStyle(iStyle);
							styleList.setItemChecked(iStyle, true);
							styleList.setSelection(iStyle);
						}
						if(mDebugApp) {
							Log.d("Jalra","Activity Calling saveStyles for count object hash " + countObjects[iCount]);
						}
						// setPackage limits the broadcast to this app's own receivers. COUNT tells
						// them which count's styles to save.
						Intent intent = new Intent("com.velvalia.jalra.saveStyles");
						intent.putExtra("COUNT",iCount);
						intent.setPackage("com.velvalia.jalra");
						sendBroadcast(intent);
					}
				})
				.setNegativeButton("Cancel", (dialog, whichButton) -> {
				})
				.show();
	}

	public void onClick_EditTitle(View v) {
		final int tag = (int) ((ImageView) v).getTag();
		String item = playListOpt.get(tag);
		StringTokenizer stringTokenizer = new StringTokenizer(item,"|");
		final int repeat = Integer.parseInt(stringTokenizer.nextToken());
		final int count = Integer.parseInt(stringTokenizer.nextToken());
		String bol = stringTokenizer.nextToken();
		final int tempo = Integer.parseInt(stringTokenizer.nextToken());
		String title = stringTokenizer.nextToken();
		// Trailing "tempo-count" field, written back unchanged
		String bpmInfo = stringTokenizer.nextToken();
		final EditText editText = new EditText(mContext);
		editText.setMaxLines(1);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setText(title);
		editText.selectAll();
		new AlertDialog.Builder(mContext).setTitle("Edit Title")
				.setMessage("Give a new name")
				.setView(editText)
				.setPositiveButton(R.string.save, (dialog, whichButton) -> {
					// The title is stored as typed. An empty title or one containing '|' breaks
					// the field order on the next parse.
					String newTitle = editText.getText().toString();
					String valToSave = repeat +
							"|" +
							count +
							"|" +
							bol +
							"|" +
							tempo +
							"|" +
							newTitle +
							"|" +
							bpmInfo;
					playListOpt.set(tag, valToSave);
					playListAdapter.notifyDataSetChanged();
				})
				.setNegativeButton("Cancel", (dialog, which) -> {})
				.show();
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
		bld.setMessage(message);
		bld.setNeutralButton(R.string.ok, null);
		if(mDebugApp) {
			Log.d("Jalra", "Showing alert dialog: " + message);
		}
		bld.create().show();
	}

	public void onClick_movePlayListItem(View view) {
		if(view.getId() == R.id.moveDown) {
			movePlayListItem(1, (int) view.getTag());
		}
		else if(view.getId() == R.id.moveUp) {
			movePlayListItem(0, (int) view.getTag());
		}
	}

	private void movePlayListItem(int direction, int index) {
		// Direction 0 moves up and 1 moves down. The first row cannot move up and the last cannot
		// move down. The moved row stays selected.
		if(direction == 0) {
			if(index > 0) {
				String prevVal = playListOpt.get(index - 1);
				String currVal = playListOpt.get(index);
				playListOpt.set(index, prevVal);
				playListOpt.set(index - 1, currVal);
				playListAdapter.notifyDataSetChanged();
				playList.setSelection(index - 1);
				playList.setItemChecked(index - 1,true);
			}
		}
		else if(direction == 1) {
			if(index < playListOpt.size()-1 ) {
				String nextVal = playListOpt.get(index + 1);
				String currVal = playListOpt.get(index);
				playListOpt.set(index, nextVal);
				playListOpt.set(index + 1, currVal);
				playListAdapter.notifyDataSetChanged();
				playList.setSelection(index + 1);
				playList.setItemChecked(index + 1,true);
			}
		}

	}

	public void onClick_hidePlayList(View v) {
		if(bPlayingPlayList) {
			Toast.makeText(mContext, getString(R.string.notAllowed), Toast.LENGTH_SHORT).show();
			return;
		}
		if(bHidePlaylist) {
			((ImageView)findViewById(R.id.hidePlaylist)).setImageResource(R.drawable.ic_show_playlist);
		}
		else {
			((ImageView)findViewById(R.id.hidePlaylist)).setImageResource(R.drawable.ic_hide_playlist);
		}
		bHidePlaylist = !bHidePlaylist;
		setPlaylistVisibility();
	}

	private void setPlaylistVisibility() {
		int layout1Visibility = View.GONE;
		int layout2Visibility = View.VISIBLE;
		// The count/bpm/pitch controls and the playlist controls are never shown together.
		// bHidePlaylist true shows the former.
		if(bHidePlaylist) {
			layout1Visibility = View.VISIBLE;
			layout2Visibility = View.GONE;
		}
		findViewById(R.id.countText).setVisibility(layout1Visibility);
		findViewById(R.id.countSpace).setVisibility(layout1Visibility);
		findViewById(R.id.bpmText).setVisibility(layout1Visibility);
		findViewById(R.id.bpmSpace).setVisibility(layout1Visibility);
		findViewById(R.id.pitchText).setVisibility(layout1Visibility);
		findViewById(R.id.countList).setVisibility(layout1Visibility);
		findViewById(R.id.countListSpace).setVisibility(layout1Visibility);
		findViewById(R.id.bpmList).setVisibility(layout1Visibility);
		findViewById(R.id.bpmListSpace).setVisibility(layout1Visibility);
		findViewById(R.id.pitchList).setVisibility(layout1Visibility);
		findViewById(R.id.playlistText).setVisibility(layout2Visibility);
		findViewById(R.id.playList).setVisibility(layout2Visibility);
		findViewById(R.id.recordButton).setVisibility(layout2Visibility);
		findViewById(R.id.playListOpenButton).setVisibility(layout2Visibility);
		findViewById(R.id.playListSaveButton).setVisibility(layout2Visibility);
		findViewById(R.id.playListPlayButton).setVisibility(layout2Visibility);
		findViewById(R.id.loopPlayList).setVisibility(layout2Visibility);
	}

	/**
	 * iEditPlayList must index an existing playlist row when this is called.
	 */
	private void editPlayList() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		View playListItemEditorView = inflater.inflate(R.layout.playlist_editor, parent, false);
		String item = playListOpt.get(iEditPlayList);
		StringTokenizer stringTokenizer = new StringTokenizer(item,"|");
		int repeat = Integer.parseInt(stringTokenizer.nextToken());
		// The stored count is validated but the current count is used
		Integer.parseInt(stringTokenizer.nextToken());
		String bol = stringTokenizer.nextToken();
		// This local shadows the field, so the field iStyle is unchanged. It is -1 when the stored
		// style name is not among the current count's styles.
		int iStyle = countObjects[iCount].styleListOpt.indexOf(bol);
		int tempo = Integer.parseInt(stringTokenizer.nextToken());
		String title = stringTokenizer.nextToken();
		// Trailing "tempo-count" field is rebuilt on save
		stringTokenizer.nextToken();
		final EditText editTitle = playListItemEditorView.findViewById(R.id.editTitle);
		editTitle.setText(title);
		final EditText editTempo = playListItemEditorView.findViewById(R.id.editTempo);
		editTempo.setText(String.format("%d", tempo));
		final EditText editRepeat = playListItemEditorView.findViewById(R.id.editRepeat);
		editRepeat.setText(String.format("%d", repeat));
		final Spinner countSpinner = playListItemEditorView.findViewById(R.id.countSpinner);
		final Spinner styleSpinner = playListItemEditorView.findViewById(R.id.styleSpinner);

		countSpinner.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, countArray));
		// Spinners start from the current count, not the count stored in the item.
		countSpinner.setSelection(iCount);
		styleSpinner.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, countObjects[iCount].styleListOpt));
		styleSpinner.setSelection(iStyle);

		final AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setView(playListItemEditorView)
				.setMessage("Edit Playlist")
				.setPositiveButton(R.string.ok, (dialog1, which) -> {
					String valToSave;
					int r = repeat;
					try {
						r = Integer.parseInt(editRepeat.getText().toString());
					} catch (NumberFormatException ignored) {
					}
					int t = tempo;
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(r).append('|')
							.append(countSpinner.getSelectedItemPosition()).append('|')
							.append(styleSpinner.getSelectedItem()).append('|');
					try {
						t = Integer.parseInt(editTempo.getText().toString());
						// Tempo outside 30-500 falls back to the stored one. Example: 600 keeps
						// the old tempo, 120 is taken.
						if (t < 30 || t > 500) {
							t = tempo;
						}
					} catch (NumberFormatException ignored) {
					}
					stringBuilder.append(t).append('|')
							.append(editTitle.getText()).append('|')
							.append(String.format("%d-%d", t, countSpinner.getSelectedItemPosition()));
					valToSave = stringBuilder.toString();
					playListOpt.set(iEditPlayList, valToSave);
					playListAdapter.notifyDataSetChanged();
				})
				.setNegativeButton(R.string.cancel, (dialog1, which) -> {
				})
				.create();
		dialog.show();
		// This runs after show(), since the dialog window gets its layout during show(). It widens
		// the editor to the full screen width.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
	}
}
