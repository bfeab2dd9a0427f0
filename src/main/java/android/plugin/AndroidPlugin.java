/*
 * Connects a Unity game to Android features through static methods that act on the current
 * activity: picking album images, taking camera pictures, opening links and store pages, sending
 * mail, reporting version and language, and rendering text to PNG bytes. The picker and camera
 * requests go out with request codes 0 and 1. onActivityResult answers each of them by calling the
 * Unity object "PlatformAPIListener", either with onImageSelect and a file path or with
 * onImageCancel. The camera path relies on shotCameraPicture having set the three static fields
 * before its result arrives.
 */
package android.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.webkit.URLUtil;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class AndroidPlugin extends UnityPlayerActivity
{
	/**
	 * Output location given to the camera; read back when request 1 returns and cleared only after
	 * that handling succeeds.
	 */
	private static Uri tempUri;
	/**
	 * Camera file path; a shrunk picture overwrites this same file, and this path is what Unity
	 * receives.
	 */
	private static String tempFilePath;
	/**
	 * Longest side, in pixels, that a camera picture may keep.
	 */
	private static int pictureMaxSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String imageFilePath;		
		// Code 0 comes from selectAlbumImage.
		if (requestCode == 0) 
		{
			if(resultCode == RESULT_OK)
			{
				// The picker returns a content URI, which is turned into a file path through the
				// MediaStore DATA column.
				imageFilePath = this.getRealPathFromURI(data.getData());
				UnityPlayer.UnitySendMessage("PlatformAPIListener", "onImageSelect", imageFilePath);
			} 
			else 
			{
				UnityPlayer.UnitySendMessage("PlatformAPIListener", "onImageCancel", "");
			}
		}

		else if (requestCode == 1) 
		{
			// Code 1 comes from shotCameraPicture.
			if(resultCode == RESULT_OK)
		 	{
				try
				{
					// The camera wrote the full-size picture to tempUri because the request passed
					// it as EXTRA_OUTPUT.
					Bitmap img = MediaStore.Images.Media.getBitmap(getContentResolver(), tempUri);
					float width = img.getWidth();
					float height = img.getHeight();

					// Shrink the picture so its longer side fits pictureMaxSize
					if(width > pictureMaxSize || height > pictureMaxSize)
					{
						if(width > height)
						{
							// Float math keeps the aspect ratio. Example: a 4000x3000 picture with
							// a maximum of 1024 takes this branch, giving height 1024*3000/4000 =
							// 768 and width 1024.
							height = pictureMaxSize * height / width;
							width = pictureMaxSize;
						}
						else
						{
							width = pictureMaxSize * width / height;
							height = pictureMaxSize;
						}

						// Casting to int truncates any fractional pixel.
						img = Bitmap.createScaledBitmap(img, (int)width, (int)height, false);
						
						// The old camera file is deleted so the scaled image replaces it at the
						// same path.
						File output = new File(tempFilePath);
						if (output.exists())
							output.delete();
						
						System.gc();
						
						// The whole PNG is encoded in memory first and then written in one call.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						img.compress(Bitmap.CompressFormat.PNG, 100, bos);
						
						FileOutputStream fos = new FileOutputStream(output);
						fos.write(bos.toByteArray());
						fos.close();
					} 
					
					// Reached whether or not scaling happened.
					tempUri = null;
				}
				catch (Exception e) 
				{
					// A failed load or write leaves no usable picture, so Unity gets a cancel.
					UnityPlayer.UnitySendMessage("PlatformAPIListener", "onImageCancel", "");
					return;
				}

				// This is sent only when no step above threw, with the fixed temp path.
				UnityPlayer.UnitySendMessage("PlatformAPIListener", "onImageSelect", tempFilePath);
	        } 
			else
			{
				UnityPlayer.UnitySendMessage("PlatformAPIListener", "onImageCancel", "");
			}
		}
	}
	
	public String getRealPathFromURI(Uri contentUri)
	{
		if(contentUri == null) 
			System.out.println("contentUri == null");
		
		String[] proj = {MediaStore.Images.Media.DATA};
		
		// The query selects only the DATA column.
		Cursor cursor = managedQuery( contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Only the first row is read.
		cursor.moveToFirst();
		return cursor.getString( column_index);
	}
	
	public static String getVersionName()
	{
		PackageInfo pinfo;
		String versionName;
		String pname = UnityPlayer.currentActivity.getPackageName();
		try 
		{
			// Flags 0 ask for basic package info only; any failure yields the fixed text below.
			pinfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(pname, 0);
			versionName = pinfo.versionName;
		}
		catch (Exception e) 
		{
			System.out.println(e);
			versionName = "no version name";
		}
		
		return versionName;
	}
	
	public static String getDeviceLanguage() 
	{
		// Locale.toString gives forms such as "zh_TW" or "en_US". TRADITIONAL_CHINESE equals
		// TAIWAN, SIMPLIFIED_CHINESE and PRC equal CHINA, and a bare "zh" is treated as
		// traditional. Other locales such as "en_GB" or "zh_HK" come back as "unknow".
		String language = Locale.getDefault().toString();
		
		//繁體中文
		if (language.equals(Locale.TAIWAN.toString()) ||
			language.equals(Locale.TRADITIONAL_CHINESE.toString()) ||
			language.equals(Locale.CHINESE.toString()))
		{
			language = "zh_TW";
		}
		//簡體中文
		else if (language.equals(Locale.CHINA.toString()) ||
				language.equals(Locale.PRC.toString()) ||
				language.equals(Locale.SIMPLIFIED_CHINESE.toString()))
		{
			language = "zh_CN";
		}
		//英文
		else if (language.equals(Locale.US.toString())) 
		{
			language = "en_US";
		}
		else
		{
			language = "unknow";
		}
		
		return language;
	}
	
	public static boolean isCameraAvailable()
	{
		return UnityPlayer.currentActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	public static String getAlbumPath()
	{
		String albumPath = null;     // 用來存放拍照圖片的位置
		
		// Returns null when external storage is not mounted; otherwise the DCIM folder under its
		// root.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
			File path = Environment.getExternalStorageDirectory();
			albumPath = path.getAbsolutePath() + "/DCIM";
	    }
		
		return albumPath;
	}
	
	public static void refreshSDCard()
	{
		UnityPlayer.currentActivity.sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
							Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)))
				);
	}
	
	public static void openURL(String url)
	{
		String finalUrl = url;
		if(!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url))
		{
			finalUrl = "http://" + finalUrl;
		}
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
		UnityPlayer.currentActivity.startActivity(browserIntent);
	}
	
	
	public static void openMarket(String appName)
	{
		try 
		{
			// Tries the store app scheme first; if no activity handles it, the store web page is
			// opened instead.
			UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		} 
		catch (ActivityNotFoundException anfe) 
		{
			UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
		}
	}

	public static boolean sendEmail(String recipient, String subject, String body, String pictureFilePath)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The body is parsed as HTML into styled text.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		emailIntent.setType("text/plain");
		
		if(pictureFilePath != null)
		{
			File imageFile = new File(pictureFilePath);
		
			if (imageFile.exists())
			{
				// The MIME type becomes image/png only when the attachment file exists.
				emailIntent.setType("image/png");
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			}
		}
		
		UnityPlayer.currentActivity.startActivity(emailIntent);
		// Always returns true; a failing startActivity throws instead of returning false.
		return true;
	}
	
	public static byte[] getDrawStringPNGData(String aInput,int textSize)
	{
		// Set up the paint used to render the text
		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setUnderlineText(false);
		paint.setColor(Color.BLACK);

		//Calculate best size for output bitmap
		float imageSizeW = paint.measureText(aInput);
		Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
		// With a metrics argument, getFontMetricsInt returns the recommended line spacing, which
		// serves as the image height.
		float imageSizeH = paint.getFontMetricsInt(metricsInt);

		//Create bitmap
		Bitmap bitmap = Bitmap.createBitmap((int)imageSizeW+1, (int)imageSizeH+1, Bitmap.Config.ARGB_8888);

		//Create canvas and draw text on it
		Canvas c = new Canvas(bitmap);
		// The y argument is the baseline; line spacing minus descent leaves room for descenders
		// above the bottom edge.
		c.drawText(aInput, 0.0f, 0.0f+(paint.getFontMetricsInt(paint.getFontMetricsInt())-paint.descent()), paint);

		//Convert PNG bitmap to byte array
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();

		return byteArray;
	}
	
	public static float getDrawStringWidth(String aInput,int textSize)
	{
		// Set up the paint used to measure the text
		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setUnderlineText(false);

		// Same paint settings as getDrawStringPNGData, so this width matches the rendered image
		// less its extra pixel.
		float imageSizeW = paint.measureText(aInput);

		return imageSizeW;
	}
	
	public static float getDrawStringHeight(String aInput,int textSize)
	{
		// Set up the paint used to measure the text
		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setUnderlineText(false);

		Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
		// Same line-spacing value that getDrawStringPNGData uses for its height, without the extra
		// pixel.
		float imageSizeH = paint.getFontMetricsInt(metricsInt);

		return imageSizeH;
	}

	public static void selectAlbumImage()
	{
		Intent it;
		it = new Intent(Intent.ACTION_GET_CONTENT);
		it.addCategory(Intent.CATEGORY_OPENABLE);
		it.setType("image/*");
		
		// Result comes back to onActivityResult as request code 0.
		UnityPlayer.currentActivity.startActivityForResult(it, 0);
	}

	//Function name: 	shotCameraPicture 
	//First Parameter: 	A file path which was to saved on the SD device.
	//Second Parameter:	The MAX size of the picture (the across side size)
	public static void shotCameraPicture(String picturePath, int maxSize)
	{
		// Kept in a static field because the result arrives later in a separate callback.
		pictureMaxSize = maxSize;
		
		Intent it;
		it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
		// The file name is fixed, so each shot overwrites the previous one in that folder.
		tempFilePath = picturePath + "/CameraShotTemp.png";	//File path of the new picture in the SD device.
		tempUri = Uri.fromFile(new File(tempFilePath));		//Uri of the output file
		it.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);		//Camera writes the picture there

		// Result comes back to onActivityResult as request code 1.
		UnityPlayer.currentActivity.startActivityForResult(it, 1);
	}
}
