package com.draritro.powerbar;

import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The start: runs the app with Robolectric as its Android. It does the host's part only: the user's
 * grant of the overlay permission, the battery's sticky broadcast (level from -Dlevel, default 37,
 * charging over USB), the launcher's start of PowerBarActivity and the platform's run of the
 * service that the activity started. Then it prints what the overlay shows.
 * Run it with: mvn -B test -Dtest=PowerBarStart [-Dlevel=80]
 */
@RunWith(RobolectricTestRunner.class)
public class PowerBarStart {

    @Test
    public void start() {
        int level = Integer.getInteger("level", 37);
        PowerBarHost.grantOverlayPermission();
        PowerBarHost.battery(level, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        PowerBarHost.openSettings();
        PowerBarHost.runStartedService();

        View root = PowerBarHost.overlay();
        int screenWidth = PowerBarHost.app().getResources().getDisplayMetrics().widthPixels;
        System.out.println("Power Bar at " + level + "%, charging over USB");
        System.out.println("overlay window: " + root.getWidth() + " x " + root.getHeight() + " px, "
                + (root.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        ImageView bar = (ImageView) root.findViewById(R.id.imgBatteryBar);
        FrameLayout.LayoutParams barParams = (FrameLayout.LayoutParams) bar.getLayoutParams();
        System.out.println("filled bar: " + barParams.width + " of " + screenWidth + " px wide, "
                + barParams.height + " px thick, alpha " + bar.getAlpha());
        if (bar.getBackground() != null) {
            ShadowCanvas canvas = PowerBarHost.draw(bar.getBackground(), 100, 1);
            StringBuilder segments = new StringBuilder("segments:");
            for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
                ShadowCanvas.RectPaintHistoryEvent rect = canvas.getDrawnRect(i);
                segments.append(String.format(" %d%% #%08X", (int) (rect.right - rect.left), rect.paint.getColor()));
            }
            System.out.println(segments);
        }

        View empty = root.findViewById(R.id.imgEmptyBar);
        System.out.println("empty bar: " + (empty.getVisibility() == View.VISIBLE
                ? ((ViewGroup.LayoutParams) empty.getLayoutParams()).width + " px, alpha " + empty.getAlpha()
                : "hidden"));

        ImageView image = (ImageView) root.findViewById(R.id.imgAnimView);
        System.out.println("charging animation image: " + (image.getVisibility() == View.VISIBLE
                ? (image.getAnimation() != null ? "moving" : "still") : "hidden"));

        TextView text = (TextView) root.findViewById(R.id.txtMainText);
        System.out.println("text: \"" + text.getText() + "\", "
                + (text.getVisibility() == View.VISIBLE ? "shown" : "hidden (Show battery text is off)"));
    }
}
