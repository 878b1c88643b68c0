/*
 * Shows a PDF one page at a time. The file path comes from FileChooser.selectedFilePath, a
 * PdfRenderer is opened on it, and renderPage draws the page at pageIndex into a bitmap shown in a
 * zoomable image view. The next and previous buttons wrap around the page range and close the open
 * page before rendering another, because a PdfRenderer allows only one open page at a time.
 * onDestroy closes the page and then the renderer.
 */
package melmerex.apps.filexplorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class pdfRender extends Activity {
	private PdfRenderer pdfRenderer;
	private PdfRenderer.Page currentPage;

	private String filePath;
	private Bitmap pageBitmap;
	private TouchImageView imageView;
private Integer pageIndex = 0;
private TextView  pageLabel;

   /**
    * The bitmap takes the page's own width and height in ARGB_8888. The label is 1-based, e.g.
    * index 2 of 10 pages shows 3/10.
    */
   private void renderPage() {
	   currentPage = pdfRenderer.openPage(pageIndex);
        pageBitmap = Bitmap.createBitmap(
               currentPage.getWidth(),
               currentPage.getHeight(),
               Bitmap. Config.ARGB_8888
       );
        currentPage.render(pageBitmap, null, null,  PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        imageView.setImageBitmap(pageBitmap);
		pageLabel.setText(pageIndex+1 + "/"+ pdfRenderer.getPageCount());
   }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.pdfview);
		 filePath = FileChooser.selectedFilePath;
		imageView=findViewById(R.id.pdfImageView);
		pageLabel=findViewById(R.id.coutpagesTextView);
		File file = new File(filePath);

		// When the file is missing or fails to open, onCreate returns before any button is wired.
		// The buttons then do nothing, and pdfRenderer may stay null, which onDestroy checks.
		if (!file.exists()) {
			// Handle file not found
			pageLabel.setText("File " + filePath + " not found!");
			pageLabel.setTextColor(Color.RED);
			return;
		}
		try {
			ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			pdfRenderer = new PdfRenderer(fileDescriptor);
			renderPage();
		} catch (IOException e) {

			pageLabel.setText(e.getMessage());
			return;
		}

		findViewById(R.id.npage).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AppHelper.trackEvent("npage");
				// Stepping past the last page wraps to 0; the previous button below wraps from
				// before page 0 to the last page.
				pageIndex += 1;
				if (pageIndex.equals(pdfRenderer.getPageCount())) {
					pageIndex = 0;
				}
				currentPage.close();
				renderPage();
			}
		});
		findViewById(R.id.ppage).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AppHelper.trackEvent("ppage");
				pageIndex -= 1;
				if (pageIndex.equals(-1)) {
					pageIndex = pdfRenderer.getPageCount() -1;
				}
				currentPage.close();
				renderPage();
			}
		});
		((SeekBar)findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Max zoom is 1.0 plus 0.1 per step, e.g. progress 20 gives 3.0.
				imageView.setMaxZoom((float) (0.1*seekBar.getProgress()+1.0));
				imageView.applyMaxZoom();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Called when the user starts touching the SeekBar.
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				imageView.setMaxZoom((float) (0.1*seekBar.getProgress()+1.0));
				imageView.applyMaxZoom();
			}
		});
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The page is closed before the renderer that opened it.
		if (currentPage != null) {
			currentPage.close();
		}
		if (pdfRenderer != null) {
			pdfRenderer.close();
		}
	}
}
