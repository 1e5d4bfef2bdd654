/*
 * Shows the placeholder at once, then loads the bitmap in an AsyncTask and puts it in the view on
 * the main thread. A file under external storage named by foto_tm acts as a cache. A file already
 * there is decoded without any network use; a missing one is downloaded first.
 */
package net.jaldafen.bonappmenu.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a photo, downloaded once into the bonAppmenu folder under the name foto_tm.
 */
public class ImageLoader {

	Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public String getPath(String foto_tm) {
		return Environment.getExternalStorageDirectory() + File.separator + "bonAppmenu"
				+ File.separator + foto_tm;
	}

	public void DisplayImage(final String url, int loader, final ImageView imageView,
			final String foto_tm) {
		// The placeholder stays when loading fails, because onPostExecute ignores a null bitmap.
		imageView.setImageResource(loader);

		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				File file = new File(getPath(foto_tm));
				try {
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						InputStream in = new URL(url).openStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;)
							out.write(buffer, 0, n);
						out.close();
						in.close();
					}
					return BitmapFactory.decodeFile(file.getPath());
				} catch (Exception e) {
					Log.e("ImageLoader", "Foto non scaricata: " + e.getMessage());
					// A partly written or undecodable file is deleted, so the next call downloads
					// it again instead of failing on the same file.
					file.delete();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}
}
