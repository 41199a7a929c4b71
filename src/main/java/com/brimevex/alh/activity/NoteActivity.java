/*
 * Shows, creates and edits one map note made of text and voice recordings. onCreate either loads a
 * stored note by id or builds a new one from the intent's map id and coordinates, then editNote
 * binds it to the views and installs the listeners. Recordings live in voiceFiles. New ones stay
 * marked temporary until a save succeeds, and removed saved ones usually wait in
 * voiceRemoveFilePaths until a save or delete succeeds. haveWrited records unsaved changes, so
 * leaving the screen first asks whether to save. PlayManager plays one recording at a time and
 * drives the tapped row's play-icon animation.
 */
package com.brimevex.alh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimevex.alh.R;
import com.brimevex.alh.entity.Note;
import com.brimevex.alh.note.RecordButton;
import com.brimevex.alh.note.RecordButtonUtil;
import com.brimevex.alh.util.StorageUtils;
import com.brimevex.alh.view.ScrollviewEdit;
import com.prironia.ewash.view.framework.weight.ConfirmDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteActivity extends BaseActivity {

	/**
	 * Recordings shorter than SHOW_MIN seconds get the narrowest bar in calcBgLen, and longer than
	 * SHOW_MAX the widest.
	 */
	private static final int SHOW_MIN = 2; //波形的最小秒数
	private static final int SHOW_MAX = 60; //波形的最大秒数

	private RecordButton noteAddVoice;
	private RecordButton noteAddVideo;
	private RecordButton noteAddPic;
	private TextView gpsText;
	private ImageView gpsBtn;
	private View noteMain;
	private TextView noteCreateTime;
	private Button noteSave;
	private Button noteDel;
	private EditText noteTitle;
	private EditText noteText;
	private ScrollviewEdit editScroll;
	private ScrollView noteViewScroll;
	private ListView noteVoiceList;
	/**
	 * True while the text and record buttons are enabled; the adapter also reads it to decide
	 * whether rows show a delete icon. New notes start true, stored notes become true after the
	 * first save-button press.
	 */
	private boolean editingState;
	private NoteAdapter noteAdapter;
	
	private List<Note.AvFileInfo> voiceFiles;
	/**
	 * Bare file names, resolved through getFilePath, of saved recordings removed in this session;
	 * their files are deleted once the note is saved or deleted.
	 */
	private List<String> voiceRemoveFilePaths = new ArrayList<String>();
	private PlayManager playManager = new PlayManager();

	/**
	 * Set by any text change, finished recording or recording removal; checked on back and on the
	 * top-bar left button.
	 */
	private boolean haveWrited;

	private boolean isEdit;
	private Note editNote;
	
	/**
	 * Pixel width of the default display, the basis for the bar widths in calcBgLen.
	 */
	private int screenWid;
	/**
	 * Recording in progress: created in onStartRecord, appended to voiceFiles and cleared in
	 * onFinishedRecord.
	 */
	private Note.AvFileInfo tmpAvFile;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.activity_note);

		initTopBar();
		setTopBarRes(0, R.string.activity_note, R.drawable.a_btn_del_sel);

		Intent intent = getIntent();

		// With "isedit" true the note is loaded by "noteid"; otherwise a new note takes "mapid",
		// "longti" and "lati", and missing coordinates default to 0.
		isEdit = intent.getBooleanExtra("isedit", false);

		if (isEdit) {
			long id = intent.getLongExtra("noteid", 0);
			editNote = Note.getOneNote(id);
		} else {
			String mapid = intent.getStringExtra("mapid");
			double longti = intent.getDoubleExtra("longti", 0);
			double lati = intent.getDoubleExtra("lati", 0);

			editNote = new Note();
			editNote.mapid = mapid;
			editNote.longti = longti;
			editNote.lati = lati;
			// A new note gets the same value for both timestamps.
			editNote.createTime = editNote.lastModifyTime = System.currentTimeMillis();
		}

		editNote(editNote);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWid = wm.getDefaultDisplay().getWidth();
		
		// Posts a scroll of the outer view to the top, run one second later.
		scrollToTop();
	}

	@Override
	protected void onTopBarClick(View v, boolean left) {
		// With unsaved changes, the left button opens the save dialog and returns before the base
		// handling. The right button opens the delete dialog, and super is still called with left
		// false.
		if (left) {
			if (haveWrited) {
				showSaveWarning();
				return;
			}
		} else {
			tryDelNote();
		}
		super.onTopBarClick(v, left);
	}

	@Override
	protected void onDestroy() {
		playManager.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (haveWrited) {
			showSaveWarning();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * "否" deletes only temporary recordings, leaves queued removals on disk and finishes with
	 * RESULT_OK and no data. "是" runs saveNote, which finishes only if the store reports success.
	 */
	private void showSaveWarning() {
		new ConfirmDialog().onCreate(this).setTitle("").setContent("是否保存当前编辑？").setCancel("否", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				discardEdit(false);
				setResult(RESULT_OK);
				finish();
			}
		}).setSuccess("是", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveNote(editNote);
			}
		}).showDialog();
	}

	/**
	 * On confirm the activity returns deletedNote=true and finishes even if the store removed no
	 * row.
	 */
	private void tryDelNote() {
		new ConfirmDialog().onCreate(this).setTitle("").setContent("是否删除此随手记？").setCancel("取消", null).setSuccess("确定", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteNote();
				Intent intent = new Intent();
				intent.putExtra("deletedNote", true);
				setResult(RESULT_OK,intent);
				finish();
			}
		}).showDialog();
	}

	private void deleteNote() {
		// Files are deleted only if the store reports that a row was removed, or if the note was
		// never saved, so that it has no row.
		if (Note.delOne(editNote) > 0 || !isEdit) {
			// Here every file listed in voiceFiles, saved or temporary, is deleted, then the
			// queued removals.
			discardEdit(true);
			//完全删除录音文件
			delTmpVoiceFile(voiceRemoveFilePaths);
		}
	}

	/**
	 * With andRemote true, every file in voiceFiles is deleted; with false, only temporary ones. A
	 * null list deletes nothing.
	 */
	private void discardEdit(boolean andRemote) {
		if (voiceFiles != null) {
			for (Note.AvFileInfo item : voiceFiles) {
				if (andRemote || item.isTmpFile())
					new File(getFilePath(item.getFilename())).delete();
			}
		}
	}

	/**
	 * Refuses a note with empty text and no recordings. For example, text "" with an empty
	 * voiceFiles shows the notice and stores nothing.
	 */
	private void saveNote(Note note) {
		note.noteText = noteText.getText().toString();
		if (TextUtils.isEmpty(note.noteText) && (voiceFiles == null || voiceFiles.isEmpty())) {
			ConfirmDialog cusDialog = new ConfirmDialog().onCreate(this).setTitle("").setContent("不能保存空白随手记").setSuccess("我知道了", null);
			cusDialog.showDialog();
		} else {
			note.lastModifyTime = System.currentTimeMillis();
			
			// Temporary flags are cleared before serializing, so the stored JSON lists the
			// recordings as permanent.
			if (voiceFiles != null)
				for (Note.AvFileInfo item : voiceFiles) {
					if (item.isTmpFile())
						item.setTmpFile(false);
				}
			note.voices = Note.AvFileInfo.toJsonArray(voiceFiles);
			
			int res;
			if (isEdit) {
				res = Note.saveOne(note);
			} else { // 新增
				res = Note.addOne(note);
			}
			// If the store reports no change, queued files are kept and the activity stays open.
			if (res > 0) {
				//完成录音文件的操作
				delTmpVoiceFile(voiceRemoveFilePaths);
				
				Intent data = new Intent();
				data.putExtra("longitude", note.longti);
				data.putExtra("latitude", note.lati);
				data.putExtra("mapId", note.mapid);
				// The returned id is the latest note id for this map id, sent as a string.
				data.putExtra("noteId", Long.toString(Note.getLatestNoteId(note.mapid)));
				data.putExtra("addedNote", true);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * Views are looked up only on the first call, when noteMain is still null. Each call refills
	 * text, GPS text, date and voice list. A stored note opens read-only, with the save button
	 * labeled for editing.
	 */
	private void editNote(Note note) {
		if (noteMain == null) {
			noteMain = findViewById(R.id.map_note_view);
			noteText = (EditText) noteMain.findViewById(R.id.note_text);
			noteVoiceList = (ListView) noteMain.findViewById(R.id.note_voicelist);
			noteViewScroll = (ScrollView) noteMain.findViewById(R.id.note_views);
			editScroll = (ScrollviewEdit) noteMain.findViewById(R.id.sv_feedback);
			editScroll.setParent_scrollview(noteViewScroll);
			noteAddVoice = (RecordButton) noteMain.findViewById(R.id.note_add_voice);
			noteAddPic = (RecordButton) noteMain.findViewById(R.id.note_add_pic);
			noteAddVideo = (RecordButton) noteMain.findViewById(R.id.note_add_video);
			noteSave = (Button) noteMain.findViewById(R.id.note_save);
			// Consumes every touch on the note panel so none reach views behind it.
			noteMain.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
			});
			// 隐藏GPS信息
			gpsBtn = (ImageView) noteMain.findViewById(R.id.note_gps_img);
			gpsText = (TextView) noteMain.findViewById(R.id.note_gps_text);
			gpsText.setVisibility(View.INVISIBLE);
			gpsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gpsText.getVisibility() == View.INVISIBLE)
						gpsText.setVisibility(View.VISIBLE);
					else
						gpsText.setVisibility(View.INVISIBLE);
				}
			});
			noteCreateTime = (TextView) noteMain.findViewById(R.id.note_time);
		}

		// A null text is shown as empty.
		if (note.noteText != null) {
			noteText.setText(note.noteText);
		} else {
			noteText.setText("");
		}
		Editable etext = noteText.getText();
		Selection.setSelection(etext, etext.length());// 光标置于文字末尾
		noteText.clearFocus();

		gpsText.setText("经度:" + note.longti + "\n纬度:" + note.lati);
		noteCreateTime.setText(getStringDateShort(note.createTime));

		// voiceFiles is rebuilt from the note's stored JSON, and a fresh adapter reads it.
		voiceFiles = Note.AvFileInfo.toList(note.voices);

		noteAdapter = new NoteAdapter(this);
		noteVoiceList.setAdapter(noteAdapter);

		if (isEdit) {
			noteSave.setText("编辑");
			noteText.setEnabled(false);
			noteAddVoice.setEnabled(false);
			noteAddPic.setEnabled(false);
			noteAddVideo.setEnabled(false);
		} else {
			noteText.setEnabled(true);
			noteAddVoice.setEnabled(true);
			noteAddPic.setEnabled(true);
			noteAddVideo.setEnabled(true);
			noteSave.setText("保存");
			editingState = true;
		}

		// Registered after setText above, so loading the stored text does not count as a change.
		noteText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				haveWrited = true;
			}
		});
		// In read-only mode the first press enables the inputs, shows delete icons, scrolls down,
		// moves the cursor to the end and opens the keyboard. Any press while editing saves.
		noteSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!editingState) {
					noteText.setEnabled(true);
					noteAddVoice.setEnabled(true);
					noteAddPic.setEnabled(true);
					noteAddVideo.setEnabled(true);
					noteSave.setText("保存");
					editingState = true;
					// Makes getView run again with editingState true, so each row gets its delete
					// icon.
					noteAdapter.notifyDataSetChanged();
					editScroll.fullScroll(ScrollView.FOCUS_DOWN);
					Editable etext = noteText.getText();
					Selection.setSelection(etext, etext.length());// 光标置于文字末尾
					// 弹出输入法
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(noteText, 0);
				} else {
					saveNote(editNote);
				}
			}
		});
		noteAddVoice.setOnRecordListener(new RecordButton.OnRecordListener() {

			/**
			 * 开始录音
			 */
			@Override
			public void onStartRecord() {
				// The file is named by the current milliseconds plus ".amr" and marked temporary,
				// so a discard deletes it.
				tmpAvFile = new Note.AvFileInfo();
				String fname = System.currentTimeMillis()+".amr";
				tmpAvFile.setFilename(fname);
				tmpAvFile.setTmpFile(true);
				noteAddVoice.setSavePath(getFilePath(fname));
			}

			/**
			 * 结束录音
			 */
			@Override
			public void onFinishedRecord(String audioPath, int RecordTime) {
				File file = new File(audioPath);
				// Size is read from the file on disk after recording ends.
				tmpAvFile.setSize(file.length());
				tmpAvFile.setRecordTime(RecordTime);
				// The list is created on the first recording if none exists yet.
				if(voiceFiles==null){
					voiceFiles = new ArrayList<Note.AvFileInfo>();
				}
				voiceFiles.add(tmpAvFile);
				tmpAvFile=null;
				noteAdapter.notifyDataSetChanged();
				scrollToBottom();
				haveWrited=true;
			}

			/**
			 * 取消录音
			 */
			@Override
			public void onCancleRecord() {
			
			}
		});
		noteMain.setVisibility(View.VISIBLE);
		
		// 清空已删除的录音文件名
		voiceRemoveFilePaths.clear();
	}

	private void scrollToTop() {
		new Handler().postDelayed(new Runnable(){    
	        public void run() {    
	        	if(noteViewScroll!=null){
	        		noteViewScroll.fullScroll(ScrollView.FOCUS_UP);
	        	}
	        }    
	     }, 1000);  
	}
	
	private void scrollToBottom() {
		// Scrolls to the bottom 100 ms later, so the new row can be laid out first.
		new Handler().postDelayed(new Runnable(){    
	        public void run() {    
	        	noteViewScroll.fullScroll(ScrollView.FOCUS_DOWN);
	        }    
	     }, 100);  
	}

	/**
	 * One row per voiceFiles entry. Each row shows the recording length and a bar sized by
	 * duration, and in editing mode a delete icon. Inflated rows are reused through the NoteHolder
	 * tag.
	 */
	private class NoteAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		Activity activity;

		public NoteAdapter(Activity activity) {
			this.activity = activity;
			inflater = LayoutInflater.from(this.activity);
		}

		@Override
		public int getCount() {
			return voiceFiles == null ? 0 : voiceFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return voiceFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoteHolder hold;// 避免ListView刷新的时候还要重新加载项目布局
			if (convertView == null) {
				hold = new NoteHolder();
				convertView = inflater.inflate(R.layout.listitem_notes, null);
				hold.title = (TextView) convertView.findViewById(R.id.note_title);
				hold.desc = (TextView) convertView.findViewById(R.id.note_desc);
				hold.play = (ImageView) convertView.findViewById(R.id.note_play);
				hold.del = (ImageView) convertView.findViewById(R.id.note_delone);
				hold.bg = convertView.findViewById(R.id.note_voice_bg);
				convertView.setTag(hold);// 设置标志
			} else {
				hold = (NoteHolder) convertView.getTag();// 获取标志
			}

			// Final so the click listeners below capture this row's entry.
			final Note.AvFileInfo voicefilenote = voiceFiles.get(position);

			hold.desc.setText(voicefilenote.getRecordTime() + "'");
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hold.bg.getLayoutParams();
			// The bar width is changed in place on the existing layout params.
			lp.width = calcBgLen(voicefilenote.getRecordTime());
			
			final ImageView playV = hold.play;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping the recording that is playing stops it. Tapping another one stops
					// the current playback inside play and starts the new one; a failed start
					// shows a toast.
					if (!playManager.isPlaying(voicefilenote)) {
						String pa = getFilePath(voicefilenote.getFilename());
						if (!playManager.play(pa, playV, voicefilenote)) {
							Toast.makeText(NoteActivity.this, "播放异常", Toast.LENGTH_SHORT).show();
						}
					} else {
						playManager.stop();
					}
				}
			});
			
			// Rows are rebuilt on every refresh, so the delete icon follows editingState and is
			// GONE in read-only mode.
			if (editingState) {
				hold.del.setVisibility(View.VISIBLE);
				hold.del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						new ConfirmDialog().onCreate(NoteActivity.this).setTitle("").setContent("确定删除此录音？").setCancel("取消", null)
								.setSuccess("确定", new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										haveWrited = true;
										voiceFiles.remove(voicefilenote);
										String fileName = voicefilenote.getFilename();
										// A recording not yet saved, or a name seen for the second
										// time, is taken off the pending list and its file is
										// deleted at once. Otherwise the file is only queued and is
										// deleted when the note is saved or deleted.
										if(voicefilenote.isTmpFile() || voiceRemoveFilePaths.contains(fileName)){ //删除此前待删除的录音文件
											voiceRemoveFilePaths.remove(fileName);
											new File(getFilePath(fileName)).delete();
										}else{ //记录待删除的录音文件
											voiceRemoveFilePaths.add(fileName);
										}
										
										notifyDataSetChanged();
									}
								}).showDialog();
					}
				});
			} else {
				hold.del.setVisibility(View.GONE);
			}
			return convertView;
		}

		private final class NoteHolder {
			public TextView title;
			public TextView desc;
			public ImageView play;
			public ImageView del;
			public View bg;
		}
	}
	
    /** 播放管理. */
    private class PlayManager implements RecordButtonUtil.OnPlayListener {
    	/**
    	 * Shared player whose starPlay and stopPlay callbacks start and stop the animation on the
    	 * icon in playV.
    	 */
    	RecordButtonUtil util = new RecordButtonUtil();
    	ImageView playV;
    	private Note.AvFileInfo note;
    
    	   
        public PlayManager() {
			util.setListener(this);
		}
        
        public boolean play(String path, ImageView playV, Note.AvFileInfo note) {
        	// Stops any current playback first, so only one recording plays and only one icon
        	// animates.
        	stop();
        	this.playV = playV;
        	this.note = note;
            return util.startPlay(path);
        }

        /** 停止播放声音. */
        public void stop() {
        	// stopPlay is called only while something is playing.
        	if(util.ismIsPlaying()){
        		util.stopPlay();
        	}
        }

        @Override
        public void stopPlay() {
            if (playV != null) {
                // The play icon's drawable is cast to AnimationDrawable, so its layout must give
                // the icon one.
                AnimationDrawable animationDrawable = (AnimationDrawable) playV.getDrawable();
                animationDrawable.stop();
            }
        }

        @Override
        public void starPlay() {
            if (playV != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) playV.getDrawable();
                animationDrawable.start();
            }
        }

		/**
		 * True only while the player runs and the entry equals the last one passed to play.
		 */
		public boolean isPlaying(Note.AvFileInfo note) {
			return util.ismIsPlaying() && note.equals(this.note);
		}
    }
    
	/**
	 * Each name is resolved under the note directory and deleted. The list is then emptied, so
	 * repeated calls do nothing.
	 */
	private void delTmpVoiceFile(List<String> paths){
		if(paths.size()>0){
			for(String p : paths){
				new File(getFilePath(p)).delete();
			}
			paths.clear();
		}
	}
	
	private String getFilePath(String fileName){
		// All recordings live directly under the note directory from StorageUtils.
		String basePath = StorageUtils.getNotePath()+File.separator;
		return basePath+fileName;
	}
	
	/**
	 * 计算波形的宽度
	 */
	private int calcBgLen(int sec) {
		// Bars run from 20% to 80% of screen width. With screenWid 1000, min is 200 and max 800.
		// At 1 s the result is 200, at 31 s it is 200 + 600 * 29 / 58 = 500, and at 60 s or 90 s
		// it is 800.
		int min = (int) (screenWid * 0.2);
		int max = (int) (screenWid * 0.8);
		int result = min;
		if (sec >= SHOW_MIN) {
			if (sec > SHOW_MAX) {
				result = max;
			} else {
				result = (int) (min + (max - min) * (sec - SHOW_MIN) * 1.0f / (SHOW_MAX - SHOW_MIN));
			}
		}
		return result;
	}
	
    public static String getStringDateShort(long time)
    {
          Date currentTime = new Date(time);
          // Shows only month and day, no year, formatted with the default locale.
          SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
          String dateString = formatter.format(currentTime);
          return dateString;
    }
}
