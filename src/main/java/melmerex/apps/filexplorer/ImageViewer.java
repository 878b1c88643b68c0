/*
 * Shows the image whose URI comes as the launching intent's data, loaded by Glide into the
 * layout's image view. Two buttons and a ZoomControls widget each change the view's scale on both
 * axes. With no data URI nothing is loaded.
 */
package melmerex.apps.filexplorer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ZoomControls;

import com.bumptech.glide.Glide;

public class ImageViewer extends Activity {
    myImageView imageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewer);
        imageView=findViewById(R.id.imageView);
        final ZoomControls zoomControls = findViewById(R.id.ZoomControl);
        Button zoomin=findViewById(R.id.zi);
        zoomin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each zoom step changes both axes by 0.3, so one tap from a scale of 1.0 gives
                // 1.3 and one zoom-out tap from there returns it to 1.0.
                imageView.setScaleX((float) (imageView.getScaleX()+0.3));
                imageView.setScaleY((float) (imageView.getScaleY()+0.3));
            }
        });
        Button zoomout=findViewById(R.id.zo);
        zoomout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageView.setScaleX((float) (imageView.getScaleX()-0.3));
                imageView.setScaleY((float) (imageView.getScaleY()-0.3));
            }
        });

        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageView.setScaleX((float) (imageView.getScaleX()+0.3));
                imageView.setScaleY((float) (imageView.getScaleY()+0.3));

            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageView.setScaleX((float) (imageView.getScaleX()-0.3));
                imageView.setScaleY((float) (imageView.getScaleY()-0.3));
            }
        });


        // Glide loads the image away from the main thread and sets it on the view when it is
        // ready.
        Uri imageUri=getIntent().getData();
        if (imageUri!=null)
        Glide.with(this).load(imageUri).into(imageView);
    }
}
