package com.simple.apps.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Spinner;

import com.simple.apps.wallpaper.effect.BitmapFilter;
import com.simple.apps.wallpaper.effect.BlurFilter;
import com.simple.apps.wallpaper.effect.BrightnessFilter;
import com.simple.apps.wallpaper.effect.ConvolutionMatrix;
import com.simple.apps.wallpaper.effect.DecreaseColorFilter;
import com.simple.apps.wallpaper.effect.EmbossFilter;
import com.simple.apps.wallpaper.effect.EngraveFilter;
import com.simple.apps.wallpaper.effect.FlipFilter;
import com.simple.apps.wallpaper.effect.GrayFilter;
import com.simple.apps.wallpaper.effect.InvertFilter;
import com.simple.apps.wallpaper.effect.ReflectionFilter;
import com.simple.apps.wallpaper.effect.RotateFilter;
import com.simple.apps.wallpaper.effect.RoundCornerFilter;
import com.simple.apps.wallpaper.effect.RoundFilter;
import com.simple.apps.wallpaper.effect.SharpFilter;
import com.simple.apps.wallpaper.effect.SmoothFilter;
import com.simple.apps.wallpaper.effect.TintFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    private static Bitmap flat(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap halves() {
        Bitmap bitmap = flat(Color.RED, 4, 2);
        for (int y = 0; y < 2; y++) {
            bitmap.setPixel(2, y, Color.BLUE);
            bitmap.setPixel(3, y, Color.BLUE);
        }
        return bitmap;
    }

    // job 6
    @Test
    public void chosenEffectFiltersTheBackgroundAndMissingOneResets() throws Exception {
        AppSession s = new AppSession();
        s.startMainAgreed();
        Uri image = s.addImage("bg.png", Color.rgb(10, 20, 30), 30, 50);
        s.menu(R.id.menu_image_bg);
        s.clickDialogItem(0);
        s.answer(s.main, s.started(s.main), Activity.RESULT_OK, new Intent().setData(image));
        s.waitFor(() -> s.main.imgMap != null);

        // every entry of the list, one after the other: one with a filter applies it at once,
        // one without gives the toast and goes back to none
        for (BitmapFilter.FilterType type : BitmapFilter.FilterType.values()) {
            if (type == BitmapFilter.FilterType.NONE) continue;
            boolean filtered = BitmapFilter.changeStyle(null, flat(Color.GRAY, 30, 50), type.ordinal(), false) != null;
            int toasts = ShadowToast.shownToastCount();
            s.main.findViewById(R.id.btn_effect).performClick();
            s.clickDialogItem(type.ordinal());
            if (filtered) {
                s.waitFor(() -> s.main.tmpMap != null && s.preview().getBgImage() == s.main.tmpMap);
                assertEquals(type.name(), type.ordinal(), s.main.mCommonObj.getEffect());
                assertEquals(type.name(), toasts, ShadowToast.shownToastCount());
            } else {
                s.waitFor(() -> ShadowToast.shownToastCount() > toasts);
                assertEquals(s.main.getString(R.string.toast_msg_rs_runtime), ShadowToast.getTextOfLatestToast());
                assertEquals(type.name(), 0, s.main.mCommonObj.getEffect());
                assertEquals(0, ((Spinner) s.main.findViewById(R.id.spinner_effect)).getSelectedItemPosition());
            }
        }
        // the background they all started from is still whole
        s.main.findViewById(R.id.btn_effect).performClick();
        s.clickDialogItem(BitmapFilter.FilterType.INVERT.ordinal());
        s.waitFor(() -> s.main.tmpMap != null);
        assertEquals(Color.rgb(245, 235, 225), s.main.tmpMap.getPixel(4, 4));
    }

    @Test
    public void everyImplementedEffectGivesANewBitmapAndLeavesTheSource() {
        Bitmap source = halves();
        int[] before = new int[8];
        source.getPixels(before, 0, 4, 0, 0, 4, 2);
        int implemented = 0;
        for (BitmapFilter.FilterType type : BitmapFilter.FilterType.values()) {
            Bitmap result = BitmapFilter.changeStyle(null, source, type.ordinal(), false);
            if (result == null || type == BitmapFilter.FilterType.NONE) continue;
            implemented++;
            assertNotSame(type.name(), source, result);
            int[] after = new int[8];
            source.getPixels(after, 0, 4, 0, 0, 4, 2);
            assertEquals(type.name(), java.util.Arrays.toString(before), java.util.Arrays.toString(after));
        }
        assertEquals(43, implemented);
        assertNull(BitmapFilter.changeStyle(null, source, BitmapFilter.FilterType.MOSAIC.ordinal(), false));
    }

    @Test
    public void colourFiltersChangeEachPixelByTheirRule() {
        Bitmap source = flat(Color.rgb(10, 100, 250), 2, 2);
        assertEquals(Color.rgb(245, 155, 5), InvertFilter.chageToInvert(source).getPixel(1, 1));
        assertEquals("alpha kept", 200, Color.alpha(InvertFilter.chageToInvert(flat(Color.argb(200, 0, 0, 0), 1, 1)).getPixel(0, 0)));
        int gray = GrayFilter.changeToGray(source).getPixel(0, 0);
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        assertEquals(Color.rgb(60, 150, 255), BrightnessFilter.changeToBrightness(source, 50).getPixel(0, 0));
        assertEquals(Color.rgb(0, 96, 224), DecreaseColorFilter.changeToDecreaseColor(source, 32).getPixel(0, 0));
        int cyan = TintFilter.changeToTint(flat(Color.RED, 1, 1), 180).getPixel(0, 0);
        assertEquals(Color.CYAN, cyan);
    }

    @Test
    public void geometryFiltersMoveAndCutPixels() {
        Bitmap source = halves();
        Bitmap flipped = FlipFilter.changeToFlip(source, true, false);
        assertEquals(Color.BLUE, flipped.getPixel(0, 0));
        assertEquals(Color.RED, flipped.getPixel(3, 1));
        Bitmap turned = RotateFilter.changeToRotate(source, 90);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        Bitmap mirrored = ReflectionFilter.changeToReflection(flat(Color.RED, 4, 4));
        assertEquals(6, mirrored.getHeight());
        assertTrue(Color.alpha(mirrored.getPixel(0, 5)) < 255);

        Bitmap square = flat(Color.GREEN, 20, 20);
        assertEquals(0, Color.alpha(RoundFilter.getRoundedShape1(square).getPixel(0, 0)));
        assertEquals(Color.GREEN, RoundFilter.getRoundedShape1(square).getPixel(10, 10));
        assertEquals(0, Color.alpha(RoundCornerFilter.changeToRoundCorner(square, 5).getPixel(0, 0)));
        assertEquals(Color.GREEN, RoundCornerFilter.changeToRoundCorner(square, 5).getPixel(10, 0));
    }

    @Test
    public void convolutionsKeepAFlatPictureFlatPlusTheirOffset() {
        Bitmap source = flat(Color.rgb(60, 60, 60), 5, 5);
        assertEquals(Color.rgb(95, 95, 95), EngraveFilter.changeToEngrave(source).getPixel(0, 4));
        assertEquals(Color.rgb(127, 127, 127), EmbossFilter.changeToEmboss(source).getPixel(2, 2));
        assertEquals(Color.rgb(61, 61, 61), SmoothFilter.changeToSmooth(source, 5.0).getPixel(4, 0));
        assertEquals(Color.rgb(60, 60, 60), SharpFilter.changeToSharp(source, 11.0).getPixel(2, 2));
        assertEquals(Color.rgb(60, 60, 60), BlurFilter.fastblur(source, 25).getPixel(3, 3));

        ConvolutionMatrix edge = new ConvolutionMatrix(3);
        edge.setAll(0);
        edge.Matrix[1][2] = 1;
        edge.Matrix[1][0] = -1;
        assertEquals("blue minus red at the border", Color.rgb(0, 0, 255),
                ConvolutionMatrix.computeConvolution3x3(halves(), edge).getPixel(1, 0));
        Bitmap dot = flat(Color.BLACK, 5, 5);
        dot.setPixel(2, 2, Color.WHITE);
        assertNotNull(BlurFilter.fastblur(dot, 1));
        assertTrue(Color.red(BlurFilter.fastblur(dot, 1).getPixel(1, 1)) > 0);
    }
}
