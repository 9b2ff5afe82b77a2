/*
 * Maps an integer index to a FilterType by ordinal and dispatches to the matching static filter,
 * most of them with fixed strength arguments. Constants that have no filter yield null, while NONE
 * returns the source bitmap itself. When isrecycled is set, the source is recycled after a filter
 * case runs, so callers must not reuse it afterwards.
 */
package com.simple.apps.wallpaper.effect;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapFilter {
	/**
	 * Constants are looked up by ordinal, so their order is part of the contract with callers.
	 * Inserting or reordering a constant changes which filter an index selects; for example, index
	 * 10 is BLUR.
	 */
	public enum FilterType {

		NONE,
		ROUND1,
		ROUND2,
		SHARP,
		LIGHT,
		FEATHER,
		VIGNETTE,
		NOISE,
		EMBOSS,
		FLIP,
		BLUR,
		OIL,
		INVERT,
		DECREASECOLOR,
		BLOCK,
		DISTORTION,
		SNOW,
		GRAY,
		OLD,
		LOMO,
		ICE,
		SEPIA,
		ENGRAVE,
		GAMMA,
		REFLECTION,
		SUN,
		CLEANGLASS,
		MOSAIC,
		SYMMETRY,
		ILLUSION,
		THREEDGRID1,
		THREEDGRID2,
		DARKEN,
		NIGHTVISION,
		SMASHCOLOR,
		BIGBROTHER,
		PARAMEDGEDETECT,
		CARTON,
		MOLTEN,
		SOFTNESS,
		HIGHLIGHT,
		HUE,
		SATURATION,
		SHADING,
		BLACK,
		TINT,
		ROUNDCORNER,
		BOOST,
		SMOOTH,
		MEANREMOVAL,
		BRIGHTNESS,
		CONTRAST,
		COLORFILTER,
		SKETCH,
		ROTATE,
		EDGE,
		GRADIENTMAP,
		BLACK_N_WHITE,
		MIRROR,
		MIST,
		RAISEFRAME,
		PAINTBORDER,
		BLIND,
		FILLPATTERN,
		HISTORYGRAMEQUAL,
		HSLMODIFY,
		SOFTGLOW,
		BANNER,
		COMIC,
		POSTERIZE,
		LOWPASSCONVOLUTION,
		EDGEDETECTCONVOLUTION,
		
	}


	/**
	 * A null source returns null before the index is read. An index outside 0..71 throws
	 * ArrayIndexOutOfBoundsException from values().
	 */
	public static Bitmap changeStyle(Context context, Bitmap sourceBitmap,int i, boolean isrecycled) {
		
		Bitmap newBitmap = null;
		if (sourceBitmap == null )
			return null;

		switch (FilterType.values()[i]) {

			case ROUND1:

				newBitmap = RoundFilter.getRoundedShape1(sourceBitmap);
				break;

			case ROUND2:

				newBitmap = RoundFilter.getRoundedShape2(sourceBitmap);
				
				break;
			case BLUR:

				newBitmap = BlurFilter.fastblur(sourceBitmap, 25);

				break;

			case GRAY:

				newBitmap = GrayFilter.changeToGray(sourceBitmap);

				break;

			case BLOCK:

				newBitmap = BlockFilter.changeToBlock(sourceBitmap);
				break;

			case OLD:

				newBitmap = OldFilter.changeToOld(sourceBitmap);

				break;
			case ICE:

				newBitmap = IceFilter.changeToIce(sourceBitmap);

				break;
			case CARTON:

				newBitmap = CartonFilter.changeToCarton(sourceBitmap);

				break;
			case MOLTEN:

				newBitmap = MoltenFilter.changeToMolten(sourceBitmap);

				break;
			case SOFTNESS:

				newBitmap = SoftnessFilter.changeToSoftness(sourceBitmap);

				break;
			case FEATHER:

				newBitmap = EclosionFilter.changeToEclosion(sourceBitmap);

				break;

			case OIL:

				newBitmap = OilFilter.changeToOil(sourceBitmap);

				break;

			case INVERT:

				newBitmap = InvertFilter.chageToInvert(sourceBitmap);

				break;

			// LIGHT and BRIGHTNESS call the same filter with the same amount, so both indices give
			// identical output.
			case LIGHT:

				newBitmap = BrightnessFilter.changeToBrightness(sourceBitmap, 50);

				break;
				
			case LOMO:

				newBitmap = LomoFilter.changeToLomo(sourceBitmap);

				break;


			case DISTORTION:

				newBitmap = HahaFilter.changeToHaha(sourceBitmap);

				break;

			case HIGHLIGHT:

				newBitmap = HighlightFilter.chageToHighlight(sourceBitmap);

				break;

			case REFLECTION:

				newBitmap = ReflectionFilter.changeToReflection(sourceBitmap);

				break;

			case HUE:

				// HueFilter sets every pixel's hue to this value rather than shifting it.
				newBitmap = HueFilter.changeToHue(sourceBitmap, 360);

				break;

			case SATURATION:

				newBitmap = SaturationFilter.changeToSaturation(sourceBitmap, 200);

				break;

			case SHADING:

				newBitmap = ShadingFilter.changeToShading(sourceBitmap, -52500);

				break;

			case SNOW:

				newBitmap = SnowFilter.changeToSnow(sourceBitmap);

				break;
			case BLACK:

				newBitmap = BlackFilter.changeToBlack(sourceBitmap);

				break;
				
			case NOISE:

				newBitmap = FleaFilter.changeToFlea(sourceBitmap);
				break;

			case ENGRAVE:

				newBitmap = EngraveFilter.changeToEngrave(sourceBitmap);

				break;

			case TINT:

				newBitmap = TintFilter.changeToTint(sourceBitmap, 180);
				break;

			case ROUNDCORNER:

				newBitmap = RoundCornerFilter.changeToRoundCorner(sourceBitmap, 5);
				break;

			case BOOST:

				newBitmap = BoostFilter.changeToBoost(sourceBitmap, 1, 50);
				break;

			case EMBOSS:

				newBitmap = EmbossFilter.changeToEmboss(sourceBitmap);

				break;

			case SMOOTH:

				newBitmap = SmoothFilter.changeToSmooth(sourceBitmap, 5.0);
				break;

			case MEANREMOVAL:

				newBitmap = MeanRemovalFilter.changeToMeanRemoval(sourceBitmap);
				break;

			case SHARP:

				newBitmap = SharpFilter.changeToSharp(sourceBitmap, 11.0);
				break;

			case BRIGHTNESS:

				newBitmap = BrightnessFilter.changeToBrightness(sourceBitmap, 50);
				break;

			case CONTRAST:

				newBitmap = ContrastFilter.changeToContrast(sourceBitmap, 100.0);

				break;

			case DECREASECOLOR:

				newBitmap = DecreaseColorFilter.changeToDecreaseColor(sourceBitmap, 32);
				break;
			case SEPIA:

				newBitmap = SepiaFilter.changeToSepia(sourceBitmap);

				break;
			case COLORFILTER:

				newBitmap = ColorFilter.changeToColor(sourceBitmap, 0, 0, 0);

				break;
			case GAMMA:

				// Inside GammaFilter, each 16 becomes a gamma of (16+2)/10 = 1.8.
				newBitmap = GammaFilter.changeToGamma(sourceBitmap, 16, 16, 16);

				break;
			case SKETCH:

				newBitmap = SketchFilter.changeToSketch(sourceBitmap);

				break;
			case VIGNETTE:

				newBitmap = VignetteFilter.changeToVignette(sourceBitmap);

				break;
			case FLIP:

				newBitmap = FlipFilter.changeToFlip(sourceBitmap, true, false);

				break;
			case ROTATE:

				newBitmap = RotateFilter.changeToRotate(sourceBitmap, 90);

				break;
			case SUN:

				newBitmap = SunFilter.changeToSun(sourceBitmap);

				break;

			// Filters without an implementation produce no bitmap
			case DARKEN:
			case EDGE:
			case GRADIENTMAP:
			case BLACK_N_WHITE:
			case ILLUSION:
			case MOSAIC:
			case MIRROR:
			case MIST:
			case CLEANGLASS:
			case RAISEFRAME:
			case PAINTBORDER:
			case BLIND:
			case THREEDGRID1:
			case THREEDGRID2:
			case FILLPATTERN:
			case HISTORYGRAMEQUAL:
			case HSLMODIFY:
			case SMASHCOLOR:
			case SOFTGLOW:
			case BIGBROTHER:
			case BANNER:
			case PARAMEDGEDETECT:
			case COMIC:
			case NIGHTVISION:
			case LOWPASSCONVOLUTION:
			case EDGEDETECTCONVOLUTION:
			case SYMMETRY:
			case POSTERIZE:
				// Leaving newBitmap null here still reaches the recycle step, so with isrecycled
				// set the caller gets null and the source is freed.
				break;
			// Only NONE reaches here, since every other constant has a case; it returns the source
			// itself and skips recycling.
			default:

				return sourceBitmap;

		}
		// Recycling happens only after a case has set newBitmap or left it null, never on the NONE
		// path. System.gc() is only a request for a collection.
		if (isrecycled && sourceBitmap != null && !sourceBitmap.isRecycled()) {

			sourceBitmap.recycle();
			System.gc();
		}
		return newBitmap;
	}
}
