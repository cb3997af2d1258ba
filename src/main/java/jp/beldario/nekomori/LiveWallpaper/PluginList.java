/*
 * Lists plugin archives (.plg or .zip) from the plugin directory so the user can choose one; a tap
 * saves the archive's file name under "plugin" and closes the screen. Each candidate archive is
 * opened twice: once to read a display name from the [plugin] section of its plugin.ini, and once
 * to decode thumbnail.png as its icon. Archives that yield no name are left out of the list. A
 * first row with empty text stands for using no plugin. A missing folder adds warnings to
 * LiveWallpaper.error.
 */
package jp.beldario.nekomori.LiveWallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginList extends PreferenceActivity {
	private SharedPreferences mPrefs;
	private IconListAdapter adapter = null;
	private ArrayList<Object> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefs = getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		String plugin = "";
		if (!mPrefs.getString("plugin", "").equals("")) {
			plugin = mPrefs.getString("plugin", "");
		}

		list = new ArrayList<Object>();

		// The empty text on this row is what gets stored when it is chosen, meaning no plugin.
		IconListStatus line_data = new IconListStatus();
		line_data.setName("プラグインを使用しない");
		line_data.setText("");

		line_data.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.system_nopluginicon));
		if (plugin.equals("")) {
			line_data.setFlag(true);
		} else {
			line_data.setFlag(false);
		}
		list.add(line_data);

		createPluginList();
		adapter = new IconListAdapter(this, R.layout.iconlist_row, list);

		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		IconListStatus line_data = (IconListStatus) list.get(position);
		// Saves the archive file name held in text, or "" for the first row.
		mPrefs.edit().putString("plugin", line_data.getText()).commit();

		finish();
	}

	private void createPluginList() {
		String plugin_dir = "";
		if (!mPrefs.getString("plugin_dir", "").equals("")) {
			plugin_dir = mPrefs.getString("plugin_dir", "");
		}

		// Unless full-path mode is on, the setting is relative to external storage, as in the font
		// picker.
		if (!mPrefs.getBoolean("plugin_fullpath", false)) {
			plugin_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + plugin_dir;
		}

		String plugin = "";
		if (!mPrefs.getString("plugin", "").equals("")) {
			plugin = mPrefs.getString("plugin", "");
		}

		if (!plugin_dir.equals("")) {
			File files = new File(plugin_dir);

			File[] fileList = files.listFiles();
			if (fileList != null) {
				for(int i=0; i<fileList.length; i++){
					File f = fileList[i];

					// Both extensions are accepted, and the match is case-sensitive.
					if (f.getName().matches(".+\\.plg$") || f.getName().matches(".+\\.zip$")){
						// An empty result means the archive could not be read, lacks plugin.ini or
						// has no name entry, and the file is skipped.
						String name = loadScript(plugin_dir + "/" + f.getName(), "plugin.ini");

						if (!name.equals("")) {
							IconListStatus line_data = new IconListStatus();

							line_data.setIcon(zipToBitmap(plugin_dir + "/" + f.getName(), "thumbnail.png"));
							line_data.setName(name);
							line_data.setText(f.getName());

							// The selection is recognised by file name, the same value saved in
							// onListItemClick.
							if (plugin.equals(f.getName())) {
								line_data.setFlag(true);
							} else {
								line_data.setFlag(false);
							}

							list.add(line_data);
						}
					}
				}
			} else {
				// listFiles returns null when the path is not a readable directory.
				LiveWallpaper.error.add("* WARNING: [PluginList] Plugin Folder Not Found");
				LiveWallpaper.error.add("* WARNING: [PluginList] Path -> " + plugin_dir);
			}
		}
	}

	/**
	 * Reads one entry as UTF-8 and returns the first name value under [plugin], or "". Spaces,
	 * tabs and full-width spaces are removed first, and keys and section headers are lower-cased.
	 * For example, "[Plugin]" followed by "Name: Cat Clock" gives section "[plugin]" and parts
	 * ["name","CatClock"], returning "CatClock". A line such as "name:a:b" splits into three parts
	 * and is ignored.
	 */
	private String loadScript(String zipfile, String loadfile) {
		String name = "";
		String section = "";
		String[] param;

		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipfile);
			ZipEntry textZip = zipFile.getEntry(loadfile);
			// The archive is closed before the early return.
			if (textZip == null) {
				zipFile.close();
				return name;
			}
			InputStream textIs = zipFile.getInputStream(textZip);
			BufferedReader reader = new BufferedReader(new InputStreamReader(textIs,"UTF-8"));

			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.replace(" ", "").replace("\t", "").replace("\u3000", "");

				// Lines beginning with // are comments; they and blank lines are skipped.
				if (line.matches("^//.*") || line.length() == 0) {
					continue;
				}

				if (line.matches("\\[.*\\]")) {
					section = line.toLowerCase();
					continue;
				}

				param = line.split(":");
				if (param[0] != null) {
					param[0] = param[0].toLowerCase();
				}

				if (section.equals("[plugin]") && param.length == 2 && param[0].equals("name")) {
					name = param[1];
					break;
				}
			}

			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (zipFile != null) zipFile.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}

		return name;
	}

	/**
	 * Returns the named image from the archive. It falls back to the bundled no-thumbnail image
	 * when the file or entry is missing or an IOException occurs. A null from decodeStream, for
	 * data it cannot decode, is passed on unchanged.
	 */
	private Bitmap zipToBitmap(String zipfile, String filename) {
		File file = new File(zipfile);

		if (!file.exists()) {
			return BitmapFactory.decodeResource(getResources(), R.drawable.system_nothumbnail);
		}

		try {
			ZipFile zipFile = new ZipFile(zipfile);
			ZipEntry imgZip = zipFile.getEntry(filename);

			if (imgZip == null) {
				zipFile.close();
				return BitmapFactory.decodeResource(getResources(), R.drawable.system_nothumbnail);
			}

			InputStream imgIs = zipFile.getInputStream(imgZip);
			Bitmap img = BitmapFactory.decodeStream(imgIs);

			// The stream has been fully decoded by this point, so closing the archive does not
			// affect the bitmap.
			zipFile.close();

			return img;
		} catch (IOException e) {
			e.printStackTrace();
			return BitmapFactory.decodeResource(getResources(), R.drawable.system_nothumbnail);
		}
	}

	/**
	 * Shares the activity's list, so positions line up with onListItemClick.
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

			if (view == null) {
				view = inflater.inflate(R.layout.iconlist_row, null);
			}

			IconListStatus line_data = (IconListStatus)items.get(pos);

			if (line_data != null) {
				TextView toptext = (TextView) view.findViewById(R.id.toptext);
				Typeface tf = Typeface.DEFAULT_BOLD;
				toptext.setTypeface(tf);
				if (toptext != null) {
					toptext.setText(line_data.getName());
				}
				TextView bottomtext = (TextView) view.findViewById(R.id.bottomtext);
				if (bottomtext != null) {
					bottomtext.setText(line_data.getText());
				}
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				if (icon != null) {
					icon.setImageBitmap(line_data.getIcon());
				}
				// Highlights the saved plugin; the other rows get a fully transparent background.
				if (line_data.getFlag()) {
					view.setBackgroundColor( Color.argb(128, 128, 196, 255));
				} else {
					view.setBackgroundColor( Color.argb(0, 0, 0, 0));
				}
			}

			return view;
		}
	}	

	/**
	 * Row model whose fields stay null until set; text holds the archive file name, or "" for the
	 * no-plugin row.
	 */
	public class IconListStatus
	{
		private String name;
		private String text;
		private Bitmap icon;
		private boolean flag;

		public IconListStatus() {
		}

		public String getName() {
			return name;
		}
		public void setName(String Name) {
			name = Name;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public Bitmap getIcon() {
			return icon;
		}
		public void setIcon(Bitmap icon) {
			this.icon = icon;
		}
		public boolean getFlag() {
			return flag;
		}
		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}
}
