/*
 * Declares static native entry points for photo filters, face detection and skin retouching,
 * camera and editor sessions, per-row pixel access and cached video and folder paths. None of the
 * methods has a Java body, so each call runs in the native library; calling one before that
 * library is loaded throws UnsatisfiedLinkError. Pixel data is passed as int arrays together with
 * their width and height, and masks as byte arrays. Some methods return an int and others return
 * nothing.
 */
package com.sytetra.android.FacyCam;

public class NativeFunc{
	//////////////////////////////////////////////////PHOTO EDIT
	public static native void procMergeFilter(int filterIndex, int alpha);
	public static native void pixelateFilter(int[] buffer, int width, int height, int size);
    public static native void blurFilter(int[] buffer, int width, int height, double radius);
	//////////////////////////////////////////////////CAMERA EDIT
	public static native int getFacesOnCam(int[] buffer, int bufLength);
	public static native int procFaceSkin(int[] faceRect, byte[]skinBuf, int width, int height); 
	public static native void procBeautySkin(int mode, int type, int progress);
	public static native void setFacyDeco(int[] buffer, int width, int height);
	public static native void setFrontCam(int isfront);
	public static native void procAutoRetouch(int type, double width, double height);
	public static native void onStartCamera(int facyMode);
	public static native void onEndCamera();
	
	public static native int getImageOnCam(int[] buffer);
    
    public static native int procImageEffect(int mode, int force, byte[] maskBuf);
	public static native int procImageHeal(int mode, int stRow, int stCol, int edRow, int edCol, int force, byte[] maskBuf);
	public static native int procImageSlim(int stRow, int stCol, int edRow, int edCol, int force);

	
	public static native void setRowPixels(int track, int row, int[] buffer);
	public static native void getRowPixels(int track, int row, int[] buffer);
	
	public static native int facialDetect(float[] buffer,int maxFaces);
	public static native void setFacyVideo(String path);
	
	public static native void drawFacyOnImage(int[] buffer, int width, int height);
	public static native void onEndEditor(int save);
	public static native void onStartEditor(int mode);

	public static native int init(int width,int height);
	public static native int exit();
	public static native void setCacheFolder(String fldr);
}
