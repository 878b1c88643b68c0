package melmerex.apps.filexplorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ForkJoinPool;

/**
 * The launcher. Outside the app's time window it hands over to the expired screen; otherwise it
 * shows what's new on top of a list of the storage root. The list, inside the TV cursor layout,
 * holds a way up and the folder's entries, each folder with its size; a folder opens in the list,
 * an image in ImageViewer and a PDF in pdfRender.
 */
public class FileChooser extends Activity {
	/** The PDF that pdfRender shows. */
	static String selectedFilePath;
	/**
	 * This is a pool of its own for folder sizes. invoke blocks the calling thread until a
	 * folder's size is summed.
	 */
	private final ForkJoinPool pool = new ForkJoinPool();
	/** The files behind the list's rows, in the same order. */
	private final List<File> shown = new ArrayList<>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filechooser);
		listView = findViewById(R.id.list);
		// The position indexes shown directly, so shown and the adapter's labels must stay in the
		// same order.
		listView.setOnItemClickListener((parent, view, position, id) -> open(shown.get(position)));
		// On this path no folder is listed and this screen finishes.
		if (!AppHelper.isWithinWindow(this)) {
			startActivity(new Intent(this, expired.class));
			finish();
			return;
		}
		startActivity(new Intent(this, whatsnew.class));
		showFolder(Environment.getExternalStorageDirectory());
	}

	void showFolder(File folder) {
		// Clearing first keeps every row position equal to its index in shown.
		shown.clear();
		List<String> labels = new ArrayList<>();
		// The filesystem root has no parent, so it gets no ".." row.
		if (folder.getParentFile() != null) {
			shown.add(folder.getParentFile());
			labels.add("..");
		}
		// listFiles gives null for an unreadable folder or a non-folder. The list then holds only
		// the up row.
		File[] files = folder.listFiles();
		if (files != null) {
			// Files sort by path, case-sensitive.
			Arrays.sort(files);
			for (File file : files) {
				shown.add(file);
				labels.add(file.isDirectory()
						? file.getName() + "/  " + Formatter.formatFileSize(this, pool.invoke(new DirectorySizeTask(file.getPath())))
						: file.getName());
			}
		}
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
	}

	private void open(File file) {
		// The root locale keeps lower-casing the same in any device language, so photo.JPG
		// matches.
		String name = file.getName().toLowerCase(Locale.ROOT);
		if (file.isDirectory()) {
			showFolder(file);
		} else if (name.matches(".*\\.(png|jpe?g|gif|bmp|webp)")) {
			startActivity(new Intent(this, ImageViewer.class).setData(Uri.fromFile(file)));
		} else if (name.endsWith(".pdf")) {
			// pdfRender reads this static field, so it must be set before the start.
			selectedFilePath = file.getPath();
			startActivity(new Intent(this, pdfRender.class));
		}
	}
}
