package com.melmetro.mypdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on the host: the launcher intent, or with -Dpdf=FILE the VIEW intent another app
 * would send for that file. The PDFs of -Dpdf's folder (or of -Dpdf=FOLDER) are the device's. Where the app starts its reader,
 * that intent is launched as Android would. The screen, with a dialog on it, is written to -Dpng
 * (screen.png), and the latest toast is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        String pdf = System.getProperty("pdf", "");
        File file = new File(pdf).getAbsoluteFile();
        Device.setUp(pdf.isEmpty() ? Files.createTempDirectory("pdfs").toFile() : file.isDirectory() ? file : file.getParentFile());
        Intent intent = pdf.isEmpty() || file.isDirectory()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melmetro.mypdfreader")
                : new Intent(Intent.ACTION_VIEW).setDataAndType(Device.uri(file), "application/pdf");
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            activity = Robolectric.buildActivity(PdfActivity.class, started).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(System.getProperty("png", "screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
