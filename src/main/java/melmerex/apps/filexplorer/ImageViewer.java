package melmerex.apps.filexplorer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ZoomControls;

import com.bumptech.glide.Glide;

/**
 * Shows the image from the intent's data URI with buttons that scale the view.
 */
public class ImageViewer extends Activity {
    myImageView imageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewer);
        imageView=(myImageView) findViewById(R.id.imageView);
        final ZoomControls zoomControls = (ZoomControls) findViewById(R.id.ZoomControl);
        Button zoomin=(Button) findViewById(R.id.zi);
        zoomin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                float f1=imageView.getScaleX();
                float f2=imageView.getScaleY();

                // Each press changes both axes by 0.3; nothing limits the scale, so repeated
                // zoom-out reaches zero and then negative values.
                imageView.setScaleX((float) (f1+0.3));
                imageView.setScaleY((float) (f2+0.3));
            }
        });
        Button zoomout=(Button) findViewById(R.id.zo);
        zoomout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                float f1=imageView.getScaleX();
                float f2=imageView.getScaleY();

                imageView.setScaleX((float) (f1-0.3));
                imageView.setScaleY((float) (f2-0.3));
            }
        });

        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                float f1=imageView.getScaleX();
                float f2=imageView.getScaleY();

                imageView.setScaleX((float) (f1+0.3));
                imageView.setScaleY((float) (f2+0.3));

            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                float f1=imageView.getScaleX();
                float f2=imageView.getScaleY();

                imageView.setScaleX((float) (f1-0.3));
                imageView.setScaleY((float) (f2-0.3));
            }
        });


        Uri i=getIntent().getData();
        // With no data URI the view stays empty.
        if (i!=null)
        Glide.with(this).load(i).into(imageView);
    }
}
