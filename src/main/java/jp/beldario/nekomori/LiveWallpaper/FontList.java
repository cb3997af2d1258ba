/*
 * Builds the clock font picker, which lists a built-in bitmap entry, the system default font and
 * every .ttf file in the "font" subfolder of the plugin directory. Tapping a row saves its path
 * under "clock_style_font" and closes the screen. One list field is shared by onCreate,
 * createFontList, the adapter and the click handler. onCreate must set archiveDir before
 * createFontList runs, and the adapter reads it again later to load each typeface. The row whose
 * path equals the saved preference is flagged and drawn highlighted.
 */
package jp.beldario.nekomori.LiveWallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FontList extends PreferenceActivity {
	private SharedPreferences mPrefs;
	private IconListAdapter adapter = null;
	private ArrayList<Object> list = null;
	private String sample = "サンプル\u30001234567890:(日月火水木金土).";
	private String archiveDir = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefs = getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		String plugin_dir = "";
		if (!mPrefs.getString("plugin_dir", "").equals("")) {
			plugin_dir = mPrefs.getString("plugin_dir", "");
		}

		// Unless plugin_fullpath is true, the stored directory is taken as relative to external
		// storage, so "/plugins" becomes the storage root plus "/plugins". An empty setting then
		// gives the storage root itself, so archiveDir is empty only in full-path mode with no
		// directory set.
		if (!mPrefs.getBoolean("plugin_fullpath", false)) {
			plugin_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + plugin_dir;
		}

		// Set before createFontList is called below; the adapter also joins this with each file
		// name to load fonts.
		archiveDir = plugin_dir;

		String style = "";
		if (!mPrefs.getString("clock_style_font", "").equals("")) {
			style = mPrefs.getString("clock_style_font", "");
		}

		list = new ArrayList<Object>();

		// The empty path marks the built-in font, so this row is selected when no font preference
		// is stored.
		IconListStatus line_data = new IconListStatus();
		line_data.setName("内蔵ビットマップフォント");
		line_data.setText("表示・サイズ・色 固定");
		line_data.setPath("");
		if (style.equals("")) {
			line_data.setFlag(true);
		} else {
			line_data.setFlag(false);
		}
		list.add(line_data);

		line_data = new IconListStatus();
		line_data.setName("システム デフォルトフォント");
		line_data.setText(sample);
		// The "default" marker makes the adapter keep the system typeface instead of reading a
		// file.
		line_data.setPath("default");
		if (style.equals("default")) {
			line_data.setFlag(true);
		} else {
			line_data.setFlag(false);
		}
		list.add(line_data);

		createFontList();
		adapter = new IconListAdapter(this, R.layout.fontlist_row, list);

		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Indexing list directly works because the adapter was built on this same list object. The
		// stored value is "", "default" or a bare file name.
		IconListStatus line_data = (IconListStatus) list.get(position);
		mPrefs.edit().putString("clock_style_font", line_data.getPath()).commit();

		finish();
	}

	/**
	 * Appends one row per matching file in listFiles order, which is unspecified. A missing or
	 * unreadable folder gives null, so nothing is added. Only the file name is kept, and the
	 * adapter rebuilds the full path.
	 */
	private void createFontList() {
		String style = "";
		if (!mPrefs.getString("clock_style_font", "").equals("")) {
			style = mPrefs.getString("clock_style_font", "");
		}

		if (!archiveDir.equals("")) {
			String file = archiveDir + "/font";
			File files = new File(file);

			File[] fileList = files.listFiles();
			if (fileList != null) {
				for(int i=0; i<fileList.length; i++){
					File f = fileList[i];

					// Case-sensitive and needs at least one character before the extension:
					// "a.ttf" matches, while ".ttf" and "A.TTF" do not.
					if (f.getName().matches(".+\\.ttf$")) {
						IconListStatus line_data = new IconListStatus();
						line_data.setName(f.getName());
						line_data.setText(sample);
						line_data.setPath(f.getName());
						if (style.equals(f.getName())) {
							line_data.setFlag(true);
						} else {
							line_data.setFlag(false);
						}
						list.add(line_data);
					}
				}
			}
		}
	}

	/**
	 * Row adapter whose items field refers to the activity's list, so positions match those used
	 * in onListItemClick.
	 */
	public class IconListAdapter
	extends ArrayAdapter<Object>
	{
		private ArrayList<Object> items;
		private LayoutInflater inflater;

		public IconListAdapter(
				Context context,
				int textViewResourceId,
				ArrayList<Object> objects)
		{
			super(context, textViewResourceId, objects);
			items = objects;
			inflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEnabled(int position) {
			// すべてのアイテムが選択可能
			return true;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;

			// A recycled row is reused as is, so every field below must be reset on each call.
			if (view == null) {
				view = inflater.inflate(R.layout.fontlist_row, null);
			}

			IconListStatus line_data = (IconListStatus)items.get(pos);

			if (line_data != null) {
				TextView name = (TextView) view.findViewById(R.id.toptext);
				Typeface tf = Typeface.DEFAULT_BOLD;
				name.setTypeface(tf);
				if (name != null) {
					name.setText(line_data.getName());
				}

				TextView text = (TextView) view.findViewById(R.id.bottomtext);
				if (text != null) {
					// Only rows backed by a file load a typeface; a reused row starts again from the
					// system font. The font is read from disk each time the row is drawn.
					text.setTypeface(Typeface.DEFAULT);
					// Rows with an empty path (built-in) or "default" keep the system typeface set
					// just above.
					if (line_data.getPath().length() > 0 && !line_data.getPath().equals("default")) {
						// Skips file loading when rendered in the layout editor.
						if (!text.isInEditMode()) {
							try {
								tf = Typeface.createFromFile(archiveDir + "/font/" + line_data.getPath());
								text.setTypeface(tf);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					text.setText(line_data.getText());
				}

				// Highlights the row matching the saved preference; the other rows get a
				// translucent black background.
				if (line_data.getFlag()) {
					view.setBackgroundColor( Color.argb(192, 128, 196, 255));
				} else {
					view.setBackgroundColor( Color.argb(192, 0, 0, 0));
				}
			}
			return view;
		}
	}	

	/**
	 * Row model with empty strings by default; path holds "", "default" or a font file name, and
	 * flag marks the current choice.
	 */
	public class IconListStatus
	{
		private String name;
		private String text;
		private String path;
		private boolean flag;

		public IconListStatus() {
			name = "";
			text = "";
			path = "";
		}

		public String getName() {
			return name;
		}
		public void setName(String Name) {
			name = Name;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String Path) {
			path = Path;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public boolean getFlag() {
			return flag;
		}
		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}
}
